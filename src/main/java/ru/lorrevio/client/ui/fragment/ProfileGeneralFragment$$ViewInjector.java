/*
 * Connects the profile fragment's view fields to views in its inflated layout, and later lets go
 * of them. inject looks up each of thirteen ids in source through the finder, casts each result to
 * the field's declared type and stores it on the target. reset sets the same thirteen fields back
 * to null. The quoted strings only describe the field in the error raised when a view is missing
 * or has the wrong type.
 */
package ru.lorrevio.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.lorrevio.client.R;

public class ProfileGeneralFragment$$ViewInjector<T extends ProfileGeneralFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes inject fail at once
   * instead of leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarImageView'");
    target.avatarView = finder.castView(view, R.id.iv_avatar, "field 'mAvatarImageView'");
    view = finder.findRequiredView(source, R.id.progress_avatar, "field 'mProgressBar'");
    target.progressBar = finder.castView(view, R.id.progress_avatar, "field 'mProgressBar'");
    // vipIcon is declared as a plain View, so the found view is stored without castView; infoView
    // below is handled the same way.
    view = finder.findRequiredView(source, R.id.img_is_vip, "field 'mVipIcon'");
    target.vipIcon = view;
    view = finder.findRequiredView(source, R.id.txt_username, "field 'mNameView'");
    target.nameView = finder.castView(view, R.id.txt_username, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.tv_looking, "field 'mLookingView'");
    target.lookingView = finder.castView(view, R.id.tv_looking, "field 'mLookingView'");
    view = finder.findRequiredView(source, R.id.tv_photos_counter, "field 'mCounterView'");
    target.photosCounterView = finder.castView(view, R.id.tv_photos_counter, "field 'mCounterView'");
    view = finder.findRequiredView(source, R.id.txt_distance, "field 'mDistanceView'");
    target.distanceView = finder.castView(view, R.id.txt_distance, "field 'mDistanceView'");
    view = finder.findRequiredView(source, R.id.txt_location, "field 'mLocationAndZodiacView'");
    target.locationView = finder.castView(view, R.id.txt_location, "field 'mLocationAndZodiacView'");
    view = finder.findRequiredView(source, R.id.txt_status_online, "field 'mOnlineView'");
    target.onlineStatusView = finder.castView(view, R.id.txt_status_online, "field 'mOnlineView'");
    view = finder.findRequiredView(source, R.id.txt_status_offline, "field 'mOfflineView'");
    target.offlineStatusView = finder.castView(view, R.id.txt_status_offline, "field 'mOfflineView'");
    view = finder.findRequiredView(source, R.id.view_info, "field 'mInfoView'");
    target.infoView = view;
    view = finder.findRequiredView(source, R.id.view_interests, "field 'mInterestsContainer'");
    target.interestsContainer = finder.castView(view, R.id.view_interests, "field 'mInterestsContainer'");
    view = finder.findRequiredView(source, R.id.btn_incognito, "field 'mBtnIncognito'");
    target.incognitoButton = finder.castView(view, R.id.btn_incognito, "field 'mBtnIncognito'");
  }

  /**
   * Clearing every bound field drops the references to the old view hierarchy. Code that touches
   * these fields afterwards must check for null, as the avatar load callbacks do with progressBar.
   */
  @Override public void reset(T target) {
    target.avatarView = null;
    target.progressBar = null;
    target.vipIcon = null;
    target.nameView = null;
    target.lookingView = null;
    target.photosCounterView = null;
    target.distanceView = null;
    target.locationView = null;
    target.onlineStatusView = null;
    target.offlineStatusView = null;
    target.infoView = null;
    target.interestsContainer = null;
    target.incognitoButton = null;
  }
}
