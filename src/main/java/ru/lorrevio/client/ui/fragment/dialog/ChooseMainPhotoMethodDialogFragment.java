/*
 * Offers up to three sources for a main photo in a single-choice dialog and reports a fixed method
 * tag for the chosen source rather than its row position. The album row is added only when
 * showFromAlbum is true, and the camera row only when PhotoUploadUtils.hasCamera returns true. The
 * memory row is always added. Row indexes therefore shift, but the tags stay 0 for album, 1 for
 * memory and 2 for camera.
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

public final class ChooseMainPhotoMethodDialogFragment extends MambaDialogFragment {
    private DialogsManager.AdapterDialogSelectionListener listener;
    private boolean showFromAlbum;

    /**
     * The no-argument form leaves the listener null, so a selection then only closes the dialog.
     */
    public ChooseMainPhotoMethodDialogFragment() {
    }

    public ChooseMainPhotoMethodDialogFragment(DialogsManager.AdapterDialogSelectionListener listener, boolean showFromAlbum) {
        this.listener = listener;
        this.showFromAlbum = showFromAlbum;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.main_photo_dialog_title);
        final DialogPhotoAdapter adapter = new DialogPhotoAdapter(getActivity(), R.layout.iconified_list_item);
        if (showFromAlbum) {
            DialogPhotoAdapter.ItemPhoto itemPhotoAlbum = new DialogPhotoAdapter.ItemPhoto();
            itemPhotoAlbum.image = R.drawable.ic_gallery;
            itemPhotoAlbum.title = getString(R.string.main_photo_dialog_from_album);
            itemPhotoAlbum.methodTag = 0;
            adapter.add(itemPhotoAlbum);
        }
        DialogPhotoAdapter.ItemPhoto itemPhotoGallary = new DialogPhotoAdapter.ItemPhoto();
        itemPhotoGallary.image = R.drawable.ic_gallery;
        itemPhotoGallary.title = getString(R.string.main_photo_dialog_from_memory);
        itemPhotoGallary.methodTag = 1;
        adapter.add(itemPhotoGallary);
        if (PhotoUploadUtils.hasCamera(getActivity())) {
            DialogPhotoAdapter.ItemPhoto itemPhotoCamera = new DialogPhotoAdapter.ItemPhoto();
            itemPhotoCamera.image = R.drawable.ic_camera;
            itemPhotoCamera.title = getString(R.string.main_photo_dialog_from_camera);
            itemPhotoCamera.methodTag = 2;
            adapter.add(itemPhotoCamera);
        }

        // No row starts checked (-1). A tap closes the dialog first and then reads the tapped
        // row's tag. For example, without the album row and with a camera, row 0 yields 1 and row
        // 1 yields 2.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    DialogPhotoAdapter.ItemPhoto item = (DialogPhotoAdapter.ItemPhoto) adapter.getItem(which);
                    listener.itemSelected(item.methodTag);
                }
            }
        });
        Dialog dialog = builder.create();
        // Touching outside the dialog cancels it, and the listener is not called.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
