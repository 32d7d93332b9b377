/*
 * Shows search results as swipeable tabs, with one child page per filter returned by the server.
 * The filter list is either restored from saved state as JSON or fetched in requestTabsFromServer.
 * That callback stores the list through applyResponse and caches the reply, so a failed request
 * can fall back to the last good one. updateUI then builds a fresh pager adapter and tab strip
 * from the list. The tag of the tab in view is saved to settings on pause and sent as the filter
 * on the next request, and the public setTabStripPosition methods slide the tab strip up by a
 * negative top margin.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.ApiErrorCode;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.Filter;
import ru.lorrevio.client.model.search.SearchRequest;
import ru.lorrevio.client.model.search.SearchResponse;
import ru.lorrevio.client.ui.activity.GetUpActivity;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.SettingsManager;

public class SERPFragment extends MambaFragment {

    private ViewPager pager;

    private PagerSlidingTabStrip tabStrip;

    /**
     * Tabs in display order; null until restored or fetched, and the adapter and page listener
     * index into it by position.
     */
    private ArrayList<Filter> filters;

    /**
     * Tag of the filter in view. It is read from settings with nearby as the default, updated on
     * page change, sent with each request and saved on pause.
     */
    private String serpFilterTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved filter list lets onResume rebuild the tabs without a request.
        if (savedInstanceState != null) {
            String filter = savedInstanceState.getString("serpFilters");
            if (filter != null) {
                Gson gson = new Gson();
                filters = gson.fromJson(filter, new TypeToken<List<Filter>>() {
                }.getType());
            } else {
                showNormalView();
                updateUI();
            }
        }

        getActivity().setTitle(R.string.app_menu_search);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_with_tabstrip, container, false);

        initViews(view);

        // Loaded before onResume, which may send it in requestTabsFromServer.
        serpFilterTag = MambaApplication.getSettings().getSERPFilter();
        if (TextUtils.isEmpty(serpFilterTag)) {
            serpFilterTag = "nearby";
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Missing filters means a fetch. Filters without an adapter, as after restoring state,
        // only need the pager rebuilt, and when both are present nothing is redone.
        if (filters == null) {
            requestTabsFromServer();
        } else if (pager.getAdapter() == null) {
            updateUI();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_settings, menu);
    }

    @Override
    public void onPause() {
        // Store current filter tag in shared preferences.
        SettingsManager settings = MambaApplication.getSettings();
        // Saved on each pause, so the next request starts from the last tab in view.
        settings.setSERPFilter(serpFilterTag);
        settings.commitUpdates();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // The filter list is kept as a Gson JSON string under serpFilters and read back in
        // onCreate.
        String str = gson.toJson(filters);
        outState.putString("serpFilters", str);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter("api.method.initialSERPMethod.get.action");
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onRefreshPressed() {
        PagerAdapter adapter = pager.getAdapter();

        if (adapter != null && adapter.getCount() > 0) {
            // Refresh is forwarded to the child fragment shown at the current pager position,
            // and the tab list is reloaded afterwards.
            Fragment f = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
            // instantiateItem returns the fragment the adapter already holds for that position, or
            // creates one.
            if (f != null) {
                ((MambaFragment) f).onRefreshPressed();
            }
        }
        requestTabsFromServer();
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps four pages on each side of the visible one alive.
        pager.setOffscreenPageLimit(4);
        pager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching tabs records the new tag and brings the tab strip fully back into
                // view.
                serpFilterTag = filters.get(position).tag;

                setTabStripPosition(0);
            }
        });

        MambaUiUtils.setShadowDrawable(getResources(), view.findViewById(R.id.tabstrip_shadow),
                R.drawable.actionbar_shadow);

        // The floating button is looked up in the activity's layout, not in this fragment's view,
        // and it opens GetUpActivity.
        View fab = getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GetUpActivity.class));
            }
        });
    }

    private void applyResponse(SearchResponse response) {
        filters = response.filters;
        updateUI();
    }

    private void updateUI() {
        if (pager != null && filters != null) {

            // A new adapter is built on every call so the pager follows the current filters. An
            // IllegalStateException from setAdapter or setViewPager is only logged.
            SERPPagerAdapter adapter = new SERPPagerAdapter(getChildFragmentManager());
            try {

                pager.setAdapter(adapter);
                tabStrip.setViewPager(pager);

                int size = filters.size();
                // The first filter marked selected becomes the current page; for flags false,
                // true, true, tab 1 opens.
                for (int i = 0; i < size; i++) {
                    if (filters.get(i).selected) {
                        pager.setCurrentItem(i);
                        break;
                    }
                }
            } catch (IllegalStateException e) {
                LogHelper.e("SerpActivity", "updateUI", e);
            }
        }
    }

    private void requestTabsFromServer() {
        startProgressActionAnimation();

        // Stored search settings, if any, seed the request. The filter is then overridden with the
        // current tag, limit and offset are set to zero, and navigation is cleared.
        String storedSERPSettings = MambaApplication.getSettings().getSERPSettings();
        SearchRequest searchRequest = new SearchRequest();
        if (!TextUtils.isEmpty(storedSERPSettings)) {
            Gson gson = new Gson();
            searchRequest = gson.fromJson(storedSERPSettings, SearchRequest.class);
        }

        searchRequest.filter = serpFilterTag;
        searchRequest.limit = 0;
        searchRequest.offset = 0;
        searchRequest.navigation = null;

        MambaCallback<SearchResponse> cl = new MambaCallback<SearchResponse>(this) {
            @Override
            public void success(SearchResponse responseApi5, Response response) {
                // A callback cancelled before the reply arrives leaves the fragment untouched.
                if (isCanceled()) {
                    return;
                }
                super.success(responseApi5, response);

                // An unauthorised reply is given the NOT_AUTHORIZATION code so that checkErrorCode
                // routes it to the activity's error handling.
                if (!responseApi5.isAuth) {
                    responseApi5.errorCode = ApiErrorCode.NOT_AUTHORIZATION.getCode();
                }

                if (checkErrorCode(responseApi5)) {
                    try {
                        SERPFragment.this.getMambaActivity().processError(responseApi5);
                    } catch (NullPointerException e) {
                        // If getMambaActivity gives null, the resulting NullPointerException is
                        // caught and logged.
                        LogHelper.e(SERPFragment.this.TAG, "requestTabsFromServer",  e);
                    }
                } else {
                    applyResponse(responseApi5);

                    Gson gson = new Gson();
                    // The successful reply is cached as JSON under pager_tab for the failure path
                    // below.
                    MambaApplication.getSearchCache().put("pager_tab",
                            gson.toJson(responseApi5) );

                    SERPFragment.this.stopProgressActionAnimation();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isCanceled()) {
                    return;
                }
                super.failure(error);

                // On a failed request, the last cached reply, if any, rebuilds the tabs; without
                // one, the filters stay as they were.
                String tabsName = MambaApplication.getSearchCache()
                        .get("pager_tab");
                if (tabsName != null) {
                    Gson gson = new Gson();
                    SearchResponse responseApi5 = gson.fromJson(tabsName, SearchResponse.class);

                    applyResponse(responseApi5);
                }
                SERPFragment.this.stopProgressActionAnimation();
            }
        };

        ApiFacade.getInstance().search(new Gson().toJson(searchRequest), cl);

        addCancelledCallback(cl);
    }

    /**
     * Clamps the top margin to the range from minus the strip's measured height to zero. With a
     * height of 48, -60 becomes -48 and 10 becomes 0, so the strip is either partly or wholly
     * hidden above, or fully shown.
     */
    public void setTabStripPosition(int position) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabStrip
                .getLayoutParams();

        if (position > 0) {
            position = 0;
        } else if (position < -tabStrip.getMeasuredHeight()) {
            position = -tabStrip.getMeasuredHeight();
        }

        layoutParams.setMargins(layoutParams.leftMargin, position, layoutParams.rightMargin,
                layoutParams.bottomMargin);
        tabStrip.setLayoutParams(layoutParams);
    }

    /**
     * Moves the strip from its current top margin; a margin of -10 with a delta of -20 asks for
     * -30, which is then clamped.
     */
    public void setTabStripPositionDelta(int delta) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabStrip
                .getLayoutParams();
        setTabStripPosition(layoutParams.topMargin + delta);
    }

    /**
     * Pages come from the current filters list, and updateUI makes a new adapter whenever that
     * list is replaced, so count and titles stay in step.
     */
    class SERPPagerAdapter extends FragmentStatePagerAdapter {

        public SERPPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built for its filter's tag and given this fragment as its parent.
            Fragment f = SERPItemPagerFragment.newInstance(filters.get(position).tag);
            ((SERPItemPagerFragment) f).setParentFragment(SERPFragment.this);
            return f;
        }

        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return filters.get(position).name;
        }
    }

}
