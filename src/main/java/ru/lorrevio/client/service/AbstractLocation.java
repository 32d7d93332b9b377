/*
 * Shared base for the location services: processLocation compares an incoming fix with the one
 * stored in the app settings and, when it passes, hands the coordinates to DataService and stores
 * the fix as the new reference. Subclasses obtain fixes and call processLocation, or call
 * saveLastLocation alone to store a fix without sending it.
 */
package ru.lorrevio.client.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.util.LogHelper;

public abstract class AbstractLocation extends Service {

    private static final String logTag = AbstractLocation.class.getSimpleName();

    protected void sendToServer(Location loc) {
        if (loc == null) {
            LogHelper.d(logTag, "sendToServer(); Location is NULL - skipping");
            return;
        }
        String lat = String.valueOf(loc.getLatitude());
        String lon = String.valueOf(loc.getLongitude());
        LogHelper.d(logTag, "Sending to server lat=" + lat + " lon=" + lon);
        // The coordinates travel as strings in a bundle under "bundle_post"; the send time is
        // recorded right after the start request, not after any server reply.
        Intent serviceIntent = new Intent(this, DataService.class);
        serviceIntent.setAction("api.method.usercoords.post.action");
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat);
        bundle.putString("lng", lon);
        bundle.putString("type", "gps");
        serviceIntent.putExtra("bundle_post", bundle);
        startService(serviceIntent);
        MambaApplication.getSettings().setLastTimeLocationSent(System.currentTimeMillis());
    }

    protected void saveLastLocation(Location loc) {
        MambaApplication.getSettings().setLocation(loc);
        MambaApplication.getSettings().commitUpdates();

    }

    /**
     * A fix is sent and stored when nothing is stored yet, when its accuracy radius is strictly
     * smaller, or when it lies farther from the stored fix than both accuracy radii together.
     */
    protected void processLocation(Location loc) {
        if (loc == null) {
            LogHelper.e(logTag,"location is null, skip saving");
        } else {
            Location lastLocation = MambaApplication.getSettings().getLocation();
            // Example: the stored fix is 20 m accurate and the new fix is 30 m accurate and 60 m
            // away; 30 is not smaller than 20, but 60 exceeds 20 + 30, so the fix is sent and
            // stored.
            if (lastLocation == null || lastLocation.getAccuracy() > loc.getAccuracy()
                    || lastLocation.distanceTo(loc) > lastLocation.getAccuracy() + loc.getAccuracy()) {
                sendToServer(loc);
                saveLastLocation(loc);
            }
        }
    }
}
