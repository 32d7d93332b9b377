/*
 * Tests of signing in with login and password. Before each test the member "anna" is added to the
 * app's server. Each test drives the login form through AppHost.signIn and checks the activity it
 * ends on. Through Accounts, it then checks which member the server has signed in on the app's
 * session cookie. The restart tests sign in once and may end the server session or change the
 * password. Accounts.restart then clears the cookies, and the test checks whether the app signs
 * back in without the form.
 */
package ru.lorrevio.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.ui.activity.LoginActivity;
import ru.lorrevio.client.ui.activity.SerpActivity;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Member anna;

    @Before
    public void setUp() {
        // signIn in each test must match these credentials exactly: login "anna", password
        // "anna2024".
        anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
    }

    @Test
    public void signsInWithLoginAndPassword() {
        assertEquals(SerpActivity.class, AppHost.signIn("anna", "anna2024").getClass());
        assertEquals(anna, Accounts.signedIn());
        // Only the values of the "mamba" preferences are searched, so this checks the password is
        // not kept there as plain text.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mamba", 0).getAll().containsValue("anna2024"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        assertEquals(LoginActivity.class, AppHost.signIn("anna", "anna2025").getClass());
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.signedIn());
    }

    @Test
    public void aFailedLoginShowsAnError() {
        // Every login POST now gets a 500 with an empty body, so the app takes its generic error
        // path rather than the wrong-password path.
        AppHost.server().on("POST login", call -> {
            call.send(500, "application/json", new byte[0]);
            return null;
        });

        assertEquals(LoginActivity.class, AppHost.signIn("anna", "anna2024").getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The failure shows as a dialog with a fixed message, unlike the wrong password, which
        // shows the server's text as a toast.
        assertEquals("Произошла ошибка. Попробуйте ещё раз", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void nextStartSignsInAgainWithTheSavedSecret() {
        AppHost.signIn("anna", "anna2024");

        assertEquals(SerpActivity.class, Accounts.restart().getClass());
        assertEquals(anna, Accounts.signedIn());
    }

    @Test
    public void nextStartSignsInWithTheAndroidAccountWhenTheSecretIsGone() {
        AppHost.signIn("anna", "anna2024");
        // With the server session ended and the cookies cleared by the restart, the old session
        // cannot carry the sign-in.
        AppHost.server().signOut(Accounts.session());

        assertEquals(SerpActivity.class, Accounts.restart().getClass());
        assertEquals(anna, Accounts.signedIn());
    }

    @Test
    public void nextStartAsksToSignInWhenThePasswordChangedElsewhere() {
        AppHost.signIn("anna", "anna2024");
        AppHost.server().signOut(Accounts.session());
        // Changing the password on the server's member makes any credentials the app kept fail, so
        // the restart must stop at the login form.
        anna.password = "anna2025";

        assertEquals(LoginActivity.class, Accounts.restart().getClass());
        assertNull(Accounts.signedIn());
    }
}
