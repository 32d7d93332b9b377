package ru.lorrevio.client.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.net.HttpCookie;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.AbstractMambaAPIMethod;
import ru.lorrevio.client.api.retrofit.MambaCookieManager;
import standin.server.Member;
import standin.server.Session;

/**
 * What the account tests share: the server's view of the app's session, a restart of the app,
 * and filling in a form-builder form by its field titles.
 */
final class Accounts {

    private Accounts() {
    }

    /** The server's session of the app's session cookie, or null. */
    static Session session() {
        for (HttpCookie cookie : MambaCookieManager.getInstance().getCookieStore().getCookies()) {
            if (cookie.getName().equals(AbstractMambaAPIMethod.SID_COOKIE_NAME)) {
                return AppHost.server().session(cookie.getValue());
            }
        }
        return null;
    }

    /** The member the server has signed in on the app's session, or null. */
    static Member signedIn() {
        Session session = session();
        return session == null || session.memberId == null ? null : AppHost.server().member(session.memberId);
    }

    /** Starts the app again: a new process has none of the old one's cookies. */
    static Activity restart() {
        MambaCookieManager.getInstance().getCookieStore().removeAll();
        return AppHost.launch();
    }

    /** The widget of the form field with this title. */
    static View field(Activity activity, String title) {
        View field = find(activity.getWindow().getDecorView(), title);
        if (field == null) {
            throw new AssertionError("No field " + title + " on " + activity.getClass().getSimpleName());
        }
        return field;
    }

    /** The error (or the comment) shown on the field. */
    static String comment(Activity activity, String title) {
        return ((TextView) field(activity, title).findViewById(R.id.txt_comment)).getText().toString();
    }

    static void type(Activity activity, String title, String text) {
        ((TextView) field(activity, title).findViewById(R.id.edt_value)).setText(text);
    }

    /** Opens the field's dialog, taps the item (none for a date: the one offered) and OK. */
    static void pick(Activity activity, String title, int item) {
        field(activity, title).findViewById(R.id.txt_value).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) {
            dialog.getListView().performItemClick(null, item, item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private static View find(View view, String title) {
        View label = AppHost.find(view, v -> v.getId() == R.id.txt_title && title.contentEquals(((TextView) v).getText()));
        return label == null ? null : (View) label.getParent();
    }
}
