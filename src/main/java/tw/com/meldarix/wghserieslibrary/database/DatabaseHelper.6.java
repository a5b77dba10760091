package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.FoodType;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class DatabaseHelper extends SQLiteOpenHelper {

    public byte[][] getMealPicturesByMealRecordIdPart3(int mealRecordId) {
        byte[][] typedMealPictures = new byte[3][];

        // The string literal is interned, so every method synchronizing on "DB_LOCK" shares one
        // JVM-wide monitor across all helper instances. Each method closes the shared database
        // object at the end, and holding this lock keeps that close from landing while another of
        // these methods is still reading or writing.
        synchronized ("DB_LOCK") {
            // 取得讀取的資料庫物件
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(
                    "SELECT " +
                            "ml_MealRecordId, " +
                            "ml_Img7, " +
                            "ml_Img8, " +
                            "ml_Img9 " +
                            "FROM ml_MealRecord " +
                            "WHERE " +
                            "ml_MealRecordId = ? ",
                    new String[]{
                            String.valueOf(mealRecordId)
                    }
            );

            // Expects a matching row. Only the first row is read, and the result slots 0 to 2 hold
            // ml_Img7 to ml_Img9.
            cursor.moveToFirst();
            typedMealPictures[0] = cursor.getBlob(cursor.getColumnIndex("ml_Img7"));
            typedMealPictures[1] = cursor.getBlob(cursor.getColumnIndex("ml_Img8"));
            typedMealPictures[2] = cursor.getBlob(cursor.getColumnIndex("ml_Img9"));

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return typedMealPictures;
    }

    public String getAllEmptyMealCalorieIds() {
        StringBuilder allEmptyMealRecordIds = new StringBuilder();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // HEAT = -1 marks a record without a calorie value. The server ids of those records
            // are joined with commas.
            Cursor cursor = db.rawQuery(
                    "SELECT " +
                            "ml_ServerId " +
                            "FROM " +
                            "ml_MealRecord " +
                            "WHERE " +
                            "HEAT = -1",
                    null
            );

            // With no matches the builder stays empty and "" is returned.
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    allEmptyMealRecordIds.append(cursor.getString(0)).append(",");
                }
                // Drops the trailing comma. For example, server ids 12 and 15 give "12,15".
                allEmptyMealRecordIds.setLength(allEmptyMealRecordIds.length() - 1);
            }

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return allEmptyMealRecordIds.toString();
    }

    public MealRecord[] getNotUploadMealRecordByUserId(int userId, MealRecord firstMeal) {
        MealRecord[] unUploadMeal;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // The ORDER BY is written into the selection string. It still takes effect because the
            // selection is placed last in the generated WHERE and orderBy is passed as null. Rows
            // match when they were never sent (ml_ServerId = 0) or were edited since
            // (ml_UpdateFlag = 1).
            Cursor cursor = db.query(
                    "ml_MealRecord",
                    new String[]{
                            "*",
                    },
                    "ml_User = ? AND ( " +
                            "ml_ServerId = 0 OR " +
                            "ml_UpdateFlag = 1 ) " +
                            "ORDER BY " +
                            "ml_MealDate DESC, " +
                            "ml_MealTime ASC",
                    new String[]{
                            String.valueOf(userId),
                    },
                    null, null, null);

            int count = cursor.getCount();

            // A non-null firstMeal takes slot 0 and every row shifts up by one. For example, 3
            // rows plus firstMeal gives length 4, with rows in slots 1 to 3.
            if (firstMeal == null) {
                unUploadMeal = new MealRecord[count];
            } else {
                unUploadMeal = new MealRecord[count + 1];
                unUploadMeal[0] = firstMeal;
            }

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);

                // Only the columns read here are loaded. The fields passed as null are left unset
                // in the returned records.
                MealRecord mealRecord = new MealRecord(
                        userId,
                        cursor.getString(cursor.getColumnIndex("ml_MealType")),
                        cursor.getString(cursor.getColumnIndex("ml_MealDate")),
                        cursor.getString(cursor.getColumnIndex("ml_MealTime")),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        cursor.getString(cursor.getColumnIndex("ml_Memo")),
                        cursor.getInt(cursor.getColumnIndex("ml_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("ml_UpdateFlag")),
                        null,
                        cursor.getInt(cursor.getColumnIndex("CommentID")),
                        cursor.getDouble(cursor.getColumnIndex("HEAT"))
                );

                mealRecord.set_foodDataBase(cursor.getString(cursor.getColumnIndex("ml_MealFoodDataBase")));
                mealRecord.setMealRecordId(cursor.getInt(cursor.getColumnIndex("ml_MealRecordId")));
                mealRecord.setMealUpdateDate(cursor.getString(cursor.getColumnIndex("ml_MealUpdateDate")));
                // The offset keeps rows after firstMeal when it is present.
                unUploadMeal[i + (firstMeal != null ? 1 : 0)] = mealRecord;
            }

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return unUploadMeal;
    }

    public int getNotUploadMealRecordCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Uses the same filter as getNotUploadMealRecordByUserId, so this count equals that
            // array's length when firstMeal is null. The ORDER BY does not change the count.
            Cursor cursor = db.query("ml_MealRecord",
                    new String[]{"*",},
                    "ml_User = ? AND ( " +
                            "ml_ServerId = 0 OR " +
                            "ml_UpdateFlag = 1 ) " +
                            "ORDER BY " +
                            "ml_MealDate DESC, " +
                            "ml_MealTime ASC",
                    new String[]{
                            String.valueOf(userId),
                    },
                    null, null, null);

            int count = cursor.getCount();

            cursor.close();
            // 關閉資料庫
            db.close();

            return count;
        }
    }

    public int getMaxMealRecordId() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT " +
                            "ml_MealRecordId " +
                            "FROM " +
                            "ml_MealRecord",
                    new String[]{}
            );

            // Stays 0 when the table is empty.
            int maxMealRecordId = 0;

            // 取最後一筆的 id
            if (cursor.moveToFirst()) {
                // There is no MAX() or ORDER BY. The result is the id of the last row the cursor
                // yields, which is the largest id only while rows come back in ascending id order.
                do {
                    maxMealRecordId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // 關閉資料庫
            db.close();

            return maxMealRecordId;
        }
    }

    //region > 餐別時間
    private void createMealLimitTable(SQLiteDatabase db) {
        // 建立 mll_MealLimit 資料表
        db.execSQL("CREATE TABLE mll_MealLimit (" +
                "mll_MealLimitId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mll_MealType TEXT, " +
                "mll_BeginTime TEXT, " +
                "mll_EndTime TEXT" +
                ");");
    }

    /**
     * Uses the caller's db without the lock and without closing it, so it only works inside a
     * caller that already holds an open database.
     */
    private void insertMealLimit(SQLiteDatabase db, String mealTypeId, String beginTime, String endTime) {
        // 其他參數則存入 ContentValues 物件中
        ContentValues cv = new ContentValues();
        cv.put("mll_MealType", mealTypeId);
        cv.put("mll_BeginTime", beginTime);
        cv.put("mll_EndTime", endTime);
        db.insert("mll_MealLimit", null, cv);
    }

    /**
     * mealLimits needs at least 5 elements. Element i overwrites the row with mll_MealLimitId i +
     * 1. update never inserts, so rows 1 to 5 must already exist.
     */
    public void updateMealLimit(MealLimit[] mealLimits) {
        synchronized ("DB_LOCK") {
            // 取得寫入的資料庫物件
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mll_MealType", mealLimits[0].getMealType());
            cv.put("mll_BeginTime", mealLimits[0].getBeginTime());
            cv.put("mll_EndTime", mealLimits[0].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(1)});
            // Clearing keeps one row's values from carrying into the next update.
            cv.clear();

            cv.put("mll_MealType", mealLimits[1].getMealType());
            cv.put("mll_BeginTime", mealLimits[1].getBeginTime());
            cv.put("mll_EndTime", mealLimits[1].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(2)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[2].getMealType());
            cv.put("mll_BeginTime", mealLimits[2].getBeginTime());
            cv.put("mll_EndTime", mealLimits[2].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(3)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[3].getMealType());
            cv.put("mll_BeginTime", mealLimits[3].getBeginTime());
            cv.put("mll_EndTime", mealLimits[3].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(4)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[4].getMealType());
            cv.put("mll_BeginTime", mealLimits[4].getBeginTime());
            cv.put("mll_EndTime", mealLimits[4].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(5)});
            cv.clear();

            // 關閉資料庫
            db.close();
        }
    }

    /**
     * Writes the default windows into rows 1 to 5. Type "0" has two windows, 00:00-05:59 and
     * 20:00-23:59. 08:00-10:59 and 13:00-16:59 fall in no window.
     */
    public void resetMealLimit() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mll_MealType", "0");
            cv.put("mll_BeginTime", "00:00");
            cv.put("mll_EndTime", "05:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(1)});
            cv.clear();

            cv.put("mll_MealType", "0");
            cv.put("mll_BeginTime", "20:00");
            cv.put("mll_EndTime", "23:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(2)});
            cv.clear();

            cv.put("mll_MealType", "1");
            cv.put("mll_BeginTime", "06:00");
            cv.put("mll_EndTime", "07:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(3)});
            cv.clear();

            cv.put("mll_MealType", "2");
            cv.put("mll_BeginTime", "11:00");
            cv.put("mll_EndTime", "12:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(4)});
            cv.clear();

            cv.put("mll_MealType", "3");
            cv.put("mll_BeginTime", "17:00");
            cv.put("mll_EndTime", "19:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(5)});

            // 關閉資料庫
            db.close();
        }
    }

    public List<MealLimit> getAllMealLimit() {
        List<MealLimit> mealLimits = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM mll_MealLimit", null);

            int count = cursor.getCount();

            // Limits come back in table order without their ids. Callers that map them back to
            // updateMealLimit depend on that order matching ids 1 to 5.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String mealType = cursor.getString(cursor.getColumnIndex("mll_MealType"));
                String beginTime = cursor.getString(cursor.getColumnIndex("mll_BeginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("mll_EndTime"));
                mealLimits.add(new MealLimit(mealType, beginTime, endTime));
            }

            cursor.close();
            // 關閉資料庫
            db.close();

            return mealLimits;
        }
    }

    //endregion

    //region > MealType

    private void createMealTypeTable(SQLiteDatabase db) {
        // 建立 mt_MealType 資料表
        String sql = "CREATE TABLE mt_MealType (" +
                "mt_MealTypeId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mt_Name TEXT, " +
                "mt_IconLegal TEXT, " +
                "mt_IconIllegal TEXT" +
                ");";
        db.execSQL(sql);
    }

    private void insertMealType(SQLiteDatabase db, String name, String iconLegal, String iconUnlegal) {
        ContentValues cv = new ContentValues();
        cv.put("mt_Name", name);
        cv.put("mt_IconLegal", iconLegal);
        cv.put("mt_IconIllegal", iconUnlegal);
        db.insert("mt_MealType", null, cv);
    }

    /**
     * Expects a row for mealTypeId. Only the first match is read.
     */
    public String getNameByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_Name",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();

            String name = cursor.getString(cursor.getColumnIndex("mt_Name"));

            cursor.close();
            // 關閉資料庫
            db.close();
            // All spaces are removed from the stored name, not just the outer ones.
            return name.replace(" ", "");
        }
    }

    public String getMealTypeLegalIconByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_IconLegal",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();
            String iconUrl = cursor.getString(cursor.getColumnIndex("mt_IconLegal"));

            cursor.close();
            // 關閉資料庫
            db.close();
            return iconUrl;
        }
    }

    public String getMealTypeIllegalIconByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_IconIllegal",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();

            String iconUrl = cursor.getString(cursor.getColumnIndex("mt_IconIllegal"));

            cursor.close();
            // 關閉資料庫
            db.close();

            return iconUrl;
        }
    }

    //endregion

    //region > FoodType
    private void createFoodTypeTable(SQLiteDatabase db) {
        //建立 ft_FoodType 資料表
        db.execSQL("DROP TABLE IF EXISTS ft_FoodType");
        db.execSQL("CREATE TABLE ft_FoodType (" +
                "ft_FoodTypeId INTEGER PRIMARY KEY, " +
                "ft_Name TEXT, " +
                "ft_Icon TEXT" +
                ");");

        // Ids are given explicitly, so the six types always get ids 1 to 6. ft_FoodTypeId has no
        // AUTOINCREMENT.
        db.execSQL("INSERT INTO ft_FoodType VALUES(1,'早餐類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(2,'正餐飯類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(3,'正餐麵類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(4,'便當簡餐','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(5,'點心類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(6,'飲料類','');");
    }

    public List<FoodType> getFoodTypeList() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            List<FoodType> list = new ArrayList<>();

            Cursor cursor = db.rawQuery(
                    "SELECT * FROM ft_FoodType ORDER BY ft_FoodTypeId ASC",
                    new String[]{}
            );

            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0. An
            // empty table yields an empty list.
            while (cursor.moveToNext()) {
                // 讀取包含所有資料行的資料
                FoodType foodType = new FoodType(
                        cursor.getInt(cursor.getColumnIndex("ft_FoodTypeId")),
                        cursor.getString(cursor.getColumnIndex("ft_Name")),
                        cursor.getString(cursor.getColumnIndex("ft_Icon"))
                );

                list.add(foodType);
            }
            cursor.close();
            // 關閉資料庫
            db.close();

            return list;
        }
    }
    //endregion
}
