/*
 * Shows the user's visitors as a paged list grouped under date headers, and opens a visitor's
 * profile or a dialog when a row is tapped. Every load goes through loadHitList, which records in
 * loadState whether it is a fresh load or a next page and sets loading. Its callback either rolls
 * back through resetFailedLoad or hands the page to showUsers. showUsers reads loadState to choose
 * between rebuilding the adapter items with buildListItems and extending them with
 * appendListItems, and it clears loading. currentOffset, canListMore and cachedUsers go into the
 * saved-state bundle, so a recreated fragment redraws without a request.
 */
package ru.lorrevio.client.ui.fragment.hitList;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.response.HitListResponse;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.OpenAlienProfileSupplier;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.activity.SettingsListActivity;
import ru.lorrevio.client.ui.adapter.HitListAdapter;
import ru.lorrevio.client.ui.adapter.ListItemHolder;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.ui.fragment.MambaFragment;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.MambaUtils;

public class HitListFragment extends MambaFragment implements View.OnClickListener, MambaBaseAdapter.OnMoreLoadListener
{
    /**
     * Kind of request in flight: LOAD_DATA replaces the list starting from offset 0, and LOAD_MORE
     * appends the next page. showUsers and resetFailedLoad branch on it.
     */
    enum State {
        LOAD_DATA,
        LOAD_MORE
    }

    private ListView listView;
    private View emptyView;
    private HitListAdapter adapter;

    private OpenAlienProfileSupplier profileSupplier;

    private State loadState;
    /**
     * Taken from the last applied response and passed along with the user id whenever a profile is
     * opened.
     */
    private int placeCode;

    /**
     * Every profile shown so far, in order. It is written to the saved-state bundle and, when
     * restored, redrawn in onViewCreated instead of being loaded again.
     */
    private ArrayList<MambaProfile> cachedUsers;

    /**
     * Offset of the most recent page request. It goes up by 30 per page, and resetFailedLoad takes
     * it back down when a next-page load fails.
     */
    private int currentOffset;
    /**
     * Scratch calendar shared by the grouping code. Each user's lastHit is written into it just
     * before getDateHeader reads it, and getDateHeader reads no other date.
     */
    private final Calendar hitDate = Calendar.getInstance();
    /**
     * Set once in onCreate to one day before creation time, so the yesterday header is relative to
     * when the fragment was created, not to when a page arrives.
     */
    private Calendar yesterdayDate;
    /**
     * Cleared when a page has fewer than 30 users, or when a next page comes back empty.
     * onMoreLoad does nothing while it is false.
     */
    private boolean canListMore = true;

    /**
     * True from the start of a request until showUsers or resetFailedLoad runs. It keeps
     * onMoreLoad from starting a second page request in the meantime.
     */
    private boolean loading = false;

    public static HitListFragment newInstance(Bundle args) {
        LogHelper.d(HitListFragment.class.getSimpleName(), "newInstance");
        HitListFragment f = new HitListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The supplier is optional. When the activity does not implement it, tapping a visible,
        // non-deleted visitor does nothing.
        if(activity instanceof OpenAlienProfileSupplier)
            profileSupplier = (OpenAlienProfileSupplier)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);
        loadState = State.LOAD_DATA;
        // Restores the paging position and the cached list so onViewCreated can redraw without a
        // network request. loadState stays LOAD_DATA here.
        if(savedInstanceState != null) {
            canListMore = savedInstanceState.getBoolean("hitListCanListMore");
            currentOffset = savedInstanceState.getInt("hitListCurrentOffset");
            cachedUsers = savedInstanceState.getParcelableArrayList("hitListUsers");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hit_list, container, false);
        return wrapInLayoutSwitcher(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        adapter = new HitListAdapter(getActivity(), this);
        adapter.setOnMoreLoadListener(this);
        listView.setAdapter(adapter);

        // With a restored cache the list is shown directly. loadState is LOAD_DATA at this point,
        // so showUsers rebuilds the adapter items from the cache.
        if (cachedUsers != null) {
            showUsers(cachedUsers);
        } else {
            showLoadingView();
            currentOffset = 0;
            loadHitList(State.LOAD_DATA);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // XXX: Если мы показали список посетителей, считаем, что
        // оповещение прочитано пользователем
        MambaApplication.getSettings().setNewVisitorsCount(0);
        MambaApplication.getSettings().commitUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads from the first page when any activity started from here returns RESULT_OK, and
        // also after the get-VIP screen (request code 1008) whatever its result.
        if (resultCode == Activity.RESULT_OK || requestCode == 1008) {
            currentOffset = 0;
            canListMore = true;
            loadHitList(State.LOAD_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // cachedUsers is still null if no page has arrived yet. onCreate then restores null, and
        // onViewCreated starts a fresh load.
        outState.putParcelableArrayList("hitListUsers", cachedUsers);
        outState.putInt("hitListCurrentOffset", currentOffset);
        outState.putBoolean("hitListCanListMore", canListMore);
    }

    protected IntentFilter getIntentFilter() {
        return null;
    }

    public void onResponseReceive(Intent data)
    {
        // No drill here
    }

    /**
     * Keeps placeCode from the latest successful response and passes its users on. The same path
     * serves first pages and next pages.
     */
    private void applyResponse(HitListResponse mResponse)
    {
        this.placeCode = mResponse.placeCode;
        showUsers(mResponse.users);
    }

    /**
     * Called by the adapter when it wants more rows. Example: after the first page at offset 0,
     * the next call requests offset 30, then 60.
     */
    public void onMoreLoad()
    {
        if (canListMore && !loading) {
            currentOffset += 30;
            loadHitList(State.LOAD_MORE);
        }
    }

    // от refresh
    @Override
    public void onRefreshPressed()
    {
        super.onRefreshPressed();
        // Refresh restarts paging: offset 0, paging switched back on, and LOAD_DATA so the adapter
        // items are replaced rather than appended.
        currentOffset = 0;
        canListMore = true;
        loadHitList(State.LOAD_DATA);
    }

    @Override
    public void onClick(View v)
    {
        // Rows carry their MambaProfile as the view tag. Invisibility is checked before deletion,
        // and only a profile that is neither invisible nor deleted gets opened.
        MambaProfile user = (MambaProfile) v.getTag();

        if (user.isInvisible) {
            showInvisibleVisitorDialog();
        } else if (user.isDeleted) {
            DialogsManager.showAlertDialog(getMambaActivity(), R.string.anketa_deleted);
        } else if(profileSupplier != null) {
            profileSupplier.openProfile(user.userId, placeCode);
        }
    }

    private void showInvisibleVisitorDialog() {
        // VIP users get a button that opens settings. Others get one that starts the get-VIP
        // screen, and its return triggers a reload in onActivityResult.
        if (MambaApplication.getSettings().isVIPUser()) { // виповий
            DialogsManager.showInvisibleVisitorDialog(getMambaActivity(), R.string.invisible_user_click_message_2,
                    R.string.goto_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });
        } else { // не випов
            DialogsManager.showInvisibleVisitorDialog(getMambaActivity(), R.string.invisible_user_click_message,
                    R.string.serp_settings_get_vip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGetVip();
                }
            });
        }
    }

    private void openGetVip() {
        // переход на получение VIP
        Intent getVipIntent = new Intent(getActivity(), GetVipActivity.class);
        // onActivityResult checks request code 1008 to reload the list after this screen closes,
        // even without RESULT_OK.
        startActivityForResult(getVipIntent, 1008);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsListActivity.class);
        startActivity(intent);
    }

    private void loadHitList(State proccess)
    {
        startProgressActionAnimation();
        // Must be set before the request so that showUsers and resetFailedLoad, called from the
        // callback, see which kind of load this is.
        loadState = proccess;

        loading = true;

        ApiFacade api = ApiFacade.getInstance();
        // The value 30 passed here is the same page size that onMoreLoad steps by and that
        // showUsers compares against.
        api.hitList(
                30,
                currentOffset,
                30,
                new MambaCallback<HitListResponse>(this)
                {
                    @Override
                    public void success(HitListResponse hitListResponse, Response response) {
                        handleResponse(hitListResponse, response);
                    }

                    public void handleResponse(HitListResponse hitListResponse, Response response)
                    {
                        // A cancelled callback returns before any fragment state is touched.
                        if (isCanceled()) {
                            return;
                        }
                        super.success(hitListResponse, response);

                        MambaActivity activity = HitListFragment.this.getMambaActivity();

                        // An error code is routed to the activity only while the fragment is
                        // attached and has an activity. Otherwise the response is applied as a
                        // normal page.
                        if(HitListFragment.this.isAdded() && activity != null && checkErrorCode(hitListResponse)) {
                            HitListFragment.this.resetFailedLoad();
                            activity.processError(hitListResponse);
                        } else {
                            applyResponse(hitListResponse);
                            HitListFragment.this.stopProgressActionAnimation();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        if (isCanceled()) {
                            return;
                        }
                        super.failure(error);
                        // A network failure rolls back in the same way, so the next onMoreLoad
                        // asks for the same offset again.
                        HitListFragment.this.resetFailedLoad();
                        HitListFragment.this.stopProgressActionAnimation();
                    }
                }
        );
    }

    /**
     * Example: a LOAD_MORE at offset 60 that fails returns the offset to 30, so the next
     * onMoreLoad requests 60 again. A failed LOAD_DATA only clears loading.
     */
    private void resetFailedLoad()
    {
        loading = false;
        if (loadState == State.LOAD_MORE) {
            currentOffset -= 30;
        }
    }

    /**
     * A non-empty page shorter than 30 is treated as the last page and turns off further paging.
     * An empty first page shows the empty view; an empty follow-up page only turns paging off.
     */
    private void showUsers(List<MambaProfile> hitListUsers)
    {
        int size = hitListUsers.size();
        if (size > 0) {
            showList();
            // Example: 30 users keeps paging on, while 12 users are shown and set canListMore to
            // false so the adapter stops asking.
            if (size < 30) {
                LogHelper.i(TAG, "new users count < Constants.ITEMS_PER_REQUEST; mCanListMore = false");
                canListMore = false;
            }

            switch (loadState) {
                case LOAD_DATA:
                    // A fresh load replaces the cache with a new list and the adapter items with
                    // newly grouped headers.
                    cachedUsers = new ArrayList<MambaProfile>(hitListUsers);

                    // The isAdded checks leave the adapter items untouched when the response
                    // arrives after detaching, while the cache still records the page.
                    if(isAdded()) {
                        adapter.getItems().clear();
                        adapter.getItems().addAll(buildListItems(hitListUsers));
                    }
                    break;
                case LOAD_MORE:
                    // The cache is extended before appendListItems runs, because appendListItems
                    // removes already grouped users from the list it is given.
                    if (cachedUsers != null) {
                        cachedUsers.addAll(hitListUsers);
                    }
                    if(isAdded()) {
                        appendListItems(adapter.getItems(), hitListUsers);
                    }
                    break;
                default:
                    break;
            }

            // The flag, possibly cleared just above, is passed to the adapter on every non-empty
            // page.
            adapter.setCanListMore(canListMore);
            loading = false;

        } else {
            loading = false;
            if (loadState == State.LOAD_MORE) {
                canListMore = false;
                adapter.setCanListMore(canListMore);
            } else {
                showEmptyView();
            }
        }
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Groups consecutive users by date header into pairs of items: a header-only holder with null
     * users, followed by a holder with the same header and the users sharing it. Example: hits
     * today, today, yesterday give four items: today header, today group of 2, yesterday header,
     * yesterday group of 1. A date that reappears after a different one starts a new pair.
     */
    private ArrayList<ListItemHolder> buildListItems(List<MambaProfile> users)
    {
        ArrayList<ListItemHolder> listItems = new ArrayList<ListItemHolder>(users.size() + 5);

        if (!users.isEmpty()) {
            String lastHeader = null;
            ListItemHolder itemHolder = null;

            for (MambaProfile user : users) {
                // lastHit is in seconds, hence the factor 1000. The long literal makes the
                // multiplication run in long arithmetic.
                hitDate.setTimeInMillis(user.lastHit * 1000L);
                String lvText = getDateHeader();
                if (!lvText.equals(lastHeader)) {
                    lastHeader = lvText;

                    listItems.add(new ListItemHolder(lvText, null));
                    // The group holder repeats the header text. appendListItems later reads it
                    // from the last item to decide whether new users extend that group.
                    itemHolder = new ListItemHolder(lastHeader, new ArrayList<MambaProfile>());
                    listItems.add(itemHolder);
                }

                itemHolder.getUsers().add(user);
            }
        }

        return listItems;
    }

    /**
     * Extends the grouped items with a next page without repeating a header that already ends the
     * list. Example: the list ends with a yesterday group and the page holds yesterday, yesterday,
     * then a date D. The two yesterday users join the existing group, and a D header plus a
     * one-user D group are appended.
     */
    private void appendListItems(List<ListItemHolder> list, List<MambaProfile> users) {

        if (!users.isEmpty()) {
            ListItemHolder itemHolder = null;
            String lastHeader = null;

            if (!list.isEmpty()) {
                // Сначала дополняем последнюю группу пользователями с той же датой
                itemHolder = list.get(list.size() - 1);
                lastHeader = itemHolder.getHeader();

                // Only leading users are merged. The loop stops at the first user whose header
                // differs from the last group's header.
                for (MambaProfile user : users) {
                    hitDate.setTimeInMillis(user.lastHit * 1000L);
                    String lvText = getDateHeader();

                    if (lvText.equals(lastHeader)) {
                        itemHolder.getUsers().add(user);
                    } else {
                        break;
                    }
                }
                // Removes from users each profile contained in the last group, so the loop below
                // starts at the first user with a different date. This changes the caller's list.
                users.removeAll(itemHolder.getUsers());
            }

            if (!users.isEmpty()) {

                for (MambaProfile user : users) {
                    hitDate.setTimeInMillis(user.lastHit * 1000L);
                    String lvText = getDateHeader();

                    if (!lvText.equals(lastHeader)) {
                        lastHeader = lvText;

                        list.add(new ListItemHolder(lvText, null));
                        itemHolder = new ListItemHolder(lastHeader, new ArrayList<MambaProfile>());
                        list.add(itemHolder);
                    }
                    itemHolder.getUsers().add(user);
                }
            }
        }
    }

    /**
     * Reads hitDate, so callers set it first. Today is checked against the current clock and
     * yesterday against yesterdayDate from onCreate; any other day becomes a formatted date.
     */
    private String getDateHeader()
    {
        if (DateUtils.isToday(hitDate.getTimeInMillis())) {
            return getString(R.string.today);
        } else if (isSameDay(hitDate, yesterdayDate)) {
            return getString(R.string.yesterday);
        } else {
            // дата в стиле dd.mm.yyyy
            return MambaUtils.getDateInFormat_dd_mm_yyyy(hitDate);
        }
    }

    /**
     * Compares day of year and year, so the same day in different years does not match. Time of
     * day is ignored.
     */
    private static boolean isSameDay(Calendar calendar, Calendar currentTime)
    {
        return (
                calendar.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR)
                        && calendar.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)
        );
    }

}
