package com.dalsaren.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Null-tolerant wrappers that close a database or end its transaction, so cleanup code needs no
 * null check of its own.
 */
public final class SQLiteDatabaseUtils {

	private SQLiteDatabaseUtils() {
		super();
	}

	public static final void close(final SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	public static final void endTransaction(final SQLiteDatabase db) {
		if (db != null) {
			db.endTransaction();
		}
	}

}
