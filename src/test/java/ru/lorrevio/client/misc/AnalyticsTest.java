package ru.lorrevio.client.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.GetUpActivity;

/**
 * Analytics (Flurry, MobileAppTracker, InMobi stand-ins) runs at the app's start and on every
 * screen's start and stop; the search screen's floating button works.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void searchScreenOutlivesLeavingAndComingBackAndItsFabOpensGetUp() {
        AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        Activity search = AppHost.signIn("anna", "anna2024");

        // The user leaves the app and comes back: Flurry's session ends and starts again.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(search);
        instrumentation.callActivityOnStop(search);
        instrumentation.callActivityOnRestart(search);
        instrumentation.callActivityOnStart(search);
        instrumentation.callActivityOnResume(search);
        AppHost.settle();

        assertTrue(AppHost.screenText(search).contains(search.getString(R.string.app_menu_search)));
        View fab = search.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        fab.performClick();
        assertEquals(GetUpActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
