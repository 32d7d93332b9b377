/*
 * Shows a date-picker dialog for a form field, bounded by the field's start and end dates, and
 * hands the confirmed date to a DateSelectionListener as a Calendar. The field arrives as a
 * parcelable argument, so callers build the Bundle and use newInstance. On API 20 and below the OK
 * handler reports the date at once. On later versions OK only sets dateConfirmed, and onDestroy
 * reports the date from the DatePicker the fragment still holds.
 */
package ru.lorrevio.client.ui.formbuilder.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;
import ru.lorrevio.client.util.LogHelper;

public class CalendarDialogFragment extends MambaDialogFragment {

    private DateSelectionListener selectionListener;
    private DatePicker datePicker;
    /**
     * Written by the OK handler and read in onDestroy on API 21 and later.
     */
    private boolean dateConfirmed;

    public static CalendarDialogFragment newInstance(Bundle args) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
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

        View calendarView = LayoutInflater.from(getActivity()).inflate(
                R.layout.formbuilder_dialog_calendar, null, false);

        datePicker = (DatePicker) calendarView.findViewById(R.id.date_picker);

        // Both bounds use the yyyy-MM-dd pattern. If startDate fails to parse, endDate is never
        // tried, so neither bound is set; if only endDate fails, just the minimum applies.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                Date minDate = sdf.parse(field.startDate);
                datePicker.setMinDate(minDate.getTime());

                Date maxDate = sdf.parse(field.endDate);
                datePicker.setMaxDate(maxDate.getTime());
            }
        } catch (ParseException e) {
            LogHelper.d("CalendarWidget", "Can't parce initial dated. " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Hides the picker's calendar view.
            datePicker.setCalendarViewShown(false);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateConfirmed = true;
                dismiss();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && selectionListener != null) {
                    // DatePicker months are zero-based like Calendar's, so picking 5 March sets
                    // month 2. The hour and minute keep the current time, because only the date
                    // fields are set.
                    Calendar selectedTime = Calendar.getInstance(Locale.getDefault());
                    selectedTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    selectionListener.dateSelected(selectedTime);
                }
            }
        });

        builder.setView(calendarView);
        return builder.create();
    }

    /**
     * The listener must be set before the date is reported; while it is null, OK only closes the
     * dialog.
     */
    public void setSelectionListener(DateSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On newer platforms the picked date is reported when the dialog goes away after OK
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && selectionListener != null
                && dateConfirmed) {
            // This runs only after OK, so a listener receives the date once and never after Cancel.
            Calendar selectedTime = Calendar.getInstance(Locale.getDefault());
            selectedTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            selectionListener.dateSelected(selectedTime);
        }
    }


    public interface DateSelectionListener {
        public void dateSelected(Calendar calendar);
    }

}
