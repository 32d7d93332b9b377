/*
 * Shows one page of people-search results as a pull-to-refresh grid. The grid reads from a content
 * provider table filtered by the page's filter name, and search API responses fill that table. A
 * load state object (initial or load-more) decides what a load does, and both states send a
 * request through requestSearch. Its callback updates offset, total count and navigation, writes
 * the returned users to the provider on a background thread, then refreshes the adapter on the UI
 * thread. Navigation and the first visible position survive recreation through the saved bundle
 * and, per filter name, through an app-wide cache written on pause. On phones, grid scrolling
 * becomes deltas that move the parent fragment's tab strip.
 */
package ru.lorrevio.client.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.InjectView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.db.SerpProvider;
import ru.lorrevio.client.model.Filter;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.SearchNavigation;
import ru.lorrevio.client.model.response.exception.AbstractMambaAPIException;
import ru.lorrevio.client.model.search.SearchRequest;
import ru.lorrevio.client.model.search.SearchResponse;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.activity.SERPSettingsActivity;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.ui.adapter.SerpCursorAdapter;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.MambaUtils;

public class SERPItemPagerFragment extends MambaFragment
        implements AdapterView.OnItemClickListener,
        MambaBaseAdapter.OnMoreLoadListener,
        SerpCursorAdapter.OnMoreLoadListener {
    private PullToRefreshGridView pullRefreshGrid;
    private GridView gridView;

    public static final String VISIBLE_POSITION = "visible_position";

    @InjectView(R.id.empty)
    View emptyView;
    private Fragment parentFragment;

    /**
     * Creates a page for one filter name stored under ARG_FILTER_NAME. getFilterName reads it
     * back, and it keys the search cache, the provider selection, the request and the broadcast
     * action.
     */
    public static Fragment newInstance(String filter) {
        Fragment instance = new SERPItemPagerFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARG_FILTER_NAME", filter);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Set only when the host activity implements OpenAlienProfileSupplier; while it is null, item
     * clicks do nothing.
     */
    private OpenAlienProfileSupplier profileOpener;

    private SerpCursorAdapter adapter;

    private Cursor serpCursor;
    
    /**
     * Offset sent with the next request. A fresh load or refresh resets it to 0, onResume sets it
     * from the adapter count, and a positive navigation.offset in a response replaces it.
     */
    private int offset = 0;
    /**
     * Total result count from the last response; onItemsLoaded compares the adapter count with it
     * to decide whether more can be loaded.
     */
    private int totalCount;
    /**
     * True while a request is in flight; onMoreLoad and loadIfVisible do not start another load
     * while it is set.
     */
    private boolean loading;
    private boolean canLoadMore = true;
    private int visiblePosition = 0;
    private SearchNavigation navigation;
    private int navigationId;
    private long changedTime;
    /**
     * These two live on the fragment rather than in the scroll listener. The first onScroll only
     * records a position, and later calls measure deltas against the previous one.
     */
    private boolean scrollStarted = false;
    private int lastScrollPosition;

    /**
     * Place code from the last successful response, passed along when a profile is opened.
     */
    private int placeCode;

    private MambaCallback<SearchResponse> searchCallback;

    private String serpSettings;

    // Интент-фильтр для заданного канала
    private String actionFilter;

    /**
     * Multiplier for a page size of 40. requestSearch raises it from 1 to 2 before building each
     * request, and a settings change resets it to 1.
     */
    private int pageCount = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OpenAlienProfileSupplier) {
            this.profileOpener = (OpenAlienProfileSupplier) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Получаем строку с текущими настройка поиска
        serpSettings = MambaApplication.getSettings().getSERPSettings();

        Gson gson = new Gson();
        
        // Проверяем, возможно фрагмент только пересоздается, читаем прежнюю позицию из bundle
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; navigation comes back from its Gson
            // JSON form.
            offset = savedInstanceState.getInt("serpCurrentOffset");
            totalCount = savedInstanceState.getInt("serpTotalCount");
            visiblePosition = savedInstanceState.getInt(VISIBLE_POSITION);
            String navigationJson = savedInstanceState.getString("serpNavigation");
            navigation = gson.fromJson(navigationJson, SearchNavigation.class);
        } else {
            // On a first creation, navigation and scroll position come from the entry onPause
            // wrote for this filter name; with no entry both keep their defaults.
            Map<String, String> cache = MambaApplication.getSearchCache();
            String json = cache.get(this.getFilterName());
            if (json != null) {
                SearchCache searchCache = gson.fromJson(json, SearchCache.class);
                navigation = searchCache.navigation;
                visiblePosition = searchCache.visiblePosition; 
            }
        }

        // Отфильтровываем события только для заданного канала
        actionFilter = buildSearchAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serp, container, false);
        pullRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        gridView = pullRefreshGrid.getRefreshableView();
        pullRefreshGrid
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-down clears the provider table, the whole search cache, navigation
                        // and offset. It then switches to the initial state so the load starts
                        // from offset 0 with the loading view shown.
                        onRefreshPressed();
                        setLoadState(initialLoadState);
                        loadState.startLoad();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull-up runs whichever state is current; until a load has produced rows,
                        // that is still the initial state.
                        loadState.startLoad();
                    }
                });
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupGridView();

        // Runs after setupGridView because loadIfVisible reads the adapter's row count.
        loadIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resyncs offset with the number of rows the cursor now holds, so the next load-more
        // request continues after rows already persisted. The adapter already exists because
        // onViewCreated runs before onResume.
        offset = adapter.getCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape puts the empty-state drawable left of the text, and portrait puts it above.
        super.onConfigurationChanged(newConfig);

        ((TextView) emptyView).setCompoundDrawablesWithIntrinsicBounds(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.ic_empty_serp : 0,
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ic_empty_serp : 0, 
                0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores navigation and the first visible position as JSON under the filter name. onCreate
        // reads this back when there is no saved bundle, and a pull-down refresh clears the whole
        // map.
        Map<String, String> cache = MambaApplication.getSearchCache();
        SearchCache searchCache = new SearchCache();
        searchCache.navigation = navigation;
        searchCache.visiblePosition = null != gridView ? gridView.getFirstVisiblePosition() : 0;
        Gson gson = new Gson();
        cache.put(this.getFilterName(), gson.toJson(searchCache));
    }

    private void setupGridView() {
        // Add listeners
        gridView.setOnItemClickListener(this);

        // Set grid spacing
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);

        Context context = getActivity();

        // Shows only provider rows whose filter column equals this page's filter name;
        // persistResponseToDB fills that column with the selected filter tag from the response.
        String selection = "filter = ?";
        String[] selectionArgs = {
                getFilterName()
        };

        // Closes the cursor of an earlier view before querying again, so repeated view creation
        // keeps one open cursor.
        if (serpCursor != null) {
            serpCursor.close();
        }
        serpCursor = context.getContentResolver()
                .query(SerpProvider.getUri(getActivity()), null, selection, selectionArgs, null);
        adapter = new SerpCursorAdapter(context, serpCursor, true);
        adapter.setOnMoreLoadListener(this);
        gridView.setAdapter(adapter);
        //noinspection ConstantConditions
        if (adapter.getCount() == 0) {
            // An empty table means nothing is stored for this filter, so the loading view shows
            // and navigation is dropped for the next request. Otherwise the grid scrolls back to
            // the remembered position.
            showLoadingView();
            navigation = null;
        } else {
            gridView.setSelection(visiblePosition);
            showGrid();
        }

        // The scroll listener is installed only on devices that are not tablets, so the tab strip
        // moves only there.
        if (!MambaUiUtils.isTablet(context)) {
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int upScrollDistance = 0;        // сумма пройденных вверх пикселей со времени начала скролла в данном направлении
                private int downScrollDistance = 0;      // сумма пройденных вниз пикселей со времени начала скролла в данном направлении
                private boolean hasMinScrollPosition = false;   // проинициализирван ли минимум глобальной позиции
                private boolean hasMaxScrollPosition = false;   // проинициализирван ли максиму глобальной позиции
                private int minScrollPosition;        // минимум глобальной позиции
                private int maxScrollPosition;        // максимум глобальной позиции

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        /* сигнал о том, что скролл остановился */
                        upScrollDistance = 0;
                        downScrollDistance = 0;
                        hasMinScrollPosition = false;
                        hasMaxScrollPosition = false;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // At least one child is needed to measure a cell.
                    if (gridView.getChildCount() > 0) {
                        // текущая ширина одной ячейки гридвью
                        View firstViewInList = view.getChildAt(0);
                        int itemWidth = firstViewInList.getMeasuredWidth();
                        // текущая высота одной ячейки гридвью
                        int itemHeight = firstViewInList.getMeasuredHeight();
                        // текущиие количество столбцов в гридвью
                        int columnsCount;
                        // для компатибилити с версиями ниже 3, работаем с оригинальным методом gridView
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            // Worked example: a width of 720, spacing of 8 and item width of 232
                            // give 720 / 240 = 3 columns.
                            columnsCount = gridView.getWidth() / (spacing + itemWidth);
                        } else {
                            columnsCount = gridView.getNumColumns();
                        }

                        // индекс видимого ряда
                        int firstVisibleRow = firstVisibleItem / columnsCount;
                        // глобальная позиция на шкале списка
                        int currentScrollPosition =
                                firstVisibleRow * itemHeight - firstViewInList.getTop();

                        // обновим границы
                        if (!hasMinScrollPosition || currentScrollPosition < minScrollPosition) {
                            // The position above treats every row as the same height. With
                            // firstVisibleItem 7 and 3 columns the row is 2; a height of 200 and a
                            // first child top of -30 give 2 * 200 + 30 = 430. Min and max track
                            // the extremes since the last reset.
                            minScrollPosition = currentScrollPosition;
                            hasMinScrollPosition = true;
                        }
                        if (!hasMaxScrollPosition || currentScrollPosition > maxScrollPosition) {
                            maxScrollPosition = currentScrollPosition;
                            hasMaxScrollPosition = true;
                        }

                        // сбросим дистанции, если вылетели слишком далеко от текущей тенденции
                        if (currentScrollPosition > minScrollPosition + 50
                                || currentScrollPosition < maxScrollPosition - 50) {
                            // After the bounds update, min <= current <= max, so this fires once
                            // the position moves more than 50 px past an extreme. For example, min
                            // 400 and current 460 reset everything, and the next call starts new
                            // bounds from its own position.
                            upScrollDistance = 0;
                            downScrollDistance = 0;
                            hasMinScrollPosition = false;
                            hasMaxScrollPosition = false;
                        }

                        if (scrollStarted) {
                            // смещение с прошлого вызова
                            int deltaScrollY = currentScrollPosition - lastScrollPosition;

                            if (deltaScrollY != 0) {
                                // накапливаем пройденное расстояние по направлению
                                if (deltaScrollY < 0) {
                                    upScrollDistance += -deltaScrollY;
                                } else {
                                    downScrollDistance += deltaScrollY;
                                }

                                // сдвигаем только если прокрутка в текущем направлении явно преобладает
                                final boolean canShowAction =
                                        (downScrollDistance > upScrollDistance * 10 || upScrollDistance == 0)
                                                && deltaScrollY > 0
                                                || (upScrollDistance > downScrollDistance * 10 || downScrollDistance == 0)
                                                && deltaScrollY < 0;
                                // Down 120 and up 10 pass for a downward delta (120 > 100). Down
                                // 120 and up 15 fail, so short reversals do not move the tab
                                // strip. A direction with no opposing distance always passes.
                                if (canShowAction) {
                                    dispatchScrollDelta(deltaScrollY);
                                }
                            }
                        } else {
                            // добавочная инициализация дистанции происходит при первой прокрутке
                            scrollStarted = true;
                        }

                        // сохраним глобальную позицию
                        lastScrollPosition = currentScrollPosition;
                    }
                }
            });
        }
    }
    
    public void setParentFragment(Fragment parentFragment) {
    	this.parentFragment = parentFragment;
    }
    
    /**
     * Sends the delta negated, so scrolling the grid down 20 px sends -20. Nothing is sent when no
     * parent was set, and a set parent is cast to SERPFragment.
     */
    private void dispatchScrollDelta(int deltaScrollY) {
    	if (parentFragment != null) {
    		((SERPFragment) parentFragment).setTabStripPositionDelta(-deltaScrollY);
    	}
    }

    /**
     * Подгружает данные, если фрагмент в момент созадния видим
     */
    private void loadIfVisible() {
        // Requires both the user-visible hint and real visibility, so pager pages off screen do
        // not load.
        if (this.getUserVisibleHint() && this.isVisible()) {
            if (!loading) {
                String settings = MambaApplication.getSettings().getSERPSettings();
                // The new settings string is only stored here; buildSearchRequest merges it into
                // the next request.
                if (!TextUtils.equals(settings, serpSettings)) {
                    // настройки SERP отличаются от старых
                    serpSettings = settings;
                }
                
                // An empty adapter starts a fresh initial load without navigation. Otherwise the
                // existing rows only recompute the load-more flags.
                if (adapter != null && adapter.getCount() == 0) {
                    navigation = null;
                    this.setLoadState(initialLoadState);
                    loadState.startLoad();
                } else {
                    onItemsLoaded();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("serpCurrentOffset", offset);
        outState.putInt("serpTotalCount", totalCount);
        Gson gson = new Gson(); 
        outState.putString("serpNavigation", gson.toJson(navigation));
        // Reads the grid directly, so this expects the view to have been created.
        outState.putInt(VISIBLE_POSITION, gridView.getFirstVisiblePosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clearing loading lets loadIfVisible run even if an earlier request left the flag set.
        // Hiding the page records the position that setupGridView restores.
        if (isVisibleToUser && this.isVisible()) {
            loading = false;
            loadIfVisible();
        } else {
            // set inner scroll position
            if (null != gridView) {
                visiblePosition = gridView.getFirstVisiblePosition();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                openSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // 1012 is the request code that openSettings uses.
            if (requestCode == 1012) {
                serpSettings = MambaApplication.getSettings().getSERPSettings();
                adapter.setCanListMore(false);
                // Очищаем список на экране
                try {
                    // A null selection deletes rows for every filter, not only this page's.
                    getMambaActivity().getContentResolver().delete(SerpProvider.getUri(getMambaActivity()), null, null);
                } catch ( IllegalArgumentException e) {
                    LogHelper.e(TAG, "onActivityResult", e);
                }
                setLoadState(initialLoadState);
                navigation = null;
                pageCount = 1;
                loadState.startLoad();
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The action is a fixed base plus the filter name, so each page receives only broadcasts
        // for its own filter.
        IntentFilter filter = new IntentFilter(actionFilter);
        return filter;
    }

    private String buildSearchAction() {
        return MambaUtils.appendActionSuffix("api.method.searchpeople.get.action", this.getFilterName());
    }


    @Override
    public void onResponseReceive(Intent intent) {

    }

    @Override
    public void onApiExceptionReceive(AbstractMambaAPIException exception) {
        super.onApiExceptionReceive(exception);
        // Ends the pull indicator after an API error.
        pullRefreshGrid.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (null != profileOpener) {
            int userId = adapter.getUserId(i);
            // Only positive user ids open a profile. placeCode, changedTime and navigationId come
            // from the last successful response.
            if (userId > 0) {
                profileOpener.openProfileFromSerp(userId, placeCode, this.getFilterName(), changedTime, navigationId);
            }
        }
    }

    @Override
    protected void onRefreshPressed() {
        // Deletes provider rows and cache entries for all filters, not only this page's.
        clearSerpTable();
        MambaApplication.getSearchCache().clear();
        navigation = null;
        offset = 0;
    }

    @Override
    public void onRetry() {
        // Drops navigation and selects the initial state, so the next load resets offset and
        // counters; it does not start that load itself.
        navigation = null;
        setLoadState(initialLoadState);
    }

    @Override
    public void onMoreLoad() {
        // Called by the adapter when the grid nears its end.
        if (canLoadMore && !loading) {
            loadState.startLoad();
        } else {
            // Ends the pull-up indicator when no load will start.
            pullRefreshGrid.onRefreshComplete();
        }
    }

    private void onItemsLoaded() {
        loadState.finishLoad();
        int count = adapter.getCount();
        // Example: 80 rows with a total of 200 leave canLoadMore true; 200 rows with a total of
        // 200 set it false.
        canLoadMore = count < totalCount;
        adapter.setCanListMore(canLoadMore);
        loading = false;
    }

    private void showGrid() {
        pullRefreshGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showNormalView();
    }

    private void showEmptyView() {
        pullRefreshGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        showNormalView();
    }
    
    private String getFilterName() {
        return getArguments().getString("ARG_FILTER_NAME");
    }


    /**
     * loadState points at one of the two instances below; setLoadState swaps them and callers then
     * call startLoad.
     */
    private abstract class LoadState {
        public abstract void startLoad();

        public abstract void finishLoad();
    }

    private class LoadMoreState extends LoadState {
        @Override
        public void startLoad() {
            // Keeps offset and navigation as they are, so the request continues the current result
            // list.
            loading = true;
            startProgressActionAnimation();
            requestSearch();
        }

        @Override
        public void finishLoad() {
            stopProgressActionAnimation();
            LogHelper.d(TAG, "Load more items in list: " + adapter.getCount() + "; current filter: " + getFilterName());
        }
    }

    private class InitialLoadState extends LoadState {
        @Override
        public void startLoad() {
            // Resets paging and the profile-opening values before the first request, and shows the
            // loading view.
            loading = true;
            offset = 0;
            navigationId = 0;
            changedTime = 0;
            totalCount = 0;
            visiblePosition = 0;
            startProgressActionAnimation();
            showLoadingView();

            requestSearch();
        }

        @Override
        public void finishLoad() {
            LogHelper.d(TAG, "Init Items in list: " + adapter.getCount() + "; current filter: " + getFilterName());
            // Stays in the initial state until rows exist, so a pull-up after an empty result
            // repeats an initial load.
            if (adapter.getCount() > 0) {
                setLoadState(loadMoreState);
                showGrid();
            }
            stopProgressActionAnimation();
        }
    }


    /**
     * Serializes the request with Gson, then adds each top-level settings key the request lacks,
     * so request fields win. Gson leaves out null fields, so with navigation null there is no
     * navigation key. Returns null if the base JSON cannot be built.
     */
    private String buildSearchRequest() {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.filter = getFilterName();
        // requestSearch raises pageCount before calling this, so pageCount is already 2 here and
        // the limit comes out as 80.
        searchRequest.limit = pageCount * 40;
        searchRequest.offset = offset;
        searchRequest.navigation = navigation;

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject (new Gson().toJson(searchRequest));
            try {
                if (false == TextUtils.isEmpty(serpSettings)) {
                    JSONObject serpSettingsObject = new JSONObject(serpSettings);
                    @SuppressWarnings("unchecked")
                    Iterator<String> keys = serpSettingsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!jsonObject.has(key)) {
                            // getJSONObject requires each settings value to be an object. Any
                            // other value throws, the inner catch logs it, and the request keeps
                            // the keys merged before it.
                            jsonObject.put(key, serpSettingsObject.getJSONObject(key));
                        }
                    }
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Error while adding search settings to request: ", e);
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            LogHelper.e(TAG, "Error while creating search request string: ", e);
        }

        return json;
    }

    private void requestSearch() {
        // Each request gets a new callback; the isCanceled checks let a canceled callback skip all
        // UI updates.
        searchCallback = new MambaCallback<SearchResponse>(this) {
            @Override
            public void success(SearchResponse searchResponse, Response response) {
                handleSearchResponse(searchResponse, response);
            }
            public void handleSearchResponse(SearchResponse searchResponse, Response response) {
                if (!isCanceled()) {
                    super.success(searchResponse, response);
                    // Error path: clears loading, stops the progress and pull indicators and hands
                    // the response to the activity, leaving stored data untouched.
                    if (checkErrorCode(searchResponse)) {
                        loading = false;
                        stopProgressActionAnimation();
                        pullRefreshGrid.onRefreshComplete();
                        getMambaActivity().processError(searchResponse);
                        return;
                    } else {
                        placeCode = searchResponse.placeCode;
                        totalCount = searchResponse.totalCount;
                        // When navigation is present it is kept for the next request, and its
                        // changed and id values go to profile opening. offset is replaced only by
                        // a positive server offset.
                        if (null != searchResponse.navigation) {
                            navigation = searchResponse.navigation;
                            int requestOffset = navigation.offset;
                            // Если сервер вернул положительное поле navigation.offset
                            if (requestOffset > 0) {
                                // Изменяем локальное поле offset, тем сам изменяем значение в json запросе
                                offset = requestOffset;
                            }
                            changedTime = navigation.changed;
                            navigationId= navigation.id;
                        }
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        pullRefreshGrid.onRefreshComplete();

                        // The onItemsLoaded below runs before the background insert lands, so it
                        // uses the old row count. The posted runnable calls it again after the
                        // rows are persisted.
                        try {
                            saveResponseInBackground(getMambaActivity(), searchResponse);
                        } catch (NullPointerException e) { 
                            LogHelper.e(TAG, "saveResponse", e);
                        }
                        onItemsLoaded();
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                if (!isCanceled()) {
                    super.failure(error);
                    loading = false;
                    stopProgressActionAnimation();
                    pullRefreshGrid.onRefreshComplete();
                }
            }
        };
        // Runs before buildSearchRequest and is capped at 2.
        if (pageCount < 2) {
            pageCount++;
        }
        ApiFacade.getInstance().search(buildSearchRequest(), searchCallback);
    }
    
    /**
     * Persists on a new thread, then posts back to the UI thread, which requires the context to be
     * an Activity. A null context skips both steps.
     */
    private void saveResponseInBackground(final Context context, final SearchResponse searchResponse) {
        if (null != context) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (searchResponse.users != null && searchResponse.users.size() > 0) {
                            persistResponseToDB(context, searchResponse);
                        }
                    } catch (NullPointerException e) {
                        LogHelper.e(TAG, "save users", e);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchResponse.users != null && searchResponse.users.size() > 0) {
                                onItemsLoaded();

                                adapter.notifyDataSetChanged();
                            } else if (adapter.isEmpty() && searchResponse.totalCount == 0) {
                                showEmptyView();
                            }
                            stopProgressActionAnimation();
                        }
                    });
                }
            }).start();
        }
    }
    
    /**
     * Builds one ContentValues per user and inserts them in a single bulkInsert. Each row is
     * stamped with navigation.changed and the selected filter tag.
     */
    public void persistResponseToDB(Context context, SearchResponse searchResponse) {
        ContentValues[] values = null;
        ArrayList<MambaProfile> users = searchResponse.users;
        int count = users.size();
        if (count > 0) {
            values = new ContentValues[count];

            int i = 0;
            for (MambaProfile user : users) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("getUpTimeMillis", searchResponse.navigation.changed);
                contentValues.put("name", user.name);
                contentValues.put("userId", user.userId);
                contentValues.put("age", user.age);
                contentValues.put("squarePhotoUrl", user.squarePhotoUrl);
                contentValues.put("isOnline", user.onlineStatus.online ? 1 : 0);
                contentValues.put("isVip", user.isVip ? 1 : 0);
                contentValues.put("photosCount", user.photosCount);
                contentValues.put("filter", findSelectedFilterTag(searchResponse.filters));

                values[i] = contentValues;
                i++;
            }
            
            
            try {
                context.getContentResolver().bulkInsert(SerpProvider.getUri(context), values);
            } catch (IllegalArgumentException e) {
                LogHelper.e(TAG, "persistResponseToDB", e);
            }
        }
    }

    /**
     * Returns the tag of the first selected filter, or an empty string when none is selected.
     */
    private static String findSelectedFilterTag(List<Filter> filters) {
        for (Filter filter : filters) {
            if (filter.selected) {
                return filter.tag;
            }
        }

        return "";
    }

    private int clearSerpTable() {
        int deleted = 0;
        try {
            // Deletes every row and returns the count, or 0 when the provider throws
            // IllegalArgumentException.
            deleted = getMambaActivity().getContentResolver().delete(SerpProvider.getUri(getMambaActivity()), null, null);
        } catch ( IllegalArgumentException e) {
            LogHelper.e(TAG, "clearSerpTable", e);
        }
        return deleted;
    }
    
    /**
     * Instance initializers run at construction, so loadState is the initial state before any
     * lifecycle call.
     */
    private LoadState loadMoreState = new LoadMoreState();
    private LoadState initialLoadState = new InitialLoadState();
    private LoadState loadState = initialLoadState;

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SERPSettingsActivity.class);
        // The result arrives in onActivityResult with request code 1012.
        startActivityForResult(intent, 1012);
    }

    @Override
	public void showViewRetry() {
		super.showViewRetry();
		final MambaActivity mambaActivity = getMambaActivity();
		Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
		
		// Shows a new snackbar only when SnackbarManager already has one that is not showing and
		// the activity is attached; its action calls onRetry.
		if ((null != snackbar) && !snackbar.isShown() && (null != mambaActivity)) {
			SnackbarManager.show(
	    	    		Snackbar.with(MambaApplication.getContext()) // context
	    	    			.duration(Snackbar.SnackbarDuration.LENGTH_LONG)
	    	    			.eventListener(mambaActivity.getMoveFabListner())
	    	    			.actionLabel(R.string.again)
		    				.actionColor(mambaActivity.getResources().getColor(R.color.background_floating_material_dark)) 
		    				.actionListener(new ActionClickListener() {
		                        @Override
		                        public void onActionClicked(Snackbar snackbar) {
		                            onRetry();
		                        }
		                    })
	    	    	    	.text(R.string.not_connect),
	    	    	    	mambaActivity);
		}
	}

    /**
     * Gson shape of a search cache entry; onPause writes it and onCreate reads it.
     */
    class SearchCache {
        public SearchNavigation navigation;
        public int visiblePosition;
    }

    private void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

}
