/*
 * Shows a user's photo albums as a vertical list of AlbumCompositeView rows, fetching them through
 * DataService and reacting to the service's broadcasts. onCreate picks a loading strategy from the
 * arguments: a userId of 0 means the signed-in user's own albums, any other value means someone
 * else's. onResume and the visibility hint call showOrLoadAlbums, which either requests albums or
 * rebuilds rows from the cached list. onResponseReceive stores a fetched list and redraws it;
 * upload, edit and delete broadcasts trigger a full refetch. Row actions come back through
 * photoActionListener, and editableAlbum carries the upload target across the camera or gallery
 * round trip.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.response.GetPhotosResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.activity.AlbumEditorActivity;
import ru.lorrevio.client.ui.activity.PhotoViewProfileActivity;
import ru.lorrevio.client.ui.widget.AlbumCompositeView;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.PhotoUploadUtils;

@DefaultSwitchMode(SwitchMode.LOADING)
public class PhotoAlbumsFragment extends MambaFragment {

    /**
     * Orders albums by ascending id using comparisons rather than subtraction, so extreme int ids
     * cannot overflow; for ids 3 and 7 it returns -1, which puts 3 first.
     */
    private static final Comparator<Album> albumIdComparator = new Comparator<Album>() {
        @Override
        public int compare(Album lhs, Album rhs) {
            return lhs.id < rhs.id ? -1 : (lhs.id > rhs.id ? 1 : 0);
        }
    };

    /**
     * Kept from onAttach and used as the Context for each album row view.
     */
    private Activity activity;
    /**
     * Chosen once in onCreate; it decides both how albums are requested and which Album.Type every
     * row is built with.
     */
    private LoadAlbumsStrategy albumsStrategy;
    /**
     * Starts as the userId argument, becomes the settings user id when that argument is 0, and is
     * then overwritten by saved state and by any response anketa id other than -1.
     */
    private int currentUserId;

    private LinearLayout albumsList;
    /**
     * MediaStore URI created just before the camera starts; read back for request code 1 and
     * cleared once the upload broadcast arrives.
     */
    private Uri cameraImageUri;

    /**
     * Cached albums; an empty list is what makes showOrLoadAlbums request a fetch.
     */
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Album the user chose to add a photo to; its id is sent with the camera or gallery result,
     * and it is saved in instance state so it survives activity recreation during that round trip.
     */
    private Album editableAlbum;

    private boolean loaded = false;
    private boolean incognitoOn;
    private boolean canViewIncognito;
    /**
     * Passed through unchanged to the photo viewer together with the incognito flags.
     */
    private int anketaId;

    public static PhotoAlbumsFragment newInstance(Bundle args) {
        final PhotoAlbumsFragment fragment = new PhotoAlbumsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every child is an AlbumCompositeView because displayAlbums adds nothing else, so the
        // cast holds; each row's grid adapter releases the images it loaded.
        final int childrenCount = albumsList.getChildCount();
        AlbumCompositeView albumView;
        for(int i = 0; i < childrenCount; i++) {
            albumView = ((AlbumCompositeView)albumsList.getChildAt(i));
            albumView.getGridAdapter().freePicassoImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        currentUserId = args.getInt("userId");
        anketaId = args.getInt("EXTRA_ANKETA_ID");
        incognitoOn= args.getBoolean("EXTRA_INCONITO_ON", false);
        canViewIncognito = args.getBoolean("EXTRA_INCONITO_CAN_VIEW", false);

        // getInt returns 0 when the userId argument is absent, so a missing or zero id selects the
        // own-albums strategy.
        if (currentUserId == 0) {
            currentUserId = MambaApplication.getSettings().getUserID();
            albumsStrategy = new MyAlbumsStrategy();
        } else {
            albumsStrategy = new AlienAlbumsStrategy();
        }

        LogHelper.d(PhotoAlbumsFragment.class.getSimpleName(), "mCurrentUserId = " + currentUserId);

        // Restored state replaces the argument-derived values: the cached list lets
        // showOrLoadAlbums redraw without a fetch, and the saved id wins over the one computed
        // above.
        if (savedInstanceState != null) {
            albums = savedInstanceState.getParcelableArrayList("photoAlbumsArray");
            editableAlbum = savedInstanceState.getParcelable("selectedEditableAlbum");
            if(savedInstanceState.containsKey("photo_albums_anketa_id")) {
                currentUserId = savedInstanceState.getInt("photo_albums_anketa_id", -1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showOrLoadAlbums();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() ensures the view exists, because showOrLoadAlbums touches albumsList.
        if (isVisibleToUser && isVisible()) {
            showOrLoadAlbums();
        }
    }

    /**
     * An empty cache triggers a fetch whose broadcast later calls displayAlbums; a filled cache
     * with no rows, as after the view is recreated, is redrawn locally; a filled list that is
     * already on screen is left alone, so repeated resumes don't rebuild rows.
     */
    private void showOrLoadAlbums() {
        if (albums.isEmpty()) {
            albumsStrategy.loadAlbums();
        } else if(albumsList.getChildCount() == 0){
            displayAlbums();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("photoAlbumsArray", albums);
        outState.putParcelable("selectedEditableAlbum", editableAlbum);
        outState.putInt("photo_albums_anketa_id", currentUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_albums, container, false);
        return wrapInLayoutSwitcher(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Init list here
        albumsList = (LinearLayout)view.findViewById(R.id.lv_albums_list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add-album item depends only on this argument key, not on which loading strategy was
        // chosen.
        if(getArguments().containsKey("current.users.albums")) {
            inflater.inflate(R.menu.add_album, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {

            case R.id.action_add_album:
                openAlbumCreation();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRefreshPressed() {
        // displayAlbums stops this animation once the fetched list arrives and is drawn.
        startProgressActionAnimation();

        albumsStrategy.loadAlbums();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Each action added here has a matching extra key checked in onResponseReceive.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("api.method.photos.get.action");
        filter.addAction("ru.lorrevio.client.service.PhotoUploadService");
        filter.addAction("api.method.editphoto.post.action");
        filter.addAction("api.method.deletephoto.get.action");
        filter.addAction("api.method.deletealbum.post.action");
        return filter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (intent.hasExtra("api.method.photos.get.action")) {
            // The fetched list replaces the cache entirely; an anketa id of -1 in the response
            // leaves currentUserId unchanged.
            albums = ((GetPhotosResponse) intent.getParcelableExtra("api.method.photos.get.action")).getAlbums();

            if(((GetPhotosResponse) intent.getParcelableExtra("api.method.photos.get.action")).getAnketaId()!=-1){

                currentUserId = ((GetPhotosResponse) intent.getParcelableExtra("api.method.photos.get.action")).getAnketaId();
            }

            displayAlbums();
        } else if (intent.hasExtra("ru.lorrevio.client.service.PhotoUploadService")) {
            onPhotoUploadResult(intent);
        } else if(intent.hasExtra("api.method.editphoto.post.action")) {
            reloadAlbums();
        } else if (intent.hasExtra("api.method.deletephoto.get.action")) {
            reloadAlbums();
        } else if(intent.hasExtra("api.method.deletealbum.post.action")) {
            reloadAlbums();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; codes 1 and 2 come from takePhotoWithCamera and
        // pickPhotoFromGallery and upload into editableAlbum, which addPhotoToCurrentAlbum set
        // before the chooser opened.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    PhotoUploadUtils.resultCamera(getActivity(), cameraImageUri, editableAlbum.id);

                    break;

                case 2:
                    PhotoUploadUtils.resultGallary(getActivity(), data, editableAlbum.id);

                    break;
                case AlbumEditorActivity.CREATE_REQUEST_ID:
                    if(data!=null && data.hasExtra("album.created")) {
                        final Album createdAlbum = data.getParcelableExtra("album.created");
                        // displayAlbums sorts by id, so the appended album lands in id order
                        // rather than at the end.
                        albums.add(createdAlbum);

                        displayAlbums();
                    }
                    break;

                case AlbumEditorActivity.EDIT_ALBUM_REQUEST_ID:
                    if(data!=null && data.hasExtra("album.edited") ) {
                        Album editedAlbum = data.getParcelableExtra("album.edited");
                        // The edited album replaces the cached entry with the same id; if no entry
                        // matches, the result is ignored and nothing is redrawn.
                        final int position = indexOfAlbum(editedAlbum);
                        if(position != -1) {
                            albums.set(position, editedAlbum);
                            displayAlbums();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Linear search by id, returning -1 for a null album or when no cached album has that id.
     */
    private int indexOfAlbum(Album album) {
        if(album != null) {
            final int countAlbums = albums.size();
            final int albumId = album.id;
            for(int i = 0; i < countAlbums; i++) {
                if(albums.get(i).id == albumId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void onPhotoUploadResult(Intent intent) {
        // Clearing the URI ends the camera round trip; the refetch then shows the new photo.
        cameraImageUri = null;
        onRefreshPressed();
    }

    private void reloadAlbums() {
        onRefreshPressed();
    }

    private void openAlbumCreation() {
        final Intent intent = new Intent(getActivity(), AlbumEditorActivity.class);
        intent.setAction(".album.create.mode");
        startActivityForResult(intent, AlbumEditorActivity.CREATE_REQUEST_ID);
    }

    /**
     * Requests another user's albums by sending currentUserId as the anketaId string; rows are
     * built as ALIEN.
     */
    class AlienAlbumsStrategy implements LoadAlbumsStrategy {

        private AlienAlbumsStrategy() { }

        @Override
        public void loadAlbums() {
            startProgressActionAnimation();
            final Bundle params = new Bundle();

            params.putString("anketaId", String.valueOf(currentUserId));
            params.putInt("photos", 0);

            final Intent intent = new Intent(getActivity(), DataService.class);
            intent.setAction("api.method.photos.get.action");
            intent.putExtra("bundle_get", params);

            getActivity().startService(intent);
        }

        @Override
        public Album.Type getAlbumType() {
            return Album.Type.ALIEN;
        }
    }

    /**
     * Sends no anketaId at all, unlike AlienAlbumsStrategy, and rows are built as OWN.
     */
    class MyAlbumsStrategy implements LoadAlbumsStrategy {

        private MyAlbumsStrategy() { }

        @Override
        public void loadAlbums() {
            startProgressActionAnimation();

            final Bundle params = new Bundle();
            params.putInt("photos", 0);

            final Intent intent = new Intent(getActivity(), DataService.class);
            intent.setAction("api.method.photos.get.action");
            intent.putExtra("bundle_get", params);

            getActivity().startService(intent);
        }

        @Override
        public Album.Type getAlbumType() {
            return Album.Type.OWN;
        }

    }

    /**
     * loadAlbums only starts the request; its result comes back later as a broadcast handled in
     * onResponseReceive.
     */
    interface LoadAlbumsStrategy {
        void loadAlbums();
        Album.Type getAlbumType();
    }

    private void openAlbumEditor(Album currentAlbum) {
        final Intent editorIntent = new Intent(getActivity(), AlbumEditorActivity.class);
        editorIntent.setAction(".album.edit.mode");
        editorIntent.putExtra("photo.album", currentAlbum);
        startActivityForResult(editorIntent, AlbumEditorActivity.EDIT_ALBUM_REQUEST_ID);
    }

    /**
     * The viewer receives the whole cached album list plus the tapped photo, which photoPosition
     * indexes in album.photos.
     */
    private void openPhotoViewer(int photoPosition, Album album) {
        final Intent intent = new Intent(getActivity(), PhotoViewProfileActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_ALBUMS_LIST", albums);
        intent.putExtra("EXTRA_PHOTO", album.photos.get(photoPosition));
        intent.putExtra("userId", currentUserId);
        intent.putExtra("EXTRA_INCONITO_ON",incognitoOn);
        intent.putExtra("EXTRA_INCONITO_CAN_VIEW",canViewIncognito);
        intent.putExtra("EXTRA_ANKETA_ID",anketaId);
        startActivity(intent);
    }

    private void confirmDeleteAlbum(final Album album) {
        // Deletion is sent only from the dialog's confirm callback; its broadcast then triggers
        // reloadAlbums.
        DialogsManager.showConfirmDialog(getMambaActivity(), R.string.delete_album_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAlbumDeletion(album);
            }
        });
    }

    private void requestAlbumDeletion(final Album album) {
        startProgressActionAnimation();

        final Bundle getParams = new Bundle();
        // The album id goes in the GET bundle and the agreement flag in the POST bundle.
        getParams.putString("id", String.valueOf(album.id));

        final Bundle postParams = new Bundle();
        postParams.putString("agree", "true");

        startDataService(getParams, postParams, "api.method.deletealbum.post.action");
    }

    private void showAddPhotoDialog() {
        // The chooser opens when either a camera or external storage is available; otherwise an
        // alert is shown. Selection 1 picks from the gallery, 2 uses the camera, and any other
        // value does nothing.
        if (PhotoUploadUtils.hasCamera(getActivity()) || PhotoUploadUtils.isExternalStorageAvailable()) {
            final DialogsManager.AdapterDialogSelectionListener listener = new DialogsManager.AdapterDialogSelectionListener() {
                @Override
                public void itemSelected(int which) {
                    switch (which) {
                        case 1:
                            pickPhotoFromGallery();
                            break;
                        case 2:
                            takePhotoWithCamera();
                            break;
                    }
                }
            };
            DialogsManager.showChoosePhotoMethodDialog(getMambaActivity(), listener);
        } else {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.sdcard_not_mounted);
        }
    }

    private void pickPhotoFromGallery() {
        LogHelper.i(TAG, "choose sd-card source");
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");

        // startActivityForResult on a fragment needs it attached; the dialog callback may fire
        // after detachment.
        if (isAdded()) {
            startActivityForResult(photoPickerIntent, 2);
        }
    }

    private void takePhotoWithCamera() {
        LogHelper.i(TAG, "choose camera source");


        // The millisecond timestamp gives each capture a distinct title.
        String fileName = "mamba_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

        // If the MediaStore insert throws or returns null, the URI stays null and the camera is
        // not launched.
        try {
            cameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            cameraImageUri = null;
        }

        if (cameraImageUri != null) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            if (isAdded()) {
                startActivityForResult(intent, 1);
            }
        }
    }

    private void displayAlbums() {
        showNormalView();
        // The cache is sorted in place, so it stays in id order for later saves and for the
        // viewer.
        Collections.sort(albums, albumIdComparator);
        // All rows are cleared and rebuilt, one per album, so no stale views remain.
        albumsList.removeAllViews();
        for(Album album : albums) {
            View albumItemView = createAlbumView(album);
            albumsList.addView(albumItemView);
        }
        stopProgressActionAnimation();
    }

    private View createAlbumView(Album album) {
        AlbumCompositeView albumCompositeView = new AlbumCompositeView(activity, albumsStrategy.getAlbumType(), album, photoActionListener);

        return albumCompositeView;
    }

    /**
     * One listener is shared by every row; each callback receives the album it concerns.
     */
    private AlbumCompositeView.PhotoActionListener photoActionListener = new AlbumCompositeView.PhotoActionListener() {
        @Override
        public void editAlbum(Album currentAlbum) {
            openAlbumEditor(currentAlbum);
        }

        @Override
        public void openPhoto(int position, Album album) {
            openPhotoViewer(position, album);
        }

        @Override
        public void addPhotoToCurrentAlbum(Album album) {
            // Stored before the dialog so the later activity result knows which album the photo
            // belongs to.
            editableAlbum = album;
            showAddPhotoDialog();
        }

        @Override
        public void deleteAlbum(Album album) {
            confirmDeleteAlbum(album);
        }
    };

}
