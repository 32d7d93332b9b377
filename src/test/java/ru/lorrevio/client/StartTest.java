/*
 * Two Robolectric tests of which screen a launch from the launcher opens. A first launch with no
 * session must land on the login form. The second test signs in through the search helpers and
 * keeps the names on the results grid. It then clears the cookie manager, the API singleton and
 * the default cookie handler before launching again, and expects the results screen with the same
 * names.
 */
package ru.lorrevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.CookieHandler;
import java.util.List;

import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCookieManager;
import ru.lorrevio.client.search.Screens;
import ru.lorrevio.client.ui.activity.LoginActivity;
import ru.lorrevio.client.ui.activity.SerpActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartsOnTheLoginScreen() {
        Activity activity = AppHost.launch();

        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.btn_signin).isShown());
        assertTrue(activity.findViewById(R.id.edt_password).isShown());
    }

    @Test
    public void signedInUserStartsAgainOnTheResults() {
        // The names are kept so the second launch can be compared against them; an empty list
        // would make that comparison prove nothing.
        List<String> results = Screens.names(Screens.grid(Screens.signInAmong(10)));
        assertFalse(results.isEmpty());
        // The app's process ends: what it held in memory goes, its storage stays.
        ReflectionHelpers.setStaticField(MambaCookieManager.class, "instance", null);
        // ReflectionHelpers sets a static field by its declared name, so these names must match
        // the fields in the two classes.
        ReflectionHelpers.setStaticField(ApiFacade.class, "instance", null);
        // Dropping the JVM-wide cookie handler means no cookie from the first sign-in can be read
        // through it on the next launch.
        CookieHandler.setDefault(null);

        Activity activity = AppHost.launch();

        assertEquals(SerpActivity.class, activity.getClass());
        // List equality compares order too, so the grid must show the same members in the same
        // order.
        assertEquals(results, Screens.names(Screens.grid(activity)));
    }
}
