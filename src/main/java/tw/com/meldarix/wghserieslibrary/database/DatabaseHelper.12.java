package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;

/*
 * This file is an excerpt of the DatabaseHelper class. This part holds methods that read, insert,
 * update and count blood pressure and blood glucose records in the local SQLite tables, and that
 * create or alter the blood glucose table. It uses the inherited getReadableDatabase() and
 * getWritableDatabase() methods from SQLiteOpenHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public BloodPressureData[] getBpRecordArrayByUserName(String userName , boolean b) {
        BloodPressureData[] BPRecords;
        // The lock is a string literal, and Java interns literals, so every method using "DB_LOCK"
        // shares one monitor. This stops one method from closing the database while another is
        // still reading it. Any new method that opens or closes the database should take the same
        // lock.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query;
            if (b)
            {
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ? ";
            }else
            {
                // without the flag, records marked as deleted are left out
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ? "
                        + " AND ( bp_Status != 'D' OR bp_Status IS NULL )";
            }
            // Rows older than 90 days are still returned when bp_ServerId is 0 or bp_UpdateFlag is
            // 1, so those records never drop out of the list because of age. The OR group stays in
            // brackets so it cannot loosen the user name and status conditions before it.
            query = query + " AND (SUBSTR(bp_Date,1 , 10) >= ?  OR bp_ServerId = 0  OR bp_UpdateFlag = 1 ) ORDER BY bp_Date DESC ";

            // The cutoff is compared as text against the first ten characters of bp_Date. Both
            // must use the zero-padded "yyyy/MM/dd" shape for text order to match date order.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -90);
            String d = dateFormat.format(calendar.getTime());
            Cursor cursor = db.rawQuery(query, new String[]{userName , d});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String bp_Date = cursor.getString(cursor.getColumnIndex("bp_Date"));
                    // Drops the seconds. A value shaped "yyyy/MM/dd HH:mm:ss" splits into three
                    // parts on ':' and is rebuilt as "yyyy/MM/dd HH:mm". Values with one colon or
                    // none are kept as they are.
                    if(bp_Date.split(":").length > 2){
                        bp_Date = bp_Date.split(":")[0] + ":" + bp_Date.split(":")[1];
                    }
                    BPRecords[i] = new BloodPressureData(userName,
                            bp_Date,
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                }
            }else {
                // When no rows match, the result is null rather than an empty array, so callers
                // must check for null.
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }

    /**
     * Uses the same selection and 90-day cutoff as getBpRecordArrayByUserName, but also reads
     * bp_AVI and bp_API and passes them to the longer constructor.
     */
    public BloodPressureData[] getBpRecordArrayByUserName2(String userName , boolean b) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query;
            if (b)
            {
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate, bp_AVI, bp_API  FROM Blood_Pressure WHERE bp_UserName = ? ";
            }else
            {
                // without the flag, records marked as deleted are left out
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate, bp_AVI, bp_API  FROM Blood_Pressure WHERE bp_UserName = ? "
                        + " AND ( bp_Status != 'D' OR bp_Status IS NULL )";
            }
            query = query + " AND (SUBSTR(bp_Date,1 , 10) >= ?  OR bp_ServerId = 0  OR bp_UpdateFlag = 1 ) ORDER BY bp_Date DESC ";

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -90);
            String d = dateFormat.format(calendar.getTime());
            Cursor cursor = db.rawQuery(query, new String[]{userName , d});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String bp_Date = cursor.getString(cursor.getColumnIndex("bp_Date"));
                    if(bp_Date.split(":").length > 2){
                        bp_Date = bp_Date.split(":")[0] + ":" + bp_Date.split(":")[1];
                    }
                    BPRecords[i] = new BloodPressureData(userName,
                            bp_Date,
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")),
                            cursor.getInt(cursor.getColumnIndex("bp_AVI")),
                            cursor.getInt(cursor.getColumnIndex("bp_API"))
                    );
                }
            }else {
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Returns every row for the user with bp_UpdateFlag = 1, newest first, including rows marked
     * 'D'. When extBpData is given, it takes slot 0 and the rows shift up by one. For example,
     * three pending rows plus extBpData give an array of four, with the rows at 1 to 3. This
     * method never returns null: with no rows and no extBpData the array is empty. Unlike the
     * 90-day readers, bp_Date keeps its seconds here.
     */
    public BloodPressureData[] getNotUploadBPRecordByUserName(String userName, BloodPressureData extBpData) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            //select the data from database, these data not upload
            SQLiteDatabase db = this.getWritableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag, bp_BPRecordId,bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ?  AND bp_UpdateFlag = 1  ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});
            //create a data array
            int n1 = cursor.getCount();
            int n2 = 0;
            if(extBpData != null)
            {
                n2 = 1;
            }else {
                n2 = 0;
            }

            BPRecords = new BloodPressureData[n1+n2];

            //database data insert to data array
            int index = 1;
            if(extBpData != null)
            {
                BPRecords[0]= extBpData;
            }else {
                index = 0;
            }
            // On an empty cursor n1 is 0, so the loop never reads from the unpositioned cursor.
            cursor.moveToFirst();
            for (int i=0;i < n1 ;i++) {
                BPRecords[i+index] = new BloodPressureData(userName,
                        cursor.getString(cursor.getColumnIndex("bp_Date")),
                        cursor.getString(cursor.getColumnIndex("bp_sbp")),
                        cursor.getString(cursor.getColumnIndex("bp_dbp")),
                        cursor.getString(cursor.getColumnIndex("bp_pulse")),
                        cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                        cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                        cursor.getString(cursor.getColumnIndex("bp_Status")),
                        cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                        cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                        cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                        cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }

    /**
     * Reads the latest non-deleted row by bp_Date text order and fills only SBP, DBP, pulse and
     * the IRPD flag. All other fields keep the values set by the no-argument constructor.
     */
    public BloodPressureData getBPRecordNewest(String userName) {

        BloodPressureData BPRecords = new BloodPressureData();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag ,bp_IRPDFlag FROM Blood_Pressure WHERE bp_UserName = ? AND ( bp_Status != 'D' OR bp_Status IS NULL ) ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                BPRecords.setSBP(cursor.getString(cursor.getColumnIndex("bp_sbp")));
                BPRecords.setDBP(cursor.getString(cursor.getColumnIndex("bp_dbp")));
                BPRecords.setPulse(cursor.getString(cursor.getColumnIndex("bp_pulse")));
                BPRecords.setIRPDFlag(cursor.getInt(cursor.getColumnIndex("bp_IRPDFlag")));

            }else {
                // With no stored record the result is 120/80 with pulse 70 and flag 0, so this
                // method never returns null.
                BPRecords.setSBP("120");
                BPRecords.setDBP("80");
                BPRecords.setPulse("70");
                BPRecords.setIRPDFlag(0);

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Counts the same rows that getNotUploadBPRecordByUserName reads, deleted ones included. The
     * count equals that array's length when extBpData is null.
     */
    public int getNotUploadBPRecordCountByUserName(String userName) {
        synchronized ("DB_LOCK") {
            //select the data from database, these data not upload
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag,bp_IRPDFlag FROM Blood_Pressure WHERE bp_UserName = ?  AND bp_UpdateFlag = 1  ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});
            int n1 = cursor.getCount();
            cursor.close();
            db.close();
            return n1;
        }
    }


    /**
     * Both bounds are inclusive and compared as text on the first ten characters of bp_Date.
     * startDate and endDate therefore need the same zero-padded shape as the stored dates. Rows
     * marked 'D' are not counted.
     */
    public int getBpCountByDate(String startDate,String endDate,String userName) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            int numBP = 0;
            String query = "SELECT COUNT(*) as BpCount FROM Blood_Pressure WHERE ( bp_Status != 'D' OR bp_Status IS NULL ) AND SUBSTR(bp_Date,1 , 10) >= ? AND SUBSTR(bp_Date,1 , 10) <= ? AND bp_UserName = ?";

            Cursor cursor = db.rawQuery(query, new String[]{startDate,endDate,userName});

            // COUNT(*) without GROUP BY always yields exactly one row, so this branch always runs.
            if(cursor.getCount() > 0) {
               cursor.moveToFirst();
                numBP = cursor.getInt(cursor.getColumnIndex("BpCount"));
            }
            cursor.close();
            db.close();
            return numBP;
        }
    }

    /**
     * Uses the same inclusive text range as getBpCountByDate, newest first, with deleted rows left
     * out. Returns null when nothing matches, and bp_Date keeps its seconds.
     */
    public BloodPressureData[] getBPRecordInTimeIntervalByUserName(String userName, String sDate, String eDate) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date

            String query;
            query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag, bp_BPRecordId,bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ?  AND ( bp_Status != 'D' OR bp_Status IS NULL ) AND SUBSTR(bp_Date,1 , 10) >= ?  AND SUBSTR(bp_Date,1 , 10) <= ?  ORDER BY bp_Date DESC ";

            Cursor cursor = db.rawQuery(query, new String[]{userName , sDate, eDate});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    BPRecords[i] = new BloodPressureData(userName,
                            cursor.getString(cursor.getColumnIndex("bp_Date")),
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                }
            }else {
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Takes every row for the user, deleted and unsynced ones too. The list can therefore hold 0
     * for rows with no server id and can repeat ids. There is no ORDER BY, so the order is not
     * defined.
     */
    public ArrayList<Integer> getAllBPServerId(String userName)
    {
        ArrayList<Integer> serverIdArray = new ArrayList<Integer>();
        synchronized ("DB_LOCK"){
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM Blood_Pressure WHERE bp_UserName =?" , new String[]{userName});

            for(int i = 0; i < c.getCount(); i++)
            {
                c.moveToPosition(i);
                serverIdArray.add(c.getInt(c.getColumnIndex("bp_ServerId")));
            }
            c.close();
            db.close();
        }
        return  serverIdArray;
    }

    ///////////////////////////////////////////////////////////////////////
    /////// Blood Glucose	/////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void createGLURecordTable(SQLiteDatabase db) {
        // Dropping first makes this a full reset: any stored glucose rows are lost. The new table
        // already has the columns that alterGLUTableV21 adds.
        db.execSQL("DROP TABLE IF EXISTS Blood_Glucose");
        String CREATE_GLU_TABLE = "CREATE TABLE Blood_Glucose (glu_GLURecordId INTEGER PRIMARY KEY AUTOINCREMENT, glu_UserName INTEGER NOT NULL, glu_Date TEXT NOT NULL, glu_measureperiod TEXT, glu_glu TEXT, glu_TextRemark TEXT, glu_ServerId INTEGER, glu_UpdateFlag INTEGER, glu_MacAddress TEXT, glu_autoMeasure TEXT, glu_DeviceType TEXT, glu_Status TEXT, glu_LastUpdate TEXT)";
        db.execSQL(CREATE_GLU_TABLE);
    }
    /**
     * Each ADD fails if the column already exists. This must only run on a Blood_Glucose table
     * that lacks all five columns, never after createGLURecordTable.
     */
    private void alterGLUTableV21(SQLiteDatabase db) {
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_MacAddress TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_autoMeasure TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_DeviceType TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_Status TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_LastUpdate TEXT");
    }

    /**
     * Inserts without checking glu_ServerId, so calling this twice for one reading stores two
     * rows. insertOrUpdateBloodGlucose is the method that checks the server id first.
     */
    public void addBloodGlucose(BloodGlucoseData data) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("glu_UserName", data.getUserName());
            values.put("glu_Date", data.getDate());
            values.put("glu_measureperiod", data.getMeasurePeriodIndexString());
            values.put("glu_glu", data.getGLU());
            values.put("glu_TextRemark", data.getRemark());
            values.put("glu_ServerId", data.getServerId());
            values.put("glu_UpdateFlag", data.getUpdateFlag());
            values.put("glu_Status", data.getStatus());
            values.put("glu_autoMeasure", data.getAutoMeasure());
            values.put("glu_MacAddress", data.getMacAddress());
            values.put("glu_DeviceType", data.getDeviceType());
            values.put("glu_LastUpdate", data.getLastUpdate());

            // Inserting Row
            db.insert("Blood_Glucose", null, values);
            db.close(); // Closing database connection
        }
    }
    /**
     * Matches on user name and local record id. glu_autoMeasure, glu_MacAddress and glu_DeviceType
     * are left unchanged. When no row matches, nothing is written and no error is raised.
     */
    public void updateGluRecord(BloodGlucoseData data, int glu_GluRecordId){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE Blood_Glucose SET glu_measureperiod = ? , glu_glu =  ? , glu_TextRemark = ? , glu_ServerId = ? , glu_UpdateFlag = ? , glu_Date = ? , glu_Status = ? , glu_LastUpdate = ?  WHERE glu_UserName = ?  AND glu_GLURecordId = ? ";

            // Values bind in the order of the ? marks, so the user name must stay second to last
            // and the record id last.
            db.execSQL(sql, new Object[]{data.getMeasurePeriodIndexString(), data.getGLU(),data.getRemark(),
                    data.getServerId(),data.getUpdateFlag(),data.getDate(),data.getStatus(),data.getLastUpdate(), data.getUserName(),glu_GluRecordId});
            db.close();
        }

    }

    public void insertOrUpdateBloodGlucose(BloodGlucoseData data) {
        // The values are built from data alone, so this part needs no lock.
        ContentValues values = new ContentValues();
        values.put("glu_UserName", data.getUserName());
        values.put("glu_Date", data.getDate());
        values.put("glu_measureperiod", data.getMeasurePeriodIndexString());
        values.put("glu_glu", data.getGLU());
        values.put("glu_TextRemark", data.getRemark());
        values.put("glu_ServerId", data.getServerId());
        values.put("glu_UpdateFlag", data.getUpdateFlag());
        values.put("glu_Status", data.getStatus());
        values.put("glu_autoMeasure", data.getAutoMeasure());
        values.put("glu_MacAddress", data.getMacAddress());
        values.put("glu_DeviceType", data.getDeviceType());
        values.put("glu_LastUpdate", data.getLastUpdate());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            boolean isFind = false;
            // A server id of 0 means the record is always inserted. Repeated calls with id 0
            // therefore add a new row each time.
            if(data.getServerId() == 0) {
                isFind = true;
            } else {
                // The lookup matches on glu_ServerId alone, across all users. isFind true means no
                // such row exists and a new one is inserted. isFind false means the row with this
                // user name and server id is overwritten with all values.
                Cursor cursor = db.query("Blood_Glucose", new String[]{ "*"}, "glu_ServerId = ?", new String[] {String.valueOf(data.getServerId())}, null, null, null);
                if(cursor.getCount() > 0) {
                    isFind = false;
                } else {
                    isFind = true;
                }
                cursor.close();
            }
            if (isFind == true) {
                db.insert("Blood_Glucose", null, values);
            }else{
                db.update("Blood_Glucose", values, "glu_UserName = ? AND glu_ServerId = ?", new String[]{data.getUserName(), String.valueOf(data.getServerId())});
            }
            db.close();
        }
    }

}
