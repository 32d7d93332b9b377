/*
 * Runs a one-to-one chat screen. It loads the conversation in pages of 20 through startDataService
 * and shows it in a ListView through ChatAdapter. It sends text, photos, stickers and locations,
 * then shows what was sent either as a locally built message or by reloading. Responses come back
 * through onResponseReceive, which dispatches on the actions from getIntentFilter. Chat responses
 * go to the current LoadState, which either rebuilds the list (StateInitialLoad) or prepends an
 * older page (StateLoadMore). The input tabs drive a host-supplied OnClickPanelListener. A local
 * broadcast reloads the chat when the current partner writes. A location lookup, a two-second
 * input lock and the pending-send fields carry state across these asynchronous round trips.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.NewMessagesHolder;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.Photo;
import ru.lorrevio.client.model.Recipient;
import ru.lorrevio.client.model.message.Message;
import ru.lorrevio.client.model.message.MessageFolder;
import ru.lorrevio.client.model.message.Sticker;
import ru.lorrevio.client.model.response.ChatResponse;
import ru.lorrevio.client.model.response.FoldersResponse;
import ru.lorrevio.client.model.response.MessageResponse;
import ru.lorrevio.client.model.response.StopCHatResponse;
import ru.lorrevio.client.model.response.v5.Complaint;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.activity.AlienProfileActivity;
import ru.lorrevio.client.ui.activity.ChatAttachActivity;
import ru.lorrevio.client.ui.activity.GetRealActivity;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.activity.NewGiftActivity;
import ru.lorrevio.client.ui.adapter.ChatAdapter;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.ui.fragment.dialog.ComplaintDialogFragment;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.util.ComplainUtils;
import ru.lorrevio.client.util.IntentUtils;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;
import ru.lorrevio.client.util.NotificationUtils;
import ru.lorrevio.client.util.SmilesParser;

/**
 * Implements three callbacks: view clicks for the header buttons, the send button and the
 * user-info box; list item clicks for copying text or opening a map; and onMoreLoad from the
 * adapter for paging.
 */
public class ChatFragment extends MambaFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        MambaBaseAdapter.OnMoreLoadListener {

    /**
     * Local broadcast action that messageReceiver listens for while the fragment is started; the
     * intent carries the sender as a string extra named userId.
     */
    public static final String ACTION_UPDATE_CHAT = "api.method.chat.update.action";
    private static final String logTag = ChatFragment.class.getSimpleName();
    /**
     * Shared by every instance; registration happens in onStart and removal in onStop.
     */
    private static final IntentFilter chatUpdateFilter = new IntentFilter(ACTION_UPDATE_CHAT);
    private View shadowBottomView;
    private View sendButton;
    /**
     * Most recent fix, taken from the listener or from the location stored in settings;
     * onLocationSent sets it back to null after the message is shown, so the next location request
     * looks again.
     */
    private Location mLastLocation;
    /**
     * Set while a location send waits for a fix. sendLocation clears it, and so does the progress
     * dialog's cancel. It is kept in saved state so a recreated fragment can restart the lookup in
     * onResume.
     */
    private boolean mNeedToSendLocation;
    private ProgressDialog mLocationProgressDialog;
    private OpenAlienProfileSupplier mProfileSupplier;
    private OnClickPanelListener panelListener;
    private ChatAddSmileFragment.OnClickSmileListener smileListener;
    private ChatOnClickStickerListener stickerListener;
    /**
     * Photos chosen in ChatAttachActivity for the next send; a non-empty list makes the send
     * button post photos with the text as caption instead of plain text.
     */
    private ArrayList<Photo> selectedPhotos;
    private HListView attachImageList;
    /**
     * Album of the selected photos, sent along with them; -1 when the picker result does not carry
     * it.
     */
    private int albumId;
    private ImageButton textTabButton;
    private ImageButton locationTabButton;
    private ImageButton giftTabButton;
    private ImageButton attachTabButton;
    private ImageButton stickerTabButton;
    private ImageButton smileTabButton;
    /**
     * Read from the host intent on every create; when set, each chat response also triggers a
     * refresh of the per-folder unread counts.
     */
    private boolean fromPush;
    /**
     * Read only on a fresh create, never from saved state; switches the start-chat prompt to the
     * gendered invite text.
     */
    private boolean fromEvents;
    /**
     * Partner id taken from the recipient; stays 0 when no recipient is available in onCreate.
     */
    private int userId;
    /**
     * Offset of the next page request. StateInitialLoad resets it to 0, and each
     * StateLoadMore.start adds 20 before requesting, so requests go 0, 20, 40 and so on.
     */
    private int messagesOffset;
    private ListView listView;
    private ChatAdapter chatAdapter;
    private EditText messageField;
    private View messageBox;
    private View buttonBox;
    private TextView statusView;
    private ImageView favoriteButton;
    private ImageView complainButton;
    private Animation fadeInAnimation;
    private ImageView ignoreButton;
    /**
     * Messages in display order. Each response is reversed before use, older pages are inserted at
     * index 0, and locally built sent messages are appended at the end. The same list instance is
     * handed to ChatAdapter.
     */
    private ArrayList<Message> messages;
    private Recipient recipient;
    private MambaProfile profile;
    /**
     * Unread count from the last chat response; when positive, the initial load reports RESULT_OK
     * to the host activity.
     */
    private int unreadCount;
    /**
     * Server total for the conversation; hasMoreMessages compares the loaded count against it.
     */
    private int totalCount;
    private ArrayList<Sticker> stickers;
    private boolean photoAttachmentsAllowed;
    private boolean inIgnored;
    private boolean inFavorite;
    /**
     * Current paging strategy. onChatLoaded routes chat responses to it, and onResume, onRetry,
     * onRefreshPressed and onMoreLoad call its start.
     */
    private LoadState loadState;
    /**
     * True from the moment a page is requested until a page is applied; onMoreLoad ignores paging
     * requests while it is set.
     */
    private boolean loadingMore;
    /**
     * Guards sendSticker against a second send. It is false while a send is in flight, until
     * blockedTimer or a response handler turns it back on.
     */
    private boolean inputEnabled;
    /**
     * Sticker id of the send in flight, kept until onStickerSent builds the local sticker message
     * from it and resets it to 0.
     */
    private int pendingStickerId;
    /**
     * Text of the send in flight. onMessageSent and onPhotosSent compare it with the field, so
     * text typed while waiting is not wiped. Null when nothing is pending.
     */
    private String pendingMessageText;

    /**
     * Receives ACTION_UPDATE_CHAT. A message from the open partner reloads the whole chat; for any
     * other sender a chat notification is shown from the intent extras instead.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or non-numeric extra throws NumberFormatException and leaves 0, which
            // matches only when userId is also 0.
            int senderID = 0;
            try {
                senderID = Integer.valueOf(intent.getStringExtra("userId"));
            } catch (NumberFormatException ex) {
                LogHelper.d(logTag, "", ex);
            }

            if (senderID == userId) {
                onRefreshPressed();
            } else {
                NotificationUtils.showChatNotification(context, intent.getExtras());
            }
        }
    };
    /**
     * Listens to the network provider registered in requestLocationFix. Any status change, or the
     * provider being disabled, counts as a failure; enabling a provider does nothing.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            onLocationFailed();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            onLocationFailed();
        }

        @Override
        public void onLocationChanged(Location location) {
            // The fix is kept even when no send is pending, so a later location request can reuse
            // it without a lookup. Only a pending request sends. In every case the listener then
            // unregisters itself, so one fix ends the lookup.
            mLastLocation = location;
            if (mNeedToSendLocation) {
                if (mLocationProgressDialog != null) {
                    mLocationProgressDialog.dismiss();
                }

                sendLocation(mLastLocation);
            }
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    };
    /**
     * One-shot 2000 ms timer whose onTick is empty, so only onFinish matters.
     * setInputEnabled(false) starts it, and onFinish re-enables input even if no response has
     * arrived.
     */
    private final CountDownTimer blockedTimer = new CountDownTimer(2000, 2000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            setInputEnabled(true);
        }
    };

    /**
     * Attaches the arguments, though onCreate reads its inputs from the host activity's intent
     * rather than from them.
     */
    public static ChatFragment newInstance(Bundle args) {
        ChatFragment f = new ChatFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OpenAlienProfileSupplier) {
            mProfileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            messages = savedInstanceState.getParcelableArrayList("chatMessages");
            profile = savedInstanceState.getParcelable("chatProfile");
            recipient = savedInstanceState.getParcelable("chatRecipient");
            unreadCount = savedInstanceState.getInt("chatUnreadMessages");
            photoAttachmentsAllowed = savedInstanceState.getBoolean("photoAttachmentsAllow");
            totalCount = savedInstanceState.getInt("chatTotalCount");
            mNeedToSendLocation = savedInstanceState.getBoolean("IS_NEED_TO_SEND_LOCATION");
            selectedPhotos = savedInstanceState.getParcelableArrayList("photo_select_list");
            albumId = savedInstanceState.getInt("album_id");
            stickers = savedInstanceState.getParcelableArrayList("KEY_STICKERS");
        } else {
            recipient = getActivity().getIntent().getParcelableExtra("anketa.data.key");
            fromEvents = getActivity().getIntent().getBooleanExtra("EXTRA_FROM_EVENTS", false);
        }

        if (recipient != null) {
            userId = recipient.userId;
            inFavorite = recipient.isInFavorite;
            inIgnored = recipient.isInIgnored;
        }

        // Read on each create, including after recreation, unlike fromEvents.
        fromPush = getActivity().getIntent().getBooleanExtra("EXTRA_FROM_PUSH", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        setupListView(view);

        View userInfoBox = view.findViewById(R.id.rl_user_info_box);
        if (userInfoBox != null) {
            userInfoBox.setOnClickListener(this);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }

        messageBox = view.findViewById(R.id.message_box);
        buttonBox = view.findViewById(R.id.button_box);
        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        ignoreButton = (ImageView) view.findViewById(R.id.btn_ignore);
        if (ignoreButton != null) {
            ignoreButton.setOnClickListener(this);
            favoriteButton = (ImageView) view.findViewById(R.id.btn_favor);
            favoriteButton.setOnClickListener(this);
            complainButton = (ImageView) view.findViewById(R.id.btn_complain);
            complainButton.setOnClickListener(this);
        }

        final Resources resources = getResources();
        MambaUiUtils.setShadowDrawable(resources,
                view.findViewById(R.id.view_shadow_top), R.drawable.actionbar_shadow);
        shadowBottomView = view.findViewById(R.id.view_shadow_bottom);
        MambaUiUtils.setShadowDrawable(resources,
                shadowBottomView, R.drawable.actions_panel_shadow);
        attachImageList = (HListView) view.findViewById(R.id.list_image_attach);
        messageField = (EditText) view.findViewById(R.id.et_message);
        messageField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextPanel();
            }
        });

        messageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through the send button's click, so both share
                // the same normalize-and-send code.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTextPanel();
                }
            }
        });

        // Re-shows a photo selection restored from saved state.
        showAttachedPhotos();

        setupButtons(view);
        // The returned view is the wrapper from wrapInLayoutSwitcher, with the inflated layout
        // inside it.
        return wrapInLayoutSwitcher(view);
    }

    /**
     * The type is reset to UNKNOWN before highlightTab, because highlightTab clears the highlight
     * when asked for the current type. Without the reset, opening text while TEXT is current would
     * leave no tab highlighted. Requires panelListener to be set.
     */
    private void showTextPanel() {
        panelListener.showKeyBoard(messageField, true);
        panelListener.setCurrentType(OnClickPanelListener.TypePanel.UNKNOWN);
        highlightTab(OnClickPanelListener.TypePanel.TEXT);
        panelListener.setCurrentType(OnClickPanelListener.TypePanel.TEXT);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.profile_favorited);

        setLoadState(new StateInitialLoad());
        if (messages != null && recipient != null && profile != null) {
            Collections.reverse(messages);
            loadState.onMessagesLoaded(messages);
            setLoadState(new StateLoadMore());
        } else {
            updateHeader();
            setInputVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loadState instanceof StateInitialLoad) {
            loadState.start();
        } else if (mNeedToSendLocation) {
            requestLocationFix();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, chatUpdateFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        blockedTimer.cancel();
        setLoadState(new StateInitialLoad());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("chatMessages", messages);
        outState.putParcelable("chatProfile", profile);
        outState.putParcelable("chatRecipient", recipient);
        outState.putInt("chatUnreadMessages", unreadCount);
        outState.putBoolean("photoAttachmentsAllow", photoAttachmentsAllowed);
        outState.putInt("chatTotalCount", totalCount);
        outState.putBoolean("IS_NEED_TO_SEND_LOCATION", mNeedToSendLocation);
        outState.putParcelableArrayList("photo_select_list", selectedPhotos);
        outState.putInt("album_id", albumId);
        outState.putParcelableArrayList("KEY_STICKERS", stickers);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onDestroy() {
        // A pending lookup belongs to this instance; a recreated one requests its own in onResume.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                .removeUpdates(locationListener);
        if (mLocationProgressDialog != null) {
            mLocationProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setLoadState(new StateInitialLoad());
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 11000:
                        selectedPhotos = data.getParcelableArrayListExtra("photo_select_list");
                        albumId = data.getIntExtra("album_id", -1);
                        showAttachedPhotos();
                        break;
                    default:
                        showAttachedPhotos();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides or shows all input chrome together. Requires the fragment view to exist; the button
     * panel is optional in the layout.
     */
    private void setInputVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        messageBox.setVisibility(visibility);
        buttonBox.setVisibility(visibility);
        shadowBottomView.setVisibility(visibility);
        View mButtonPanelView = getView().findViewById(R.id.button_panel);
        if (mButtonPanelView != null) {
            mButtonPanelView.setVisibility(visibility);
        }
    }

    /**
     * Set KeyBoard layout visibility
     *
     * @param isVisible show or not
     */
    public void setMessageBoxVisibility(boolean isVisible) {
        messageBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("api.method.chat.get.action");
        intentFilter.addAction("api.method.sendmessage.post.action");
        intentFilter.addAction("api.method.chat.sentLocationMessage.get.action");
        intentFilter.addAction("api.method.addtofavorite.post.action");
        intentFilter.addAction("api.method.deletecontacts.post.action");
        intentFilter.addAction("api.method.send.message.photo.post.action");
        intentFilter.addAction("api.method.loadfolders.get.action");
        intentFilter.addAction("api.method.ignore.anketaId.approve.post.action");
        intentFilter.addAction("api.method.ignore.anketaId.decline.post.action");
        intentFilter.addAction("api.method.complain.causes.anketaid.complainttype.get.action");
        intentFilter.addAction("api.method.complain.add.anketaid.post.action");
        intentFilter.addAction("api.v5.sticker.post.action");
        intentFilter.addAction("api.method.stopchat.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (intent.hasExtra("api.method.chat.get.action")) {
            ChatResponse mChatResponse = intent.getParcelableExtra("api.method.chat.get.action");
            onChatLoaded(mChatResponse);
            if (fromPush) {
                // A chat opened from a push also refreshes the per-folder unread counts.
                requestFolders();
            }
        } else if (intent.hasExtra("api.method.sendmessage.post.action")) {
            onMessageSent();
            // When photo attachments are not allowed, the locally appended message is followed by
            // a full reload.
            if (!photoAttachmentsAllowed) {
                onRefreshPressed();
            }
        } else if (intent.hasExtra("api.method.send.message.photo.post.action")) {
            onPhotosSent();
        } else if (intent.hasExtra("api.method.chat.sentLocationMessage.get.action")) {
            onLocationSent();
        } else if (intent.hasExtra("api.method.addtofavorite.post.action")) {
            onAddedToFavorite();
        } else if (intent.hasExtra("api.method.deletecontacts.post.action")) {
            onAddedToIgnored();
        } else if (intent.getAction().equals("api.method.loadfolders.get.action")) {
            FoldersResponse foldersResponse = intent.getParcelableExtra("api.method.loadfolders.get.action");
            final NewMessagesHolder holder = MambaApplication.getNewMessagesHolder();
            // The counts follow the server's list, so a folder read since keeps no old count.
            holder.unreadMessagesForFolders.clear();
            for (MessageFolder folder : foldersResponse.folders) {
                holder.unreadMessagesForFolders.put(folder.id, folder.unreadMessages);
            }
            // Listeners are notified once, after the map has been rebuilt in full.
            holder.notifyNewMessagesCountChanged();
        }else if(intent.getAction().equals("api.method.ignore.anketaId.approve.post.action")) {
            MessageResponse response = intent.getParcelableExtra("api.method.ignore.anketaId.approve.post.action");
            Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            // Approving reloads the chat; declining only shows the server message.
            onRefreshPressed();
        }else if(intent.getAction().equals("api.method.ignore.anketaId.decline.post.action")) {
            MessageResponse response = intent.getParcelableExtra("api.method.ignore.anketaId.decline.post.action");
            Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("api.method.complain.causes.anketaid.complainttype.get.action")) {
            // The progress animation started for the causes request stops here, just before the
            // dialog appears.
            stopProgressActionAnimation();
            GetCausesResponse response = intent.getParcelableExtra("api.method.complain.causes.anketaid.complainttype.get.action");
            showComplaintDialog(response);
        } else if (intent.getAction().equals("api.method.complain.add.anketaid.post.action")) {
            Toast.makeText(getActivity(), R.string.complaint_sent, Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("api.v5.sticker.post.action")) {
            stopProgressActionAnimation();
            onStickerSent();
        } else if (intent.hasExtra("api.method.stopchat.post.action")) {
            StopCHatResponse response = intent.getParcelableExtra("api.method.stopchat.post.action");
            Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            // The reloaded chat shows the stop message and no input.
            onRefreshPressed();
        }
    }

    @Override
    public void onRetry() {
        setLoadState(new StateInitialLoad());
        loadState.start();
    }

    // =================== Showing views ================================================================================

    private void onChatLoaded(ChatResponse chatResponse) {
        // Every chat response, first or later page, refreshes these fields first. It then goes to
        // the current LoadState, which decides whether it replaces the list or adds an older page.
        profile = chatResponse.profile;
        recipient = chatResponse.recipient;
        unreadCount = chatResponse.unread;
        totalCount = chatResponse.totalCount;
        photoAttachmentsAllowed = chatResponse.photoAttachmentsAllow;
        inFavorite = recipient.isInFavorite;
        inIgnored = recipient.isInIgnored;
        // The stop action follows the recipient's canStopChat.
        getActivity().supportInvalidateOptionsMenu();

        loadState.onMessagesLoaded(chatResponse.messages);
    }

    private void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        // Guarded so the spacer header and footer are added only once. The header shifts every
        // message row by one position, which onItemClick, addMessage and StateLoadMore's
        // setSelection all account for.
        if (listView.getHeaderViewsCount() == 0) {
            Context activity = getActivity();
            View headerView = new View(activity);
            headerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.margin_7));
            listView.addHeaderView(headerView, null, false);
            View footerView = new View(activity);
            footerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.margin_7));
            listView.addFooterView(footerView, null, false);
        }
    }

    private void showAttachedPhotos() {
        // A null selection and an empty one both hide the strip; a non-empty one gets a fresh
        // adapter each time.
        if (selectedPhotos != null) {
            if (selectedPhotos.size() > 0) {
                attachImageList.setAdapter(new AttachImageAdapter(getActivity(),
                        0, selectedPhotos));
                attachImageList.setVisibility(View.VISIBLE);
            } else {
                attachImageList.setVisibility(View.GONE);
            }
        } else {
            attachImageList.setVisibility(View.GONE);
        }
    }

    private void setupButtons(View v) {
        final View buttonView = v.findViewById(R.id.button_box);
        if (buttonView != null) {
            // Input starts enabled once the tab buttons are wired.
            inputEnabled = true;
            textTabButton = (ImageButton) buttonView.findViewById(R.id.btn_text);
            textTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setMessageBoxVisibility(true);
                    // Three cases. If the text panel is current and the keyboard is up, the
                    // keyboard is requested again. If the field has no focus, focusing it triggers
                    // showTextPanel through the focus listener. Otherwise the same steps as
                    // showTextPanel run directly.
                    if (panelListener.getCurrentType() == OnClickPanelListener.TypePanel.TEXT
                            && panelListener.isShowKeyBoard()) {
                        panelListener.showKeyBoard(messageField, true);
                    } else if (!messageField.isFocused()) {
                        messageField.requestFocus();
                    } else {
                        panelListener.showKeyBoard(messageField, true);
                        panelListener.setCurrentType(OnClickPanelListener.TypePanel.UNKNOWN);
                        highlightTab(OnClickPanelListener.TypePanel.TEXT);
                        panelListener.setCurrentType(OnClickPanelListener.TypePanel.TEXT);
                    }
                }
            });

            locationTabButton = (ImageButton) buttonView.findViewById(R.id.btn_location);
            locationTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setMessageBoxVisibility(true);
                    // LOCATION has no highlight case, so this clears every tab's highlight before
                    // the confirm dialog appears.
                    highlightTab(OnClickPanelListener.TypePanel.LOCATION);

                    requestLocation();
                }
            });

            attachTabButton = (ImageButton) buttonView.findViewById(R.id.btn_attach);
            attachTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setMessageBoxVisibility(true);
                    // The open panel is closed before leaving for the picker; ATTACH, like GIFT,
                    // clears all highlights.
                    panelListener.close();
                    highlightTab(OnClickPanelListener.TypePanel.ATTACH);

                    if (photoAttachmentsAllowed) {
                        openAttachPicker();
                    } else {
                        DialogsManager.showAlertDialog(getMambaActivity(), R.string.chat_not_attach_image,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // не нужно ничего обрабатывать
                                    }
                                });
                    }
                }
            });

            giftTabButton = (ImageButton) buttonView.findViewById(R.id.btn_gift);
            giftTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setMessageBoxVisibility(true);
                    panelListener.close();
                    highlightTab(OnClickPanelListener.TypePanel.GIFT);

                    openGift();
                }
            });

            stickerTabButton = (ImageButton) buttonView.findViewById(R.id.btn_sticker);
            stickerTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stickers replace the text row, so the message box is hidden. highlightTab
                    // runs before showPanel, so if STICKER is already current the highlight is
                    // removed while showPanel still shows the panel.
                    setMessageBoxVisibility(false);
                    highlightTab(OnClickPanelListener.TypePanel.STICKER);

                    showPanel(OnClickPanelListener.TypePanel.STICKER);
                }
            });

            smileTabButton = (ImageButton) buttonView.findViewById(R.id.btn_smile);
            smileTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setMessageBoxVisibility(true);
                    // Tapping smile while SMILE is current closes the panel; highlightTab(UNKNOWN)
                    // then leaves every tab plain.
                    if (panelListener.getCurrentType() == OnClickPanelListener.TypePanel.SMILE) {
                        panelListener.close();
                        highlightTab(OnClickPanelListener.TypePanel.UNKNOWN);
                    } else {
                        highlightTab(OnClickPanelListener.TypePanel.SMILE);
                        showPanel(OnClickPanelListener.TypePanel.SMILE);
                    }
                }
            });
        }
    }

    /**
     * Asking for the current type acts as a toggle and highlights nothing: with SMILE current,
     * asking for SMILE gives UNKNOWN. All six tabs are reset first, and only TEXT, STICKER and
     * SMILE have a highlighted look. LOCATION, GIFT, ATTACH and UNKNOWN leave all tabs plain.
     */
    private void highlightTab(OnClickPanelListener.TypePanel typePanel) {
        final OnClickPanelListener.TypePanel newPanel = typePanel == panelListener.getCurrentType() ?
                OnClickPanelListener.TypePanel.UNKNOWN : typePanel;

        textTabButton.setBackgroundResource(R.drawable.background_tab);
        locationTabButton.setBackgroundResource(R.drawable.background_tab);
        attachTabButton.setBackgroundResource(R.drawable.background_tab);
        giftTabButton.setBackgroundResource(R.drawable.background_tab);
        stickerTabButton.setBackgroundResource(R.drawable.background_tab);
        smileTabButton.setBackgroundResource(R.drawable.background_tab);
        switch (newPanel) {
            case TEXT:
                textTabButton.setBackgroundResource(R.drawable.tab_selected_pressed_holo);
                break;
            case STICKER:
                stickerTabButton.setBackgroundResource(R.drawable.tab_selected_pressed_holo);
                break;
            case SMILE:
                smileTabButton.setBackgroundResource(R.drawable.tab_selected_pressed_holo);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content with the blocked layout. The stub is found only until its first
     * inflate, which removes it from the tree; later calls reuse the inflated views. The key picks
     * the buttons: VIP for the five VIP-style keys, REAL for realuser, both for geo_realuser,
     * coins for credit, add-photo plus VIP for photo_or_vip. Any other key, including null, sets
     * up no button.
     */
    private void showBlockedView(String blockReasonText, String chatBlockedKey) {
        final View view = getView();
        if (view != null) {
            view.findViewById(R.id.content).setVisibility(View.GONE);
            final ViewStub mBlockedStubView = ((ViewStub) view.findViewById(R.id.stub_chat_blocked));
            if (mBlockedStubView != null) {
                mBlockedStubView.inflate();
            }

            ((TextView) view.findViewById(R.id.tv_chat_blocking_reason)).setText(blockReasonText);

            Button btn1 = (Button) view.findViewById(R.id.btn_first);
            Button btn2 = (Button) view.findViewById(R.id.btn_second);

            if (TextUtils.equals(chatBlockedKey, "vip") ||
                    TextUtils.equals(chatBlockedKey, "geo_vip") ||
                    TextUtils.equals(chatBlockedKey, "new_contact") ||
                    TextUtils.equals(chatBlockedKey, "other_countries") ||
                    TextUtils.equals(chatBlockedKey, "UnreadMessagesLimit")) {

                // Кнопка "Получить VIP"
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.serp_settings_get_vip);
                btn1.setBackgroundResource(R.drawable.btn_orange_selector);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGetVip();
                    }
                });
            } else if (TextUtils.equals(chatBlockedKey, "realuser")) {
                // Только получить REAL
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.get_real);
                btn1.setBackgroundResource(R.drawable.btn_grey_selector);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGetReal();
                    }
                });
            } else if (TextUtils.equals(chatBlockedKey, "geo_realuser")) {
                // Обе кнопки в шторке
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.serp_settings_get_vip);
                btn1.setBackgroundResource(R.drawable.btn_orange_selector);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGetVip();
                    }
                });
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(R.string.get_real);
                btn2.setBackgroundResource(R.drawable.btn_grey_selector);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGetReal();
                    }
                });
            } else if (TextUtils.equals(chatBlockedKey, "credit")) {
                // Только пополнить баланс
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.get_coins);
                btn1.setBackgroundResource(R.drawable.btn_purple_selector);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMambaActivity().openCoinsActivity();
                    }
                });
            } else if (TextUtils.equals(chatBlockedKey, "photo_or_vip")) {
                // Добавить фото, и получить VIP в шторке
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(R.string.action_add_photo);
                btn1.setBackgroundResource(R.drawable.btn_orange_selector);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MambaActivity) getActivity()).showChoosePhotoUploadMethodDialog();
                    }
                });
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(R.string.serp_settings_get_vip);
                btn2.setBackgroundResource(R.drawable.btn_grey_selector);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGetVip();
                    }
                });
            }
        }
    }

    /**
     * Undoes showBlockedView's hiding of the content and restores the header box.
     */
    private void showContentView() {
        final View view = getView();
        if (view != null) {
            MambaUiUtils.setVisibility(view, R.id.rl_user_info_box, View.VISIBLE);
            MambaUiUtils.setVisibility(view, R.id.content, View.VISIBLE);
            MambaUiUtils.setVisibility(view, R.id.chat_blocked, View.GONE);
        }
    }

    /**
     * Request code 1009; its result only triggers the reload in onActivityResult.
     */
    private void openGetReal() {
        Intent getRealIntent = new Intent(getActivity(), GetRealActivity.class);
        startActivityForResult(getRealIntent, 1009);
    }

    @Override
    protected void onRefreshPressed() {
        setLoadState(new StateInitialLoad());
        loadState.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (recipient != null && recipient.canStopChat) {
            inflater.inflate(R.menu.chat, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stop request is sent only after confirmation, and its response reloads the chat.
        if (item.getItemId() == R.id.action_stop_chat) {
            DialogsManager.showConfirmDialog(getMambaActivity(), R.string.stop_chat_question,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopChat();
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (messages != null) {
            int index = position - 1;
            if (index < messages.size() && index >= 0) {

                final Message message = messages.get(index);
                if (message.type == Message.TYPE.LOCATION_MESSAGE) {
                    Intent intent = IntentUtils.newMapsIntent(message.options.lat, message.options.lng, message
                            .message, 16);
                    // Without a maps app, the ActivityNotFoundException is swallowed and the tap
                    // does nothing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ignored
                    }
                } else {
                    // Plain messages use their own text; every other non-location type uses the
                    // comment in its options. Empty text offers no copy dialog.
                    String messageText = message.type == Message.TYPE.MESSAGE ? message.message : message.options.comment;
                    messageText = messageText == null ? new String() : new String(messageText);
                    if (!TextUtils.isEmpty(messageText)) {
                        final String text = messageText;
                        final Activity activity = getActivity();
                        DialogsManager.showCopyToClipboardDialog((MambaActivity) activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogHelper.d(logTag, "try to copy text to clipboard");
                                MambaUtils.copyToClipboard(activity, text);
                            }
                        });
                    }
                }
            }
        }
    }

    // ================== listeners ================================================================================

    @Override
    public void onClick(View view) {
        // Shared handler for the header buttons, the send button and the user-info box; the tab
        // buttons have their own listeners set in setupButtons.
        switch (view.getId()) {
            case R.id.btn_make_gift:
                openGift();
                break;

            case R.id.btn_favor:
                addToFavorite();
                break;

            case R.id.btn_ignore:
                confirmIgnore();
                break;

            case R.id.btn_complain:
                // The complaint causes arrive later as a response, which opens the dialog through
                // showComplaintDialog.
                ComplainUtils.getComplainEntityList(getActivity(), recipient.anketaId, recipient.anketaId, Complaint.Kind.MESSAGE.toString());
                break;

            case R.id.btn_smile:
                showPanel(OnClickPanelListener.TypePanel.SMILE);
                break;
            case R.id.btn_send:
                Editable text = messageField.getText();
                if (text != null) {
                    // убираем пробелы по краям и схлопываем повторяющиеся переводы строк
                    String message = text.toString().trim().replaceAll("(\\n)+", "\n");
                    // For example, "  hi" followed by three newlines and "there " becomes "hi",
                    // one newline, "there". With no photos selected it is sent as text; otherwise
                    // it becomes the photo caption.
                    if (selectedPhotos == null || selectedPhotos.size() == 0) {
                        if (message.length() > 0) {
                            // Blank text is not sent, but the normalized text is written back into
                            // the field. onMessageSent clears the field only if it still holds
                            // exactly what was sent.
                            sendText(message);
                        }
                        messageField.setText(message);
                    } else {
                        // The caption path leaves the field untouched; only the text path writes
                        // the normalized text back.
                        if (photoAttachmentsAllowed) {
                            sendPhotos(message);
                        } else {
                            DialogsManager.showAlertDialog(getMambaActivity(), R.string.chat_not_attach_image,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ничего не нужно обрабатоывать
                                        }
                                    });
                        }
                    }
                    // Both paths close the keyboard, whether or not anything was sent.
                    panelListener.showKeyBoard(messageField, false);
                    hideKeyboard();
                }
                break;

            // ================== others ================================================================================

            case R.id.rl_user_info_box:
                Activity activity = getActivity();
                // When the chat was opened from a profile screen, finishing returns to that screen
                // instead of stacking another profile. A deleted recipient, or a host without a
                // profile supplier, opens nothing.
                String caller = activity.getIntent().getStringExtra("classSimpleName");
                if (TextUtils.equals(AlienProfileActivity.class.getSimpleName(), caller)) {
                    activity.finish();
                } else {
                    if (recipient != null && !recipient.isDeleted && mProfileSupplier != null) {
                        mProfileSupplier.openProfile(recipient.userId, MambaApplication.getSettings().getChatPlaceCode());
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing without a panel listener. The sticker list is handed over before every sticker
     * panel is shown.
     */
    private void showPanel(OnClickPanelListener.TypePanel typePanel) {
        if (panelListener != null) {
            if (typePanel == OnClickPanelListener.TypePanel.STICKER) {
                panelListener.setStickers(stickers);
            }
            panelListener.show(messageField, typePanel);
        }
    }

    /**
     * Must be called before any tab or text field interaction, since those handlers call the
     * listener without a null check.
     */
    public void setOnClickPanelListener(OnClickPanelListener listener) {
        panelListener = listener;
    }

    /**
     * After confirmation, it uses the first available of: the fix held in memory; the location
     * stored in settings, which is then cached; or a fresh lookup through requestLocationFix with
     * mNeedToSendLocation set.
     */
    private void requestLocation() {
        DialogsManager.showConfirmDialog(getMambaActivity(), R.string.attention_label, R.string.send_location_dialog,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLastLocation != null) {
                            sendLocation(mLastLocation);
                        } else {
                            Location mLastLocationFromSettings = MambaApplication.getSettings().getLocation();
                            if (mLastLocationFromSettings == null) {
                                mNeedToSendLocation = true;
                                requestLocationFix();
                            } else {
                                mLastLocation = mLastLocationFromSettings;
                                sendLocation(mLastLocation);
                            }
                        }
                    }
                });
    }

    /**
     * The dialog can be cancelled. Cancelling clears the pending flag and stops the lookup.
     */
    private void showLocationProgress(FragmentActivity activity) {
        // Indeterminate and cancelable; kept in a field so that success, failure and onDestroy can
        // dismiss it.
        mLocationProgressDialog = ProgressDialog.show(activity,
                null, getString(R.string.send_location_detecting), true, true, new DialogInterface
                .OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mNeedToSendLocation = false;
                        if (isAdded()) {
                            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                                    .removeUpdates(locationListener);
                        }
                    }
                });
    }

    /**
     * Shows the detecting dialog and asks the network provider for a fix while
     * mNeedToSendLocation is set.
     */
    private void requestLocationFix() {
        showLocationProgress(getActivity());
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is used. With it disabled, the user gets the failure alert at
        // once and no listener is registered.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Zero interval and zero distance ask for fixes as soon as possible; onLocationChanged
            // unregisters after the first one.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f,
                    locationListener);
            // Fifteen-second timeout: if the fragment is still added and no fix has cleared
            // mNeedToSendLocation by then, the lookup counts as failed. A fix or a cancel before
            // then makes the runnable do nothing.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isAdded() && mNeedToSendLocation) {
                                onLocationFailed();
                            }
                        }
                    }, 15000);
        } else {
            DialogsManager.showAlertDialog(((MambaActivity) getActivity()),
                    R.string.send_location_failed);
            if (mLocationProgressDialog != null) {
                mLocationProgressDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the progress dialog, shows the failure alert and unregisters the listener; reached
     * on a status change, on the provider being disabled, and on the timeout.
     */
    private void onLocationFailed() {
        if (mLocationProgressDialog != null) {
            mLocationProgressDialog.dismiss();
        }
        DialogsManager.showAlertDialog(((MambaActivity) getActivity()), R.string.send_location_failed);
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onMoreLoad() {
        if (hasMoreMessages() && !loadingMore) {
            loadState.start();
        }
    }

    /**
     * Request code 1008; its result only triggers the reload in onActivityResult.
     */
    private void openGetVip() {
        final Intent getVipIntent = new Intent(getActivity(), GetVipActivity.class);
        startActivityForResult(getVipIntent, 1008);
    }

    /**
     * Passes the current selection to the picker, then empties the local list and hides the strip.
     * The selection comes back only from an OK result with request code 11000.
     */
    private void openAttachPicker() {
        Intent intent = new Intent(getActivity(), ChatAttachActivity.class);
        intent.putParcelableArrayListExtra("photo_select_list", selectedPhotos);
        startActivityForResult(intent, 11000);
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            showAttachedPhotos();
        }
    }

    /**
     * Favorite and ignore are kept mutually exclusive here: marking one clears the other. Both
     * icons are then refreshed, and the toast names the recipient.
     */
    private void onAddedToFavorite() {
        inFavorite = true;
        inIgnored = false;
        updateFavoriteIcon();
        updateIgnoreIcon();
        if (favoriteButton != null) {
            favoriteButton.startAnimation(fadeInAnimation);
        }
        Toast.makeText(getActivity(),
                getString(R.string.user_has_been_added_to_favourites, recipient.name),
                Toast.LENGTH_SHORT).show();
    }

    private void onAddedToIgnored() {
        inIgnored = true;
        inFavorite = false;
        updateFavoriteIcon();
        updateIgnoreIcon();
        if (ignoreButton != null) {
            ignoreButton.startAnimation(fadeInAnimation);
        }
        Toast.makeText(getActivity(), getString(R.string.user_has_been_added_to_ignored, recipient.name),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Selector icon when not a favorite; the filled panel icon when it is.
     */
    private void updateFavoriteIcon() {
        if (favoriteButton != null) {
            if (!inFavorite) {
                favoriteButton.setImageResource(
                        R.drawable.ic_to_fav_selector);
            } else {
                favoriteButton.setImageResource(
                        R.drawable.ic_panel_favorite);
            }
        }
    }

    private void updateIgnoreIcon() {
        if (ignoreButton != null) {
            if (!inIgnored) {
                ignoreButton.setImageResource(R.drawable.ic_to_ignore_selector);
            } else {
                ignoreButton.setImageResource(R.drawable.ic_panel_ignore);
            }
        }
    }

    /**
     * Sends no request when already a favorite. The user id goes in the GET bundle and the
     * agreement flag in the POST bundle.
     */
    private void addToFavorite() {
        if (!inFavorite) {
            startProgressActionAnimation();
            final Bundle getParams = new Bundle();
            getParams.putString("userId", String.valueOf(recipient.userId));

            final Bundle postParams = new Bundle();
            postParams.putString("agree", Boolean.TRUE.toString());

            startDataService(getParams, postParams, "api.method.addtofavorite.post.action");
        }
    }

    /**
     * The confirm dialog is skipped entirely for a recipient who is already ignored.
     */
    private void confirmIgnore() {
        if (!inIgnored) {
            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignoreRecipient();
                }
            };

            DialogsManager.showConfirmDialog(getMambaActivity(), R.string.add_to_ignored_dialog, okListener);
        }
    }

    /**
     * Checks again, since the state may have changed while the dialog was open. The id is sent as
     * a one-element list under userIds[].
     */
    private void ignoreRecipient() {
        if (!inIgnored) {
            startProgressActionAnimation();
            final Bundle getParams = new Bundle();
            final ArrayList<String> ids = new ArrayList<String>();
            ids.add(String.valueOf(recipient.userId));
            getParams.putStringArrayList("userIds[]", ids);

            final Bundle postParams = new Bundle();
            postParams.putString("agree", Boolean.TRUE.toString());
            startDataService(getParams, postParams, "api.method.deletecontacts.post.action");
        }
    }

    /**
     * Request code 1004; its result only triggers the reload in onActivityResult.
     */
    private void openGift() {
        final Intent intent = new Intent(getActivity(), NewGiftActivity.class);
        intent.putExtra("userId", recipient.userId);
        startActivityForResult(intent, 1004);
    }

    /**
     * Falls back to userId when anketaId is 0, and passes the same id as both ids; a null response
     * shows nothing.
     */
    private void showComplaintDialog(GetCausesResponse response) {
        if (response != null) {
            int anketaId = (recipient.anketaId != 0) ? recipient.anketaId : recipient.userId;
            ComplaintDialogFragment complaintDialog = ComplaintDialogFragment.newInstance(response, anketaId,
                    anketaId, Complaint.Kind.MESSAGE.toString());
            if (!complaintDialog.isAdded()) {
                complaintDialog.show(getActivity().getSupportFragmentManager(), "ComplaintDialogFragment");
            }
        }
    }

    /**
     * Used by both load states; marks a page as in flight, and skips the request when the fragment
     * is detached.
     */
    private void requestMoreMessages() {
        if (getActivity() != null) {
            loadingMore = true;
            requestMessages();
        }
    }

    // =================== Messages requesting methods ================================================================

    private void requestMessages() {
        // Always asks for 20 messages at messagesOffset, with timestamps as dates; the first page
        // after the initial load asks for offset 20.
        final Bundle getParam = new Bundle();
        getParam.putString("userId", String.valueOf(userId));
        getParam.putString("limit", String.valueOf(20));
        getParam.putString("offset", String.valueOf(messagesOffset));
        getParam.putString("dateType", "timestamp");
        LogHelper.d(logTag, "Messages request params: " + getParam.toString());

        startDataService(getParam, null, "api.method.chat.get.action");
    }

    /**
     * Its response rebuilds the application-wide unread counts per folder.
     */
    private void requestFolders() {
        startDataService(null, null, "api.method.loadfolders.get.action");
    }

    /**
     * The response shows the server message and reloads the chat.
     */
    private void stopChat() {
        startProgressActionAnimation();
        final Bundle getParam = new Bundle();
        getParam.putString("userId", String.valueOf(userId));
        final Bundle postParam = new Bundle();
        postParam.putString("agree", Boolean.TRUE.toString());
        startDataService(getParam, postParam, "api.method.stopchat.post.action");
    }

    /**
     * Locks input, which starts the two-second timer, and remembers the text before posting, so
     * onMessageSent can build the local copy from it.
     */
    private void sendText(String message) {
        startProgressActionAnimation();
        setInputEnabled(false);
        pendingMessageText = message;
        final Bundle getParam = new Bundle();
        getParam.putString("userId", String.valueOf(userId));
        final Bundle postParam = new Bundle();
        postParam.putString("message", message);
        startDataService(getParam, postParam, "api.method.sendmessage.post.action");
    }

    private void sendPhotos(String message) {
        startProgressActionAnimation();
        setInputEnabled(false);
        // The field as it was sent (the caption is trimmed); onPhotosSent clears it only if unchanged.
        pendingMessageText = messageField.getText().toString();
        try {
            final Bundle postParams = new Bundle();
            postParams.putString("message", message);
            postParams.putString("albumId", String.valueOf(albumId));
            // Photo ids are sent in selection order.
            ArrayList<Integer> array = new ArrayList<Integer>();
            for (Photo item : selectedPhotos) {
                array.add(item.id);
            }
            postParams.putIntegerArrayList("photos", array);

            final Bundle getParams = new Bundle();
            getParams.remove("EXTRA_URL_GET_PARAMS_ARRAY");
            // Uses anketaId when non-zero, else the recipient's userId, else the fragment's userId
            // when there is no recipient. For example, anketaId 0 and userId 42 give "42".
            int ids = recipient != null ? recipient.anketaId != 0 ? recipient.anketaId : recipient.userId : userId;
            getParams.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(ids)});
            startDataService(getParams, postParams, "api.method.send.message.photo.post.action");
        } catch (Exception e) {
            LogHelper.e(logTag, "Error post json parameters", e);
            stopProgressActionAnimation();
            setInputEnabled(true);
        }
    }

    /**
     * Clears the pending flag first, so the timeout runnable and onResume no longer act on this
     * request. Coordinates go as strings in the POST bundle, with no GET parameters.
     */
    private void sendLocation(Location location) {
        hideKeyboard();
        mNeedToSendLocation = false;
        final Bundle postParam = new Bundle();
        postParam.putString("userId", String.valueOf(userId));
        postParam.putString("lat", String.valueOf(location.getLatitude()));
        postParam.putString("lng", String.valueOf(location.getLongitude()));
        startDataService(null, postParam, "api.method.chat.sentLocationMessage.get.action");
    }

    /**
     * Ignored while input is locked, so a double tap sends only once. The sticker id is remembered
     * for onStickerSent and sent as a JSON body under stickerId. The recipient id is resolved as
     * in sendPhotos.
     */
    private void sendSticker(int stickerId) {
        if (inputEnabled) {
            panelListener.close();
            setInputEnabled(false);
            try {
                startProgressActionAnimation();
                pendingStickerId = stickerId;
                Bundle getParams = new Bundle();
                int ids = recipient != null ? recipient.anketaId != 0 ? recipient.anketaId : recipient.userId : userId;
                getParams.putStringArray("EXTRA_URL_GET_PARAMS_ARRAY", new String[]{String.valueOf(ids)});
                Bundle postParams = new Bundle();
                JSONObject json = new JSONObject();
                json.put("stickerId", stickerId);
                postParams.putString("jsonString", json.toString());
                startDataService(getParams, postParams, "api.v5.sticker.post.action");
            } catch (JSONException e) {
                stopProgressActionAnimation();
                setInputEnabled(true);
            }
        }
    }

    /**
     * Appends at the end and scrolls there. With the spacer header at position 0, position
     * messages.size() is the last message; with 3 messages, the last one is at position 3.
     */
    private void addMessage(Message message) {
        messages.add(message);
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(messages.size());
    }

    // =================== Methods that are called after response ====================================================

    private void onMessageSent() {
        // Builds the local copy from pendingMessageText, or from the field when nothing was
        // pending. The created time is the current epoch seconds as a string. Nothing is added
        // before the adapter exists.
        setInputEnabled(true);
        Editable messageText = messageField.getText();
        String sentText = pendingMessageText != null ? pendingMessageText
                : (messageText != null ? messageText.toString() : null);
        if (sentText != null && chatAdapter != null)  {
            // The first message in an empty chat hides the start-chat prompt.
            if (messages.isEmpty()) {
                hideStartChatView();
            }
            final Message newMessage = new Message();
            newMessage.message = sentText;
            newMessage.created = String.valueOf(System.currentTimeMillis() / 1000);
            newMessage.isUnread = true;
            newMessage.isIncoming = false;
            newMessage.type = Message.TYPE.MESSAGE;
            addMessage(newMessage);
            if (messageText != null && TextUtils.equals(messageText.toString(), sentText)) {
                messageField.setText("");
            }
            pendingMessageText = null;
        }
    }

    private void onPhotosSent() {
        try {
            // Photos are not appended locally; the reload shows them. The NullPointerException
            // catch covers a selection that is already null, and it is logged after the reload has
            // started.
            setInputEnabled(true);
            if (TextUtils.equals(messageField.getText(), pendingMessageText)) {
                messageField.setText("");
            }
            pendingMessageText = null;
            onRefreshPressed();
            selectedPhotos.clear();
            showAttachedPhotos();
        } catch (NullPointerException e) {
            LogHelper.d(logTag, "updateUIAfterphotoSendMessage", e);
        }
    }

    private void onLocationSent() {
        // Requires both an adapter and the fix that was sent. The message text is whatever the
        // field holds, and mLastLocation is then cleared so the next location request looks again.
        if (chatAdapter != null && mLastLocation != null) {
            if (messages.isEmpty()) {
                hideStartChatView();
            }

            final Editable messageText = messageField.getText();
            final Message newMessage = new Message();
            newMessage.message = messageText != null ? messageText.toString() : "";
            newMessage.created = String.valueOf(System.currentTimeMillis() / 1000);
            newMessage.isUnread = true;
            newMessage.isIncoming = false;
            newMessage.type = Message.TYPE.LOCATION_MESSAGE;
            newMessage.options.lat = mLastLocation.getLatitude();
            newMessage.options.lng = mLastLocation.getLongitude();
            mLastLocation = null;

            addMessage(newMessage);
        }
    }

    private void onStickerSent() {
        // The local sticker message carries only the id; nothing else about the sticker is known
        // here.
        if (messages.isEmpty()) {
            hideStartChatView();
        }
        final Message message = new Message();
        message.created = String.valueOf(System.currentTimeMillis() / 1000);
        message.isUnread = true;
        message.isIncoming = false;
        message.type = Message.TYPE.STICKER;
        Sticker sticker = new Sticker();
        sticker.id = pendingStickerId;
        message.options.sticker = sticker;
        pendingStickerId = 0;
        addMessage(message);
        setInputEnabled(true);
    }

    // =================== Showing views ================================================================================

    private void updateStatusText() {
        // Online shows the online string in green; offline shows the last visit, if any, in grey;
        // an empty string hides the view.
        if (statusView != null) {
            String mStatusString = "";
            boolean online = recipient.isOnline;
            if (online) {
                mStatusString = recipient.isOnlineString;
            } else if (recipient.hasLastVisit()) {
                mStatusString = recipient.lastVisit;
            }
            statusView.setVisibility(TextUtils.isEmpty(mStatusString) ? View.GONE : View.VISIBLE);
            statusView.setText(mStatusString);
            statusView.setTextColor(online ? getResources().getColor(R.color.HoloGreen) : getResources().getColor(
                    R.color.GreyLight));
        }
    }

    private void hideStartChatView() {
        // Does nothing when the prompt was never inflated.
        View view = getView();
        if (view != null) {
            View startChatView = view.findViewById(R.id.start_chat);
            if (startChatView != null) {
                startChatView.setVisibility(View.GONE);
            }
        }
    }

    private void showStartChatView() {
        // The stub inflates only once; later calls find no stub and leave the existing prompt.
        // From the events screen, the prompt text is swapped for an invite worded for the
        // recipient's gender.
        View view = getView();
        if (view != null) {
            final ViewStub startChatStub = ((ViewStub) view.findViewById(R.id.stub_start_chat));
            if (startChatStub != null) {
                final View startChatView = startChatStub.inflate();

                if (fromEvents) {
                    final TextView message = (((TextView) startChatView.findViewById(R.id.tv_chat_blocking_reason)));
                    message.setText(recipient.isMale() ? R.string.invite_now_male : R.string.invite_now_female);
                }
            }
        }
    }

    private void updateHeader() {
        // Layouts with a name view show the avatar, name, age and status there; otherwise the name
        // and age go to the action bar. Glide loads the avatar at the square avatar size, with a
        // fallback drawable on error. Age is shown only when positive.
        final View view = getView();
        final NameWithAgeTextView nameWithAgeView = (NameWithAgeTextView) view.findViewById(R.id.tv_nameWithAge);
        if (recipient != null) {
            if (nameWithAgeView != null) {
                String url = recipient.squarePhotoUrl;
                Glide.with(getActivity())
                        .load(TextUtils.isEmpty(url) ? "http://" : url)
                        .override(getActivity().getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_size),
                                getActivity().getResources().getDimensionPixelSize(R.dimen.chat_user_avatar_size))
                        .error(R.drawable.photo_no)
                        .into((ImageView) view.findViewById(R.id.iv_avatar));

                nameWithAgeView.setName(recipient.name);
                int age = recipient.age;
                if (age > 0) {
                    nameWithAgeView.setAge(String.valueOf(age));
                }
                updateStatusText();
            } else {
                getMambaActivity().getSupportActionBar().setTitle("");
                MambaUiUtils.showUserNameAtActionBar(getMambaActivity(), recipient.name, recipient.age);
            }
        }
        if (favoriteButton != null) {
            if (inFavorite) {
                favoriteButton.setImageResource(R.drawable.ic_panel_favorite);
            } else if (inIgnored) {
                ignoreButton.setImageResource(R.drawable.ic_panel_ignore);
            }
        }
    }

    /**
     * Created lazily and then reused, so callers get one instance per fragment.
     */
    public ChatAddSmileFragment.OnClickSmileListener getChatOnClickSmileListener() {
        if (smileListener == null) {
            smileListener = new ChatOnClickSmileListener();
        }
        return smileListener;
    }

    public ChatAddStickerFragment.OnClickStickerListener getChatOnClickStikerListener() {
        if (stickerListener == null) {
            stickerListener = new ChatOnClickStickerListener();
        }
        return stickerListener;
    }

    interface IAttachImageListener {

    }

    /**
     * Only VIP users send stickers; others get the VIP offer dialog. The resource argument is
     * passed on as the sticker id.
     */
    public class ChatOnClickStickerListener implements ChatAddStickerFragment.OnClickStickerListener {

        @Override
        public void addSticker(int resource) {
            if (MambaApplication.getSettings().isVIPUser()) {
                sendSticker(resource);
            } else {
                DialogsManager.showStickerVipDialog(getMambaActivity());
            }
        }
    }

    /**
     * Appends the smiley's spans at the end of the field's text, whatever the cursor position,
     * then moves the cursor to the end.
     */
    public class ChatOnClickSmileListener implements ChatAddSmileFragment.OnClickSmileListener {

        @Override
        public void addSmile(String code) {
            final Spannable spannable =
                    (Spannable) messageField.getText().append(SmilesParser.getInstance().addSmileySpans(code));
            messageField.setText(spannable);
            messageField.setSelection(spannable.length());
        }
    }

    /**
     * Implemented by the host, which owns the smile and sticker panels, the keyboard and the
     * current panel type; this fragment reads and sets that type only through it.
     */
    public interface OnClickPanelListener {

        void show(EditText editText, TypePanel typePanel);

        void close();

        boolean isShowKeyBoard();

        void showKeyBoard(EditText editText, boolean isShow);

        TypePanel getCurrentType();

        void setCurrentType(TypePanel type);

        void setStickers(List<Sticker> stickers);

        public enum TypePanel {
            UNKNOWN, SMILE, LOCATION, GIFT, ATTACH, STICKER, TEXT
        }
    }

    /**
     * True while fewer messages are loaded than the server total: 40 of 45 loaded gives true, 45
     * gives false.
     */
    private boolean hasMoreMessages() {
        return messages.size() < totalCount;
    }

    /**
     * Only swaps the state; callers call start themselves when they want a request.
     */
    void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    /**
     * Toggles the send button and the sticker guard together.
     */
    private void setInputEnabled(boolean enable) {
        inputEnabled = enable;
        if (sendButton != null) {
            sendButton.setEnabled(enable);
        }

        // Счётчик для блокировки повторной отправки имеет смысл
        // только если ввод заблокирован
        if (!enable) {
            blockedTimer.start();
        }
    }

    // ================== Interfaces ================================================================================

    interface LoadState {
        /**
         * Sends the request for this state's page.
         */
        void start();

        /**
         * Applies a chat response in the way this state requires.
         */
        void onMessagesLoaded(List<Message> messages);
    }

    /**
     * Active once the first page is shown: each start asks for the next older page, and each
     * response is prepended.
     */
    class StateLoadMore implements LoadState {

        @Override
        public void start() {
            startProgressActionAnimation();
            // The offset advances before the request, so the first call after the initial load
            // asks for offset 20.
            messagesOffset = messagesOffset + 20;
            requestMoreMessages();
        }

        @Override
        public void onMessagesLoaded(List<Message> messages) {
            // A chat that has become blocked replaces the content instead of adding the page.
            if (recipient.chatBlocked) {
                showBlockedView(recipient.chatBlockedReason, recipient.chatBlockedKey);
            } else {
                showContentView();
                LogHelper.d(logTag, "Messages loaded: " + messages.size());
                // The page is reversed and inserted before the current rows. setSelection with the
                // page size then lands on the newest prepended message, just above the one that
                // was on top, so the view does not jump; with 20 new messages that is position 20.
                Collections.reverse(messages);
                ChatFragment.this.messages.addAll(0, messages);
                loadingMore = false;
                // The adapter stops offering more once the total is reached.
                chatAdapter.setCanListMore(hasMoreMessages());
                listView.setSelection(messages.size());
                updateStatusText();
            }
        }
    }

    /**
     * Active on the first load and after any reset: start asks for offset 0, and the response
     * rebuilds the list and the adapter from scratch.
     */
    class StateInitialLoad implements LoadState {

        @Override
        public void start() {
            startProgressActionAnimation();
            messagesOffset = 0;
            requestMoreMessages();
        }

        @Override
        public void onMessagesLoaded(List<Message> messages) {
            updateHeader();

            getView().findViewById(R.id.empty).setVisibility(View.GONE);

            if (recipient.chatBlocked) {
                showBlockedView(recipient.chatBlockedReason, recipient.chatBlockedKey);
            } else {
                showContentView();

                // Bots, deleted users and stopped chats show the history without any input.
                if (recipient.isBot || recipient.isDeleted || recipient.stopChat) {
                    setInputVisible(false);
                } else {
                    setInputVisible(true);
                    if (messages == null || messages.isEmpty()) {
                        showStartChatView();
                    } else {
                        hideStartChatView();
                    }
                }

                // A detached fragment shows the network trouble view instead of building the list.
                Context context = getActivity();
                if (context == null) {
                    showNetworkTroubleView();
                } else {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(NotificationUtils.NOTIFICATION_ID_MESSAGES);
                    // The messages notification has been cleared; RESULT_OK is set for the host
                    // when the chat had unread messages.
                    if (unreadCount > 0) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }

                    // The response list is copied before reversing, so the caller's list is left
                    // untouched; the adapter gets the new list.
                    ChatFragment.this.messages = new ArrayList<Message>(messages);
                    LogHelper.d(logTag, "Messages loaded: " + ChatFragment.this.messages.size());
                    Collections.reverse(ChatFragment.this.messages);

                    chatAdapter = new ChatAdapter(context, ChatFragment.this.messages, userId);
                    chatAdapter.setOnMoreLoadListener(ChatFragment.this);
                    chatAdapter.setCanListMore(hasMoreMessages());

                    listView.setAdapter(chatAdapter);
                    loadingMore = false;
                    // From here on, start pages backwards instead of reloading.
                    setLoadState(new StateLoadMore());
                }
            }
        }
    }
}
