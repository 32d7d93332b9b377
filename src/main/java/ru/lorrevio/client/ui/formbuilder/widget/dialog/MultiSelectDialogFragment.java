/*
 * Shows a field's variants as a checklist and, on OK, reports the checked ones to a
 * VariantsSelectionListener. Each check toggle writes straight into the selected flag of the
 * Variant objects inside the argument Field, so the checklist state and the model stay in step
 * while the dialog is open. OK then walks field.variants in order and copies the flagged ones into
 * selectedVariants before making the callback.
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

public class MultiSelectDialogFragment extends MambaDialogFragment {

    private VariantsSelectionListener variantsSelectionListener;
    /**
     * Replaced in onCreateDialog by the list from the arguments, which OK clears and refills, so
     * its initial contents never reach the listener.
     */
    private ArrayList<Variant> selectedVariants = new ArrayList<>();

    public static MultiSelectDialogFragment newInstance(Bundle args) {
        MultiSelectDialogFragment fragment = new MultiSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Field field = getArguments().getParcelable("formbuilder.field");
        // May be null when the Bundle lacks the key; the OK handler creates a list in that case.
        selectedVariants = getArguments().getParcelableArrayList("formbuilder.variant");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MambaDialogSingleSelectStyle);
        builder.setTitle(Html.fromHtml(field.name));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (variantsSelectionListener != null) {
                    if (selectedVariants == null) {
                        selectedVariants = new ArrayList<>();
                    }
                    // Clearing first means only the current flags count: with variants A, B, C and
                    // B and C checked, the listener gets [B, C] whatever the list held before.
                    selectedVariants.clear();
                    for (Variant v : field.variants) {
                        if (v.selected) {
                            selectedVariants.add(v);
                        }
                    }
                    variantsSelectionListener.variantsSelected(selectedVariants);
                }
            }
        });

        // Names and checked states come from the same list in the same order, so item i and flag i
        // both describe field.variants at index i.
        builder.setMultiChoiceItems(getVariantNames(field.variants), getCheckedStates(field.variants), new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Variant variant = field.variants.get(which);
                variant.selected = isChecked;
            }
        });
        return builder.create();
    }

    /**
     * Returns one flag per variant, copied from each Variant's selected field; null variants yield
     * an empty array.
     */
    private boolean[] getCheckedStates(List<Variant> variants) {
        boolean[] checkedStates = variants == null
                ? new boolean[0]
                : new boolean[variants.size()];

        if (variants != null && checkedStates.length > 0) {
            for (int i = 0; i < checkedStates.length; i++) {
                checkedStates[i] = variants.get(i).selected;
            }
        }
        return checkedStates;
    }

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

    public void setVariantsSelectionListener(VariantsSelectionListener listener) {
        variantsSelectionListener = listener;
    }

    public interface VariantsSelectionListener {
        public void variantsSelected(ArrayList<Variant> variants);
    }

}
