/*
 * Robolectric tests that change the search settings and then check which members the next search
 * shows. Each test opens settings from a signed-in results screen with Screens.menu and edits a
 * field through its dialog or the place list. It then confirms with the OK menu item and returns
 * with Screens.finishTo before reading the results grid. The expected names come from
 * SearchResultsTest.names with a predicate over member fields. Because assertEquals compares
 * lists, the grid must match those names in the same order as well as the same set.
 */
package ru.lorrevio.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.GeoListActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

    @Test
    public void aChangedSettingChangesTheNextSearch() {
        Activity serp = Screens.signInAmong(120);
        Activity settings = Screens.menu(serp, R.id.settings);
        Screens.tap(settings, Screens.field(settings, "Ищу"));
        // Index 0 is the option that the field later shows as "Парня\n", and the predicate below
        // pairs it with gender "M".
        Screens.pick(Screens.dialog(settings, "single-choice-dialog"), 0);
        Screens.tap(settings, Screens.field(settings, "Возраст"));
        AlertDialog ages = Screens.dialog(settings, "range-select-dialog");
        ((NumberPicker) ages.findViewById(R.id.number_picker_min)).setValue(30);
        ((NumberPicker) ages.findViewById(R.id.number_picker_max)).setValue(45);
        // The picker values take effect only through the positive button, which is why the field
        // texts are checked after this tap.
        Screens.tap(settings, ages.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Парня\n", Screens.text(Screens.field(settings, "Ищу")));
        assertEquals("30 - 45\n", Screens.text(Screens.field(settings, "Возраст")));

        Screens.menu(settings, R.id.action_ok);
        Screens.finishTo(serp, settings);

        // The city is not changed in this test, so the predicate keeps "Москва". The age bounds
        // are inclusive to match the picker values 30 and 45.
        List<String> men = SearchResultsTest.names(m -> m.city.equals("Москва") && m.gender.equals("M")
                && m.age >= 30 && m.age <= 45);
        // This rules out a pass on nothing: an empty grid would also equal an empty expected list.
        assertFalse(men.isEmpty());
        assertEquals(men, Screens.names(Screens.grid(serp)));

        // Reopening settings checks that the choices were stored, not just applied to one search.
        settings = Screens.menu(serp, R.id.settings);
        assertEquals("Парня\n", Screens.text(Screens.field(settings, "Ищу")));
        assertEquals("30 - 45\n", Screens.text(Screens.field(settings, "Возраст")));
    }

    @Test
    public void thePlacePickedFromTheListIsSearched() {
        Activity serp = Screens.signInAmong(60);
        Activity settings = Screens.menu(serp, R.id.settings);
        Screens.tap(settings, Screens.field(settings, "Где искать"));
        // Option 1 of the place dialog opens the place list as a new screen on top of settings.
        Screens.pick(Screens.dialog(settings, "geo-select-dialog"), 1);
        Activity places = AppHost.current(settings);
        assertEquals(GeoListActivity.class, places.getClass());
        // The test pauses settings here and resumes it at the end. This gives settings the pause
        // and resume that switching to the list would bring, so it can reread the chosen place.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        ListView list = (ListView) places.findViewById(R.id.list);

        Screens.tapRow(places, list, "Казахстан");
        // Tapping a country descends into it, and go_up returns to the country level so another
        // country can be found in the same list.
        Screens.tap(places, places.findViewById(R.id.go_up));
        Screens.tapRow(places, list, "Беларусь");
        assertEquals("Беларусь", ((TextView) places.findViewById(R.id.item_name)).getText().toString());
        Screens.tapRow(places, list, "Минск");
        // Picking a city, not a country, is what closes the list.
        assertTrue(places.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertEquals("Минск\n", Screens.text(Screens.field(settings, "Где искать")));

        Screens.menu(settings, R.id.action_ok);
        Screens.finishTo(serp, settings);
        // Only the city is filtered, because gender and age keep their defaults in this test.
        assertEquals(SearchResultsTest.names(m -> m.city.equals("Минск")), Screens.names(Screens.grid(serp)));
    }

    @Test
    public void extendedSettingsAreLockedForAMemberWithoutVip() {
        Activity serp = Screens.signInAmong(10);
        Activity settings = Screens.menu(serp, R.id.settings);

        // The height field stays visible but disabled, and the form offers VIP instead.
        assertFalse(Screens.field(settings, "Рост от, см").isEnabled());
        assertTrue(Screens.text(settings.findViewById(R.id.form_container)).contains("Получить VIP-статус"));
    }

    @Test
    public void aVipMemberSearchesByHeight() {
        Activity serp = Screens.signInAmong(120, true);
        Activity settings = Screens.menu(serp, R.id.settings);
        ((TextView) Screens.field(settings, "Рост от, см")).setText("185");
        Screens.menu(settings, R.id.action_ok);
        Screens.finishTo(serp, settings);

        // The 185 typed into the field becomes an inclusive lower bound on height, and the city
        // stays "Москва".
        assertEquals(SearchResultsTest.names(m -> m.city.equals("Москва") && m.height >= 185),
                Screens.names(Screens.grid(serp)));
    }
}
