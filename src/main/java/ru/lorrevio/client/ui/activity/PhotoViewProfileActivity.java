/*
 * Profile photo slider. It flattens every album's photos into one list, remembers each photo's
 * album in a parallel list, and starts on the photo given in the intent. While a page's edit frame
 * is open (editMode, switched through setInEditMode), both Back and the action-bar home button
 * close that frame instead of leaving the screen.
 */
package ru.lorrevio.client.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.RefreshIconColor;
import ru.lorrevio.client.ui.adapter.PhotosGalleryPageAdapter;
import ru.lorrevio.client.ui.fragment.PhotoViewFragment;

/**
 * User photo viewer
 *
 */

@ShowActionBar(
        hideAppMenu = true,
        homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction(iconColor = RefreshIconColor.LIGHT)
public class PhotoViewProfileActivity extends PhotoViewActivity {

    /**
     * Hides the base class's MessagePhoto list. It is filled by buildAlbumsPerPhoto and supplies
     * the count in the title.
     */
    protected ArrayList<Photo> mPhotos;

    private boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldCallSuper;
        // Only the home item in edit mode is intercepted. Any other item, or home outside edit
        // mode, goes to the base handler.
        if(!editMode || item.getItemId() != android.R.id.home){
            shouldCallSuper = super.onOptionsItemSelected(item);
        }
        else {
            hideEditFrame();
            shouldCallSuper = true;
        }
        return shouldCallSuper;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if(editMode){
            hideEditFrame();
        }
        else super.onBackPressed();
    }

    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    public void setInEditMode(boolean inEditMode) {
        editMode = inEditMode;
    }

    public boolean inEditMode() {
        return editMode;
    }

    private void hideEditFrame() {
        // instantiateItem returns the fragment the pager holds for mPosition, creating it if there
        // is none. The cast needs the adapter's pages to be PhotoViewFragment.
        PhotoViewFragment fragment = (PhotoViewFragment)mAdapter.instantiateItem(mViewPager, mPosition);
        fragment.hidePhotoEditFrame();
    }

    @Override
    protected FragmentStatePagerAdapter getPagerAdapter() {
        // Runs inside the base initUI, so buildAlbumsPerPhoto sets mPhotos and mGlobalPosition
        // just before the pager is given its start page.
        ArrayList<Album> albumTitles = buildAlbumsPerPhoto(mAlbums);
        return new PhotosGalleryPageAdapter(getSupportFragmentManager(), mPhotos, mUserId, albumTitles, mIncognitoOn, mIncognitoCanView);
    }

    private ArrayList<Album> buildAlbumsPerPhoto(ArrayList<Album> mAlbums) {
        // Flattening example: album A with photos a1 and a2 and album B with b1 give mPhotos [a1,
        // a2, b1] and a result of [A, A, B], so index i of both lists belongs to the same photo.
        mPhotos = new ArrayList<Photo>();
        ArrayList<Album> albumsTitle = new ArrayList<Album>();
        if (mAlbums != null) {
            for(Album album: mAlbums) {
                List<Photo> photos = album.photos;
                mPhotos.addAll(photos);
                for (Photo _p :photos) {
                    albumsTitle.add(album);
                }
            }
            // indexOf gives -1 when mPhoto is in no album. With null albums both lists stay empty
            // and the position from the intent is kept.
            this.mGlobalPosition = mPhotos.indexOf(mPhoto);
        }
        return albumsTitle;
    }

    @Override
    public void updateTitle(int position) {
        mPosition = position;
        setTitle(getString(R.string.simple_from, mPosition+1, this.mPhotos.size()));
    }

}
