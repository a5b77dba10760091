package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcelable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import tw.com.meldarix.wghserieslibrary.entity.CommentData;
import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

/**
 * Local SQLite store for comment data and the group urge features. Every public method locks on
 * the literal "DB_LOCK"; Java interns string literals, so all these blocks share one lock object,
 * also with any other code locking on the same literal. Each call opens the database and closes it
 * before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public void updateCommentData(int serverId, String comment  ) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("Content", comment);


            // ServerId is an int, so concatenating it needs no quoting. Only Content changes; if
            // no row has this ServerId, nothing is updated and nothing is inserted.
            db.update("CommentData", values, "ServerId" + " = " + serverId, null);
            db.close();
        }
    }

    public void deleteAgedCommentData() {// 刪除問題留言資訊
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // Compared as text, so this acts as a date test only while CommentDate starts with the
        // same year-month-day layout.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("CommentData", "CommentDate" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }

    /**
     * Reads every CommentData row into a map keyed by ServerId. If two rows share a ServerId, the
     * later one in cursor order wins; an empty table gives an empty map.
     */
    public HashMap<Integer, CommentData> getAllCommentData() {
        HashMap<Integer, CommentData> commentDataMap = new HashMap<>();//問題留言

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT * FROM " + "CommentData";


            // 取出本機資料
            Cursor cursor = db.rawQuery(select, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // The Comment column is read twice: as an int for the first constructor
                    // argument and as text for the fifth.
                    int comment = cursor.getInt(cursor.getColumnIndex("Comment"));
                    int serverId = cursor.getInt(cursor.getColumnIndex("ServerId"));
                    String date = cursor.getString(cursor.getColumnIndex("CommentDate"));
                    String displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String commentText = cursor.getString(cursor.getColumnIndex("Comment"));
                    String detailDietIdList = cursor.getString(cursor.getColumnIndex("DetailDietIdList"));
                    String content = cursor.getString(cursor.getColumnIndex("Content"));



                    CommentData info = new CommentData(comment, serverId, date, displayName, commentText, detailDietIdList, content);
                    commentDataMap.put(serverId, info);
                }
            }

            cursor.close();
            db.close();
        }

        return commentDataMap;
    }


    /******************************************************************************************
     * 催你球相關
     ******************************************************************************************/
    private void createUrgeMessageInfoTable(SQLiteDatabase db) {
        // Dropping first discards every cached message, so getUrgeRecentlyMsgLastUpdated falls
        // back to 90 days back until rows are stored again.
        db.execSQL("DROP TABLE IF EXISTS " + "UrgeMessageInfo");
        db.execSQL("CREATE TABLE " + "UrgeMessageInfo" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "MessId" + " INTEGER NOT NULL UNIQUE, "
                + "SenderName" + " TEXT NOT NULL, "
                + "HaveDays" + " INTEGER NOT NULL, "
                + "Message" + " TEXT, "
                + "CreateDate" + " TEXT, "
                + "Flag" + " INTEGER, "
                + "HaveMark1" + " INTEGER, "
                + "HaveMark2" + " INTEGER, "
                + "HaveMark3" + " INTEGER, "
                + "Mark1Count" + " INTEGER, "
                + "Mark2Count" + " INTEGER, "
                + "Mark3Count" + " INTEGER, "
                + "RelayCount" + " INTEGER, "
                + "LastUpdated" + " TEXT" + ")");
    }

    // 取出本機群組的催球訊息資料
    public List<Parcelable> getUrgeRecentlyMsgInfos(String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Display names and image URLs for this group, keyed by UserName. A sender with no
            // profile row in this group keeps the raw name and gets a null image URL.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";


            // String.valueOf turns a null group id into the text "null", so a null argument
            // matches only rows stored with that text, never SQL NULL.
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickName);
                }
            }
            cursor.close();

            // 取出本機群組的催球訊息資料
            select = "SELECT * FROM " + "UrgeMessageInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "CreateDate" + " DESC";

            // CreateDate is ordered as text, so newest-first holds only while all stamps share one
            // layout.
            cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();
                    info.setMessId(cursor.getInt(cursor.getColumnIndex("MessId")));
                    info.setSenderName(cursor.getString(cursor.getColumnIndex("SenderName")));
                    info.setHaveDays(cursor.getInt(cursor.getColumnIndex("HaveDays")));
                    info.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                    info.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    info.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    // Marks are written as "1" or "0"; any other value, including NULL (read as
                    // 0), gives false.
                    info.setHaveMark1(cursor.getInt(cursor.getColumnIndex("HaveMark1")) == 1);
                    info.setHaveMark2(cursor.getInt(cursor.getColumnIndex("HaveMark2")) == 1);
                    info.setHaveMark3(cursor.getInt(cursor.getColumnIndex("HaveMark3")) == 1);
                    info.setMark1Count(cursor.getInt(cursor.getColumnIndex("Mark1Count")));
                    info.setMark2Count(cursor.getInt(cursor.getColumnIndex("Mark2Count")));
                    info.setMark3Count(cursor.getInt(cursor.getColumnIndex("Mark3Count")));
                    info.setRelayCount(cursor.getInt(cursor.getColumnIndex("RelayCount")));

                    // Looked up before the sender name is replaced below. The maps are keyed by
                    // UserName, so after the swap the lookup would miss.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getSenderName()));
                    String nickName = nickNameMap.get(info.getSenderName());
                    if (nickName != null) {
                        info.setSenderName(nickName);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 取得本機群組的催球訊息的最後異動時間
    public String getUrgeRecentlyMsgLastUpdated(String groupUniId) {
        String lastUpdated;

        // 設為90天前的時間
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        String agoDateString = df.format(calendar.getTime());
        // Fallback when the group has no rows: 90 days back, in the same layout as the stored
        // LastUpdated stamps.
        lastUpdated = agoDateString;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgeMessageInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            // SQLite sorts NULL lowest, so DESC returns a non-null LastUpdated whenever the group
            // has one; null comes back only if every row's value is NULL.
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的催球訊息資料
    public void updateUrgeRecentlyMsgInfo(String groupUniId, UrgeRecentlyMsgInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 14. Booleans go in as "1" or
            // "0" to match the == 1 test on read; numbers go in as text and the INTEGER columns
            // convert them.
            String[] params = new String[]{groupUniId,
                    info.getMessId() + "",
                    info.getSenderName(),
                    info.getHaveDays() + "",
                    info.getMessage(),
                    info.getCreateDate(),
                    info.getFlag() + "",
                    info.getHaveMark1() ? "1" : "0",
                    info.getHaveMark2() ? "1" : "0",
                    info.getHaveMark3() ? "1" : "0",
                    info.getMark1Count() + "",
                    info.getMark2Count() + "",
                    info.getMark3Count() + "",
                    info.getRelayCount() + "",
                    lastUpdated
            };

            // MessId is UNIQUE, so an existing row with the same MessId is deleted and this one
            // inserted with a new _id. GroupIdF, SenderName and the other NOT NULL columns have no
            // default, so a null for any of them makes execSQL throw.
            String insert = "INSERT OR REPLACE INTO " + "UrgeMessageInfo" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "MessId" + ", " +//1
                    "SenderName" + ", " +//2
                    "HaveDays" + ", " +//3
                    "Message" + ", " +//4
                    "CreateDate" + ", " +//5
                    "Flag" + ", " +//6
                    "HaveMark1" + ", " +//7
                    "HaveMark2" + ", " +//8
                    "HaveMark3" + ", " +//9
                    "Mark1Count" + ", " +//10
                    "Mark2Count" + ", " +//11
                    "Mark3Count" + ", " +//12
                    "RelayCount" + ", " +//13
                    "LastUpdated" + ")" +//14
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }

    // 刪除太久以前，本機群組的催球訊息資料
    public void deleteAgedUrgeRecentlyMsgInfo() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // The cutoff has only the day part, while LastUpdated holds stamps in yyyy-MM-ddTHH:mm:ss
        // form. The text comparison removes rows from days before the cutoff and keeps any stamp
        // on the cutoff day itself, because it sorts after the bare date.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("UrgeMessageInfo", "LastUpdated" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }


    private void createUrgeMessageReplyInfoTable(SQLiteDatabase db) {
        // Dropping first discards every cached reply, so the reply stamp falls back to its fixed
        // value.
        db.execSQL("DROP TABLE IF EXISTS " + "UrgeMessageReplyInfo");
        // ON CONFLICT REPLACE makes a second reply with the same MessId, SenderName and CreateDate
        // overwrite the first. SQLite treats NULLs as distinct in UNIQUE, so replies with a NULL
        // CreateDate never replace one another.
        db.execSQL("CREATE TABLE " + "UrgeMessageReplyInfo" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MessId" + " INTEGER NOT NULL, " +
                "SenderName" + " TEXT NOT NULL, " +
                "Message" + " TEXT NOT NULL, " +
                "CreateDate" + " TEXT, " +
                "LastUpdated" + " TEXT, " +
                "UNIQUE (" + "MessId" + ", " + "SenderName" + ", " + "CreateDate" + ") ON CONFLICT REPLACE)"
        );
    }

    // 取得本機訊息號的回覆訊息的最後異動時間
    public String getUrgeMessageReplyLastUpdated(String messId) {
        // Fixed fallback returned when this message has no stored replies.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgeMessageReplyInfo" +
                    " WHERE " + "MessId" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(messId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 取得本機訊息號的回覆訊息，並依時間降序排序
    public List<Parcelable> getUrgeMessageReplyInfos(String messId, String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same name and image maps as in getUrgeRecentlyMsgInfos, limited to this group.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickname = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickname);
                }
            }
            cursor.close();

            // 取出本機訊息號的回覆訊息
            select = "SELECT * FROM " + "UrgeMessageReplyInfo" +
                    " WHERE " + "MessId" + " = ?" +
                    " ORDER BY " + "CreateDate" + " DESC";

            // MessId is an INTEGER column; SQLite converts the bound text to a number for the
            // comparison, so "42" matches 42.
            cursor = db.rawQuery(select, new String[]{String.valueOf(messId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgeMessageReplyInfo info = new UrgeMessageReplyInfo();
                    info.setSenderName(cursor.getString(cursor.getColumnIndex("SenderName")));
                    info.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                    info.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    // Must come before the name swap below, since the maps are keyed by the raw
                    // SenderName.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getSenderName()));
                    String nickname = nickNameMap.get(info.getSenderName());
                    if (nickname != null) {
                        info.setSenderName(nickname);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 更新本機訊息號的回覆訊息
    public void updateUrgeMessageReplyInfo(String messId, UrgeMessageReplyInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 4.
            String[] params = new String[]{
                    messId,
                    info.getSenderName(),
                    info.getMessage(),
                    info.getCreateDate(),
                    lastUpdated
            };

            String insert = "INSERT OR REPLACE INTO " + "UrgeMessageReplyInfo" +
                    " (" +
                    "MessId" + ", " +//0
                    "SenderName" + ", " +//1
                    "Message" + ", " +//2
                    "CreateDate" + ", " +//3
                    "LastUpdated" + ")" +//4
                    " VALUES (?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }

    // 刪除太久以前，本機訊息號的回覆訊息
    public void deleteAgedUrgeMessageReplyInfo() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // Same day-only cutoff as above: replies stamped on the cutoff day sort after the bare
        // date and are kept.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("UrgeMessageReplyInfo", "LastUpdated" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }


    private void createUrgePartnerInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "UrgePartnerInfo");
        // The create has no JoinState, BpReachedRate or BgReachedRate; they exist only once the
        // V13 and V18 alters have run on this table, and the partner read and insert name all
        // three. Rows are unique per (GroupIdF, UserName), so a later insert for the same pair
        // replaces the whole row.
        db.execSQL("CREATE TABLE " + "UrgePartnerInfo" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "UserName" + " TEXT NOT NULL, "
                + "HaveDays" + " INTEGER NOT NULL, "
                + "FirstWeight" + " NUMERIC, "
                + "TargetWeight" + " NUMERIC, "
                + "LastWeight" + " NUMERIC, "
                + "Reduction" + " NUMERIC, "
                + "ReachedRate" + " NUMERIC, "
                + "TodaySteps" + " INTEGER, "
                + "TodayStepsReachedRate" + " NUMERIC, "
                + "WeekSteps" + " INTEGER, "
                + "WeekStepsReachedRate" + " NUMERIC, "
                + "LastUpdated" + " TEXT, "
                + "UNIQUE (" + "GroupIdF" + ", " + "UserName" + ") ON CONFLICT REPLACE)"
        );
    }

    private void alterJoinStateInUrgePartnerInfoTableV13(SQLiteDatabase db) {
        // ADD leaves existing rows NULL in JoinState, which the partner query accepts. SQLite
        // rejects adding a column that already exists, so this runs once per table.
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "JoinState" + " TEXT");
    }

    private void alterBpBgReachedRateInUrgePartnerInfoTableV18(SQLiteDatabase db) {
        // Existing rows get NULL, which getFloat reads back as 0. Adding either column a second
        // time fails.
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "BpReachedRate" + " NUMERIC");
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "BgReachedRate" + " NUMERIC");
    }

    // 取出本機群組的同儕資訊資料
    public List<Parcelable> getUrgePartnerInfos(String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same name and image maps as in getUrgeRecentlyMsgInfos, limited to this group.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";


            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickName);
                }
            }
            cursor.close();

            // 取出本機群組的同儕資訊資料
            select = "SELECT * FROM " + "UrgePartnerInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " AND (" + "JoinState" + " = 'A' OR " + "JoinState" + " ISNULL)" +
                    " ORDER BY " + "TodaySteps" + " DESC"
                    + ", " + "WeekSteps" + " DESC"
                    + ", " + "UserName" + " DESC";

            // NULL JoinState rows are kept along with 'A', which covers rows stored before the V13
            // column existed and inserts with a null join state. Ties in TodaySteps fall back to
            // WeekSteps, then UserName, all descending.
            cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgePartnerInfo info = new UrgePartnerInfo();
                    info.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                    info.setHaveDays(cursor.getInt(cursor.getColumnIndex("HaveDays")));
                    // getFloat returns 0 for NULL, so missing weights and rates come back as 0,
                    // not as absent.
                    info.setFirstWeight(cursor.getFloat(cursor.getColumnIndex("FirstWeight")));
                    info.setTargetWeight(cursor.getFloat(cursor.getColumnIndex("TargetWeight")));
                    info.setLastWeight(cursor.getFloat(cursor.getColumnIndex("LastWeight")));
                    info.setReduction(cursor.getFloat(cursor.getColumnIndex("Reduction")));
                    info.setReachedRate(cursor.getFloat(cursor.getColumnIndex("ReachedRate")));
                    info.setTodaySteps(cursor.getInt(cursor.getColumnIndex("TodaySteps")));
                    info.setTodayStepsReachedRate(cursor.getFloat(cursor.getColumnIndex("TodayStepsReachedRate")));
                    info.setWeekSteps(cursor.getInt(cursor.getColumnIndex("WeekSteps")));
                    info.setWeekStepsReachedRate(cursor.getFloat(cursor.getColumnIndex("WeekStepsReachedRate")));
                    info.setJoinState(cursor.getString(cursor.getColumnIndex("JoinState")));
                    // Must come before the name swap below, since the maps are keyed by the raw
                    // UserName.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getUserName()));
                    info.setBpReachedRate(cursor.getFloat(cursor.getColumnIndex("BpReachedRate")));
                    info.setBgReachedRate(cursor.getFloat(cursor.getColumnIndex("BgReachedRate")));

                    String nickName = nickNameMap.get(info.getUserName());
                    if (nickName != null) {
                        info.setUserName(nickName);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 取得本機群組的同儕資訊的最後異動時間
    public String getUrgePartnerLastUpdated(String groupUniId) {
        // Fixed fallback returned when the group has no partner rows.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgePartnerInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的同儕資訊資料
    public void updateUrgePartnerInfo(String groupUniId, UrgePartnerInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 15; JoinState and LastUpdated
            // come before the two V18 rates. Floats are written with Java's toString, e.g. 62.5f
            // becomes "62.5".
            String[] params = new String[]{groupUniId,
                    info.getUserName(),
                    info.getHaveDays() + "",
                    info.getFirstWeight() + "",
                    info.getTargetWeight() + "",
                    info.getLastWeight() + "",
                    info.getReduction() + "",
                    info.getReachedRate() + "",
                    info.getTodaySteps() + "",
                    info.getTodayStepsReachedRate() + "",
                    info.getWeekSteps() + "",
                    info.getWeekStepsReachedRate() + "",
                    info.getJoinState(),
                    lastUpdated,
                    info.getBpReachedRate() + "",
                    info.getBgReachedRate() + ""
            };

            // (GroupIdF, UserName) is unique with REPLACE, so this overwrites the partner's
            // previous row in that group.
            String insert = "INSERT OR REPLACE INTO " + "UrgePartnerInfo" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "UserName" + ", " +//1
                    "HaveDays" + ", " +//2
                    "FirstWeight" + ", " +//3
                    "TargetWeight" + ", " +//4
                    "LastWeight" + ", " +//5
                    "Reduction" + ", " +//6
                    "ReachedRate" + ", " +//7
                    "TodaySteps" + ", " +//8
                    "TodayStepsReachedRate" + ", " +//9
                    "WeekSteps" + ", " +//10
                    "WeekStepsReachedRate" + ", " +//11
                    "JoinState" + ", " +//12
                    "LastUpdated" + ", " +//13
                    "BpReachedRate" + ", " +//14
                    "BgReachedRate" + ")" +//15
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }


    private void createUrgeFriendProfileTable(SQLiteDatabase db) {
        // Dropping first discards every cached profile; until rows return, readers show raw user
        // names with no image URL.
        db.execSQL("DROP TABLE IF EXISTS " + "FriendProfile");
        db.execSQL("CREATE TABLE " + "FriendProfile" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "UserName" + " TEXT NOT NULL, "
                + "DisplayName" + " TEXT, "
                + "ProfileImgUrl" + " TEXT, "
                + "LastUpdated" + " TEXT, "
                + "UNIQUE (" + "GroupIdF" + ", " + "UserName" + ") ON CONFLICT REPLACE)"
        );
    }

    private void alterJoinStateInFriendProfileTableV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "FriendProfile" + " ADD " + "JoinState" + " TEXT");
    }

    // 取得本機群組的好友 profile 的最後異動時間
    public String getUrgeFriendProfileLastUpdated(String groupUniId) {
        // Fixed fallback returned when the group has no stored profiles.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的好友 profile 資料
    public void updateUrgeFriendProfile(String groupUniId, String username, String nickName, String profileImgUrl, String joinState, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order matches the column list below. A null nickName stores NULL, and readers then
            // fall back to the raw UserName.
            String[] params = new String[]{groupUniId, username, nickName, profileImgUrl, joinState, lastUpdated};

            // Replaces any row for the same (GroupIdF, UserName); the LastUpdated written here is
            // what getUrgeFriendProfileLastUpdated returns.
            String insert = "INSERT OR REPLACE INTO " + "FriendProfile" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "UserName" + ", " +//1
                    "DisplayName" + ", " +//2
                    "ProfileImgUrl" + ", " +//3
                    "JoinState" + ", " +//4
                    "LastUpdated" + ")" +//5
                    " VALUES (?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }

}
