/*
 * Binds the counter's circle image and count container to its package-visible fields on inject,
 * and nulls both on reset. VotesCountAnimator calls this on its inflated layout, so both ids must
 * be present with these view types.
 */
package ru.lorrevio.client.ui.widget.diva;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class VotesCountAnimator$$ViewInjector<T extends VotesCountAnimator> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails here, and the quoted field text appears in the failure message.
    view = finder.findRequiredView(source, R.id.diva_vote_count_animator_circle, "field 'mCircleView'");
    target.circleView = (ImageView) finder.castView(view, R.id.diva_vote_count_animator_circle, "field 'mCircleView'");
    view = finder.findRequiredView(source, R.id.diva_vote_count_animator_linearlayout, "field 'mCountContainer'");
    target.countContainer = (LinearLayout) finder.castView(view, R.id.diva_vote_count_animator_linearlayout, "field 'mCountContainer'");
  }

  @Override public void reset(T target) {
    target.circleView = null;
    target.countContainer = null;
  }
}
