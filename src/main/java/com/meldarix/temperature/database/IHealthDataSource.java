/*
 * Holds the Context and, after open, a helper and a writable database for subclasses. open wraps
 * the helper's IOException in SQLException, so callers deal with one exception type.
 */
package com.meldarix.temperature.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Base of the temperature data sources: each public method of a subclass opens the database,
 * works on {@link #database} and closes it again.
 */
public class IHealthDataSource {
	protected SQLiteDatabase database;
	protected IHealthSQLiteHelper dbHelper;
	protected Context mContext;

	public IHealthDataSource(Context context) {
		mContext = context;
	}

	public void open() throws SQLException {
		try {
			dbHelper = new IHealthSQLiteHelper(mContext);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		// On first use getWritableDatabase creates the file and runs IHealthSQLiteHelper.onCreate.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// close before open does nothing, because dbHelper is still null.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
