/*
 * Looks up the five views of one rating grid cell by id and stores them in its view holder, then
 * clears all five references on reset.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class DivaRatingFragment$DivaRatingAdapter$ViewHolder$$ViewInjector<T extends DivaRatingFragment.DivaRatingAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diva_rating_progress, "field 'progress'");
    // The progress and info fields are typed as plain View, so the found view is stored without a
    // cast; a missing id still fails in findRequiredView.
    target.progress = view;
    view = finder.findRequiredView(source, R.id.diva_rating_info, "field 'info'");
    target.info = view;
    view = finder.findRequiredView(source, R.id.diva_rating_avatar, "field 'avatar'");
    // The remaining fields need a typed view, so castView converts the result to ImageView or
    // TextView.
    target.avatar = finder.castView(view, R.id.diva_rating_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.diva_rating_place, "field 'place'");
    target.place = finder.castView(view, R.id.diva_rating_place, "field 'place'");
    view = finder.findRequiredView(source, R.id.diva_rating_score, "field 'score'");
    target.score = finder.castView(view, R.id.diva_rating_score, "field 'score'");
  }

  @Override public void reset(T target) {
    target.progress = null;
    target.info = null;
    target.avatar = null;
    target.place = null;
    target.score = null;
  }
}
