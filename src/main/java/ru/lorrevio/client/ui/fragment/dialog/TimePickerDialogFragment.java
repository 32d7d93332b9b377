package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a time of day in 24-hour form, the form the push settings show. The picker opens at the
 * current time; the chosen time goes to the TimeSelectionListener only when the user confirms.
 */
public class TimePickerDialogFragment extends MambaDialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeSelectionListener timeSelectionListener;

    /**
     * The listener lives only in this field, so a dialog restored after recreation reports to
     * nobody; MambaDialogFragment closes its dialogs on pause, which keeps that from happening.
     */
    public void setTimeSelectionListener(TimeSelectionListener listener) {
        timeSelectionListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        final Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timeSelectionListener != null) {
            timeSelectionListener.onTimeSelected(hourOfDay, minute);
        }
    }

    public interface TimeSelectionListener {
        /**
         * @param hours   0..23
         * @param minutes 0..59
         */
        void onTimeSelected(int hours, int minutes);
    }
}
