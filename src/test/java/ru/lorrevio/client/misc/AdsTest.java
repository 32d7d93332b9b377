package ru.lorrevio.client.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.factories.RequestsFactory;
import ru.pelraro.android.adman.mediation.AdmanMopubCustomEventBanner;
import ru.pelraro.android.adman.views.CacheImageView;
import ru.pelraro.android.adman.views.FSView;
import ru.pelraro.android.adman.views.ShowcaseBannerView;
import standin.server.AdHandlers;
import standin.server.MiscHandlers;
import standin.server.StandInServer;

/**
 * The ad SDK: the store's install referrer (the app's one joined path), and the SDK's own jobs as
 * a caller runs them against the stand-in ad server: its data, the showcase and full-screen ads,
 * the banner view and the MoPub banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void noAdServer() {
        // Ads.server sets the URL through a static call, so without this reset it would outlive
        // the test and later tests would still reach this test's server.
        RequestsFactory.setServerUrl(null);
    }

    @Test
    public void storesInstallReferrerReachesTheAdServer() {
        StandInServer server = Ads.server();
        AppHost.launch();

        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));

        Ads.until(() -> !MiscHandlers.referrers(server).isEmpty());
        // Exactly one referrer was recorded, equal to the string that was broadcast.
        assertEquals(List.of("utm_source=store&utm_campaign=spring"), MiscHandlers.referrers(server));
    }

    @Test
    public void adapterLoadsTheSlotsSectionsAndSendsItsStatistics() {
        StandInServer server = Ads.server();
        // addBanner returns the banner's id, which is later used to look up the banner and to
        // match the server's records.
        String app = AdHandlers.addBanner(server, 1, "showcase", "Кофейня", 0xFF8D6E63, "market://details?id=coffee");
        String sale = AdHandlers.addBanner(server, 1, "fullscreen", "Распродажа", 0xFF1E88E5, "market://details?id=sale");
        AdmanAdapter adapter = new AdmanAdapter();
        adapter.init(RuntimeEnvironment.getApplication(), new AdmanParams(1, "main"));
        Ads.Updates updates = new Ads.Updates();
        adapter.setUpdateListener(updates);

        // update runs asynchronously: the listener must hear one "update" and no error.
        adapter.update();
        Ads.until(() -> !updates.told.isEmpty());
        assertEquals(List.of("update"), updates.told);
        assertEquals(1, adapter.getShowcaseSections().size());
        assertEquals("Кофейня", adapter.getShowcaseSection("showcase").getBanner(app).getTitle());
        assertEquals(1, adapter.getFullscreenSections().size());
        // The portrait image URL is the server's URL, then "/adman/image/", then the banner id.
        assertEquals(server.url() + "/adman/image/" + sale,
                adapter.getFullscreenSection("fullscreen").getBanner(sale).getPortraitImage().getUrl());

        // Each of these calls sends a record to the server, written as "show <id>" or "click
        // <id>". containsAll is used because the two requests may arrive in either order.
        adapter.adShowsHandler(app);
        adapter.handleClick(adapter.getFullscreenSection("fullscreen").getBanner(sale));
        Ads.until(() -> AdHandlers.records(server).size() == 2);
        assertTrue(AdHandlers.records(server).containsAll(List.of("show " + app, "click " + sale)));
        // The click also opens the banner's market link as an activity.
        assertEquals("market://details?id=sale",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedSlotEndsInOnError() {
        Ads.server();
        AdmanAdapter adapter = new AdmanAdapter();
        // No banner is registered on slot 9, so the server's 404 reaches onError as "HTTP 404" and
        // the adapter keeps no data.
        adapter.init(RuntimeEnvironment.getApplication(), new AdmanParams(9, "main"));
        Ads.Updates updates = new Ads.Updates();
        adapter.setUpdateListener(updates);

        adapter.update();
        Ads.until(() -> !updates.told.isEmpty());
        assertEquals(List.of("HTTP 404"), updates.told);
        assertFalse(adapter.hasData());
    }

    @Test
    public void showcaseAndFullScreenAdsShowTheirBannersWithImages() {
        StandInServer server = Ads.server();
        String app = AdHandlers.addBanner(server, 2, "showcase", "Кофейня", 0xFF8D6E63, "market://details?id=coffee");
        String sale = AdHandlers.addBanner(server, 2, "fullscreen", "Распродажа", 0xFF1E88E5, "market://details?id=sale");
        // This test uses slot 2, apart from the other tests' slots.
        AdmanParams params = new AdmanParams(2, "main");
        // The showcase drawn by the SDK's own views, and both ads in its dialog
        params.setUseNativeShowcase(true);
        params.setUseAppLayout(false);
        Adman adman = loaded(params);
        Ads.Events events = (Ads.Events) adman.getListener();

        adman.start("showcase");
        View showcase = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ShowcaseBannerView row = Ads.find(showcase, ShowcaseBannerView.class);
        assertEquals("Кофейня", row.getBanner().getTitle());
        // The showcase row's icon is loaded into a bitmap 96 pixels wide.
        assertEquals(96, ((BitmapDrawable) Ads.find(row, CacheImageView.class).getDrawable()).getBitmap().getWidth());
        Ads.until(() -> AdHandlers.records(server).contains("show " + app));
        row.performClick();
        Ads.until(() -> AdHandlers.records(server).contains("click " + app));

        adman.start("fullscreen");
        FSView fullScreen = Ads.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FSView.class);
        assertTrue(fullScreen.isShown());
        Ads.until(() -> AdHandlers.records(server).contains("show " + sale));
        fullScreen.getCloseButton().performClick();
        AppHost.settle();
        // Closing the full-screen ad dismisses the dialog that showed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The listener's whole sequence for the load, the showcase click and the full-screen close
        // is compared as a list, so its order matters.
        assertEquals(List.of("loaded", "click", "complete", "close", "complete"), events.told);
    }

    @Test
    public void fullScreenAdWithoutImagesOpensNoDialog() {
        StandInServer server = Ads.server();
        // The banner is registered with colour 0, which this test expects to give a banner without
        // images.
        AdHandlers.addBanner(server, 5, "fullscreen", "Распродажа", 0, "market://details?id=sale");
        AdmanParams params = new AdmanParams(5, "main");
        params.setUseAppLayout(false);
        Adman adman = loaded(params);

        adman.start("fullscreen");
        AppHost.settle();
        assertEquals(List.of("loaded", "no ad"), ((Ads.Events) adman.getListener()).told);
        // A null latest dialog means no dialog was shown at all during the test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerViewLoadsStartsPausesAndStops() throws Exception {
        StandInServer server = Ads.server();
        String id = AdHandlers.addBanner(server, 3, "standard_320x50", "Скидки недели", 0xFF43A047, "market://details?id=shop");
        Adman adman = loaded(new AdmanParams(3, "main"));
        Ads.Events events = (Ads.Events) adman.getListener();
        Ads.Page page = new Ads.Page(adman);

        // Starting the ad loads a javascript call to the page whose data names the format.
        adman.start("standard_320x50");
        assertEquals("standard_320x50", page.call().getJSONObject("data").getString("format"));
        page.send("{\"event\": \"onAdStart\", \"banners\": [\"" + id + "\"], \"format\": \"standard_320x50\"}");
        Ads.until(() -> AdHandlers.records(server).contains("show " + id));
        adman.pause();
        // pause, resume and stop each load a call to the page, read back as the last call's
        // method.
        assertEquals("pause", page.method());
        adman.resume();
        assertEquals("resume", page.method());
        page.send("{\"event\": \"onAdClick\", \"bannerId\": \"" + id + "\", \"format\": \"standard_320x50\"}");
        Ads.until(() -> AdHandlers.records(server).contains("click " + id));
        adman.stop();
        assertEquals("stop", page.method());
        adman.destroy();
        assertTrue(adman.isDestroyed());
        // The banner view tells the listener only about the load and the click.
        assertEquals(List.of("loaded", "click"), events.told);
    }

    @Test
    public void pauseReachesTheAdStartedAfterNoAd() throws Exception {
        StandInServer server = Ads.server();
        AdHandlers.addBanner(server, 3, "standard_320x50", "Скидки недели", 0xFF43A047, "market://details?id=shop");
        Adman adman = loaded(new AdmanParams(3, "main"));
        Ads.Page page = new Ads.Page(adman);

        // pause comes before the page answers, then the page reports no ad, and the second start
        // must still let a later pause reach the page.
        adman.start("standard_320x50");
        adman.pause();
        page.send("{\"event\": \"onNoAd\"}");
        adman.start("standard_320x50");
        assertEquals("standard_320x50", page.call().getJSONObject("data").getString("format"));
        adman.pause();
        assertEquals("pause", page.method());
    }

    @Test
    public void anExpandedBannerStoppedIsBackInItsPlaceWhenStartedAgain() throws Exception {
        StandInServer server = Ads.server();
        AdHandlers.addBanner(server, 3, "standard_320x50", "Скидки недели", 0xFF43A047, "market://details?id=shop");
        AdmanParams params = new AdmanParams(3, "main");
        params.setUseAppLayout(false);
        Adman adman = loaded(params);
        Ads.Page page = new Ads.Page(adman);
        adman.start("standard_320x50");
        // With setUseAppLayout(false), the expand event of 300 by 250 opens a dialog.
        page.send("{\"event\": \"onExpand\", \"width\": 300, \"height\": 250}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        adman.stop();
        AppHost.settle();
        // stop makes the SDK tell the page to collapse.
        assertEquals("collapse", page.method());
        adman.start("standard_320x50");
        View adView = (View) page.webView.getParent();
        // After starting again, the web view's container is back inside the Adman and visible.
        assertEquals(adman, adView.getParent());
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void mopubBannerLoadsAnAdmanBanner() throws Exception {
        StandInServer server = Ads.server();
        AdHandlers.addBanner(server, 4, "standard_320x50", "Скидки недели", 0xFF43A047, "market://details?id=shop");
        // The custom banner is configured statically for slot 4.
        AdmanMopubCustomEventBanner.config(4, "main");
        List<Object> told = new ArrayList<>();
        MoPub mopub = new MoPub();

        mopub.load(Robolectric.buildActivity(Activity.class).setup().get(), told);
        // The page of the Adman the adapter made, which MoPub gets once it has loaded
        Ads.Page page = new Ads.Page(ReflectionHelpers.getField(mopub, "adman"));
        assertEquals("init", page.load().getString("method"));
        page.send("{\"event\": \"onReady\"}");
        Ads.until(() -> !told.isEmpty());
        // The first thing told is the Adman view, passed to onBannerLoaded.
        assertTrue(told.get(0) instanceof Adman);
        assertEquals("standard_320x50", page.call().getJSONObject("data").getString("format"));
    }

    /** An Adman in an activity, loaded with the params, its page ready. */
    private static Adman loaded(AdmanParams params) {
        // The Adman is set as the activity's content so that it is attached before init and load.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adman adman = new Adman(activity);
        activity.setContentView(adman);
        adman.init(params);
        Ads.Events events = new Ads.Events();
        adman.setListener(events);
        adman.load();
        Ads.Page page = new Ads.Page(adman);
        // The page's first call is "init". Its onReady event lets the load complete, and the
        // listener must then have heard exactly "loaded". The params' slot therefore needs a
        // registered banner.
        assertEquals("init", page.load().optString("method"));
        page.send("{\"event\": \"onReady\"}");
        Ads.until(() -> !events.told.isEmpty());
        assertEquals(List.of("loaded"), events.told);
        return adman;
    }

    /** MoPub's part: it asks its custom banner to load and takes what it tells. */
    private static class MoPub extends AdmanMopubCustomEventBanner {
        /**
         * Calls the protected loadBanner with empty local and server extras, adding each
         * callback's argument or word to told in the order it arrives.
         */
        void load(Context context, List<Object> told) {
            loadBanner(context, new CustomEventBannerListener() {
                @Override
                public void onBannerLoaded(View bannerView) {
                    told.add(bannerView);
                }

                @Override
                public void onBannerFailed(MoPubErrorCode errorCode) {
                    told.add(errorCode);
                }

                @Override
                public void onBannerClicked() {
                    told.add("clicked");
                }

                @Override
                public void onLeaveApplication() {
                    told.add("left");
                }
            }, new HashMap<>(), new HashMap<>());
        }
    }
}
