/*
 * Stand-in for InMobi's SDK entry point (not served). Written from the app's callers only.
 * Analytics is not rebuilt: calls are accepted and dropped, nothing goes over the network.
 */
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Context context, String appId) {
    }
}
