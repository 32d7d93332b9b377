/*
 * Content provider that routes each URI by its first path segment to a table handler for users,
 * notice, logins or events. Each call creates a fresh handler by reflection and gives it a
 * database from the shared DbHelper. The provider adds change notification: every write notifies
 * the request URI, and query cursors watch that URI. MIME types are built from the authority and
 * the segment, and the handler decides between dir and item.
 */
package ru.lorrevio.client.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.R;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.UriUtils;

public class MambaContentProvider extends ContentProvider {
	
	private final static String TAG = MambaContentProvider.class.getSimpleName();
	
	private SQLiteOpenHelper dbHelper;
	/**
	 * Holds classes, not instances, so each request gets a new handler and per-call state such as
	 * SerpProvider.userId is never shared between calls.
	 */
	private Map<String, Class<? extends TableContentProvider>> providers;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		providers = new HashMap<>();
		providers.put(SerpProvider.URI_SEGMENT, SerpProvider.class);
		providers.put("notice", NoticeProvider.class);
		providers.put("logins", LoginsProvider.class);
		providers.put(EventsProvider.URI_SEGMENT, EventsProvider.class);
		return true;
	}

	private TableContentProvider getTableProvider(Uri uri){
		// An unregistered segment makes every operation fail with IllegalArgumentException.
		Class<? extends TableContentProvider> tableProviderClass = providers.get(UriUtils.getSegment(uri, 0));
		if (tableProviderClass == null) {
			throw new IllegalArgumentException("Unknown table");
		}
		TableContentProvider tableProvider = null;
		try {
			// Needs an accessible no-argument constructor; if instantiation fails, the error is
			// logged and null is returned.
			tableProvider = tableProviderClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LogHelper.e(TAG, "getTableContentProvider", e);
		}
		return tableProvider;
	}
	
	@Override
	public String getType(Uri uri) {
		TableContentProvider tcp = getTableProvider(uri);
		return String.format("vnd.android.cursor.%s/vnd.%s.%s", 
				tcp.isMultiple(uri) ? "dir" : "item",
				getContext().getString(R.string.content_provider_authority),
				UriUtils.getSegment(uri, 0));
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		TableContentProvider tcp = getTableProvider(uri);
		Uri resultUri = tcp.insert(db, uri, values);
		// Sent whether or not the insert succeeded; false means the change is not synced to the
		// network.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return resultUri;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The base bulkInsert calls insert once per value, so all rows share one transaction and
		// are committed together, while each insert still sends its own notification. The returned
		// count is values.length, not the number of rows actually inserted.
		db.beginTransaction();
		super.bulkInsert(uri, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		return values.length;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		TableContentProvider tcp = getTableProvider(uri);
		Cursor cursor = tcp.query(db, uri, projection, selection, selectionArgs, sortOrder);
		// Lets the cursor learn of later notifyChange calls on this URI, such as those sent by
		// insert, update and delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		TableContentProvider tcp = getTableProvider(uri);
		int affectedCnt = tcp.update(db, uri, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null, false);
		return affectedCnt;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		TableContentProvider tableProvider = getTableProvider(uri);
		int affectedCnt = tableProvider.delete(db, uri, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null, false);
		return affectedCnt;
	}
	
}
