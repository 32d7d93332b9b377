package ru.lorrevio.client.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.gcm.GCMIntentService;
import standin.server.Member;

/**
 * Steps the messages tests share: members, the side menu, dialogs, results of finished screens
 * and the pushes a member's device gets.
 */
final class Mail {

    private Mail() {
    }

    /** A member of the stand-in server; the password is the login with "2024". */
    static Member member(String login, String name, String gender) {
        return AppHost.server().addMember(login, login + "2024", name, 30, gender, "Москва");
    }

    static Activity signIn(Member member) {
        return AppHost.signIn(member.login, member.password);
    }

    /** Opens the side menu, clicks its item and returns the screen shown then. */
    static Activity menu(Activity activity, int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppHost.settle();
        return click(activity, itemId);
    }

    /** Clicks a view of the screen and returns the screen shown then. */
    static Activity click(Activity activity, int viewId) {
        click(activity.getWindow().getDecorView(), viewId);
        return AppHost.current(activity);
    }

    /** Clicks the shown view with the id under root. */
    static void click(View root, int viewId) {
        view(root, viewId).performClick();
        AppHost.settle();
    }

    /** The first shown view with the id under root, or null. */
    static View view(View root, int viewId) {
        return AppHost.find(root, v -> v.getId() == viewId && v.isShown());
    }

    /** The view of the current page of the screen's pager (a page of a FragmentStatePagerAdapter). */
    static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Opens the pager tab at the position. */
    static void tab(Activity activity, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        AppHost.settle();
    }

    /** The first view under root showing a text that contains the given one, or null. */
    static View find(View root, String text) {
        return AppHost.find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown());
    }

    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the row (a parent of the text) holding the given text. */
    static void clickRow(View root, String text, boolean longClick) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        if (longClick) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        AppHost.settle();
    }

    /** The window of a dialog fragment shown with the tag. */
    static View dialog(Activity activity, String tag) {
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Presses OK in the alert dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** Hands the result of a finished screen to the screen that started it, as Android does. */
    static void back(Activity finished, Activity caller) {
        finished.finish();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    /** GCM delivers the server's pending pushes of the member to the app's GCMIntentService. */
    static void deliverPushes(Member member) {
        for (Map<String, String> push : member.mailbox.pushes) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), GCMIntentService.class));
            for (Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            RuntimeEnvironment.getApplication().startService(intent);
        }
        member.mailbox.pushes.clear();
        AppHost.settle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
