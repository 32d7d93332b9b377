/*
 * Builds a vertical view for one album: it inflates a layout with header and content sections,
 * adds a floating action bar chosen by album type, shows the title, fills a photo grid and, for
 * the user's own albums, wires the edit and remove buttons. Grid callbacks and header clicks are
 * forwarded to a PhotoActionListener together with the album. The constructor's call order
 * matters: setupActionBar stores albumType, which the later setup steps read, and every step needs
 * the sections found by initViews. At most 20 photos are shown until the adapter asks for more,
 * and then the rest are appended.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.ui.adapter.PhotosGridAdapter;
import ru.lorrevio.client.ui.widget.actionbar.AlienAlbumFloatActionBar;
import ru.lorrevio.client.ui.widget.actionbar.FloatActionBar;
import ru.lorrevio.client.ui.widget.actionbar.MyAlbumFloatActionBar;

public class AlbumCompositeView extends LinearLayout implements View.OnClickListener {

    private FloatActionBar actionBar;
    /**
     * Assigned in setupActionBar rather than directly in the constructor, so it is null until that
     * call and any earlier check treats the album as not own.
     */
    private Album.Type albumType;

    private ViewGroup headerSection;
    private View contentSection;

    /**
     * Created before the constructor body runs, but it reads actionListener and album only when a
     * callback fires, so it sees the values the constructor assigns.
     */
    private PhotosGridAdapter.PhotoSelectionListener photoSelectionListener = new PhotosGridAdapter.PhotoSelectionListener() {

        @Override
        public void openPhoto(int position) {
            actionListener.openPhoto(position, album);
        }

        @Override
        public void addPhoto() {
            actionListener.addPhotoToCurrentAlbum(album);
        }

        @Override
        public void loadMorePhotos() {
            showRemainingPhotos();
        }
    };

    private Album album;
    private PhotoActionListener actionListener;

    public AlbumCompositeView(Context context, Album.Type albumType, Album album, PhotoActionListener actionListener) {
        super(context);
        this.album = album;
        this.actionListener = actionListener;
        // Order: the views must exist first, and albumType must be set by setupActionBar before
        // the title, grid and owner steps compare against it.
        initViews();
        setupActionBar(albumType);
        setupTitle();
        setupPhotoGrid();
        setupOwnerActions();
    }

    public Album getAlbum() {
        return album;
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(getContext(), R.layout.album_composite_view, this);
        headerSection = (ViewGroup) findViewById(R.id.header_section_layout);
        contentSection = findViewById(R.id.content_section_layout);
    }

    private void setupOwnerActions() {
        if (albumType == Album.Type.OWN) {
            // The remove button becomes visible only for an empty album that may be deleted, while
            // the edit button gets its listener for every own album.
            if (album.photosCount == 0 && album.isCanDeleted) {
                View removeAlbum = headerSection.findViewById(R.id.action_remove_album);
                removeAlbum.setVisibility(VISIBLE);
                removeAlbum.setOnClickListener(this);
            }
            headerSection.findViewById(R.id.action_edit_album).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two header buttons are registered with this listener; clicks from any other id
        // fall through and are ignored.
        switch (v.getId()) {
            case R.id.action_remove_album:
                actionListener.deleteAlbum(album);
                break;
            case R.id.action_edit_album:
                actionListener.editAlbum(album);
                break;
        }
    }

    private void setupTitle() {
        TextView albumTittle = (TextView) headerSection.findViewById(R.id.tv_section_title);
        if (albumTittle != null) {
            String title = album.name;
            // A null or empty name hides the title view. Albums of other users get an upper-cased
            // title.
            if (!TextUtils.isEmpty(title)) {
                if (albumType == Album.Type.ALIEN) {
                    title = title.toUpperCase();
                }
                albumTittle.setText(title);
            } else {
                albumTittle.setVisibility(GONE);
            }
        }
    }

    private void setupPhotoGrid() {

        ExpandableHeightGridView gridView = (ExpandableHeightGridView) contentSection.findViewById(R.id.gv_photos);

        PhotosGridAdapter photosGridAdapter;

        // With more than 20 photos the adapter gets a copy of the first 20 plus the load-more
        // flag; e.g. 35 photos show 20 now and 15 after loadMorePhotos. Otherwise the album's own
        // list is passed as it is.
        if (album.photos.size() > 20) {
            ArrayList<Photo> photos = new ArrayList<Photo>(album.photos.subList(0, 20));
            photosGridAdapter = new PhotosGridAdapter(getContext(), photos, photoSelectionListener, isOwnAlbum(), album.isDefault);
            photosGridAdapter.setIsLoadMore(true);
        } else {
            photosGridAdapter = new PhotosGridAdapter(getContext(), album.photos, photoSelectionListener, isOwnAlbum(), album.isDefault);
        }
        // Own albums also get an add-photo cell, whose tap reaches addPhotoToCurrentAlbum.
        if (albumType == Album.Type.OWN) {
            photosGridAdapter.setAddPhoto(true);
        }
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);

        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setAdapter(photosGridAdapter);
    }

    private boolean isOwnAlbum() {
        return (albumType == Album.Type.OWN);
    }

    private void setupActionBar(Album.Type type) {
        albumType = type;
        if (albumType == Album.Type.OWN) {
            actionBar = new MyAlbumFloatActionBar(getContext(), true);
        } else {
            actionBar = new AlienAlbumFloatActionBar(getContext(), false);
        }
        headerSection.addView(actionBar);
    }

    /**
     * The list becomes a HashSet before it goes to the adapter, so duplicate entries collapse into
     * one.
     */
    public void setSelectedPhotos(ArrayList<Photo> mSelectedPhotos) {
        HashSet<Photo> mPhotos = new HashSet<Photo>(mSelectedPhotos);
        getGridAdapter().setSelectedPhotos(mPhotos);
    }

    /**
     * Precondition: album.photos holds at least 20 items, and the adapter's items are the 20-photo
     * copy. Both hold when setupPhotoGrid turned load-more on. With 35 photos, items 20 to 34 are
     * inserted at index 20, then load-more is switched off and the grid is refreshed.
     */
    private void showRemainingPhotos() {
        PhotosGridAdapter photosGridAdapter = getGridAdapter();
        ArrayList<Photo> restPhotos = new ArrayList<Photo>(album.photos.subList(20, album.photos.size()));
        photosGridAdapter.getItems().addAll(20, restPhotos);
        photosGridAdapter.setIsLoadMore(false);
        photosGridAdapter.notifyDataSetChanged();
    }

    /**
     * Looks the grid up on each call and casts its adapter, so it returns whatever setupPhotoGrid
     * installed.
     */
    public PhotosGridAdapter getGridAdapter() {
        return (PhotosGridAdapter) ((ExpandableHeightGridView) contentSection.findViewById(R.id.gv_photos)).getAdapter();
    }

    /**
     * Every callback carries the album this view was built for, so one listener can serve several
     * of these views.
     */
    public interface PhotoActionListener {
        void editAlbum(Album album);

        void deleteAlbum(Album album);

        void openPhoto(int photoPosition, Album album);

        void addPhotoToCurrentAlbum(Album album);
    }
}
