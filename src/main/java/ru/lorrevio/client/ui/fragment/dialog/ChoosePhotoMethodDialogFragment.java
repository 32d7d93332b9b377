/*
 * Lets the user pick a photo source from a single-choice dialog and reports the choice to a
 * listener as a number. The album row is always first. A camera row is added second only when
 * PhotoUploadUtils.hasCamera returns true. The Cancel button and touches outside the dialog close
 * it without reporting anything.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.adapter.DialogPhotoAdapter;
import ru.lorrevio.client.util.PhotoUploadUtils;

public final class ChoosePhotoMethodDialogFragment extends MambaDialogFragment {
    private DialogsManager.AdapterDialogSelectionListener listener;

    public ChoosePhotoMethodDialogFragment() {
    }

    /**
     * Only this constructor sets the listener; the no-argument one leaves it null, so a tap then
     * just closes the dialog.
     */
    public ChoosePhotoMethodDialogFragment(DialogsManager.AdapterDialogSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        builder.setNegativeButton(R.string.cancel, null);

        builder.setTitle(R.string.photo_upload_from);
        final DialogPhotoAdapter adapter = new DialogPhotoAdapter(getActivity(), R.layout.iconified_list_item);
        DialogPhotoAdapter.ItemPhoto itemPhotoAlbum = new DialogPhotoAdapter.ItemPhoto();
        itemPhotoAlbum.image = R.drawable.ic_gallery;
        itemPhotoAlbum.title = getString(R.string.photo_upload_from_album);
        adapter.add(itemPhotoAlbum);

        if (PhotoUploadUtils.hasCamera(getActivity())) {
            DialogPhotoAdapter.ItemPhoto itemPhotoCamera = new DialogPhotoAdapter.ItemPhoto();
            itemPhotoCamera.image = R.drawable.ic_camera;
            itemPhotoCamera.title = getString(R.string.photo_upload_from_camera);
            adapter.add(itemPhotoCamera);
        }

        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    // Reports the row index plus one, so the album row gives 1 and the camera row
                    // gives 2; the number comes from the position, not from the items.
                    listener.itemSelected(which + 1);
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
