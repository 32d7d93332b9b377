package ru.lorrevio.client.model.event;

import android.content.ContentValues;
import android.database.Cursor;

import ru.lorrevio.client.db.EventsProvider;

/**
 * Событие (мероприятие), которое пользователь может запланировать. Equality and hash use only
 * id, so the same event from two different lists matches.
 */
public class Event {

    public int id;
    public String name;
    /**
     * Место проведения
     */
    public String location;
    /**
     * Starts non-null, so an event without a period still formats as an empty string.
     */
    public EventPeriod period = new EventPeriod();

    public Event() {
    }

    /**
     * Читает событие из текущей строки кеша событий
     *
     * @param cursor курсор {@link EventsProvider}, стоящий на нужной строке
     */
    public Event(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(EventsProvider.COLUMN_EVENT_ID));
        name = cursor.getString(cursor.getColumnIndex(EventsProvider.COLUMN_NAME));
        location = cursor.getString(cursor.getColumnIndex(EventsProvider.COLUMN_LOCATION));
        period.start = cursor.getString(cursor.getColumnIndex(EventsProvider.COLUMN_START_PERIOD));
        period.end = cursor.getString(cursor.getColumnIndex(EventsProvider.COLUMN_END_PERIOD));
    }

    /**
     * Строка для записи события в кеш; the columns are the ones the cursor constructor reads.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(EventsProvider.COLUMN_EVENT_ID, id);
        values.put(EventsProvider.COLUMN_NAME, name);
        values.put(EventsProvider.COLUMN_LOCATION, location);
        values.put(EventsProvider.COLUMN_START_PERIOD, period != null ? period.start : null);
        values.put(EventsProvider.COLUMN_END_PERIOD, period != null ? period.end : null);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;

        Event event = (Event) o;
        return id == event.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
