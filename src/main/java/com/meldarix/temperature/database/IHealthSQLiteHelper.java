/*
 * Creates the two tables when SQLiteOpenHelper first opens the file named by DB_NAME at
 * DB_VERSION. IHealthDataSource builds one of these per open and closes it afterwards.
 */
package com.meldarix.temperature.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

/**
 * Owns the schema of the thermometer module: the readings (TemperatureRecord) and the last
 * server version fetched (TemperatureVersion).
 */
public class IHealthSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "IHealthSQLiteHelper";

    public static final String TEMPERATURE_TABLE = "TemperatureRecord";
    public static final String TEMPERATURE_VERSION_TABLE = "TemperatureVersion";

    private static final int DB_VERSION = 1;
    /** Set by TemperatureStartup.start before the first screen opens. */
    public static String DB_NAME = "temperatureDB.db";

    public IHealthSQLiteHelper(Context context) throws IOException {
        // DB_NAME is read here, so a change to it affects only helpers constructed afterwards. A
        // null factory means the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Database creating ... DB_VERSION=" + DB_VERSION);
        // RecordTime is text, so ordering or grouping by it works on the string form. Id is
        // assigned by SQLite, and AUTOINCREMENT never reuses the number of a deleted row.
        db.execSQL("CREATE TABLE " + TEMPERATURE_TABLE + " ( "
                + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "RecordTime TEXT, "
                + "Value REAL, "
                + "Location INTEGER, "
                + "Unit INTEGER, "
                + "MacAddress TEXT, "
                + "DeviceType TEXT, "
                + "AutoMeasure TEXT, "
                + "Memo TEXT, "
                + "ServerId INTEGER, "
                + "UpdateState INTEGER, "
                + "Stasue TEXT, "
                + "LastUpdate TEXT )");
        // TemperatureVersion has a single text column and no key.
        db.execSQL("CREATE TABLE " + TEMPERATURE_VERSION_TABLE + " ( Version TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DB_VERSION is raised above the version stored in the file. It only logs,
        // so the tables keep their columns.
        Log.i(TAG, "Database upgradeing ... oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }
}
