package ru.lorrevio.client.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.response.AlienProfileResponse;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.response.v5.Complaint;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.fragment.GiftsFragment;
import ru.lorrevio.client.ui.fragment.PhotoAlbumsFragment;
import ru.lorrevio.client.ui.fragment.ProfileDetailsFragment;
import ru.lorrevio.client.ui.fragment.ProfileEventsFragment;
import ru.lorrevio.client.ui.fragment.ProfileGeneralFragment;
import ru.lorrevio.client.ui.fragment.dialog.ComplaintDialogFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.ComplainUtils;
import ru.lorrevio.client.util.IntentUtils;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;

/**
 * Another member's profile as a tab pager, like MyProfileActivity for the own one: profile,
 * details, photos, events and gifts. Opened through IntentUtils.openAlienProfileIntent with the
 * member's "userId" and the "placeCode" of the screen it was opened from. The loaded profile is
 * kept in the instance state, so a recreated screen does not reload it.
 * <p>
 * The options menu holds the actions on the member: write a message, wink, send a gift, add to
 * favourites, add to the ignore list and complain.
 */
@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
@ShowRefreshAction
public class AlienProfileActivity extends MambaActivity {

    private static final String ACTION_LOAD_PROFILE = "api.method.anketa.get.action";
    private static final String ACTION_WINK = "api.method.wink.post.action";
    private static final String ACTION_ADD_TO_FAVORITE = "api.method.addtofavorite.post.action";
    private static final String ACTION_ADD_TO_IGNORE = "api.method.addtoignore.post.action";
    private static final String ACTION_COMPLAIN_CAUSES = "api.method.complain.causes.anketaid.complainttype.get.action";
    private static final String ACTION_COMPLAIN_SENT = "api.method.complain.add.anketaid.post.action";

    private ViewPager viewPager;
    private MambaProfile profile;
    private int userId;
    private int placeCode;
    private int currentTab = ProfilePagerAdapter.TAB_INDEX_PROFILE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_tabstrip);
        MambaUiUtils.setShadowDrawable(getResources(), findViewById(R.id.tabstrip_shadow), R.drawable.actionbar_shadow);
        viewPager = (ViewPager) findViewById(R.id.pager);

        userId = getIntent().getIntExtra("userId", 0);
        placeCode = getIntent().getIntExtra("placeCode", -1);

        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("extra.profile.response");
            currentTab = savedInstanceState.getInt("extra.profile.tab", ProfilePagerAdapter.TAB_INDEX_PROFILE);
        }
        if (profile == null) {
            showLoadingView();
            loadProfile();
        } else {
            showProfileView();
        }
    }

    private void loadProfile() {
        startProgressActionAnimation();
        Bundle getParams = new Bundle();
        getParams.putString("userId", String.valueOf(userId));
        // -1 means the opening screen has no place code, and none is sent.
        if (placeCode >= 0) {
            getParams.putString("placeCode", String.valueOf(placeCode));
        }
        startDataService(getParams, null, ACTION_LOAD_PROFILE);
    }

    private void showProfileView() {
        showNormalView();
        setupPager();
        MambaUiUtils.showUserNameAtActionBar(this, profile.name, profile.age);
        // The member actions appear once there is a profile to act on.
        supportInvalidateOptionsMenu();
    }

    private void setupPager() {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Math.min(currentTab, adapter.getCount() - 1));
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        indicator.setViewPager(viewPager);
        // The profile tab has an empty title and shows this icon instead.
        indicator.setTabIcon(ProfilePagerAdapter.TAB_INDEX_PROFILE, R.drawable.ic_profile_tab);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ACTION_LOAD_PROFILE);
        intentFilter.addAction(ACTION_WINK);
        intentFilter.addAction(ACTION_ADD_TO_FAVORITE);
        intentFilter.addAction(ACTION_ADD_TO_IGNORE);
        intentFilter.addAction(ACTION_COMPLAIN_CAUSES);
        intentFilter.addAction(ACTION_COMPLAIN_SENT);
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        stopProgressActionAnimation();
        if (intent.hasExtra(ACTION_LOAD_PROFILE)) {
            AlienProfileResponse response = intent.getParcelableExtra(ACTION_LOAD_PROFILE);
            profile = response.profile;
            // A caller waiting for a result (e.g. the contacts list) learns the profile was seen.
            setResult(RESULT_OK);
            showProfileView();
        } else if (intent.hasExtra(ACTION_WINK)) {
            showServerMessage(intent.getStringExtra(ACTION_WINK));
        } else if (intent.hasExtra(ACTION_ADD_TO_FAVORITE)) {
            showServerMessage(intent.getStringExtra(ACTION_ADD_TO_FAVORITE));
        } else if (intent.hasExtra(ACTION_ADD_TO_IGNORE)) {
            showServerMessage(intent.getStringExtra(ACTION_ADD_TO_IGNORE));
        } else if (intent.hasExtra(ACTION_COMPLAIN_CAUSES)) {
            GetCausesResponse response = intent.getParcelableExtra(ACTION_COMPLAIN_CAUSES);
            showComplaintDialog(response);
        } else if (ACTION_COMPLAIN_SENT.equals(intent.getAction())) {
            Toast.makeText(this, R.string.complaint_sent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The server's refusal: a profile it can't show (removed since the list was loaded) shows the
     * message instead of the profile; a refused action shows it over the profile.
     */
    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException e) {
        super.onApiExceptionReceive(e);
        stopProgressActionAnimation();
        if (profile == null) {
            showTroubleView(e.getError());
        } else {
            showServerMessage(e.getError());
        }
    }

    private void showServerMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefreshPressed() {
        // The rebuilt pager reopens the current tab.
        currentTab = viewPager.getCurrentItem();
        loadProfile();
    }

    @Override
    public void onRetry() {
        loadProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra.profile.response", profile);
        outState.putInt("extra.profile.tab", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alien_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean result = super.onPrepareOptionsMenu(menu);
        // A deleted member can't be contacted. The base class may have hidden every item while
        // the app menu is open; the actions then stay hidden too.
        if (result) {
            menu.setGroupVisible(R.id.group_alien_profile_actions, profile != null && !profile.isDeleted);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_write_message:
                openChat();
                return true;
            case R.id.action_wink:
                sendToMember(ACTION_WINK);
                return true;
            case R.id.action_send_gift:
                IntentUtils.openGiftsActivity(this, profile.userId);
                return true;
            case R.id.action_add_to_favorite:
                sendToMember(ACTION_ADD_TO_FAVORITE);
                return true;
            case R.id.action_add_to_ignore:
                DialogsManager.showConfirmDialog(this, R.string.add_to_ignored_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendToMember(ACTION_ADD_TO_IGNORE);
                    }
                });
                return true;
            case R.id.action_complain:
                startProgressActionAnimation();
                // The causes come back as the complain.causes action and open the complaint
                // dialog.
                ComplainUtils.getComplainEntityList(this, getComplainAnketaId(), getComplainAnketaId(),
                        Complaint.Kind.ANKETA.toString());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the chat with this member. The caller's name tells the chat to finish back to this
     * screen when its header is tapped, instead of opening the profile again.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("anketa.data.key", MambaUtils.createRecepientFromUser(profile));
        intent.putExtra("classSimpleName", TAG);
        startActivity(intent);
    }

    /**
     * Wink, favourite and ignore take the member's id and a confirmation; each reply carries a
     * message for the user.
     */
    private void sendToMember(String action) {
        startProgressActionAnimation();
        Bundle getParams = new Bundle();
        getParams.putString("userId", String.valueOf(profile.userId));
        Bundle postParams = new Bundle();
        postParams.putString("agree", Boolean.TRUE.toString());
        startDataService(getParams, postParams, action);
    }

    /**
     * Falls back to the user id when the profile has no anketa id.
     */
    private int getComplainAnketaId() {
        return profile.anketaId != 0 ? profile.anketaId : profile.userId;
    }

    private void showComplaintDialog(GetCausesResponse response) {
        if (response != null && !isStateSaved()) {
            int anketaId = getComplainAnketaId();
            ComplaintDialogFragment dialog = ComplaintDialogFragment.newInstance(response, anketaId, anketaId,
                    Complaint.Kind.ANKETA.toString());
            dialog.show(getSupportFragmentManager(), "ComplaintDialogFragment");
        }
    }

    /**
     * Tabs in the order of the own profile's pager. A deleted profile has only the profile tab,
     * which shows the deleted notice.
     */
    private class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        static final int TAB_INDEX_PROFILE = 0;
        static final int TAB_INDEX_PROFILE_DETAILS = 1;
        static final int TAB_INDEX_PHOTOS = 2;
        static final int TAB_INDEX_EVENTS = 3;
        static final int TAB_INDEX_GIFTS = 4;
        static final int NUM_TABS = 5;

        ProfilePagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            Fragment f;
            switch (position) {
                case TAB_INDEX_PROFILE:
                    b.putBoolean("isSelf", false);
                    b.putParcelable("extra.profile.response", profile);
                    f = ProfileGeneralFragment.newInstance(b);
                    break;
                case TAB_INDEX_PROFILE_DETAILS:
                    b.putBoolean("isSelf", false);
                    b.putParcelable("extra.profile.response", profile);
                    f = ProfileDetailsFragment.newInstance(b);
                    break;
                case TAB_INDEX_PHOTOS:
                    // A non-zero userId makes the fragment show another member's albums.
                    b.putInt("userId", profile.userId);
                    b.putInt("EXTRA_ANKETA_ID", profile.anketaId);
                    b.putBoolean("EXTRA_INCONITO_ON", profile.incognitoIsOn);
                    b.putBoolean("EXTRA_INCONITO_CAN_VIEW", profile.incognitoCanView);
                    f = PhotoAlbumsFragment.newInstance(b);
                    break;
                case TAB_INDEX_EVENTS:
                    b.putParcelable("extra.profile.response", profile);
                    f = ProfileEventsFragment.newInstance(b);
                    break;
                case TAB_INDEX_GIFTS:
                    b.putInt("userId", profile.userId);
                    b.putBoolean("isSelf", false);
                    f = GiftsFragment.newInstance(b);
                    break;
                default:
                    f = new Fragment();
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case TAB_INDEX_PROFILE_DETAILS:
                    title = getString(R.string.profile_title).toUpperCase();
                    break;
                case TAB_INDEX_PHOTOS:
                    title = getString(R.string.app_menu_photos).toUpperCase();
                    break;
                case TAB_INDEX_EVENTS:
                    title = getString(R.string.profile_events_tab).toUpperCase();
                    break;
                case TAB_INDEX_GIFTS:
                    title = getString(R.string.app_menu_gifts).toUpperCase();
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return profile.isDeleted ? 1 : NUM_TABS;
        }
    }
}
