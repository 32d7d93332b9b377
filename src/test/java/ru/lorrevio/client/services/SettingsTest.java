/*
 * Tests for the settings forms, the choice of API server, rating the app and the
 * forgotten-password page. Setup adds one member whose login is an e-mail. emailSettings opens the
 * e-mail form from the settings menu, and save taps OK and returns the screen text. rate opens the
 * vote dialog and taps a star. cornerTaps and touch send tap events at set coordinates. apiUrl
 * reads the base API address from the ServerInfo singleton, which the server choice changes.
 */
package ru.lorrevio.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.ServerInfo;
import ru.lorrevio.client.ui.activity.RateComplaintActivity;
import ru.lorrevio.client.ui.activity.WebActivity;
import standin.server.Member;
import standin.server.StandInServer;

/** Job 25: settings, the API server, web pages, rating the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    private Member anna;

    @Before
    public void addMember() {
        server = AppHost.server();
        anna = server.addMember("anna@example.com", "anna2024", "Анна", 27, "F", "Москва");
    }

    @Test
    public void aSavedSettingIsReadBackChanged() {
        Activity form = emailSettings();
        ((TextView) form.findViewById(R.id.edt_value)).setText("anna.new@example.com");
        // Pausing and resuming before saving checks that the typed value is kept rather than
        // reloaded from the stored setting.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        save(form);

        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // A new launch, not a new sign-in, reaches the form again, so the field shows what the
        // save stored.
        form = emailSettings(AppHost.launch());
        assertEquals("anna.new@example.com", ((TextView) form.findViewById(R.id.edt_value)).getText().toString());
    }

    @Test
    public void aWrongOrTakenEmailIsNotSaved() {
        server.addMember("olga@example.com", "olga2024", "Ольга", 25, "F", "Москва");
        Activity form = emailSettings();

        ((TextView) form.findViewById(R.id.edt_value)).setText("anna.example.com");
        // "anna.example.com" has no "@" and is rejected with the prompt to enter an e-mail.
        assertTrue(save(form).contains("Укажите e-mail"));
        ((TextView) form.findViewById(R.id.edt_value)).setText("olga@example.com");
        // A well-formed address already used by another member is rejected too.
        assertTrue(save(form).contains("Этот e-mail уже зарегистрирован"));

        assertFalse(form.isFinishing());
        // Neither bad value reaches the member: the form stays open and the stored e-mail is
        // unchanged.
        assertEquals("anna@example.com", anna.email);
    }

    @Test
    public void theCornerTapsChooseTheApiServerOrACustomOne() {
        Activity login = AppHost.launch();
        View screen = login.findViewById(R.id.page_data);

        cornerTaps(screen);
        ListView servers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Row 1 of the server list is the one expected to select ServerInfo.URL.DEV_URL, as the
        // assert below checks.
        servers.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(apiUrl().startsWith("http://" + ServerInfo.URL.DEV_URL + "/v"));

        cornerTaps(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView url = (TextView) dialog.findViewById(R.id.edt_api_url);
        touch(url, 1, 1);
        url.setText(" ");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A blank address keeps the dialog open and does not change the server.
        assertTrue(dialog.isShowing());
        url.setText(server.host());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(dialog.isShowing());
        // The custom host becomes the API base, so after this the app talks to the test server.
        assertTrue(apiUrl().startsWith(server.url() + "/v"));
        assertEquals("Changed server to: " + server.host(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingTheAppSendsHighMarksToTheStoreAndLowOnesToAComplaint() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.lorrevio.client"));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "store.app";
        market.activityInfo.name = "store.app.Details";
        // The market address is registered as resolvable, so the app finds a store to open for a
        // high mark.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, market);
        Activity serp = AppHost.signIn("anna@example.com", "anna2024");
        Activity settings = Ui.click(serp, serp.findViewById(R.id.btn_menu_settings));

        AlertDialog vote = rate(settings, R.id.dialog_vote_star_5);
        vote.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(Ui.dialogText().contains("Спасибо за оценку!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Application app = RuntimeEnvironment.getApplication();
        // The store is started from the application, not the settings screen, so the started
        // intent is read from the application's shadow.
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());

        rate(settings, R.id.dialog_vote_star_2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent complaint = shadowOf(settings).getNextStartedActivity();
        assertEquals(RateComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // A low mark instead opens the complaint screen and passes the number of stars, here 2.
        assertEquals(2, complaint.getIntExtra("app_rating", 0));
    }

    @Test
    public void withoutABrowserTheForgottenPasswordPageOpensInTheApp() {
        // With activity checks on, an intent that nothing resolves fails to start. No browser is
        // registered, so the app's fallback to its own web screen is what runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity login = AppHost.launch();

        Activity web = Ui.click(login, login.findViewById(R.id.btn_forgot));

        assertEquals(WebActivity.class, web.getClass());
        WebView page = (WebView) web.findViewById(R.id.webview);
        // The in-app page loads the recovery_url string resource.
        assertEquals(web.getString(R.string.recovery_url), shadowOf(page).getLastLoadedUrl());
    }

    //********************************************************************************************

    private Activity emailSettings() {
        return emailSettings(AppHost.signIn("anna@example.com", "anna2024"));
    }

    private Activity emailSettings(Activity serp) {
        Activity settings = Ui.click(serp, serp.findViewById(R.id.btn_menu_settings));
        return Ui.click(settings, "E-mail");
    }

    /** Taps OK and returns the screen's texts. */
    private static String save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action_ok);
        AppHost.settle();
        return AppHost.screenText(form);
    }

    /** Opens the vote invitation from the settings, checks its button waits for a star, picks one. */
    private static AlertDialog rate(Activity settings, int star) {
        Ui.click(settings, "Оценить приложение");
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts disabled and becomes enabled only once a star is tapped; each
        // call checks both states.
        assertFalse(vote.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        vote.findViewById(star).performClick();
        assertTrue(vote.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        return vote;
    }

    /** A tap elsewhere, then top-left, top-right, top-left, top-right: opens the server choice. */
    private static void cornerTaps(View screen) {
        // Right-hand taps land 10 px from the right edge. For a 480 px wide view, right is 470 and
        // the first tap is at x 235, away from both corners.
        int right = screen.getWidth() - 10;
        touch(screen, right / 2f, 10);
        touch(screen, 10, 10);
        touch(screen, right, 10);
        touch(screen, 10, 10);
        touch(screen, right, 10);
        AppHost.settle();
        // The choice is shown only after the full sequence and the run of pending work; the
        // address field proves it is the server dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edt_api_url));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and meta state 0, giving an instant tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String apiUrl() {
        // The URL is read from the ServerInfo singleton, so it shows the choice made through the
        // dialog.
        return ServerInfo.getInstance().getCurrentServer().getBaseApiUrl(RuntimeEnvironment.getApplication(), true, false);
    }
}
