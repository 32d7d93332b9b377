package ru.lorrevio.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Access to one table of MambaContentProvider. The table is chosen by the first segment of the
 * uri; a new instance serves each call, on the database MambaContentProvider opens.
 */
public interface TableContentProvider {

	/**
	 * @return true when the uri names the whole table, false for a single row
	 */
	boolean isMultiple(Uri uri);

	/**
	 * @return the uri of the new row, or null if it was not inserted
	 */
	Uri insert(SQLiteDatabase db, Uri uri, ContentValues values);

	Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder);

	/**
	 * @return the number of rows updated
	 */
	int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs);

	/**
	 * @return the number of rows deleted
	 */
	int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs);
}
