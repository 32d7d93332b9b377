/*
 * Shows a vertical strip of participants fetched from the photoline API. While the screen is
 * resumed, pollRunnable asks for the first 20 entries every 5 seconds and, once the list has an
 * entry, sends the lid of the top one. Each reply updates the stored balance and goes through
 * applyParticipants to the current renderer. InitialRenderer rebuilds the whole strip, while
 * NewItemsRenderer pushes rows onto the top and drops as many from the bottom; resetAndShowLoading
 * switches back to the first. The participants list survives recreation through the saved state.
 */
package ru.lorrevio.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.annotation.ShowRefreshAction;
import ru.lorrevio.client.auth.AppAccountManager;
import ru.lorrevio.client.model.PhotolineParticipant;
import ru.lorrevio.client.model.response.PhotolineResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.SettingsManager;

@ShowActionBar(
        homeAction = ActionBarHomeAction.SHOW_MENU
)
@ShowRefreshAction
public class PhotolineActivity extends MambaActivity implements View.OnClickListener {

    /**
     * Set in onCreateOptionsMenu, which runs before onPrepareOptionsMenu reads it.
     */
    private MenuItem rideMenuItem;

    private LinearLayout contentLayout;

    /**
     * Newest first. Entry i matches child view i of contentLayout, and entry 0 supplies the lid
     * for each poll.
     */
    private ArrayList<PhotolineParticipant> participants = new ArrayList<PhotolineParticipant>();

    /**
     * Lids that applyParticipants removes from every reply.
     */
    private ArrayList<Integer> publishedIds = new ArrayList<Integer>();

    private LayoutInflater inflater;

    private BitmapDrawable nameBackground;

    /**
     * Row views keyed by lid; only resetAndShowLoading clears them.
     */
    private SparseArray<View> itemViews = new SparseArray<View>();

    /**
     * Photo views of the rows built by InitialRenderer; NewItemsRenderer does not add to it.
     */
    private List<ImageView> photoViews = new ArrayList<ImageView>();

    /**
     * Taken from the latest reply and passed along when a profile is opened.
     */
    private int placeCode;

    /**
     * Stays InitialRenderer until the strip holds something, then becomes NewItemsRenderer.
     */
    private ItemsRenderer renderer;

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ru.lorrevio.client.api.method.photoline.get.action");
        return intentFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoline);

        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        inflater = LayoutInflater.from(this);
        Resources r = getResources();
        // Decoded once and shared as the name shadow of every row.
        nameBackground = new BitmapDrawable(r, BitmapFactory.decodeResource(r, R.drawable.ic_list_name_bg));

        if (savedInstanceState != null){
            participants = savedInstanceState.getParcelableArrayList(KEY_STATE_PARTICIPANTS);
        }

        // With an empty list, show the loading state and let the first poll reply draw the strip.
        if (participants.isEmpty()){
            resetAndShowLoading();
        }
        else{
            // InitialRenderer appends its argument to participants before drawing, so the restored
            // entries are copied out and the field cleared. Otherwise each entry would be drawn
            // twice.
            ArrayList<PhotolineParticipant> tmp = new ArrayList<PhotolineParticipant>();
            tmp.addAll(participants);
            participants.clear();
            renderer = new InitialRenderer();
            renderer.renderItems(tmp);
            // The restored rows are already on screen, so later replies are prepended.
            renderer = new NewItemsRenderer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls at once. run() then re-posts itself, and onPause removes it, so requests stop
        // while the screen is paused.
        pollRunnable.run();
    }

    private final Handler handler2 = new Handler(Looper.getMainLooper());
    // Requests the photoline and schedules itself again every 5 seconds
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle getParams = new Bundle();
            getParams.putString("offset", "0");
            getParams.putString("limit", "20");
            if (!participants.isEmpty()) {
                // Added only once there is a top row; an empty list asks without a lid.
                String lid = String.valueOf(participants.get(0).lid);
                getParams.putString("lid", lid);
            }
            startDataService(getParams, null, "ru.lorrevio.client.api.method.photoline.get.action");
            // Queued after the request is sent, so each run schedules one next run 5000 ms later.
            handler2.postDelayed(this, 5000L);
        }
    };

    @Override
    protected void onPause() {
        handler2.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list is saved; publishedIds and placeCode start over after recreation.
        outState.putParcelableArrayList(KEY_STATE_PARTICIPANTS, participants);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photoline, menu);
        rideMenuItem = menu.findItem(R.id.ride_on_photoline);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden in anonymous mode; this is checked each time the menu is prepared.
        rideMenuItem.setVisible(!AppAccountManager.instance(this).isAnonymousMode());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldCallSuper;
        if (item.getItemId() == R.id.ride_on_photoline) {
            openRideOnPhotolineActivity();
            // The item is handled here, so true is returned without calling the base handler.
            shouldCallSuper = true;
        } else {
            shouldCallSuper = super.onOptionsItemSelected(item);
        }
        return shouldCallSuper;
    }

    /**
     * Shows the loading state and clears the list so it is rendered from scratch
     */
    private void resetAndShowLoading() {
        showLoadingView();
        startProgressActionAnimation();
        publishedIds.clear();
        itemViews.clear();
        participants.clear();
        // A reset sends no request itself. The next scheduled poll, now sent without a lid, brings
        // a list for InitialRenderer to draw whole.
        renderer = new InitialRenderer();
    }

    @Override
    public void onResponseReceive(Intent intent){
        // Any received intent stops the refresh animation, even one without the photoline extra.
        stopProgressActionAnimation();
        if (intent.hasExtra("ru.lorrevio.client.api.method.photoline.get.action")){
            PhotolineResponse resp = intent.getParcelableExtra("ru.lorrevio.client.api.method.photoline.get.action");
            SettingsManager settingsManager = MambaApplication.getSettings();
            // The balance is stored as a float and committed before the strip is redrawn.
            settingsManager.setUserBalance((float) resp.accountBalance);
            settingsManager.commitUpdates();
            applyParticipants(resp.participants);
            // placeCode is updated after rendering and applies to clicks from then on.
            placeCode = resp.placeCode;
        }
    }

    /**
     * Participants added from request 19 are already on top, so their lids are removed from
     * replies to keep them from being added again. The first non-empty reply after a reset is
     * drawn whole, and then the renderer switches to prepending.
     */
    private void applyParticipants(List<PhotolineParticipant> newParticipants) {
        // drop participants whose lid is among the published ids
        for (Integer lid : publishedIds){
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // scan; the caller's list is changed in place.
            Iterator<PhotolineParticipant> iterator = newParticipants.iterator();
            while (iterator.hasNext()){
                PhotolineParticipant p = iterator.next();
                if (p.lid == lid){
                    iterator.remove();
                }
            }
        }
        renderer.renderItems(newParticipants);
        // An empty first reply keeps InitialRenderer, so the next reply again redraws the whole
        // strip.
        if (renderer instanceof InitialRenderer && !participants.isEmpty())
            renderer = new NewItemsRenderer();
    }

    @Override
    public void onRefreshPressed() {
        resetAndShowLoading();
    }

    @Override
    public void onClick(View v) {
        // The tag is the participant id set in createItemView.
        Integer userId = (Integer)v.getTag();
        // A null tag, 0 or the signed-in user's own id opens nothing.
        if (userId != null && userId != 0 &&
                userId != MambaApplication.getSettings().getUserID()) {
            // 20 is the request code; onActivityResult handles only 19.
            openProfileForResult(userId, placeCode, 20);
        }
    }

    private View createItemView(PhotolineParticipant  participant) {
        // Inflated without a parent; the renderers add it to contentLayout.
        View view = inflater.inflate(R.layout.list_item_photoline, null, false);
        final ImageView photo = (ImageView)view.findViewById(R.id.iv_photo);
        final View progress = view.findViewById(R.id.progress);
        MambaUiUtils.setShadowDrawable(nameBackground, view.findViewById(R.id.view_shadow));
        // An empty photo URL becomes a bare scheme, so a request is still made and one of the
        // listener callbacks hides the spinner.
        Glide.with(this)
                .load(TextUtils.isEmpty(participant.photo)? "http://" : participant.photo)
                .listener(new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object o, Target target, boolean b) {
                        // The raw callbacks cast their arguments and forward them to the typed
                        // helpers below.
                        return hideProgressOnFailure(e, (String) o, target, b);
                    }

                    @Override
                    public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
                        return hideProgressOnReady((GlideDrawable) o, (String) o2, target, b, b2);
                    }

                    public boolean hideProgressOnFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource){
                        progress.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its usual failure handling for the
                        // target.
                        return false;
                    }

                    public boolean hideProgressOnReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
                        progress.setVisibility(View.GONE);
                        // Returning false lets Glide put the image into the target itself.
                        return false;
                    }
                })
                .into(photo);
        NameWithAgeTextView ageTextView = (NameWithAgeTextView) view.findViewById(R.id.tv_name_with_age);
        ageTextView.setName(participant.name);
        // A non-positive age leaves the age unset, so only the name shows.
        if (participant.age > 0) {
            ageTextView.setAge(String.valueOf(participant.age));
        }
        TextView greetingTextView = (TextView)view.findViewById(R.id.tv_comment);
        // The greeting is parsed as HTML; an empty greeting hides the view.
        greetingTextView.setVisibility(TextUtils.isEmpty(participant.greeting) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(participant.greeting)) {
            greetingTextView.setText(Html.fromHtml(participant.greeting));
        }
        // onClick reads this back as the profile to open.
        view.setTag(participant.id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 19: {
                // Replaces the filter list with the ids just published, and puts those
                // participants on top right away or, while the line is still loading, leaves them
                // to the next reply.
                if (resultCode == Activity.RESULT_OK) {
                    publishedIds.clear();
                    publishedIds = data.getIntegerArrayListExtra("EXTRA_PUBLISHED_IDS");
                    ArrayList<PhotolineParticipant> published = data.getParcelableArrayListExtra("EXTRA_PUBLISHED_PARTICIPANTS");
                    if (renderer instanceof InitialRenderer) {
                        // Still loading: the next reply draws the whole line, these places included.
                        publishedIds.clear();
                    } else {
                        renderer.renderItems(published);
                    }
                }
            }
        }
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_STATE_PARTICIPANTS = "participants.stored.key";

    interface ItemsRenderer {

        public void renderItems(List<PhotolineParticipant> participants);

    }

    /**
     * Clears every row, appends its argument to participants, then draws a row for each entry in
     * that field. Entries already held are therefore drawn again as well.
     */
    class InitialRenderer implements ItemsRenderer {

        private InitialRenderer() {
        }

        @Override
        public void renderItems(List<PhotolineParticipant> participants) {
            contentLayout.removeAllViews();
            photoViews.clear();
            PhotolineActivity.this.participants.addAll(participants);
            for (PhotolineParticipant participant : PhotolineActivity.this.participants){
                View itemView = createItemView(participant);
                itemViews.put(participant.lid, itemView);
                photoViews.add((ImageView)itemView.findViewById(R.id.iv_photo));
                contentLayout.addView(itemView);
            }
        }
    }

    /**
     * Prepends rows while keeping the strip length fixed.
     */
    class NewItemsRenderer implements ItemsRenderer {

        private NewItemsRenderer() {
        }

        @Override
        public void renderItems(List<PhotolineParticipant> newParticipants) {
            // Reversal example: strip [X, Y, Z] and new [A, B] become [B, A]. B replaces Z on top,
            // then A replaces Y, ending with [A, B, X]. The caller's list is reversed in place.
            Collections.reverse(newParticipants);
            for (PhotolineParticipant participant : newParticipants){
                int lastIndex = participants.size() - 1;
                // With an empty strip nothing is inserted, so new rows need InitialRenderer to
                // draw them first.
                if (lastIndex < 0) break;
                participants.remove(lastIndex);
                // Child index equals list index, so the bottom view is removed along with the
                // bottom entry.
                contentLayout.removeViewAt(lastIndex);
                participants.add(0, participant);
                View itemView = createItemView(participant);
                itemViews.put(participant.lid, itemView);
                contentLayout.addView(itemView, 0);
            }
        }
    }

}
