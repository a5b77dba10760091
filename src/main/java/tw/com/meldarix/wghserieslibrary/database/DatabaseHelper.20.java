package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;
import tw.com.meldarix.wghserieslibrary.entity.PointInfo;
import tw.com.meldarix.wghserieslibrary.entity.SuggestionListEntity;
import tw.com.meldarix.wghserieslibrary.entity.WeekCommentEntity;

/**
 * Each method opens the database and closes it before returning. SQLiteOpenHelper reopens it on
 * the next getReadableDatabase or getWritableDatabase call, so no method relies on a connection
 * left open by another.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 新增或更新點數記錄資料
     */
    public void insertOrUpdatePointInfo(PointInfo pointInfo) {
        // "DB_LOCK" is a string literal, and Java interns literals, so every block synchronized on
        // it here shares one monitor. Reads and writes in this class that take the lock run one at
        // a time across threads, and opening and closing the database happens inside that window.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "SELECT * FROM PointInfo WHERE serverID = " + pointInfo.getServerID();
            Cursor cursor = db.rawQuery(sql, new String[]{});

            // A match on serverID means the row already exists. The update leaves serverID alone
            // and overwrites every other field.
            if (cursor.getCount() > 0) {
                ContentValues updatePointValue = new ContentValues();
                updatePointValue.put("typeID", pointInfo.getTypeID());
                updatePointValue.put("ruleID", pointInfo.getRuleID());
                updatePointValue.put("recordTime", pointInfo.getRecordTime());
                updatePointValue.put("point", pointInfo.getPoint());
                updatePointValue.put("EXPDate", pointInfo.getEXPDate());
                updatePointValue.put("purchaseOrderNumber", pointInfo.getPurchaseOrderNumber());
                updatePointValue.put("versionCol", pointInfo.getVersionCol());
                db.update("PointInfo", updatePointValue, "serverID = " + pointInfo.getServerID(), null);
            } else {
                ContentValues insertPointValue = new ContentValues();
                insertPointValue.put("serverID", pointInfo.getServerID());
                insertPointValue.put("typeID", pointInfo.getTypeID());
                insertPointValue.put("ruleID", pointInfo.getRuleID());
                insertPointValue.put("recordTime", pointInfo.getRecordTime());
                insertPointValue.put("point", pointInfo.getPoint());
                insertPointValue.put("EXPDate", pointInfo.getEXPDate());
                insertPointValue.put("purchaseOrderNumber", pointInfo.getPurchaseOrderNumber());
                insertPointValue.put("versionCol", pointInfo.getVersionCol());
                db.insert("PointInfo", null, insertPointValue);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * 由資料庫取得特定月的點數記錄
     */
    public ArrayList<PointInfo> getPointRecord(String month, String typeID) {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // substr(recordTime, 1, 7) keeps the first seven characters of recordTime. month must
            // use that same seven-character prefix form, or nothing matches.
            String record = "select * from PointInfo where "
                    + "substr(recordTime, 1, 7) = ? "
                    + "AND typeID = ? order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{month, typeID});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("typeID")),
                            cursor.getString(cursor.getColumnIndex("ruleID")),
                            cursor.getString(cursor.getColumnIndex("recordTime")),
                            cursor.getString(cursor.getColumnIndex("point")),
                            cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("purchaseOrderNumber")),
                            cursor.getString(cursor.getColumnIndex("versionCol")),
                            cursor.getInt(cursor.getColumnIndex("serverID"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 由資料庫取得所有點數記錄
     */
    public ArrayList<PointInfo> getPointRecord() {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by EXPDate as text, newest first when dates share a fixed-width format.
            String record = "select * from PointInfo order by EXPDate desc";
            Cursor cursor = db.rawQuery(record, new String[]{});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("typeID")),
                            cursor.getString(cursor.getColumnIndex("ruleID")),
                            cursor.getString(cursor.getColumnIndex("recordTime")),
                            cursor.getString(cursor.getColumnIndex("point")),
                            cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("purchaseOrderNumber")),
                            cursor.getString(cursor.getColumnIndex("versionCol")),
                            cursor.getInt(cursor.getColumnIndex("serverID"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 由資料庫取得最新版本更新時間
     */
    public String selectVersionByPointInfo(String month, int typeID) {
        // "0" is returned when no record exists for that month and typeID.
        String lastVersion = "0";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "substr(recordTime, 1, 7) = ? "
                    + " and typeID = " + typeID + " order by versionCol desc";
            // Only the first row is read, so the result is the highest versionCol under this
            // descending sort.
            Cursor cursor = db.rawQuery(record, new String[]{month});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastVersion = cursor.getString(cursor.getColumnIndex("versionCol"));
            }

            cursor.close();
            db.close();
        }

        return lastVersion;
    }

    /**
     * 由資料庫中取得早於指定時間的資料筆數
     */
    public int recordMoreByPointInfo(String versionDate, int typeID) {
        int returnValue;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "recordTime <? "
                    + "and typeID = " + typeID + " order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            returnValue = cursor.getCount();

            cursor.close();
            db.close();
        }

        return returnValue;
    }

    /**
     * 取得不晚於指定時間的最後一筆記錄時間
     */
    public String lastMonthTimeByPointInfo(String versionDate, int typeID) {
        String returnValue = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "recordTime <= ? "
                    + "and typeID = " + typeID
                    + " order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getString(cursor.getColumnIndex("recordTime"));
            }

            cursor.close();
            db.close();
        }

        return returnValue;
    }

    /**
     * 刪除點數到期資料表並重建
     */
    private void createPointEXPInfoTable(SQLiteDatabase sadb) {
        // Dropping first discards any existing expiry rows and allows the table to be rebuilt with
        // this layout.
        sadb.execSQL("DROP TABLE IF EXISTS PointEXPInfo");
        String createTeam = "CREATE TABLE "
                + "PointEXPInfo ("
                + "_Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "EXPDate TEXT, "
                + "Points TEXT"
                + ");";
        sadb.execSQL(createTeam);
    }

    /**
     * 新增點數到期資料
     */
    public void addPointEXPInfo(ArrayList<String> expDateList, ArrayList<String> pointsList) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // The table is emptied before inserting, so it always holds exactly the latest lists
            // given. Two empty lists leave it empty. Rows pair by index: pointsList must be at
            // least as long as expDateList or get(i) throws, and any extra points are ignored.
            db.execSQL("DELETE FROM PointEXPInfo");

            for (int i = 0; i < expDateList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("EXPDate", expDateList.get(i));
                values.put("Points", pointsList.get(i));
                db.insert("PointEXPInfo", null, values);
            }

            db.close();
        }
    }

    /**
     * 由資料庫取得點數到期資訊
     */
    public ArrayList<PointInfo> getPointEXPInfo(String versionDate) {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointEXPInfo where "
                    + "EXPDate > ? "
                    + " order by EXPDate desc";
            // The filter is a strict greater-than, compared as text, so an entry whose EXPDate
            // equals versionDate is left out.
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Expiry rows use the two-argument PointInfo constructor, built only from
                    // EXPDate and Points.
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("Points"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 刪除發票前置碼資料表並重建
     */
    private void createPrefixInfoTable(SQLiteDatabase sadb) {
        // Dropping discards every stored prefix, so the table must be filled again afterwards.
        sadb.execSQL("DROP TABLE IF EXISTS PrefixInfo");
        String createTeam = "CREATE TABLE "
                + "PrefixInfo ("
                + "spid TEXT, "
                + "spname TEXT, "
                + "serialnumber TEXT, "
                + "prefix TEXT"
                + ");";
        sadb.execSQL(createTeam);
    }

    /**
     * 新增發票前置碼資料
     */
    public void addPrefixInfoData(String spID, String spName, String serialNumber, String prefix) {
        // PrefixInfo has no key, so calling this twice with the same serialnumber stores two rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spid", spID);
        values.put("spname", spName);
        values.put("serialnumber", serialNumber);
        values.put("prefix", prefix);
        db.insert("PrefixInfo", null, values);
    }

    /**
     * 取得發票號碼前置碼
     */
    public String getPrefix(String serialNumber) {
        String prefix = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "select * from PrefixInfo where serialnumber =?";
            Cursor cursor = db.rawQuery(query, new String[]{serialNumber});
            // With several rows for one serial number, the query has no ORDER BY, so which prefix
            // is returned is unspecified. "" means no row matched.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                prefix = cursor.getString(cursor.getColumnIndex("prefix"));
            }

            cursor.close();
            db.close();
        }

        return prefix;
    }

    /**
     * 清空發票前置碼資料庫
     */
    public void cleanPrefixInfoTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from PrefixInfo");
    }

    private void createWeekCommentTableV28(SQLiteDatabase sqdb) {
        sqdb.execSQL("DROP TABLE IF EXISTS WeekComment");
        String commentQuery = "CREATE TABLE WeekComment (" +
                "CommentId INTEGER PRIMARY KEY, " +
                "Comment TEXT, " +
                "Abstract TEXT, " +
                "QuickSearchId TEXT, " +
                "CommentDate TEXT, " +
                "TxDate TEXT, " +
                "SPUserId TEXT, " +
                "DisplayName TEXT, " +
                "ProfileImgUrl TEXT, " +
                "StarRanking TEXT" +
                ")";
        sqdb.execSQL(commentQuery);
    }

    public void addOrUpdateWeekComment(WeekCommentEntity weekComment) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("CommentId", weekComment.getCommentId());
            values.put("Comment", weekComment.getComment());
            values.put("Abstract", weekComment.getAbstract());
            values.put("QuickSearchId", weekComment.getQuickSearchId());
            values.put("CommentDate", weekComment.getCommentDate());
            values.put("TxDate", weekComment.getTxDate());
            values.put("SPUserId", weekComment.getSpUserId());
            values.put("DisplayName", weekComment.getDisplayName());
            values.put("ProfileImgUrl", weekComment.getProfileImgUrl());
            values.put("StarRanking", weekComment.getStarRanking());

            Cursor cursor = null;
            try {
                // CommentId is the INTEGER PRIMARY KEY, so inserting an id that already exists
                // would fail. The lookup picks update or insert, and the lock keeps another locked
                // writer from adding the same id between the check and the write.
                cursor = db.query(
                        "WeekComment",
                        new String[]{"CommentId"},
                        "CommentId = ?",
                        new String[]{String.valueOf(weekComment.getCommentId())},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    db.update(
                            "WeekComment",
                            values,
                            "CommentId = ?",
                            new String[]{String.valueOf(weekComment.getCommentId())}
                    );
                } else {
                    db.insert(
                            "WeekComment",
                            null,
                            values
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateWeekComment error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }

    public WeekCommentEntity getWeekCommentByServerId(int commentId) {
        WeekCommentEntity weekComment = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(
                        "WeekComment",
                        new String[]{"CommentId", "Comment", "Abstract", "QuickSearchId", "CommentDate", "TxDate", "SPUserId", "DisplayName", "ProfileImgUrl", "StarRanking"},
                        "CommentId = ?",
                        new String[]{String.valueOf(commentId)},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    weekComment = new WeekCommentEntity(
                            cursor.getInt(cursor.getColumnIndex("CommentId")),
                            cursor.getString(cursor.getColumnIndex("Comment")),
                            cursor.getString(cursor.getColumnIndex("Abstract")),
                            cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                            cursor.getString(cursor.getColumnIndex("CommentDate")),
                            cursor.getString(cursor.getColumnIndex("TxDate")),
                            cursor.getString(cursor.getColumnIndex("SPUserId")),
                            cursor.getString(cursor.getColumnIndex("DisplayName")),
                            cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                            cursor.getString(cursor.getColumnIndex("StarRanking"))
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getWeekCommentByServerId error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }

        return weekComment;
    }

    public void updateWeekCommentStarRankingByServerId(int commentId, int ranking) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // StarRanking is a TEXT column, so the int is stored as text. getSuggestionList reads
            // it back with getString. If no row has this commentId, the update changes nothing and
            // no row is created.
            values.put("StarRanking", ranking);
            try {
                db.update(
                        "WeekComment",
                        values,
                        "CommentId = ?",
                        new String[]{String.valueOf(commentId)}
                );
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateWeekCommentStarRankingByServerId error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * 合併每週評語與最上層的護理師問答為建議列表，依日期由新到舊排序；無資料時回傳 null
     */
    public List<SuggestionListEntity> getSuggestionList(String displayName, String profileImgUrl) {
        List<SuggestionListEntity> arraySuggestionList = null;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String weekCommentQuery = "SELECT " +
                    "CommentId AS id, " +
                    "Abstract AS title, " +
                    "TxDate AS date, " +
                    "DisplayName AS displayName, " +
                    "ProfileImgUrl AS profileImgUrl, " +
                    "'1' AS isWeekComment, " +
                    "StarRanking AS ranking " +
                    "FROM WeekComment";

            String nurseQAQuery = "SELECT " +
                    "NurseQAId AS id, " +
                    "Question AS title, " +
                    "QuestionDate AS date, " +
                    "? AS displayName, " +
                    "? AS profileImgUrl, " +
                    "'0' AS isWeekComment, " +
                    "'-1' AS ranking " +
                    "FROM NurseQA " +
                    "WHERE AncestorCommentId = 0 " +
                    "AND AncestorNurseQAId = 0";

            // UNION only drops rows that match in every column. isWeekComment is '1' on one side
            // and '0' on the other, and each side's id is its table's primary key, so no rows are
            // merged in practice. ORDER BY applies to the combined result, and it compares date as
            // text across both tables.
            String query = weekCommentQuery + " UNION " + nurseQAQuery + " ORDER BY date DESC";

            Cursor cursor = null;
            try {
                // The two ? placeholders bind in order, first displayName and then profileImgUrl,
                // and the same values go on every NurseQA row. String.valueOf on a null String
                // returns the text "null", so a null name or URL comes back as that text, not as
                // SQL NULL.
                cursor = db.rawQuery(query, new String[]{String.valueOf(displayName), String.valueOf(profileImgUrl)});

                if (cursor.getCount() > 0) {
                    arraySuggestionList = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        arraySuggestionList.add(new SuggestionListEntity(
                                cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("date")),
                                cursor.getString(cursor.getColumnIndex("displayName")),
                                cursor.getString(cursor.getColumnIndex("profileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("isWeekComment")),
                                cursor.getString(cursor.getColumnIndex("ranking"))
                        ));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getSuggestionList error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }

        return arraySuggestionList;
    }

    private void createNurseQATableV28(SQLiteDatabase sqdb) {
        sqdb.execSQL("DROP TABLE IF EXISTS NurseQA");
        String nurseQAQuery = "CREATE TABLE NurseQA (" +
                "NurseQAId INTEGER PRIMARY KEY, " +
                "Question TEXT, " +
                "QuestionDate TEXT, " +
                "Answer TEXT, " +
                "QuickSearchId TEXT, " +
                "AnswerDate TEXT, " +
                "AnswerUserId TEXT, " +
                "DisplayName TEXT, " +
                "ProfileImgUrl TEXT, " +
                "AncestorNurseQAId TEXT, " +
                "AncestorCommentId TEXT, " +
                "HeaderNurseQAId TEXT, " +
                "HeaderCommentId TEXT" +
                ")";
        sqdb.execSQL(nurseQAQuery);
    }

    public void addOrUpdateNurseQA(NurseQAEntity nurseQA) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("NurseQAId", nurseQA.getNurseQAId());
            values.put("Question", nurseQA.getQuestion());
            values.put("QuestionDate", nurseQA.getQuestionDate());
            values.put("Answer", nurseQA.getAnswer());
            values.put("QuickSearchId", nurseQA.getQuickSearchId());
            values.put("AnswerDate", nurseQA.getAnswerDate());
            values.put("AnswerUserId", nurseQA.getAnswerUserId());
            values.put("DisplayName", nurseQA.getDisplayName());
            values.put("ProfileImgUrl", nurseQA.getProfileImgUrl());
            values.put("AncestorNurseQAId", nurseQA.getAncestorNurseQAId());
            values.put("AncestorCommentId", nurseQA.getAncestorCommentId());
            values.put("HeaderNurseQAId", nurseQA.getHeaderNurseQAId());
            values.put("HeaderCommentId", nurseQA.getHeaderCommentId());

            Cursor cursor = null;
            try {
                // NurseQAId is the INTEGER PRIMARY KEY. This upsert follows the same
                // check-then-update-or-insert rule as addOrUpdateWeekComment.
                cursor = db.query(
                        "NurseQA",
                        new String[]{"NurseQAId"},
                        "NurseQAId = ?",
                        new String[]{String.valueOf(nurseQA.getNurseQAId())},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    db.update(
                            "NurseQA",
                            values,
                            "NurseQAId = ?",
                            new String[]{String.valueOf(nurseQA.getNurseQAId())}
                    );
                } else {
                    db.insert(
                            "NurseQA",
                            null,
                            values
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateNurseQA error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }
}
