/*
 * Stand-in for MobileAppTracker's install/event tracker (not served). Written from the app's
 * callers only. Tracking is not rebuilt: calls are accepted and dropped, nothing goes over the
 * network.
 */
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
    }

    public void trackInstall() {
    }

    public void trackAction(String eventName) {
    }

    public void setAllowDuplicates(boolean allow) {
    }

    public void setDebugMode(boolean debug) {
    }
}
