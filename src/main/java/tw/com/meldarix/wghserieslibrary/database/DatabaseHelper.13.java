package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

/**
 * Every method locks on the literal "DB_LOCK". Java interns string literals, so all of these
 * blocks share one monitor and database access through this class is serialized. Each method opens
 * the database itself and closes it before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Records of the last 90 days plus any record not yet synced; deleted ones are left out unless includeDeleted is set.
    public BloodGlucoseData[] getGluRecordArrayByUserName(String userName, boolean includeDeleted) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();

            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId, glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? ";
            if( !includeDeleted ) {
                selectRecord += " AND ( glu_Status != 'D' OR glu_Status IS NULL )";
            }
            // The parentheses keep the OR inside the user filter. Without them, unsynced rows of
            // every user would match. Date bounds compare text, so the first ten characters of
            // glu_Date must be yyyy/MM/dd.
            selectRecord += " AND (SUBSTR(glu_Date,1 , 10) >= ?  OR glu_ServerId = 0  OR glu_UpdateFlag = 1 ) ";
            selectRecord += "ORDER BY glu_Date DESC ";

            // This pattern must match the stored date prefix. Zero-padded month and day make text
            // order equal date order, so ">=" acts as a date comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            // The cutoff is computed from the device clock in the default time zone. Because only
            // the day part is compared and the test is ">=", the whole 90th day back is included.
            cal.add(Calendar.DATE, -90);
            String dateTime = sdf.format(cal.getTime());
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, dateTime});

            // An empty result gives null, not an empty array, so callers must check for null.
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    String dateString = cursor.getString(cursor.getColumnIndex("glu_Date"));
                    // This drops seconds from a stored time, so "... 08:30:15" is returned as "...
                    // 08:30". A value with at most one colon is passed through unchanged. Only
                    // this method trims; the other queries return glu_Date as stored.
                    if(dateString.split(":").length > 2){
                        String dateString2 = dateString.split(":")[0] + ":" + dateString.split(":")[1];
                        dateString = dateString2;
                    }
                    // Integer.parseInt throws NumberFormatException if glu_UpdateFlag or
                    // glu_GLURecordId is null or not integer text, so these columns must always
                    // hold numbers.
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, dateString, cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * This returns at most one row per calendar day between startDate and endDate, both inclusive
     * and given as yyyy/MM/dd. Deleted rows are excluded and an empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName2(String userName, String startDate, String endDate) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM (select * from Blood_Glucose order by glu_Date asc) WHERE glu_UserName = ? "
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " GROUP BY SUBSTR(glu_Date,1,10)";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();

            return bloodGlucoseData;
        }
    }

    /**
     * This returns rows still waiting for upload (glu_UpdateFlag = 1), newest first, with deleted
     * rows included. When newData is given it takes index 0 and stored rows shift by one. For
     * example, 3 pending rows plus newData give length 4, with stored rows at [1..3]. Unlike the
     * other array queries, the result is never null and can be empty.
     */
    public BloodGlucoseData[] getNotUploadGLURecordByUserName(String userName, BloodGlucoseData newData) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getWritableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND glu_UpdateFlag = 1 "
                    + " ORDER BY glu_Date DESC ";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});

            int _i = 0;
            if(newData != null){
                _i = 1;
            }

            bloodGlucoseData = new BloodGlucoseData[cursor.getCount() + _i];
            if(newData != null){
                bloodGlucoseData[0] = newData;
            }
            // On an empty cursor the loop body never runs, so the failed moveToFirst is harmless.
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++) {
                bloodGlucoseData[i+_i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                        cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();

            return bloodGlucoseData;
        }
    }

    /**
     * Only the glucose value and measure period are filled, taken from the row with the greatest
     * glu_Date text. When the user has no record, the fixed values "222" and "0" are set, so the
     * result is never null.
     */
    public BloodGlucoseData getGLRecordNewest(String userName){
        BloodGlucoseData bloodGlucoseData = new BloodGlucoseData();
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId, glu_UpdateFlag  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ?"
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bloodGlucoseData.setGLU(cursor.getString(cursor.getColumnIndex("glu_glu")));
                bloodGlucoseData.setMeasurePeriod(cursor.getString(cursor.getColumnIndex("glu_measureperiod")));
            }else{
                bloodGlucoseData.setGLU("222");
                bloodGlucoseData.setMeasurePeriod("0");
            }
            cursor.close();
            db.close();
        }
        return bloodGlucoseData;
    }

    /**
     * This counts the same rows that getNotUploadGLURecordByUserName returns, without the optional
     * newData. The two filters must stay identical for the count to equal that array's size.
     */
    public int getNotUploadGLURecordCountByUserName(String userName) {
        synchronized("DB_LOCK") {
            int count = 0;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND glu_UpdateFlag = 1 "
                    + " ORDER BY glu_Date DESC ";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});

            count = cursor.getCount();

            cursor.close();
            db.close();
            return count;
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so the count is 0 when nothing matches. The argument
     * array follows placeholder order (start, end, user), which differs from the parameter order.
     */
    public int getBgCountByDate(String startDate, String endDate, String userName){
        synchronized("DB_LOCK") {
            int bgCount = 0;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT COUNT(*) as BgCount " +
                    "FROM Blood_Glucose " +
                    "WHERE ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ?"
                    + " AND SUBSTR(glu_Date,1 , 10) <= ?"
                    + " AND glu_UserName = ?";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{startDate, endDate, userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bgCount = cursor.getInt(cursor.getColumnIndex("BgCount"));
            }
            cursor.close();
            db.close();
            return bgCount;
        }
    }

    /**
     * Rows of the user between startDate and endDate, both inclusive on the yyyy/MM/dd prefix,
     * newest first, with deleted rows excluded. An empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName(String userName, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    public BloodGlucoseData[] getGLURecordStomachEmptyByTypeId(String userName, String measurePeriod, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            // Latest record of each day for the given measure period
            String selectRecord = "SELECT * " +
                    "FROM Blood_Glucose a " +
                    "JOIN (SELECT glu_measureperiod,substr(glu_Date, 1,11) AS LatestRecordTime, MAX(glu_Date) AS glu_Date " +
                    "FROM Blood_Glucose " +
                    "WHERE SUBSTR(glu_Date,1 , 10) >= ?  " +
                    "AND SUBSTR(glu_Date,1 , 10) <= ?  " +
                    "GROUP BY substr(glu_Date, 1,11), glu_measureperiod " +
                    "HAVING glu_measureperiod= ?  ) b ON a.glu_Date=b.glu_Date " +
                    "ORDER BY glu_Date DESC ";

            // Placeholders are bound in text order: the two dates in the inner WHERE, then
            // measurePeriod in HAVING.
            Cursor cursor = db.rawQuery(selectRecord, new String[]{startDate, endDate, measurePeriod});

            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    // This constructor takes no status, device or last-update fields, so those
                    // stay unset on the results.
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * Rows for one measure period between startDate and endDate, both inclusive, newest first. An
     * empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByTypeId(String userName, String typeId, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_measureperiod = ? "
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{typeId, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * The existing table is dropped first, so any stored contact settings are lost. Every flag and
     * day column is NOT NULL, so an insert must supply all of them.
     */
    private void createConcernListTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Concern_List");
        db.execSQL("CREATE TABLE Concern_List (" +
                "con_UserId TEXT PRIMARY KEY, " +
                "con_Email1 TEXT, " +
                "con_Email2 TEXT, " +
                "con_EmailFlag1 INTEGER NOT NULL, " +
                "con_EmailFlag2 INTEGER NOT NULL, " +
                "con_Phone1 TEXT, " +
                "con_Phone2 TEXT, " +
                "con_PhoneFlag1 INTEGER NOT NULL, " +
                "con_PhoneFlag2 INTEGER NOT NULL, " +
                "con_BpDay INTEGER NOT NULL, " +
                "con_BpDayFlag INTEGER NOT NULL, " +
                "con_BpHighFlag INTEGER NOT NULL, " +
                "con_BpMeassureFlag INTEGER NOT NULL, " +
                "con_BsDay INTEGER NOT NULL, " +
                "con_BsDayFlag INTEGER NOT NULL, " +
                "con_BsHighFlag INTEGER NOT NULL, " +
                "con_BsMeassureFlag INTEGER NOT NULL)");
    }

    /**
     * This inserts only when no row exists for the account, and never updates an existing row. It
     * returns 1 only on a successful insert, and 0 when the row already exists or the insert
     * fails.
     */
    public int addConcernList(MemberData memberData) {
        int isSuccess = 0;
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("Concern_List", null, "con_UserId = ?", new String[]{memberData.getAccount()}, null, null, null);
            if (cursor.getCount() == 0) {
                db.close();
                // The readable handle is closed and a writable one is opened for the insert.
                db = getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("con_UserId",            memberData.getAccount());
                values.put("con_Email1",            memberData.getNoticeMail_1());
                values.put("con_Email2",            memberData.getNoticeMail_2());
                values.put("con_EmailFlag1",        memberData.getNoticeMailFlag_1());
                values.put("con_EmailFlag2",        memberData.getNoticeMailFlag_2());
                values.put("con_Phone1",            memberData.getNoticePhone_1());
                values.put("con_Phone2",            memberData.getNoticePhone_2());
                values.put("con_PhoneFlag1",        memberData.getNoticePhoneFlag_1());
                values.put("con_PhoneFlag2",        memberData.getNoticePhoneFlag_2());
                values.put("con_BpDay",             memberData.getBpDay());
                values.put("con_BpDayFlag",         memberData.getBpDayFlag());
                values.put("con_BpHighFlag",        memberData.getBpHighFlag());
                values.put("con_BpMeassureFlag",    memberData.getBpMeassureFlag());
                values.put("con_BsDay",             memberData.getBsDay());
                values.put("con_BsDayFlag",         memberData.getBsDayFlag());
                values.put("con_BsHighFlag",        memberData.getBsHighFlag());
                values.put("con_BsMeassureFlag",    memberData.getBsMeassureFlag());

                // insert returns -1 on failure, for example when a NOT NULL column receives null.
                long insertResult = db.insert("Concern_List", null, values);
                db.close();
                if (insertResult != -1) {
                    isSuccess = 1;
                }
            } else {
                isSuccess = 0;
            }
            cursor.close();
        }
        return isSuccess;
    }

    /**
     * This fills memberData in place and leaves it unchanged when no row exists. con_UserId is the
     * primary key, so at most one row matches. The con_BpDay and con_BsDay columns are stored as
     * INTEGER but read back as strings.
     */
    public void getConcernList(String userId, MemberData memberData) {
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("Concern_List", null, "con_UserId = ?", new String[]{userId}, null, null, null);
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                memberData.setNoticeMail_1(cursor.getString(cursor.getColumnIndex("con_Email1")));
                memberData.setNoticeMail_2(cursor.getString(cursor.getColumnIndex("con_Email2")));
                memberData.setNoticeMailFlag_1(cursor.getInt(cursor.getColumnIndex("con_EmailFlag1")));
                memberData.setNoticeMailFlag_2(cursor.getInt(cursor.getColumnIndex("con_EmailFlag2")));
                memberData.setNoticePhone_1(cursor.getString(cursor.getColumnIndex("con_Phone1")));
                memberData.setNoticePhone_2(cursor.getString(cursor.getColumnIndex("con_Phone2")));
                memberData.setNoticePhoneFlag_1(cursor.getInt(cursor.getColumnIndex("con_PhoneFlag1")));
                memberData.setNoticePhoneFlag_2(cursor.getInt(cursor.getColumnIndex("con_PhoneFlag2")));
                memberData.setBpDay(cursor.getString(cursor.getColumnIndex("con_BpDay")));
                memberData.setBpDayFlag(cursor.getInt(cursor.getColumnIndex("con_BpDayFlag")));
                memberData.setBpHighFlag(cursor.getInt(cursor.getColumnIndex("con_BpHighFlag")));
                memberData.setBpMeassureFlag(cursor.getInt(cursor.getColumnIndex("con_BpMeassureFlag")));
                memberData.setBsDay(cursor.getString(cursor.getColumnIndex("con_BsDay")));
                memberData.setBsDayFlag(cursor.getInt(cursor.getColumnIndex("con_BsDayFlag")));
                memberData.setBsHighFlag(cursor.getInt(cursor.getColumnIndex("con_BsHighFlag")));
                memberData.setBsMeassureFlag(cursor.getInt(cursor.getColumnIndex("con_BsMeassureFlag")));
            }
            db.close();
            cursor.close();
        }
    }
}
