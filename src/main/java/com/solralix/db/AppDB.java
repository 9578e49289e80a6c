package com.solralix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.db.entity.TopDomainEntity;
import com.solralix.seoul.SolralixSeoulApplication;

/**
 * The app's local database, opened once over the application context. It holds the pinned
 * domains table (TopDomainEntity).
 */
public class AppDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "solralix_seoul.db";
	/**
	 * Raising this runs onUpgrade, which drops the pinned domains table and its rows.
	 */
	private static final int DB_VERSION = 1;

	private static AppDB appDB;

	private SQLiteDatabase db;

	private AppDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static AppDB getInstance() {
		if (appDB == null) {
			// Built from the application context, so the helper outlives any Activity.
			appDB = new AppDB(SolralixSeoulApplication.app.getApplicationContext());
		}
		return appDB;
	}

	/**
	 * The writable database, opened on first use and kept open for the life of the process.
	 */
	public synchronized SQLiteDatabase getDb() {
		// Reopens when the database was closed elsewhere.
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TopDomainEntity.CREATE_TOP_DOMAIN_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade drops the table and recreates it empty; local data is not carried over.
		db.execSQL("DROP TABLE IF EXISTS " + TopDomainEntity.TOP_DOMAIN_TABLE);
		onCreate(db);
	}
}
