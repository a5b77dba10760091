package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.FoodCalorie;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Every public data method here locks on the string literal "DB_LOCK". Java interns string
 * literals, so all these blocks share one monitor and run one at a time. Any other code that
 * synchronizes on a "DB_LOCK" literal joins the same lock. Each block opens the database, does its
 * work and closes it, so the next call reopens it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 取得 FoodCalorieList by foodTypeId<br>
     *
     * @param foodTypeId 食物分類編號
     */
    public List<FoodCalorie> getFoodCalorieListByFoodType(int foodTypeId) {
        SQLiteDatabase db;
        List<FoodCalorie> foodCalorieList = new ArrayList<FoodCalorie>();
        synchronized ("DB_LOCK") {
            db = this.getReadableDatabase();
            // foodTypeId is an int, so concatenating it builds a plain numeric literal. An unknown
            // type yields an empty list. Results are sorted from lowest to highest
            // fc_CalorieValue.
            String sql = "SELECT * FROM fc_FoodCalorie WHERE fc_FoodTypeId = " + foodTypeId + " ORDER BY fc_CalorieValue ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{});

            while (cursor.moveToNext()) {
                FoodCalorie foodCalorie = new FoodCalorie(cursor.getInt(cursor.getColumnIndex("fc_FoodCalorieId")), cursor.getInt(cursor.getColumnIndex("fc_FoodTypeId")),
                        cursor.getString(cursor.getColumnIndex("fc_FoodName")), cursor.getFloat(cursor.getColumnIndex("fc_UnitCount")),
                        cursor.getString(cursor.getColumnIndex("fc_UnitName")), cursor.getFloat(cursor.getColumnIndex("fc_CalorieValue")), cursor.getString(cursor.getColumnIndex("fc_CalorieUnit")));
                foodCalorieList.add(foodCalorie);
            }

            cursor.close();
            db.close();
        }
        return foodCalorieList;
    }

    /**
     * The table is dropped before it is created, so any rows added later are lost each time this
     * runs. Ids run from 1 to 17 and follow calories: id = (calories - 1100) / 100, so 1500 is id
     * 4.
     */
    private void createSixCategoryOfFoodTable(SQLiteDatabase db) {
        // 刪除表
        db.execSQL("DROP TABLE IF EXISTS scf_SixCategoryOfFood");
        // 創建表
        db.execSQL("CREATE TABLE scf_SixCategoryOfFood (" + "scf_SixCategoryOfFoodId INTEGER PRIMARY KEY, "
                + "scf_Calories INTEGER, scf_Category1 NUMERIC, scf_Category2 NUMERIC, scf_Category3 NUMERIC, "
                + "scf_Category4 NUMERIC, scf_Category5 NUMERIC, scf_Category6 NUMERIC);");
        // 初始資料
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(1,'1200',1.5,3,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(2,'1300',2,3,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(3,'1400',2,4,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(4,'1500',2.5,4,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(5,'1600',2.5,4.5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(6,'1700',3,4.5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(7,'1800',3,5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(8,'1900',3,5.5,1.5,2,3,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(9,'2000',3,6,1.5,2,3,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(10,'2100',3,6,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(11,'2200',3.5,6,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(12,'2300',3.5,7,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(13,'2400',3.8,7,1.5,2.5,4,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(14,'2500',4,7,1.5,2.5,4,7);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(15,'2600',4,8,2,2.5,4,7);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(16,'2700',4,8,2,2.5,4,8);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(17,'2800',4.5,8,2,2.5,4,8);");
    }

    /**
     * The argument is bound as a parameter against the INTEGER column scf_Calories. SQLite applies
     * numeric affinity to it, so "1500" matches the row stored from '1500'. Only the 17 values
     * from 1200 to 2800 in steps of 100 exist. Any other value, such as "1550", finds no row and
     * returns the six defaults of "0". For "1500" the result is {"2.5","4","1.5","1.5","2","4"}.
     * Whole numbers come back without a decimal part.
     */
    public String[] getSixCategoryOfFoodNobyHealthNeedKal(String SixCategoryOfFoodNobyHealthneedKal) {

        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        SQLiteDatabase db;
        // This array is returned unchanged when no row matches, so callers always get six entries.
        String[] nob = new String[]{"0", "0", "0", "0", "0", "0"};
        synchronized ("DB_LOCK") {
            // 設置DB 的讀取權取
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM scf_SixCategoryOfFood WHERE scf_Calories = ? ", new String[]{SixCategoryOfFoodNobyHealthneedKal});
            int count = cursor.getCount();

            if (count > 0) {
                // Only the first row is read; scf_Calories is not unique in the schema.
                cursor.moveToFirst();//位置定位到首位
                nob[0] = cursor.getString(cursor.getColumnIndex("scf_Category1"));
                nob[1] = cursor.getString(cursor.getColumnIndex("scf_Category2"));
                nob[2] = cursor.getString(cursor.getColumnIndex("scf_Category3"));
                nob[3] = cursor.getString(cursor.getColumnIndex("scf_Category4"));
                nob[4] = cursor.getString(cursor.getColumnIndex("scf_Category5"));
                nob[5] = cursor.getString(cursor.getColumnIndex("scf_Category6"));
            }
            cursor.close();
            db.close();
        }
        return nob;
    }

    /**
     * Dropping first means calling this discards every stored sport record.
     */
    private void createSportRecordTable(SQLiteDatabase db) {
        // 刪除表
        db.execSQL("DROP TABLE IF EXISTS sp_SportRecord");
        // 創建表
        db.execSQL("CREATE TABLE sp_SportRecord (" + "sp_SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sp_User INTEGER NOT NULL, "
                + "sp_SportType TEXT, " + "sp_SportTypeName TEXT, " + "sp_TextRemark TEXT, "
                + "sp_Calorie NUMERIC, " + "sp_RunMinutes INTEGER, sp_RecordTime TEXT NOT NULL, "
                + "sp_distance TEXT, sp_footsteps INTEGER, sp_automeasure TEXT, "
                + "sp_Img1 BLOB, sp_Img2 BLOB, sp_Img3 BLOB, " + "sp_Img4 BLOB, sp_Img5 BLOB, sp_Img6 BLOB, "
                + "sp_Img7 BLOB, sp_Img8 BLOB, sp_Img9 BLOB, " + "sp_ServerId INTEGER, sp_UpdateFlag INTEGER, "
                + "FOREIGN KEY (sp_User) REFERENCES u_User (u_UserId));");
    }

    /**
     * The create statement below already includes these three columns. Each ADD fails with a
     * duplicate column error unless the table was built without them.
     */
    private void alterSportTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_distance TEXT");
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_footsteps Integer");
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_automeasure TEXT");
    }

    /**
     * A temp row is skipped when sp_SportRecord already holds a row with the same sp_RecordTime
     * and sp_footsteps for any user. Existing rows are never updated. sp_SportRecordId is read but
     * not copied, so each inserted row gets a new AUTOINCREMENT id.
     */
    public void copySportRecordTempToSportRecord(int userId) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] columns = new String[]{"sp_SportRecordId", "sp_SportType", "sp_SportTypeName", "sp_TextRemark", "sp_Calorie", "sp_RunMinutes",
                    "sp_RecordTime", "sp_distance", "sp_footsteps", "sp_automeasure", "sp_ServerId", "sp_UpdateFlag"

            };
            // 取出這個user在暫存表中的記錄
            Cursor cursor = db.query("sp_SportRecordTemp", columns, "sp_User = ? ORDER BY sp_RecordTime ASC",
                    new String[]{String.valueOf(userId)}, null, null, null);

            //位置定位到首位
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    // Both values are bound as strings; Android rejects a null bind value. A temp
                    // row whose sp_RecordTime or sp_footsteps is null makes this query throw.
                    Cursor c = db.query("sp_SportRecord", new String[]{"sp_SportRecordId"}, "sp_RecordTime = ? AND sp_footsteps = ?",
                            new String[]{cursor.getString(cursor.getColumnIndex("sp_RecordTime")), cursor.getString(cursor.getColumnIndex("sp_footsteps"))}, null, null, null);
                    if (c.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("sp_User", userId);
                        values.put("sp_SportType", cursor.getString(cursor.getColumnIndex("sp_SportType")));
                        values.put("sp_SportTypeName", cursor.getString(cursor.getColumnIndex("sp_SportTypeName")));
                        values.put("sp_TextRemark", cursor.getString(cursor.getColumnIndex("sp_TextRemark")));
                        values.put("sp_Calorie", cursor.getFloat(cursor.getColumnIndex("sp_Calorie")));
                        values.put("sp_RunMinutes", cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")));
                        values.put("sp_RecordTime", cursor.getString(cursor.getColumnIndex("sp_RecordTime")));
                        values.put("sp_distance", cursor.getString(cursor.getColumnIndex("sp_distance")));
                        values.put("sp_footsteps", cursor.getInt(cursor.getColumnIndex("sp_footsteps")));
                        values.put("sp_automeasure", cursor.getString(cursor.getColumnIndex("sp_automeasure")));
                        // Image columns are written as empty strings, not left null.
                        values.put("sp_Img1", "");
                        values.put("sp_Img2", "");
                        values.put("sp_Img3", "");
                        values.put("sp_Img4", "");
                        values.put("sp_Img5", "");
                        values.put("sp_Img6", "");
                        values.put("sp_Img7", "");
                        values.put("sp_Img8", "");
                        values.put("sp_Img9", "");
                        values.put("sp_ServerId", cursor.getInt(cursor.getColumnIndex("sp_ServerId")));
                        values.put("sp_UpdateFlag", cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                        db.insert("sp_SportRecord", null, values);
                    }
                    c.close();
                }
                //結果集位置移到下一個
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Unlike the method above, this matches on user and sp_RecordTime only, and updates the match
     * instead of skipping it. Temp rows are read in no set order.
     */
    public void copySportRecordTempToSportRecordV2(int userId) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "select * from sp_SportRecordTemp where sp_User = " + userId;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String mRecordTime = cursor.getString(cursor.getColumnIndex("sp_RecordTime"));
                    sql = "select * from sp_SportRecord where sp_User = " + userId + " and sp_RecordTime =?";
                    Cursor mCursorOld = db.rawQuery(sql, new String[]{mRecordTime});
                    ContentValues values = new ContentValues();
                    values.put("sp_User", userId);
                    values.put("sp_SportType", cursor.getString(cursor.getColumnIndex("sp_SportType")));
                    values.put("sp_SportTypeName", cursor.getString(cursor.getColumnIndex("sp_SportTypeName")));
                    values.put("sp_TextRemark", cursor.getString(cursor.getColumnIndex("sp_TextRemark")));
                    values.put("sp_Calorie", cursor.getFloat(cursor.getColumnIndex("sp_Calorie")));
                    values.put("sp_RunMinutes", cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")));
                    values.put("sp_RecordTime", cursor.getString(cursor.getColumnIndex("sp_RecordTime")));
                    values.put("sp_distance", cursor.getString(cursor.getColumnIndex("sp_distance")));
                    values.put("sp_footsteps", cursor.getInt(cursor.getColumnIndex("sp_footsteps")));
                    values.put("sp_automeasure", cursor.getString(cursor.getColumnIndex("sp_automeasure")));
                    values.put("sp_Img1", "");
                    values.put("sp_Img2", "");
                    values.put("sp_Img3", "");
                    values.put("sp_Img4", "");
                    values.put("sp_Img5", "");
                    values.put("sp_Img6", "");
                    values.put("sp_Img7", "");
                    values.put("sp_Img8", "");
                    values.put("sp_Img9", "");
                    values.put("sp_ServerId", cursor.getInt(cursor.getColumnIndex("sp_ServerId")));
                    values.put("sp_UpdateFlag", cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                    if (mCursorOld.getCount() > 0) {
                        // The update rewrites every row for this user at this time, including the
                        // nine image columns. Any stored images are replaced with empty strings.
                        db.update("sp_SportRecord", values, "sp_User = ? AND sp_RecordTime = ?",
                                new String[]{String.valueOf(userId), mRecordTime});
                    } else {
                        db.insert("sp_SportRecord", null, values);
                    }
                    mCursorOld.close();
                }
            }
            db.close();
            cursor.close();

        }
    }

    /**
     * 加入或更新運動<br>
     * 以User.Id與RecordTime(Unique)為依據
     *
     * @param sportRecord
     * @return
     */
    public String addOrUpdateSportRecord(SportRecord sportRecord) {
        SQLiteDatabase db;
        String sportRecordId = "0";
        synchronized ("DB_LOCK") {
            try {
                db = this.getWritableDatabase();
                String[] columns = new String[]{"sp_SportRecordId", "sp_footsteps"};
                // 取出是這個user且時間等於指定時間的記錄
                Cursor cursor = db.query("sp_SportRecord", columns, "sp_User = ? AND sp_RecordTime = ?",
                        new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime()}, null, null, null);

                // 如果有資料則update
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A non-"0" id here is what switches the code below from insert to update.
                    sportRecordId = cursor.getString(cursor.getColumnIndex("sp_SportRecordId"));
                    // log
                    int oldsps = cursor.getInt(cursor.getColumnIndex("sp_footsteps"));
                    // The log shows the step count moving from the stored value to the new one.
                    Log.d("DatabaseHelper", "addOrUpdateSportRecord Update Time=" + sportRecord.getRecordTime() + " sportRecordId=" + sportRecordId + " Steps=" + oldsps + "->"
                            + sportRecord.getfootsteps());

                }
                cursor.close();

                if (sportRecordId.equals("0")) {
                    // insert
                    Log.d("DatabaseHelper", "addOrUpdateSportRecord Insert Time=" + sportRecord.getRecordTime() + " Steps=" + sportRecord.getfootsteps());

                    ContentValues values = new ContentValues();
                    values.put("sp_User", sportRecord.getUserId());
                    values.put("sp_SportType", sportRecord.getSportType());
                    values.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    values.put("sp_TextRemark", sportRecord.getTextRemark());
                    values.put("sp_Calorie", sportRecord.getCalorie());
                    values.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    values.put("sp_RecordTime", sportRecord.getRecordTime());
                    values.put("sp_distance", sportRecord.getdistance());
                    values.put("sp_footsteps", sportRecord.getfootsteps());
                    values.put("sp_automeasure", sportRecord.getautomeasure());
                    values.put("sp_Img1", sportRecord.getBtImg1());
                    values.put("sp_Img2", sportRecord.getBtImg2());
                    values.put("sp_Img3", sportRecord.getBtImg3());
                    values.put("sp_Img4", sportRecord.getBtImg4());
                    values.put("sp_Img5", sportRecord.getBtImg5());
                    values.put("sp_Img6", sportRecord.getBtImg6());
                    values.put("sp_Img7", sportRecord.getBtImg7());
                    values.put("sp_Img8", sportRecord.getBtImg8());
                    values.put("sp_Img9", sportRecord.getBtImg9());
                    values.put("sp_ServerId", sportRecord.getServerId());
                    values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.insert("sp_SportRecord", null, values);
                } else {
                    // update
                    ContentValues values = new ContentValues();
                    values.put("sp_User", sportRecord.getUserId());
                    values.put("sp_SportType", sportRecord.getSportType());
                    values.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    values.put("sp_TextRemark", sportRecord.getTextRemark());
                    values.put("sp_Calorie", sportRecord.getCalorie());
                    values.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    values.put("sp_RecordTime", sportRecord.getRecordTime());
                    values.put("sp_distance", sportRecord.getdistance());
                    values.put("sp_footsteps", sportRecord.getfootsteps());
                    values.put("sp_automeasure", sportRecord.getautomeasure());
                    values.put("sp_Img1", sportRecord.getBtImg1());
                    values.put("sp_Img2", sportRecord.getBtImg2());
                    values.put("sp_Img3", sportRecord.getBtImg3());
                    values.put("sp_Img4", sportRecord.getBtImg4());
                    values.put("sp_Img5", sportRecord.getBtImg5());
                    values.put("sp_Img6", sportRecord.getBtImg6());
                    values.put("sp_Img7", sportRecord.getBtImg7());
                    values.put("sp_Img8", sportRecord.getBtImg8());
                    values.put("sp_Img9", sportRecord.getBtImg9());
                    values.put("sp_ServerId", sportRecord.getServerId());
                    values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.update("sp_SportRecord", values, "sp_SportRecordId = ?",
                            new String[]{sportRecordId});
                }
                db.close();
            } catch (Exception eee) {
                // Any exception is caught and passed to exportLog with a millisecond timestamp.
                // The caller still gets whatever id was found before the failure.
                String errorMsg = Log.getStackTraceString(eee);
                SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String exceptionLog = sdfDateTime.format(new Date()) + "\n" + "dbHelper.addOrUpdateSportRecord Exception\uff1a" + "\n"
                        + errorMsg + "\n" + "\n";

                exportLog(exceptionLog);
            }
        }
        return sportRecordId;
    }

    /**
     * 新增運動記錄<br>
     *
     * @param sportRecord
     */
    public void addSportRecord(SportRecord sportRecord) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sp_User", sportRecord.getUserId());
            values.put("sp_SportType", sportRecord.getSportType());
            values.put("sp_SportTypeName", sportRecord.getSportTypeName());
            values.put("sp_TextRemark", sportRecord.getTextRemark());
            values.put("sp_Calorie", sportRecord.getCalorie());
            values.put("sp_RunMinutes", sportRecord.getRunMinutes());
            values.put("sp_RecordTime", sportRecord.getRecordTime());
            values.put("sp_distance", sportRecord.getdistance());
            values.put("sp_footsteps", sportRecord.getfootsteps());
            values.put("sp_automeasure", sportRecord.getautomeasure());
            values.put("sp_Img1", sportRecord.getBtImg1());
            values.put("sp_Img2", sportRecord.getBtImg2());
            values.put("sp_Img3", sportRecord.getBtImg3());
            values.put("sp_Img4", sportRecord.getBtImg4());
            values.put("sp_Img5", sportRecord.getBtImg5());
            values.put("sp_Img6", sportRecord.getBtImg6());
            values.put("sp_Img7", sportRecord.getBtImg7());
            values.put("sp_Img8", sportRecord.getBtImg8());
            values.put("sp_Img9", sportRecord.getBtImg9());
            values.put("sp_ServerId", sportRecord.getServerId());
            values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            db.insert("sp_SportRecord", null, values);
            db.close();
        }
    }

    /**
     * 取得 SportRecordList by UserId<br>
     * 取得近90天、尚未上傳(ServerId = 0)或待更新(UpdateFlag = 1)的資料，不含圖片
     *
     * @param userId
     * @return
     */
    public SportRecord[] getSportRecordByUserId(int userId) {
        SQLiteDatabase db;
        SportRecord[] sportRecordList;
        synchronized ("DB_LOCK") {
            // 設置DB 的讀取權取
            db = this.getReadableDatabase();

            // The cutoff is compared as text against the first 10 characters of sp_RecordTime.
            // This works only while record times begin with the same zero-padded yyyy/MM/dd form.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");

            Calendar calendar = Calendar.getInstance();
            // The cutoff is the day 90 days before now in the default time zone. Records on that
            // day pass the >= test.
            calendar.add(Calendar.DATE, -90);             //90天，前減後加
            String nvlDate = sdf1.format(calendar.getTime());
            // A row that is not yet uploaded (sp_ServerId = 0) or is flagged for update
            // (sp_UpdateFlag = 1) is returned at any age. Rows are sorted newest first by date,
            // then by the text from character 12 on.
            String sql = "SELECT " +
                    "sp_SportRecordId, " +
                    "sp_User, " +
                    "sp_SportType, " +
                    "sp_SportTypeName, " +
                    "sp_TextRemark, " +
                    "sp_Calorie, " +
                    "sp_RunMinutes, " +
                    "sp_RecordTime, " +
                    "sp_distance, " +
                    "sp_footsteps, " +
                    "sp_automeasure, " +
                    "sp_ServerId, " +
                    "sp_UpdateFlag " +
                    " FROM sp_SportRecord " +
                    "WHERE sp_User = ?  " +
                    "AND ( SUBSTR(sp_RecordTime,1 , 10) >= ?  " +
                    "OR sp_ServerId = 0  " +
                    "OR sp_UpdateFlag = 1 ) " +
                    "ORDER BY " +
                    "" +
                    "SUBSTR(sp_RecordTime,1 , 10) DESC,  " +
                    "SUBSTR(sp_RecordTime,12 , 16) DESC";

            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), nvlDate});
            int count = cursor.getCount();
            sportRecordList = new SportRecord[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                SportRecord sportRecord = new SportRecord(userId, cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")), cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")), cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")), cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")), cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null,
                        null, null, cursor.getInt(cursor.getColumnIndex("sp_ServerId")), cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportRecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecordList[i] = sportRecord;
            }
            cursor.close();

            db.close();
        }
        return sportRecordList;
    }
}
