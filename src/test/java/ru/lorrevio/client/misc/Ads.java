package ru.lorrevio.client.misc;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.lorrevio.client.AppHost;
import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.AdmanListener;
import ru.pelraro.android.adman.factories.RequestsFactory;
import standin.server.StandInServer;

/**
 * For the ad SDK's tests and example: the stand-in ad server, waiting for the SDK's requests (they
 * run on threads of their own), and the banner page's part, which Robolectric's WebView, running
 * no JavaScript, does not play.
 */
final class Ads {

    private Ads() {
    }

    /** The stand-in server of this test, with the ad SDK pointed at its ad system's paths. */
    static StandInServer server() {
        StandInServer server = AppHost.server();
        RequestsFactory.setServerUrl(server.url() + "/adman/");
        return server;
    }

    /** Lets the app run until the condition holds; fails after 20 seconds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The ad SDK did not get there in time");
            }
            AppHost.settle();
        }
    }

    /** The first view of the class in the tree, or null. */
    static <T extends View> T find(View view, Class<T> cls) {
        return cls.cast(AppHost.find(view, cls::isInstance));
    }

    /** An AdmanAdapter's UpdateListener that notes what it is told. */
    static class Updates implements AdmanAdapter.UpdateListener {
        final List<String> told = new ArrayList<>();

        @Override
        public void onUpdate() {
            told.add("update");
        }

        @Override
        public void onError(String error) {
            told.add(error);
        }
    }

    /** An AdmanListener that notes what it is told. */
    static class Events extends AdmanListener {
        final List<String> told = new ArrayList<>();

        @Override
        public void onLoadComplete() {
            told.add("loaded");
        }

        @Override
        public void onLoadError() {
            told.add("load error");
        }

        @Override
        public void onNoAd() {
            told.add("no ad");
        }

        @Override
        public void onError() {
            told.add("error");
        }

        @Override
        public void onClick() {
            told.add("click");
        }

        @Override
        public void onClose() {
            told.add("close");
        }

        @Override
        public void onComplete() {
            told.add("complete");
        }
    }

    /**
     * The banner page in the SDK's WebView, played through the clients the SDK set on it: the page
     * finishing loading (its WebViewClient) and the page's events as the console messages its
     * script would log (its WebChromeClient). The SDK's calls to the page are the
     * javascript:AdmanJS.execute(...) URLs it loads.
     */
    static final class Page {
        final WebView webView;

        Page(View adman) {
            webView = find(adman, WebView.class);
        }

        /** Waits for the SDK to load the page, finishes loading it and returns the SDK's call then. */
        JSONObject load() {
            until(() -> shadowOf(webView).getLastLoadData() != null);
            webView.getWebViewClient().onPageFinished(webView, "about:blank");
            return call();
        }

        /** The SDK's last call to the page: {"method": ..., "data": {...}}. */
        JSONObject call() {
            String url = shadowOf(webView).getLastLoadedUrl();
            String prefix = "javascript:AdmanJS.execute(";
            if (url == null || !url.startsWith(prefix)) {
                return null;
            }
            try {
                return new JSONObject(url.substring(prefix.length(), url.length() - 1));
            } catch (JSONException e) {
                throw new AssertionError(url, e);
            }
        }

        /** The SDK's last call's method. */
        String method() {
            JSONObject call = call();
            return call == null ? null : call.optString("method");
        }

        /** An event of the page's script, e.g. {"event": "onReady"}. */
        void send(String event) {
            webView.getWebChromeClient().onConsoleMessage(
                    new ConsoleMessage(event, "about:blank", 1, ConsoleMessage.MessageLevel.LOG));
        }
    }
}
