package ru.lorrevio.client.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.AppHost;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.adapter.SerpCursorAdapter;
import standin.server.Member;
import standin.server.SearchHandlers;

/** Steps the search and profile tests share: a signed-in member among many, menus, dialogs, results. */
public final class Screens {

    private Screens() {
    }

    /** Anna (27, Moscow) signs in among count members; returns the search results screen. */
    public static Activity signInAmong(int count) {
        return signInAmong(count, false);
    }

    public static Activity signInAmong(int count, boolean vip) {
        Member anna = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        anna.interests.add("Кино");
        anna.vip = vip;
        SearchHandlers.addMembers(AppHost.server(), count);
        return AppHost.signIn("anna", "anna2024");
    }

    /** Chooses an item of the options menu (the activity's or its fragments'); returns the screen on top then. */
    public static Activity menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        AppHost.settle();
        return AppHost.current(activity);
    }

    /** Taps a view and returns the screen on top then. */
    public static Activity tap(Activity activity, View view) {
        view.performClick();
        AppHost.settle();
        return AppHost.current(activity);
    }

    /**
     * Returns from a finished screen to the one that started it for a result, as Android does: the
     * caller, paused meanwhile, gets the result and resumes.
     */
    public static void finishTo(Activity caller, Activity finished) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        instrumentation.callActivityOnResume(caller);
        AppHost.settle();
    }

    /** The dialog a dialog fragment of this tag shows. */
    public static AlertDialog dialog(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) ((DialogFragment) f).getDialog();
    }

    /** Picks item i of a list dialog and presses its OK button when it has one. */
    public static void pick(AlertDialog dialog, int i) {
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, i);
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null && ok.isShown()) {
            ok.performClick();
        }
        AppHost.settle();
    }

    /**
     * The value view of the form field with this title: its text (tapped to open the field's
     * dialog) or its input; for a switcher, its row.
     */
    public static View field(Activity activity, String title) {
        TextView label = label(activity.getWindow().getDecorView(), title);
        return label.getId() == R.id.txt_value ? (View) label.getParent()
                : ((View) label.getParent()).findViewById(label.getId() == R.id.txt_title
                && ((View) label.getParent()).findViewById(R.id.txt_value) != null ? R.id.txt_value : R.id.edt_value);
    }

    private static TextView label(View view, String title) {
        return (TextView) AppHost.find(view, v -> v instanceof TextView
                && (v.getId() == R.id.txt_title || v.getId() == R.id.txt_value)
                && title.contentEquals(((TextView) v).getText()));
    }

    /** Taps the row of a list showing this text. */
    public static Activity tapRow(Activity activity, ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        AppHost.settle();
        return AppHost.current(activity);
    }

    /** The texts a view shows, one a line. */
    public static String text(View view) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The grid of the shown search results tab. */
    public static GridView grid(Activity serp) {
        Fragment results = ((FragmentActivity) serp).getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : results.getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                return (GridView) f.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }

    /** Opens the profile of the member at this position of the results; returns its screen. */
    public static Activity open(Activity serp, int position) {
        GridView grid = grid(serp);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        AppHost.settle();
        return AppHost.current(serp);
    }

    /** The member at this position of the results. */
    public static Member member(Activity serp, int position) {
        return AppHost.server().member(((SerpCursorAdapter) grid(serp).getAdapter()).getUserId(position));
    }

    /** Names of the members the grid holds, in order. */
    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names;
    }

    /** The tab titles of a tab strip's screen; taps the one with this title. */
    public static void tab(Activity activity, String title) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView && title.contentEquals(((TextView) tab).getText())) {
                tab.performClick();
            }
        }
        AppHost.settle();
    }
}
