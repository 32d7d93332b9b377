/*
 * Covers the events tab of profiles: choosing an event in the feed for one's own profile, showing
 * another member's events, an event with only an end date, reusing the kept feed, and leaving an
 * event. The server's per-member event-id sets are both seeded and checked. A feed choice reaches
 * the profile only through Screens.finishTo, which delivers the result as Android would.
 */
package ru.lorrevio.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.search.Screens;
import ru.lorrevio.client.ui.activity.EventsSearchActivity;
import standin.server.Member;
import standin.server.SearchHandlers;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void anEventChosenInTheFeedShowsOnMyProfile() {
        Activity my = myEvents();
        Activity feed = Screens.tap(my, my.findViewById(R.id.button_add_new_event));
        assertEquals(EventsSearchActivity.class, feed.getClass());
        ListView list = (ListView) feed.findViewById(R.id.fragment_events_list_view);
        // The feed holds five events from the server.
        assertEquals(5, list.getAdapter().getCount());

        ((SearchView) feed.findViewById(R.id.action_search)).setQuery("марафон", false);
        AppHost.settle();
        assertEquals(1, list.getAdapter().getCount());
        Screens.tapRow(feed, list, "Городской марафон");
        // Picking a row finishes the feed, but the result reaches the paused profile only through
        // finishTo.
        assertTrue(feed.isFinishing());
        Screens.finishTo(my, feed);

        // Event 3 is the marathon, now the member's only event.
        assertEquals(Collections.singleton(3), AppHost.server().member("anna").events);
        assertTrue(AppHost.screenText(my).contains("Городской марафон"));
    }

    @Test
    public void aMembersEventsShowOnTheirProfile() {
        Activity serp = Screens.signInAmong(20);
        Member m = Screens.member(serp, 0);
        synchronized (AppHost.server()) {
            // Ids 1 and 2 are added under the server lock before the profile opens, so its events
            // tab loads them; their names are the ones asserted below.
            m.events.addAll(Arrays.asList(1, 2));
        }
        Activity profile = Screens.open(serp, 0);
        Screens.tab(profile, "СОБЫТИЯ");

        String shown = AppHost.screenText(profile);
        assertTrue(shown.contains("Джазовый вечер"));
        assertTrue(shown.contains("Выставка современного искусства"));
    }

    @Test
    public void anEventWithOnlyAnEndDateShows() {
        Activity serp = Screens.signInAmong(20);
        // This handler replaces the server's answer for any member's events with one event whose
        // period has an end and no start.
        AppHost.server().on("GET users/{anketaId}/events", call -> (JsonObject) new JsonParser().parse(
                "{\"isAuth\": true, \"errorCode\": -1, \"events\": [{\"id\": 2, \"name\": \"Выставка\","
                        + " \"location\": \"Манеж\", \"period\": {\"end\": \"2027-04-20T18:00:00+0300\"}}]}"));
        Activity profile = Screens.open(serp, 0);
        Screens.tab(profile, "СОБЫТИЯ");

        assertTrue(AppHost.screenText(profile).contains("Выставка"));
    }

    /** The server answers an unchanged version with no events: the list is the one kept. */
    @Test
    public void theFeedOpenedAgainListsTheEventsKeptFromTheFirstTime() {
        Activity my = myEvents();
        Activity feed = Screens.tap(my, my.findViewById(R.id.button_add_new_event));
        feed.finish();
        // After the first opening, the settings keep the server's events version, so the second
        // request takes the path where the server answers that same version with no events.
        assertEquals(SearchHandlers.EVENTS_VERSION, MambaApplication.getSettings().getEventsCacheVersion());
        feed = Screens.tap(my, my.findViewById(R.id.button_add_new_event));

        assertEquals(5, ((ListView) feed.findViewById(R.id.fragment_events_list_view)).getAdapter().getCount());
    }

    @Test
    public void aSelectedEventIsLeft() {
        Activity my = myEvents();
        synchronized (AppHost.server()) {
            AppHost.server().member("anna").events.addAll(Arrays.asList(1, 2));
        }
        // Events added on the server appear on the profile only after menu item 100611 is chosen.
        Screens.menu(my, 100611);
        ListView list = (ListView) my.findViewById(R.id.user_events_list);
        // Tapping the first row's root selects it, and the actions panel then removes that event,
        // leaving only id 2.
        Screens.tap(my, list.getChildAt(0).findViewById(R.id.view_root));
        Screens.tap(my, my.findViewById(R.id.lv_actions_panel));

        // Set equality compares contents only, so a LinkedHashSet matches whatever set type the
        // server keeps.
        assertEquals(new LinkedHashSet<>(Collections.singleton(2)), AppHost.server().member("anna").events);
        assertFalse(AppHost.screenText(my).contains("Джазовый вечер"));
        assertTrue(AppHost.screenText(my).contains("Выставка современного искусства"));
    }

    /** Anna's profile opened from the side menu, on its events tab. */
    private static Activity myEvents() {
        // No other members are created; the side menu button then leads to the signed-in member's
        // own profile.
        Activity serp = Screens.signInAmong(0);
        Activity my = Screens.tap(serp, serp.findViewById(R.id.btn_menu_profile));
        Screens.tab(my, "СОБЫТИЯ");
        return my;
    }
}
