/*
 * Single-choice form field shown as a spinner-style row. populateWidgetIfNeeded takes the first
 * variant flagged as selected, and SingleSelectDialogFragment lets the user pick another.
 * selectedVariant is the single piece of state that getValue, persistFieldValuesInForm and
 * clearView read or reset. getValue sends the chosen variant's key, or FieldValue.EMPTY when
 * nothing is chosen.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.model.formbuilder.Variant;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.SingleSelectDialogFragment;

public class SingleSelectWidget extends BaseSpinnerWidget {

    /**
     * Null means no choice. Only populateWidgetIfNeeded, clearView and the dialog callback change
     * it.
     */
    private Variant selectedVariant;

    public SingleSelectWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        // populate value from data
        for (Variant v : mField.variants) {
            // Returns on the first flagged variant, so if several are flagged only the earliest in
            // the list is used and the hint is skipped.
            if (v.selected) {
                setWidgetText(v.name);
                selectedVariant = v;
                return;
            }
        }

        // set default hint
        setWidgetHint(mField.name);
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleSelectDialog();
            }
        };
    }

    @Override
    public FieldValue getValue() {
        FieldValue result;

        if (selectedVariant == null) {
            result = FieldValue.EMPTY;
        } else {
            result = new FieldValue();
            result.put(mField.formField, selectedVariant.key);
        }

        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        // This sets the flag on the matching variant and clears the flags on all other
        // variants.
        for (Variant v : mField.variants) {
            // For example, with variants A, B and C and B chosen, only B ends up flagged; with a
            // null choice all three are cleared.
            v.setSelected(selectedVariant != null && v.equals(selectedVariant));
        }
    }

	@Override
	public void clearView() {
		// Both the state and the label are reset, so a later getValue returns FieldValue.EMPTY.
		selectedVariant = null;
		setWidgetHint(mField.name);		
	}
    
    private void showSingleSelectDialog() {
        final Bundle args = new Bundle();
        args.putParcelable("formbuilder.field", mField);
        // Puts null when nothing has been chosen yet.
        args.putParcelable("formbuilder.variant", selectedVariant);

        SingleSelectDialogFragment dialog = SingleSelectDialogFragment.newInstance(args);

        dialog.setVariantSelectionListener(new SingleSelectDialogFragment.VariantSelectionListener() {
            @Override
            public void variantSelected(Variant variant) {
                // The variant from the dialog is kept as given; the field's own flags change only
                // in persistFieldValuesInForm.
                selectedVariant = variant;
                setWidgetText(selectedVariant.name);
            }
        });

        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "single-choice-dialog");
    }
}
