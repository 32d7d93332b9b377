/*
 * Multi-choice form field shown as a spinner-style row. The selected variants are seeded from the
 * field's variants whose selected flag is set, edited through a MultiSelectDialogFragment, shown
 * as a comma-separated label, and then read back for submission or written back into the field.
 * selectedVariants is the shared state: populateWidgetIfNeeded appends to it, the dialog callback
 * replaces it, clearView empties it, and getValue and persistFieldValuesInForm only read it.
 * getValue sends the variant keys as a JSON array under mField.formField; for example, keys "a"
 * and "c" become ["a","c"].
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.MultiSelectDialogFragment;

public class MultiSelectWidget extends BaseSpinnerWidget {

    /**
     * Holds the current choice. The dialog callback swaps in a new list rather than changing this
     * one.
     */
    private ArrayList<Variant> selectedVariants = new ArrayList<Variant>();

    public MultiSelectWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        // Loading has to come before the text update, because updateWidgetText picks between hint
        // and label by whether this list is empty.
        loadSelectedVariants();
        updateWidgetText();
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialog();
            }
        };
    }

    @Override
    public FieldValue getValue() {
        FieldValue result;

        // With no selection the shared FieldValue.EMPTY is returned instead of an empty JSON
        // array.
        if (selectedVariants.isEmpty()) {
            result = FieldValue.EMPTY;
        } else {
            JSONArray arr = new JSONArray();

            for (Variant v : selectedVariants) {
                arr.put(v.key);
            }

            result = new FieldValue();
            result.put(mField.formField, arr);
        }

        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        // Flags on mField.variants are cleared first, then set for the currently selected variants.
        for (Variant variant : mField.variants) {
            variant.setSelected(false);
        }
        if (selectedVariants != null && !selectedVariants.isEmpty()) {
            for (Variant selectVariant : selectedVariants) {
                for (Variant variant : mField.variants) {
                    // Matching goes through Variant.equals, so the field's own instances in
                    // mField.variants get flagged, not the objects held in selectedVariants.
                    if (selectVariant.equals(variant)) {
                        variant.setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    public void clearView() {
        selectedVariants.clear();
        updateWidgetText();
    }

    private void showSelectionDialog() {
        final Bundle args = new Bundle();
        // The dialog gets the field and the current selection under these two keys.
        args.putParcelable("formbuilder.field", mField);
        args.putParcelableArrayList("formbuilder.variant", selectedVariants);

        MultiSelectDialogFragment dialog = MultiSelectDialogFragment.newInstance(args);

        dialog.setVariantsSelectionListener(new MultiSelectDialogFragment.VariantsSelectionListener() {
            @Override
            public void variantsSelected(ArrayList<Variant> variants) {
                // The list from the dialog replaces the old one outright, and only the label is
                // refreshed here; the field's flags change only in persistFieldValuesInForm.
                selectedVariants = variants;
                updateWidgetText();
            }
        });

        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "multi-choice-dialog");
    }

    private void updateWidgetText() {
        // An empty selection falls back to the field name as hint.
        if (selectedVariants.isEmpty()) {
            setWidgetHint(mField.name);
        } else {
            final StringBuilder sb = new StringBuilder();
            final Iterator<Variant> iter = selectedVariants.iterator();

            while (iter.hasNext()) {
                final Variant v = iter.next();
                // Only variants with their selected flag set are shown, and their names go through
                // Html.fromHtml so any markup is rendered.
                if (v.selected) {
                    sb.append(Html.fromHtml(v.name));
                    // The separator is added while more items remain in the list; for example,
                    // three flagged variants A, B and C give "A, B, C".
                    if (iter.hasNext()) sb.append(", ");
                }
            }

            setWidgetText(sb.toString());
        }
    }

    private void loadSelectedVariants() {
        // Seeds the selection from the field's stored flags, in the field's own order.
        for (Variant v : mField.variants) {
            if (v.selected) {
                selectedVariants.add(v);
            }
        }
    }
}
