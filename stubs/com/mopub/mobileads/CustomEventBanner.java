/*
 * Stand-in for MoPub's custom banner event base (not served). Written from the app's callers
 * only. There is no MoPub SDK to drive a subclass: the app's adapter compiles against this, and
 * a test may call loadBanner / onInvalidate itself.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    /** How a custom banner reports back to MoPub. */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onLeaveApplication();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
