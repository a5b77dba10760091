package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import tw.com.meldarix.wghserieslibrary.entity.SportClass;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class DatabaseHelper extends SQLiteOpenHelper {

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Record Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // public 方法
    public SportRecord[] getAutoSportDataByDate(int userId, String measureDate){
        // Every method locks on the same string literal. Java interns literals, so they all share
        // one monitor and only one thread at a time opens, uses and closes the database.
        synchronized ("DB_LOCK") {
            SportRecord[] sportRecords = null;
            SQLiteDatabase database = getReadableDatabase();
            // The ORDER BY is appended to the selection because query() is given a null orderBy.
            // The selection text ends up after WHERE, so the sort still applies. Only
            // automatically measured rows with at least one footstep are returned. SUBSTR compares
            // the first 10 characters of sp_RecordTime with measureDate, so a measureDate of any
            // other length never matches.
            String selection = "sp_User = ? AND SUBSTR (sp_RecordTime,1,10) = ? AND sp_automeasure = 'Y' AND sp_footsteps > 0 " + " ORDER BY " + " sp_RecordTime " + "ASC";
            String[] params = {String.valueOf(userId), measureDate};
            Cursor cursor = database.query("sp_SportRecord", new String[]{"*"}, selection, params, null, null, null);
            // With no matching rows this returns a zero-length array, not null. The other getters
            // here return null when nothing matches.
            sportRecords = new SportRecord[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The nine nulls fill constructor fields this query does not read.
                SportRecord record = new SportRecord(userId,
                        cursor.getString(cursor.getColumnIndex("sp_SportType")),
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
                // The row id is set separately because the constructor does not take it.
                record.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i] = record;
            }
            // The cursor is closed before the database it came from.
            cursor.close();
            database.close();

            return sportRecords;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Config Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportConfigTable(SQLiteDatabase database){
        // Dropping first lets the CREATE succeed when the table already exists. It also discards
        // every stored config.
        database.execSQL(
                "DROP TABLE IF EXISTS sp_SportConfig"
        );
        // spc_ConfigTime is NOT NULL. An insert without a config time is rejected, and
        // SQLiteDatabase.insert() reports that by returning -1 instead of throwing.
        database.execSQL(
                "CREATE TABLE sp_SportConfig (" +
                        "spc_SportConfigId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "spc_User INTEGER NOT NULL, " +
                        "spc_TargetFootSteps INTEGER, " +
                        "spc_RemindInterval INTEGER, " +
                        "spc_RemindStartTime TEXT, " +
                        "spc_RemindEndTime TEXT, " +
                        "spc_RemindlLED TEXT, " +
                        "spc_RemindShock TEXT, " +
                        "spc_SuccessiveMeasure TEXT, " +
                        "spc_ConfigTime TEXT NOT NULL, " +
                        "FOREIGN KEY (spc_User) REFERENCES u_User (u_UserId)" +
                        ");"
        );
    }

    // public 方法
    public void addSportConfig(SportConfig sportConfig){
        // The insert never replaces an earlier row for the same user. Each call adds one more
        // config row.
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues cValues = new ContentValues();
            cValues.put("spc_User", sportConfig.getUserId());
            cValues.put("spc_TargetFootSteps", sportConfig.getTargetFootSteps());
            cValues.put("spc_RemindInterval", sportConfig.getRemindInterval());
            cValues.put("spc_RemindStartTime", sportConfig.getRemindStartTime());
            cValues.put("spc_RemindEndTime", sportConfig.getRemindEndTime());
            cValues.put("spc_RemindlLED", sportConfig.getRemindLED());
            cValues.put("spc_RemindShock", sportConfig.getRemindShock());
            cValues.put("spc_SuccessiveMeasure", sportConfig.getSuccessiveMeasure());
            cValues.put("spc_ConfigTime", sportConfig.getConfigTime());

            // The return value is ignored, so a rejected row is dropped without any signal.
            database.insert("sp_SportConfig", null, cValues);

            database.close();
        }
    }

    /**
     * This removes every config row of the user, not only the latest.
     */
    public void deleteSportConfigByUserId(int userId){
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();

            // 移除所有設定資料
            database.delete("sp_SportConfig", "spc_User = ?", new String[]{String.valueOf(userId)});

            database.close();
        }
    }

    public int getTargetFootSteps(int userId){
        synchronized ("DB_LOCK") {
            // 500 is returned when the user has no config row at all.
            int totalTargetFootsteps = 500;

            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.rawQuery("SELECT * FROM sp_SportConfig WHERE spc_User = ? ", new String[]{String.valueOf(userId)});

            // Without ORDER BY, which row is first is not fixed when a user has several config
            // rows. Only that one row is read.
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                totalTargetFootsteps = cursor.getInt(cursor.getColumnIndex("spc_TargetFootSteps"));
            }

            // 關閉 Cursor
            cursor.close();

            // 關閉 DB
            database.close();

            return totalTargetFootsteps;
        }
    }

    /**
     * Returns null when the user has no config rows. Otherwise the array holds one entry per row,
     * in the order SQLite returns them.
     */
    public SportConfig[] getAutoSportConfigData(int userId){

        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getReadableDatabase();

            SportConfig[] portConfig = null;

            // spc_RemindlLED must be spelled exactly as in the CREATE TABLE and in addSportConfig.
            Cursor cursor = database.rawQuery("SELECT spc_User, spc_TargetFootSteps, spc_RemindInterval, spc_RemindStartTime, " +
                    "spc_RemindEndTime, spc_RemindlLED,spc_RemindShock ,spc_SuccessiveMeasure,spc_ConfigTime " +
                    "FROM sp_SportConfig WHERE spc_User = ? ", new String[]{String.valueOf(userId)});

            if (cursor.getCount() > 0){

                portConfig = new SportConfig[cursor.getCount()];

                for (int i = 0; i < cursor.getCount();i++){
                    cursor.moveToPosition(i);

                    SportConfig config = new SportConfig(
                            cursor.getInt(cursor.getColumnIndex("spc_User")),
                            cursor.getInt(cursor.getColumnIndex("spc_TargetFootSteps")),
                            cursor.getInt(cursor.getColumnIndex("spc_RemindInterval")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindStartTime")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindEndTime")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindlLED")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindShock")),
                            cursor.getString(cursor.getColumnIndex("spc_SuccessiveMeasure")),
                            cursor.getString(cursor.getColumnIndex("spc_ConfigTime"))
                    );

                    portConfig[i] = config;
                }
            }

            // 關閉 Cursor
            cursor.close();

            // 關閉 DB
            database.close();

            return portConfig;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Class Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportClassTable(SQLiteDatabase database){
        // CREATE
        String sql = "CREATE TABLE sc_SportClass (" +
                "sc_SportClassId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sc_ClassId TEXT, " +
                "sc_ClassName TEXT, " +
                "sc_ClassOrder INTEGER" +
                ");";
        database.execSQL(sql);
    }

    /**
     * sc_ClassOrder runs 0 to 6 in the order of this list. The autoincrement ids follow the same
     * insertion order, not the class id order.
     */
    private void insertSportClassInitialData(SQLiteDatabase database){
        List<SportClass> classList = new ArrayList<>();
        // The class ids here are the values that si_ClassId in the item seed data points to.
        classList.add(new SportClass("700", "水上運動", 0));
        classList.add(new SportClass("703", "球類運動", 1));
        classList.add(new SportClass("706", "家居運動", 2));
        classList.add(new SportClass("707", "家事勞動", 3));
        classList.add(new SportClass("704", "舞蹈體操", 4));
        classList.add(new SportClass("701", "戶外運動", 5));
        classList.add(new SportClass("702", "健身房運動", 6));

        for (SportClass sportClass : classList) {
            insertSportClass(database, sportClass);
        }
    }

    /**
     * This adds one class whose order, 7, continues after the last value in
     * insertSportClassInitialData.
     */
    private void insertSportClassInitialDataV6(SQLiteDatabase database){
        List<SportClass> classList = new ArrayList<>();
        classList.add(new SportClass("708", "計步器", 7));

        for (SportClass sportClass : classList) {
            insertSportClass(database, sportClass);
        }
    }

    // public 方法
    public SportClass[] getAllSportClass() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getReadableDatabase();

            SportClass[] sportClasses = null;

            // Sorting by row id descending puts the most recently inserted class first. With the
            // seed data, "708" comes before "702" and "700" is last. sc_ClassOrder is not used for
            // sorting.
            Cursor cursor = database.rawQuery("SELECT sc_SportClassId, sc_ClassId, sc_ClassName, sc_ClassOrder " +
                    "FROM sc_SportClass " +
                    "ORDER BY sc_SportClassId DESC ", new String[]{});

            if (cursor.getCount() > 0) {
                sportClasses = new SportClass[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // sc_ClassId is stored as TEXT but read as an int and turned back into a
                    // string. "703" round-trips unchanged, but a value with leading zeros or
                    // non-digits would not.
                    String classId = String.valueOf(cursor.getInt(cursor.getColumnIndex("sc_ClassId")));
                    String className = cursor.getString(cursor.getColumnIndex("sc_ClassName"));

                    // Every returned class gets order 0, whatever is stored.
                    sportClasses[i] = new SportClass(classId, className, 0);
                }
            }

            cursor.close();
            database.close();

            return sportClasses;
        }
    }

    /**
     * This is the locking wrapper. It opens the writable database, delegates to the overload
     * below, and closes the database afterwards.
     */
    public void insertSportClass(SportClass sc) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();
            insertSportClass(database, sc);
            database.close();
        }
    }

    // private 方法
    private void insertSportClass(SQLiteDatabase database ,SportClass sc) {
        ContentValues cValues = new ContentValues();
        cValues.put("sc_ClassId", sc.getClassId());
        cValues.put("sc_ClassName", sc.getClassName());
        cValues.put("sc_ClassOrder", sc.getClassOrder());
        // The insert result is ignored.
        database.insert("sc_SportClass", null, cValues);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Item Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportItemTable(SQLiteDatabase database){
        // CREATE
        String sql = "CREATE TABLE si_SportItem (" +
                "si_SportItemId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "si_ItemId TEXT, " +
                "si_ItemName TEXT, " +
                "si_ClassId INTEGER, " +
                "si_Cofficient NUMERIC, " +
                "si_ItemImg TEXT, " +
                "si_ItemOrder INTEGER" +
                ");";
        database.execSQL(sql);
    }



    /**
     * Each item's third argument is a class id from the class seed data, and the last argument is
     * a display order running 0 to 70. The same item name can appear under two classes with
     * different ids, for example 414 and 416.
     */
    private void insertSportItemInitialData(SQLiteDatabase database){
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("306", "伏地挺身", 706, 0.1333f, "img/icon_pushup.png", 0));
        itemList.add(new SportItem("321", "籃球", 703, 0.1000f, "img/icon_basketball.png", 1));
        itemList.add(new SportItem("331", "走路", 701, 0.0583f, "img/icon_walking.png", 2));
        itemList.add(new SportItem("404", "家事勞動", 707, 0.0460f, "img/icon_housework.png", 3));
        itemList.add(new SportItem("416", "高衝擊有氧舞蹈", 704, 0.1167f, "img/icon_aerobics2.png", 4));
        itemList.add(new SportItem("417", "有氧舞蹈", 704, 0.1000f, "img/icon_aerobics2.png", 5));
        itemList.add(new SportItem("341", "自由式游泳", 700, 0.128f, "img/icon_swimming.png", 6));
        itemList.add(new SportItem("332", "快步走", 701, 0.0750f, "img/icon_briskwalking.png", 7));
        itemList.add(new SportItem("322", "棒壘球", 703, 0.0833f, "img/icon_baseball.png", 8));
        itemList.add(new SportItem("307", "仰臥起坐", 706, 0.1333f, "img/icon_situps.png", 9));
        itemList.add(new SportItem("357", "瑜珈", 702, 0.0667f, "img/icon_yoga.png", 10));
        itemList.add(new SportItem("310", "舞池跳舞", 704, 0.0750f, "img/icon_dance.png", 11));
        itemList.add(new SportItem("301", "爬樓梯", 706, 0.1333f, "img/icon_stairclimbing.png", 12));
        itemList.add(new SportItem("342", "蛙式游泳", 700, 0.162f, "img/icon_swimming.png", 13));
        itemList.add(new SportItem("412", "休閒慢跑", 701, 0.1167f, "img/icon_jogging.png", 14));
        itemList.add(new SportItem("414", "高衝擊有氧舞蹈", 702, 0.1167f, "img/icon_aerobics.png", 15));
        itemList.add(new SportItem("415", "有氧舞蹈", 702, 0.1000f, "img/icon_aerobics.png", 16));
        itemList.add(new SportItem("343", "蝶式游泳", 700, 0.1833f, "img/icon_swimming.png", 17));
        itemList.add(new SportItem("302", "越野慢跑", 701, 0.1500f, "img/icon_jogging.png", 18));
        itemList.add(new SportItem("311", "土風舞", 704, 0.0750f, "img/icon_dance.png", 19));
        itemList.add(new SportItem("323", "撞球", 703, 0.0417f, "img/icon_ball.png", 20));
        itemList.add(new SportItem("324", "高爾夫球", 703, 0.0750f, "img/icon_golf.png", 21));
        itemList.add(new SportItem("333", "伸展操", 704, 0.0660f, "img/icon_stretching.png", 22));
        itemList.add(new SportItem("304", "跳繩", 706, 0.1500f, "img/icon_jumprope.png", 23));
        itemList.add(new SportItem("305", "爬山健行", 701, 0.1167f, "img/icon_climb.png", 24));
        itemList.add(new SportItem("358", "水中有氧", 702, 0.0667f, "img/icon_waterdance.png", 25));
        itemList.add(new SportItem("344", "仰式游泳", 700, 0.1333f, "img/icon_swimming.png", 26));
        itemList.add(new SportItem("345", "狗爬式游泳", 700, 0.1333f, "img/icon_swimming.png", 27));
        itemList.add(new SportItem("351", "登山", 701, 0.1333f, "img/icon_climb.png", 28));
        itemList.add(new SportItem("409", "固定式自行車", 706, 0.0833f, "img/icon_fixbike.png", 29));
        itemList.add(new SportItem("359", "登階機", 702, 0.1000f, "img/icon_fitness.png", 30));
        itemList.add(new SportItem("360", "滑步機", 702, 0.1583f, "img/icon_fitness.png", 31));
        itemList.add(new SportItem("334", "單車", 701, 0.0667f, "img/icon_bike2.png", 32));
        itemList.add(new SportItem("410", "引體向上", 706, 0.1333f, "img/icon_horizontal.png", 33));
        itemList.add(new SportItem("326", "羽球", 703, 0.0750f, "img/icon_badminton.png", 34));
        itemList.add(new SportItem("387", "元極舞", 704, 0.0750f, "img/icon_dance.png", 35));
        itemList.add(new SportItem("346", "衝浪板", 700, 0.0667f, "img/icon_watersport.png", 36));
        itemList.add(new SportItem("347", "潛水", 700, 0.1167f, "img/icon_watersport.png", 37));
        itemList.add(new SportItem("388", "太極拳", 704, 0.0667f, "img/icon_stretching.png", 38));
        itemList.add(new SportItem("352", "攀岩", 701, 0.1833f, "img/icon_climb.png", 39));
        itemList.add(new SportItem("361", "划船機", 702, 0.1583f, "img/icon_fitness.png", 40));
        itemList.add(new SportItem("362", "一般肌力操", 702, 0.0750f, "img/icon_fitness.png", 41));
        itemList.add(new SportItem("320", "網球", 703, 0.1333f, "img/icon_tennis.png", 42));
        itemList.add(new SportItem("389", "氣功", 704, 0.0660f, "img/icon_stretching.png", 43));
        itemList.add(new SportItem("348", "浮潛", 700, 0.1000f, "img/icon_watersport.png", 44));
        itemList.add(new SportItem("393", "滑板", 701, 0.0833f, "img/icon_leisure.png", 45));
        itemList.add(new SportItem("394", "飛盤", 701, 0.0500f, "img/icon_leisure.png", 46));
        itemList.add(new SportItem("328", "桌球", 703, 0.0667f, "img/icon_tabletennis.png", 47));
        itemList.add(new SportItem("349", "滑水", 700, 0.0833f, "img/icon_watersport.png", 48));
        itemList.add(new SportItem("390", "外丹功", 704, 0.0660f, "img/icon_stretching.png", 49));
        itemList.add(new SportItem("363", "循環訓練", 702, 0.1333f, "img/icon_fitness.png", 50));
        itemList.add(new SportItem("364", "重量訓練器械", 702, 0.0500f, "img/icon_fitness.png", 51));
        itemList.add(new SportItem("325", "排球", 703, 0.0500f, "img/icon_volleyball.png", 52));
        itemList.add(new SportItem("391", "八段錦", 704, 0.0660f, "img/icon_stretching.png", 53));
        itemList.add(new SportItem("330", "滑輪", 701, 0.1167f, "img/icon_leisure.png", 54));
        itemList.add(new SportItem("413", "足球", 703, 0.1333f, "img/icon_soccer.png", 55));
        itemList.add(new SportItem("392", "滑冰", 701, 0.1167f, "img/icon_leisure.png", 56));
        itemList.add(new SportItem("365", "重量訓練槓鈴", 702, 0.1000f, "img/icon_fitness.png", 57));
        itemList.add(new SportItem("377", "保齡球", 703, 0.0500f, "img/icon_ball.png", 58));
        itemList.add(new SportItem("355", "滑雪", 701, 0.1167f, "img/icon_outdoor.png", 59));
        itemList.add(new SportItem("356", "雪橇", 701, 0.1167f, "img/icon_outdoor.png", 60));
        itemList.add(new SportItem("378", "躲避球", 703, 0.0833f, "img/icon_ball.png", 61));
        itemList.add(new SportItem("379", "艇球", 703, 0.2000f, "img/icon_ball.png", 62));
        itemList.add(new SportItem("397", "騎馬", 701, 0.0667f, "img/icon_leisure.png", 63));
        itemList.add(new SportItem("399", "滑翔翼", 701, 0.0583f, "img/icon_leisure.png", 64));
        itemList.add(new SportItem("380", "迴力球", 703, 0.2000f, "img/icon_ball.png", 65));
        itemList.add(new SportItem("381", "手球", 703, 0.2000f, "img/icon_ball.png", 66));
        itemList.add(new SportItem("382", "壁球", 703, 0.1667f, "img/icon_ball.png", 67));
        itemList.add(new SportItem("383", "槌球", 703, 0.0417f, "img/icon_ball.png", 68));
        itemList.add(new SportItem("384", "水球", 703, 0.1667f, "img/icon_ball.png", 69));
        itemList.add(new SportItem("385", "木球", 703, 0.0500f, "img/icon_ball.png", 70));

        for (SportItem item : itemList) {
            insertSportItem(database, item);
        }
    }

    /**
     * Its order, 71, continues after the last item in insertSportItemInitialData.
     */
    private void insertSportItemInitialDataV5(SQLiteDatabase database){
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("2019", "睡眠", 706, 0.0017f, "img/icon_sleep.png", 71));
        for (SportItem item : itemList) {
            insertSportItem(database, item);
        }
    }

    /**
     * Item 418 is deleted before the new items are inserted. The new items continue the order at
     * 72 and 73.
     */
    private void insertSportItemInitialDataV6(SQLiteDatabase database){
        deleteSportItem(database, 418);
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("419", "計步器", 708, 0.0000084f, "img/icon_walking.png", 72));
        // Class id 0 matches no seeded class, so getSportItemByClassId returns this item only when
        // asked for "0".
        itemList.add(new SportItem("420", "智慧手環", 0, 0f, "img/icon_walking.png", 73));

        for (SportItem item : itemList) {
            insertSportItem(database, item);

        }
    }

    // public 方法
    public SportItem[] getSportItemByClassId(String classId) {
        synchronized ("DB_LOCK") {
            SportItem[] sportItems = null;

            SQLiteDatabase database = getReadableDatabase();

            String[] columns = {"si_SportItemId", "si_ItemId","si_ItemName", "si_ClassId",
                    "si_Cofficient", "si_ItemImg", "si_ItemOrder"};

            String selection = "si_ClassId = ?";
            // si_ClassId has INTEGER affinity, so SQLite converts a numeric string like "703" to a
            // number before comparing. A classId that is not numeric matches nothing.
            String[] selectionArgs = {classId};

            // Cursor 起始初始化
            Cursor cursor = database.query("si_SportItem", columns, selection, selectionArgs, null, null, null);

            // Returns null when the class has no items.
            if (cursor.getCount() > 0) {
                sportItems = new SportItem[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // si_ItemId is stored as TEXT and goes through getInt. "2019" stays "2019",
                    // but leading zeros would be lost.
                    String Id = String.valueOf(cursor.getInt(cursor.getColumnIndex("si_ItemId")));
                    String itemName = cursor.getString(cursor.getColumnIndex("si_ItemName"));

                    // Only the id and name are filled in. The class id, coefficient, image and
                    // order are left as 0 or empty, whatever the row holds.
                    sportItems[i] = new SportItem(Id, itemName, 0,
                            0.0f, "", 0);
                }
            }

            cursor.close();
            database.close();

            return sportItems;
        }
    }
    /**
     * This locking wrapper matches insertSportClass(SportClass): it opens the database, inserts
     * one item and closes the database.
     */
    public void insertSportItem(SportItem si) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();
            insertSportItem(database, si);
            database.close();
        }
    }


}
