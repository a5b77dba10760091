package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import tw.com.meldarix.wghserieslibrary.entity.GSH420SleepDataInfo;
import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;

/**
 * Every public method takes the same lock, opens its own database handle and closes it before
 * returning. The create helpers only run SQL on the handle they are given.
 */
@SuppressWarnings("Duplicates")
public class DatabaseHelper extends SQLiteOpenHelper {

    public enum UrgeDataItem {
        UrgeMessageList,
        UrgeFriendList,
        UrgeStepRank
    }

    /**
     * The path is resolved once, when the class loads. A later change to external storage does not
     * move the log folder.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/GSH420R_Log/";

    private static int latestServerID = 0;

    /**
     * Appends content to one log file per day, named Log_yyyyMMdd.txt with the device's default
     * locale and time zone. Bytes use the platform default charset. Any I/O failure is printed and
     * swallowed, including a failed mkdirs, which surfaces when the stream is opened.
     */
    public static void exportLog(String content) {
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        String logTime = new SimpleDateFormat("yyyyMMdd").format(new Date());


        File fileLog = new File(PATH + "Log_" + logTime + ".txt");
        try {
            // Append mode, so repeated calls on the same day add to one file.
            FileOutputStream fos = new FileOutputStream(fileLog, true);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MessageInfo selectIsRead(int msgId) {
        // String literals are interned, so "DB_LOCK" is one object per process. All methods in
        // every DatabaseHelper instance therefore serialize on it, and any other code that locks
        // on the same literal joins in.
        synchronized ("DB_LOCK") {
            MessageInfo messageInfo = null;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            try {
                // The limit "1" returns at most one row. The result is null when no row matches or
                // the query fails.
                cursor = db.query("normal_Msg", new String[]{
                        "nm_serverId",
                        "nm_isRead",
                        "nm_uploadStatus",
                        "nm_recordDate",
                        "nm_title",
                        "nm_content",
                        "nm_lastUpdate",
                        "nm_updateStatus"
                }, "nm_serverId = ?", new String[]{String.valueOf(msgId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    messageInfo = new MessageInfo(
                            cursor.getInt(cursor.getColumnIndex("nm_serverId")),
                            cursor.getInt(cursor.getColumnIndex("nm_isRead")),
                            cursor.getInt(cursor.getColumnIndex("nm_uploadStatus")),
                            cursor.getString(cursor.getColumnIndex("nm_recordDate")),
                            cursor.getString(cursor.getColumnIndex("nm_title")),
                            cursor.getString(cursor.getColumnIndex("nm_content")),
                            cursor.getString(cursor.getColumnIndex("nm_lastUpdate")),
                            cursor.getString(cursor.getColumnIndex("nm_updateStatus"))
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "selectIsRead error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageInfo;
        }
    }

    /**
     * Overwrites every column except nm_serverId on the matching row. When no row matches, nothing
     * changes. A null msg fails inside the try and is only logged.
     */
    public void updateMsg(MessageInfo msg, int msgId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("nm_recordDate", msg.getRecordDate());
                values.put("nm_title", msg.getTitle());
                values.put("nm_content", msg.getContent());
                values.put("nm_updateStatus", msg.getUPdateStatus());
                values.put("nm_lastUpdate", msg.getLastUpdate());
                values.put("nm_isRead", msg.getIsRead());
                values.put("nm_uploadStatus", msg.getUploadStatus());
                db.update("normal_Msg", values,
                        "nm_serverId = ?",
                        new String[]{String.valueOf(msgId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsg error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * db.insert reports failures such as a constraint conflict by returning -1 rather than
     * throwing, and that return value is not checked here.
     */
    public void insertMsg(MessageInfo msg) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("nm_serverId", msg.getServerId());
                values.put("nm_isRead", msg.getIsRead());
                values.put("nm_uploadStatus", msg.getUploadStatus());
                values.put("nm_recordDate", msg.getRecordDate());
                values.put("nm_title", msg.getTitle());
                values.put("nm_content", msg.getContent());
                values.put("nm_lastUpdate", msg.getLastUpdate());
                values.put("nm_updateStatus", msg.getUPdateStatus());
                db.insert("normal_Msg", null, values);

            } catch (Exception e) {
                Log.d("DatabaseHelper", "insertMsg error: " + e.toString());

            } finally {
                db.close();
            }
        }
    }

    public ArrayList<MessageInfo> getMessage() {
        synchronized ("DB_LOCK") {
            ArrayList<MessageInfo> msgList = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                // "!= ?" also drops rows whose nm_updateStatus is NULL, because a NULL comparison
                // is never true in SQL. Only rows holding a non-null value other than "D" are
                // returned, highest nm_serverId first.
                cursor = db.query("normal_Msg", new String[]{"nm_serverId", "nm_isRead", "nm_uploadStatus", "nm_recordDate", "nm_title", "nm_content", "nm_lastUpdate", "nm_updateStatus"}, "nm_updateStatus != ?", new String[]{"D"}, null, null, "nm_serverId DESC");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MessageInfo mType = new MessageInfo(
                                cursor.getInt(cursor.getColumnIndex("nm_serverId")),
                                cursor.getInt(cursor.getColumnIndex("nm_isRead")),
                                cursor.getInt(cursor.getColumnIndex("nm_uploadStatus")),
                                cursor.getString(cursor.getColumnIndex("nm_recordDate")),
                                cursor.getString(cursor.getColumnIndex("nm_title")),
                                cursor.getString(cursor.getColumnIndex("nm_content")),
                                cursor.getString(cursor.getColumnIndex("nm_lastUpdate")),
                                cursor.getString(cursor.getColumnIndex("nm_updateStatus"))
                        );
                        msgList.add(mType);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getMessage error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return msgList;
        }
    }

    /**
     * Returns "" when no row matches or the query fails. The result can still be null if the
     * stored nm_content is NULL.
     */
    public String getMsgContentByMsgId(int msgId) {
        synchronized ("DB_LOCK") {
            String content = "";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("normal_Msg", new String[]{"nm_content"}, "nm_serverId = ? ", new String[]{String.valueOf(msgId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    content = cursor.getString(cursor.getColumnIndex("nm_content"));
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getMsgContentByMsgId error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return content;
        }
    }

    public void updateRead(int msgId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Marking a message read also sets nm_uploadStatus to 1 in the same update.
            values.put("nm_isRead", 1);
            values.put("nm_uploadStatus", 1);
            try {
                db.update("normal_Msg", values, "nm_serverId = ?", new String[]{String.valueOf(msgId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateRead error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * The row is kept but tagged "D", so getMessage and getNotReadCount stop returning it.
     */
    public void updateMsgStatusByServerId(int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nm_updateStatus", "D");
            values.put("nm_uploadStatus", 1);
            try {
                db.update("normal_Msg", values, "nm_serverId = ?", new String[]{String.valueOf(serverId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsgStatusByServerId error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    public void updateMsgAllStatus() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nm_updateStatus", "D");
            values.put("nm_uploadStatus", "1");
            try {
                // Only rows that are both "A" and already read are tagged "D". Unread rows and
                // rows with other statuses are left alone.
                db.update("normal_Msg", values, "nm_updateStatus = ? AND nm_isRead = ?", new String[]{"A", "1"});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsgAllStatus error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    public int getNotReadCount() {
        synchronized ("DB_LOCK") {
            int notReadCount = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            try {
                // This has the same NULL rule as getMessage: an unread row with a NULL
                // nm_updateStatus is not counted. Full rows are fetched only to read getCount().
                cursor = db.query("normal_Msg", null, "nm_updateStatus != ? AND nm_isRead = ?", new String[]{"D", "0"}, null, null, null);
                notReadCount = cursor.getCount();
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getNotReadCount error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return notReadCount;
        }
    }

    //sleep result record
    private void createSleepResultRecordTimeTempTable(SQLiteDatabase db) {
        // Dropping first discards every stored record whenever this runs. The table always starts
        // empty.
        db.execSQL("DROP TABLE IF EXISTS sleepResultRecordTimeTemp");
        db.execSQL("CREATE TABLE sleepResultRecordTimeTemp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UserId INTEGER, " +
                "RecordDate TEXT, " +
                "BeginTime TEXT, " +
                "EndTime TEXT, " +
                "Status INTEGER " +
                ")");
    }

    /**
     * Upsert keyed on (UserId, RecordDate). An existing row is rewritten only when its stored
     * EndTime differs from syncString. If EndTime matches, new BeginTime or Status values are not
     * written.
     */
    public void insertOrUpdateSleepResultRecordTime(int userId, String timeString, String syncString, int decode, String recordDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM sleepResultRecordTimeTemp WHERE UserId = ? AND RecordDate = ?",
                    new String[]{String.valueOf(userId), recordDate});

            ContentValues values = new ContentValues();
            values.put("UserId", userId);
            values.put("BeginTime", timeString);
            values.put("EndTime", syncString);
            values.put("Status", decode);
            values.put("RecordDate", recordDate);

            if (cursor.getCount() == 0) {
                db.insert("sleepResultRecordTimeTemp", null, values);
            } else {
                cursor.moveToFirst();
                if (!cursor.getString(cursor.getColumnIndex("EndTime")).equals(syncString)) {
                    db.update("sleepResultRecordTimeTemp", values, "UserId = ? AND RecordDate = ?",
                            new String[]{String.valueOf(userId), recordDate});
                }
            }

            cursor.close();
            db.close();
        }
    }

    public int getSleepResultRecordNotAnalyzeCount(int userId) {
        synchronized ("DB_LOCK") {
            int dataCount = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            String amount = "amount";
            // COUNT always yields exactly one row, so the result is 0 when the user has no rows
            // with Status 1.
            Cursor cursor = db.query("sleepResultRecordTimeTemp",
                    new String[]{"COUNT(_id) as " + amount},
                    "UserId = ? AND Status = ?",
                    new String[]{String.valueOf(userId), "1"}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dataCount = cursor.getInt(cursor.getColumnIndex(amount));
            }

            cursor.close();
            db.close();

            return dataCount;
        }
    }

    public ArrayList<GSH420SleepDataInfo> getSleepResultRecordTime(int userId, int status) {
        synchronized ("DB_LOCK") {
            ArrayList<GSH420SleepDataInfo> list = new ArrayList<>();

            SQLiteDatabase db = this.getWritableDatabase();
            // userId and status are ints, so concatenating them can only add digits. Status 0 or 1
            // filters on that status. Any other value returns every row for the user.
            String sql = "SELECT * FROM sleepResultRecordTimeTemp WHERE UserId = " + userId;
            if (status == 0) {
                sql += " AND Status = " + 0;
            } else if (status == 1) {
                sql += " AND Status = " + 1;
            }
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (int position = 0; position < cursor.getCount(); position++) {
                    cursor.moveToPosition(position);

                    GSH420SleepDataInfo mSleepData = new GSH420SleepDataInfo(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("RecordDate")),
                            cursor.getString(cursor.getColumnIndex("BeginTime")),
                            cursor.getString(cursor.getColumnIndex("EndTime"))
                    );
                    list.add(mSleepData);
                }
            }
            cursor.close();
            db.close();

            return list;
        }
    }

    public void updateSleepResultRecordStatus(int recordId, int intData) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // The SQL names "status" in lowercase. SQLite column names are case-insensitive, so
            // this updates the Status column. intData is an int and is placed in the SQL text as
            // digits.
            db.execSQL("UPDATE sleepResultRecordTimeTemp SET status = " + intData + " WHERE _id = ?",
                    new String[]{String.valueOf(recordId)});
            db.close();
        }
    }

    public void deleteSleepResultRecordTempTable() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes all rows from every user; the table itself stays.
            db.delete("sleepResultRecordTimeTemp", null, null);
            db.close();
        }
    }

    public void deleteSleepResultRecordTempBeforeTimestamp(long startTimeStamp) {
        synchronized ("DB_LOCK") {
            // The argument is in seconds and Date needs milliseconds. The date is formatted in the
            // device's default time zone; Locale.US keeps the digits ASCII.
            Date date = new Date(startTimeStamp * 1000);
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String recordDate = formatter.format(date);
            SQLiteDatabase db = this.getWritableDatabase();
            // yyyyMMdd strings have a fixed width of eight digits. Comparing them as text gives
            // chronological order, so this removes every day before the one that holds
            // startTimeStamp.
            db.delete("sleepResultRecordTimeTemp", "RecordDate < ?", new String[]{recordDate});
            db.close();

        }
    }

    /**
     * There is no DROP or IF NOT EXISTS here, so this throws if SMSVerification already exists.
     */
    private void createSMSVerificationTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE SMSVerification(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "UTCDateTime TEXT," +
                "Time REAL," +
                "CountryCallingCode TEXT DEFAULT ''," +
                "MobilePhoneNumber TEXT DEFAULT ''," +
                "Code TEXT DEFAULT ''," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT '');");
    }

    private void createSMSResultTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS SMSResult");
        // SQLite checks this FOREIGN KEY only when foreign key enforcement is turned on for the
        // connection.
        database.execSQL("CREATE TABLE SMSResult(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SMSVerificationID INTEGER default null," +
                "Supplier TEXT," +
                "UTCDateTime TEXT," +
                "Message TEXT DEFAULT ''," +
                "Code TEXT DEFAULT ''," +
                "Detail TEXT," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT ''," +
                " FOREIGN KEY (SMSVerificationID) REFERENCES SMSVerification (ID));");
    }

    //language table with the default supported languages
    private void createWghLanguagesTable(SQLiteDatabase database) {
        // There is no DROP or IF NOT EXISTS, so this throws if the table exists. The four seed
        // rows take IsDeleted 0 from the default.
        database.execSQL("CREATE TABLE WghLanguages(" +
                "SeqNo INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "LUID INTEGER NOT NULL," +
                "Code TEXTNULL," +
                "VerCol TEXT NOT NULL," +
                "IsDeleted INTEGER DEFAULT 0);");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1028, 'zh-tw', '0x00000000C45DE825');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1033, 'en-us', '0x00000000C45DE826');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1054, 'th-th', '0x00000000C45DE827');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(2052, 'zh-cn', '0x00000000C45DE828');");
    }

    //SMS error code translations for simplified (2052) and traditional (1028) Chinese
    private void createSMSErrCodeTransTable(SQLiteDatabase database) {
        // The table is dropped before reseeding, so running this again does not duplicate the six
        // rows below.
        database.execSQL("DROP TABLE IF EXISTS SMSErrCodeTrans");
        database.execSQL("CREATE TABLE SMSErrCodeTrans(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "Type INTEGER," +
                "Code TEXT DEFAULT ''," +
                "Message TEXT DEFAULT ''," +
                "Descripition TEXT DEFAULT ''," +
                "LUID INTEGER NOT NULL," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT '');");
        // Each LUID gets three rows that share the same Type and Code and differ only in text. A
        // lookup by Code alone therefore matches several rows. The column name Descripition must
        // be used as spelled in the schema.
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        // The Message values of the 1028 rows repeat those of the 2052 rows. Only Descripition
        // differs between the two LUIDs.
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', '\u89f8\u767c\u5206\u9418\u7d1a\u6d41\u63a7Permits:1', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', '\u89f8\u767c\u5c0f\u6642\u7d1a\u6d41\u63a7Permits:5', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', '\u89f8\u767c\u5929\u7d1a\u6d41\u63a7Permits:10', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
    }

    /**
     * latestServerID is static, so all instances share it. It is not stored in the database and
     * reads 0 at each process start until set.
     */
    private void setLatestSeverId(int latestServerID) {
        DatabaseHelper.latestServerID = latestServerID;
    }

    public int getLatestSeverId() {
        return latestServerID;
    }

}
