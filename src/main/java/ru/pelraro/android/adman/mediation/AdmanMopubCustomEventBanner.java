/*
 * Adapts Adman to MoPub banner mediation. The static config must run first and stores parameters
 * shared by every adapter instance. loadBanner creates one Adman per adapter on first use and
 * starts a load. The listener below turns Adman results into MoPub callbacks: completion starts
 * the standard_320x50 format and reports the banner, no ad maps to NO_FILL, errors map to
 * UNSPECIFIED, and a click is reported as a click plus leaving the app. onInvalidate destroys the
 * Adman and drops the MoPub listener.
 */
package ru.pelraro.android.adman.mediation;

import android.content.Context;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanListener;
import ru.pelraro.android.adman.AdmanParams;

/**
 * MoPub mediation adapter
 *
 * <pre>
 * To configure your app, call the static config method before any banner is loaded:
 *
 *     AdmanMopubCustomEventBanner.config(1, "YOUR_PAD_ID");
 *
 * </pre>
 */
public class AdmanMopubCustomEventBanner extends CustomEventBanner {
    /**
     * Static, so a later config call replaces the parameters for all instances.
     */
    private static AdmanParams params;
    private Adman adman;
    private CustomEventBannerListener listener;

    /**
     * Configure app
     *
     * @param slotId slot id
     * @param padId pad id
     */
    public static void config(int slotId, String padId) {
        params = new AdmanParams(slotId, padId);
        // only the standard 320x50 banner format
        params.addFormat("standard_320x50");
    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Fails fast when config has not been called.
        if (params == null) throw new IllegalStateException("You should call AdmanMopubCustomEventBanner.config method first");
        listener = customEventBannerListener;
        //Check if created in past
        if (adman == null) {
            // Later loads on the same adapter reuse this instance and its listener.
            adman = new Adman(context);
            adman.init(params);
            adman.setListener(admanListener);
        }
        adman.load();
    }

    @Override
    protected void onInvalidate() {
        if (adman != null) {
            adman.destroy();
            // Cleared so that a load after invalidation builds a fresh Adman.
            adman = null;
        }
        // Later Adman callbacks find a null listener and report nothing.
        listener = null;
    }

    private AdmanListener admanListener = new AdmanListener() {
        @Override
        public void onLoadComplete() {
            // Uses the same format string that config registered.
            adman.start("standard_320x50");
            if (listener != null) listener.onBannerLoaded(adman);
        }

        @Override
        public void onNoAd() {
            if (listener != null) listener.onBannerFailed(MoPubErrorCode.NO_FILL);
        }

        @Override
        public void onLoadError() {
            if (listener != null) listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }

        @Override
        public void onClick() {
            if (listener != null) {
                listener.onBannerClicked();
                // A click is reported to MoPub as also leaving the application.
                listener.onLeaveApplication();
            }
        }
    };
}
