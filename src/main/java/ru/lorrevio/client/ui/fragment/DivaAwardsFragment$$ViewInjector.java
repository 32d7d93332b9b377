/*
 * Binds the fragment's list view and its empty-state text view into the matching fields by
 * resource id, and clears both fields in reset so the fragment no longer holds views from a
 * discarded layout.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class DivaAwardsFragment$$ViewInjector<T extends ru.lorrevio.client.ui.fragment.DivaAwardsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted field text names
    // the field in that failure.
    view = finder.findRequiredView(source, R.id.users_list, "field 'usersList'");
    target.usersList = (android.widget.ListView) finder.castView(view, R.id.users_list, "field 'usersList'");
    view = finder.findRequiredView(source, R.id.users_empty, "field 'usersEmpty'");
    target.usersEmpty = (android.widget.TextView) finder.castView(view, R.id.users_empty, "field 'usersEmpty'");
  }

  @Override public void reset(T target) {
    target.usersList = null;
    target.usersEmpty = null;
  }
}
