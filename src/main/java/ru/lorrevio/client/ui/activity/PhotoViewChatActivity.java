/*
 * Chat photo slider. It passes the MessagePhoto list from the intent to a pager adapter that makes
 * one PhotoViewChatFragment per photo. Each page is titled with its index and the list size, and
 * the incognito button set up by the base class is hidden.
 */
package ru.lorrevio.client.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.message.MessagePhoto;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.PhotoViewChatFragment;

/**
 * User photo viewer
 *
 */

@ShowActionBar(
        hideAppMenu = true,
        homeAction = ActionBarHomeAction.GO_BACK)
public class PhotoViewChatActivity extends PhotoViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected FragmentStatePagerAdapter getPagerAdapter() {
        return new PhotosGalleryPageAdapter(getSupportFragmentManager(), mPhotos);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Runs after the base initUI, so it overrides whatever visibility setupIncognitoButton
        // chose.
        mBtnIncognito.setVisibility(View.GONE);
    }

    @Override
    public void updateTitle(int position) {
        mPosition = position;
        // The index is shown one-based: on page 0 of 3 photos the string gets 1 and 3.
        setTitle(getString(R.string.simple_from, mPosition+1, this.mPhotos.size()));
    }

    /**
     * Non-static inner class that reads only the list handed to its constructor, which is the
     * activity's mPhotos.
     */
    public class PhotosGalleryPageAdapter extends FragmentStatePagerAdapter {

        private ArrayList<MessagePhoto> photos;

        public PhotosGalleryPageAdapter(FragmentManager fm, ArrayList<MessagePhoto> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // The list must be non-null, because the page count comes straight from its size.
            return photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoViewChatFragment.newInstance(photos.get(position));
        }
    }
}
