/*
 * Stores and reads the paired wristband's details in the DEVICE_LIST table of the SQLite file
 * bt_device.db, converting rows to and from LsDeviceInfo. Each public method takes the DB_LOCK
 * monitor, opens the database, does its work and closes it again, so calls from different threads
 * never overlap open and close. Failures are logged and swallowed, so callers only see a null
 * result, a default string or a row that was not written or deleted. The password is stored as raw
 * bytes and turned back into the same hex string on read.
 */
package com.zendarel.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;

public class WristbandDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "WristbandDatabaseHelper";
    /**
     * Because this string literal is interned, every helper instance locks the same monitor, not
     * just one instance.
     */
    private static final String DB_LOCK = "Wristband_DB_LOCK";
    private static final String DATABASE_NAME = "bt_device.db";
    private static final String DATABASE_TABLE = "DEVICE_LIST";
    private static final int DATABASE_VERSION = 1;
    // 多欄位
    private static final String COLUMN0 = "_id";                //自動編號 Key
    private static final String COLUMN1 = "DEVICE_NUM";         //手環編號
    private static final String COLUMN2 = "DEVICE_ID";
    private static final String COLUMN3 = "DEVICE_SN";
    private static final String COLUMN4 = "DEVICE_ADDRESS";     // 手環MAC ADDRESS
    private static final String COLUMN5 = "DEVICE_TYPE";
    private static final String COLUMN6 = "DEVICE_MODELNUM";
    private static final String COLUMN7 = "DEVICE_NAME";
    private static final String COLUMN8 = "DEVICE_PASSWD";
    private static final String COLUMN9 = "DEVICE_BROADCASTID";
    private static final String COLUMN10 = "DEVICE_SWVER";
    private static final String COLUMN11 = "DEVICE_HWVER";
    private static final String COLUMN12 = "DEVICE_MANUFNAME";
    private static final String COLUMN13 = "DEVICE_FWVER";
    private static final String COLUMN14 = "DEVICE_SYSID";
    private static final String COLUMN15 = "DEVICE_RANDOMNUM";
    private static final String COLUMN16 = "LastUpdated";       //最後更新時間 更新手環資訊
    public WristbandDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched.
        createDeviceListTable(db);
    }
    //建立 device list 表格
    private void createDeviceListTable(SQLiteDatabase db) {
        // 建立資料表
        String sqlCmd =
                "CREATE TABLE IF NOT EXISTS " +
                        DATABASE_TABLE +
                        " (" +
                        COLUMN0 + " INTEGER PRIMARY KEY, " +
                        COLUMN1 + " TEXT, " +
                        COLUMN2 + " TEXT, " +
                        COLUMN3 + " TEXT, " +
                        COLUMN4 + " TEXT, " +
                        COLUMN5 + " TEXT, " +
                        COLUMN6 + " BLOB NOT NULL, " +
                        COLUMN7 + " TEXT, " +
                        COLUMN8 + " BLOB, " +
                        COLUMN9 + " TEXT, " +
                        COLUMN10 + " TEXT, " +
                        COLUMN11 + " TEXT, " +
                        COLUMN12 + " BLOB, " +
                        COLUMN13 + " TEXT, " +
                        COLUMN14 + " TEXT, " +
                        COLUMN15 + " BLOB, " +
                        COLUMN16 + " TEXT" +
                        ")";
        db.execSQL(sqlCmd);
    }

    //return LsDeviceInfo
    public LsDeviceInfo getUserWristbandInfo()
    {
        SQLiteDatabase database = null;
        LsDeviceInfo deviceInfo = null;
        synchronized (DB_LOCK)
        {
            // The whole read happens under the lock, so the close in the finally block cannot
            // close the database while another helper method is using it.
            database = this.getReadableDatabase();
            Cursor cursor = null;
            // Used as the LIMIT clause, so at most one row is read; with no ORDER BY, SQLite
            // decides which row comes first when several were inserted.
            String rsIdx = "1";
            try {
                cursor = database.query(DATABASE_TABLE, new String[] {
                                COLUMN2,    //DEVICE_ID
                                COLUMN3,    //DEVICE_SN
                                COLUMN4,    //DEVICE_ADDRESS
                                COLUMN5,    //DEVICE_TYPE
                                COLUMN7,    //DEVICE_NAME
                                COLUMN8,    //DEVICE_PASSWD
                                COLUMN9,    //DEVICE_BROADCASTID
                                COLUMN10,   //DEVICE_SWVER
                                COLUMN11,   //DEVICE_HWVER
                                COLUMN13,   //DEVICE_FWVER
                                COLUMN14    //DEVICE_SYSID
                        },
                        null, null, null, null, null, rsIdx);
                // An empty table leaves deviceInfo null, which is what the caller gets.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // The object exists before the columns are read, so an exception later in this
                    // block returns it with only the earlier setters applied.
                    deviceInfo = new LsDeviceInfo();
                    // save values
                    deviceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex(COLUMN2)));
                    deviceInfo.setDeviceSn(cursor.getString(cursor.getColumnIndex(COLUMN3)));
                    deviceInfo.setMacAddress(cursor.getString(cursor.getColumnIndex(COLUMN4)));
                    // A SQL NULL here makes equals throw, which the catch below logs.
                    String deviceType = cursor.getString(cursor.getColumnIndex(COLUMN5));
                    String mappedType;
                    // Type names map to two-digit codes, e.g. "PEDOMETER" gives "04" and
                    // "BODY_FAT_SCALE" gives "02"; any other stored value, "08" included, gives
                    // "00".
                    if (deviceType.equals("BLOOD_PRESSURE"))
                    {
                        mappedType = "08";
                    }
                    else if (deviceType.equals("PEDOMETER"))
                    {
                        mappedType = "04";
                    }
                    else if (deviceType.equals("BODY_FAT_SCALE"))
                    {
                        mappedType = "02";
                    }
                    else
                    {
                        mappedType = "00";
                    }
                    // a stored "04" is kept as is, anything else is mapped
                    if (!"04".equals(deviceType))
                    {
                        deviceType = mappedType;
                    }
                    deviceInfo.setDeviceType(deviceType);
                    deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex(COLUMN7)));
                    // Worked round trip: bytes {07,20,d3,01} written by insertUserWristbandInfo
                    // come back reversed as "01d32007", and passwordLittleEndian reverses them
                    // again to "0720d301".
                    byte[] tempByte = cursor.getBlob(cursor.getColumnIndex(COLUMN8));
                    String tempStrBT = byteArrayToHexString(tempByte);
                    deviceInfo.setPassword(passwordLittleEndian(tempStrBT));
                    deviceInfo.setBroadcastID(cursor.getString(cursor.getColumnIndex(COLUMN9)));
                    deviceInfo.setSoftwareVersion(cursor.getString(cursor.getColumnIndex(COLUMN10)));
                    deviceInfo.setHardwareVersion(cursor.getString(cursor.getColumnIndex(COLUMN11)));
                    deviceInfo.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(COLUMN13)));
                    deviceInfo.setSystemId(cursor.getString(cursor.getColumnIndex(COLUMN14)));
                }
            } catch (Exception e) {
                Log.d(TAG, "getUserWristbandInfo error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                // Closing here means each later call reopens the database through
                // getReadableDatabase or getWritableDatabase.
                database.close();
            }
        }
        return deviceInfo;
    }
    //input byte[] output String(16進位), bytes in reverse order
    private static String byteArrayToHexString(byte[] b) {
        // Lowercase digits, so the result is always lowercase hex.
        char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a','b', 'c', 'd', 'e','f'};
        StringBuilder hexStr = new StringBuilder();
        // A NULL blob column throws here, and getUserWristbandInfo's catch handles it.
        int bytLen = b.length;
        int n;
        for (int i=bytLen-1; i>=0; i--)
        {
            // Bytes are signed, so n is negative for values above 0x7f; the mask after the shift
            // keeps only the high nibble, e.g. 0xd3 is -45, and -45 >> 4 is -3, which masks to
            // 0xd.
            n = b[i];
            hexStr.append(chars[n >> 4 & 0xf]).append(chars[n & 0xf]);
        }
        return hexStr.toString();
    }
    // 將字串以位元組為單位前後反轉( ex: input:0720d301 output:01d32007), 非8字元時回傳空字串
    private String passwordLittleEndian(String password)
    {
        // Only an 8-character input, which is 4 bytes, is reordered; any other length, empty
        // included, returns "".
        int pwLen = password.length();
        String resultStr = "";
        switch (pwLen)
        {
            case 8:
                // Takes the pairs at offsets 6, 4, 2, 0, so "0720d301" gives "01", "d3", "20",
                // "07".
                for(int i=6;i>=0;i=i-2)
                {
                    resultStr += password.substring(i, i+2);
                }
                break;

            default:
                break;
        }
        return resultStr;
    }
    //return last update time
    public String getUserWristbandLastUpdate()
    {
        SQLiteDatabase database = null;
        // Returned unchanged when the table is empty or the query fails; a stored SQL NULL returns
        // null instead.
        String deviceInfo = "2009-01-01 00:00:00";
        synchronized (DB_LOCK)
        {
            database = this.getReadableDatabase();
            Cursor cursor = null;
            String rsIdx = "1";
            try {
                cursor = database.query(DATABASE_TABLE, new String[] {
                                COLUMN16},
                        null, null, null, null, null, rsIdx);
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    deviceInfo = cursor.getString(cursor.getColumnIndex(COLUMN16));
                }
            } catch (Exception e) {
                Log.d(TAG, "getUserWristbandLastUpdate error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                database.close();
            }
        }
        return deviceInfo;
    }
    //Delete device list
    public void deleteUserWristbandDevice()
    {
        synchronized (DB_LOCK)
        {
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // Define 'where' part of query.
                String selection = COLUMN5 + " = ?" + " OR " + COLUMN5 + " = ?";
                String[] selectionArgs = {"4", "04"};
                db.delete(DATABASE_TABLE, selection, selectionArgs);
            }
            catch (Exception e) {
                Log.d(TAG, "deleteUserWristbandDevice error: " + e.toString());
                e.printStackTrace();
            }
            finally {
                db.close();
            }
        }
    }
    //delete table
    public void deleteDeviceListTable()
    {
        synchronized (DB_LOCK)
        {
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // A null where clause removes every row, but the table itself remains for later
                // inserts.
                db.delete(DATABASE_TABLE, null, null);
            }
            catch (Exception e) {
                Log.d(TAG, "deleteDeviceListTable error: " + e.toString());
                e.printStackTrace();
            }
            finally {
                db.close();
            }
        }
    }

    /**
     * Each call adds a new row and never replaces one, so rows accumulate unless a delete method
     * runs first.
     */
    public void insertUserWristbandInfo(String lastUpdate, LsDeviceInfo deviceInfo)
    {
        synchronized (DB_LOCK)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // DEVICE_NUM and _id are left out of the column list, so DEVICE_NUM stays NULL and
                // _id is assigned by SQLite.
                String sqlCmd =
                        "INSERT INTO " +
                                DATABASE_TABLE +
                                " ( " +
                                COLUMN2 + ", " +
                                COLUMN3 + ", " +
                                COLUMN4 + ", " +
                                COLUMN5 + ", " +
                                COLUMN6 + ", " +
                                COLUMN7 + ", " +
                                COLUMN8 + ", " +
                                COLUMN9 + ", " +
                                COLUMN10 + ", " +
                                COLUMN11 + ", " +
                                COLUMN12 + ", " +
                                COLUMN13 + ", " +
                                COLUMN14 + ", " +
                                COLUMN15 + ", " +
                                COLUMN16 +
                                " ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                SQLiteStatement statement = db.compileStatement(sqlCmd);
                // The 15 placeholders are bound by position in the same order as the column list
                // above.
                statement.clearBindings();
                // text values are bound as strings; null becomes "null"
                statement.bindString(1, String.valueOf(deviceInfo.getDeviceId()));
                statement.bindString(2, String.valueOf(deviceInfo.getDeviceSn()));
                statement.bindString(3, String.valueOf(deviceInfo.getMacAddress()));
                statement.bindString(4, String.valueOf(deviceInfo.getDeviceType()));
                // Binding the text "null" instead of SQL NULL keeps the insert from being rejected
                // by the NOT NULL constraint on DEVICE_MODELNUM.
                if (deviceInfo.getModelNumber() == null)
                {
                    statement.bindString(5, "null");
                }
                else
                {
                    // getBytes uses the platform default charset to turn the text into the stored
                    // blob.
                    statement.bindBlob(5, deviceInfo.getModelNumber().getBytes());
                }
                statement.bindString(6, String.valueOf(deviceInfo.getDeviceName()));
                // A null password throws inside hexStringToByteArray, so the catch logs it and no
                // row is inserted.
                byte[] passwordData = hexStringToByteArray(deviceInfo.getPassword());
                statement.bindBlob(7, passwordData);
                statement.bindString(8, String.valueOf(deviceInfo.getBroadcastID()));
                statement.bindString(9, String.valueOf(deviceInfo.getSoftwareVersion()));
                statement.bindString(10, String.valueOf(deviceInfo.getHardwareVersion()));
                if (deviceInfo.getManufactureName() == null)
                {
                    statement.bindString(11, "null");
                }
                else
                {
                    statement.bindBlob(11, deviceInfo.getManufactureName().getBytes());
                }
                statement.bindString(12, String.valueOf(deviceInfo.getFirmwareVersion()));
                statement.bindString(13, String.valueOf(deviceInfo.getSystemId()));
                // No String.valueOf here, so a null serial number makes bindString throw and the
                // row is not inserted.
                statement.bindString(14, deviceInfo.getDeviceSn());
                statement.bindString(15, String.valueOf(lastUpdate));
                // The returned rowid is not used.
                statement.executeInsert();
            }
            catch (Exception e) {
                Log.d(TAG, "insertUserWristbandInfo error: " + e.toString());
                e.printStackTrace();
            }
            finally {
                db.close();
            }
        }
    }
    //input String(16進位)  output byte[]
    private static byte[] hexStringToByteArray(String s) {
        int len;
        // An odd-length input drops its last character, e.g. "abc" yields one byte, 0xab.
        if (s.length() % 2 == 0)
            len = s.length();
        else
            len = s.length() - 1;
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Character.digit returns -1 for a character that is not hex, which gives a wrong byte
            // value rather than an exception.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
