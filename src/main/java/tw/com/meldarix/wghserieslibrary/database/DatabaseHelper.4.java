package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

/**
 * All reads and writes go to the single wgt_Weight table. Each method opens the database, uses it
 * and closes it inside the shared "DB_LOCK" block. Because a string literal is interned, every
 * block locking on "DB_LOCK" uses the same monitor, so no two methods use the helper's shared
 * handle at once.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public void addWeightRecord(WeightRecord weightRecord) {
        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("wgt_UserName", weightRecord.getUserName());
            values.put("wgt_Date", weightRecord.getDate());
            values.put("wgt_Weight", weightRecord.getWeight());
            values.put("wgt_BodyFat", weightRecord.getBodyFat());
            values.put("wgt_WaistLine", weightRecord.getWaistLine());
            values.put("wgt_Buttock", weightRecord.getButtock());
            values.put("wgt_Bone", weightRecord.getBone());
            values.put("wgt_Muscle", weightRecord.getMuscle());
            values.put("wgt_Water", weightRecord.getWater());
            values.put("wgt_UpdateFlag", weightRecord.getUpdateFlag());
            values.put("wgt_ServerId", weightRecord.getServerID());
            values.put("wgt_Impedance", weightRecord.getImpedance());
            values.put("wgt_BMR", weightRecord.getBasalMetabolism());
            values.put("wgt_VisceralFat", weightRecord.getVisceralFatLevel());
            values.put("wgt_Status", weightRecord.getStatus());
            values.put("wgt_AutoMeasure", weightRecord.getAutoMeasure());
            values.put("wgt_MacAddress", weightRecord.getMacAddress());
            // The device type is always stored as "NP", whatever the record holds.
            values.put("wgt_DeviceType", "NP");
            values.put("wgt_LastUpdate", weightRecord.getLastUpdate());
            values.put("wgt_Protein", weightRecord.getProtein());
            // insert() returns -1 on failure instead of throwing, and that result is not read
            // here.
            db.insert("wgt_Weight", null, values);
            db.close();
        }
    }


    public void updateWeightRecord(WeightRecord weightRecord, String serverId) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // The placeholders are bound by position, so the 18 values passed to execSQL must stay
            // in this order. wgt_ServerId is both set, from the record, and matched, by the
            // serverId argument. That lets a row be found under its old id and given a new one.
            String sql = "UPDATE wgt_Weight SET "
                    + "wgt_Weight" + " = ? , " + "wgt_BodyFat" + " =  ? , " + "wgt_WaistLine" + " = ? , " + "wgt_Buttock" + " = ? , "
                    + "wgt_Bone" + " = ? , " + "wgt_Muscle" + " = ? , " + "wgt_Water" + " = ? , " + "wgt_UpdateFlag" + " = ? , " + "wgt_Date" + " = ? , "
                    + "wgt_ServerId" + " = ? , " + "wgt_Impedance" + " = ? , " + "wgt_BMR" + " = ? , " + "wgt_VisceralFat" + " = ? , "
                    + "wgt_Status" + " = ? , " + "wgt_LastUpdate" + " = ? , " + "wgt_Protein" + " = ? "
                    + " WHERE " + "wgt_UserName" + " = ? " + " AND " + "wgt_ServerId" + " = ? ";

            db.execSQL(sql, new Object[]{
                    weightRecord.getWeight(),
                    weightRecord.getBodyFat(),
                    weightRecord.getWaistLine(),
                    weightRecord.getButtock(),
                    weightRecord.getBone(),
                    weightRecord.getMuscle(),
                    weightRecord.getWater(),
                    weightRecord.getUpdateFlag(),
                    weightRecord.getDate(),
                    weightRecord.getServerID(),
                    weightRecord.getImpedance(),
                    weightRecord.getBasalMetabolism(),
                    weightRecord.getVisceralFatLevel(),
                    weightRecord.getStatus(),
                    weightRecord.getLastUpdate(),
                    weightRecord.getProtein(),
                    weightRecord.getUserName(),
                    serverId});

            db.close();
        }

    }

    public void insertOrUpdateWeightRecord(WeightRecord weightRecord) {

        // Only database access needs the lock, so the values are built before taking it.
        ContentValues values = new ContentValues();
        values.put("wgt_UserName", weightRecord.getUserName());
        values.put("wgt_Date", weightRecord.getDate());
        values.put("wgt_Weight", weightRecord.getWeight());
        values.put("wgt_BodyFat", weightRecord.getBodyFat());
        values.put("wgt_WaistLine", weightRecord.getWaistLine());
        values.put("wgt_Buttock", weightRecord.getButtock());
        values.put("wgt_Bone", weightRecord.getBone());
        values.put("wgt_Muscle", weightRecord.getMuscle());
        values.put("wgt_Water", weightRecord.getWater());
        values.put("wgt_UpdateFlag", weightRecord.getUpdateFlag());
        values.put("wgt_ServerId", weightRecord.getServerID());
        values.put("wgt_Impedance", weightRecord.getImpedance());
        values.put("wgt_BMR", weightRecord.getBasalMetabolism());
        values.put("wgt_VisceralFat", weightRecord.getVisceralFatLevel());
        values.put("wgt_Status", weightRecord.getStatus());
        values.put("wgt_AutoMeasure", weightRecord.getAutoMeasure());
        values.put("wgt_MacAddress", weightRecord.getMacAddress());
        values.put("wgt_DeviceType", "NP");
        values.put("wgt_LastUpdate", weightRecord.getLastUpdate());
        values.put("wgt_Protein", weightRecord.getProtein());
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();


            boolean IsInsert = false;

            // An empty server id is never looked up; the record is always inserted. getServerID()
            // must not be null, or length() throws.
            if (weightRecord.getServerID().length() == 0) {
                IsInsert = true;
            } else {
                // The existence check matches on server id alone, but the update below also
                // requires the user name. If the id exists only under another user name, the
                // update changes no row and nothing is inserted.
                Cursor c = db.query("wgt_Weight", new String[]{"*"}, "wgt_ServerId = ?", new String[]{weightRecord.getServerID()}, null, null, null);
                if (c.getCount() <= 0) {
                    IsInsert = true;
                }
                c.close();
            }


            if (IsInsert) {
                db.insert("wgt_Weight", null, values);
            } else {
                // The update rewrites every column in values, including wgt_DeviceType as "NP".
                db.update("wgt_Weight", values, "wgt_UserName = ? AND wgt_ServerId = ?", new String[]{weightRecord.getUserName(), weightRecord.getServerID()});
            }

            db.close();
        }

    }

    public void updateWeightRecordByDate(WeightRecord weightRecord, String date) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // The match is on the full wgt_Date string, so the date must equal the stored value
            // exactly, time part included. As in updateWeightRecord, the 18 values must stay in
            // placeholder order.
            String sql = "UPDATE wgt_Weight SET "
                    + "wgt_Weight" + " = ? , " + "wgt_BodyFat" + " =  ? , " + "wgt_WaistLine" + " = ? , " + "wgt_Buttock" + " = ? , "
                    + "wgt_Bone" + " = ? , " + "wgt_Muscle" + " = ? , " + "wgt_Water" + " = ? , " + "wgt_UpdateFlag" + " = ? , " + "wgt_Date" + " = ? , "
                    + "wgt_ServerId" + " = ? , " + "wgt_Impedance" + " = ? , " + "wgt_BMR" + " = ? , " + "wgt_VisceralFat" + " = ? , "
                    + "wgt_Status" + " = ? , " + "wgt_LastUpdate" + " = ? , " + "wgt_Protein" + " = ?  "
                    + " WHERE " + "wgt_UserName" + " = ? " + " AND " + "wgt_Date" + " = ? ";

            db.execSQL(sql, new Object[]{
                    weightRecord.getWeight(),
                    weightRecord.getBodyFat(),
                    weightRecord.getWaistLine(),
                    weightRecord.getButtock(),
                    weightRecord.getBone(),
                    weightRecord.getMuscle(),
                    weightRecord.getWater(),
                    weightRecord.getUpdateFlag(),
                    weightRecord.getDate(),
                    weightRecord.getServerID(),
                    weightRecord.getImpedance(),
                    weightRecord.getBasalMetabolism(),
                    weightRecord.getVisceralFatLevel(),
                    weightRecord.getStatus(),
                    weightRecord.getLastUpdate(),
                    weightRecord.getProtein(),
                    weightRecord.getUserName(),
                    date});

            db.close();
        }

    }

    /**
     * Returns null, not an empty array, when no row matches.
     */
    public WeightRecord[] getWeightRecordArrayByUserName(String userName, boolean isShowDelete) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein  FROM wgt_Weight WHERE wgt_UserName = ? ";

            // NULL must be allowed explicitly. In SQL, NULL != 'D' is not true, so without the IS
            // NULL branch rows with no status would be dropped too.
            String deleteCondition = " AND ( wgt_Status != 'D' OR wgt_Status IS NULL )";

            if (!isShowDelete) {
                WeightJoinWeightUploadFlagTbl += deleteCondition;
            }

            // This compares the first ten characters of wgt_Date as text. That only orders
            // correctly while stored dates begin with a zero-padded yyyy/MM/dd. Rows with
            // wgt_UpdateFlag = 1 are returned however old they are.
            WeightJoinWeightUploadFlagTbl += " AND (SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " OR wgt_UpdateFlag = 1 ) ORDER BY wgt_Date DESC ";

            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cc = Calendar.getInstance();
            // Calendar handles month and year rollover, so the cutoff is always 90 calendar days
            // before now, formatted the same way as the stored date prefix.
            cc.add(Calendar.DATE, -90);
            String strDate = mSimpleDateFormat.format(cc.getTime());

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, strDate});
            if (cursor.getCount() > 0) {
                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // The user name comes from the argument, not the cursor. The WHERE clause
                    // makes them equal.
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Deleted rows are always excluded. Both bounds are inclusive and are compared as text against
     * the yyyy/MM/dd prefix of wgt_Date, so they must use that format. Returns null when nothing
     * matches.
     */
    public WeightRecord[] getWeightRecordInTimeIntervalByUserName(String userName, String startTime, String endTime) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein "
                    + " FROM wgt_Weight WHERE wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) AND SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " AND SUBSTR(wgt_Date,1 , 10) <= ? "
                    + " ORDER BY wgt_Date DESC ";

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, startTime, endTime});
            if (cursor.getCount() > 0) {

                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Same filter as getWeightRecordInTimeIntervalByUserName, but with one row per day. For the
     * non-aggregated columns, SQLite takes the values from an unspecified row of each day's group.
     * There is no ORDER BY, so the order of days is not guaranteed either.
     */
    public WeightRecord[] getWeightRecordInTimeIntervalByUserName2(String userName, String startTime, String endTime) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein "
                    + " FROM wgt_Weight WHERE wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) AND SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " AND SUBSTR(wgt_Date,1 , 10) <= ? GROUP BY SUBSTR(wgt_Date,1,10)";

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, startTime, endTime});
            if (cursor.getCount() > 0) {

                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Never returns null. When no row exists, the returned record holds the basic values, or
     * zeros.
     */
    public WeightRecord getWeightRecordNewest(String userName) {

        WeightRecord weightRecord = new WeightRecord();
        synchronized ("DB_LOCK") {


            SQLiteDatabase db = getReadableDatabase();
            // ORDER BY is appended to the selection string. This works because query() places the
            // selection right after WHERE and no separate orderBy is passed. "Newest" is the
            // greatest wgt_Date compared as text.
            Cursor c = db.query("wgt_Weight",
                    new String[]{"wgt_WeightRecordId", "wgt_UserName", "wgt_Date", "wgt_Weight",
                            "wgt_BodyFat", "wgt_WaistLine", "wgt_Buttock", "wgt_Water",
                            "wgt_Muscle", "wgt_Bone", "wgt_UpdateFlag", "wgt_Impedance",
                            "wgt_BMR", "wgt_VisceralFat", "wgt_Protein"},
                    "wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) ORDER BY wgt_Date DESC ",
                    new String[]{userName}, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                weightRecord.setWeight(c.getString(c.getColumnIndex("wgt_Weight")));
                weightRecord.setBodyFat(c.getString(c.getColumnIndex("wgt_BodyFat")));
                weightRecord.setWaistLine(c.getString(c.getColumnIndex("wgt_WaistLine")));
                weightRecord.setButtock(c.getString(c.getColumnIndex("wgt_Buttock")));
                weightRecord.setWater(c.getString(c.getColumnIndex("wgt_Water")));
                weightRecord.setMuscle(c.getString(c.getColumnIndex("wgt_Muscle")));
                weightRecord.setBone(c.getString(c.getColumnIndex("wgt_Bone")));
                weightRecord.setImpedance(c.getString(c.getColumnIndex("wgt_Impedance")));
                weightRecord.setBasalMetabolism(c.getString(c.getColumnIndex("wgt_BMR")));
                weightRecord.setVisceralFatLevel(c.getString(c.getColumnIndex("wgt_VisceralFat")));
                weightRecord.setProtein(c.getString(c.getColumnIndex("wgt_Protein")));
            } else {
                // No measured record yet: fall back to the basic record ("B"), then "N"
                String[] result = getBasicWwightRecord(userName, "B");
                // A weight of "0" from the "B" lookup is taken to mean no basic record exists. The
                // result must have at least four elements.
                if (result[0].equals("0"))
                    result = getBasicWwightRecord(userName, "N");
                weightRecord.setWeight(result[0]);
                weightRecord.setBodyFat(result[1]);
                weightRecord.setWaistLine(result[2]);
                weightRecord.setButtock(result[3]);
                // Only weight, body fat, waist line and buttock come from the basic record; every
                // other measure is reported as "0".
                weightRecord.setWater("0");
                weightRecord.setMuscle("0");
                weightRecord.setBone("0");
                weightRecord.setImpedance("0");
                weightRecord.setBasalMetabolism("0");
                weightRecord.setVisceralFatLevel("0");
                weightRecord.setProtein("0");

            }

            c.close();
            db.close();
        }
        return weightRecord;
    }

    /**
     * Deleted rows are not filtered out here. When several rows share the exact date, only the
     * first returned is used. With no match, an empty WeightRecord is returned rather than null.
     */
    public WeightRecord getWeightRecordByDate(String date, String userName) {

        WeightRecord weightRecord = new WeightRecord();
        synchronized ("DB_LOCK") {


            SQLiteDatabase db = getReadableDatabase();
            String WeightTbl = "SELECT * FROM wgt_Weight WHERE wgt_Date = ? AND wgt_UserName = ? ";
            Cursor cursor = db.rawQuery(WeightTbl, new String[]{date, userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weightRecord.setWeight(cursor.getString(cursor.getColumnIndex("wgt_Weight")));
                weightRecord.setBodyFat(cursor.getString(cursor.getColumnIndex("wgt_BodyFat")));
                weightRecord.setWaistLine(cursor.getString(cursor.getColumnIndex("wgt_WaistLine")));
                weightRecord.setButtock(cursor.getString(cursor.getColumnIndex("wgt_Buttock")));
                weightRecord.setWater(cursor.getString(cursor.getColumnIndex("wgt_Water")));
                weightRecord.setMuscle(cursor.getString(cursor.getColumnIndex("wgt_Muscle")));
                weightRecord.setBone(cursor.getString(cursor.getColumnIndex("wgt_Bone")));
                weightRecord.setServerID(cursor.getString(cursor.getColumnIndex("wgt_ServerId")));
                weightRecord.setImpedance(cursor.getString(cursor.getColumnIndex("wgt_Impedance")));
                weightRecord.setBasalMetabolism(cursor.getString(cursor.getColumnIndex("wgt_BMR")));
                weightRecord.setVisceralFatLevel(cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")));
                weightRecord.setProtein(cursor.getString(cursor.getColumnIndex("wgt_Protein")));

            }
            cursor.close();
            db.close();

        }
        return weightRecord;
    }


}
