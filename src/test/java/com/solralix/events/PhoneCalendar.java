/*
 * Provides an in-memory ContentProvider registered under the calendar authority, holding rows in
 * lists keyed by the URI's first path segment. insert copies the values and stamps an _id from one
 * counter. delete removes rows whose _id matches the URI's last segment. query filters on at most
 * one equality and builds a MatrixCursor from the union of the matched rows' columns, and update
 * throws.
 */
package com.solralix.events;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * The phone's calendar for a run (the device's calendar provider, which Robolectric does not have):
 * tables "calendars", "events" and "reminders" kept in memory, rows with an "_id"; insert, delete
 * by id, and query with no selection or with one "column =?".
 */
public class PhoneCalendar extends ContentProvider {

	/**
	 * Keyed by table name from the first path segment; package-private so tests can read the rows
	 * directly.
	 */
	final Map<String, List<ContentValues>> tables = new LinkedHashMap<String, List<ContentValues>>();
	/**
	 * One counter for all tables, so ids are unique across them; the first insert gets 1.
	 */
	private long lastId;

	/** Puts a fresh calendar on the phone for this run. */
	static PhoneCalendar install() {
		// Each call creates and registers a new instance, so its tables start empty.
		return Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
	}

	/**
	 * Creates the list on first use, so an unknown table queries as empty rather than failing.
	 */
	List<ContentValues> rows(String table) {
		List<ContentValues> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<ContentValues>();
			tables.put(table, rows);
		}
		return rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The copy keeps later changes to the caller's values out of the store, and the _id put
		// next replaces any _id the caller gave.
		ContentValues row = new ContentValues(values);
		row.put("_id", ++lastId);
		rows(uri.getPathSegments().get(0)).add(row);
		// Query parameters are dropped from the returned URI: inserting into events?x=y as the
		// third row overall returns events/3.
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getLastPathSegment();
		int deleted = 0;
		// Selection is ignored. The loop iterates over a copy because removing from the list being
		// iterated would throw. A URI without an id has the table name as its last segment,
		// matches no _id and deletes 0.
		for (ContentValues row : new ArrayList<ContentValues>(rows(uri.getPathSegments().get(0)))) {
			if (id.equals(row.getAsString("_id"))) {
				rows(uri.getPathSegments().get(0)).remove(row);
				deleted++;
			}
		}
		return deleted;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (ContentValues row : rows(uri.getPathSegments().get(0))) {
			// A selection like "event_id =?" becomes the column event_id, and values compare as
			// strings, so a stored Long 3 matches "3"; projection and sort order are ignored.
			if (selection == null || String.valueOf(selectionArgs[0]).equals(row.getAsString(selection.replace("=?", "").trim()))) {
				rows.add(row);
			}
		}
		// Columns are the union of the matched rows' keys in first-seen order. A row lacking a
		// column gets null, and no match gives a cursor with no columns.
		Set<String> columns = new LinkedHashSet<String>();
		for (ContentValues row : rows) {
			columns.addAll(row.keySet());
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : rows) {
			List<Object> values = new ArrayList<Object>();
			for (String column : columns) {
				values.add(row.get(column));
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app does not update calendar rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
