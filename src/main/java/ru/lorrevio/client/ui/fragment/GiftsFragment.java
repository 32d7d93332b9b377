/*
 * Lists one user's gifts, fetched in a single request of up to 1000 and kept in giftsResponse, and
 * lets the user act on single gifts. The request, the intent filter and the reply lookup all use
 * an action name built from the base gifts action and the user id. A long press offers hiding the
 * author or deleting the comment. The chosen gift's index is held in selectedIndex until the post
 * reply arrives and updates that gift in place. Tapping a gift opens the viewer's own profile for
 * their own gifts, or the sender's profile through the host activity when it supplies one.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.DefaultSwitchMode;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.Gift;
import ru.lorrevio.client.model.response.GiftsResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.SwitchMode;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.ui.adapter.GiftsAdapter;
import ru.lorrevio.client.util.IntentUtils;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Also handles taps on list rows through onItemClick.
 */
@DefaultSwitchMode(SwitchMode.LOADING)
@ShowRefreshAction
public class GiftsFragment extends MambaFragment implements AdapterView.OnItemClickListener {

    private ListView        listView;
    private GiftsResponse   giftsResponse;
    private GiftsAdapter    adapter;
    /**
     * The profile owner; 0 in the arguments is replaced by the logged-in user's id from the
     * settings.
     */
    private int             userId;
    private boolean         loadingInProgress;
    /**
     * Position of the gift last chosen from the context menu; it holds one position at a time, and
     * the delete and hide replies are applied to it.
     */
    private int             selectedIndex;
    /**
     * Taken from the latest gifts reply and passed along when opening a sender's profile.
     */
    private int             placeCode;
    /**
     * True when the list belongs to the viewer; it changes the empty text and allows deleting the
     * comment of any gift.
     */
    private boolean         selfProfile;

    /**
     * Set only when the host activity implements the interface; otherwise taps on other users'
     * gifts do nothing.
     */
    private OpenAlienProfileSupplier profileSupplier;

    public static GiftsFragment newInstance(Bundle bundle) {
        GiftsFragment fragment = new GiftsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

	/*
     * LIFECYCLE
	 * --------------------
	 */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OpenAlienProfileSupplier) {
            profileSupplier = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts, container, false);

        Bundle arguments = getArguments();
        // For example, arguments without userId give 0, so the request and the action name use the
        // settings user id instead.
        userId = arguments.getInt("userId", 0);
        if (userId == 0) {
            userId = MambaApplication.getSettings().getUserID();
        }
        selfProfile = arguments.getBoolean("isSelf", false);

        // Only a restored response skips the request in showOrRequestGifts.
        if (savedInstanceState != null) {
            giftsResponse = savedInstanceState.getParcelable("giftsResponse");
        }

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Registered so that long presses build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        return wrapInLayoutSwitcher(view);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so a cached list is redrawn and a missing one is requested.
        showOrRequestGifts();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (null != adapter) {
            // Releases the adapter's images when the fragment leaves its activity.
            adapter.freePicassoImages();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view is shown; isVisible() limits this call to a fragment
        // that is already on screen.
        if (isVisibleToUser && isVisible()) {
            showOrRequestGifts();
        }
    }

	/*
     * VIEWS
	 * ------------------------------
	 */

    private void showOrRequestGifts() {
        if (null == giftsResponse) {
            requestGifts();

        } else {
            showGifts();
        }
    }

    private String getGiftsAction() {
        // For userId 42 this is the gifts get action with suffix "42"; the filter, the request and
        // the reply lookup all call this method, so they agree while userId stays the same.
        return MambaUtils.appendActionSuffix("api.method.gifts.get.action", String.valueOf(userId));
    }

    private void requestGifts() {
        startProgressActionAnimation();
        loadingInProgress = true;

        Bundle getParams = new Bundle();
        // userId is non-zero by now unless the settings also gave 0, in which case the parameter
        // is left out.
        if (userId != 0) {
            getParams.putString("userId", String.valueOf(userId));
        }
        // One page of at most 1000 gifts from offset 0; no further pages are requested.
        getParams.putString("limit", "1000");
        getParams.putString("offset", "0");
        startDataService(getParams, null, getGiftsAction());
    }

    private void showGifts() {
        // A non-empty list hides any earlier empty view and gets a new adapter built from the
        // reply's list each time.
        if(!giftsResponse.gifts.isEmpty()) {
            View emptyStub = getContentView().findViewById(R.id.stub_empty_gifts);
            if (null != emptyStub) {
                emptyStub.setVisibility(View.GONE);
            }

            adapter = new GiftsAdapter(getActivity(), giftsResponse.gifts);
            listView.setAdapter(adapter);

        } else {
            View view = getContentView();
            ViewStub stub = (ViewStub) view.findViewById(R.id.stub_empty);

            // The stub is found only before its first inflate, so the empty text is set up once
            // per view.
            if (null != stub) {
                stub.inflate();
                TextView emptyText = (TextView) view.findViewById(R.id.tv_empty);
                if (selfProfile) {
                    emptyText.setText(R.string.you_have_no_any_gift);
                } else {
                    // For another user's empty list, tapping the text opens the gifts screen for
                    // that user.
                    emptyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.openGiftsActivity(getActivity(), userId);
                        }
                    });
                    emptyText.setText(R.string.anketa_gifts_empty);
                }
            }
        }

        // Every path ends here, leaving the loading state.
        showNormalView();
    }

    @Override
    protected void onRefreshPressed() {
        requestGifts();
    }

	/*
     * CALLBACKS
	 * ------------------------------
	 */

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(getGiftsAction());
        intentFilter.addAction("api.method.deletegiftcomment.post.action");
        intentFilter.addAction("api.method.hidegiftauthor.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The gifts reply is found under the per-user action key; the other two replies carry only
        // a message text.
        if (intent.hasExtra(getGiftsAction())) {
            giftsResponse = intent.getParcelableExtra(getGiftsAction());
            placeCode = giftsResponse.placeCode;
            showGifts();

        } else if (intent.hasExtra("api.method.deletegiftcomment.post.action")) {
            String message = intent.getStringExtra("api.method.deletegiftcomment.post.action");
            onCommentDeleted(message);

        } else if (intent.hasExtra("api.method.hidegiftauthor.action")) {
            String message = intent.getStringExtra("api.method.hidegiftauthor.action");
            onAuthorHidden(message);
        }

        // Runs after every received reply, stopping the animation started by requestGifts or
        // onContextItemSelected.
        stopProgressActionAnimation();
    }

    /**
     * Обработка приема информации о том, что комментарий к подарку удален.
     */
    private void onCommentDeleted(String message) {
        if (null != giftsResponse) {
            // The comment becomes an empty string, which also hides the delete item for that gift
            // on its next long press.
            giftsResponse.gifts.get(selectedIndex).comment = "";
            adapter.notifyDataSetChanged();
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void onAuthorHidden(String message) {
        // Marking the gift locally removes the hide item from its menu and stops taps from opening
        // the sender's profile.
        giftsResponse.gifts.get(selectedIndex).isAuthorHidden = true;
        adapter.notifyDataSetChanged();

        // An empty or null message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A long press on a gift offers what the user may do with it: its sender may hide from others
     * that it is theirs, and its sender or receiver may delete its comment.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu position indexes the gifts list directly, since the adapter was built from that
        // list.
        Gift gift = giftsResponse.gifts.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        getActivity().getMenuInflater().inflate(R.menu.gift, menu);
        // Hiding is offered only to the sender of a gift whose author is still shown; deleting
        // needs a non-empty comment and either the viewer's own profile or the viewer's own gift.
        menu.findItem(R.id.action_hide_gift_author).setVisible(gift.isItMyGift && !gift.isAuthorHidden);
        menu.findItem(R.id.action_delete_gift_comment).setVisible((selfProfile || gift.isItMyGift)
                && !TextUtils.isEmpty(gift.comment));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String action;
        if (item.getItemId() == R.id.action_hide_gift_author) {
            action = "api.method.hidegiftauthor.action";
        } else if (item.getItemId() == R.id.action_delete_gift_comment) {
            action = "api.method.deletegiftcomment.post.action";
        } else {
            return super.onContextItemSelected(item);
        }
        // The answer is applied to this gift (onAuthorHidden, onCommentDeleted).
        selectedIndex = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        Bundle postParams = new Bundle();
        // The gift's id is the only post parameter.
        postParams.putString("id", String.valueOf(giftsResponse.gifts.get(selectedIndex).id));
        startProgressActionAnimation();
        startDataService(null, postParams, action);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked gift comes from the adapter, which holds the same list as giftsResponse.
        Gift gift = (Gift) parent.getAdapter().getItem(position);
        // Taps on gifts from deleted users do nothing.
        if (!gift.user.isDeleted()) {
            // The viewer's own gift opens their own profile with a go-back home action, whether or
            // not the author is hidden.
            if (gift.isItMyGift) {
                Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                intent.putExtra("ACTIONBAR_HOME_TYPE", ActionBarHomeAction.GO_BACK.ordinal());
                startActivity(intent);
            } else if (!gift.isAuthorHidden && profileSupplier != null) {
                profileSupplier.openProfile(gift.user.userId, placeCode);
            }
        }
    }
}
