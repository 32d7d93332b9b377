/*
 * Shows an alert titled with an attention label. Its message is the first item of a TipsMessage
 * passed in through the fragment arguments under "tips", and the OK button only closes it.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.TipsMessage;

public class TipsDialogFragment extends MambaDialogFragment {

    public static TipsDialogFragment newInstance(TipsMessage tipsMessages) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tips", tipsMessages);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        // With a null listener, OK just dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setTitle(R.string.attention_label);

        TipsMessage tips = getArguments().getParcelable("tips");
        // With null or empty tips, the dialog shows only its title and OK button. Items after the
        // first are never displayed.
        if(tips != null && !tips.isEmpty()) {
            builder.setMessage(tips.items.get(0).message);
        }
        Dialog dialog = builder.create();

        return dialog;
    }

}
