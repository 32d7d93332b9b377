/*
 * Lists complaint causes and sends a complaint for the one the user taps. newInstance copies the
 * causes and ids into fields rather than into arguments. onSaveInstanceState writes them to the
 * saved state and onCreate reads them back, so they survive recreation. onCreateDialog shows the
 * cause texts in list order, so a tapped index maps straight back to its Cause. onDismiss then
 * resets every field.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.v5.Cause;
import ru.lorrevio.client.model.response.v5.GetCausesResponse;
import ru.lorrevio.client.util.ComplainUtils;

public class ComplaintDialogFragment extends DialogFragment {
    public static final String TAG = "ComplaintDialogFragment";

    private List<Cause> causes;
    private int photoId;
    private int userId;
    private String complainId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            causes = savedInstanceState.getParcelableArrayList("cause_list");
            photoId = savedInstanceState.getInt("photo_id");
            userId = savedInstanceState.getInt("user_id");
            complainId = savedInstanceState.getString("complain_id");
        }
    }

    public static ComplaintDialogFragment newInstance(GetCausesResponse response, int entityId,
                                                      int userId, String complainId) {
        ComplaintDialogFragment instance = new ComplaintDialogFragment();
        // The causes are copied into an ArrayList, which the cast in onSaveInstanceState relies
        // on. complainId must not be null, because new String throws on a null argument.
        instance.causes = new ArrayList<Cause>(response.causes);
        instance.photoId = new Integer(entityId);
        instance.userId = new Integer(userId);
        instance.complainId = new String(complainId);
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("cause_list", (ArrayList<? extends Parcelable>) causes);
        outState.putInt("photo_id", photoId);
        outState.putInt("user_id", userId);
        outState.putString("complain_id", complainId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = new ArrayList<String>();
        for (Cause item : causes) {
            items.add(item.text);
        }
        String[] array = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        builder.setNegativeButton(R.string.cancel, null);
        // setItems closes the dialog after a tap, so each showing sends at most one complaint;
        // Cancel sends none.
        builder.setTitle(R.string.cause).setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Cause cause = causes.get(which);
                ComplainUtils.sendComplain(getActivity(), cause.causeId, cause.text, photoId, userId, complainId);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including a cancel, setting the list and string to null and
        // both ids to -1.
        causes = null;
        photoId = -1;
        complainId = null;
        userId = -1;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Delegates directly to DialogFragment.show and returns the identifier of the committed
        // transaction.
        return super.show(transaction, tag);
    }
}
