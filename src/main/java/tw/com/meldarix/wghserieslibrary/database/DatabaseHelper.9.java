package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Every method opens the database, does its work and closes it inside a block locked on the string
 * literal "DB_LOCK". Java interns string literals, so all instances and all methods share one
 * monitor. Two calls never overlap, and no call can close a database another call is still using.
 * Record times are strings whose first 10 characters are a zero-padded yyyy/MM/dd day, so
 * SUBSTR(sp_RecordTime,1,10) compared as text orders days correctly.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public List<SportRecord> getSportRecordByDate(int uid, String date){
        List<SportRecord> sportRecordList = new ArrayList<SportRecord>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            // The cutoff is 90 days before now, formatted like the stored day prefix so the text
            // comparison against it holds.
            calendar.add(Calendar.DATE, -90);
            String selectQuery = "SELECT sp_SportRecordId, sp_User, sp_SportType, "
                    + "sp_SportTypeName, sp_TextRemark, sp_Calorie, "
                    + "sp_RunMinutes, sp_RecordTime, sp_distance, sp_footsteps, sp_automeasure, "
                    + "sp_ServerId, sp_UpdateFlag "
                    + " FROM sp_SportRecord"
                    + " WHERE sp_User = ?" + " and SUBSTR(sp_RecordTime,1 , 10)=? and ( SUBSTR(sp_RecordTime,1 , 10)>=? OR sp_ServerId = 0 "
                    + " OR sp_UpdateFlag = 1 )"
                    + " ORDER BY SUBSTR(sp_RecordTime,1 , 10) DESC, "
                    + " SUBSTR(sp_RecordTime,12 , 16) DESC";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(uid),date ,dateFormat.format(calendar.getTime())});
            int count = cursor.getCount();
            boolean isDoublesport = false;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                // only the first record of sport type 420 is kept
                if(isDoublesport){
                    if(cursor.getString(cursor.getColumnIndex("sp_SportType")).equals("420")){
                        continue;
                    }
                }
                sportRecordList.add(new SportRecord(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")),
                        cursor.getInt(cursor.getColumnIndex("sp_User")),
                        cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")), null,
                        null, null, null, null,
                        null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag"))));
                // The flag is set only after the row is added, so the first 420 row is kept and
                // later ones are skipped. Rows are sorted newest first, so the one kept is the
                // latest 420 record of that day. Rows of other types are never skipped.
                if(cursor.getString(cursor.getColumnIndex("sp_SportType")).equals("420")){
                    isDoublesport = true;
                }
            }
            cursor.close();
            sportRecorddb.close();
        }
        return sportRecordList;
    }

    public void updateJsonSportRecord(String recordTime, String serverID, String updateFlag){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_ServerId", serverID);
            updatedvalues.put("sp_UpdateFlag", updateFlag);
            // parseInt runs before the update, so a null or non-numeric serverID throws and leaves
            // the row unchanged.
            setLatestSeverId(Integer.parseInt(serverID));
            // Only auto-measured rows whose full record time equals recordTime are changed. Manual
            // rows at the same time keep their values.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_RecordTime = ?" + " AND sp_automeasure = 'Y'",
                    new String[]{recordTime});
            sportRecorddb.close();
        }
    }
    public void updateSportRecord(SportRecord sportRecord){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_User", sportRecord.getUserId());
            updatedvalues.put("sp_SportType", sportRecord.getSportType());
            updatedvalues.put("sp_SportTypeName", sportRecord.getSportTypeName());
            updatedvalues.put("sp_TextRemark", sportRecord.getTextRemark());
            updatedvalues.put("sp_Calorie", sportRecord.getCalorie());
            updatedvalues.put("sp_RunMinutes", sportRecord.getRunMinutes());
            updatedvalues.put("sp_RecordTime", sportRecord.getRecordTime());
            updatedvalues.put("sp_distance", sportRecord.getdistance());
            updatedvalues.put("sp_footsteps", sportRecord.getfootsteps());
            updatedvalues.put("sp_automeasure", sportRecord.getautomeasure());
            updatedvalues.put("sp_Img1", sportRecord.getBtImg1());
            updatedvalues.put("sp_Img2", sportRecord.getBtImg2());
            updatedvalues.put("sp_Img3", sportRecord.getBtImg3());
            updatedvalues.put("sp_Img4", sportRecord.getBtImg4());
            updatedvalues.put("sp_Img5", sportRecord.getBtImg5());
            updatedvalues.put("sp_Img6", sportRecord.getBtImg6());
            updatedvalues.put("sp_Img7", sportRecord.getBtImg7());
            updatedvalues.put("sp_Img8", sportRecord.getBtImg8());
            updatedvalues.put("sp_Img9", sportRecord.getBtImg9());
            updatedvalues.put("sp_ServerId", sportRecord.getServerId());
            updatedvalues.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            setLatestSeverId(sportRecord.getServerId());
            Log.i("setLatestSeverId", "latestServerID is " + sportRecord.getServerId());
            // Every column is overwritten from the record, including the nine images. A null value
            // is stored as NULL.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_SportRecordId = ?",
                    new String[]{String.valueOf(sportRecord.getSportRecordId())});
            sportRecorddb.close();
        }
    }
    public void updateAutoSportRecord(SportRecord sportRecord){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_User", sportRecord.getUserId());
            updatedvalues.put("sp_SportType", sportRecord.getSportType());
            updatedvalues.put("sp_SportTypeName", sportRecord.getSportTypeName());
            updatedvalues.put("sp_TextRemark", sportRecord.getTextRemark());
            updatedvalues.put("sp_Calorie", sportRecord.getCalorie());
            updatedvalues.put("sp_RunMinutes", sportRecord.getRunMinutes());
            updatedvalues.put("sp_RecordTime", sportRecord.getRecordTime());
            updatedvalues.put("sp_distance", sportRecord.getdistance());
            updatedvalues.put("sp_footsteps", sportRecord.getfootsteps());
            updatedvalues.put("sp_automeasure", sportRecord.getautomeasure());
            updatedvalues.put("sp_Img1", sportRecord.getBtImg1());
            updatedvalues.put("sp_Img2", sportRecord.getBtImg2());
            updatedvalues.put("sp_Img3", sportRecord.getBtImg3());
            updatedvalues.put("sp_Img4", sportRecord.getBtImg4());
            updatedvalues.put("sp_Img5", sportRecord.getBtImg5());
            updatedvalues.put("sp_Img6", sportRecord.getBtImg6());
            updatedvalues.put("sp_Img7", sportRecord.getBtImg7());
            updatedvalues.put("sp_Img8", sportRecord.getBtImg8());
            updatedvalues.put("sp_Img9", sportRecord.getBtImg9());
            updatedvalues.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            // sp_ServerId is not written by this update, yet the record's server id is still
            // passed on as the latest.
            setLatestSeverId(sportRecord.getServerId());
            Log.i("setLatestSeverId", "latestServerID is " + sportRecord.getServerId());
            // This matches by user, day, auto flag and type name, so every such row on that day is
            // rewritten, including its record time. The record time must be at least 10
            // characters, or substring throws before any update.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) = ?" + " AND sp_automeasure = 'Y' "+" AND "+"sp_SportTypeName"+"=?",
                    new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime().substring(0,10),sportRecord.getSportTypeName()});
            sportRecorddb.close();
        }
    }

    /**
     * 刪除運動記錄
     */
    public void deleteSportRecord(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            // Rows are matched by the local id only, not by the server id.
            sportRecorddb.delete("sp_SportRecord", "sp_SportRecordId = ?",
                    new String[] { String.valueOf(sportRecord.getSportRecordId()) });
            sportRecorddb.close();
        }
    }

    public byte[][] getSportPicturesBySportRecordIdPart1(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img1, sp_Img2, sp_Img3"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // The id is expected to exist. With no matching row the cursor has no current row and
            // getBlob throws. An entry is null where the image column is NULL.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img1"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img2"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img3"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public byte[][] getSportPicturesBySportRecordIdPart2(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img4, sp_Img5, sp_Img6"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // Same rule as part 1, for images 4 to 6.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img4"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img5"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img6"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public byte[][] getSportPicturesBySportRecordIdPart3(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img7, sp_Img8, sp_Img9"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // Same rule as part 1, for images 7 to 9.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img7"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img8"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img9"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public boolean hasBioFitData() {
        boolean hasBioFitData = false;
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportTypedb = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = sportTypedb.query("sp_SportRecord",
                        new String[]{"sp_SportType"},
                        "sp_SportType >= ? AND sp_SportType <= ?" + " OR sp_SportType >= ? AND sp_SportType <= ?",
                        new String[]{"2115", "2123", "2134", "2141"}, null, null, null);
                if(cursor.getCount() > 0){
                    hasBioFitData = true;
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "hsaBioFitData error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                sportTypedb.close();
            }
        }
        return hasBioFitData;
    }

    public void updateSportTextRemark(String textRemark, int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_TextRemark", textRemark);
            // Every row with this server id is changed. With serverId 0 that means every row not
            // yet uploaded.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_ServerId=" + serverId, null);
            sportRecorddb.close();
        }

    }

    /**
     * 取得日期區間內 BioFit 運動的卡洛里
     */
    public List<SportRecord> getBiofitCalorie_Week(String startDate, String endDate) {
        List<SportRecord> sportRecordList = new ArrayList<SportRecord>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            // The parentheses keep both date bounds applied to both type ranges. Both dates are
            // inclusive yyyy/MM/dd days.
            String selectQuery = "SELECT * FROM sp_SportRecord" +
                    " WHERE SUBSTR(sp_RecordTime,1,10) >= ?" +
                    " AND SUBSTR(sp_RecordTime,1,10) <= ?" +
                    " AND (sp_SportType >= ? AND sp_SportType <= ? " +
                    "OR sp_SportType >= ? AND sp_SportType <= ?)";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{startDate,endDate,"2115","2123","2134","2141"});
            if(cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Only type and calorie are filled. No matching rows gives an empty list.
                    sportRecordList.add(new SportRecord(cursor.getString(cursor.getColumnIndex("sp_SportType")),
                            cursor.getFloat(cursor.getColumnIndex("sp_Calorie"))));
                }
            }
            cursor.close();
            sportRecorddb.close();
        }
        return sportRecordList;
    }

    public SportRecord[] getNotUploadSportRecordByUserId(int uid, SportRecord sportAutoRecord, String autoMeasureFlag){
        SportRecord[] sportRecords;
        int autoMeasureRecord = 0;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor;
            if(autoMeasureFlag.equals("Y")) {
                // ORDER BY is appended to the selection text because the orderBy argument is null.
                // Auto rows come back oldest first.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                        "sp_User = ?" + " AND sp_automeasure = ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )"
                                + " ORDER BY sp_RecordTime ASC",
                        new String[]{String.valueOf(uid), autoMeasureFlag}, null, null, null);
            }else{
                // This branch ignores the autoMeasureFlag value and matches rows whose flag is not
                // 'Y'. A row with a NULL flag matches neither branch, because SQL comparisons with
                // NULL are never true.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                        "sp_User = ?" + " AND sp_automeasure != ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )"
                                + " ORDER BY sp_RecordTime DESC",
                        new String[]{String.valueOf(uid), "Y"}, null, null, null);
            }
            int count = cursor.getCount();
            if(autoMeasureFlag.equals("Y")){
                // In the 'Y' branch autoMeasureRecord stays 0, so sportAutoRecord is not included.
                sportRecords = new SportRecord[count + autoMeasureRecord];
            }else {
                // the given auto record goes first in the result
                if(sportAutoRecord != null){
                    autoMeasureRecord = 1;
                }else{
                    autoMeasureRecord = 0;
                }
                // For example, 3 pending rows plus an auto record give an array of 4. The auto
                // record is at index 0 and the rows are at 1 to 3, newest first.
                sportRecords = new SportRecord[count + autoMeasureRecord];
                if(sportAutoRecord != null) {
                    sportRecords[0] = sportAutoRecord;
                }
            }
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(0 + i);
                // The user comes from uid, and images are left null. Use the getSportPictures
                // methods to read them.
                SportRecord sportrecord = new SportRecord(uid,cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportrecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i + autoMeasureRecord] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }

    public int getNotUploadSportRecordCountByUserId(int uid){
        int count;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            // Counts pending rows of both auto and manual records. The ORDER BY has no effect on
            // the count.
            Cursor cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                    "sp_User = ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )" +
                            " ORDER BY sp_RecordTime DESC",
                    new String[]{String.valueOf(uid)}, null, null, null);
            count = cursor.getCount();
            cursor.close();
            readableDatabase.close();
        }
        return count;
    }

    public SportRecord[] getSportAutoRecordInTimeIntervalByUserId(int uid, String fromdate, String todate)//取得自動量測的步數數據
    {
        SportRecord[] sportRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor;
            // For a single day, every auto row is returned in time order. For a range, one row per
            // day is returned.
            if(fromdate.equals(todate)){//fromdate , todate 是同一天時 取得每筆 footSteps和recordTime
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"sp_footsteps","sp_RecordTime"},
                        "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) >= ?" + " AND SUBSTR (sp_RecordTime,1,10) <= ?" + " AND sp_automeasure = 'Y' "
                        , new String[]{String.valueOf(uid),fromdate,todate}, null, null, "sp_RecordTime ASC");
            }else{
                // For each day this takes the largest step count. SQLite takes the bare
                // sp_RecordTime from the row holding that maximum, so the time belongs to that
                // reading. Three days with readings give three records.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"max(sp_footsteps)" + " as sp_footsteps","sp_RecordTime"},
                        "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) >= ?" + " AND SUBSTR (sp_RecordTime,1,10) <= ?" + " AND sp_automeasure = 'Y' "+" Group BY SUBSTR (sp_RecordTime,1,10)"
                        , new String[]{String.valueOf(uid), fromdate, todate}, null, null, "sp_RecordTime ASC");
            }
            int count = cursor.getCount();
            sportRecords = new SportRecord[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int sumFoodStep=cursor.getInt(cursor.getColumnIndex("sp_footsteps"));
                Log.i("SportAuto","sumFoodStep="+sumFoodStep);
                String sportRecoredTime=cursor.getString(cursor.getColumnIndex("sp_RecordTime"));
                Log.i("SportAuto","sportRecoredTime="+sportRecoredTime);
                // Only the record time and step count are set. Every other field is zero or null.
                SportRecord sportrecord = new SportRecord(0, null, null,
                        null, 0,0,sportRecoredTime, null,
                        sumFoodStep, null, null,null, null, null, null,
                        null, null, null, null,0,0);
                sportRecords[i] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }

    public SportRecord[] getAutoSportDataInTimeIntervalByUserId(int uid, String fromDate, String toDate){
        SportRecord[] sportRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            StringBuilder where = new StringBuilder();
            List<String> whereArgs = new ArrayList<String>();
            where.append("sp_User = '" + uid + "'");
            // A bound shorter than 10 characters, an empty string for example, is skipped and
            // leaves that side of the range open. With both skipped, all of the user's auto rows
            // are returned.
            if(fromDate.length() >= 10){
                where.append(" AND SUBSTR (sp_RecordTime, 1, 10) >= ?");
                whereArgs.add(fromDate);
            }
            if(toDate.length() >= 10){
                where.append(" AND SUBSTR (sp_RecordTime, 1, 10) <= ?");
                whereArgs.add(toDate);
            }
            where.append(" AND sp_automeasure = 'Y'");
            where.append(" ORDER BY sp_RecordTime DESC");
            Cursor cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                    where.toString(), whereArgs.toArray(new String[0]), null, null, null);
            int count = cursor.getCount();
            sportRecords = new SportRecord[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                SportRecord sportrecord = new SportRecord(uid, cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportrecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }
}
