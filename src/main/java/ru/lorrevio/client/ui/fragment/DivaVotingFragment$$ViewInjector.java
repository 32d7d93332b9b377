/*
 * Binds the three views a DivaVotingFragment uses, the two vote-target widgets and the popup error
 * text. Each view is looked up by resource id in the given source and cast to its field's type,
 * and the quoted text is the description ButterKnife uses when a required view is absent; reset
 * clears the same fields again.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.diva.VoteTargetWidget;

public class DivaVotingFragment$$ViewInjector<T extends DivaVotingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_one, "field 'mWidgetOne'");
    target.widgetOne = (VoteTargetWidget) finder.castView(view, R.id.diva_vote_target_widget_one, "field 'mWidgetOne'");
    view = finder.findRequiredView(source, R.id.diva_vote_target_widget_two, "field 'mWidgetTwo'");
    target.widgetTwo = (VoteTargetWidget) finder.castView(view, R.id.diva_vote_target_widget_two, "field 'mWidgetTwo'");
    view = finder.findRequiredView(source, R.id.diva_fragment_popup_error_textview, "field 'mPopupTextView'");
    target.popupTextView = (TextView) finder.castView(view, R.id.diva_fragment_popup_error_textview, "field 'mPopupTextView'");
  }

  /**
   * Nulls exactly the three fields inject assigned, so the fragment keeps no references to a
   * destroyed view tree.
   */
  @Override public void reset(T target) {
    target.widgetOne = null;
    target.widgetTwo = null;
    target.popupTextView = null;
  }
}
