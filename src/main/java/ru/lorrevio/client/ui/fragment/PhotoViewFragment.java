/*
 * Shows one photo full screen with pinch zoom, a sliding drawer of its comments with a comment
 * box, a complaint flow for other users' photos, and an edit frame for the owner's own photos. The
 * arguments are read in onCreate, and each request action name is suffixed with the photo id.
 * Requests go out through startDataService, and replies come back as intents matching
 * getIntentFilter, which onResponseReceive dispatches. The host activity must be a
 * PhotoViewProfileActivity, which holds the shared edit-mode flag and the album list. The stored
 * comments response and photo.commentsCount are updated both by loads and by posted comments.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.Comment;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.model.response.PhotoCommentsResponse;
import ru.lorrevio.client.model.response.PhotoPostCommentResponse;
import ru.lorrevio.client.model.response.v5.Complaint;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;
import ru.lorrevio.client.model.response.v5.GetComplaintResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.ui.activity.PhotoViewProfileActivity;
import ru.lorrevio.client.ui.adapter.CommentsAdapter;
import ru.lorrevio.client.ui.adapter.SelectAlbumAdapter;
import ru.lorrevio.client.ui.fragment.dialog.CommentsBlockDialogFragment;
import ru.lorrevio.client.ui.fragment.dialog.ComplaintDialogFragment;
import ru.lorrevio.client.ui.widget.MambaSlidingDrawer;
import ru.lorrevio.client.ui.widget.SlidingDrawer;
import ru.lorrevio.client.ui.widget.holo.ButtonHolo;
import ru.lorrevio.client.ui.widget.holo.EditTextHolo;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;
import ru.lorrevio.client.util.ComplainUtils;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.PhotoUploadUtils;

/**
 * Serves as the click listener for the send and edit-frame buttons, the item listener for comment
 * rows, and the drawer-handle listener that repaints the photo while the handle is dragged.
 */
public class PhotoViewFragment extends MambaFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SlidingDrawer.OnHandlerScrollListener {

    /**
     * Request code given to the comments-block dialog as its target code; onActivityResult reloads
     * the comments only when a result with this code comes back as RESULT_OK.
     */
    public static final int DIALOG_FRAGMENT = 1;

    private boolean menuVisible;
    /**
     * When incognitoOn is true and incognitoCanView is false, the comments drawer is kept hidden,
     * and the complaint menu item is left out because it needs incognitoCanView.
     */
    private boolean incognitoOn;
    private boolean incognitoCanView;
    /**
     * Per-photo action names: the first asks whether a complaint already exists for the photo, the
     * second fetches the list of complaint causes.
     */
    private String complainAction, complainCausesAction;

    private MambaSlidingDrawer commentsDrawer;

    private ImageViewTouch photoView;

    private ProgressBar progressBar;
    private ListView commentsList;

    private CommentsAdapter commentsAdapter;

    private EditTextHolo photoEditComment;
    private TextView albumSpinner;

    private MenuItem editMenuItem;
    private MenuItem returnMenuItem;

    private View sendButton;
    private EditText messageInput;

    private TextView commentCounter;

    private ImageView emptyIcon;
    private TextViewHolo emptyText;
    private ButtonHolo showReasonButton;

    /**
     * Last comments reply, kept across instance state; its list is reversed in place on receipt,
     * and comments posted later are appended to it so that reopening the drawer shows them.
     */
    private PhotoCommentsResponse commentsResponse;
    private String albumTitle;
    private int userId;
    private Photo photo;
    /**
     * Copy of the activity's albums with the current one removed, filled by loadAlbums before the
     * album picker can be shown.
     */
    private ArrayList<Album> albums;

    private String photoCommentsAction;
    private String postCommentAction;

    private PhotoViewProfileActivity profileActivity;
    private String commentDate;

    /**
     * Stays -1 until the first comments reply supplies a place code, which is then passed along
     * when another author's profile is opened.
     */
    private int placeCode = -1;
    private OpenAlienProfileSupplier profileSupplier;
    /**
     * Set to the photo id when the complaint item is tapped; showComplaintDialog only opens when
     * this matches photo.id, so a causes reply that arrives without a tap here is ignored.
     */
    private int complainPhotoId = 0;


    /**
     * Packs the photo and flags into arguments under string keys that readArguments reads back;
     * both sides must use the exact same keys.
     */
    public static PhotoViewFragment newInstance(Photo photo, int userId, String albumTitle, boolean incognitoOn, boolean isAllowed) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle data = new Bundle();
        data.putParcelable("EXTRA_ARGUMENT_PHOTO", photo);
        data.putInt("userId", userId);
        data.putString("EXTRA_ALBUM_TITLE", albumTitle);
        data.putBoolean("EXTRA_INCONITO_CAN_VIEW", isAllowed);
        data.putBoolean("EXTRA_INCONITO_ON", incognitoOn);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity, while the profile
        // supplier is optional and stays null when the host does not implement it.
        profileActivity = (PhotoViewProfileActivity) activity;
        if (activity instanceof OpenAlienProfileSupplier) {
            profileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter is created in onViewCreated, so this line relies on the view having been
        // created before detach.
        commentsAdapter.freePicassoImages();
        profileActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments must run before buildActionNames, because every action name is built from
        // photo.id, which is only set once the arguments are read.
        readArguments();
        // On recreation the saved reply is reused when the drawer opens instead of being reloaded,
        // and edit mode is restored on the activity so onCreateOptionsMenu re-enters it.
        if (savedInstanceState != null) {
            commentsResponse = savedInstanceState.getParcelable("photoCommentsResponse");
            profileActivity.setInEditMode(savedInstanceState.getBoolean("photoEditMode"));
        }
        buildActionNames();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_photo_view, container, false);
        return wrapInLayoutSwitcher(fragmentLayout);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        commentsDrawer = (MambaSlidingDrawer) v.findViewById(R.id.drawer);
        commentsDrawer.setOnHandlerScrollListener(this);
        commentsDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // The drawer only fetches data when the adapter is empty and idle; if a reply is
                // already held, for example one restored from state, it is shown without a network
                // call.
                if (commentsAdapter.getComments().isEmpty() && !commentsAdapter.isLoading()) {
                    if (commentsResponse != null) {
                        displayLoadedMessages();
                    } else {
                        loadData();
                    }
                }
            }
        });

        commentsList = (ListView) commentsDrawer.getContent().findViewById(R.id.lv_comments);
        commentsList.setOnItemClickListener(this);
        sendButton = v.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) v.findViewById(R.id.et_message);
        // Limits a typed comment to 300 characters.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        commentsAdapter = new CommentsAdapter(getActivity());
        commentsList.setAdapter(commentsAdapter);

        photoView = (ImageViewTouch) v.findViewById(R.id.photo);
        // The image is shrunk only when it is larger than the view. The library's built-in double
        // tap is turned off so that the listener below controls the zoom steps.
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        photoView.setDoubleTapEnabled(false);
        photoView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // Toggles between 1x and 2x over 300 ms using exact float equality: a pinch-zoomed
                // scale of 1.5 is not 2, so a double tap zooms to 2 rather than back to 1.
                if (Float.compare(photoView.getScale(), 2f) == 0) {
                    photoView.zoomTo(1f, 300);
                } else {
                    photoView.zoomTo(2f, 300);
                }
            }
        });
        photoView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                PhotoViewFragment.this.singleTapConfirmed();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.frame_progress);
        commentCounter = (TextView) v.findViewById(R.id.comment_counter);
        TextView photoName = (TextView) v.findViewById(R.id.comment);
        TextView albumTitleView = (TextView) v.findViewById(R.id.album_tittle);

        Resources resources = getResources();
        MambaUiUtils.setShadowDrawable(resources, v.findViewById(R.id.view_shadow_top), R.drawable.actionbar_shadow);
        View mBottomShadow = v.findViewById(R.id.view_shadow_bottom);
        MambaUiUtils.setShadowDrawable(resources, mBottomShadow, R.drawable.actions_panel_shadow);

        // Both calls need the views found above: loadPhoto uses progressBar, and showPhotoInfo
        // uses commentCounter and commentsDrawer.
        loadPhoto(photo);
        showPhotoInfo(photoName, albumTitleView);

        if (incognitoOn && !incognitoCanView) {
            commentsDrawer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // commentsResponse may still be null here if nothing was loaded, which is why onCreate and
        // the drawer listener both check for null.
        outState.putParcelable("photoCommentsResponse", commentsResponse);
        // profileActivity is cleared in onDetach, so the edit flag is saved only while the
        // fragment is attached.
        if (profileActivity != null) {
            outState.putBoolean("photoEditMode", profileActivity.inEditMode());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit/return menu is inflated only for the user's own photo; otherwise findItem
        // returns null for both items below.
        if (userId == MambaApplication.getSettings().getUserID()) {
            inflater.inflate(R.menu.big_photos_gallery, menu);
        }
        editMenuItem = menu.findItem(R.id.big_photo_edit);
        returnMenuItem = menu.findItem(R.id.big_photo_return);
        if (profileActivity.inEditMode()) enterPhotoEditMode();
        // For another user's photo that may be viewed, a complaint item with id 100722 and order 5
        // is added and kept always visible in the action bar.
        if (userId != MambaApplication.getSettings().getUserID() && incognitoCanView) {
            MenuItem compalinItem =  menu.add(0, 100722, 5, R.string.cause);
            compalinItem.setIcon(R.drawable.ic_complain_menu);
            MenuItemCompat.setShowAsAction(compalinItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }


    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Item id 100611 reloads comments unless a load is already running.
            case 100611:
                onRefreshPressed();
                handled = true;
                break;
            case 100722: {
                // Records which photo the complaint is for before asking whether one exists; the
                // matching reply arrives on complainAction.
                complainPhotoId = photo.id;
                ComplainUtils.getIsComaplainPhoto(getActivity(), complainAction, photo.id, userId);
                handled = true;
                break;
            }
            case R.id.big_photo_edit:
                enterPhotoEditMode();
                handled = true;
                break;
            case R.id.big_photo_return:
                hidePhotoEditFrame();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onRefreshPressed() {
        // Skips the request while a load or post is in flight, which prevents duplicate requests
        // from refreshes and dialog results.
        if (!commentsAdapter.isLoading()) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (DIALOG_FRAGMENT == requestCode) {
                onRefreshPressed();
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // All actions are suffixed with the photo id except the complaint-added action, so that
        // broadcast reaches every instance registered with this filter.
        IntentFilter intentFilter = new IntentFilter(photoCommentsAction);
        intentFilter.addAction(postCommentAction);
        intentFilter.addAction(complainCausesAction);
        intentFilter.addAction(complainAction);
        intentFilter.addAction("api.method.complain.add.anketaid.post.action");
        return intentFilter;
    }

    private void buildActionNames() {
        photoCommentsAction = buildActionName("api.method.photo.photocomments.get.action");
        postCommentAction = buildActionName("api.method.photo.comment.post_json.action");
        complainAction = buildActionName("api.method.complain.photo.anketaid.get.action");
        complainCausesAction = buildActionName("api.method.complain.causes.anketaid.complainttype.get.action");
        // Only the post action gets an empty-string fallback, so that hasExtra and addAction never
        // receive null for it.
        if (postCommentAction == null) {
            postCommentAction = "";
        }
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Comment loads and posts are matched by extra key, while the complaint replies are
        // matched by the intent action.
        if (intent.hasExtra(photoCommentsAction)) {
            commentsResponse = intent.getParcelableExtra(photoCommentsAction);
            placeCode = commentsResponse.getPlaceCode();
            ArrayList<Comment> comments = commentsResponse.getComments();
            // The list is reversed in place, so the stored reply, including the copy saved in
            // instance state, keeps the reversed order and later posts are appended at its end.
            Collections.reverse(comments);
            displayLoadedMessages();
        } else if (intent.hasExtra(postCommentAction)) {
            PhotoPostCommentResponse photoPostCommentResponse = intent.getParcelableExtra(postCommentAction);
            String message = photoPostCommentResponse.message;
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            // A reply without a comment triggers a full reload. Otherwise the comment is added to
            // both the stored reply and the adapter, so a later displayLoadedMessages still
            // includes it.
            if (photoPostCommentResponse.comment == null) {
                loadData();
            } else {
                commentsResponse.getComments().add(photoPostCommentResponse.comment);
                commentsAdapter.getItems().add(photoPostCommentResponse.comment);
                commentsAdapter.setLoading(false);
                commentsAdapter.notifyDataSetChanged();
                commentsList.setVisibility(View.VISIBLE);
            }
            // Runs for every post reply: the input is cleared and the count goes up by one, for
            // example 4 to 5, until the next full load overwrites it with the server total.
            messageInput.setText("");
            photo.commentsCount++;
            updateCommentCounter();
            setEmptyCommentsVisible(false);
            setSendButtonEnabled(true);
        } else if (intent.getAction().equals(complainAction)) {
            LogHelper.d("actionComplain", "response");
            stopProgressActionAnimation();
            GetComplaintResponse response = intent.getParcelableExtra(complainAction);
            // With no earlier complaint, the photo-kind causes are requested next; if one exists,
            // its text is shown instead and no dialog opens.
            if (response.complaint == null) {
                ComplainUtils.getComplainEntityList(getActivity(), complainCausesAction, photo.id, userId, Complaint.Kind.PHOTO.toString());
            } else {
                Toast.makeText(getActivity(), response.complaint.text, Toast.LENGTH_SHORT).show();
            }
        } else if (intent.getAction().equals(complainCausesAction)) {
            stopProgressActionAnimation();
            GetCausesResponse response = intent.getParcelableExtra(complainCausesAction);
            showComplaintDialog(response);
        } else if (intent.getAction().equals("api.method.complain.add.anketaid.post.action")) {
            Toast.makeText(getActivity(), R.string.complaint_sent, Toast.LENGTH_SHORT).show();
        }
    }


    // OnHandleScroll Listener
    @Override
    public void onHandlerMoved(View handle, int position, int offset) {
        // Repaints the photo while the drawer handle moves, so the area uncovered by the handle is
        // redrawn.
        photoView.invalidate();
    }

    public void singleTapConfirmed() {
        AppCompatActivity activity = getMambaActivity();
        // A single tap toggles the action bar and drawer together. After show(), the drawer is
        // hidden again in the incognito case, matching onViewCreated.
        if (activity != null && activity.getSupportActionBar() != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar.isShowing()) {
                commentsDrawer.hide();
                actionBar.hide();
            } else {
                commentsDrawer.show();
                actionBar.show();
                if (incognitoOn && !incognitoCanView) {
                    commentsDrawer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Row clicks are ignored while loading or before any reply has arrived.
        if (!commentsAdapter.isLoading() && commentsResponse != null) {
            Intent intent;
            final Comment comment = (Comment) parent.getItemAtPosition(position);
            int myUserId = MambaApplication.getSettings().getUserID();
            // Tapping the user's own comment opens their own profile with a go-back home action.
            // Other authors open through the supplier with placeCode, and nothing happens when
            // there is no supplier.
            if (comment.authorId == myUserId) {
                intent = new Intent(getActivity(), MyProfileActivity.class);
                intent.putExtra("ACTIONBAR_HOME_TYPE", ActionBarHomeAction.GO_BACK.ordinal());
                startActivity(intent);
            } else if (profileSupplier != null) {
                profileSupplier.openProfile(comment.authorId, placeCode);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                Editable text = messageInput.getText();
                if (text != null) {
                    // Trims the text and collapses each run of newlines into one, so
                    // "hi\n\n\nthere " becomes "hi\nthere". Text that is empty after trimming is
                    // not posted, but the box still shows the cleaned text and the keyboard is
                    // still hidden.
                    String comment = text.toString().trim().replaceAll("(\\n)+", "\n");
                    if (comment.length() > 0) {
                        postComment(comment);
                    }
                    messageInput.setText(comment);
                    hideKeyboard();
                }
                break;
            case R.id.photo_edit_album_spinner:
                showAlbumPicker();
                break;
            case R.id.btn_photo_edit_save:
                savePhotoEdits();
                break;
            case R.id.btn_photo_edit_remove:
                // Removal is confirmed first. On confirm, removePhotoAndFinish removes the photo and
                // finishes the activity.
                confirmPhotoRemoval();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation in a dialog; only its positive click reaches removePhotoAndFinish.
     */
    private void confirmPhotoRemoval() {
        DialogsManager.showConfirmDialog(getMambaActivity(), R.string.photo_actions_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removePhotoAndFinish();
            }
        });
    }

    private void removePhotoAndFinish() {
        PhotoUploadUtils.removePhoto(this, photo.id);
        // The activity finishes right after the removal request is started, without waiting for
        // any reply.
        finishIfAdded();
    }

    private void savePhotoEdits() {
        Bundle getParams = new Bundle();
        getParams.putString("id", String.valueOf(photo.id));
        Bundle postParams = new Bundle();
        postParams.putString("name", photoEditComment.getText().toString());
        // The album id is resolved from the picker text at save time and falls back to 0 when no
        // album name matches.
        postParams.putString("albumId", String.valueOf(getSelectedAlbumId()));

        // The request goes out, and the activity finishes on the next line without waiting for the
        // result.
        startDataService(getParams, postParams, "api.method.editphoto.post.action");
        finishIfAdded();
    }

    /**
     * Returns the id of the first album whose name equals the picker text, else 0. If the picker
     * still shows the original album title, which loadAlbums removed, the result is 0.
     */
    private int getSelectedAlbumId() {
        for (Album album : albums) {
            if (album.name.equals(albumSpinner.getText())) {
                return album.id;
            }
        }
        return 0;
    }

	private void finishIfAdded() {
        // Guards against finishing when the fragment is no longer attached, for example when the
        // confirm dialog is answered late.
        if (isAdded()) {
            getActivity().finish();
		}
	}

	private void enterPhotoEditMode() {
		// On the first entry the stub is still in the hierarchy and gets inflated. On later
		// entries it has been replaced, so the inflated frame is found by its own id and made
		// visible again.
		View photoEditFrame = getView().findViewById(R.id.photo_edit_frame_stub);
        if (photoEditFrame != null) {
            ((ViewStub) photoEditFrame).inflate();
		} else {
			getView().findViewById(R.id.photo_edit_frame).setVisibility(View.VISIBLE);
		}
		profileActivity.setInEditMode(true);
		// The single-tap chrome toggle is turned off while editing, so taps don't hide the edit
		// UI; hidePhotoEditFrame installs it again.
		photoView.setSingleTapListener(null);
		showReturnMenuItem();
		commentsDrawer.hide();

		// The albums must be loaded before the picker can be opened from the button wired below.
		loadAlbums();

		photoEditComment = (EditTextHolo) getView().findViewById(R.id.photo_edit_comment_text);
		photoEditComment.setText(photo.name);

		albumSpinner = (TextView) getView().findViewById(R.id.photo_edit_album_spinner);
		albumSpinner.setText(albumTitle);
		albumSpinner.setOnClickListener(this);

		View saveButton = getView().findViewById(R.id.btn_photo_edit_save);
		View removeButton = getView().findViewById(R.id.btn_photo_edit_remove);
		saveButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
	}

    /**
     * Copies the activity's album list and drops albums flagged as current, so the picker offers
     * only the albums the photo can move to.
     */
    private void loadAlbums() {
        albums = new ArrayList<>(profileActivity.getAlbums());
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).isCurrent) {
                albums.remove(i);
            }
        }
    }

    public void hidePhotoEditFrame() {
        // If the edit frame was never inflated, the lookup returns null and nothing changes.
        View photoEditFrame = getView().findViewById(R.id.photo_edit_frame);
        if (photoEditFrame != null) {
            profileActivity.setInEditMode(false);
            // Restores the same single-tap toggle that onViewCreated installs and
            // enterPhotoEditMode removes.
            photoView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    PhotoViewFragment.this.singleTapConfirmed();
                }
            });
            hideReturnMenuItem();
            commentsDrawer.show();
            photoEditFrame.setVisibility(View.GONE);
        }
    }

    private void showAlbumPicker() {
        DialogsManager.AdapterDialogSelectionListener dialogSelectionListener = new DialogsManager.AdapterDialogSelectionListener() {

            @Override
            public void itemSelected(int position) {
                albumSpinner.setText(albums.get(position).name);
            }
        };
        MambaActivity activity = getMambaActivity();
        SelectAlbumAdapter adapter = new SelectAlbumAdapter(activity, albums);
        DialogsManager.showAdapterDialog(activity, R.string.select_album_to_move_photos_title, adapter, dialogSelectionListener);
    }

    private void showReturnMenuItem() {
        // In edit mode the refresh and edit actions are hidden and only the return item is shown;
        // hideReturnMenuItem reverses all three.
        getMambaActivity().showRefreshAction(false);
        editMenuItem.setVisible(false);
        returnMenuItem.setVisible(true);
    }

    private void hideReturnMenuItem() {
        getMambaActivity().showRefreshAction(true);
        editMenuItem.setVisible(true);
        returnMenuItem.setVisible(false);
    }

    private void loadPhoto(Photo photo) {
        progressBar.setVisibility(View.VISIBLE);
        // Shows the progress bar until the load ends either way. Both callbacks return false, so
        // the library still applies the loaded image or the error drawable itself.
        Glide.with(getActivity()).load(photo.hugePhotoUrl).fitCenter()
                .error(R.drawable.ic_list_no_photo).listener(new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(photoView);
    }

    private void showPhotoInfo(TextView photoName, TextView albumTitleView) {
        updateCommentCounter();
        commentsDrawer.setTransitioning(false);

        if (!TextUtils.isEmpty(photo.name)) {
            photoName.setText(photo.name);
            photoName.setVisibility(View.VISIBLE);
        } else {
            photoName.setVisibility(View.GONE);
        }

        // The album title is placed into the formatted album label string.
        albumTitleView.setText(getString(R.string.album, albumTitle));
        commentsDrawer.setLocked(false);
    }

    private void updateCommentCounter() {
        // A count of 0 leaves whatever the counter already shows.
        if (photo.commentsCount > 0) {
            commentCounter.setText(String.valueOf(photo.commentsCount));
        }
    }

    private void readArguments() {
        albumTitle = getArguments().getString("EXTRA_ALBUM_TITLE");
        photo = getArguments().getParcelable("EXTRA_ARGUMENT_PHOTO");
        userId = getArguments().getInt("userId");
        incognitoCanView = getArguments().getBoolean("EXTRA_INCONITO_CAN_VIEW");
        incognitoOn = getArguments().getBoolean("EXTRA_INCONITO_ON");
    }

    private String buildActionName(String action) {
        // Suffixing every action with the photo id keeps replies for different photos apart.
        return MambaUtils.appendActionSuffix(action, String.valueOf(photo.id));
    }

    public void loadData() {
        // The guard prevents starting requests after detach. Each load sends the comments request
        // and also reloads the photo.
        if (isAdded()) {
            startProgressActionAnimation();
            commentsAdapter.setLoading(true);
            requestComments();
            loadPhoto(photo);
        }
    }

    public void displayLoadedMessages() {
        // Replaces the locally incremented count with the server total, undoing any drift from
        // posted comments.
        photo.commentsCount = commentsResponse.getTotalCount();
        commentsAdapter.setLoading(false);
        commentsAdapter.removeAllComments();
        // Chooses between the list and the empty state from the reply's total count, not from the
        // size of the list.
        if (commentsResponse.getTotalCount() != 0) {
            setEmptyCommentsVisible(false);
            commentsList.setVisibility(View.VISIBLE);
            commentsAdapter.addComments(commentsResponse.getComments());
        } else {
            setEmptyCommentsVisible(true);
            commentsList.setVisibility(View.GONE);
            showEmptyCommentsState();
        }
        setCommentsAllowed(commentsResponse.isNewCommentsAllowed());
    }

    private void setCommentsAllowed(boolean isAllowed) {
        if (!isAllowed) {
            // When comments are blocked, the notice stub is inflated once, and its message opens
            // the block-reason dialog. When they are allowed, the notice is hidden if it exists.
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.stub_write_comment_disabled);
            if (viewStub != null) {
                viewStub.inflate();
            }
            getView().findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentsBlockDialog();
                }
            });
            messageInput.setVisibility(View.GONE);
        } else {
            messageInput.setVisibility(View.VISIBLE);
            View view = getView().findViewById(R.id.tv_message);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the empty-state views cached by setEmptyCommentsVisible(true), which
     * displayLoadedMessages calls just before this method.
     */
    private void showEmptyCommentsState() {

        if (commentsResponse.isNewCommentsAllowed()) {
            emptyIcon.setImageResource(R.drawable.ic_chat_ok);
            emptyText.setText(getString(R.string.write_fist_comment));
            emptyText.setTextColor(getResources().getColor(R.color.MambaBlack));
            showReasonButton.setVisibility(View.GONE);
            showReasonButton.setOnClickListener(null);
        } else {
            emptyIcon.setImageResource(R.drawable.ic_chat_stop);
            emptyText.setText(getString(R.string.comment_not_allowed));
            emptyText.setTextColor(getResources().getColor(R.color.EmptyScreenTextColor));
            // The reason button is shown unless the restriction key equals "favorite" in any
            // letter case; for example, "FAVORITE" shows no button.
            if (!commentsResponse.getNewCommentsRestrictReasonKey().equalsIgnoreCase("favorite")) {
                showReasonButton.setOnClickListener(reasonClickListener);
                showReasonButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCommentsBlockDialog();
        }
    };


    private void showCommentsBlockDialog() {
        CommentsBlockDialogFragment commentsBlockDialogFragment = CommentsBlockDialogFragment.newInstance(commentsResponse, userId);
        // Setting the target fragment makes the dialog's result come back to onActivityResult with
        // DIALOG_FRAGMENT.
        commentsBlockDialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
        commentsBlockDialogFragment.show(getActivity().getSupportFragmentManager(), "comments_block_dialog_reason");
    }

    /**
     * Inflates the stub only when showing, so hiding before the first inflation does nothing. Each
     * time the frame exists, its child views are cached again for showEmptyCommentsState.
     */
    private void setEmptyCommentsVisible(boolean show) {
        View v = getView();
        if (v != null) {
            ViewStub emptyCommentsFrameStub = (ViewStub) v.findViewById(R.id.frame_comments_empty_view_stub);
            if (emptyCommentsFrameStub != null && show) {
                try {
                    emptyCommentsFrameStub.inflate();
                } catch (InflateException e) {
                    LogHelper.e(TAG, "showEmptyCommentsStub", e);
                }
            }
            View emptyCommentsFrame = v.findViewById(R.id.frame_comments_empty_view);
            if (emptyCommentsFrame != null) {
                emptyCommentsFrame.setVisibility(show ? View.VISIBLE : View.GONE);
                emptyIcon = (ImageView) emptyCommentsFrame.findViewById(R.id.iv_empty_list);
                emptyText = (TextViewHolo) emptyCommentsFrame.findViewById(R.id.tv_empty_list);
                showReasonButton = (ButtonHolo) emptyCommentsFrame.findViewById(R.id.btn_show_reason);
            }
        }
    }

    private void requestComments() {
        Bundle getParams = new Bundle();
        // The URL parameters are the owner's user id followed by the photo id, the same pair that
        // postComment sends.
        String[] params = new String[]{String.valueOf(userId), String.valueOf(photo.id)};
        getParams.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", params);
        getParams.putString("dateType", "timestamp");
        // Requests up to 1000 comments in one call, with timestamp dates.
        getParams.putString("limit", "1000");
        startDataService(getParams, null, photoCommentsAction);
    }

    private void postComment(String comment) {
        if (isAdded()) {
            // Input is locked while the post is in flight; the reply handler in onResponseReceive
            // turns the send button back on.
            startProgressActionAnimation();
            commentsAdapter.setLoading(true);
            setSendButtonEnabled(false);

            try {
                JSONObject json = new JSONObject();
                json.put("comment", comment);
                json.put("dateType", "timestamp");

                Bundle postParams = new Bundle();
                postParams.putString("jsonString", json.toString());

                Bundle getParams = new Bundle();
                getParams.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(userId), String.valueOf(photo.id)});
                getParams.putString("reqType", "json");

                startDataService(getParams, postParams, postCommentAction);
            } catch (JSONException e) {
                LogHelper.e(TAG, "Error post json parameters", e);
                stopProgressActionAnimation();
                commentsAdapter.setLoading(false);
                setSendButtonEnabled(true);
            }
            // Runs whether or not building the JSON succeeded.
            updateCommentDate();
        }
    }

    private void updateCommentDate() {
        // Formats the current time in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        commentDate = sdf.format(new Date());

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setSendButtonEnabled(boolean enable) {
        // The send button may still be null before onViewCreated has run.
        if (sendButton != null) {
            sendButton.setEnabled(enable);
        }
    }

    private void showComplaintDialog(GetCausesResponse response) {
        try {
            // The dialog opens only for a non-null causes reply for the photo the user chose to
            // complain about. An IllegalStateException, such as showing after the state is saved,
            // is logged instead of crashing.
            if (response != null && complainPhotoId == photo.id) {
                ComplaintDialogFragment complaintDialogFragment;
                complaintDialogFragment = ComplaintDialogFragment.newInstance(response, photo.id, userId, Complaint.Kind.PHOTO.toString());
                if (!complaintDialogFragment.isAdded()) {
                    complaintDialogFragment.show(getChildFragmentManager(), "ComplaintDialogFragment");
                }
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "added ComplaintDialogFragment in  PhotoViewFragment", e);
        }
    }
}
