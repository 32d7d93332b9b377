/*
 * Table handler for events, used by MambaContentProvider for URIs whose first segment is "events".
 * It defines the column names and the CREATE statement that DbHelper runs. Query, update and
 * delete pass the caller's selection straight to the whole table and ignore any further URI
 * segments. Rows are keyed by event_id with replace on conflict, so inserting a known event
 * replaces its row.
 */
package ru.lorrevio.client.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.lorrevio.client.R;

public class EventsProvider implements TableContentProvider {

	private static final String TAG = EventsProvider.class.getSimpleName();
	
	public static final String TABLE_NAME = "events";
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_START_PERIOD = "start";
	public static final String COLUMN_END_PERIOD = "end";

	public static final String URI_SEGMENT = TABLE_NAME;
	/**
	 * With ON CONFLICT REPLACE, inserting event_id 7 twice deletes the first row and inserts the
	 * second, leaving one row that has a new _id.
	 */
	public static final String SQL_CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_EVENT_ID + " INTEGER, "
			+ COLUMN_NAME + " TEXT, "
			+ COLUMN_LOCATION + " TEXT, "
			+ COLUMN_START_PERIOD + " TEXT, "
			+ COLUMN_END_PERIOD + " TEXT, "
			+ "UNIQUE(" + COLUMN_EVENT_ID + ") ON CONFLICT REPLACE"
			+ ");";
	
	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}
	
	@Override
	public Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		if(db.insert(TABLE_NAME, null, values) != -1){
			// The returned URI ends in the event_id value, not the row _id, for example
			// .../events/7. If event_id is absent, String.valueOf yields "null" as the last
			// segment.
			return uri.buildUpon().appendPath( String.valueOf( values.get(COLUMN_EVENT_ID) ) ).build();
		}
		// db.insert returns -1 on failure, and that case is reported as null.
		return null;
	}
	
	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE_NAME, values, selection, selectionArgs);
	}
	
	@Override
	public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}
	
	@Override
	public boolean isMultiple(Uri uri) {
		// Only a URI ending exactly in "events" is a directory; .../events/7 is reported as a
		// single item.
		return URI_SEGMENT.equals(uri.getLastPathSegment());
	}
	
	/**
	 * The authority comes from a string resource and must match the authority the provider is
	 * registered under.
	 */
	public static Uri getUri(Context context) {
		return new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(context.getString(R.string.content_provider_authority))
				.appendPath(EventsProvider.URI_SEGMENT)
				.build();
	}
}
