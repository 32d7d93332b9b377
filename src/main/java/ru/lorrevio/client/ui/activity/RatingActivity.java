/*
 * Shows a top-100 rating in a view pager built by RatingViewPagerFactory, loading participants in
 * pages of 15 through startDataService. Two state objects decide how loads and results are
 * handled. InitialLoadState resets the offset and replaces the list, then hands over to
 * LoadMoreState, which advances the offset and appends. Results arrive in onResponseReceive and go
 * to whichever state is current. Filter settings are stored JSON, reread after the settings screen
 * returns OK. The list, pager position and offset survive recreation through the saved instance
 * state.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.model.RatingParticipant;
import ru.lorrevio.client.model.response.RatingResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;
import ru.lorrevio.client.ui.widget.rating.AbsRatingListHelper;
import ru.lorrevio.client.ui.widget.rating.ParticipantCardOffset;
import ru.lorrevio.client.ui.widget.rating.RatingViewPagerFactory;

@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
@ShowRefreshAction
public class RatingActivity extends MambaActivity implements MambaBaseAdapter.OnMoreLoadListener {

    /**
     * Both implementations share loadPage and showParticipants, so callers can start a load or
     * deliver results without knowing whether it is the first page or a later one.
     */
    interface LoadTop100State {
        public void loadPage();
        public void showParticipants(ArrayList<RatingParticipant> participants);
    }

    class LoadMoreState implements LoadTop100State {

        /**
         * Raises offset by one page of 15 before requesting, but only while fewer than 100
         * participants are held. With 90 held and offset 75, offset becomes 90 and one more page
         * is requested. At 100 or more, nothing is requested.
         */
        @Override
        public void loadPage() {
            final ArrayList<RatingParticipant> participants = listHelper.getParticipants();
            if (participants == null || participants.size() < 100) {
                offset = offset + 15;
                loadRatings();
            }
        }

        @Override
        public void showParticipants(ArrayList<RatingParticipant> participants) {
            listHelper.showMoreList(participants);
        }
    }

    class InitialLoadState implements LoadTop100State {

        @Override
        public void loadPage() {
            offset = 0;
            loadRatings();
        }

        @Override
        public void showParticipants(ArrayList<RatingParticipant> participants) {
            listHelper.showInitialList(participants);
            loadState = loadMoreState;
            final boolean ratingEmpty = listHelper.ratingIsEmpty();
            emptyView.setVisibility(ratingEmpty ? View.VISIBLE : View.GONE);
            listHelper.setListVisible(!ratingEmpty);
        }
    }

    private TextView emptyView;
    private String settingsJson;
    private AbsRatingListHelper listHelper;
    private InitialLoadState initialLoadState = new InitialLoadState();
    private LoadMoreState loadMoreState = new LoadMoreState();
    private LoadTop100State loadState;
    /**
     * Start index sent with each page request: 0 for the first page and raised by 15 for each
     * later one.
     */
    private int offset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        ArrayList<RatingParticipant> savedParticipants = null;
        int savedPosition = 0;
        // Restores the list, pager position and offset written by onSaveInstanceState.
        if (savedInstanceState != null) {
            savedParticipants = savedInstanceState.getParcelableArrayList(SAVED_RATING_KEY);
            savedPosition = savedInstanceState.getInt(RATING_POSITION_KEY);
            offset = savedInstanceState.getInt(RATING_OFFSET_KEY);
        }

        emptyView = (TextView) findViewById(R.id.tv_empty);
        View pagerView = findViewById(R.id.pager_ratings);
        ParticipantCardOffset cardOffset = new ParticipantCardOffset();
        cardOffset.width = getResources().getDimension(R.dimen.participant_card_width_offset);
        cardOffset.height = getResources().getDimension(R.dimen.participant_card_height_offset);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        listHelper = RatingViewPagerFactory.createHelper(getSupportFragmentManager(), pagerView,
                metrics, cardOffset);
        listHelper.setOnLoadMoreListener(this);
        settingsJson = MambaApplication.getSettings().getTop100Settings();
        // Setting the initial state before either branch means restored participants also pass
        // through InitialLoadState, which switches to LoadMoreState without sending a request.
        setLoadState(initialLoadState);
        // Only a missing or empty saved list triggers a network load, and otherwise paging
        // continues from the restored offset.
        if (savedParticipants == null || savedParticipants.isEmpty()) {
            reloadRating();
        } else {
            loadState.showParticipants(savedParticipants);
            listHelper.setCurrentPosition(savedPosition);
        }
    }

    /**
     * Shows the loading view and resets to InitialLoadState, so the response replaces the current
     * list starting from offset 0.
     */
    private void reloadRating() {
        showLoadingView();
        setLoadState(initialLoadState);
        loadState.loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top100, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int selectedOption = item.getItemId();
        switch (selectedOption) {
            case R.id.action_top100_settings:
                openRatingSettings();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openRatingSettings() {
        Intent settingsIntent = new Intent(this, RatingSettingsActivity.class);
        // Request code 45 is matched in onActivityResult to reload with the new settings.
        startActivityForResult(settingsIntent, 45);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result returns here, before super.onActivityResult is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 45:
                // Settings are reread before reloading because the settings screen may have
                // changed the stored JSON.
                settingsJson = MambaApplication.getSettings().getTop100Settings();
                reloadRating();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // One action string names the request, this filter and the extra that carries the
        // RatingResponse.
        final IntentFilter intentFilter = new IntentFilter("ru.lorrevio.client.api.method.rating.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent intent) {
        if (intent.hasExtra("ru.lorrevio.client.api.method.rating.post.action")) {
            final RatingResponse response = (RatingResponse) intent.getParcelableExtra("ru.lorrevio.client.api.method.rating.post.action");
            listHelper.setPlaceCode(response.placeCode);
            // The current state decides whether these participants replace the list or are
            // appended to it.
            loadState.showParticipants(response.participants);

        }
    }

    @Override
    public void onRefreshPressed() {
        reloadRating();
    }

    @Override
    public void onMoreLoad() {
        // Forces LoadMoreState so a load triggered by the list advances the offset instead of
        // restarting from 0.
        setLoadState(loadMoreState);
        loadState.loadPage();
    }

    private void loadRatings() {
        startProgressActionAnimation();
        Bundle getParams = new Bundle();
        Bundle postParams = null;
        // Without stored settings, the request carries only the GET flag auto=true and no POST
        // body. With settings, the JSON is sent as the POST parameter jsonString and auto is
        // omitted.
        if (TextUtils.isEmpty(settingsJson)) {
            getParams.putString("auto", "true");
        } else {
            postParams = new Bundle();
            postParams.putString("jsonString", settingsJson);
        }

        // Must match the 15 that LoadMoreState adds to offset, or pages would overlap or skip
        // entries.
        final int limit = 15;
        getParams.putString("offset", String.valueOf(offset));
        getParams.putString("limit", String.valueOf(limit));
        startDataService(getParams, postParams, "ru.lorrevio.client.api.method.rating.post.action");
    }

    private void setLoadState(LoadTop100State state) {
        loadState = state;
    }

    private static final String RATING_POSITION_KEY = "rating.viewpager.position";
    private static final String SAVED_RATING_KEY = "saved.rating.model.key";
    private static final String RATING_OFFSET_KEY = "rating.offset.key";

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the pager position and offset so onCreate can rebuild the screen
        // without a new request.
        outState.putParcelableArrayList(SAVED_RATING_KEY, listHelper.getParticipants());
        outState.putInt(RATING_POSITION_KEY, listHelper.getCurrentPosition());
        outState.putInt(RATING_OFFSET_KEY, offset);
    }
}
