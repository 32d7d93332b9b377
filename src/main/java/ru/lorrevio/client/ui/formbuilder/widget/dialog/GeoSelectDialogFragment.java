/*
 * Lists a field's geo variants in a single-tap dialog and routes the tap to a
 * GeoSelectionListener. A variant whose key equals "other", ignoring case, asks the listener to
 * open a separate selection screen; any other variant is passed back as the choice. Each tap ends
 * with dismiss, whether or not a listener was set.
 */
package ru.lorrevio.client.ui.formbuilder.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;

public class GeoSelectDialogFragment extends MambaDialogFragment {

    private GeoSelectionListener geoSelectionListener;

    public static GeoSelectDialogFragment newInstance(Bundle args) {
        GeoSelectDialogFragment fragment = new GeoSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Field field = getArguments().getParcelable("formbuilder.field");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MambaDialogSingleSelectStyle);
        builder.setTitle(Html.fromHtml(field.name));
        builder.setNegativeButton(R.string.cancel, null);

        // The tapped index maps straight back into field.variants because getVariantNames keeps
        // list order.
        builder.setItems(getVariantNames(field.variants), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Variant variantSelected = field.variants.get(which);
                if (variantSelected == null) {
                    dismiss();
                } else {
                    if (geoSelectionListener == null) {
                        dismiss();
                    } else {
                        // Keys such as "OTHER" and "Other" also take this branch.
                        if (variantSelected.key.equalsIgnoreCase("other")) {
                            geoSelectionListener.startGeoSelectActivity();
                        } else {
                            geoSelectionListener.geoSelected(variantSelected);
                        }
                        dismiss();
                    }
                }
            }
        });
        return builder.create();
    }

    /**
     * Null variants give an empty array, so the dialog shows no items; otherwise there is one name
     * per variant, in list order. The sized array made first serves only as a length check and is
     * replaced by the list copy.
     */
    private CharSequence[] getVariantNames(List<Variant> variants) {
        String[] variantNames = variants == null
                ? new String[0]
                : new String[variants.size()];

        if (variants != null && variantNames.length > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (Variant v : variants) {
                names.add(v.name);
            }
            variantNames = names.toArray(new String[names.size()]);
        }
        return variantNames;
    }

    public void setGeoSelectionListener(GeoSelectionListener listener) {
        geoSelectionListener = listener;
    }

    /**
     * Both callbacks arrive from the list's click handler before the dialog is dismissed.
     */
    public interface GeoSelectionListener {
        public void startGeoSelectActivity();
        public void geoSelected(Variant variant);
    }

}
