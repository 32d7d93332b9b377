/*
 * Exercises editing one's own profile. Fields are found by their titles through Screens.field and
 * dialogs by fragment tag, and a change must reach the server before it shows on the profile. One
 * test saves a full change; the other checks that invalid input keeps the form open and leaves the
 * server member untouched.
 */
package ru.lorrevio.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.search.Screens;
import ru.lorrevio.client.ui.activity.MyProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Test
    public void aSavedChangeShowsOnMyProfile() {
        Activity serp = Screens.signInAmong(0);
        Activity my = Screens.tap(serp, serp.findViewById(R.id.btn_menu_profile));
        assertEquals(MyProfileActivity.class, my.getClass());
        assertTrue(AppHost.screenText(my).contains("Анна, 27"));

        Activity edit = Screens.menu(my, R.id.action_edit_profile);
        ((TextView) Screens.field(edit, "Имя")).setText("Аня");
        ((TextView) Screens.field(edit, "О себе")).setText("Люблю кино и джаз");
        ((TextView) Screens.field(edit, "Рост, см")).setText("168");
        Screens.tap(edit, Screens.field(edit, "Интересы"));
        // pick selects item 1 of the interests list and presses OK when shown; that item later
        // appears on the profile as "Музыка" (music).
        Screens.pick(Screens.dialog(edit, "multi-choice-dialog"), 1);
        String birth = Screens.text(Screens.field(edit, "Дата рождения"));
        Screens.tap(edit, Screens.field(edit, "Дата рождения"));
        AlertDialog cancelled = Screens.dialog(edit, "calendar-dialog");
        ((DatePicker) cancelled.findViewById(R.id.date_picker)).updateDate(1985, 0, 1);
        // A date changed in the picker and then cancelled must leave the field text as it was.
        Screens.tap(edit, cancelled.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(birth, Screens.text(Screens.field(edit, "Дата рождения")));
        Screens.tap(edit, Screens.field(edit, "Дата рождения"));
        AlertDialog calendar = Screens.dialog(edit, "calendar-dialog");
        ((DatePicker) calendar.findViewById(R.id.date_picker)).updateDate(1990, 4, 20);
        Screens.tap(edit, calendar.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1990-05-20\n", Screens.text(Screens.field(edit, "Дата рождения")));

        Screens.menu(edit, R.id.action_ok);
        assertEquals("Анкета сохранена", ShadowToast.getTextOfLatestToast());
        // finishTo delivers the edit screen's result to the paused profile, which then shows the
        // saved values.
        Screens.finishTo(my, edit);

        // Age is the number of whole years since 20 May 1990 at run time, so a run one day before
        // the birthday gives one year less than a run on it.
        int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
        String shown = AppHost.screenText(my);
        for (String text : new String[]{"Аня, " + age, "Люблю кино и джаз", "168 см", "Музыка"}) {
            assertTrue(text, shown.contains(text));
        }
    }

    @Test
    public void wrongValuesComeBackOnTheirFieldsAndNothingIsSaved() {
        Activity serp = Screens.signInAmong(0);
        Activity my = Screens.tap(serp, serp.findViewById(R.id.btn_menu_profile));
        Activity edit = Screens.menu(my, R.id.action_edit_profile);
        ((TextView) Screens.field(edit, "Имя")).setText(" ");
        ((TextView) Screens.field(edit, "Вес, кг")).setText("300");
        Screens.menu(edit, R.id.action_ok);

        assertFalse(edit.isFinishing());
        String form = Screens.text(edit.findViewById(R.id.form_container));
        assertTrue(form.contains("Укажите имя"));
        assertTrue(form.contains("Укажите число от 30 до 250"));
        assertEquals("Анна", AppHost.server().member("anna").name);
        // The server member keeps its old name and a weight of 0, as before the edit.
        assertEquals(0, AppHost.server().member("anna").weight);
    }
}
