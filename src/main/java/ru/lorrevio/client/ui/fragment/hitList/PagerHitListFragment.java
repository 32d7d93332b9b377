/*
 * Hosts two tabs, the visitor list and visitor statistics, in a ViewPager bound to a tab strip,
 * and forwards refresh to the child that is on screen. The PagerScreen enum fixes the tab order:
 * its ordinal is the pager position used by the adapter, the titles and onRefreshPressed. The
 * starting tab comes from the host activity's intent extra EXTRA_PAGER_SCREEN, read as an enum
 * name.
 */
package ru.lorrevio.client.ui.fragment.hitList;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;

public class PagerHitListFragment extends MambaFragment
{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_with_tabstrip, container, false);
        setupViews(view);
        // The extra must be null, empty or exactly the name of an enum constant. valueOf throws
        // IllegalArgumentException for any other string.
        String pagerScreen = getActivity().getIntent().getStringExtra("EXTRA_PAGER_SCREEN");
        if(TextUtils.isEmpty(pagerScreen))
            showPageScreen(PagerScreen.HITLIST);
        else
            showPageScreen(PagerScreen.valueOf(pagerScreen));
        return view;
    }

    private void setupViews(View view)
    {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // When the strip reports a selected position, the pager is moved to that position.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position)
            {
                viewPager.setCurrentItem(position);
            }
        });
        MambaUiUtils.setShadowDrawable(getResources(), view.findViewById(R.id.tabstrip_shadow), R.drawable.actionbar_shadow);

        // The adapter is set here, before onCreateView calls showPageScreen, so the pager already
        // has pages when its current item is set.
        viewPager.setAdapter(new HitListPageAdapter());
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected IntentFilter getIntentFilter()
    {
        return null;
    }

    @Override
    public void onResponseReceive(Intent data)
    {

    }

    @Override
    protected void onRefreshPressed()
    {
        super.onRefreshPressed();
        List<Fragment> list = getChildFragmentManager().getFragments();
        if(list == null)
            return;
        // Picks the child whose type matches the current pager position. The list can be null before
        // any child exists, and may hold null entries.
        PagerScreen current = PagerScreen.values()[viewPager.getCurrentItem()];
        for(Fragment fragment : list)
        {
            // Only the first matching child receives onRetry. STATISTICS maps to
            // StatisticsFragment, and the other tab maps to HitListFragment.
            boolean matches = current == PagerScreen.STATISTICS ? fragment instanceof StatisticsFragment : fragment instanceof HitListFragment;
            if(matches)
            {
                ((MambaFragment)fragment).onRetry();
                return;
            }
        }
    }

    /**
     * Positions 0 and 1 follow the PagerScreen order, HITLIST then STATISTICS.
     */
    public void showPageScreen(PagerScreen pagerScreen) {
        switch (pagerScreen) {
            case STATISTICS:
                viewPager.setCurrentItem(1);
                break;
            case HITLIST:
            default:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Pages live in the child fragment manager, which is also where onRefreshPressed looks them
     * up.
     */
    class HitListPageAdapter extends FragmentPagerAdapter
    {
        private HitListPageAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int i)
        {
            LogHelper.d(PagerHitListFragment.this.TAG, "ProfilePagerAdapter.getItem " + i);

            MambaFragment fragment = null;
            Bundle args = new Bundle();

            // Each position gets a new fragment with an empty argument bundle. Both enum constants
            // are handled, so the null default is never returned.
            switch (PagerScreen.values()[i]) {
                case STATISTICS :
                    fragment = StatisticsFragment.newInstance(args);
                    break;
                case HITLIST :
                    fragment = HitListFragment.newInstance(args);
                    break;
                default :
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            return PagerScreen.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String s = "";
            // Titles are looked up by the same ordinal mapping and upper-cased.
            switch (PagerScreen.values()[position]) {
                case STATISTICS :
                    s = getString(R.string.visitors_stat).toUpperCase();
                    break;
                case HITLIST :
                    s = getString(R.string.app_menu_visitors).toUpperCase();
                    break;
                default :
                    break;
            }
            return s;
        }
    }

    public static enum PagerScreen {
        HITLIST, STATISTICS
    }
}
