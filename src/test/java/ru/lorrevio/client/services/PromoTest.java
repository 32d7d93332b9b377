/*
 * Tests the promo block in the side menu. With Russian resources, a banner held in the server's
 * state is shown and tapping it opens its page through a view intent. Without Russian resources
 * the block is gone. signInWithBanner adds both the member and the banner before signing in, so
 * they exist when the app loads them.
 */
package ru.lorrevio.client.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import standin.server.ServiceState;
import standin.server.StandInServer;

/** Job 26: the site's promo banners in the side menu. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Test
    @Config(qualifiers = "ru")
    public void aBannerTheServerGivesShowsInTheSideMenuAndOpensItsPage() {
        Activity serp = signInWithBanner();
        ((DrawerLayout) serp.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppHost.settle();
        View promo = serp.findViewById(R.id.app_menu_promo_block);
        // Ui.text fails the test when the header is not shown, so no assert is needed.
        Ui.text(promo, "ПРИЛОЖЕНИЯ");

        Ui.tap(promo, "Игра дня");

        Intent page = shadowOf(serp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is built on the server's own URL, so the tap leads to the server's
        // promo page.
        assertEquals(AppHost.server().url() + "/promo/1/", page.getDataString());
    }

    @Test
    public void promoIsShownOnlyInRussian() {
        Activity serp = signInWithBanner();

        // With default resources the whole block is GONE, not merely empty.
        assertEquals(View.GONE, serp.findViewById(R.id.app_menu_promo_block).getVisibility());
    }

    private static Activity signInWithBanner() {
        StandInServer server = AppHost.server();
        server.addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        ServiceState.of(server).addBanner("Игра дня");
        return AppHost.signIn("anna", "anna2024");
    }
}
