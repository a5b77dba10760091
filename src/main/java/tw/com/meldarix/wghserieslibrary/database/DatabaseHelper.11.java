package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;

/**
 * Every public method opens and closes the database inside synchronized("DB_LOCK"). String
 * literals are interned, so all of them share one monitor. SQLiteOpenHelper hands out one shared
 * connection, so a call outside the lock could close it while another method is still using it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Takes the caller's open database and does not close it, so several inserts can share one
   * connection.
   */
  private void insertSportItem(SQLiteDatabase db, SportItem item) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("si_ItemId", item.getItemId());

    initialValues.put("si_ItemName", item.getItemName());
    initialValues.put("si_ClassId", item.getClassId());
    initialValues.put("si_Cofficient", item.getCofficient());
    initialValues.put("si_ItemImg", item.getItemImg());
    initialValues.put("si_ItemOrder", item.getItemOrder());
    db.insert("si_SportItem", null, initialValues);
  }

  private void deleteSportItem(SQLiteDatabase db, int itemId) {
    db.delete("si_SportItem", "si_ItemId = ?",
        new String[]{String.valueOf(itemId)});
  }

  /**
   * Passing a null where clause deletes every sport item.
   */
  public void deleteSportItem() {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      db.delete("si_SportItem", null, null);
      db.close();
    }
  }

  /**
   * Precondition: id exists in si_SportItem. The first row is read without checking that there is
   * one.
   */
  public float getCofficientByItemId(String id) {
    float cofficient = 0;
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor =
          db.query("si_SportItem", new String[]{
              "si_ItemId", "si_Cofficient"}, "si_ItemId = ?",
              new String[]{id}, null, null, null);
      cursor.moveToFirst();
      cofficient =
          cursor.getFloat(cursor.getColumnIndex("si_Cofficient"));
      cursor.close();
      db.close();
    }
    return cofficient;
  }

  public int updateSportItem(String id, float num) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put("si_Cofficient", num);
      int update =
          db.update("si_SportItem", cv, "si_ItemId = ?", new String[]{id});
      db.close();
      return update;
    }

  }

  /**
   * Returns "702" when no row matches id.
   */
  public String getClassIdByItemId(String id) {
    SQLiteDatabase db;
    Cursor cursor;
    String classid = "702";
    synchronized ("DB_LOCK") {
      db = getReadableDatabase();
      cursor =
          db.query("si_SportItem", new String[]{
              "si_ItemId", "si_ClassId"},
              "si_ItemId = ?", new String[]{id}, null, null,
              null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        classid =
            cursor.getString(cursor
                .getColumnIndex("si_ClassId"));
      }
      cursor.close();
      db.close();
      return classid;
    }

  }

  /**
   * Precondition: id exists in si_SportItem. The id parameter is reused to hold the image value
   * that is returned.
   */
  public String getItemImgByItemId(String id) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor =
          db.query("si_SportItem",
              new String[]{"si_ItemId", "si_ItemImg"},
              "si_ItemId = ?", new String[]{id}, null, null,
              null);
      cursor.moveToFirst();
      id = cursor.getString(cursor.getColumnIndex("si_ItemImg"));
      cursor.close();
      db.close();
      return id;
    }
  }

  /**
   * Drops any existing table first, so all stored HTML is discarded.
   */
  private void createOutlineTable(SQLiteDatabase db) {
    String sql_onHtml = "DROP TABLE IF EXISTS ol_OutLine";
    db.execSQL(sql_onHtml);
    sql_onHtml =
        "CREATE TABLE ol_OutLine (ol_UserId TEXT, ol_MeHtml TEXT, ol_MeAwardHtml TEXT, "
            + "ol_MealHtml TEXT, ol_SportHtml TEXT, ol_WeightHtml TEXT)";
    db.execSQL(sql_onHtml);
  }


  /**
   * Inserts a row for id on first use, otherwise updates that row. col is pasted into the SQL text
   * because column names cannot be bound as parameters, so it must be one of the ol_ columns.
   */
  public void UpdateHtml(String id, String col, String text) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql = "SELECT * FROM ol_OutLine WHERE ol_UserId = ? ";
      Cursor c = db.rawQuery(sql, new String[]{id});
      if (c.getCount() <= 0) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ol_UserId", id);
        initialValues.put(col, text);
        db.insert("ol_OutLine", null, initialValues);
      } else {
        sql = "UPDATE ol_OutLine SET " + col + " = ?  WHERE ol_UserId = ? ";
        db.execSQL(sql, new String[]{text, id});
      }
      c.close();
      db.close();
    }
  }

  /**
   * Returns "" when the user has no row and when the stored value cannot be read.
   */
  public String GetHtmlData(String id, String col) {
    String result = "";
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM ol_OutLine WHERE ol_UserId = ? ";
      Cursor c = null;
      try {
        c = db.rawQuery(sql, new String[]{id});
        if (c.getCount() > 0) {
          c.moveToFirst();
          result = c.getString(c.getColumnIndex(col));
        }
      } catch (Exception e) {
        // on failure the result stays empty
        result = "";
      } finally {
        db.close();
        if (c != null) {
          c.close();
        }
      }
    }
    return result;
  }

  /**
   * Has no DROP IF EXISTS, so it must run only when pc_Pic does not exist yet.
   */
  private void createPicTable(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE pc_Pic (pc_Name TEXT)";
    db.execSQL(sql);
  }

  public boolean CheckPicExist(String pic) {
    synchronized ("DB_LOCK") {
      boolean isExist = false;
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM pc_Pic WHERE pc_Name = ? ";
      Cursor c = db.rawQuery(sql, new String[]{pic});
      if (c.getCount() > 0) {
        isExist = true;
      }
      c.close();
      db.close();
      return isExist;
    }
  }

  /**
   * Does not check for an existing name, so the same name can be stored twice. CheckPicExist still
   * answers true in that case.
   */
  public void InsertPic(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues initialValues = new ContentValues();
      initialValues.put("pc_Name", pic);
      db.insert("pc_Pic", null, initialValues);
      db.close();
    }
  }

  /**
   * cm_C2DM is used as a single settings row. Each Insert method updates every row or, if the
   * table is empty, inserts the first one. Columns that insert leaves out get the defaults '0' and
   * 'Y'.
   */
  private void createC2DMTable(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE cm_C2DM (cm_RegId TEXT, cm_RingtoneUri TEXT, "
            + "cm_RingtoneSelectedIndex TEXT DEFAULT '0' , cm_RingtoneActive TEXT DEFAULT 'Y');";
    db.execSQL(sql);
  }

  /**
   * Reads only the first row. With no row it returns "".
   */
  public String GetC2DMRegId() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RegId"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRegId(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RegId = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RegId", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
      db.close();
    }
  }

  public String GetC2DMRingtoneUri() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RingtoneUri"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRingtoneUri(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RingtoneUri = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RingtoneUri", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
      db.close();
    }
  }

  /**
   * A missing row, a NULL or an empty value all give 0. Any other non-numeric text makes
   * Integer.parseInt throw NumberFormatException.
   */
  public int GetC2DMRingtoneSelectedIndex() {
    synchronized ("DB_LOCK") {
      String re = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        re = c.getString(c.getColumnIndex("cm_RingtoneSelectedIndex"));
      }
      c.close();
      db.close();
      if (re == null || re.isEmpty())
        re = "0";
      return Integer.parseInt(re);
    }
  }

  public String GetC2DMRingtoneActive() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RingtoneActive"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRingtoneActive(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      InsertC2DMRingtoneActive(db, pic);
      db.close();
    }
  }

  /**
   * Takes the caller's open database and leaves closing it to the caller. The nested lock on the
   * same literal is reentrant, so calling this from InsertC2DMRingtoneActive(String) does not
   * block.
   */
  private void InsertC2DMRingtoneActive(SQLiteDatabase db, String pic) {
    synchronized ("DB_LOCK") {
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RingtoneActive = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RingtoneActive", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
    }
  }

  public void InsertC2DMRingtoneSelectedIndex(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      InsertC2DMRingtoneSelectedIndex(db, pic);
      db.close();
    }
  }

  /**
   * Takes the caller's open database and leaves closing it to the caller. Its only caller already
   * holds DB_LOCK.
   */
  private void InsertC2DMRingtoneSelectedIndex(SQLiteDatabase db, String pic) {
    String sql =
        "SELECT * FROM cm_C2DM";
    Cursor c = db.rawQuery(sql, new String[]{});
    if (c.getCount() > 0) {
      sql =
          "UPDATE cm_C2DM SET cm_RingtoneSelectedIndex = ? ";
      db.execSQL(sql, new String[]{pic});
    } else {
      ContentValues initialValues = new ContentValues();
      initialValues.put("cm_RingtoneSelectedIndex", pic);
      db.insert("cm_C2DM", null, initialValues);
    }
    c.close();
  }

  /**
   * Drops any existing table first, so this is for a fresh schema. The result already holds every
   * column that the V14, V21 and V27 changes add.
   */
  private void createBPRecordTable(SQLiteDatabase db) {
    // drop no use table
    String sql = "DROP TABLE IF EXISTS Blood_Pressure";
    db.execSQL(sql);
    sql =
        "CREATE TABLE Blood_Pressure ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT NOT NULL UNIQUE, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0, "//
            + "bp_MacAddress TEXT, "//
            + "bp_autoMeasure TEXT, " //
            + "bp_DeviceType TEXT, "//
            + "bp_Status TEXT, "//
            + "bp_LastUpdate TEXT, "//
            + "bp_AVI INTEGER DEFAULT 0, "//
            + "bp_API INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
  }

  /**
   * ALTER ... ADD with DEFAULT 0 gives existing rows 0 in the new column.
   */
  private void alterIRPDFlagInBPTableV14(SQLiteDatabase db) {
    String alterAddIRPDFlag =
        "ALTER TABLE Blood_Pressure ADD bp_IRPDFlag INTEGER DEFAULT 0";
    db.execSQL(alterAddIRPDFlag);
  }

  /**
   * SQLite's ALTER TABLE cannot drop a constraint, so this rebuilds the table to remove UNIQUE
   * from bp_Date. Data goes through Blood_Pressure2 and back. Both INSERT ... SELECT * copy by
   * position, so the three tables must keep the same 10 columns in the same order. Adding a column
   * to only one of them makes the copy fail.
   */
  private void copyAndCreateBPRecordTableV19(SQLiteDatabase db) {
    String sql;
    sql =
        "CREATE TABLE Blood_Pressure2 ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT NOT NULL UNIQUE, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
    // copy data to temp table
    sql = "INSERT INTO Blood_Pressure2 SELECT * FROM Blood_Pressure";
    db.execSQL(sql);
    // drop old table
    sql =
        "DROP TABLE IF EXISTS Blood_Pressure";
    db.execSQL(sql);
    // create table
    sql =
        "CREATE TABLE Blood_Pressure ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
    // copy data to old table
    sql = "INSERT INTO Blood_Pressure SELECT * FROM Blood_Pressure2";
    db.execSQL(sql);
    // drop temp table
    sql =
        "DROP TABLE IF EXISTS Blood_Pressure2";
    db.execSQL(sql);
  }

  private void alterBPTableV21(SQLiteDatabase db) {
    String alterAddMac =
        "ALTER TABLE Blood_Pressure ADD bp_MacAddress TEXT";
    String alterAddAuto =
        "ALTER TABLE Blood_Pressure ADD bp_autoMeasure TEXT";
    String alterAddType =
        "ALTER TABLE Blood_Pressure ADD bp_DeviceType TEXT";
    String alterAddStatus =
        "ALTER TABLE Blood_Pressure ADD bp_Status TEXT";
    String alterAddLast =
        "ALTER TABLE Blood_Pressure ADD bp_LastUpdate TEXT";
    db.execSQL(alterAddMac);
    db.execSQL(alterAddAuto);
    db.execSQL(alterAddType);
    db.execSQL(alterAddStatus);
    db.execSQL(alterAddLast);
  }

  /**
   * ALTER ... ADD with DEFAULT 0 gives existing rows 0 in bp_AVI and bp_API.
   */
  private void alterBPTableV27(SQLiteDatabase db) {
    String alterAddAVI =
        "ALTER TABLE Blood_Pressure ADD bp_AVI INTEGER DEFAULT 0";
    String alterAddAPI =
        "ALTER TABLE Blood_Pressure ADD bp_API INTEGER DEFAULT 0";

    db.execSQL(alterAddAVI);
    db.execSQL(alterAddAPI);

    // insert value
    String sql = "SELECT * FROM Blood_Pressure";
    Cursor c = db.rawQuery(sql, null);
    if (c.getCount() > 0) {
      for (int i = 0; i < c.getCount(); i++) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("bp_AVI", 0);
        initialValues.put("bp_API", 0);
        db.insert("Blood_Pressure", null, initialValues);
      }
    }
    c.close();
  }

  /**
   * Leaves out bp_AVI and bp_API, so the column defaults of 0 apply.
   */
  public void addBloodPressure(BloodPressureData bp) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_ServerId", bp.getServerId());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      db.insert("Blood_Pressure", null, initialValues);
      db.close();
    }
  }

  public void addBloodPressureNew(BloodPressureData bp) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_ServerId", bp.getServerId());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      initialValues.put("bp_AVI", bp.getAVI());
      initialValues.put("bp_API", bp.getAPI());
      db.insert("Blood_Pressure", null, initialValues);
      db.close();
    }
  }

  /**
   * Matches on user and local record id. bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_AVI and
   * bp_API are left unchanged. The array order must follow the placeholders: ten SET values, then
   * user name, then record id.
   */
  public void updateBpRecord(BloodPressureData bp, int bpRecordDbId) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "UPDATE Blood_Pressure SET bp_sbp = ? , bp_dbp =  ? , " //
              + "bp_pulse = ? , bp_TextRemark = ? , " //
              + "bp_ServerId = ? , bp_UpdateFlag = ? , " //
              + "bp_Date = ? , bp_IRPDFlag = ? , " //
              + "bp_Status = ? , bp_LastUpdate = ? " //
              + " WHERE bp_UserName = ?  AND bp_BPRecordId = ? ";
      db.execSQL(sql, new Object[]{bp.getSBP(), bp.getDBP(), bp.getPulse(), bp.getRemark(),
          bp.getServerId(), bp.getUpdateFlag(), bp.getDate(), bp.getIRPDFlag(), bp.getStatus(),
          bp.getLastUpdate(), bp.getUserName(), bpRecordDbId});
      db.close();
    }

  }

  /**
   * Matches on server id alone, so rows of any user with that id are updated. bp_ServerId itself
   * is not written.
   */
  public void updateBloodPressureNew(BloodPressureData bp, int bpServerId) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      initialValues.put("bp_AVI", bp.getAVI());
      initialValues.put("bp_API", bp.getAPI());

      // bpServerId is an int, so it is formatted as a number in the where clause.
      db.update("Blood_Pressure", initialValues, "bp_ServerId = " + bpServerId, null);
      db.close();
    }
  }

  /**
   * Builds the values outside the lock because it only reads bp. Only the lookup and the write
   * need the lock.
   */
  public void insertOrUpdateBpRecord(BloodPressureData bp) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("bp_UserName", bp.getUserName());
    initialValues.put("bp_Date", bp.getDate());
    initialValues.put("bp_sbp", bp.getSBP());
    initialValues.put("bp_dbp", bp.getDBP());
    initialValues.put("bp_pulse", bp.getPulse());
    initialValues.put("bp_TextRemark", bp.getRemark());
    initialValues.put("bp_ServerId", bp.getServerId());
    initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
    initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
    initialValues.put("bp_Status", bp.getStatus());
    initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
    initialValues.put("bp_MacAddress", bp.getMacAddress());
    initialValues.put("bp_DeviceType", bp.getDeviceType());
    initialValues.put("bp_LastUpdate", bp.getLastUpdate());
    initialValues.put("bp_AVI", bp.getAVI());
    initialValues.put("bp_API", bp.getAPI());

    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      boolean isNodup = false;
      // A server id of 0 is always inserted as a new row. No lookup is done, so several such rows
      // may exist.
      if (bp.getServerId() == 0) {
        isNodup = true;
      } else {
        Cursor cursor =
            db.query("Blood_Pressure", new String[]{"*"}, "bp_ServerId = ?",
                new String[]{String.valueOf(bp.getServerId())}, null, null, null);

        if (cursor.getCount() <= 0) {
          isNodup = true;
        }
        cursor.close();
      }

      // db.insert reports a constraint failure by returning -1 rather than throwing. On a table
      // from createBPRecordTable, where bp_Date is UNIQUE, a second record with the same date is
      // dropped without any error.
      if (isNodup) {
        db.insert("Blood_Pressure", null, initialValues);
      } else {
        // The existence check matched the server id alone, but the update also requires the user
        // name. A server id found under another user therefore updates nothing.
        db.update("Blood_Pressure", initialValues, "bp_UserName = ? AND bp_ServerId = ?",
            new String[]{bp.getUserName(), String.valueOf(bp.getServerId())});

      }
      db.close();
    }
  }


}
