package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class DatabaseHelper extends SQLiteOpenHelper {

    private void alterBirthdayAndGenderInUserTableV14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Birthday TEXT ");
        db.execSQL("ALTER TABLE u_User ADD u_Gender TEXT ");
    }

    private void alterUserTableV25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Server_UserId INTEGER");
    }

    private void alterUserTableV28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Spid TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_ShortName TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_Prefix TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_SerialNo TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_NoPrefixName TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_ProfileImgUrl TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_DisplayName TEXT");
    }

    public void alterUserTableV33(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_mobileVerification INTEGER");
    }

    public void updateMobileVerification(int userId, String verification) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_mobileVerification", verification);
            db.update("u_User", cv, "u_UserId = '" + userId + "'", null);
            db.close();
        }
    }

    public int getUserIdByUserName(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            int userId = 0;
            String[] col = new String[]{"u_UserId", "u_UserName"};
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                userId = cursor.getInt(cursor.getColumnIndex("u_UserId"));
            }
            cursor.close();
            db.close();
            return userId;
        }
    }


    public void updateBirthdayInUserTable(String userName, String birthday) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_Birthday", birthday);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(userName)});
            db.close();
        }
    }

    public String getBirthdayInUserTable(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String birthday = "";
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_UserName = ? ", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                birthday = cursor.getString(cursor.getColumnIndex("u_Birthday"));
            }
            cursor.close();
            db.close();
            return birthday;
        }
    }

    public void updateGenderInUserTable(String userName, String gender) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_Gender", gender);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(userName)});
            db.close();
        }
    }

    public String getGenderInUserTable(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String gender = "";
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_UserName = ? ", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                gender = cursor.getString(cursor.getColumnIndex("u_Gender"));
            }
            cursor.close();
            db.close();
            return gender;
        }
    }


    public void updateUserWeight(String userName, String weight) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            String updateSql = "UPDATE u_User SET u_NowWeight = ? WHERE u_UserName = ? ";
            db.execSQL(updateSql, new Object[]{String.valueOf(weight), String.valueOf(userName)});
            db.close();
        }
    }


    public String getUserWeight(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String weight = "60"; // 預設60公斤
            String[] col = new String[]{"u_NowWeight"};
            // query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weight = cursor.getString(cursor.getColumnIndex("u_NowWeight"));
            }
            if (weight == null) {
                weight = "60"; // 欄位中為Null時也當作60計算
            }
            cursor.close();
            db.close();
            return weight;
        }
    }

    public void updateUserHeight(String userName, String height) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            String updateSql = "UPDATE u_User SET u_NowHeight = ? WHERE u_UserName = ? ";
            db.execSQL(updateSql, new Object[]{String.valueOf(height), String.valueOf(userName)});
            db.close();
        }
    }


    public String getUserHeight(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String height = "170"; // 預設170公分
            String[] col = new String[]{"u_NowHeight"};
            // query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                height = cursor.getString(cursor.getColumnIndex("u_NowHeight"));
            }
            if (height == null || height.equals("")) {
                height = "170"; // 欄位中為Null或空字串時也當作170計算
            }
            cursor.close();
            db.close();
            return height;
        }
    }

    /**
     * 寫入 or 異動 使用者資料
     * 最多僅允許使用過1個使用者 再次註冊的使用者會覆蓋舊的使用者
     */
    public void insertUser(String userName, String userPwd, Context context) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            // 檢查是否有舊資料，若有舊資料，刪除所有資料，若無舊資料，建立新資料。
            String selectSql = "SELECT * FROM u_User WHERE u_UserName = ? ";
            boolean isNewUser = false;
            Cursor cursor = db.rawQuery(selectSql, new String[]{userName});
            int cursorCount = cursor.getCount();
            cursor.close();
            Cursor cursor2 = db.rawQuery("SELECT * FROM u_User", new String[]{});
            int cursorCountALL = cursor2.getCount();
            cursor2.close();
            if (cursorCount != 0) {
                // 更新UserPWD
                db.execSQL("UPDATE u_User SET u_UserPwd = ?, u_IsLogin = 'Y' WHERE u_UserName = ?",
                        new Object[]{String.valueOf(userPwd), String.valueOf(userName)});
            } else if (cursorCountALL > 0) {
                // 寫入 新資料
                db.execSQL("DELETE FROM u_User");
                db.execSQL("DELETE FROM wgt_Weight");
                db.execSQL("DELETE FROM bw_BasicWeight");
                db.execSQL("DELETE FROM ml_MealRecord");
                db.execSQL("DELETE FROM sp_SportRecord");
                db.execSQL("DELETE FROM ol_OutLine");
                db.execSQL("DELETE FROM pc_Pic");
                db.execSQL("DELETE FROM Blood_Pressure");
                db.execSQL("DELETE FROM Blood_Glucose");
                db.execSQL("DELETE FROM Sleep");
                db.execSQL("DELETE FROM SleepTemp");
                db.execSQL("DELETE FROM A5SleepTemp");
                db.execSQL("DELETE FROM sp_SportRecordTemp");
                db.execSQL("DELETE FROM MealCalorieData");
                db.execSQL("DELETE FROM CommentData");
                db.execSQL("DELETE FROM UrgeMessageInfo");
                db.execSQL("DELETE FROM UrgeMessageReplyInfo");
                db.execSQL("DELETE FROM UrgePartnerInfo");
                db.execSQL("DELETE FROM FriendProfile");
                db.execSQL("DELETE FROM UrgeGroupInfo");
                db.execSQL("DELETE FROM StepRank");
                db.execSQL("DELETE FROM UrgeLastUpdated");
                db.execSQL("DELETE FROM HeartRate");
                db.execSQL("DELETE FROM HeartRateTemp");
                db.execSQL("DELETE FROM ReminderSetting");
                db.execSQL("DELETE FROM lastSetverVersion");

                createScreenModeTableV22(db);
                createMessageReminderTableV22(db);
                createWearingStyleTableV22(db);
                createHeartRateEnTableV22(db);
                createSedentaryReminderTableV22(db);
                
                db.execSQL("DELETE FROM PointsRecord");
                db.execSQL("DELETE FROM PointsRule");
                db.execSQL("DELETE FROM PointInfo");
                db.execSQL("DELETE FROM PointEXPInfo");
                db.execSQL("DELETE FROM WeekComment");
                db.execSQL("DELETE FROM NurseQA");
                db.execSQL("DELETE FROM NurseQATemp");
                db.execSQL("DELETE FROM sleepResultRecordTimeTemp");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("SlpAnalyzeReferenceHrEn", true).apply();


                isNewUser = true;

                ContentValues cv = new ContentValues(); //实例化ContentValues
                cv.put("u_UserName", userName); //添加用户名
                cv.put("u_UserPwd", userPwd);  //添加密码
                cv.put("u_IsLogin", "Y");
                cv.put("u_HasGroup", "N");
                db.insert("u_User", null, cv);
                // 如果註冊時其他使用者的資訊留在本機, 在這裡清除訊息。
                db.execSQL("DELETE FROM normal_Msg");

            } else {
                ContentValues cv = new ContentValues(); //实例化ContentValues
                cv.put("u_UserName", userName); //添加用户名
                cv.put("u_UserPwd", userPwd);  //添加密码
                cv.put("u_IsLogin", "Y");
                cv.put("u_HasGroup", "N");
                db.insert("u_User", null, cv);
            }

            db.close();
            if (isNewUser) {
                //預設開啟
                InsertC2DMRingtoneActive("Y");
                // 預設第一個
                InsertC2DMRingtoneSelectedIndex("0");
                // 預設為Null
                InsertC2DMRingtoneUri(null);
            }
        }
    }

    /**
     * 修改使用者密碼
     */
    public void updateUserPwdByUserId(int userId, String userPwd) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_UserPwd", userPwd);
            db.update("u_User", cv, "u_UserId = ?", new String[]{String.valueOf(userId)});
            db.close();
        }
    }

    /**
     * 註銷目前登入的使用者
     */
    public void logoutUser() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE u_User SET u_IsLogin = 'N'");
            db.close();
        }
    }

    /**
     * 取得目前登入的使用者資訊
     *
     * @return UserInfo 現在登入使用者的資料
     */
    public UserInfo getLoginUserInfo() {
        UserInfo info = new UserInfo();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_IsLogin = ?", new String[]{"Y"});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info.setUserId(cursor.getInt(cursor.getColumnIndex("u_UserId")));
                info.setUserName(cursor.getString(cursor.getColumnIndex("u_UserName")));
                info.setUserPwd(cursor.getString(cursor.getColumnIndex("u_UserPwd")));
                info.setUserDisplayName(cursor.getString(cursor.getColumnIndex("u_DisplayName")));
                info.setUserProfileImgUrl(cursor.getString(cursor.getColumnIndex("u_ProfileImgUrl")));
                info.setMobileVerification(cursor.getString(cursor.getColumnIndex("u_mobileVerification")));


            }
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * 取得上一次登入使用者資訊, 於登入畫面檢查密碼時使用
     *
     * @return UserInfo 上一次登入的使用者資訊
     */
    public UserInfo getPreLoginUserInfo() {
        UserInfo info = new UserInfo();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM u_User", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info.setUserName(cursor.getString(cursor.getColumnIndex("u_UserName")));
                info.setUserPwd(cursor.getString(cursor.getColumnIndex("u_UserPwd")));
            }
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * update short name, prefix, serial no, spid and no-prefix name by UserName
     */
    public void updatePrefix(String UserName, String ShortName, String COL_Prefix, String serialNO, String spid, String U_NoPrefixName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_ShortName", ShortName);
            cv.put("colu_Prefix", COL_Prefix);
            cv.put("colu_SerialNo", serialNO);
            cv.put("u_Spid", spid);
            cv.put("colu_NoPrefixName", U_NoPrefixName);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(UserName)});
            db.close();
        }
    }


    public void updateSerialAndUserID(String userName, String serialNO, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("colu_SerialNo", serialNO);
            cv.put("u_Server_UserId", u_ServerUserId);

            db.update("u_User", cv, "u_UserName= ?", new String[]{userName});
            db.close();
        }
    }

    public void updateSerialNo(String u_UserName, String serialNO) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("colu_SerialNo", serialNO);

            db.update("u_User", cv, "u_UserName= ?", new String[]{u_UserName});
            db.close();
        }
    }

    public String getSerialNo() {
        synchronized ("DB_LOCK") {
            String sql;
            SQLiteDatabase db = getReadableDatabase();
            sql = "select * from u_User";
            Cursor cursor = db.rawQuery(sql, null);
            String serialno = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                serialno = cursor.getString(cursor.getColumnIndex("colu_SerialNo"));
            }
            cursor.close();
            db.close();
            return serialno;
        }
    }


    public void updateUserTable_ServerUserId(String u_UserName, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_Server_UserId", u_ServerUserId);
            db.update("u_User", cv, "u_UserName= ?", new String[]{String.valueOf(u_UserName)});
            db.close();
        }
    }


    public void updateServerUserID(int userId, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("u_Server_UserId", String.valueOf(u_ServerUserId));

            db.update("u_User", cv, "u_UserId= ?", new String[]{String.valueOf(userId)});
            db.close();
        }
    }

    public int getServerUserID(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            int u_ServerUserId = 0;
            String sql = "select u_Server_UserId from u_User where u_UserId = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                u_ServerUserId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("u_Server_UserId")));

            }
            cursor.close();
            db.close();
            return u_ServerUserId;
        }
    }


    private void updateNoPreWordName(SQLiteDatabase db) {
        synchronized ("DB_LOCK") {
            Cursor cursor = db.rawQuery("select * from u_User", new String[]{});
            cursor.moveToFirst();
            {
                ContentValues cv = new ContentValues();
                cv.put("colu_NoPrefixName", cursor.getString(cursor.getColumnIndex("u_UserName")));
                db.update("u_User", cv, null, null);
            }
            cursor.close();
            db.close();
        }
    }

    public void updateUserProfileImgUrlByUserName(String userName, String profileImgUrl) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("u_ProfileImgUrl", profileImgUrl);
                db.update("u_User", cv, "u_UserName = ?", new String[]{userName});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateUserProfileImgUrlByUserName error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    public void updateUserDisplayNameByUserId(int userId, String displayName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("u_DisplayName", displayName);
                db.update("u_User", cv, "u_UserId = ?", new String[]{String.valueOf(userId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateUserDisplayNameByUserId error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    public void updateHasGroup(int userId, String hasGroup) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE u_User SET u_HasGroup = ? WHERE u_UserId = '" + userId + "'",
                    new Object[]{String.valueOf(hasGroup)});
            db.close();
        }
    }

    public String getHasGroup(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String hasGroup = "0";
            Cursor cursor = db.query("u_User",
                    new String[]{"u_HasGroup"},
                    "u_UserId = ?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                hasGroup = cursor.getString(cursor.getColumnIndex("u_HasGroup"));
            }
            cursor.close();
            db.close();
            return hasGroup;
        }
    }

    /**
     * 創造體重異動的資料表
     *
     * @param db
     */
    private void createWeightTable(SQLiteDatabase db) {
        String DROP_TABLE = "DROP TABLE IF EXISTS wgt_Weight";
        db.execSQL(DROP_TABLE);
        String WGT_WEIGHT = "CREATE TABLE wgt_Weight (" +
                "wgt_WeightRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "wgt_UserName INTEGER NOT NULL, " +
                "wgt_Date TEXT NOT NULL, " +
                "wgt_Weight TEXT, " +
                "wgt_BodyFat TEXT, " +
                "wgt_WaistLine TEXT, " +
                "wgt_Buttock TEXT, " +
                "wgt_UpdateFlag INTEGER, " +
                "wgt_Bone TEXT, " +
                "wgt_Muscle TEXT, " +
                "wgt_Water TEXT, " +
                "wgt_ServerId TEXT, " +
                "wgt_Impedance TEXT, " +
                "wgt_BMR TEXT, " +
                "wgt_VisceralFat TEXT, " +
                "wgt_PhysicalAge TEXT, " +
                "wgt_Status TEXT, " +
                "wgt_AutoMeasure TEXT, " +
                "wgt_MacAddress TEXT, " +
                "wgt_DeviceType TEXT, " +
                "wgt_LastUpdate TEXT, " +
                "wgt_Protein TEXT" +
                ")";
        db.execSQL(WGT_WEIGHT);
    }

    private void alterWeightTableV7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Bone TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Muscle TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Water TEXT");
    }

    private void alterWeightTableV8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_ServerId TEXT");
    }

    private void alterImpedanceInWeightTableV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Impedance TEXT");
    }

    private void alterWeightTableV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_BMR TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_VisceralFat TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_PhysicalAge TEXT");
    }

    private void alterWeightTableV20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Status TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_AutoMeasure TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_MacAddress TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_DeviceType TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_LastUpdate TEXT");
    }

    private void alterWeightTableV24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Protein TEXT");
    }



}
