/*
 * Stores a period as two raw date strings and turns them into a short localized date range for
 * display. toFormatString parses the strings with a fixed pattern and formats them in the default
 * locale's short date style. It returns an empty string when both strings are empty or parsing
 * fails. start and end are Parcelled in that order.
 */
package ru.lorrevio.client.model.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.util.LogHelper;

/**
 * Класс-хранилище для временного промежутка
 */
public class EventPeriod implements Parcelable {
    private static final String TAG = EventPeriod.class.getSimpleName();

    public String start;
    public String end;

    /**
     * The pattern expects a date, a literal T, a time and a numeric zone offset such as +0300;
     * text in any other shape makes parse throw.
     */
    private final String FM_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Override
    public String toString() {
        return start + " - " + end;
    }

    public String toFormatString() {

        String result = "";

        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
            return result;
        }

        Date dateStart;
        Date dateEnd = null;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat(FM_DATE_FORMAT);
            // When start is empty the end string stands in for it. With only end set, both dates
            // parse from end, compare equal, and a single date is returned.
            dateStart = sdf.parse(TextUtils.isEmpty(start) ? end : start);
            if (!TextUtils.isEmpty(end)) {
                dateEnd = sdf.parse(end);
            }

        } catch (ParseException e) {
            // A malformed start or end drops the whole result, not just the bad half.
            LogHelper.e(TAG, "Error while trying to parse dates");
            return result;
        }

        DateFormat.getDateFormat(MambaApplication.getContext());

        result = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(dateStart);

        //checking for equality, there is no need to show two identical dates
        if (dateEnd != null && !dateStart.equals(dateEnd)) {
            String dateEndString = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(dateEnd);
            result += " - " + dateEndString;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EventPeriod() {
    }

    public EventPeriod(Parcel source) {
        start = source.readString();
        end = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
    }

    public static final Parcelable.Creator<EventPeriod> CREATOR = new Parcelable.Creator<EventPeriod>() {

        @Override
        public EventPeriod createFromParcel(Parcel source) {
            return new EventPeriod(source);
        }

        @Override
        public EventPeriod[] newArray(int size) {
            return new EventPeriod[size];
        }
    };

}
