/*
 * Table handler for cached search-result users, reached through the URI segment "users" and stored
 * in table "serp". A second URI segment, decoded as an integer user id, narrows a query to that
 * user and makes the URI an item. parseUri stores the id in userId, which isMultiple and query
 * read right after calling it. Update ignores the id segment and uses the caller's selection, and
 * delete runs inside its own transaction.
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
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.UriUtils;

public class SerpProvider implements TableContentProvider {
	
	private final static String TAG = SerpProvider.class.getSimpleName();

	public static final String TABLE_NAME = "serp";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_FILTER = "filter";
	public static final String COLUMN_PHOTO_URL = "squarePhotoUrl";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_IS_VIP = "isVip";
    public static final String COLUMN_IS_ONLINE = "isOnline";
    public static final String COLUMN_GET_UP_TIME = "getUpTimeMillis";
    public static final String COLUMN_PHOTOS_COUNT = "photosCount";
	public static final String URI_SEGMENT = "users";

	/**
	 * UNIQUE(userId) ON CONFLICT REPLACE means reinserting a user replaces the cached row instead
	 * of adding a duplicate.
	 */
	public static final String SQL_CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_GET_UP_TIME + " INTEGER, "
			+ COLUMN_USER_ID + " TEXT, "
			+ COLUMN_FILTER + " TEXT, "
			+ COLUMN_PHOTO_URL + " TEXT, "
			+ COLUMN_NAME + " TEXT, "
			+ COLUMN_AGE + " TEXT, "
			+ COLUMN_IS_VIP + " INTEGER, "
			+ COLUMN_IS_ONLINE + " INTEGER, "
			+ COLUMN_PHOTOS_COUNT + " INTEGER, "
			+ "UNIQUE(" + COLUMN_USER_ID + ") ON CONFLICT REPLACE);";
	
	/**
	 * Set again by each parseUri call; it is safe to keep on the instance because
	 * MambaContentProvider creates a new handler for each request.
	 */
	private Integer userId = null;
	
	private void parseUri(Uri uri){
		if(UriUtils.getSegment(uri, 1) == null){
			userId = null;
			return;
		}
		try{
			// Integer.decode also accepts hex and octal forms, so "0x1F" gives 31 and "017" gives
			// 15. A non-numeric segment is logged and treated like no segment, which selects the
			// whole table.
			userId = Integer.decode( UriUtils.getSegment(uri, 1) );
		}catch(NumberFormatException e) {
			LogHelper.e(TAG, "parseUri", e);
			userId = null;
		}
	}
	
	@Override
	public boolean isMultiple(Uri uri) {
		parseUri(uri);
		return userId == null;
	}
	
	@Override
	public Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {
		if(db.insert(TABLE_NAME, null, values) != -1){
			// The returned URI ends in the userId value, so it can be passed back to query a
			// single user.
			return uri.buildUpon().appendPath( String.valueOf( values.get(COLUMN_USER_ID) ) ).build();
		}
		return null;
	}
	
	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		parseUri(uri);
		if(userId == null){
			return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}else{
			// For an item URI the caller's selection, arguments and sort order are ignored; the
			// decoded id is turned back into decimal text, so "/users/0x1F" matches a stored
			// userId of "31".
			return db.query(TABLE_NAME, projection, COLUMN_USER_ID + "=?", new String[] { userId.toString() }, null, null, null);
		}
	}
	
	@Override
	public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE_NAME, values, selection, selectionArgs);
	}
	
	@Override
	public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		// The transaction is committed only when delete returns normally; an exception skips
		// setTransactionSuccessful and endTransaction.
		db.beginTransaction();
		int affectedCount = db.delete(TABLE_NAME, selection, selectionArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
		return affectedCount;
	}
	
    /**
     * Builds the directory URI for all users; append a user id segment to address a single user.
     */
    public static Uri getUri(Context context) {
		return new Uri.Builder()
    			.scheme(ContentResolver.SCHEME_CONTENT)
    			.authority(context.getString(R.string.content_provider_authority))
    			.appendPath(SerpProvider.URI_SEGMENT)
    			.build();
    }
    
}
