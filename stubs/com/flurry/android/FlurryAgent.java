/*
 * Stand-in for Flurry's analytics agent (not served). Written from the app's callers only.
 * Analytics is not rebuilt: calls are accepted and dropped, nothing goes over the network.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
