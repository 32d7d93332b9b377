/*
 * Date field widget that shows the field's stored string, or the field name as a hint, and on
 * click opens CalendarDialogFragment with the Field passed under "formbuilder.field". A picked
 * date is stored in selectedDate and shown formatted as yyyy-MM-dd. getValue sends that formatted
 * date under the field's form key, and persistFieldValuesInForm copies the displayed text back
 * into stringValue.
 */
package ru.lorrevio.client.ui.formbuilder.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.lorrevio.client.model.formbuilder.Field;
import ru.lorrevio.client.ui.formbuilder.BaseFormBuilderWidget;
import ru.lorrevio.client.ui.formbuilder.BaseSpinnerWidget;
import ru.lorrevio.client.ui.formbuilder.widget.dialog.CalendarDialogFragment;

public class CalendarWidget extends BaseSpinnerWidget {

    /**
     * Default-locale formatter for the submitted value; updateDateText uses its own formatter with
     * the same pattern, so the shown text and the sent value match.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Stays null until a date is picked in this widget instance; a pre-filled stringValue does not
     * set it.
     */
    private Calendar selectedDate;

    public CalendarWidget(Context context, Field field) {
        super(context, field);
    }

    @Override
    protected void populateWidgetIfNeeded() {
        if(TextUtils.isEmpty(mField.stringValue)){
            setWidgetHint(mField.name);
        } else {
            setWidgetText(mField.stringValue);
        }
    }

    @Override
    protected View.OnClickListener getWidgetClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        };
    }

    @Override
    public BaseFormBuilderWidget.FieldValue getValue() {
        BaseFormBuilderWidget.FieldValue result;
        // Until a date is picked in this instance, getValue returns EMPTY, so gatherFormData omits
        // the field even when a stored value is displayed.
        if (selectedDate == null) {
            result = BaseFormBuilderWidget.FieldValue.EMPTY;
        } else {
            result = new BaseFormBuilderWidget.FieldValue();
            result.put(mField.formField, dateFormat.format(selectedDate.getTime()));
        }
        return result;
    }

    @Override
    public void persistFieldValuesInForm() {
        mField.stringValue = mTextView.getText().toString();
    }

    @Override
    public void clearView() {

    }

    private void showDatePicker() {
        Bundle args = new Bundle();
        args.putParcelable("formbuilder.field", mField);

        CalendarDialogFragment dialog = CalendarDialogFragment.newInstance(args);
        dialog.setSelectionListener(new CalendarDialogFragment.DateSelectionListener() {
            @Override
            public void dateSelected(Calendar date) {
                // The date is stored before the text update because updateDateText reads
                // selectedDate.
                CalendarWidget.this.setSelectedDate(date);
                updateDateText();
            }
        });
        // The cast requires the widget's Context to be a FragmentActivity; any other Context
        // throws ClassCastException here.
        dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "calendar-dialog");
    }

    private void updateDateText() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        setWidgetText(formater.format(selectedDate.getTime()));
    }

    public Field getField() {
        return mField;
    }

    public SimpleDateFormat getmDateFormat() {
        return dateFormat;
    }

    public void setSelectedDate(Calendar calendar) {
        this.selectedDate = calendar;
    }

    public Context getContext() {
        return mContext;
    }
}
