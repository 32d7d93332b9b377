/*
 * Lets the user pick one of their photos as the main profile photo. Each resume requests the photo
 * list through the data service, and the get response fills a grid. Tapping a photo asks for
 * confirmation, then sends a post request with that photo's id. The post response shows the server
 * message, stores the chosen square photo URL as the current avatar and refreshes the app menu
 * when a photo was picked, then opens the profile. selectedAvatarUrl carries the choice from the
 * confirmation click to the post response.
 */
package ru.lorrevio.client.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.Toast;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.model.response.SetMainPhotoResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.adapter.PhotosGridAdapter;
import ru.lorrevio.client.util.SettingsManager;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
public class SetMainPhotoActivity extends MambaActivity {

    private GridView photoGrid;
    /**
     * Set in the confirmation click just before the post request and read when the post response
     * arrives; while empty or null, no avatar update is made.
     */
    private String selectedAvatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_main_photo);

        getSupportActionBar().setTitle(R.string.main_photo_dialog_title);
        showLoadingView();
        photoGrid = (GridView) findViewById(R.id.gv_photo_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The photo list is requested on every resume, not only on create, so coming back to the
        // screen reloads the grid. The same action is registered in getIntentFilter.
        startDataService(null, null, "api.method.set.main.photo.get.action");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Images are freed only when the activity is finishing, not on an ordinary pause, and only
        // once a PhotosGridAdapter has been set; before the first response the instanceof check
        // fails.
        if(isFinishing() && photoGrid.getAdapter() instanceof PhotosGridAdapter) {
            ((PhotosGridAdapter)photoGrid.getAdapter()).freePicassoImages();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Both the get and post actions are registered, and onResponseReceive tells them apart by
        // which extra the intent carries.
        IntentFilter intentFilter = new IntentFilter("api.method.set.main.photo.post.action");
        intentFilter.addAction("api.method.set.main.photo.get.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if(intent.hasExtra("api.method.set.main.photo.get.action")) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
            photoGrid.setHorizontalSpacing(spacing);
            photoGrid.setVerticalSpacing(spacing);

            // The response is final so the click listener below can read its photos list at the
            // tapped position.
            final SetMainPhotoResponse response = intent.getParcelableExtra("api.method.set.main.photo.get.action");

            photoGrid.setAdapter(new PhotosGridAdapter(this, response.photos, new PhotosGridAdapter.PhotoSelectionListener() {
                @Override
                public void openPhoto(final int position) {
                    DialogsManager.showAlertDialog(SetMainPhotoActivity.this,
                            R.string.main_photo_dialog_title, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position indexes response.photos directly, so it must be the
                                    // adapter position within that same list.
                                    if (response.photos != null) {
                                        Photo selectedPhoto = response.photos.get(position);
                                        selectedAvatarUrl = selectedPhoto.squarePhotoUrl;
                                        Bundle bLoadParams = new Bundle();
                                        bLoadParams.putString("photoId", String.valueOf(selectedPhoto.id));
                                        // The photo id is sent as a string under photoId. The
                                        // profile is opened and the progress animation started
                                        // right away, without waiting for the post response.
                                        startDataService(null, bLoadParams, "api.method.set.main.photo.post.action");
                                        openProfileActivity();
                                        startProgressActionAnimation();
                                    }
                                }
                            });
                }

                @Override
                public void addPhoto() {
                }

                @Override
                public void loadMorePhotos() {
                }
            }, false, false));
        } else if(intent.hasExtra("api.method.set.main.photo.post.action")) {
            String message = intent.getStringExtra("api.method.set.main.photo.post.action");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            // Avatar and menu are updated only when a photo was chosen in this activity instance,
            // but the profile is opened either way.
            if(!TextUtils.isEmpty(selectedAvatarUrl)) {
                SettingsManager settings = MambaApplication.getSettings();
                settings.setCurrentUserAvatar(selectedAvatarUrl);
                settings.commitUpdates();

                updateApplicationMenu();
            }
            openProfileActivity();
        }
    }

}
