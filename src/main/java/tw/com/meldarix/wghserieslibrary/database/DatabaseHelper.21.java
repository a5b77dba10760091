package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;

/**
 * Local store for NurseQA threads, unsent NurseQATemp questions and normal_Msg rows. Every locked
 * method opens its own database handle and closes it before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    //region NurseQA
    public List<NurseQAEntity> getNurseQAListByHeaderCommentId(int headerCommentId) {
        // A string literal is interned, so every block locking on "DB_LOCK" shares one JVM-wide
        // monitor. This is what serializes the open and close of the shared helper across threads.
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            // Stays null when no row matches, so callers get null rather than an empty list.
            List<NurseQAEntity> nurseQAEntityList = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                // Rows come back oldest id first, which keeps the replies in posting order.
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "HeaderCommentId = ?",
                        new String[]{String.valueOf(headerCommentId)},
                        null,
                        null,
                        "NurseQAId ASC");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntityList = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        nurseQAEntityList.add(new NurseQAEntity(
                                cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                                cursor.getString(cursor.getColumnIndex("Question")),
                                cursor.getString(cursor.getColumnIndex("QuestionDate")),
                                cursor.getString(cursor.getColumnIndex("Answer")),
                                cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                                cursor.getString(cursor.getColumnIndex("AnswerDate")),
                                cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                                cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("HeaderCommentId"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                // A failure inside the loop returns whatever rows were added before it, not null.
                Log.d("DatabaseHelper", "getNurseQAList error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                // Closing here is safe only because other callers hold the same lock. The next
                // call reopens the database through the helper.
                dbReader.close();
            }

            return nurseQAEntityList;
        }
    }

    /**
     * Same mapping as the HeaderCommentId lookup, filtered on HeaderNurseQAId instead. It also
     * returns null when there are no rows or the query fails.
     */
    public List<NurseQAEntity> getNurseQAListByHeaderNurseQAId(int headerNurseQAId) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            List<NurseQAEntity> nurseQAEntityList = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "HeaderNurseQAId = ?",
                        new String[]{String.valueOf(headerNurseQAId)},
                        null,
                        null,
                        "NurseQAId ASC");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntityList = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        nurseQAEntityList.add(new NurseQAEntity(
                                cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                                cursor.getString(cursor.getColumnIndex("Question")),
                                cursor.getString(cursor.getColumnIndex("QuestionDate")),
                                cursor.getString(cursor.getColumnIndex("Answer")),
                                cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                                cursor.getString(cursor.getColumnIndex("AnswerDate")),
                                cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                                cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("HeaderCommentId"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getNurseQAList error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                dbReader.close();
            }

            return nurseQAEntityList;
        }
    }

    /**
     * Returns null when the id is absent or the query fails.
     */
    public NurseQAEntity getNurseQAById(int nurseQAId) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            NurseQAEntity nurseQAEntity = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                // The trailing "1" is the LIMIT clause, so at most one row is read.
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "NurseQAId = ?",
                        new String[]{String.valueOf(nurseQAId)},
                        null,
                        null,
                        null,
                        "1");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntity = new NurseQAEntity(
                            cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                            cursor.getString(cursor.getColumnIndex("Question")),
                            cursor.getString(cursor.getColumnIndex("QuestionDate")),
                            cursor.getString(cursor.getColumnIndex("Answer")),
                            cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                            cursor.getString(cursor.getColumnIndex("AnswerDate")),
                            cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                            cursor.getString(cursor.getColumnIndex("DisplayName")),
                            cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                            cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                            cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                            cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                            cursor.getString(cursor.getColumnIndex("HeaderCommentId")));
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getNurseQAById error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                dbReader.close();
            }

            return nurseQAEntity;
        }
    }
    //endregion

    //region NurseQATemp
    private void createNurseQATempTableV29(SQLiteDatabase db) {
        // Recreating drops every pending question still in the table.
        db.execSQL("DROP TABLE IF EXISTS " + "NurseQATemp");
        // CreateDate is the primary key, so each pending question is identified by its creation
        // timestamp string.
        db.execSQL("CREATE TABLE " + "NurseQATemp" + " (" +
                "CreateDate" + " TEXT PRIMARY KEY, " +
                "HeaderIsWeekComment" + " TEXT, " +
                "ServerId" + " INTEGER, " +
                "Question" + " TEXT, " +
                "IsUploading" + " TEXT)");
    }

    /**
     * Queues one pending question. Adding the same CreateDate twice keeps the first row and
     * ignores the new values.
     */
    public void addNurseQATemp(String CreateDate, String HeaderIsWeekComment, int ServerId, String Question, String IsUploading) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("CreateDate", CreateDate);
            cv.put("HeaderIsWeekComment", HeaderIsWeekComment);
            cv.put("ServerId", ServerId);
            cv.put("Question", Question);
            cv.put("IsUploading", IsUploading);
            try {
                cursor = db.query("NurseQATemp",
                        new String[]{"CreateDate"},
                        "CreateDate = ?",
                        new String[]{CreateDate},
                        null,
                        null,
                        null,
                        null);
                // Checking first avoids a primary-key conflict on insert for a CreateDate already
                // queued.
                if (cursor.getCount() == 0) {
                    db.insert("NurseQATemp", null, cv);
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "addNurseQATemp error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }

    /**
     * If no row has this CreateDate, nothing changes and no error is logged.
     */
    public void updateNurseQAStatusByCreateDate(String CreateDate, String IsUploading) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IsUploading", IsUploading);
            try {
                db.update("NurseQATemp", cv, "CreateDate = ?", new String[]{CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "updateNurseQAStatusByCreateDate error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    public void deleteNurseQATempByCreateDate(String CreateDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.delete("NurseQATemp", "CreateDate = ?", new String[]{CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "deleteNurseQATempByCreateDate error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Removes the matching question together with any older copies of the same text for the same
     * header and server id.
     */
    public void deleteNurseQATempByData(String CreateDate, String Question, String HeaderIsWeekComment, String ServerId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // CreateDate is TEXT, so "<=" compares strings. It means "at or before" only while
                // timestamps share one fixed-width, most-significant-first format. ServerId is
                // bound as text, but the INTEGER column's affinity converts it, so "7" matches 7.
                db.delete("NurseQATemp", "HeaderIsWeekComment = ? AND ServerId = ? AND Question = ? AND CreateDate <= ?", new String[]{HeaderIsWeekComment, ServerId, Question, CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "deleteNurseQATempByData error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Returns every queued row for the header and server id, whatever its IsUploading value. Each
     * map holds the keys CreateDate, Question and IsUploading. The result is null when nothing is
     * queued or the query fails.
     */
    public List<HashMap<String, String>> getNotUploadQuestionListByServerId(String HeaderIsWeekComment, int ServerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        List<HashMap<String, String>> notUploadQuestionList = null;

        try {
            // CreateDate ascending keeps the questions in the order they were written, under the
            // same string-ordering rule as the delete.
            cursor = db.query("NurseQATemp",
                    new String[]{"CreateDate", "Question", "IsUploading"},
                    "HeaderIsWeekComment = ? AND ServerId = ?",
                    new String[]{HeaderIsWeekComment, String.valueOf(ServerId)},
                    null,
                    null,
                    "CreateDate ASC");
            if (cursor.getCount() > 0) {
                notUploadQuestionList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> question = new HashMap<>();
                    question.put("CreateDate", cursor.getString(cursor.getColumnIndex("CreateDate")));
                    question.put("Question", cursor.getString(cursor.getColumnIndex("Question")));
                    question.put("IsUploading", cursor.getString(cursor.getColumnIndex("IsUploading")));
                    notUploadQuestionList.add(question);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.d("DatabaseHelper", "getNotUploadQuestionListByServerId error: " + ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return notUploadQuestionList;
    }
    //endregion

    //region normal_Msg
    private void createNormalMsgTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "normal_Msg");
        db.execSQL("CREATE TABLE " + "normal_Msg" + " (" +
                "nm_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nm_recordDate" + " TEXT, " +
                "nm_serverId" + " INTEGER, " +
                "nm_title" + " TEXT, " +
                "nm_content" + " TEXT, " +
                "nm_lastUpdate" + " TEXT, " +
                "nm_updateStatus" + " TEXT, " +
                "nm_isRead" + " INTEGER, " +
                "nm_uploadStatus" + " INTEGER )");
    }

    /**
     * Builds a JSON array of server ids that are read, still marked for upload and not flagged
     * "D". Three such rows give something like "[12,15,40]".
     */
    public String getMsgReadServerId() {
        JSONArray msgReadArray = new JSONArray();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // This is the result when nothing matches or the query fails, so callers always get
            // parseable JSON.
            String msgReadServerId = "[]";
            Cursor cursor = null;

            try {
                // Rows whose nm_updateStatus is NULL are excluded, because "!=" against NULL is
                // never true in SQL.
                cursor = db.query("normal_Msg", new String[]{"nm_serverId"}, "nm_uploadStatus = ? AND nm_isRead > ? AND nm_updateStatus != ?", new String[]{"1", "0", "D"}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        msgReadArray.put(cursor.getInt(cursor.getColumnIndex("nm_serverId")));
                        cursor.moveToNext();
                    }

                    msgReadServerId = msgReadArray.toString();
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getMsgReadServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
            return msgReadServerId;
        }
    }

    /**
     * Resets nm_uploadStatus to 0 for read rows with the given status, which drops them from the
     * read and delete id queries. Only nm_isRead exactly 1 is reset, while the read query accepts
     * any value above 0.
     */
    public void updateUploadStatus(String updateStatus) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                // The INTEGER column stores "0" as the number 0, which is what the "= 1" filters
                // compare against.
                cv.put("nm_uploadStatus", "0");
                db.update("normal_Msg", cv, "nm_updateStatus = ? AND nm_isRead = ?", new String[]{updateStatus, "1"});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "updateUploadStatus error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * JSON array of server ids flagged "D" that are read and still marked for upload. It is "[]"
     * when none match or on error.
     */
    public String getMsgDeleteServerId() {
        JSONArray msgDeleteArray = new JSONArray();
        synchronized ("DB_LOCK") {

            SQLiteDatabase db = this.getReadableDatabase();
            String msgDeleteServerId = "[]";
            Cursor cursor = null;
            try {
                cursor = db.query("normal_Msg", new String[]{"nm_serverId"}, "nm_updateStatus = ? AND nm_uploadStatus = ? AND nm_isRead = ?", new String[]{"D", "1", "1"}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        msgDeleteArray.put(cursor.getInt(cursor.getColumnIndex("nm_serverId")));
                        cursor.moveToNext();
                    }

                    msgDeleteServerId = msgDeleteArray.toString();
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getMsgDeleteServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return msgDeleteServerId;
        }
    }

    /**
     * Newest nm_lastUpdate in normal_Msg, or "00" when the table is empty or the query fails.
     */
    public String getLastUpdate() {
        String lastUpdate = "00";
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // DESC on a TEXT column picks the largest string. That is the newest time only if
                // all values share one sortable format.
                cursor = db.query("normal_Msg", new String[]{"nm_lastUpdate"}, null, null, null, null, "nm_lastUpdate DESC", "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lastUpdate = cursor.getString(cursor.getColumnIndex("nm_lastUpdate"));
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getLastUpdate error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return lastUpdate;
        }
    }

    /**
     * True if at least one normal_Msg row has this server id. A failed query also yields false.
     */
    public boolean selectServerId(int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            boolean selectFlag = false;
            try {
                // A LIMIT of "1" is enough, since only the existence of a row is tested.
                cursor = db.query("normal_Msg", null, "nm_serverId = ?", new String[]{String.valueOf(serverId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    selectFlag = true;
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "selectServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return selectFlag;
        }
    }
    //endregion
}
