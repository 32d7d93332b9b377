/*
 * Stand-in for Google Play location's listener (not served). Written from the app's callers only.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
