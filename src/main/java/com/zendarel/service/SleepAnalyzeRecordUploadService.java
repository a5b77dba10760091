/*
 * Uploads the current user's not-yet-uploaded sleep records to a SOAP sleep service and broadcasts
 * one result when the pass ends. A record whose server id is 0 is first sent with
 * AddSleepRecordsV4; if that reply carries code "3" and a server id, the record takes that id and
 * is sent again with UpdateSleepRecords. A record that already has an id goes straight to the
 * update call. Code "0" from either call marks the local row through updateJsonSleepRecord, and
 * code "1" saves an error log file and reports it. Failures from both calls collect in the shared
 * result field, which becomes the broadcast's "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;

public class SleepAnalyzeRecordUploadService extends MainService {
    private static final String TAG = SleepAnalyzeRecordUploadService.class.getSimpleName();

    /**
     * Action string of the completion broadcast, prefixed with the app name so receivers can
     * filter on it.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_SLEEP_ANALYZE_RECORD_UPLOAD_SERVICE";

    /**
     * Static so other code can see whether a pass is in progress; it is set true before the loop
     * and false only after the broadcast.
     */
    public static boolean isUploading = false;
    /**
     * Stays "0" unless a call returns code "1" or throws. Nothing in this class sets it back to
     * "0".
     */
    private String result = "0";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isUploading = true;

        // Records are handled one at a time in the order dbHelper returns them, and each call
        // builds its own request and transport.
        for (SleepRecord sleepRecord : dbHelper.getNotUploadSleepRecordByUserId(userinfo.getUserId())) {
            if (sleepRecord.getServerId() == 0) {
                String serverId = addRecordToService(sleepRecord);
                Log.d(TAG, "AddSleepRecords serverId = " + serverId);
                // An empty id means the add reply was not code "3". On "0" addRecordToService has
                // already stored the returned server id locally; on "1", any other code, or an
                // exception, nothing more is sent for this record in this pass.
                if (!"".equals(serverId)) {
                    // The returned id text must be a decimal integer, for example "1234" becomes
                    // 1234. It is then sent as the serverId property of the update call.
                    sleepRecord.setServerId(Integer.parseInt(serverId));
                    updateRecordToService(sleepRecord);
                }
            } else {
                updateRecordToService(sleepRecord);
            }
            try {
                // Waits 50 ms between records, so the requests go out one after another with a
                // short gap. An interrupt only prints the stack trace, and the loop continues.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intent1 = new Intent();
        intent1.setAction(ServiceName);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        // If any call in this pass failed, this carries "1" or an exception's text. A later
        // failure overwrites an earlier one, so only the last failure is reported.
        intent1.putExtra("result", result);
        sendBroadcast(intent1);

        isUploading = false;
    }

    /**
     * Sends one record with AddSleepRecordsV4 and returns the server id only when the reply code
     * is "3". Every other outcome returns the empty string. On code "0" it writes the returned
     * serverId into the local row itself and does not hand it back.
     */
    private String addRecordToService(SleepRecord sleepRecord) {
        String serverId = "";
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "AddSleepRecordsV4");
            // 取得USERID
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            obj.addProperty(pi);
            // 取得密碼
            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            obj.addProperty(pi);

            // 上傳資料
            pi = new PropertyInfo();
            pi.setName("startTime");
            // Replaces every "/" with "-" and every space with "T", so a stored value with
            // slash-separated date parts and a space before the time is sent in dash-and-T form.
            // The end time below gets the same treatment.
            pi.setValue(sleepRecord.getSleepStartTime().replace("/", "-").replace(" ", "T"));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("endTime");
            pi.setValue(sleepRecord.getSleepEndTime().replace("/", "-").replace(" ", "T"));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("deepMinutes");
            pi.setValue(sleepRecord.getDeepMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("lightMinutes");
            pi.setValue(sleepRecord.getLightMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("awakeMinutes");
            pi.setValue(sleepRecord.getAwakeMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("sleepRawData");
            // Every "/" becomes "-" and every backslash is removed. SleepRecordDownloadService
            // turns the dashes back into slashes when it stores downloaded raw data.
            pi.setValue(sleepRecord.getSleepRawData().replace("/", "-").replace("\\", ""));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("MacAddress");
            // Both device fields, this one and DeviceType, go out as empty strings on every add
            // and update.
            pi.setValue("");
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("DeviceType");
            pi.setValue("");
            obj.addProperty(pi);

            // SOAP 1.1 with dotNet set, plus MarshalDate registered for date values; the same
            // setup is repeated in the update call.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = obj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);

            new MarshalDate().register(envelope);
            HttpTransportGolden httpTranst = new HttpTransportGolden("https://api.service.example/WebService/Sleep.asmx");
            httpTranst.debug = false;
            httpTranst.call("http://tempuri.org/AddSleepRecordsV4", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // The reply code property is named after the method plus "Result", and its value picks
            // the branch below. Codes other than "0", "3" and "1" change nothing.
            String result2 = resultsRequestSOAP.getProperty("AddSleepRecordsV4" + "Result").toString();
            if ("0".equals(result2)) {
                String serverIdWeb = resultsRequestSOAP.getProperty("serverId").toString();
                // Passes the local record id, the server id from the reply and the flag "0" to
                // updateJsonSleepRecord.
                dbHelper.updateJsonSleepRecord(String.valueOf(sleepRecord.getSleepRecordId()), serverIdWeb, "0");
            } else if ("3".equals(result2)) {
                serverId = resultsRequestSOAP.getProperty("serverId").toString();
            } else if ("1".equals(result2)) {
                result = "1";
                String serviceName = "Android/" + ClassNameInfo.appName;
                // The file name is "Log_" plus the current time to the millisecond plus ".txt".
                // Locale.US keeps the digits ASCII whatever the device language.
                String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date());
                String fileName = "Log_" + date + ".txt";
                String requestString = obj.toString();
                String userPwd = userinfo.getUserPwd();
                if (userPwd != null && userPwd.length() > 0) {
                    // keep the password out of the error log
                    requestString = requestString.replace(userPwd, "***");
                }
                String errorString = CommonFunction.getPhoneInfo(this) + "\n" + requestString + "\n";

                String message = "AddSleepRecordsV4" + " return 1(Exception)";
                // The dump, phone info followed by the masked request, is saved under "errorLog".
                // callAddAppLogService is then given the same folder and file name.
                commfunc.saveFileToInternalStorage(this, "errorLog", fileName, errorString);
                commfunc.callAddAppLogService(this, message, "errorLog", serviceName, fileName, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null bodyIn or a missing reply property, stores its text
            // in result, and the method returns "".
            result = e.toString();
        }
        return serverId;
    }

    /**
     * Sends the full record plus its serverId with UpdateSleepRecords. On code "0" it marks the
     * local row with the record's own server id and "0"; on "1" it writes the same kind of error
     * log as the add call. Any other code is only logged. The outcome reaches onHandleIntent only
     * through the result field.
     */
    private void updateRecordToService(SleepRecord sleepRecord) {
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "UpdateSleepRecords");
            // 取得USERID
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            obj.addProperty(pi);
            // 取得密碼
            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            obj.addProperty(pi);

            // 上傳資料
            pi = new PropertyInfo();
            pi.setName("startTime");
            pi.setValue(sleepRecord.getSleepStartTime().replace("/", "-").replace(" ", "T"));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("endTime");
            pi.setValue(sleepRecord.getSleepEndTime().replace("/", "-").replace(" ", "T"));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("deepMinutes");
            pi.setValue(sleepRecord.getDeepMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("lightMinutes");
            pi.setValue(sleepRecord.getLightMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("awakeMinutes");
            pi.setValue(sleepRecord.getAwakeMinutes());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("sleepRawData");
            pi.setValue(sleepRecord.getSleepRawData().replace("/", "-").replace("\\", ""));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("MacAddress");
            pi.setValue("");
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("DeviceType");
            pi.setValue("");
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("serverId");
            // The server id must already be set here. From onHandleIntent it is either the stored
            // id or the one just returned by the add call.
            pi.setValue(sleepRecord.getServerId());
            obj.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = obj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);

            new MarshalDate().register(envelope);
            HttpTransportGolden httpTranst = new HttpTransportGolden("https://api.service.example/WebService/Sleep.asmx");
            httpTranst.debug = false;
            httpTranst.call("http://tempuri.org/UpdateSleepRecords", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            String result2 = resultsRequestSOAP.getProperty("UpdateSleepRecords" + "Result").toString();
            Log.d(TAG, "UpdateSleepRecords result = " + result2);
            if ("0".equals(result2)) {
                dbHelper.updateJsonSleepRecord(String.valueOf(sleepRecord.getSleepRecordId()), String.valueOf(sleepRecord.getServerId()), "0");
            } else if ("1".equals(result2)) {
                result = "1";
                String serviceName = "Android/" + ClassNameInfo.appName;
                String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date());
                String fileName = "Log_" + date + ".txt";
                String requestString = obj.toString();
                String userPwd = userinfo.getUserPwd();
                if (userPwd != null && userPwd.length() > 0) {
                    // keep the password out of the error log
                    requestString = requestString.replace(userPwd, "***");
                }
                String errorString = CommonFunction.getPhoneInfo(this) + "\n" + requestString + "\n";

                String message = "UpdateSleepRecords" + " return 1(Exception)";
                commfunc.saveFileToInternalStorage(this, "errorLog", fileName, errorString);
                commfunc.callAddAppLogService(this, message, "errorLog", serviceName, fileName, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = e.toString();
        }
    }
}
