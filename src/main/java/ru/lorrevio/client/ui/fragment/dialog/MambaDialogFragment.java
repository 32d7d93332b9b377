/*
 * Base for the app's dialog fragments. It stores the subclass's simple name as TAG, makes dialogs
 * cancelable and untitled, puts a marker string into saved state, and dismisses the dialog
 * whenever the fragment pauses.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Базовый фрагмент для диалоговых фрагментов приложения
 *
 */
public abstract class MambaDialogFragment extends DialogFragment {

    protected final String TAG;

    public MambaDialogFragment() {
        this.TAG = this.getClass().getSimpleName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        setStyle(STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND", "WORKAROUND");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Because of this, no dialog built on this base stays open once its host leaves the
        // foreground.
        dismiss();
        super.onPause();
    }
}
