/*
 * Looks up the period title text view inside a header row by its id and stores it in the holder's
 * header field, while reset sets that field back to null.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class DivaAwardsFragment$DivaAwardsHeaderViewHolder$$ViewInjector<T extends ru.lorrevio.client.ui.fragment.DivaAwardsFragment.DivaAwardsHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_info_header_title, "field 'header'");
    target.header = (android.widget.TextView) finder.castView(view, R.id.user_info_header_title, "field 'header'");
  }

  @Override public void reset(T target) {
    target.header = null;
  }
}
