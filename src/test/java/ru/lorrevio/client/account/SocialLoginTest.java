/*
 * Tests of signing in through social networks from the login screen. signInAt taps a network's
 * button and checks that the social sign-in activity loaded the server's page for that vendor. It
 * then gets an OAuth code from the server and hands the redirect URL straight to the page's
 * WebViewClient, returning the activity in front. A member linked to that vendor's user lands on
 * the results, and an unlinked user is sent to the registration form. The VK button opens no
 * activity at all.
 */
package ru.lorrevio.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.activity.LoginSocialActivity;
import ru.lorrevio.client.ui.activity.RegistrationActivity;
import ru.lorrevio.client.ui.activity.SerpActivity;
import standin.server.Member;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Test
    public void signsInThroughASocialNetwork() {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        // Links are stored as "vendor:user", matching the vendor "mailru" and user "a1" passed to
        // signInAt below.
        anna.socialIds.add("mailru:a1");

        Activity activity = signInAt(R.id.btn_mailru, "mailru", "a1");

        assertEquals(SerpActivity.class, activity.getClass());
        assertEquals(anna, Accounts.signedIn());
    }

    @Test
    public void aNewSocialAccountFinishesItsRegistration() {
        // No member is linked to "yandex:y7", so the app must ask for a registration instead of
        // signing in.
        Activity activity = signInAt(R.id.btn_yandex, "yandex", "y7");
        assertEquals(RegistrationActivity.class, activity.getClass());

        Accounts.type(activity, "Имя", "Ольга");
        Accounts.pick(activity, "Пол", 1);
        Accounts.pick(activity, "Дата рождения", -1);
        Accounts.pick(activity, "Город", 0);
        // Only name, sex, birth date and city are filled; the social sign-up is sent without an
        // e-mail or password.
        activity.findViewById(R.id.btn_registration).performClick();
        AppHost.settle();

        assertEquals(SerpActivity.class, AppHost.current(activity).getClass());
        Member olga = Accounts.signedIn();
        assertEquals("Ольга", olga.name);
        // The new member carries the social link in the same "vendor:user" form.
        assertTrue(olga.socialIds.contains("yandex:y7"));
    }

    @Test
    public void vkSignsInWithoutTheSignInPage() {
        Activity login = AppHost.launch();
        login.findViewById(R.id.btn_vkontakte).performClick();
        AppHost.settle();

        // No activity was started from the login screen, so the VK sign-in does not go through the
        // page that the other networks use.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Opens the network's sign-in page from the login screen and lets it send the app on as the
     * network's user: the WebView does not load pages here, so the page's redirect is given to
     * the app's WebViewClient.
     */
    private static Activity signInAt(int button, String vendor, String user) {
        Activity activity = AppHost.launch();
        activity.findViewById(button).performClick();
        AppHost.settle();
        activity = AppHost.current(activity);
        assertEquals(LoginSocialActivity.class, activity.getClass());

        WebView page = activity.findViewById(R.id.webview_mamba);
        // The trailing slash is part of the URL, and the assertion compares it exactly with what
        // the page loaded.
        String url = AppHost.server().url() + "/social/" + vendor + "/";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The server issues the code for this vendor and user, which is how the sign-in learns
        // whose account it is.
        String code = AppHost.server().oauthCode(vendor, user);
        // For mailru the URL becomes the page URL plus "done/?code=<code>&provider=mailru"; the
        // client's return value is ignored, only its effect on the app is checked.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "done/?code=" + code + "&provider=" + vendor);
        AppHost.settle();
        return AppHost.current(activity);
    }
}
