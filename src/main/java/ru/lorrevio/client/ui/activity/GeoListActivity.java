/*
 * Lets the user drill down through a location hierarchy one level at a time and hands back the
 * chosen leaf location. Each level is fetched by starting DataService with a geolist request. The
 * reply arrives in onResponseReceive, is kept in geoListResponse and drawn by showGeoList. Tapping
 * a non-leaf item or the go-up button sets currentLocation and requests again, while tapping a
 * leaf item returns it and finishes. The response, the selected item and the location are kept in
 * the saved-state bundle, so onResume only fetches when no response is held.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.GeoItem;
import ru.lorrevio.client.model.response.GeoListResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.adapter.GeoListAdapter;

@ShowActionBar
public class GeoListActivity extends MambaActivity implements AdapterView.OnItemClickListener {

    /**
     * Compared with the caller's "classSimpleName" extra to choose which controller the request
     * names.
     */
    private static final String editProfileSimpleName = EditProfileActivity.class.getSimpleName();

    private TextView itemNameView;
    private Button goUpButton;
    private ListView listView;
    /**
     * Last level received from the service; it stays null until the first reply, which is what
     * makes onResume send the first request.
     */
    private GeoListResponse geoListResponse;
    /**
     * Item the user last tapped; its key and val become the returned "location" and
     * "locationName".
     */
    private GeoItem currentItem;
    /**
     * Location whose children are requested; when null, the request carries no bundle_get at all.
     */
    private String currentLocation = null;
    /**
     * "profile" when started from EditProfileActivity, otherwise "search"; sent with every request
     * that has a location.
     */
    private String controllerName = null;
    private boolean broadcastMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geo_list);

        initViews();

        Intent intent = getIntent();

        // In broadcast mode the chosen location is sent via a local broadcast instead of an activity result
        broadcastMode = "geolist.intent.action".equalsIgnoreCase(intent.getAction());

        String activityName = intent.getStringExtra("classSimpleName");

        // For example, an extra of "EditProfileActivity" gives "profile", while a missing extra
        // makes equals return false and gives "search".
        controllerName = editProfileSimpleName.equals(activityName) ? "profile" : "search";

        if (savedInstanceState != null) {
            geoListResponse = savedInstanceState.getParcelable("geoListResponse");
            currentItem = savedInstanceState.getParcelable("geoListCurrentItem");
            currentLocation = savedInstanceState.getString("geoListCurrentLocation");

        }

        // Restored data is drawn at once; without it the list stays empty until the request from
        // onResume returns.
        if (geoListResponse != null) {
            showGeoList();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the load when a response is held, so coming back to the activity or recreating it
        // keeps the level being browsed.
        if(geoListResponse == null){
            // The starting location comes from the caller only on the first load; later navigation
            // sets currentLocation directly.
            currentLocation = getIntent().getStringExtra("location");
            requestGeoList();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter("api.method.geolist.get.action");
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // The filter action and the extra key are the same string; broadcasts without that extra
        // are ignored.
        if (intent.hasExtra("api.method.geolist.get.action")) {
            geoListResponse = intent.getParcelableExtra("api.method.geolist.get.action");
            showGeoList();
        }
    }

    public void onGoUpClick(View view) {
        // Moves up by requesting the parent location of the level now on screen.
        currentLocation = geoListResponse.parentLocation;
        requestGeoList();
    }

    private void returnSelectedItem() {
        Intent intent = new Intent();
        intent.putExtra("location", currentItem.key);
        intent.putExtra("locationName", currentItem.val);

        // In broadcast mode the result goes out through LocalBroadcastManager with the same action
        // that started the activity; otherwise it goes to the caller through setResult.
        if (broadcastMode) {
            intent.setAction("geolist.intent.action");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // In result mode the location key is also set as the action, next to the extras.
            intent.setAction(currentItem.key);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onRetry() {
        requestGeoList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("geoListResponse", geoListResponse);
        outState.putParcelable("geoListCurrentItem", currentItem);
        outState.putString("geoListCurrentLocation", currentLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentItem = (GeoItem) parent.getItemAtPosition(position);
        // Leaf items end the selection; any other item becomes the next level to browse.
        if (currentItem.isLastLevel) {
            returnSelectedItem();
        } else {
            currentLocation = currentItem.key;
            requestGeoList();
        }

    }

    private void requestGeoList() {
        // Dialog 0 is shown before each request is sent.
        showDialog(0);
        Intent i = new Intent(this, DataService.class);
        i.setAction("api.method.geolist.get.action");
        // With no location, for example on a first load where the caller passed no "location"
        // extra, the service gets no location or controller.
        if(currentLocation!=null){
            Bundle bundleGet = new Bundle();
            bundleGet.putString("location", currentLocation);
            bundleGet.putString("controller", controllerName);
            i.putExtra("bundle_get", bundleGet);
        }
        startService(i);

    }

    private void showGeoList() {
        // A null or empty parentName hides the up button; otherwise the button shows the parent's
        // name.
        if (TextUtils.isEmpty(geoListResponse.parentName)) {
            goUpButton.setVisibility(View.GONE);
        } else {
            goUpButton.setText(geoListResponse.parentName);
            goUpButton.setVisibility(View.VISIBLE);
        }

        // At a level with no locationName the header is hidden and the up button is disabled, even
        // when it is visible.
        if (TextUtils.isEmpty(geoListResponse.locationName)) {
            itemNameView.setText("");
            itemNameView.setVisibility(View.GONE);
            goUpButton.setEnabled(false);
        } else {
            itemNameView.setText(geoListResponse.locationName);
            itemNameView.setVisibility(View.VISIBLE);
            goUpButton.setEnabled(true);
        }
        // A new adapter is built for each response and replaces the previous level's list.
        listView.setAdapter(new GeoListAdapter(GeoListActivity.this, geoListResponse.items));
        listView.setTextFilterEnabled(true);
    }

    private void initViews() {
        itemNameView = (TextView) findViewById(R.id.item_name);
        goUpButton = (Button) findViewById(R.id.go_up);
        listView = (ListView) findViewById(R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        // The ListView shows R.id.empty whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty));
    }

}
