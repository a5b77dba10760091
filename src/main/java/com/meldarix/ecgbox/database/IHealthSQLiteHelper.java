/*
 * Defines and builds the local SQLite schema for ECG data: heart-rate records, breath-training
 * records, index records, index results and composite measurement indices, each paired with a
 * one-column version table. The public constants give other code the table and column names for
 * its queries. SQLiteOpenHelper calls onCreate on a missing database file and onUpgrade when the
 * stored version is below DB_VERSION; both only call the private create methods. Every create
 * method drops its table before creating it, so calling one on a populated database discards that
 * table's rows.
 */
package com.meldarix.ecgbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

/**
 * Owns schema creation and migration only; reads and writes go through the SQLiteDatabase that the
 * inherited getReadableDatabase or getWritableDatabase returns.
 */
public class IHealthSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "IHealthSQLiteHelper";

    /**
     * Heart-rate record table; its ID, RecordTime, MacAddress, Memo, ServerId and UpdateState
     * names repeat as equal strings in other tables, so a constant from one table's group gives
     * the right name for the same column elsewhere.
     */
    public static final String ECG_HR_TABLE = "ECGHRRecord";

    public static final String ECG_HR_ID = "ID";
    public static final String ECG_HR_RECORD_TIME = "RecordTime";
    public static final String ECG_HR_HEART_BEAT = "Heartbeat";
    public static final String ECG_HR_PRESSURE = "Pressure";
    public static final String ECG_HR_VITALITY_AGE = "VitalityAge";
    public static final String ECG_HR_EMO_INDEX = "EmoIndex";
    public static final String ECG_HR_MAC_ADDRESS = "MacAddress";
    public static final String ECG_HR_MEMO = "Memo";

    /**
     * ServerId and UpdateState also appear in the breath and index record tables.
     */
    public static final String ECG_HR_SERVER_ID = "ServerId";
    public static final String ECG_HR_UPDATE = "UpdateState";

    /**
     * Heart-rate version table, built with a single TEXT column and no key, so it can hold any
     * number of rows.
     */
    public static final String ECG_HRV_VER = "HRVersion";
    public static final String ECG_HRV_TABLE = "ECGHRVersion";

    /**
     * Breath-training record table, added to the schema at version 2.
     */
    public static final String ECG_BREATH_TABLE = "ECGBreathRecord";

    public static final String ECG_BREATH_ID = "ID";
    public static final String ECG_BREATH_RECORD_TIME = "RecordTime";
    public static final String ECG_BREATH_LEVEL = "Level";
    public static final String ECG_BREATH_TRAINING_TIME = "TrainingTime";
    public static final String ECG_BREATH_AVG_HR = "AvgHR";
    public static final String ECG_BREATH_MAX_HR = "MaxHR";
    public static final String ECG_BREATH_MIN_HR = "MinHR";
    public static final String ECG_BREATH_HRDETAIL = "HRDetail";
    public static final String ECG_BREATH_MAC_ADDRESS = "MacAddress";
    public static final String ECG_BREATH_MEMO = "Memo";

    public static final String ECG_BREATH_SERVER_ID = "ServerId";
    public static final String ECG_BREATH_UPDATE = "UpdateState";

    public static final String ECG_BREATH_VER = "BreathVersion";
    public static final String ECG_BREATH_VERSION_TABLE = "ECGBreathVersion";

    /**
     * Index record table, added at version 3 together with the index version, index result, result
     * version and composite index tables.
     */
    public static final String ECG_INDEX_TABLE = "ECGIndexRecord";
    public static final String ECG_INDEX_ID = "ID";
    public static final String ECG_INDEX_RECORD_TIME = "RecordTime";
    public static final String ECG_INDEX_TYPE = "Type";
    public static final String ECG_INDEX_R2R = "R2r";
    public static final String ECG_INDEX_MAC_ADDRESS = "MacAddress";
    public static final String ECG_INDEX_STATUS = "Status";
    public static final String ECG_INDEX_MEMO = "Memo";
    public static final String ECG_INDEX_SERVER_ID = "ServerId";
    public static final String ECG_INDEX_LAST_UPDATE = "LastUpdate";
    public static final String ECG_INDEX_UPDATE = "UpdateState";

    public static final String ECG_INDEX_VERSION_TABLE = "ECGIndexVersion";
    public static final String ECG_INDEX_VER = "IndexVersion";

    /**
     * Index result table; IndexResultID and IndexID are plain INTEGER columns with no foreign key
     * constraint.
     */
    public static final String ECG_INDEX_RESULT_TABLE = "ECGIndexResult";
    public static final String ECG_INDEX_RESULT_ID = "ID";
    public static final String ECG_INDEX_RESULT_RECORD_TIME = "RecordTime";
    public static final String ECG_INDEX_RESULT_INDEX_RESULT_ID = "IndexResultID";
    public static final String ECG_INDEX_RESULT_INDEX_ID = "IndexID";
    public static final String ECG_INDEX_RESULT_INDEX_PARAM_TYPE_ID = "IndexParamTypeID";
    public static final String ECG_INDEX_RESULT_INDEX_TYPE_NAME = "IndexTypeName";
    public static final String ECG_INDEX_RESULT_INDEX_NAME = "IndexName";
    public static final String ECG_INDEX_RESULT_INDEX_VALUE = "IndexValue";
    public static final String ECG_INDEX_RESULT_INDEX_UNIT = "IndexUnit";

    public static final String ECG_INDEX_RESULT_VERSION_TABLE = "ECGIndexResultVersion";
    public static final String ECG_INDEX_RESULT_VER = "IndexResultVersion";

    /**
     * Composite index table; its measurement columns are declared REAL, while AnalysisStatus and
     * AnsType are TEXT.
     */
    public static final String ECG_MEASCOMPOSITE_INDEX_TABLE = "ECGMeasCompositeIndex";
    public static final String ECG_MEASCOMPOSITE_INDEX_ID = "ID";
    public static final String ECG_MEASCOMPOSITE_INDEX_RECORD_TIME = "RecordTime";
    public static final String ECG_MEASCOMPOSITE_INDEX_MEASUREMENT_COMPOSITE_INDEX_ID = "MeasurementCompositeIndexID";
    public static final String ECG_MEASCOMPOSITE_INDEX_INDEX_ID = "IndexID";
    public static final String ECG_MEASCOMPOSITE_INDEX_TYPE = "Type";
    public static final String ECG_MEASCOMPOSITE_INDEX_SDNN = "SDNN";
    public static final String ECG_MEASCOMPOSITE_INDEX_SDNN_RATIO = "SDNNRatio";
    public static final String ECG_MEASCOMPOSITE_INDEX_LF = "LF";
    public static final String ECG_MEASCOMPOSITE_INDEX_LF_RATIO = "LFRatio";
    public static final String ECG_MEASCOMPOSITE_INDEX_LF_PERCENT = "LFPercent";
    public static final String ECG_MEASCOMPOSITE_INDEX_LF_PERCENT_RATIO = "LFPercentRatio";
    public static final String ECG_MEASCOMPOSITE_INDEX_HF = "HF";
    public static final String ECG_MEASCOMPOSITE_INDEX_HF_RATIO = "HFRatio";
    public static final String ECG_MEASCOMPOSITE_INDEX_LFHF = "LFHF";
    public static final String ECG_MEASCOMPOSITE_INDEX_LFHF_RATIO = "LFHFRatio";
    public static final String ECG_MEASCOMPOSITE_INDEX_HEART_RATE = "HeartRate";
    public static final String ECG_MEASCOMPOSITE_INDEX_HRV_AGE = "HRVAge";
    public static final String ECG_MEASCOMPOSITE_INDEX_RR_SPREAD = "RRSpread";
    public static final String ECG_MEASCOMPOSITE_INDEX_ANALYSIS_STATUS = "AnalysisStatus";
    public static final String ECG_MEASCOMPOSITE_INDEX_ANS_TYPE = "AnsType";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the next open call onUpgrade
     * with the stored value as oldVersion, and onUpgrade has branches only for crossing 2 and 3.
     */
    private static final int DB_VERSION = 3;
    /**
     * Public and not final; the constructor passes its current value to the superclass, so a
     * change made before construction makes that helper open a different file.
     */
    public static String DB_NAME = "iHealthDB.db";

    private final Context mContext;

    /**
     * Version 1 table, created only by onCreate, so onUpgrade leaves existing heart-rate rows in
     * place; a null db returns without doing anything.
     */
    private void createECGHRRecordTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // IF EXISTS makes the drop a no-op on a new database, but on an existing one it deletes
        // all stored heart-rate records.
        db.execSQL("DROP TABLE IF EXISTS " + ECG_HR_TABLE);

        // AUTOINCREMENT keeps SQLite from reusing IDs of deleted rows, and RecordTime NOT NULL
        // makes an insert without a time fail.
        String CREATE_ECG_HR_TABLE = "CREATE TABLE " + ECG_HR_TABLE
                + " (" + ECG_HR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ECG_HR_RECORD_TIME + " TEXT NOT NULL ,"
                + ECG_HR_HEART_BEAT + " INTEGER ,"
                + ECG_HR_PRESSURE + " INTEGER ,"
                + ECG_HR_VITALITY_AGE + " INTEGER ,"
                + ECG_HR_EMO_INDEX + " INTEGER ,"
                + ECG_HR_MAC_ADDRESS + " TEXT ,"
                + ECG_HR_MEMO + " TEXT ,"
                + ECG_HR_SERVER_ID + " INTEGER ,"
                + ECG_HR_UPDATE + " INTEGER "
                + ") ;";
        db.execSQL(CREATE_ECG_HR_TABLE);
    }


    /**
     * Called from onCreate and from the oldVersion below 2 branch of onUpgrade; it drops the
     * breath table first, so an existing breath table loses its rows.
     */
    private void createECGBreathRecordTableV2(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_BREATH_TABLE);

        String CREATE_ECG_BREATH_TABLE = "CREATE TABLE " + ECG_BREATH_TABLE
                + " (" + ECG_BREATH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ECG_BREATH_RECORD_TIME + " TEXT NOT NULL ,"
                + ECG_BREATH_LEVEL + " INTEGER ,"
                + ECG_BREATH_TRAINING_TIME + " INTEGER ,"
                + ECG_BREATH_AVG_HR + " INTEGER ,"
                + ECG_BREATH_MAX_HR + " INTEGER ,"
                + ECG_BREATH_MIN_HR + " INTEGER ,"
                + ECG_BREATH_HRDETAIL + " TEXT ,"
                + ECG_BREATH_MAC_ADDRESS + " TEXT ,"
                + ECG_BREATH_MEMO + " TEXT ,"
                + ECG_BREATH_SERVER_ID + " INTEGER ,"
                + ECG_BREATH_UPDATE + " INTEGER )";

        db.execSQL(CREATE_ECG_BREATH_TABLE);
    }


    /**
     * One TEXT column and no key; the database does not stop several version rows from being
     * stored.
     */
    private void createECGBreathVersionTableV2(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_BREATH_VERSION_TABLE);

        String CREATE_ECG_BREATH_VERSION_TABLE = "CREATE TABLE "
                + ECG_BREATH_VERSION_TABLE
                + " (" + ECG_BREATH_VER + " TEXT ) ";

        db.execSQL(CREATE_ECG_BREATH_VERSION_TABLE);
    }


    /**
     * Only onCreate calls this, matching the heart-rate record table it goes with.
     */
    private void createECGHRVersionTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_HRV_TABLE);

        String CREATE_ECG_HR_VERSION_TABLE = "CREATE TABLE " + ECG_HRV_TABLE
                + " (" + ECG_HRV_VER + " TEXT ) ";

        db.execSQL(CREATE_ECG_HR_VERSION_TABLE);
    }


    /**
     * Called from onCreate and from the oldVersion below 3 branch of onUpgrade; R2r, Status and
     * LastUpdate are stored as TEXT.
     */
    private void createECGIndexRecordTableV3(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_INDEX_TABLE);

        String CREATE_ECG_INDEX_TABLE = "CREATE TABLE " + ECG_INDEX_TABLE
                + " (" + ECG_INDEX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ECG_INDEX_RECORD_TIME + " TEXT NOT NULL, "
                + ECG_INDEX_TYPE + " INTEGER, "
                + ECG_INDEX_R2R + " TEXT, "
                + ECG_INDEX_MAC_ADDRESS + " TEXT, "
                + ECG_INDEX_STATUS + " TEXT, "
                + ECG_INDEX_MEMO + " TEXT, "
                + ECG_INDEX_SERVER_ID + " INTEGER, "
                + ECG_INDEX_LAST_UPDATE + " TEXT, "
                + ECG_INDEX_UPDATE + " INTEGER )";

        db.execSQL(CREATE_ECG_INDEX_TABLE);
    }


    /**
     * Single-column TEXT table for the index data's version value.
     */
    private void createECGIndexVersionTableV3(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_INDEX_VERSION_TABLE);

        String CREATE_ECG_INDEX_VERSION_TABLE = "CREATE TABLE " + ECG_INDEX_VERSION_TABLE
                + " (" + ECG_INDEX_VER + " TEXT )";

        db.execSQL(CREATE_ECG_INDEX_VERSION_TABLE);
    }


    /**
     * IndexValue is declared INTEGER, so SQLite's affinity rules store a whole number such as 72.0
     * as integer 72 and keep a fraction such as 72.5 as a REAL value.
     */
    private void createECGIndexResultTableV3(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_INDEX_RESULT_TABLE);

        String CREATE_ECG_INDEX_RESULT_TABLE = "CREATE TABLE " + ECG_INDEX_RESULT_TABLE
                + " (" + ECG_INDEX_RESULT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ECG_INDEX_RESULT_RECORD_TIME + " TEXT NOT NULL, "
                + ECG_INDEX_RESULT_INDEX_RESULT_ID + " INTEGER, "
                + ECG_INDEX_RESULT_INDEX_ID + " INTEGER, "
                + ECG_INDEX_RESULT_INDEX_PARAM_TYPE_ID + " INTEGER, "
                + ECG_INDEX_RESULT_INDEX_TYPE_NAME + " TEXT, "
                + ECG_INDEX_RESULT_INDEX_NAME + " TEXT, "
                + ECG_INDEX_RESULT_INDEX_VALUE + " INTEGER, "
                + ECG_INDEX_RESULT_INDEX_UNIT + " TEXT )";

        db.execSQL(CREATE_ECG_INDEX_RESULT_TABLE);
    }


    /**
     * Single-column TEXT table for the index result data's version value.
     */
    private void createECGIndexResultVersionTableV3(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_INDEX_RESULT_VERSION_TABLE);

        String CREATE_ECG_INDEX_RESULT_VERSION_TABLE = "CREATE TABLE " + ECG_INDEX_RESULT_VERSION_TABLE
                + " (" + ECG_INDEX_RESULT_VER + " TEXT )";

        db.execSQL(CREATE_ECG_INDEX_RESULT_VERSION_TABLE);
    }


    /**
     * Widest table in the schema, with fourteen REAL metric columns plus two TEXT status columns.
     */
    private void createECGMeasCompositeIndexTableV3(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS " + ECG_MEASCOMPOSITE_INDEX_TABLE);

        String CREATE_ECG_MEASCOMPOSITE_INDEX_TABLE = "CREATE TABLE " + ECG_MEASCOMPOSITE_INDEX_TABLE
                + " (" + ECG_MEASCOMPOSITE_INDEX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ECG_MEASCOMPOSITE_INDEX_RECORD_TIME + " TEXT NOT NULL, "
                + ECG_MEASCOMPOSITE_INDEX_MEASUREMENT_COMPOSITE_INDEX_ID + " INTEGER, "
                + ECG_MEASCOMPOSITE_INDEX_INDEX_ID + " INTEGER, "
                + ECG_MEASCOMPOSITE_INDEX_TYPE + " INTEGER, "
                + ECG_MEASCOMPOSITE_INDEX_SDNN + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_SDNN_RATIO + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LF + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LF_RATIO + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LF_PERCENT + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LF_PERCENT_RATIO + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_HF + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_HF_RATIO + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LFHF + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_LFHF_RATIO + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_HEART_RATE + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_HRV_AGE + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_RR_SPREAD + " REAL, "
                + ECG_MEASCOMPOSITE_INDEX_ANALYSIS_STATUS + " TEXT, "
                + ECG_MEASCOMPOSITE_INDEX_ANS_TYPE + " TEXT )";

        db.execSQL(CREATE_ECG_MEASCOMPOSITE_INDEX_TABLE);
    }

    /**
     * Only records the name and version; SQLiteOpenHelper does not open the file or call onCreate
     * or onUpgrade until a database is first requested. Passing null selects the default cursor
     * factory, and callers must handle the declared IOException.
     */
    public IHealthSQLiteHelper(Context context) throws IOException {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }


    /**
     * Runs once, when no database file exists, and builds all nine tables of version 3 directly,
     * so upgrade branches are never needed for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Database creating ... DB_VERSION="+DB_VERSION);
        // No table references another through a constraint, so the order of these calls has no
        // effect on the result.
        createECGHRRecordTable(db);
        createECGHRVersionTable(db);
        createECGBreathRecordTableV2(db);
        createECGBreathVersionTableV2(db);
        createECGIndexRecordTableV3(db);
        createECGIndexVersionTableV3(db);
        createECGIndexResultTableV3(db);
        createECGIndexResultVersionTableV3(db);
        createECGMeasCompositeIndexTableV3(db);
    }

    /**
     * Only adds tables introduced after oldVersion and never alters existing columns. For example,
     * oldVersion 1 to newVersion 3 runs both branches and creates the breath and index tables
     * while keeping the heart-rate tables and their rows; oldVersion 2 to 3 runs only the second
     * branch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Database upgradeing ... oldVersion="+oldVersion+" newVersion="+newVersion);

        // Both bounds are checked so a step to a version that does not yet include these tables
        // skips them; if a breath table already existed at version 1, this branch would empty it.
        if (newVersion >= 2 && oldVersion < 2) {
            createECGBreathRecordTableV2(db);
            createECGBreathVersionTableV2(db);
        }
        // Creates all five version 3 tables together, including their version tables, so the index
        // data and its version rows start empty at the same time.
        if (newVersion >= 3 && oldVersion < 3) {
            createECGIndexRecordTableV3(db);
            createECGIndexVersionTableV3(db);
            createECGIndexResultTableV3(db);
            createECGIndexResultVersionTableV3(db);
            createECGMeasCompositeIndexTableV3(db);
        }
    }
}
