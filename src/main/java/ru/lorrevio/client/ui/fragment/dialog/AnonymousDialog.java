/*
 * Builds an alert dialog with three buttons: sign-in and sign-up each look up the host activity as
 * AnonymousModeHelper when clicked and forward to it, while cancel has no listener of its own.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.AnonymousModeHelper;

/**
 * Диалог для анонимного режима: действие доступно только участникам, поэтому пользователю
 * предлагается войти или зарегистрироваться. The host activity must implement
 * {@link AnonymousModeHelper}; otherwise the buttons only close the dialog.
 */
public class AnonymousDialog extends MambaDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.MambaAlertDialogStyle)
                .setMessage(R.string.anonymous_dialog_message)
                .setPositiveButton(R.string.anonymous_dialog_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The helper is fetched at click time rather than while building, so the
                        // activity attached when the user taps is the one reached.
                        final AnonymousModeHelper helper = getHelper();
                        // Null covers both a detached fragment, where getActivity returns null,
                        // and a host that lacks the interface.
                        if (helper != null) {
                            helper.openSignInActivity();
                        }
                    }
                })
                .setNeutralButton(R.string.splash_sign_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AnonymousModeHelper helper = getHelper();
                        if (helper != null) {
                            helper.openSignUpActivity();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private AnonymousModeHelper getHelper() {
        final FragmentActivity activity = getActivity();
        // instanceof is false for null, so a detached fragment yields null here without a separate
        // check.
        return activity instanceof AnonymousModeHelper ? (AnonymousModeHelper) activity : null;
    }
}
