/*
 * Binds eight views of the profile details layout to the matching fields of ProfileDetailsFragment
 * and clears those fields again. inject looks each id up in the source and casts it to the field's
 * type, and reset sets every one of those fields back to null.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class ProfileDetailsFragment$$ViewInjector<T extends ru.lorrevio.client.ui.fragment.ProfileDetailsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so a missing id or a view of the wrong type fails with an
   * error that quotes the given field description rather than leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_username, "field 'mNameView'");
    target.nameView = finder.castView(view, ru.lorrevio.client.R.id.txt_username, "field 'mNameView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_distance, "field 'mDistanceTextView'");
    target.distanceView = finder.castView(view, ru.lorrevio.client.R.id.txt_distance, "field 'mDistanceTextView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_location, "field 'mLocationAndZodiacView'");
    target.locationView = finder.castView(view, ru.lorrevio.client.R.id.txt_location, "field 'mLocationAndZodiacView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_status_online, "field 'mOnlineView'");
    target.onlineView = finder.castView(view, ru.lorrevio.client.R.id.txt_status_online, "field 'mOnlineView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_status_offline, "field 'mOfflineView'");
    target.offlineView = finder.castView(view, ru.lorrevio.client.R.id.txt_status_offline, "field 'mOfflineView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_greeting, "field 'mGreetingView'");
    target.greetingView = finder.castView(view, ru.lorrevio.client.R.id.txt_greeting, "field 'mGreetingView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.txt_interests_title, "field 'mInterestsTitleView'");
    target.interestsTitleView = finder.castView(view, ru.lorrevio.client.R.id.txt_interests_title, "field 'mInterestsTitleView'");
    view = finder.findRequiredView(source, ru.lorrevio.client.R.id.view_interests, "field 'mInterestsContainer'");
    target.interestsContainer = finder.castView(view, ru.lorrevio.client.R.id.view_interests, "field 'mInterestsContainer'");
  }

  /**
   * Nulls exactly the fields that inject assigns, so the fragment stops holding those views once
   * the caller resets it.
   */
  @Override public void reset(T target) {
    target.nameView = null;
    target.distanceView = null;
    target.locationView = null;
    target.onlineView = null;
    target.offlineView = null;
    target.greetingView = null;
    target.interestsTitleView = null;
    target.interestsContainer = null;
  }
}
