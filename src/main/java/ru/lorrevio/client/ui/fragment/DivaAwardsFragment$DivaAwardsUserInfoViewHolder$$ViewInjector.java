/*
 * Fills a winner row's holder from its row view: the avatar image, the progress view and the three
 * text lines are each looked up by id, and all but progress are cast to their widget type. reset
 * nulls all five fields, so the holder stops referencing the row.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class DivaAwardsFragment$DivaAwardsUserInfoViewHolder$$ViewInjector<T extends ru.lorrevio.client.ui.fragment.DivaAwardsFragment.DivaAwardsUserInfoViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_info_avatar, "field 'avatar'");
    target.avatar = (android.widget.ImageView) finder.castView(view, R.id.user_info_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.user_info_progress, "field 'progress'");
    // progress is declared as a plain View, so it is stored without a cast and any view class
    // under that id is accepted.
    target.progress = view;
    view = finder.findRequiredView(source, R.id.users_list_info_line_primary, "field 'textPrimary'");
    target.textPrimary = (android.widget.TextView) finder.castView(view, R.id.users_list_info_line_primary, "field 'textPrimary'");
    view = finder.findRequiredView(source, R.id.users_list_info_line_secondary, "field 'textSecondary'");
    target.textSecondary = (android.widget.TextView) finder.castView(view, R.id.users_list_info_line_secondary, "field 'textSecondary'");
    view = finder.findRequiredView(source, R.id.users_list_info_line_tertiary, "field 'textTertiary'");
    target.textTertiary = (android.widget.TextView) finder.castView(view, R.id.users_list_info_line_tertiary, "field 'textTertiary'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.progress = null;
    target.textPrimary = null;
    target.textSecondary = null;
    target.textTertiary = null;
  }
}
