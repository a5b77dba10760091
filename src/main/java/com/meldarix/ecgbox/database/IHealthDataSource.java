/*
 * Shared base for SQLite access: open creates the helper and a writable database, subclasses query
 * through database, and close releases the helper. Each subclass call must come between an open
 * and a close.
 */
package com.meldarix.ecgbox.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the ECG data sources: each public method of a subclass opens the database, works on
 * {@link #database} and closes it again.
 */
public class IHealthDataSource {
	protected SQLiteDatabase database;
	protected IHealthSQLiteHelper dbHelper;
	protected Context mContext;

	public IHealthDataSource(Context context) {
		mContext = context;
	}

	/**
	 * A failure while building the helper is rethrown as SQLException, so callers handle one
	 * exception type.
	 */
	public void open() throws SQLException {
		try {
			dbHelper = new IHealthSQLiteHelper(mContext);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// A close without an earlier open does nothing.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/** Local time of the device, in the "yyyy.MM.dd HH:mm:ss" form of the ECG records. */
	public String getNowSystemTimeZone() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		formatter.setTimeZone(Calendar.getInstance().getTimeZone());
		return formatter.format(new Date());
	}
}
