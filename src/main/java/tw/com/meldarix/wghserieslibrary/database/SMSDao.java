/*
 * Stores SMS verification sends and their delivery results in SQLite and answers questions about
 * them: whether another SMS may be sent to a number, whether an entered code matches, and how to
 * translate an error. addRecord returns the verification ID, which addResult later stores as
 * SMSVerificationID. The resend and code checks join the two tables and count only results whose
 * Message is 'OK'. Each method opens the writable database inside a block locked on the interned
 * literal "DB_LOCK", so calls from all instances run one at a time.
 */
package tw.com.meldarix.wghserieslibrary.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.com.meldarix.wghserieslibrary.entity.SMSEntity;
import tw.com.meldarix.wghserieslibrary.entity.SMSResultEntity;

public class SMSDao {

    protected DatabaseHelper dbHelper;

    public SMSDao(DatabaseHelper helper) {
        this.dbHelper = helper;
    }

    public long addRecord(SMSEntity data) {
        long verifyId = 0;
        synchronized ("DB_LOCK") {

            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // The subquery looks for an existing row with the same UTCDateTime, Time, calling code
            // and phone number. If one exists, its ID is reused and the REPLACE overwrites that
            // row, CDT included; otherwise the subquery yields NULL for ID.
            String sql = " INSERT OR REPLACE INTO SMSVerification(ID, UTCDateTime, Time, CountryCallingCode, MobilePhoneNumber, Code, CDT, MDT) " +
                    " VALUES(" +
                    "(SELECT ID FROM SMSVerification WHERE UTCDateTime=? AND Time=? AND CountryCallingCode=? AND MobilePhoneNumber=?)," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "(SELECT DATETIME('now') as utcNow)," +
                    "(SELECT DATETIME('now') as utcNow)" +
                    ")";
            // The first four values bind the subquery's placeholders and the next five bind the
            // inserted columns, so the two groups must stay in this order.
            db.execSQL(sql, new Object[]{
                    String.valueOf(data.getUTCDateTime()), String.valueOf(data.getTime()),
                    String.valueOf(data.getCountryCallingCode()), String.valueOf(data.getMobilePhoneNumber()),
                    String.valueOf(data.getUTCDateTime()), String.valueOf(data.getTime()),
                    String.valueOf(data.getCountryCallingCode()), String.valueOf(data.getMobilePhoneNumber()),
                    String.valueOf(data.getCode())});

            // last_insert_rowid() gives the rowid of this connection's last insert and is repeated
            // once per table row, so only the first row is read. verifyId stays 0 if the table has
            // no rows.
            Cursor cursor = db.rawQuery("SELECT last_insert_rowid() as ID FROM SMSVerification", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                verifyId = cursor.getLong(cursor.getColumnIndex("ID"));
            }
            cursor.close();
            db.close();
        }
        return verifyId;
    }

    public void addResult(SMSResultEntity data) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // CDT and MDT both come from SQLite's current UTC time, and the six bound values fill
            // the remaining columns in order.
            String sql = " INSERT OR REPLACE INTO SMSResult(SMSVerificationID, Supplier, UTCDateTime, Message, Code, Detail, CDT, MDT) " +
                    " VALUES(" +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    "(SELECT DATETIME('now') as utcNow)," +
                    "(SELECT DATETIME('now') as utcNow)" +
                    ")";
            db.execSQL(sql, new Object[]{
                    String.valueOf(data.getSMSVerificationID()), String.valueOf(data.getSupplier()),
                    String.valueOf(data.getUTCDateTime()), String.valueOf(data.getMessage()),
                    String.valueOf(data.getCode()), String.valueOf(data.getDetail())});

            db.close();
        }
    }


    public String getErrMsgTrans(String code, String message, String languageCode) {
        String descripition = null;
        String LUID = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            //step1.get LUID
            Cursor cursor = db.rawQuery(" SELECT *  FROM WghLanguages WHERE Code IN  (?) ;", new String[]{String.valueOf(languageCode)});
            // When the language code is not found, LUID stays null and String.valueOf binds the
            // text "null" in step 2. The method then returns null unless a row with that LUID
            // exists.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                LUID = cursor.getString(cursor.getColumnIndex("LUID"));
            }
            cursor.close();

            //step2.get ErrMsg Trans
            cursor = db.rawQuery("SELECT LUID,Code,Message,Descripition FROM SMSErrCodeTrans " + "WHERE LUID = ? AND Code = ? AND Message = ? ;",
                    new String[]{String.valueOf(LUID), String.valueOf(code), String.valueOf(message)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                descripition = cursor.getString(cursor.getColumnIndex("Descripition"));
            }

            cursor.close();
            db.close();
        }
        return descripition;
    }

    /**
     * Returns 5 when the latest OK send is dated after today. Otherwise it returns 4 after ten OK
     * sends today, 3 after five in the last hour, 2 when fewer than sendInterval minutes have
     * passed since the latest send, and 0 when sending is allowed. The checks are made in that
     * order.
     */
    public int checkResendSMS(String countryCallingCode, String mobilePhoneNumber, int sendInterval) {


        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            //step1.check Is Locked
            Cursor cursor = db.rawQuery(" SELECT  Date(record.UTCDateTime, '+1 days'), date('now'), " +
                    "CASE  WHEN record.UTCDateTime IS NULL THEN 1  WHEN Date(record.UTCDateTime) > date('now') THEN 0  ELSE 2  END AS status " +
                    "FROM SMSVerification AS record  INNER JOIN SMSResult AS result " +
                    "ON record.ID = result.SMSVerificationID " +
                    "WHERE record.ID IN ( SELECT ID FROM SMSVerification  WHERE CountryCallingCode = ? AND MobilePhoneNumber = ? ORDER BY CDT DESC LIMIT 1)  AND result.Message = 'OK' "
                    , new String[]{String.valueOf(countryCallingCode), String.valueOf(mobilePhoneNumber)});
            // Step 1 looks only at the newest record for the number by CDT, and only if it has an
            // OK result. With no such row, isPass stays -1, which allows sending. If several
            // results match, the last row read wins.
            int isPass = -1;
            if (cursor.getCount() > 0)
                while (cursor.moveToNext()) {
                    isPass = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
                }
            cursor.close();
            if(isPass == 2) { //status: 0 = 被鎖住, 1 = 無傳送時間, 2 = 需檢查傳送限制
                //step2.Daily: limit send 10 sms at most
                cursor = db.rawQuery(" SELECT  Date(record.UTCDateTime), Count(Date(record.UTCDateTime)) AS totalCount " +
                        "FROM SMSVerification AS record  INNER JOIN SMSResult AS result ON record.ID = result.SMSVerificationID " +
                        "WHERE record.CountryCallingCode= ? " +
                        "AND record.MobilePhoneNumber = ? AND Date(record.UTCDateTime) = Date('now') AND result.Message = 'OK' " +
                        "GROUP BY Date(record.UTCDateTime)"
                        , new String[]{String.valueOf(countryCallingCode), String.valueOf(mobilePhoneNumber)});
                // Counts today's OK records for the number by UTC date. The GROUP BY returns at
                // most one row, so the loop keeps that single count.
                int limitSendSMSDaily = 0;
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext()) {
                        limitSendSMSDaily = Integer.parseInt(cursor.getString(cursor.getColumnIndex("totalCount")));
                    }
                cursor.close();

                //step3.Hourly: limit send 5 sms at most
                cursor = db.rawQuery(" SELECT  Date(record.UTCDateTime), Count(record.ID)  AS totalCount " +
                        "FROM SMSVerification AS record  INNER JOIN SMSResult AS result  ON record.ID = result.SMSVerificationID " +
                        "WHERE record.CountryCallingCode = ? AND record.MobilePhoneNumber = ? " +
                        "AND record.UTCDateTime >= datetime('now', '-1 hours') AND record.UTCDateTime <= datetime('now') AND result.Message = 'OK' " +
                        "GROUP BY date(record.UTCDateTime) "
                        , new String[]{String.valueOf(countryCallingCode), String.valueOf(mobilePhoneNumber)});
                // The hourly window runs from one hour before now up to now, compared as SQLite
                // datetime text.
                int sendSMSHourly = 0;
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext()) {
                        sendSMSHourly = Integer.parseInt(cursor.getString(cursor.getColumnIndex("totalCount")));
                    }
                cursor.close();

                //step4.check Last send interval
                cursor = db.rawQuery(" SELECT record.UTCDateTime, Datetime(record.UTCDateTime, '+"+ sendInterval +" minutes'), Datetime('now') " +
                        "FROM SMSVerification AS record  INNER JOIN SMSResult AS result " +
                        "ON record.ID = result.SMSVerificationID " +
                        "WHERE record.ID IN ( SELECT ID FROM SMSVerification WHERE CountryCallingCode = ? AND MobilePhoneNumber= ? ORDER BY CDT DESC LIMIT 1 ) " +
                        "AND Datetime(record.UTCDateTime, '+"+ sendInterval +" minutes') <= Datetime('now') AND result.Message = 'OK' "
                        , new String[]{String.valueOf(countryCallingCode), String.valueOf(mobilePhoneNumber)});
                // sendInterval is written into the SQL text as a minute offset, so 3 gives '+3
                // minutes'. Any returned row means the latest OK send is at least that old, and
                // isOverTime becomes 1.
                int isOverTime = 0;
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext()) {
                        isOverTime = 1;
                    }
                cursor.close();

                //判斷回傳errMsg
                if (limitSendSMSDaily >= 10 || sendSMSHourly >= 5 || isOverTime != 1) {
                    // Example: 10 OK sends today and 2 in the last hour give 4 whatever the
                    // interval, while 7 today and 5 this hour give 3.
                    if (limitSendSMSDaily >= 10)
                        return 4;
                    else if (sendSMSHourly >= 5)
                        return 3;
                    else
                        return 2;
                }
                else
                    return 0;
            }
            else if(isPass == -1 || isPass == 1)
                return 0;
            else if(isPass == 0)
                return 5;
            db.close();
            return 0;
        }
    }

    /**
     * Accepts the code only if it exactly equals the Code of the newest record (by CDT) for the
     * number whose OK result time lies within the last five minutes. A null or different code, or
     * no such record, gives false.
     */
    public boolean doVerificationCode(String verificationCode,String countryCallingCode,String mobilePhoneNumber) {
        boolean isVerify = false;
        String emailVerificationCode = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT record.ID,record.Code " +
                    "FROM SMSVerification AS record INNER JOIN SMSResult AS result " +
                    "ON record.ID = result.SMSVerificationID " +
                    "WHERE datetime('now') >= result.UTCDateTime AND datetime('now') <= datetime(result.UTCDateTime, '+5 minutes') AND record.CountryCallingCode = ? AND record.MobilePhoneNumber = ? " +
                    "AND result.Message = 'OK' "
                    + "ORDER BY record.CDT DESC LIMIT 1 "
                    , new String[]{String.valueOf(countryCallingCode), String.valueOf(mobilePhoneNumber)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                emailVerificationCode = cursor.getString(cursor.getColumnIndex("Code"));
            }

            cursor.close();
            db.close();


            if (emailVerificationCode != null) {
                if (emailVerificationCode.equals(verificationCode))
                    isVerify = true;
            }
        }

        return isVerify;
    }



}
