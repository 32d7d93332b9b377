/*
 * Tests of the sign-up form opened from the login screen. register fills each field by its title
 * through Accounts: it types the name, picks sex, birth date and city from dialogs, and types the
 * e-mail and password. It then sends the form and returns the activity in front. confirm types a
 * code and taps the OK menu item. The first test walks through sign-up, a wrong code, the right
 * code and a restart. The second checks that the server's errors land on the matching fields and
 * that no member is added.
 */
package ru.lorrevio.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.ui.activity.RegistrationActivity;
import ru.lorrevio.client.ui.activity.RegistrationConfirmActivity;
import ru.lorrevio.client.ui.activity.SerpActivity;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registersConfirmsAndSignsInAgain() {
        Activity activity = register("olga@example.com", "olga2024");
        assertEquals(RegistrationConfirmActivity.class, activity.getClass());
        // The confirm screen names the e-mail the code went to.
        assertTrue(AppHost.screenText(activity).contains("Код отправлен на olga@example.com"));
        // The server's member is looked up by the e-mail, which is how the test reads the code it
        // expects.
        Member olga = AppHost.server().member("olga@example.com");

        activity = confirm(activity, "0000");
        // The wrong code is reported on the code field itself and the confirm screen stays open.
        assertEquals("Неверный код", Accounts.comment(activity, "Код подтверждения"));

        // The code is read from the server's member, so this is the one it accepts.
        activity = confirm(activity, olga.confirmCode);
        assertEquals(MyProfileActivity.class, activity.getClass());
        assertEquals("Регистрация подтверждена", ShadowToast.getTextOfLatestToast());
        assertTrue(olga.confirmed);

        // Without the secret the next start signs in with the e-mail and password.
        AppHost.server().signOut(Accounts.session());
        // The session was ended just above, so reaching the results shows the app signed in again
        // on its own.
        assertEquals(SerpActivity.class, Accounts.restart().getClass());
        assertEquals(olga, Accounts.signedIn());
    }

    @Test
    public void theServersErrorsShowOnTheirFields() {
        // The e-mail is already taken and "anna" has 4 characters, under the 6 required, so one
        // reply must carry errors for two fields.
        AppHost.server().addMember("anna@example.com", "anna2024", "Анна", 27, "F", "Москва");

        Activity activity = register("anna@example.com", "anna");

        assertEquals(RegistrationActivity.class, activity.getClass());
        assertEquals("Этот e-mail уже зарегистрирован", Accounts.comment(activity, "E-mail"));
        assertEquals("Пароль должен быть не короче 6 символов", Accounts.comment(activity, "Пароль"));
        // Only the member added above exists, so the refused form created nothing on the server.
        assertEquals(1, AppHost.server().members().size());
    }

    /** Fills the registration form opened from the login screen and sends it. */
    private static Activity register(String email, String password) {
        Activity activity = AppHost.launch();
        activity.findViewById(R.id.btn_signup).performClick();
        AppHost.settle();
        activity = AppHost.current(activity);
        Accounts.type(activity, "Имя", "Ольга");
        // Index 1 of the sex list is picked; -1 for the date accepts the date the dialog offers;
        // index 0 is the first city.
        Accounts.pick(activity, "Пол", 1);
        Accounts.pick(activity, "Дата рождения", -1);
        Accounts.pick(activity, "Город", 0);
        Accounts.type(activity, "E-mail", email);
        Accounts.type(activity, "Пароль", password);
        activity.findViewById(R.id.btn_registration).performClick();
        AppHost.settle();
        return AppHost.current(activity);
    }

    private static Activity confirm(Activity activity, String code) {
        Accounts.type(activity, "Код подтверждения", code);
        // OK is a menu item rather than a view, so it is clicked through the activity's shadow.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        AppHost.settle();
        return AppHost.current(activity);
    }
}
