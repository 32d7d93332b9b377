/*
 * Numeric range form field shown as a spinner-style row labelled "min - max". A stored two-element
 * intArrayValue seeds minValue and maxValue; otherwise the field name is shown as hint. A click
 * opens a RangeDialogFragment whose callback overwrites both bounds and relabels the row. getValue
 * always sends [min, max] as a JSON array (for example, 18 and 30 give [18,30]), and
 * persistFieldValuesInForm writes the label and both bounds back into the field.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.json.JSONArray;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.RangeDialogFragment;

public class RangeSelectWidget extends BaseSpinnerWidget {

    /**
     * Both bounds stay at 0 until a stored range or the dialog sets them, so an untouched field
     * with no stored range is sent as [0,0].
     */
    private int minValue;
    private int maxValue;

    public RangeSelectWidget(Context context, Field field) {
        super(context, field);
    }

    /**
     * Any intArrayValue length other than exactly two, including zero, takes the hint path.
     */
    @Override
    protected void populateWidgetIfNeeded() {
        // populate current range (if exists)
        if (mField.intArrayValue.length == 2) {
            minValue = mField.intArrayValue[0];
            maxValue = mField.intArrayValue[1];

            updateRangeText();
        } else {
            // or fill widget by default hint
            setWidgetHint(mField.name);
        }
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangeDialog();
            }
        };
    }

    @Override
    public FieldValue getValue() {
        JSONArray arr = new JSONArray();
        arr.put(minValue);
        arr.put(maxValue);

        FieldValue result = new FieldValue();
        result.put(mField.formField, arr);

        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        // Stores the label text as it currently stands in mTextView, alongside the numeric bounds.
        mField.stringValue = mTextView.getText().toString();
        // Writes into the first two slots, so intArrayValue must already hold at least two
        // elements.
        mField.intArrayValue[0] = minValue;
        mField.intArrayValue[1] = maxValue;
    }

    @Override
    public void clearView() {
    	
    }
    
    private void showRangeDialog() {
        final Bundle args = new Bundle();
        // Only the field goes into the bundle; the current bounds are not passed.
        args.putParcelable("formbuilder.field", mField);

        RangeDialogFragment dialog = RangeDialogFragment.newInstance(args);

        dialog.setRangeSelectionListener(new RangeDialogFragment.RangeSelectionListener() {
            @Override
            public void rangeSelected(int minValue, int maxValue) {
                // Qualified with the outer class because the callback parameters shadow the fields
                // of the same name.
                RangeSelectWidget.this.minValue = minValue;
                RangeSelectWidget.this.maxValue = maxValue;

                updateRangeText();
            }
        });

        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "range-select-dialog");
    }

    private void updateRangeText() {
        setWidgetText(String.valueOf(minValue) + " - " + String.valueOf(maxValue));
    }
}
