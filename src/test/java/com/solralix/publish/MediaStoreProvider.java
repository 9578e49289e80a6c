package com.solralix.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store (authority "media"), which Robolectric does not provide: images and
 * video rows ("_id", "_data", ...) kept in SQLite, for content://media/external/{images,video}/media[/id].
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) gives an in-memory database, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		for (String table : new String[] {"images", "video"}) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
					+ " _display_name TEXT, date_added INTEGER, datetaken INTEGER, mime_type TEXT)");
		}
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A fourth segment is a row id: for .../images/media/5 the query becomes "_id=5", and the
		// caller's selection and args are dropped.
		if (uri.getPathSegments().size() > 3) {
			selection = "_id=" + ContentUris.parseId(uri);
			args = null;
		}
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row id that insert returns is appended to the URI, so the caller gets
		// .../media/<id>.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
