/*
 * Uploads the raw sleep records held in a local temporary table to a SOAP web service, one at a
 * time, and broadcasts a single result string when the batch is done. For each record the server
 * accepts, callService writes the server's id back to that record in the local table. The public
 * static isUploading flag is set true when onHandleIntent starts, so other code can check whether
 * an upload is under way. It is cleared only after the broadcast has been sent.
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

import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;

public class AddOriginalSleepRecordsService extends MainService
{
    private static final String TAG = AddOriginalSleepRecordsService.class.getSimpleName();
    public static final String ServerName = SoHappyParameter.appName + "_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";
    public static boolean isUploading = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        isUploading = true;
        Intent i = new Intent();
        i.setAction(ServerName);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        String result = callService();

        //result : "0":call service successed  "1":input data error  "":unknown error
        i.putExtra("result", result);
        sendBroadcast(i);
        isUploading = false;
    }

    // 逐筆上傳暫存的原始睡眠紀錄，成功後記下伺服器編號
    public String callService(){
        // Only the outcome of the last record survives, because each iteration overwrites result.
        // With records A then B, A failing and B returning "0" broadcasts "0", and an empty table
        // broadcasts an empty string.
        String result = "";
        // Reads the temporary records for the current user id, passing 0 as the second argument;
        // the for-each needs a non-null array.
        A5SleepRecord[] sleepRecords = dbHelper.getA5SleepRecordTemp(userinfo.getUserId(),0);
        for(A5SleepRecord sleepRecord : sleepRecords) {
            try {
                SoapObject soapObjoect = new SoapObject("http://tempuri.org/", "AddOriginalSleepRecords");

                PropertyInfo info = new PropertyInfo();
                info.setName("id");
                info.setValue(userinfo.getUserName());
                soapObjoect.addProperty(info);

                info = new PropertyInfo();
                info.setName("password");
                info.setValue(userinfo.getUserPwd());
                soapObjoect.addProperty(info);

                info = new PropertyInfo();
                info.setName("Utc");
                info.setValue(sleepRecord.getSleepUTC());
                soapObjoect.addProperty(info);

                info = new PropertyInfo();
                info.setName("OriginalSleeps");
                info.setValue(sleepRecord.getSleepArray());
                soapObjoect.addProperty(info);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.bodyOut = soapObjoect;
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(soapObjoect);

                MarshalDate md = new MarshalDate();
                md.register(soapEnvelope);

                HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/Sleep.asmx");
                transport.debug = false;
                transport.call("http://tempuri.org/AddOriginalSleepRecords", soapEnvelope);

                SoapObject object = (SoapObject) soapEnvelope.bodyIn;
                result = object.getProperty("AddOriginalSleepRecords" + "Result").toString();

                Log.d(TAG, "result = " + result);
                // The server id is stored only when the result is "0"; any other code leaves the
                // local record as it was.
                if ("0".equals(result)) {
                    String serverId = object.getProperty("serverId").toString();
                    dbHelper.updateA5SleepRecordTempServerId(sleepRecord.getSleepId(), serverId);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On an exception, result becomes the exception text rather than an empty string,
                // and the loop moves on to the next record.
                result = ex.toString();
            }
            try {
                // Pauses 50 ms after every request, including after the last record and after a
                // failed one.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
