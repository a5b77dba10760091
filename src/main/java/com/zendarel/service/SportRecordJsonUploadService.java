/*
 * onHandleIntent builds a memo string from the app name, app version, device brand, model, SDK
 * level and wristband device id. It then runs uploadData and broadcasts the string that method
 * returns. uploadData works in three stages on the inherited dbHelper. First it rounds each
 * pending record's time to the end of its hour and removes rows that merge into another. Next it
 * rereads the pending records and groups them into one JSON array per date. Finally it sends each
 * group and writes the returned server ids back to the matching rows. The static isUploading flag
 * is true for the span of one onHandleIntent call.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

/**
 * Sends pending sport records as JSON arrays, one per date, through AddRingRecords. It then stores
 * the returned server ids and broadcasts a "0" or "1" result, or the error of a failed request, on
 * ServerName.
 */
public class SportRecordJsonUploadService extends MainService {
    private static final String TAG = SportRecordJsonUploadService.class.getSimpleName();
    /**
     * Action string of the result broadcast. It is prefixed with the app name, so receivers must
     * register for this exact value.
     */
    public static final String ServerName = SoHappyParameter.appName + "_UPLOAD_JSON_SPORT_RECORD_SERVICE";
    /**
     * Public and static, so any code in the process can read it. It is true from the start of
     * onHandleIntent until uploadData returns.
     */
    public static boolean isUploading = false;

    public SportRecordJsonUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isUploading = true;
        String userName;
        // Stays empty when the package lookup fails, so the memo is still built.
        String versionName = "";
        PackageManager pm = getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // This local helper is used only to read the device id. Any failure, including missing
            // wristband info, leaves userName empty.
            WristbandDatabaseHelper dbHelper = new WristbandDatabaseHelper(this);
            userName = dbHelper.getUserWristbandInfo().getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            userName = "";
        }

        // Example: app name "X", version "1.2", brand "B", model "M", SDK 30 and device "D" give
        // "X_1.2 B M 30 D", which is sent as the memo parameter.
        String phoneInfo = SoHappyParameter.appName + "_"
                + versionName + " "
                + Build.BRAND + " "
                + Build.MODEL + " "
                + Build.VERSION.SDK_INT + " "
                + userName;
        // These extras are only fallbacks. uploadData replaces both with the first pending
        // record's values whenever any record is pending.
        String sportType = intent.getStringExtra("SportType");
        String automeasure = intent.getStringExtra("AutoMeasure");
        String uploadResult = uploadData(phoneInfo, sportType, automeasure);
        isUploading = false;

        Intent mIntent = new Intent();
        mIntent.setAction(ServerName);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.putExtra("result", uploadResult);
        sendBroadcast(mIntent);
    }

    /**
     * Each stage has its own try block. A failure while rounding times still lets grouping and
     * sending run on whatever the database then returns.
     */
    private String uploadData(String phoneInfo, String newSportType, String automeasure) {
        // Stays "0" when nothing is pending, on success, on exceptions before the requests, and on
        // results other than "1". It becomes "1" once any batch returns "1", or the exception's text
        // once a request throws.
        String resultString = "0";
        //當小時出現重複的記錄
        try {
            SportRecord[] sportRecord = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null, "Y");
            for (SportRecord tempSptRecord : sportRecord) {
                String time = tempSptRecord.getRecordTime();
                Log.d(TAG, "SportRecord Id = " + tempSptRecord.getSportRecordId()
                        + " Time = " + time
                        + " Steps = " + tempSptRecord.getfootsteps());
                // Keeps the text before the first colon and appends the hour's last second.
                // Example: "YYYY/MM/DD 14:23:10" becomes "YYYY/MM/DD 14:59:59".
                tempSptRecord.setRecordTime(time.split(":")[0] + ":59:59");
                String newId = dbHelper.addOrUpdateSportRecord(tempSptRecord);
                // When the returned id is neither "0" nor this record's own id, the rounded record
                // was stored under another row, so this row is deleted as a duplicate.
                if (!newId.equals("0") && !newId.equals(String.valueOf(tempSptRecord.getSportRecordId()))) {
                    dbHelper.deleteSportRecord(tempSptRecord);
                    Log.d(TAG, "deleteSportRecord Id = " + tempSptRecord.getSportRecordId()
                            + " Steps = " + tempSptRecord.getfootsteps());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<SportRecord> sptList = new ArrayList<>();
        try {
            //將未上傳資料進行轉換為json陣列
            String dateTime = "";
            // Reread after the rounding stage so that deleted duplicates and rewritten times are
            // reflected here.
            SportRecord[] sportRecord = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId(), null, "Y");
            JSONArray jsonArray = new JSONArray();
            for (SportRecord tempSptRecord : sportRecord) {
                // dateTime is empty only for the first record. That record opens the first array
                // and sets the sport type and auto-measure values used for every batch.
                if (dateTime.equals("")) {
                    newSportType = tempSptRecord.getSportType();
                    automeasure = tempSptRecord.getautomeasure();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The JSON time uses dashes instead of slashes. The times in the server's
                        // reply are converted back below before they are matched to local rows.
                        jsonObject.put("recordTime", tempSptRecord.getRecordTime().replace("/", "-"));
                        jsonObject.put("footSteps", String.valueOf(tempSptRecord.getfootsteps()));
                        jsonObject.put("sportMinutes", String.valueOf(tempSptRecord.getRunMinutes()));
                        jsonObject.put("distance", tempSptRecord.getdistance());
                        jsonObject.put("calorie", String.valueOf((int) tempSptRecord.getCalorie()));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Records are grouped by the text before the first space. A date forms one
                    // batch only if its records arrive consecutively, so a date split across the
                    // query result produces several batches.
                    if (tempSptRecord.getRecordTime().split(" ")[0].equals(dateTime)) {
                        // 如果日期一樣則繼續寫入同一個json
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("recordTime", tempSptRecord.getRecordTime().replace("/", "-"));
                            jsonObject.put("footSteps", String.valueOf(tempSptRecord.getfootsteps()));
                            jsonObject.put("sportMinutes", String.valueOf(tempSptRecord.getRunMinutes()));
                            jsonObject.put("distance", tempSptRecord.getdistance());
                            jsonObject.put("calorie", String.valueOf((int) tempSptRecord.getCalorie()));
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 如果日期不一樣則產生新的json陣列
                        Log.d(TAG, "jsonArray=" + jsonArray.toString());
                        // On a date change, the finished array is wrapped in a SportRecord and
                        // queued, and its JSON is read back later with getTextRemark. A fresh
                        // array then starts with the current record.
                        String jsonStr = jsonArray.toString();
                        SportRecord mSportRecord = new SportRecord(newSportType, jsonStr, automeasure);
                        sptList.add(mSportRecord);
                        jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("recordTime", tempSptRecord.getRecordTime().replace("/", "-"));
                            jsonObject.put("footSteps", String.valueOf(tempSptRecord.getfootsteps()));
                            jsonObject.put("sportMinutes", String.valueOf(tempSptRecord.getRunMinutes()));
                            jsonObject.put("distance", tempSptRecord.getdistance());
                            jsonObject.put("calorie", String.valueOf((int) tempSptRecord.getCalorie()));
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Updated after every record, so each record is compared with the date of the one
                // before it.
                dateTime = tempSptRecord.getRecordTime().split(" ")[0];
            }
            Log.d(TAG, "jsonArray=" + jsonArray.toString());
            // Flushes the last group. An empty array means nothing was pending, which leaves
            // sptList empty so no request is sent.
            if (!jsonArray.toString().equals("[]")) {
                String jsonStr = jsonArray.toString();
                SportRecord mSportRecord = new SportRecord(newSportType, jsonStr, automeasure);
                sptList.add(mSportRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "sptList length = " + sptList.size());

        // Sends one AddRingRecords call per date group, so records from two dates make two calls.
        // Every call sends the same newSportType and automeasure values.
        for (SportRecord tempSptRecord : sptList) {
            try {
                String uploadData = tempSptRecord.getTextRemark();
                SoapObject request = new SoapObject("http://tempuri.org/", "AddRingRecords"); //建立SoapObject物件
                //2.SoapObject主要屬性設定
                //2-1.加入屬性
                PropertyInfo piId = new PropertyInfo(); //建立PropertyInfo物件上傳使用者帳號
                piId.setName("id");//變數名稱
                piId.setValue(userinfo.getUserName());
                request.addProperty(piId);
                PropertyInfo piPassword = new PropertyInfo(); //建立PropertyInfo物件上傳使用者密碼
                piPassword.setName("password");//變數名稱
                piPassword.setValue(userinfo.getUserPwd());
                request.addProperty(piPassword);
                PropertyInfo piSportType = new PropertyInfo(); //建立PropertyInfo物件上傳運動類型
                piSportType.setName("sportType");//變數名稱
                piSportType.setValue(newSportType);
                request.addProperty(piSportType);
                PropertyInfo piRecordData = new PropertyInfo(); //建立PropertyInfo物件上傳紀錄資料
                piRecordData.setName("recordData");//變數名稱
                piRecordData.setValue(uploadData);
                request.addProperty(piRecordData);
                PropertyInfo piMemo = new PropertyInfo(); //建立PropertyInfo物件上傳手機品牌型號系統版號
                piMemo.setName("memo");//變數名稱
                piMemo.setValue(phoneInfo);
                request.addProperty(piMemo);
                PropertyInfo piAutomeasure = new PropertyInfo(); //建立PropertyInfo物件上傳是否為手動或自動上傳
                piAutomeasure.setName("autoMeasure");//變數名稱
                piAutomeasure.setValue(automeasure);
                request.addProperty(piAutomeasure);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new MarshalDate().register(envelope);//針對DateTime型別進行Mapping
                //2-2.建立傳輸物件
                HttpTransportGolden mHttpTransportGolden = new HttpTransportGolden("https://cloud1.fitband.example/WebService/Sport.asmx");
                mHttpTransportGolden.debug = false;

                //3.開始連線,寫入參數.
                mHttpTransportGolden.call("http://tempuri.org/AddRingRecords", envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                // The result is compared as text. Values other than "0" and "1" change nothing and
                // leave resultString as it was.
                String result = response.getProperty("AddRingRecordsResult").toString();
                //0:上傳成功 其他:上傳失敗
                if (result.equals("0")) {
                    // storedRecords must hold a JSON array. Otherwise the cast throws and the
                    // exception text becomes the result. Each entry's time is mapped back to the
                    // local format; for example, "YYYY-MM-DDT14:59:59" becomes "YYYY/MM/DD
                    // 14:59:59". That time, together with the serverId, is passed to
                    // updateJsonSportRecord with "0".
                    String getJsonStr = response.getProperty("storedRecords").toString();
                    JSONArray jsonarray = (JSONArray) new JSONTokener(getJsonStr).nextValue();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonData = jsonarray.getJSONObject(i);
                        String mRecordTime = jsonData.getString("recordTime");
                        mRecordTime = mRecordTime.replace("-", "/");
                        mRecordTime = mRecordTime.replace("T", " ");
                        String recordId = jsonData.getString("serverId");
                        dbHelper.updateJsonSportRecord(mRecordTime, recordId, "0");
                    }
                } else if (result.equals("1")) {
                    resultString = "1";
                    //伺服器回傳 1 時記錄錯誤日誌
                    String mAppName = "Android" + "/" + ClassNameInfo.appName;
                    // The log file is named after the current time down to the millisecond. It
                    // holds the phone info and the rejected JSON, is saved under "errorLog", and
                    // is then handed to callAddAppLogService with the same name.
                    String mLocalFiles = "Log_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + ".txt";
                    String content = CommonFunction.getPhoneInfo(SportRecordJsonUploadService.this) + "\n";
                    content += uploadData + "\n";
                    String message = "AddRingRecords" + " return 1(Exception)";
                    commfunc.saveFileToInternalStorage(this, "errorLog", mLocalFiles, content);
                    commfunc.callAddAppLogService(SportRecordJsonUploadService.this, message, "errorLog", mAppName, mLocalFiles, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // resultString is never reset. A later batch returning "1" or throwing overwrites
                // it, so the value returned comes from the last failing batch.
                resultString = e.toString();
            }
            try {
                // Waits 50 ms after each batch, whether or not it succeeded. An interrupt is only
                // printed, and the loop continues.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        return resultString;
    }

}
