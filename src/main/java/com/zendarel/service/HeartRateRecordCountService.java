/*
 * Counts the heart-rate day records the phone lacks on the server and fetches the cost to download
 * them, in one SOAP call. onHandleIntent asks getRecordCountService for the result code, which
 * also fills the count and cost fields, and then broadcasts all three. The request carries the
 * account credentials and a JSON list of the server ids and last-update times of the phone's
 * records from the last 100 days.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;

/**
 * Asks the server how many heart-rate day records of the last 100 days the phone lacks, and what a
 * download costs. It sends the server ids and last-update times the phone holds, and broadcasts
 * the result code with count and cost.
 */
public class HeartRateRecordCountService extends MainService {
    public static final String ServerName = SoHappyParameter.appName + "_HEART_RATE_RECORD_COUNT_SERVICE";
    /**
     * Set only when the server answers "0"; otherwise each keeps whatever value it held before.
     */
    private String count;
    private String cost;

    @Override
    public void onHandleIntent(Intent intent) {
        Intent intent1 = new Intent();
        intent1.setAction(ServerName);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        // Java evaluates this argument before the two putExtra calls below, so count and cost are
        // already filled in when they are read.
        intent1.putExtra("result", getRecordCountService());
        intent1.putExtra("count", count);
        intent1.putExtra("cost", cost);
        sendBroadcast(intent1);
    }

    private String getRecordCountService() {
        String result = "";
        Calendar c = Calendar.getInstance();
        // Moves the lower bound 100 days back from now; it is formatted with slashes, yyyy/MM/dd,
        // for the local query.
        c.add(Calendar.DATE, -100);
        String minDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
        HeartRateRecord[] heartRateRecords = dbHelper.getHeartRateDataInTimeIntervalByUserId(userinfo.getUserId(), minDate, "");
        JSONArray jsonArray = new JSONArray();
        for (HeartRateRecord heartRateRecord : heartRateRecords) {
            // A server id of 0 marks a record the server has never stored, so only records the
            // server already knows are reported.
            if (heartRateRecord.getServerId() != 0) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("HRId", String.valueOf(heartRateRecord.getServerId()));
                    // Local times use slashes and the server expects dashes, so every slash
                    // becomes a dash.
                    j.put("LastUpdated", heartRateRecord.getLastUpdate().replace("/", "-"));
                    jsonArray.put(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "HeartRateRecordCount");
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserAccount");
            pi.setValue(userinfo.getUserName());
            obj.addProperty(pi);
            pi = new PropertyInfo();
            pi.setName("Password");
            pi.setValue(userinfo.getUserPwd());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("jsonHRandLastUpdated");
            // When no record qualifies, an empty string is sent instead of the text "[]".
            pi.setValue(jsonArray.length() > 0 ? jsonArray.toString() : "");
            obj.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = obj;
            // The ksoap2 dotNet flag makes parameters serialize in the namespace-qualified form
            // that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);
            // Registers date marshalling so that java.util.Date values in the envelope can be
            // serialized.
            new MarshalDate().register(envelope);

            HttpTransportGolden httpTranst = new HttpTransportGolden("https://cloud1.records-server.example/WebService/HeartRate.asmx");
            httpTranst.debug = false;
            httpTranst.call("http://tempuri.org/HeartRateRecordCount", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // Result code "0" means success, and only then does the response carry count and cost
            // properties.
            result = resultsRequestSOAP.getProperty("HeartRateRecordCountResult").toString();
            if ("0".equals(result)) {
                count = resultsRequestSOAP.getProperty("count").toString();
                cost = resultsRequestSOAP.getProperty("cost").toString();
            }
        } catch (Exception ex) {
            // Any failure, such as a network error, a non-SoapObject body or a missing property,
            // ends here, and the method returns "" unless a result had already been read.
            ex.printStackTrace();
        }
        return result;
    }
}
