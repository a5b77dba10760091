/*
 * Deletes one weight record on the server and, if the server confirms, flags the matching local
 * rows as deleted. onHandleIntent takes the record from the "wgt" parcelable extra and passes it
 * to getResult. It then broadcasts the returned code in the "result" extra, under the action
 * constant from wgt_refresh_swipe_list. getResult makes a SOAP DeleteRecordV2 call to the
 * measurement service with the account credentials from userinfo and the record's server id. On
 * success it updates the database through the inherited dbHelper.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_refresh_swipe_list;

public class DeleteWeightRecordService extends MainService {
    private  final static String TAG = "DeleteWeightRecordService";
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {

        Intent statusIntent;
        WeightRecord wgt = (WeightRecord) startIntent.getParcelableExtra("wgt");//inside provided object

        statusIntent = new Intent();
        statusIntent.setAction(wgt_refresh_swipe_list.DeleteWeightRecordService);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // getResult is evaluated before sendBroadcast, so the code is known before sending. "0"
        // means deleted, other server codes pass through unchanged, and any exception, including a
        // null record from a missing extra, gives "1".
        statusIntent.putExtra("result", getResult(wgt));//return result to intent as string.
        sendBroadcast(statusIntent);
    }

    public String getResult(WeightRecord wgt) {
        String strResult;

        try{
            SoapObject rpc = new SoapObject("http://tempuri.org/", "DeleteRecordV2");
            PropertyInfo p1 = new PropertyInfo();
            p1.setName("id");
            p1.setValue(userinfo.getUserName());
            rpc.addProperty(p1);

            PropertyInfo p2 = new PropertyInfo();
            p2.setName("password");
            p2.setValue(userinfo.getUserPwd());
            rpc.addProperty(p2);

            PropertyInfo p3 = new PropertyInfo();
            // This service names the parameter "MServerId", while the blood pressure delete uses
            // "bPServerId"; the name must match what this endpoint's DeleteRecordV2 declares.
            p3.setName("MServerId");
            p3.setValue(wgt.getServerID());
            rpc.addProperty(p3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            MarshalDate marshalDate =new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud.records.example/WebService/Measurement.asmx");
            ht.debug = false;

            ht.call("http://tempuri.org/" + "DeleteRecordV2", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            strResult   = resultRequestSOAP.getProperty("DeleteRecordV2" + "Result").toString();
            Log.i(TAG, "result = " + strResult);

            // mark the local record as deleted once the server confirms
            if (strResult.equals("0")) {
                // Unlike the blood pressure delete, the local rows are found by measurement date
                // and user name rather than by record id. Every local row sharing that date and
                // user gets status "D", not only the one passed in.
                dbHelper.updateWeightRecordStatusByDate(wgt.getDate(), wgt.getUserName(), "D");
            }

        } catch (Exception e) {
            // Network, SOAP, cast or null failures all end here and are reported as "1".
            Log.d(TAG,e.toString());
            strResult = "1";
        }
        return strResult;
    }
}
