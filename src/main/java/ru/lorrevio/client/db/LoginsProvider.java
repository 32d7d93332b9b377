/*
 * Serves the logins table for the content provider. Each method passes its arguments straight to
 * SQLiteDatabase on that table, and getUri builds the table's content uri from the app's authority
 * string.
 */
package ru.lorrevio.client.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ru.lorrevio.client.R;

/**
 * Logins of successful sign-ins, offered on the login screen. The table keeps each login once: a
 * repeated login replaces its row.
 */
public class LoginsProvider implements TableContentProvider {

	public static final String TABLE_NAME = "logins";
	public static final String COLUMN_LOGIN = "login";

	public static final String URI_SEGMENT = TABLE_NAME;

	@Override
	public boolean isMultiple(Uri uri) {
		// Every uri counts as the whole table, including the row uris that insert returns.
		return true;
	}

	@Override
	public Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		// db.insert returns -1 on failure, for example on a constraint violation. A row id of 7
		// gives the uri ".../logins/7".
		long rowId = db.insert(TABLE_NAME, null, values);
		if (rowId != -1) {
			return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
		}
		return null;
	}

	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri is not used here, so a row uri from insert still queries the whole table unless
		// selection narrows it.
		return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}

	public static Uri getUri(Context context) {
		return new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(context.getString(R.string.content_provider_authority))
				.appendPath(LoginsProvider.URI_SEGMENT)
				.build();
	}
}
