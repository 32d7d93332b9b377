/*
 * Explains why new comments on a photo are restricted and offers a follow-up action that matches
 * the reason. newInstance packs the comments response and the photo author's id into the
 * arguments. onCreateDialog reads them back and, when a response is present, showRestrictReason
 * fills the shared dialogBuilder with a message and buttons chosen by the reason key. The Get VIP
 * and Get Real buttons start activities for a result. onActivityResult relays successful results
 * to the target fragment, which the caller has to set.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.response.PhotoCommentsResponse;
import ru.lorrevio.client.ui.activity.GetRealActivity;
import ru.lorrevio.client.ui.activity.GetVipActivity;
import ru.lorrevio.client.ui.activity.MambaActivity;

public class CommentsBlockDialogFragment extends MambaDialogFragment {
    private static final String ARG_COMMENTS_RESPONSE = "ARG_COMMENTS_RESPONSE";
    private static final String ARG_PHOTO_AUTHOR = "ARG_PHOTO_AUTHOR";
    private static final int GET_VIP_REQUEST_CODE = 1008;
    private static final int GET_REAL_REQUEST_CODE = 1009;

    /**
     * Created at the start of onCreateDialog; the setup methods add buttons to it, so they may
     * only run after it exists.
     */
    private AlertDialog.Builder dialogBuilder;

    public static CommentsBlockDialogFragment newInstance(PhotoCommentsResponse photoCommentsResponse, int userId) {
        CommentsBlockDialogFragment frag = new CommentsBlockDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMENTS_RESPONSE, photoCommentsResponse);
        args.putInt(ARG_PHOTO_AUTHOR, userId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        PhotoCommentsResponse photoCommentsResponse = null;
        // Stays -1 when the author id is missing from the arguments, and that value is still
        // passed to the message format.
        int userId = -1;

        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        if (args.containsKey(ARG_COMMENTS_RESPONSE)) {
            photoCommentsResponse = (PhotoCommentsResponse)args.getParcelable(ARG_COMMENTS_RESPONSE);
        }

        if (args.containsKey(ARG_PHOTO_AUTHOR)) {
            userId = args.getInt(ARG_PHOTO_AUTHOR);
        }

        // With no response the builder is left empty, so the dialog has no message or buttons.
        if (photoCommentsResponse != null) {
            showRestrictReason(photoCommentsResponse, userId);
        }

        Dialog dialog = dialogBuilder.create();
        return dialog;
    }

    private void showRestrictReason(PhotoCommentsResponse photoCommentsResponse, int userId) {
        String reasonKey = photoCommentsResponse.getNewCommentsRestrictReasonKey();
        String reasonText = photoCommentsResponse.getNewCommentsRestrictReasonText();

        // The reason text from the response is used as a format string, with the author id as its
        // only argument.
        dialogBuilder.setMessage(String.format(reasonText, userId));

        // Keys are compared without regard to case; a key that matches none of the branches leaves
        // only the message, with no buttons.
        if (reasonKey.equalsIgnoreCase("off") || reasonKey.equalsIgnoreCase("ignored")
                || reasonKey.equalsIgnoreCase("contacts_limit") || reasonKey.equalsIgnoreCase("messager_filter_age")
                || reasonKey.equalsIgnoreCase("messager_filter_sex") || reasonKey.equalsIgnoreCase("incognito")
                || reasonKey.equalsIgnoreCase("unknown"))
        {
            setupOkButton();
        } else if (reasonKey.equalsIgnoreCase("missed_photo")) {
            // The later setNegativeButton call in setupAddPhotoButton replaces this Cancel button,
            // so this case ends with Get VIP and Add photo.
            dialogBuilder.setNegativeButton(R.string.cancel, null);

                setupGetVipButton();
                setupAddPhotoButton();
        } else if (reasonKey.equalsIgnoreCase("globalization") || reasonKey.equalsIgnoreCase("messager_filter_vip")
                   || reasonKey.equalsIgnoreCase("messager_filter_msgcnt"))
        {
                setupGetVipButton();
        } else if (reasonKey.equalsIgnoreCase("messager_filter_real")) {
                setupGetRealButton();
        }
    }

    private void setupAddPhotoButton() {
        dialogBuilder.setNegativeButton(R.string.action_add_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The hosting activity has to be a MambaActivity for this cast to succeed.
                MambaActivity activity = (MambaActivity) getActivity();
                activity.showChoosePhotoUploadMethodDialog();
                dialog.dismiss();
            }
        });
    }

    private void setupOkButton() {
        dialogBuilder.setPositiveButton(R.string.ok, null);
    }

    private void setupGetVipButton() {
        dialogBuilder.setPositiveButton(R.string.get_vip_status, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent getVipIntent = new Intent(getActivity(), GetVipActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(getVipIntent, GET_VIP_REQUEST_CODE);
            }
        });
    }

    private void setupGetRealButton() {
        dialogBuilder.setPositiveButton(R.string.get_real, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent getRealIntent = new Intent(getActivity(), GetRealActivity.class);
                startActivityForResult(getRealIntent, GET_REAL_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is forwarded, and it carries the target request code rather than
            // GET_VIP_REQUEST_CODE or GET_REAL_REQUEST_CODE, so the target cannot tell which
            // activity returned.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
