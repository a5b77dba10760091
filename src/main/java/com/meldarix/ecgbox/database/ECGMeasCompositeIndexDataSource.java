/*
 * Reads and writes rows of the ECGMeasCompositeIndex table for ECGMeasCompositeIndexDataEntity
 * objects, relying on the open(), close() and database members inherited from IHealthDataSource.
 * Each public method opens the database, runs one insert, update or query, and closes it again in
 * a finally block, so calls stand alone and need no setup order from the caller. Rows are found by
 * MeasurementCompositeIndexID for updates and existence checks, and by IndexID for reads.
 * Exceptions are printed and swallowed, so failures reach callers only as a default result:
 * nothing, false or null.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class ECGMeasCompositeIndexDataSource extends IHealthDataSource {
    /**
     * Projection used by both queries; reads look columns up by name, so this order does not have
     * to match the entity's field order, but every name read later must appear here.
     */
    private String[]
    allColumns = new String[] {"ID", 
            "RecordTime",
            "MeasurementCompositeIndexID",
            "IndexID",
            "Type",
            "SDNN",
            "SDNNRatio",
            "LF",
            "LFRatio",
            "LFPercent",
            "LFPercentRatio",
            "HF",
            "HFRatio",
            "LFHF",
            "LFHFRatio",
            "HeartRate",
            "HRVAge",
            "RRSpread",
            "AnalysisStatus",
            "AnsType"
    };

    /**
     * The context goes to IHealthDataSource, which supplies the database handle used below.
     */
    public ECGMeasCompositeIndexDataSource(Context context) {
        super(context);
    }
    
    /**
     * Adds one new row per call with no duplicate check, so inserting twice with the same
     * MeasurementCompositeIndexID leaves two rows; checkServerExists can be used first to choose
     * between this and the update.
     */
    public void insertECGMeasCompositeIndex(ECGMeasCompositeIndexDataEntity item) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("RecordTime", item.getRecordTime());
            values.put("MeasurementCompositeIndexID", item.getMeasurementCompositeIndexId());
            values.put("IndexID", item.getIndexId());
            values.put("Type", item.getType());
            values.put("SDNN", item.getSdnn());
            values.put("SDNNRatio", item.getSdnnRatio());
            values.put("LF", item.getLF());
            values.put("LFRatio", item.getLFRatio());
            values.put("LFPercent", item.getLFPercent());
            values.put("LFPercentRatio", item.getLFPercentRatio());
            values.put("HF", item.getHF());
            values.put("HFRatio", item.getHFRatio());
            values.put("LFHF", item.getLFHF());
            values.put("LFHFRatio", item.getLFHFRatio());
            values.put("HeartRate", item.getHeartRate());
            values.put("HRVAge", item.getHRVAge());
            values.put("RRSpread", item.getRRSpread());
            values.put("AnalysisStatus", item.getAnalysisStatus());
            values.put("AnsType", item.getAnsType());

            // With a null nullColumnHack the insert still works because values always holds
            // eighteen keys; close() in finally runs even if the insert throws.
            database.insert("ECGMeasCompositeIndex", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Overwrites every row whose MeasurementCompositeIndexID matches the item; if none match,
     * nothing is written and no row is added. ID and MeasurementCompositeIndexID themselves are
     * not changed.
     */
    public void updateECGMeasCompositeIndex(ECGMeasCompositeIndexDataEntity item) {
        try {
            open();
            ContentValues values = new ContentValues();
            // The key is an int, so the filter is plain digits, e.g.
            // MeasurementCompositeIndexID=42, and needs no selection arguments.
            String strFilter = "MeasurementCompositeIndexID"
                    + "=" + item.getMeasurementCompositeIndexId();
            values.put("RecordTime", item.getRecordTime());
            values.put("IndexID", item.getIndexId());
            values.put("Type", item.getType());
            values.put("SDNN", item.getSdnn());
            values.put("SDNNRatio", item.getSdnnRatio());
            values.put("LF", item.getLF());
            values.put("LFRatio", item.getLFRatio());
            values.put("LFPercent", item.getLFPercent());
            values.put("LFPercentRatio", item.getLFPercentRatio());
            values.put("HF", item.getHF());
            values.put("HFRatio", item.getHFRatio());
            values.put("LFHF", item.getLFHF());
            values.put("LFHFRatio", item.getLFHFRatio());
            values.put("HeartRate", item.getHeartRate());
            values.put("HRVAge", item.getHRVAge());
            values.put("RRSpread", item.getRRSpread());
            values.put("AnalysisStatus", item.getAnalysisStatus());
            values.put("AnsType", item.getAnsType());
            database.update("ECGMeasCompositeIndex", values, strFilter, null);
            // Logged whether or not any row matched, since update's affected-row count is not
            // checked.
            Log.d("更新資料", "index_id =" + item.getIndexId() + " sdnn = " + item.getSdnn());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }
    
    /**
     * Returns true when at least one row carries the given MeasurementCompositeIndexID; no rows or
     * any exception give false.
     */
    public boolean checkServerExists(int nMeasurementCompositeIndexID) {
        Cursor cursor = null;
        boolean bResult = false;
        try {
            open();            
            // The descending sort has no effect on the result here, which depends only on the row
            // count.
            cursor = database.query("ECGMeasCompositeIndex",
            allColumns, "MeasurementCompositeIndexID" + "= ?",
            new String[]{"" + nMeasurementCompositeIndexID}, null, null,
            "RecordTime" + " desc");
            if (cursor.getCount() > 0)
                bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {   
            // cursor stays null if open() or the query threw, hence the check; it is closed before
            // the database.
            if (cursor != null)
                cursor.close();
            close();
        }
        return bResult;
    }

    /**
     * Returns the newest row for the given IndexID, or null when no row matches or reading fails.
     */
    public ECGMeasCompositeIndexDataEntity getMeasCompositeIndexDataByIndexID(int nIndexID) {
        Cursor cursor = null;
        ECGMeasCompositeIndexDataEntity result = null;
        try {
            open();
            
            // Sorting is on the RecordTime text, which matches time order only when stored values
            // use a fixed-width, largest-unit-first pattern such as FORMAT.
            cursor = database.query("ECGMeasCompositeIndex",
            allColumns, "IndexID" + " = ?",
            new String[]{String.valueOf(nIndexID)}, null, null,
            "RecordTime" + " desc");
            if (cursor.getCount() > 0) {
                // only the newest row is read; the result is kept only if reading it succeeds
                ECGMeasCompositeIndexDataEntity item = new ECGMeasCompositeIndexDataEntity();
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // getColumnIndex returns -1 for a column missing from the cursor, and the
                    // getter then throws; that lands in the catch below and the method returns
                    // null.
                    item.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    item.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
                    item.setMeasurementCompositeIndexId(cursor.getInt(cursor.getColumnIndex("MeasurementCompositeIndexID")));
                    item.setIndexId(cursor.getInt(cursor.getColumnIndex("IndexID")));
                    item.setType(cursor.getString(cursor.getColumnIndex("Type")));
                    item.setSdnn(cursor.getFloat(cursor.getColumnIndex("SDNN")));
                    item.setSdnnRatio(cursor.getFloat(cursor.getColumnIndex("SDNNRatio")));
                    item.setLF(cursor.getFloat(cursor.getColumnIndex("LF")));
                    item.setLFRatio(cursor.getFloat(cursor.getColumnIndex("LFRatio")));
                    item.setLFPercent(cursor.getFloat(cursor.getColumnIndex("LFPercent")));
                    item.setLFPercentRatio(cursor.getFloat(cursor.getColumnIndex("LFPercentRatio")));
                    item.setHF(cursor.getFloat(cursor.getColumnIndex("HF")));
                    item.setHFRatio(cursor.getFloat(cursor.getColumnIndex("HFRatio")));
                    item.setLFHF(cursor.getFloat(cursor.getColumnIndex("LFHF")));
                    item.setLFHFRatio(cursor.getFloat(cursor.getColumnIndex("LFHFRatio")));
                    item.setHeartRate(cursor.getFloat(cursor.getColumnIndex("HeartRate")));
                    item.setHRVAge(cursor.getFloat(cursor.getColumnIndex("HRVAge")));
                    item.setRRSpread(cursor.getFloat(cursor.getColumnIndex("RRSpread")));
                    item.setAnalysisStatus(cursor.getString(cursor.getColumnIndex("AnalysisStatus")));
                    item.setAnsType(cursor.getString(cursor.getColumnIndex("AnsType")));
                }
                result = item;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {   
            if (cursor != null)
                cursor.close();
            close();
        }
        return result;
    }

}
