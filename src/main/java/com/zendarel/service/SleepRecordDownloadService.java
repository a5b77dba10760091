/*
 * Downloads the user's sleep records from the sleep web service, saves them locally, and then
 * broadcasts whether the reply code was 0. downloadData sends the comma-separated server ids of
 * records uploaded in the last 100 days as strId with GetSleepRecordsV2. On code 0 it parses the
 * jsonSleep array and adds or updates one local SleepRecord per element. The broadcast action is a
 * constant from Smart_band_sleep_chart, and its "result" extra is a boolean.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.Smart_band_sleep_chart;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;

public class SleepRecordDownloadService extends MainService {
    private static final String TAG = SleepRecordDownloadService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent intent1 = new Intent();
        intent1.setAction(Smart_band_sleep_chart.DownloadJsonSleepRecordService);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        // downloadData runs to completion, including all database writes, before the broadcast is
        // sent.
        intent1.putExtra("result", downloadData());
        sendBroadcast(intent1);
    }

    /**
     * Returns true as soon as the reply code is 0, even if a later JSON element fails to parse. An
     * exception before that point leaves it false.
     */
    private boolean downloadData() {
        boolean result = false;
        SimpleDateFormat sm = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -100);
        String date = sm.format(c.getTime());
        SleepRecord[] sleepRecords = dbHelper.getSleepDataUploadedInTimeIntervalByUserId(userinfo.getUserId(), date);
        StringBuilder builderId = new StringBuilder();
        if (sleepRecords.length != 0) {
            for (int i = 0; i < sleepRecords.length; i++) {
                builderId.append("");
                builderId.append(sleepRecords[i].getServerId());
                if (i != sleepRecords.length - 1) {
                    // Same id list as the count service builds: ids joined by commas, or an empty
                    // string when there are no records.
                    builderId.append(",");
                }
            }
        }
        Log.i(TAG, "length=" + sleepRecords.length + " id=" + builderId);
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "GetSleepRecordsV2");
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
            pi.setName("strId");
            pi.setValue(builderId.toString());
            obj.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = obj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);

            new MarshalDate().register(envelope);
            HttpTransportGolden httpTranst = new HttpTransportGolden("https://api.service.example/WebService/Sleep.asmx");
            httpTranst.debug = false;
            httpTranst.call("http://tempuri.org/GetSleepRecordsV2", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // The code text must parse as an int. A non-numeric value throws, and the method
            // returns false.
            int result2 = Integer.parseInt(resultsRequestSOAP.getProperty("GetSleepRecordsV2" + "Result").toString());
            String jsonSleep = resultsRequestSOAP.getProperty("jsonSleep").toString();

            Log.i(TAG, "result = " + result2 + " " + jsonSleep);
            if (result2 == 0) {
                result = true;
                JSONArray jsonSleepArray = new JSONArray(jsonSleep);
                // The user id is looked up once by user name and used for every stored record.
                int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
                // Walks the array from the last element to the first, so records are stored in the
                // reverse of the order the server lists them.
                for (int i = jsonSleepArray.length() - 1; i >= 0; i--) {
                    if (jsonSleepArray.getJSONObject(i) != null) {
                        int deepMinutes = 0, lightMinutes = 0, awakeMinutes = 0;
                        int serverIdWeb = jsonSleepArray.getJSONObject(i).getInt("serverid");
                        // Every "-" becomes "/", the reverse of the upload's slash-to-dash step
                        // for start and end times.
                        String sleepStartTime = jsonSleepArray.getJSONObject(i).getString("startTime").replace("-", "/");
                        String sleepEndTime = jsonSleepArray.getJSONObject(i).getString("endTime").replace("-", "/");

                        // An empty minute string counts as 0. Any other value must be an int, or
                        // getInt throws, which ends the loop with result already true.
                        if (!jsonSleepArray.getJSONObject(i).getString("deepMinutes").equals("")) {
                            deepMinutes = jsonSleepArray.getJSONObject(i).getInt("deepMinutes");
                        }

                        if (!jsonSleepArray.getJSONObject(i).getString("lightMinutes").equals("")) {
                            lightMinutes = jsonSleepArray.getJSONObject(i).getInt("lightMinutes");
                        }

                        if (!jsonSleepArray.getJSONObject(i).getString("awakeMinutes").equals("")) {
                            awakeMinutes = jsonSleepArray.getJSONObject(i).getInt("awakeMinutes");
                        }
                        String sleepRawData = jsonSleepArray.getJSONObject(i).getString("sleepRawData").replace("-", "/");

                        // Built with local id 0, the looked-up userId and the server id from the
                        // element. Light minutes come before deep minutes in this constructor,
                        // unlike the JSON read order above. addOrUpdateSleepRecord decides between
                        // insert and update.
                        SleepRecord sleepRecord0 = new SleepRecord(0, userId, sleepStartTime, sleepEndTime, lightMinutes, deepMinutes, awakeMinutes, sleepRawData, serverIdWeb, 0);
                        dbHelper.addOrUpdateSleepRecord(sleepRecord0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
