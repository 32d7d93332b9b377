package ru.lorrevio.client.contest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;




import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import standin.server.Member;
import standin.server.StandInServer;

/** Members with photos, and the steps of reaching and using the contest screens. */
final class Screens {


    private Screens() {
    }

    /** A member whose password is its login twice, with photos the stand-in server serves. */
    static Member member(String login, String name, int age, String gender, String city, int photos) {
        StandInServer server = AppHost.server();
        Member member = server.addMember(login, login + login, name, age, gender, city);
        for (int i = 0; i < photos; i++) {
            member.photos.add(server.url() + "/photos/" + member.id + "/" + (i + 1) + ".png");
        }
        return member;
    }

    /** Signs the member in and taps the side menu's item. */
    static Activity open(Member member, int menuItem) {
        Activity activity = AppHost.signIn(member.login, member.password);
        activity.findViewById(menuItem).performClick();
        AppHost.settle();
        return AppHost.current(activity);
    }

    /**
     * Lets the given time pass on the main looper (animations, delays, layout frames) and settles,
     * twice: what the answers that came in meanwhile start gets its time too.
     */
    static void pass(long ms) {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            AppHost.settle();
        }
    }

    /** Taps an item of the activity's options menu; returns the screen shown then. */
    static Activity menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        AppHost.settle();
        return AppHost.current(activity);
    }

    /** Hands the result a finished screen set to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        pass(500);
    }

    /** Picks a variant of a form's single-select field, found by the text it shows. */
    static void choose(Activity activity, String fieldText, String variant) {
        shownText(activity.getWindow().getDecorView(), fieldText).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (variant.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** Long-presses the view and picks the item of its context menu. */
    static void contextMenu(View view, String item) {
        view.performLongClick();
        AppHost.settle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        AppHost.settle();
    }

    /** The texts the dialog shown last shows. */
    static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the shown text's nearest view that takes taps (a card, a row). */
    static void tap(Activity activity, String text) {
        View view = shownText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
    }

    /** The shown text view with this text. */
    static TextView shownText(View view, String text) {
        return (TextView) AppHost.find(view, v -> v.isShown() && v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }

    static void tab(Activity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        pass(500);
    }

    /** The shown view with this id. */
    static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The view with this id once it shows: a page shows its data when its answer came in. */
    static View loaded(Activity activity, int id) {
        for (int i = 0; i < 20 && shown(activity, id) == null; i++) {
            pass(250);
        }
        return shown(activity, id);
    }

    private static View shown(View view, int id) {
        return AppHost.find(view, v -> v.isShown() && v.getId() == id);
    }

    /**
     * The texts of an adapter view's items as its adapter makes them (shown or not), or of a
     * view's visible text views, in order (AppHost.screenText reads a whole window).
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view != null) {
            collect(view, out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
