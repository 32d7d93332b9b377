package ru.lorrevio.client.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.AppHost;
import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.views.CacheImageView;
import ru.pelraro.android.adman.views.FSView;
import ru.pelraro.android.adman.views.ShowcaseBannerView;
import standin.server.AdHandlers;
import standin.server.StandInServer;

/**
 * The ad SDK's example (README: the ad SDK), run like the start runner and not part of the test
 * run. It does a caller's part against the stand-in ad server: points the SDK at it, registers a
 * showcase, a full-screen ad and a banner on a slot, then in an activity loads an Adman from the
 * slot and shows each, printing what was shown and what the server recorded. The banner's page
 * would run the ad network's script, which Robolectric's WebView does not: that part is played
 * through the clients the SDK set on its WebView (Ads.Page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsExample {

    private static final int SLOT = 1;

    @Test
    public void run() throws Exception {
        StandInServer server = Ads.server();
        System.out.println("Stand-in ad server: " + server.url() + "/adman/");
        Map<String, String> titles = new HashMap<>();
        titles.put(AdHandlers.addBanner(server, SLOT, "showcase", "Кофейня", 0xFF8D6E63, "market://details?id=coffee"), "Кофейня");
        titles.put(AdHandlers.addBanner(server, SLOT, "showcase", "Такси", 0xFFFDD835, "market://details?id=taxi"), "Такси");
        titles.put(AdHandlers.addBanner(server, SLOT, "fullscreen", "Распродажа", 0xFF1E88E5, "market://details?id=sale"), "Распродажа");
        titles.put(AdHandlers.addBanner(server, SLOT, "standard_320x50", "Скидки недели", 0xFF43A047, "market://details?id=shop"), "Скидки недели");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adman adman = new Adman(activity);
        activity.setContentView(adman);
        AdmanParams params = new AdmanParams(SLOT, "main");
        // The showcase drawn by the SDK's own views; the showcase and full-screen ad in its dialog
        params.setUseNativeShowcase(true);
        params.setUseAppLayout(false);
        adman.init(params);
        Ads.Events events = new Ads.Events();
        adman.setListener(events);

        adman.load();
        Ads.Page page = new Ads.Page(adman);
        JSONObject data = page.load().getJSONObject("data");
        page.send("{\"event\": \"onReady\"}");
        Ads.until(() -> !events.told.isEmpty());
        System.out.println("Loaded: " + events.told);

        adman.start("showcase");
        AppHost.settle();
        System.out.println("Showcase:");
        ViewGroup rows = (ViewGroup) Ads.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ShowcaseBannerView.class).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            Bitmap icon = ((BitmapDrawable) Ads.find(row, CacheImageView.class).getDrawable()).getBitmap();
            System.out.println("  " + Ads.find(row, TextView.class).getText() + ", icon " + image(icon));
        }
        rows.getChildAt(0).performClick();
        System.out.println("  clicked the first app: opened " + opened());

        adman.start("fullscreen");
        AppHost.settle();
        FSView fullScreen = Ads.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FSView.class);
        Bitmap shown = Bitmap.createBitmap(fullScreen.getWidth(), fullScreen.getHeight(), Bitmap.Config.ARGB_8888);
        fullScreen.draw(new Canvas(shown));
        System.out.println("Full screen: " + image(shown) + ", close button "
                + (fullScreen.getCloseButton().isShown() ? "shown" : "hidden"));
        fullScreen.getCloseButton().performClick();
        AppHost.settle();

        adman.start("standard_320x50");
        // The page's part: it shows the first banner of the format it is asked to start
        String format = page.call().getJSONObject("data").getString("format");
        JSONObject banner = data.getJSONObject(format).getJSONArray("banners").getJSONObject(0);
        String id = banner.getString("id");
        page.send(new JSONObject().put("event", "onAdStart").put("banners", new JSONArray().put(id))
                .put("format", format).toString());
        System.out.println("Banner (" + format + ", in its page): " + banner.getString("title") + ", image "
                + banner.getString("imageLink"));
        page.send(new JSONObject().put("event", "onAdClick").put("bannerId", id).put("format", format).toString());
        System.out.println("  clicked: opened " + opened());
        adman.stop();
        adman.destroy();
        System.out.println("Told the listener: " + events.told);

        Ads.until(() -> AdHandlers.records(server).size() == 6);
        System.out.println("The ad server recorded:");
        for (String record : AdHandlers.records(server)) {
            String[] typeAndId = record.split(" ");
            System.out.println("  " + typeAndId[0] + " " + titles.get(typeAndId[1]));
        }
    }

    /** Size and colour (at its centre) of an image. */
    private static String image(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + String.format("#%06X",
                bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
    }

    /** The link the SDK opened last. */
    private static String opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? "nothing" : intent.getDataString();
    }
}
