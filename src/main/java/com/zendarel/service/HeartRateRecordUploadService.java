/*
 * Uploads each locally stored heart-rate day record that is marked as not yet uploaded, one SOAP
 * call per record. For each record, uploadRecordToService chooses between add and update and sends
 * the date, the value array and the server id. On success it writes the server id and last-update
 * time the server returns back to the local database. The shared result field gathers failures,
 * and onHandleIntent broadcasts it once every record has been tried. isUploading is set before the
 * loop and cleared only after the broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;

/**
 * Sends every heart-rate day record not yet uploaded for the current user. New records are added
 * and the others updated, then the outcome is broadcast under ServerName.
 */
public class HeartRateRecordUploadService extends MainService {
    private static final String TAG = HeartRateRecordUploadService.class.getSimpleName();

    public static final String ServerName = SoHappyParameter.appName + "_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";

    /**
     * True only while onHandleIntent is running.
     */
    public static boolean isUploading = false;
    /**
     * Starts as "0" and is overwritten by each failing record's code or exception text, so the
     * broadcast carries the last failure, or "0" if every record succeeded.
     */
    private String result = "0";

    @Override
    protected void onHandleIntent(Intent intent) {
        isUploading = true;

        for (HeartRateRecord heartRateRecord : dbHelper.getNotUploadHeartRateRecordByUserId(userinfo.getUserId())) {
            uploadRecordToService(heartRateRecord);
        }

        Intent intent1 = new Intent();
        intent1.setAction(ServerName);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        intent1.putExtra("result", result);
        sendBroadcast(intent1);

        isUploading = false;
    }

    /**
     * A server id of 0 means the day has never been added on the server. On code "0" the record
     * takes the server id and last-update time the server answers.
     */
    private void uploadRecordToService(HeartRateRecord heartRateRecord) {
        // The method name also builds the SOAPAction and the response property, for example
        // "AddHeartRateRecord" gives "AddHeartRateRecordResult".
        String method = heartRateRecord.getServerId() == 0 ? "AddHeartRateRecord" : "UpdateHeartRateRecord";
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", method);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserAccount");
            pi.setValue(userinfo.getUserName());
            obj.addProperty(pi);
            pi = new PropertyInfo();
            pi.setName("Password");
            pi.setValue(userinfo.getUserPwd());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("RecordTime");
            // The stored date uses slashes and the server takes dashes.
            pi.setValue(heartRateRecord.getHeartRateDate().replace("/", "-"));
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("HR");
            pi.setValue(heartRateRecord.getHeartRateValueArray());
            obj.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("ServerId");
            pi.setValue(heartRateRecord.getServerId());
            obj.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = obj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);

            new MarshalDate().register(envelope);
            HttpTransportGolden httpTranst = new HttpTransportGolden("https://cloud1.records-server.example/WebService/HeartRate.asmx");
            httpTranst.debug = false;
            httpTranst.call("http://tempuri.org/" + method, envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            String result2 = resultsRequestSOAP.getProperty(method + "Result").toString();
            Log.d(TAG, method + " result = " + result2);
            if ("0".equals(result2)) {
                String serverId = resultsRequestSOAP.getProperty("ServerId").toString();
                // The server's dashes are turned back into slashes to match the local date format.
                String lastUpdated = resultsRequestSOAP.getProperty("LastUpdated").toString().replace("-", "/");
                // Stores the server id and time on the local row so that later runs send this day
                // as an update.
                dbHelper.updateJsonHeartRateRecordLastUpdate(String.valueOf(heartRateRecord.getHeartRateRecordId()), serverId, "0", lastUpdated);
            } else {
                result = result2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text itself becomes the broadcast result, so a listener can tell it
            // apart from a server code.
            result = e.toString();
        }
    }
}
