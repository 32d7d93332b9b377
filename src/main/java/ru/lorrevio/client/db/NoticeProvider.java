/*
 * Serves the notice table for the content provider, using an optional controller name after the
 * table segment to scope queries. insert returns a controller uri instead of a row uri, so
 * querying it lists all of that controller's tips. update and delete rely only on the caller's
 * selection.
 */
package ru.lorrevio.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ru.lorrevio.client.util.UriUtils;

/**
 * Controller tips (notice) already shown: one row per controller and tip id. "notice" names the
 * whole table, "notice/<controller name>" the rows of one controller.
 */
public class NoticeProvider implements TableContentProvider {

	public static final String TABLE_NAME = "notice";
	public static final String COLUMN_CONTROLLER_NAME = "controller_name";
	public static final String COLUMN_TIP_ID = "tip_id";
	public static final String COLUMN_TIMESTAMP = "timestamp";

	@Override
	public boolean isMultiple(Uri uri) {
		// A uri names a single controller only when UriUtils finds a segment at index 1.
		return UriUtils.getSegment(uri, 1) == null;
	}

	@Override
	public Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		if (db.insert(TABLE_NAME, null, values) != -1) {
			// If values lack the controller name, ContentValues.get gives null and the appended
			// segment is the text "null".
			return uri.buildUpon().appendPath(String.valueOf(values.get(COLUMN_CONTROLLER_NAME))).build();
		}
		return null;
	}

	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String controllerName = UriUtils.getSegment(uri, 1);
		if (controllerName == null) {
			return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}
		// The caller's selection and selectionArgs are dropped here, and only the controller name
		// filters the rows.
		return db.query(TABLE_NAME, projection, COLUMN_CONTROLLER_NAME + "=?", new String[] { controllerName },
				null, null, sortOrder);
	}

	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}
}
