/*
 * Asks the sleep web service for a count and a cost figure tied to the user's recently uploaded
 * sleep records, then broadcasts them. getRecordCountService turns the server ids of records from
 * dbHelper for the last 100 days into a comma-separated string and sends it as strId with
 * GetSleepRecordCount. Only on reply code "0" does it store sleepCount and sleepCost into the
 * count and cost fields. onHandleIntent puts the reply code, count and cost into one broadcast.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;

public class SleepRecordCountService extends MainService {
    public static final String ServerName = SoHappyParameter.appName + "_SLEEP_RECORD_COUNT_SERVICE";
    /**
     * Set only on a "0" reply; otherwise they keep the values from an earlier intent, or null if
     * none.
     */
    private String count;
    private String cost;

    @Override
    public void onHandleIntent(Intent intent) {
        Intent intent1 = new Intent();
        intent1.setAction(ServerName);
        // getRecordCountService is evaluated here, before count and cost are put into the intent.
        // Those fields are filled by that call, so this order has to stay.
        intent1.putExtra("result", getRecordCountService());
        intent1.putExtra("count", count);
        intent1.putExtra("cost", cost);
        sendBroadcast(intent1);
    }


    private String getRecordCountService() {
        String result = "";
        SimpleDateFormat sm = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar c = Calendar.getInstance();
        // The cutoff is 100 days before now, formatted yyyy/MM/dd and passed to dbHelper as the
        // start of the interval.
        c.add(Calendar.DATE, -100);
        String date = sm.format(c.getTime());
        SleepRecord[] sleepRecords = dbHelper.getSleepDataUploadedInTimeIntervalByUserId(userinfo.getUserId(), date);
        StringBuilder builderId = new StringBuilder();
        if (sleepRecords.length != 0) {
            for (int i = 0; i < sleepRecords.length; i++) {
                builderId.append("");
                builderId.append(sleepRecords[i].getServerId());
                // Commas go only between ids, so ids 12, 15 and 20 give "12,15,20". With no
                // records, an empty string is still sent.
                if (i != sleepRecords.length - 1) {
                    builderId.append(",");
                }
            }
        }
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "GetSleepRecordCount");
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
            httpTranst.call("http://tempuri.org/GetSleepRecordCount", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // On an exception, result stays "" and the broadcast carries that empty string as its
            // "result".
            result = resultsRequestSOAP.getProperty("GetSleepRecordCountResult").toString();
            if ("0".equals(result)) {
                count = resultsRequestSOAP.getProperty("sleepCount").toString();
                cost = resultsRequestSOAP.getProperty("sleepCost").toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
