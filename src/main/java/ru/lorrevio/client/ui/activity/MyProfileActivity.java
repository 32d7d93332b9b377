/*
 * Shows the current user's own profile in a tabbed ViewPager with photos, gifts, events, coins,
 * VIP and search-rank pages. onCreate either restores the profile from saved state or shows a
 * loading view and starts the profile requests. onResponseReceive stores the profile, writes
 * balance, name and avatar to SettingsManager, and then builds the pager. Each tab fragment takes
 * its arguments from the profile when it is created, so the pager is set up only once a profile
 * exists. Refresh, retry and return from the profile editor all reload through loadProfile,
 * keeping the current tab.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.ProfileEditSupplier;
import ru.lorrevio.client.ui.fragment.BuyCoinsFragment;
import ru.lorrevio.client.ui.fragment.GetUpFragment;
import ru.lorrevio.client.ui.fragment.GetVipFragment;
import ru.lorrevio.client.ui.fragment.GiftsFragment;
import ru.lorrevio.client.ui.fragment.PhotoAlbumsFragment;
import ru.lorrevio.client.ui.fragment.ProfileDetailsFragment;
import ru.lorrevio.client.ui.fragment.ProfileEventsFragment;
import ru.lorrevio.client.ui.fragment.ProfileGeneralFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.SettingsManager;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class MyProfileActivity extends MambaActivity implements ProfileEditSupplier {

    private ViewPager viewPager;
    private MambaProfile profile;
    /**
     * The tab selected whenever setupPager runs; it is saved before reloads so the rebuilt pager
     * returns to the same page.
     */
    private int currentTab;
    /**
     * Created lazily by getPagerAdapter, always as a FanMatchProfilePagerAdapter.
     */
    private ProfilePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        MambaUiUtils.setShadowDrawable(getResources(), findViewById(R.id.tabstrip_shadow), R.drawable.actionbar_shadow);
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("extra.profile.response");
        }
        // A restored profile is shown at once; otherwise the loading view stays until the profile
        // reply arrives.
        if (profile == null) {
            showLoadingView();
            loadProfile();
        } else {
            showProfileView();
        }
        // The extra holds a base-layout index, or -1 when absent, and convertItemIndex maps it to
        // the pager's own index. It is read after the setup above, so it takes effect the next
        // time setupPager runs, for example when the loaded profile arrives.
        int i = getIntent().getIntExtra("EXTRA_PAGER_SCREEN", -1);
        if (i < 0)
            currentTab = ProfilePagerAdapter.TAB_INDEX_PROFILE;
        else
            currentTab = getPagerAdapter().convertItemIndex(i);
    }

    private void loadProfile() {
        startProgressActionAnimation();
        // Two requests start, but getIntentFilter lists only the full profile action, so this
        // activity handles only that reply.
        startDataService("api.method.profile.get.action");
        startDataService("ru.lorrevio.client.api.method.profile.mini.get.action");
    }

    private void showProfileView() {
        showNormalView();
        setupPager();
        MambaUiUtils.showUserNameAtActionBar(this, profile.name, profile.age);
    }

    private ProfilePagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            // onCreate and setupPager both go through here, so the index conversion and the pager
            // use the same adapter.
            pagerAdapter = new FanMatchProfilePagerAdapter();
        }

        return pagerAdapter;
    }

    private void setupPager() {
        viewPager.setAdapter(getPagerAdapter());
        viewPager.setCurrentItem(currentTab);
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        indicator.setViewPager(viewPager);
        // Tab 0 has an empty title and shows this icon instead; index 0 is the same in both
        // adapters.
        indicator.setTabIcon(ProfilePagerAdapter.TAB_INDEX_PROFILE, R.drawable.ic_profile_tab);
    }


    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter("api.method.profile.get.action");
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The progress animation stops on any reply received, even one that carries no profile.
        stopProgressActionAnimation();
        if (intent.hasExtra("api.method.profile.get.action")) {
            profile = intent.getParcelableExtra("api.method.profile.get.action");
            // The settings are committed before updateApplicationMenu is called, and before the
            // pager is built from the new profile.
            saveSettings();
            showProfileView();
        }
    }

    private void saveSettings() {
        SettingsManager settings = MambaApplication.getSettings();
        settings.setUserBalance(profile.accountBalance);
        settings.setCurrentUsername(profile.name);
        settings.setCurrentUserAvatar(profile.squarePhotoUrl);
        settings.commitUpdates();
        updateApplicationMenu();
    }

    @Override
    public void onRefreshPressed() {
        currentTab = viewPager.getCurrentItem();
        // Only the two tabs built from the profile itself trigger a reload. The subclass leaves
        // indexes 0 and 1 unshifted, so this check holds for both adapters.
        if (currentTab == ProfilePagerAdapter.TAB_INDEX_PROFILE || currentTab == ProfilePagerAdapter.TAB_INDEX_PROFILE_DETAILS)
            loadProfile();
    }

    @Override
    public void onRetry() {
        loadProfile();
    }

    public void showPageScreen(int screenIndex) {
        viewPager.setCurrentItem(screenIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The profile, still null while loading, is saved for onCreate to restore.
        outState.putParcelable("extra.profile.response", profile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openProfileEditor() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        // Request code 12 is matched in onActivityResult.
        startActivityForResult(intent, 12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult received");
        // Reloads whatever the result code, remembering the current tab for the rebuilt pager.
        if (requestCode == 12) {
            currentTab = viewPager.getCurrentItem();
            loadProfile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Base seven-tab layout whose positions are the TAB_INDEX constants; each fragment is built on
     * demand with its own argument bundle taken from the current profile.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        public static final int NUM_TABS = 7;

        public static final int TAB_INDEX_PROFILE = 0;
        public static final int TAB_INDEX_PROFILE_DETAILS = 1;
        public static final int TAB_INDEX_PHOTOS = 2;
        public static final int TAB_INDEX_GIFTS = 3;
        public static final int TAB_INDEX_COINS = 4;
        public static final int TAB_INDEX_VIP = 5;
        public static final int TAB_INDEX_SEARCH_RANK = 6;

        private ProfilePagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            Fragment f;
            switch (position) {
                case TAB_INDEX_PHOTOS:
                    b.putBoolean("current.users.albums", true);
                    b.putBoolean("EXTRA_INCONITO_ON", profile.incognitoIsOn);
                    b.putBoolean("EXTRA_INCONITO_CAN_VIEW", profile.incognitoCanView);
                    f = PhotoAlbumsFragment.newInstance(b);
                    break;
                case TAB_INDEX_GIFTS:
                    b.putBoolean("isSelf", true);
                    f = GiftsFragment.newInstance(b);
                    break;
                case TAB_INDEX_COINS:
                    f = BuyCoinsFragment.newInstance();
                    break;
                case TAB_INDEX_PROFILE_DETAILS:
                    b.putBoolean("isSelf", true);
                    b.putParcelable("extra.profile.response", profile);
                    f = ProfileDetailsFragment.newInstance(b);
                    break;
                case TAB_INDEX_PROFILE:
                    b.putBoolean("isSelf", true);
                    b.putParcelable("extra.profile.response", profile);
                    f = ProfileGeneralFragment.newInstance(b);
                    break;
                case TAB_INDEX_VIP:
                    f = GetVipFragment.newInstance(false);
                    break;
                case TAB_INDEX_SEARCH_RANK:
                    f = GetUpFragment.newInstance();
                    break;
                default:
                    // A position outside the seven tabs gets a plain empty Fragment.
                    f = new Fragment();
                    break;
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case TAB_INDEX_PROFILE:
                    // The profile tab has no text title; setupPager gives it an icon.
                    title = "";
                    break;
                case TAB_INDEX_PHOTOS:
                    title = getString(R.string.app_menu_photos).toUpperCase();
                    break;
                case TAB_INDEX_GIFTS:
                    title = getString(R.string.app_menu_gifts).toUpperCase();
                    break;
                case TAB_INDEX_COINS:
                    title = getString(R.string.app_menu_coins).toUpperCase();
                    break;
                case TAB_INDEX_PROFILE_DETAILS:
                    title = getString(R.string.profile_title).toUpperCase();
                    break;
                case TAB_INDEX_VIP:
                    title = getString(R.string.profile_vip_tab).toUpperCase();
                    break;
                case TAB_INDEX_SEARCH_RANK:
                    title = getString(R.string.profile_search_rank_tab).toUpperCase();
                    break;
                default:
                    title = "";
            }

            return title;
        }

        @Override
        public int getCount() {
            return NUM_TABS;
        }

        /**
         * Identity here; a subclass overrides it to map base indexes to its own positions.
         */
        public int convertItemIndex(int i) {
            return i;
        }
    }

    /**
     * Puts a ProfileEventsFragment tab at position 3 and moves every base tab from 3 up one place
     * right, giving eight tabs. Example: position 4 shows base tab 3, gifts, and position 7 shows
     * base tab 6, search rank.
     */
    class FanMatchProfilePagerAdapter extends ProfilePagerAdapter {
        private FanMatchProfilePagerAdapter() {
            super();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 3) {
                //Добовляем фрагмент ProfileEventsFragment вместо GiftsFragment
                Bundle b = new Bundle();
                // The events tab gets only the profile, with no isSelf flag.
                b.putParcelable("extra.profile.response", profile);
                return ProfileEventsFragment.newInstance(b);
            } else {
                //вкладки после позиции 3 сдвинуты на одну вправо
                return position > 3 ? super.getItem(position - 1) : super.getItem(position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 3) {
                return getString(R.string.profile_events_tab).toUpperCase();
            } else {
                //вкладки после позиции 3 сдвинуты на одну вправо
                return position > 3 ? super.getPageTitle(position - 1) : super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // The seven base tabs plus the inserted events tab.
            return super.getCount() + 1;
        }

        @Override
        public int convertItemIndex(int i) {
            // Base indexes from 3 up move one step right; for example base coins 4 becomes 5.
            return i >= 3 ? i + 1 : i;
        }
    }
}
