/*
 * Deletes one blood-glucose record on the SOAP service by its server id and broadcasts the outcome
 * under GLU_refresh_swipe_list.DeleteBGRecordService. getResult sends DeleteRecordV2 with the
 * inherited userinfo credentials. When the reply is "0", it updates the local row through dbHelper
 * with status D rather than removing it.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.GLU_refresh_swipe_list;

public class DeleteBGRecordService extends MainService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra gives null, which fails inside getResult and is reported as "1".
        BloodGlucoseData bg = intent.getParcelableExtra("bg");

        // Broadcast the delete result to the registered receiver
        Intent i = new Intent();
        i.setAction(GLU_refresh_swipe_list.DeleteBGRecordService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("result", getResult(bg));
        sendBroadcast(i);
    }

    private String getResult(BloodGlucoseData bg) {
        String strResult = "";

        try {

            par.getClass();
            par.getClass();
            SoapObject request = new SoapObject("http://tempuri.org/",
                    "DeleteRecordV2");

            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("id");
            propertyInfo.setValue(userinfo.getUserName());
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(userinfo.getUserPwd());
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName("bSServerId");
            // The server identifies the record by the id stored on upload, not by the local
            // recordId.
            propertyInfo.setValue(bg.getServerId());
            request.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate md = new MarshalDate();
            md.register(envelope);

            par.getClass();
            HttpTransportGolden ht = new HttpTransportGolden("https://api.records.example/WebService/BloodSugar.asmx");
            ht.debug = false;
            par.getClass();
            ht.call("http://tempuri.org/DeleteRecordV2", envelope);
            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            par.getClass();
            // Reads DeleteRecordV2Result, and only "0" changes local data.
            strResult = resultRequestSOAP
                    .getProperty("DeleteRecordV2" + "Result").toString();

            Log.i("DeleteBGRecordService", "result = " + strResult);

            /*
             * Mark the local record as deleted once the server returns 0
             */
            if (strResult.equals("0")) {
                bg.setStatus("D");
                // The record is updated rather than deleted, keyed by its own recordId.
                dbHelper.updateGluRecord(bg, bg.getRecordId());
            }

        } catch (Exception e) {
            // Any exception, including a null bg or a reply without the result property, yields
            // "1", unlike the empty string the add services return.
            strResult = "1";
            Log.i("DeleteBGRecordService", e.toString());
        }

        return strResult;
    }
}
