/*
 * Supplies pager pages for a list of photos, creating one PhotoViewFragment per photo from the
 * owner's user id, an album name and two incognito flags. The album name is looked up at the same
 * index as the photo, so albumTitles needs at least as many entries as photos. With fewer entries,
 * getItem throws IndexOutOfBoundsException.
 */
package ru.lorrevio.client.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.fragment.PhotoViewFragment;

public class PhotosGalleryPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Photo> photos;
    private final int userId;
    private final boolean incognito;
    private final boolean incognitoCanView;
    private ArrayList<Album> albumTitles;

    public PhotosGalleryPageAdapter(final FragmentManager fm,
                                    final ArrayList<Photo> photos,
                                    final int userId,
                                    final ArrayList<Album> albumsTitles,
                                    final boolean incognito,
                                    final boolean incognitoCanView) {
        super(fm);
        this.photos = photos;
        this.userId = userId;
        this.albumTitles = albumsTitles;
        this.incognitoCanView = incognitoCanView;
        this.incognito = incognito;
    }

    @Override
    public int getCount() {
        // The page count follows photos alone; albumTitles is not consulted.
        return photos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call. FragmentStatePagerAdapter decides when to call it
        // and saves the state of pages it removes.
        return PhotoViewFragment.newInstance(photos.get(position), userId, getAlbumName(position), incognito, incognitoCanView);
    }

    private String getAlbumName(final int position) {
        return albumTitles.get(position).name;
    }
}
