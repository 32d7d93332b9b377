/*
 * Lets the user browse the chat photo album in a paged grid, select photos, delete them, upload
 * new ones from the camera or gallery, and hand the selection back to the hosting activity as its
 * result. loadPhotos sends a request through startDataService. The answer arrives as a broadcast
 * matched by getIntentFilter, and onResponseReceive appends it to the photos list that the adapter
 * shares. The selectedPhotos set is also shared with the adapter and is toggled by grid clicks.
 * updateButtons turns the current selection and the limits from the last response into button
 * visibility. The selection must be supplied through setSelectPhoto before onCreate runs, because
 * onCreate hands it to the adapter.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.model.response.GetChatPhotosResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.adapter.ChatImageAdapter;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.NotificationUtils;
import ru.lorrevio.client.util.PhotoUploadUtils;

public class ImageChooseFragment extends MambaFragment {

    public static final String ALBUM_ID = "album_id";
    public static final String PHOTO_SELECT_LIST = "photo_select_list";

    /**
     * The backing list of the grid adapter. Each page from the server is appended to it in load
     * order.
     */
    private ArrayList<Photo> photos;

    private PullToRefreshGridView pullToRefreshGrid;

    private GridView gridView;

    private ChatImageAdapter adapter;

    /**
     * The number of photos already loaded, sent as the offset of the next page request.
     */
    private int offset;

    /**
     * The album id from the latest page response. It is used as the upload target and returned in
     * the result intent.
     */
    private int albumId;

    private View progress;

    private View attachButton;

    private View deleteButton;

    private View addButton;

    private View deliverView;

    /**
     * The latest page response. It supplies maxPhotosMessage, maxPhotosInAlbum and the album
     * photosCount that updateButtons checks.
     */
    private GetChatPhotosResponse response;

    /**
     * Shared with the adapter. Membership depends on Photo's equals and hashCode, and the set is
     * changed in place, never replaced, after onCreate.
     */
    private HashSet<Photo> selectedPhotos;

    private ImageView attachImageView;

    /**
     * The MediaStore entry created before the camera is launched, read back when request code 1
     * returns.
     */
    private Uri cameraUri;

    /**
     * The selection is attached before the fragment has any state. toSelectionSet uses no instance
     * fields, so it is safe to call on the fresh object.
     */
    public static Fragment newInstance(ArrayList<Photo> selectPhoto) {
        ImageChooseFragment f = new ImageChooseFragment();
        f.setSelectPhoto(f.toSelectionSet(selectPhoto));
        return f;
    }

    /**
     * With saved state, this restores paging, the list, the selection, the response and the album.
     * Without it, this requests the first page at offset 0. The adapter is created after either
     * branch, so it wraps whichever list object ends up in the photos field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photos = new ArrayList<>();

        if(savedInstanceState != null) {
            offset = savedInstanceState.getInt("current_offset");
            photos = savedInstanceState.getParcelableArrayList("photo_list");
            ArrayList<Photo> selectPhoto = savedInstanceState.getParcelableArrayList(PHOTO_SELECT_LIST);
            selectedPhotos = toSelectionSet(selectPhoto);
            response = savedInstanceState.getParcelable("response");
            albumId = savedInstanceState.getInt(ALBUM_ID);
        } else {
            loadPhotos();
        }
        adapter = new ChatImageAdapter(getActivity(), photos);
        adapter.setSelectPhoto(selectedPhotos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_choose, container, false);

        pullToRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);

        // Получаем ссылку на gridview из pullToRefreshGrid
        gridView = pullToRefreshGrid.getRefreshableView();
        // Only pull-up is handled. Pulling past the end requests the next page from the current
        // offset, and pull-down does nothing.
        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // При скролле вниз загружаем новые фотки
                loadPhotos();
            }
        });

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ImageChooseFragment.ImageOnItemClickListener());


        progress = view.findViewById(R.id.progress);
        // A non-empty list, such as one restored from saved state, has no pending first load, so
        // the spinner is hidden at once. Otherwise it stays until the first response arrives.
        if (photos.size() > 0) {
            progress.setVisibility(View.GONE);
        }

        addButton = view.findViewById(R.id.btn_add_new);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPhotoDialog();
            }
        });

        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Deletion runs only when the confirmation dialog is accepted. The buttons are
                // then recomputed for the now-empty selection.
                DialogsManager.showConfirmDialog(getMambaActivity(), R.string.delete_photos_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteSelectedPhotos();
                                updateButtons();
                            }
                        });
            }
        });

        attachButton = view.findViewById(R.id.btn_attach);
        attachButton.setOnClickListener(new View.OnClickListener() {
            // attachImage only stores the result on the activity, so finishing the activity is
            // what actually returns the selection.
            @Override
            public void onClick(View view) {
                attachImage();
                getActivity().finish();
            }
        });
        attachImageView = (ImageView) view.findViewById(R.id.btn_attach_image);

        // строка с картинкой прикрепить
        deliverView = view.findViewById(R.id.deliver);

        View mBottomShadow = view.findViewById(R.id.view_shadow_bottom);
        MambaUiUtils.setShadowDrawable(getResources(), mBottomShadow, R.drawable.actions_panel_shadow);

        return view;
    }

    /**
     * The selection is saved as a list, because the Bundle stores ArrayLists of Parcelables. The
     * response is saved too, so the limits used by updateButtons survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_offset", offset);
        outState.putInt(ALBUM_ID, albumId);
        outState.putParcelableArrayList("photo_list", photos);
        outState.putParcelableArrayList(PHOTO_SELECT_LIST, getSelectedPhotoList());
        outState.putParcelable("response", response);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the set into a new ArrayList. The order follows HashSet iteration, not the grid
     * order.
     */
    private ArrayList<Photo> getSelectedPhotoList() {
        ArrayList<Photo> photos = new ArrayList<>();
        Iterator<Photo> iterator = selectedPhotos.iterator();
        while (iterator.hasNext()) {
            photos.add(iterator.next());
        }
        return photos;
    }

    /**
     * A null argument gives an empty set, and duplicate photos collapse into one entry.
     */
    private HashSet<Photo> toSelectionSet(ArrayList<Photo> selectPhoto) {
        HashSet<Photo> photos = new HashSet<>();
        if (selectPhoto != null) {
            for (Photo item : selectPhoto) {
                photos.add(item);
            }
        }

        return photos;
    }

    /**
     * Resyncs the offset with what the adapter holds. For example, 40 photos shown means the next
     * request starts at 40.
     */
    @Override
    public void onResume() {
        super.onResume();
        offset = adapter.getCount();
        updateButtons();
    }

    /**
     * Sets the activity result with the current selection, so leaving the screen without pressing
     * attach still reports it.
     */
    @Override
    public void onPause() {
        super.onPause();
        attachImage();
        attachImage();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.chat.photos.get.action");
        intentFilter.addAction("ru.lorrevio.client.service.PhotoUploadService");
        intentFilter.addAction("api.method.deletephoto.get.action");

        return intentFilter;
    }

    /**
     * Every action first stops the action-bar progress animation, then is handled by its action
     * string. The buttons are recomputed at the end whatever the action was, including photo
     * deletion, which has no branch of its own.
     */
    @Override
    public void onResponseReceive(Intent intent) {
        stopProgressActionAnimation();

        String action = intent.getAction();
        LogHelper.d(TAG, "On response receive: " + intent);
        LogHelper.d(TAG, "Action: " + action);

        if(action.equals("api.method.chat.photos.get.action")) {
            progress.setVisibility(View.GONE);
            try {
                response = intent.getParcelableExtra("api.method.chat.photos.get.action");

                // An absent album makes this line throw a NullPointerException, which the catch
                // below logs. The finally block still ends the pull-to-refresh and moves the grid.
                albumId = response.album.id;

                ArrayList<Photo> photos = response.album.photos;
                // A null or empty page leaves the list and the offset unchanged. For example, 40
                // photos already shown plus a page of 40 gives an offset of 80.
                if (adapter != null && photos != null && photos.size() > 0) {
                    this.photos.addAll(photos);
                    adapter.notifyDataSetChanged();
                    offset = adapter.getCount();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "api.method.chat.photos.get.action", e);
            } finally {
                try {
                    updateButtons();
                } catch (NullPointerException e) {
                    LogHelper.e(TAG, "onResponseReceive setEnableButton");
                }
                pullToRefreshGrid.onRefreshComplete();
                // Moves the grid selection to the last position, after the newly appended photos.
                gridView.setSelection(adapter.getCount());
            }
        }

        // A finished upload triggers another page request at the current offset and clears the
        // app's notifications.
        if(action.equals("ru.lorrevio.client.service.PhotoUploadService")) {
            loadPhotos();
            NotificationUtils.clearAllNotification(getActivity());
        }
        try {
            updateButtons();
        } catch (NullPointerException e) {
            LogHelper.e(TAG, "onResponseReceive setEnableButton");
        }
    }

    /**
     * Request codes 1 and 2 match takeCamera and pickFromGallery. Each result is uploaded into
     * albumId, and cancelled or failed results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    PhotoUploadUtils.resultCamera(getActivity(), cameraUri, albumId);
                    break;
                case 2:
                    PhotoUploadUtils.resultGallary(getActivity(), data, albumId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests a page at the current offset and empties the selection. notifyDataSetChanged then
     * redraws the grid without the selection marks.
     */
    @Override
    protected void onRefreshPressed() {
        super.onRefreshPressed();
        startProgressActionAnimation();
        loadPhotos();
        selectedPhotos.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The attach button is enabled unless more than maxPhotosMessage photos are selected; with a
     * limit of 5, six selected disables it. The later blocks override the add button's visibility.
     * In the end it is visible only when a response exists, nothing is selected, and neither the
     * album photosCount nor the adapter count has reached maxPhotosInAlbum.
     */
    private void updateButtons() {
        if (response != null) {
            if (selectedPhotos.size() > response.maxPhotosMessage) {
                attachButton.setEnabled(false);
                attachImageView.setImageResource(R.drawable.ic_chat_attach_disabled);
            } else {
                attachButton.setEnabled(true);
                attachImageView.setImageResource(R.drawable.ic_chat_attach_selected);
            }

            if (response.album != null && response.album.photosCount >= response.maxPhotosInAlbum) {
                addButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        }

        if (selectedPhotos.size() == 0) {
            deleteButton.setVisibility(View.INVISIBLE);
            attachButton.setVisibility(View.INVISIBLE);
            deliverView.setVisibility(View.INVISIBLE);

            // Both counts are checked because the album photosCount comes from the server or from
            // local decrements, while the adapter count reflects the photos actually loaded.
            if (response != null && ((response.album != null && response.album.photosCount >= response.maxPhotosInAlbum) || (adapter != null && adapter.getCount() >= response.maxPhotosInAlbum))) {
                addButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.VISIBLE);
            deliverView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        }
        if (response == null) {
            addButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each selected photo is sent a delete request and dropped from the grid list and from the
     * set. iterator.remove keeps the loop from failing with a ConcurrentModificationException
     * while it empties the set.
     */
    private void deleteSelectedPhotos() {
        Iterator<Photo> iterator = selectedPhotos.iterator();
        while(iterator.hasNext()) {
            Photo item = iterator.next();
            PhotoUploadUtils.removePhoto(this, item.id);
            photos.remove(item);
            iterator.remove();
            // The local photosCount is lowered per photo so the add-button limit check sees the
            // freed slots. It is skipped while no response with an album has arrived.
            if (response != null && response.album != null) {
                response.album.photosCount = response.album.photosCount - 1;
            }
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Puts the selected photos and the album id into the result intent. The activity is not
     * finished here.
     */
    public void attachImage() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(PHOTO_SELECT_LIST, getSelectedPhotoList());
        intent.putExtra(ALBUM_ID, albumId);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Toggles the clicked photo in the selection and shows or hides that cell's check overlay
     * directly, so the grid is not redrawn. The grid position is used as an index into photos, the
     * adapter's own list.
     */
    class ImageOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Photo item = photos.get(position);
            ImageView imageView = (ImageView)view.findViewById(R.id.img_attach);
            if (selectedPhotos.contains(item)) {
                selectedPhotos.remove(item);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                selectedPhotos.add(item);
                imageView.setVisibility(View.VISIBLE);
            }
            updateButtons();
        }
    }

    /**
     * Pages hold 40 photos, and the values are sent as strings. The reply comes back as a
     * broadcast with the same action name.
     */
    private void loadPhotos() {
        Bundle getParams = new Bundle();
        getParams.putString("offset", String.valueOf(offset));
        getParams.putString("limit", String.valueOf(40));
        startDataService(getParams, null, "api.method.chat.photos.get.action");
    }


    /**
     * If the device has neither a camera nor mounted external storage, an alert is shown instead
     * of the dialog. In the dialog, choice 1 opens the gallery and choice 2 the camera.
     */
    private void showAddPhotoDialog() {
        if(!PhotoUploadUtils.hasCamera(getActivity()) && !PhotoUploadUtils.isExternalStorageAvailable()) {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.sdcard_not_mounted);
        } else {
            DialogsManager.AdapterDialogSelectionListener listener =
                new DialogsManager.AdapterDialogSelectionListener() {
                    @Override
                    public void itemSelected(int selection) {
                        switch (selection) {
                            case 1:
                                pickFromGallery();
                                break;
                            case 2:
                                takeCamera();
                                break;
                            default:
                                break;
                        }
                    }
                };
            DialogsManager.showChoosePhotoMethodDialog(getMambaActivity(), listener);
        }
    }

    /**
     * Any image type is accepted. The isAdded check is needed because startActivityForResult needs
     * a fragment attached to an activity.
     */
    private void pickFromGallery() {
        LogHelper.i(TAG, "choose sd-card source");

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");

        if (isAdded()) {
            startActivityForResult(photoPickerIntent, 2);
        }

    }

    /**
     * A MediaStore row is inserted first so the camera has an output Uri to write to, and the
     * timestamp keeps each title distinct. If the insert throws or returns null, the camera is not
     * launched.
     */
    private void takeCamera() {
        LogHelper.i(TAG, "choose camera source");
        // create ContentValues for new image
        String fileTitle = "mamba_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileTitle);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

        // create unique URI
        try {
            cameraUri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (Exception e) {
            cameraUri = null;
        }

        if (cameraUri != null) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            if (isAdded()) {
                startActivityForResult(intent, 1);
            }
        }

    }


    /**
     * The set is stored as given, not copied. It reaches the adapter only if this is called before
     * onCreate.
     */
    public void setSelectPhoto(HashSet<Photo> set) {
        selectedPhotos = set;
    }
}
