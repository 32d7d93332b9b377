/*
 * Runs as a sticky service that connects a Google Play services location client and subscribes to
 * low-priority updates. Once connected, it stores the client's last fix as the reference without
 * sending it, then requests updates. Each update more accurate than 100 m goes through the
 * base-class filter, which may send and store it. Destroying the service removes the update
 * request and disconnects.
 */
package ru.lorrevio.client.service;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import ru.lorrevio.client.util.LogHelper;

public class LocationGoogleService extends AbstractLocation
        implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    //Milliseconds
    public static final long TIMEOUT_MINUTES = 90000 * 10;
    private static final String logTag = LocationGoogleService.class.getSimpleName();

    private LocationRequest locationRequest;
    private LocationClient locationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        connectToPlayServices();
        // START_STICKY lets the system recreate the service after killing it; repeated starts
        // reuse the one client and skip connect while it is connected or connecting.
        return START_STICKY;
    }

    private void connectToPlayServices() {
        LogHelper.d(logTag,"LocationGoogleService startGetLocation");
        // Without available Play services nothing is requested, and the service just stays
        // started.
        if(ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)) {

            if (locationClient == null) {
                locationClient = new LocationClient(this, this, this);
            }
            if (!locationClient.isConnected() && !locationClient.isConnecting()) {
                locationClient.connect();
            }
        } else {
            LogHelper.e(logTag,"unable to connect to google play services.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {

        LogHelper.d(logTag,"LocationGoogleService onConnected");
        if(!locationClient.isConnecting()) {
            try {

                // Stored but not sent, so later fixes are compared against it in processLocation
                // and may be dropped; an IllegalStateException here is logged and the update
                // request below still runs.
                saveLastLocation(locationClient.getLastLocation());
            } catch (IllegalStateException e) {
                LogHelper.e(logTag,"saveLocation",e);
            }
        }

        locationRequest = LocationRequest.create();
        // 90000 * 10 ms is 900,000 ms, i.e. 15 minutes for both the normal and the fastest
        // interval; PRIORITY_NO_POWER draws no power of its own and only receives fixes that other
        // requests produce.
        locationRequest.setInterval(TIMEOUT_MINUTES);
        locationRequest.setFastestInterval(TIMEOUT_MINUTES);
        locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        try {
            locationClient.requestLocationUpdates(locationRequest,this);
        } catch (IllegalStateException e) {
            LogHelper.e(logTag,"saveLocation",e);
        }
    }

    @Override
    public void onDisconnected() {
        LogHelper.e(logTag,"LocationGoogleService onDisconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogHelper.e(logTag,"LocationGoogleService onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        if(null != location) {
            LogHelper.d(logTag,
                    "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());
            // Only fixes with an accuracy radius under 100 m go further. processLocation then
            // drops a fix that is neither more accurate than the stored one nor far away from it.
            if(location.getAccuracy() < 100f) {
                processLocation(location);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
    }


    private void stopLocationUpdates() {
        // Updates are removed and the client disconnected only when it is connected; a client that
        // is still connecting is left as is.
        if(locationClient != null && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }
}
