/*
 * Checks how the app handles a member the server marks as deleted or blocked. Signing in still
 * succeeds, but opening one's own profile from the menu lands on a restore screen or a blocked
 * screen. openMyProfile taps the profile menu button, lets pending work run with AppHost.settle
 * and returns the activity now in front. Each test then follows that screen's button to the login
 * screen and checks what the server and a restart see.
 */
package ru.lorrevio.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.LoginActivity;
import ru.lorrevio.client.ui.activity.MyProfileActivity;
import ru.lorrevio.client.ui.activity.RestoreProfileActivity;
import ru.lorrevio.client.ui.activity.UserBlockedActivity;
import standin.server.Member;

/** A deleted or blocked member: the server refuses the calls after the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStateTest {

    @Test
    public void aDeletedProfileIsRestored() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        anna.deleted = true;

        Activity activity = openMyProfile(AppHost.signIn("anna", "anna2024"));
        assertEquals(RestoreProfileActivity.class, activity.getClass());
        activity.findViewById(R.id.restore_profile_btn).performClick();
        AppHost.settle();

        // Restoring sends the app back to the login screen and clears the flag on the server's
        // member.
        assertEquals(LoginActivity.class, AppHost.current(activity).getClass());
        assertFalse(anna.deleted);
        // A plain launch must reach a screen that has the profile menu button, so the app signs in
        // by itself; the profile then opens normally.
        assertEquals(MyProfileActivity.class, openMyProfile(AppHost.launch()).getClass());
    }

    @Test
    public void aBlockedMemberCanOnlyLogOut() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        anna.blocked = true;

        Activity activity = openMyProfile(AppHost.signIn("anna", "anna2024"));
        assertEquals(UserBlockedActivity.class, activity.getClass());
        activity.findViewById(R.id.logout_button).performClick();
        AppHost.settle();

        activity = AppHost.current(activity);
        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals("Вы вышли из анкеты", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.signedIn());
        // The login screen still offers the login signed in with before.
        AutoCompleteTextView login = activity.findViewById(R.id.edt_username);
        // The first suggestion of the login field's adapter is the login used before the logout.
        assertEquals("anna", login.getAdapter().getItem(0));
        // After the logout a restart stays on the login form, so the app no longer signs in by
        // itself.
        assertEquals(LoginActivity.class, Accounts.restart().getClass());
    }

    /**
     * The tap starts another activity, so the caller gets AppHost.current of the one passed in
     * rather than that activity itself.
     */
    private static Activity openMyProfile(Activity activity) {
        activity.findViewById(R.id.btn_menu_profile).performClick();
        AppHost.settle();
        return AppHost.current(activity);
    }
}
