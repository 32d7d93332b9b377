/*
 * Lets the user pick a lower and an upper number for a field through two custom NumberPickers, and
 * reports both on OK through a RangeSelectionListener. Both pickers share the field's min-to-max
 * bounds. A stored two-element intArrayValue sets their starting positions.
 */
package ru.lorrevio.client.ui.formbuilder.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.widget.internal.NumberPicker;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;

public class RangeDialogFragment extends MambaDialogFragment {

    private RangeSelectionListener rangeSelectionListener;

    public static RangeDialogFragment newInstance(Bundle args) {
        RangeDialogFragment fragment = new RangeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Field field = getArguments().getParcelable("formbuilder.field");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MambaDialogSingleSelectStyle);
        builder.setTitle(Html.fromHtml(field.name));
        View rangeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.formbuilder_dialog_range, null, false);

        final NumberPicker pickerMin = (NumberPicker) rangeView.findViewById(R.id.number_picker_min);
        final NumberPicker pickerMax = (NumberPicker) rangeView.findViewById(R.id.number_picker_max);

        pickerMin.setMinValue(field.min);
        pickerMin.setMaxValue(field.max);

        pickerMax.setMinValue(field.min);
        pickerMax.setMaxValue(field.max);

        // Only an array of exactly two entries is taken as a saved pair: for example, {18, 30}
        // starts the pickers at 18 and 30, while any other length starts them at min and max.
        if (field.intArrayValue.length == 2) {
            pickerMin.setValue(field.intArrayValue[0]);
            pickerMax.setValue(field.intArrayValue[1]);
        } else {
            pickerMin.setValue(field.min);
            pickerMax.setValue(field.max);
        }

        builder.setView(rangeView);

        // The values are read when OK is tapped, so the listener sees the pickers' final
        // positions; with no listener, OK only closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rangeSelectionListener != null) {
                    rangeSelectionListener.rangeSelected(pickerMin.getValue(), pickerMax.getValue());
                }
            }
        });

        return builder.create();
    }

    public void setRangeSelectionListener(RangeSelectionListener listener) {
        rangeSelectionListener = listener;
    }

    /**
     * Receives the lower picker's value first, then the upper picker's value, as read from the two
     * pickers.
     */
    public interface RangeSelectionListener {
        public void rangeSelected(int min, int max);
    }

}
