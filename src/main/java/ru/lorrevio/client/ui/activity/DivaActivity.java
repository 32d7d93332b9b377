/*
 * Shows a tabbed screen with one ViewPager page per PagerScreen constant, with tab titles drawn by
 * PagerSlidingTabStrip. The adapter maps a position to a constant by ordinal and builds that
 * page's fragment and title. An optional intent extra naming a constant selects the starting page.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.DivaAwardsFragment;
import ru.lorrevio.client.ui.fragment.DivaMyParticipationFragment;
import ru.lorrevio.client.ui.fragment.DivaRatingFragment;
import ru.lorrevio.client.ui.fragment.DivaVotingFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class DivaActivity extends MambaActivity {

    /**
     * Constant order sets page and tab order; a new constant also needs cases in getItem and
     * getPageTitle.
     */
    public static enum PagerScreen {
        VOTING,
        RATING,
        AWARDS,
        MY_PARTICIPATION,
    }

    private ViewPager pager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_tabstrip);

        pager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count, so once created no page is destroyed while the pager
        // lives. With 4 pages any page has at most 3 neighbours, below the limit of 4.
        pager.setOffscreenPageLimit(PagerScreen.values().length);
        pager.setAdapter(new DivaPagerAdapter(getSupportFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        // The extra must match a constant name exactly, because valueOf throws
        // IllegalArgumentException otherwise. Example: "RATING" has ordinal 1, so the second tab
        // opens.
        String pageName = getIntent().getStringExtra("EXTRA_PAGER_SCREEN");
        if (!TextUtils.isEmpty(pageName)) {
            pager.setCurrentItem(PagerScreen.valueOf(pageName).ordinal());
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }


    @Override
    public void onResponseReceive(final Intent intent) {

    }

    class DivaPagerAdapter extends FragmentStatePagerAdapter {

        public DivaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Each call builds a new fragment with a null argument; FragmentStatePagerAdapter
            // calls this only when it has no saved fragment for the position.
            switch (PagerScreen.values()[position]) {
                case VOTING:
                    fragment = DivaVotingFragment.newInstance(null);
                    break;
                case RATING:
                    fragment = DivaRatingFragment.newInstance(null);
                    break;
                case AWARDS:
                    fragment = DivaAwardsFragment.newInstance(null);
                    break;
                case MY_PARTICIPATION:
                    fragment = DivaMyParticipationFragment.newInstance(null);
                    break;
                // Reached only by a constant that lacks a case here, which then gets an empty
                // Fragment.
                default:
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // A constant with no case here leaves the title null.
            switch (PagerScreen.values()[position]) {
                case VOTING:
                    title = getString(R.string.diva_tab_voting);
                    break;
                case RATING:
                    title = getString(R.string.diva_tab_rating);
                    break;
                case AWARDS:
                    title = getString(R.string.diva_tab_awards);
                    break;
                case MY_PARTICIPATION:
                    title = getString(R.string.diva_tab_my_participation);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return PagerScreen.values().length;
        }
    }

}
