package ru.lorrevio.client.services;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import ru.lorrevio.client.AppHost;

/** What the tests of the paid services, settings and promo do on the screens. */
final class Ui {

    private Ui() {
    }

    /** Clicks a view and returns the screen on top then. */
    static Activity click(Activity activity, View view) {
        view.performClick();
        AppHost.settle();
        return AppHost.current(activity);
    }

    /** Clicks the shown view with this text, or the row or list item holding it. */
    static Activity click(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
        return AppHost.current(activity);
    }

    /** Clicks the shown view with this text under root, or the row or list item holding it. */
    static void tap(View root, String text) {
        View view = text(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppHost.settle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
    }

    /** The shown view with this text under root; fails when there is none. */
    static View text(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in:\n" + AppHost.screenText((Activity) root.getContext()));
        }
        return view;
    }

    /** Texts of the dialogs showing, "" when none is. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        return AppHost.find(view, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
