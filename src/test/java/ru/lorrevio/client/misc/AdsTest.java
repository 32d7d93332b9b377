package ru.lorrevio.client.misc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.pelraro.android.adman.factories.RequestsFactory;
import standin.server.MiscHandlers;
import standin.server.StandInServer;

/**
 * The app reaches the ad SDK only through its install referrer receiver: the store's referrer
 * broadcast goes on to the ad system's server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void noAdServer() {
        RequestsFactory.setServerUrl(null);
    }

    @Test
    public void storesInstallReferrerReachesTheAdServer() throws InterruptedException {
        StandInServer server = AppHost.server();
        RequestsFactory.setServerUrl(server.url() + "/adman/");
        AppHost.launch();

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));

        List<String> referrers = Collections.emptyList();
        for (long end = System.currentTimeMillis() + 10000; referrers.isEmpty() && System.currentTimeMillis() < end; ) {
            AppHost.settle();
            referrers = MiscHandlers.referrers(server);
        }
        assertEquals(Collections.singletonList("utm_source=store&utm_campaign=spring"), referrers);
    }
}
