/*
 * Stand-in for InMobi's analytics (not served). Written from the app's callers only.
 * Analytics is not rebuilt: calls are accepted and dropped, nothing goes over the network.
 */
package com.inmobi.analytics;

import android.content.Context;

public final class InMobiAnalytics {

    private InMobiAnalytics() {
    }

    public static void startSession(Context context) {
    }

    public static void endSession() {
    }

    public static void reportCustomGoal(String goal) {
    }
}
