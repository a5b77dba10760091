/*
 * Sends one AddUserKeyByUserA2 SOAP request for each incoming intent and reports the reply by
 * broadcast. onHandleIntent copies the device id, serial, user key, PasswordForApp hex text and
 * LastUpdated extras. It passes them, with the stored account name and password, to callService.
 * It then broadcasts the returned string under the NewCalneZaRecord.AddUserKeyByUserA2_Service
 * action. callService runs synchronously, so the broadcast always carries its final value, which
 * is the empty string after any failure.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

public class AddUserKeyByUserA2Service extends MainService {

    public String strMessgae;
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // new Handler() binds to the Looper of the thread running onCreate, which for a service is
        // the main thread.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String Device_id = intent.getStringExtra("DeviceId");
        String Device_sn = intent.getStringExtra("DeviceSN");
        String User_key = intent.getStringExtra("UserKey");
        String strRssi = intent.getStringExtra("PasswordForApp");
        String date = intent.getStringExtra("LastUpdated");
        Intent i = new Intent();
        i.setAction(NewCalneZaRecord.AddUserKeyByUserA2_Service);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The call blocks until the reply is parsed or fails, so the result extra added next is
        // already final.
        String result = callService(i,Device_id,Device_sn,User_key,strRssi,date);
        i.putExtra("result", result);
        Log.d("mira", "A2 service result= "+result);


        sendBroadcast(i);
    }


    /**
     * Builds the request with seven named parameters in a fixed order, posts it, and returns the
     * AddUserKeyByUserA2Result property as text; every exception is caught and logged, leaving the
     * initial empty string as the result.
     */
    public String callService(Intent intent, String Device_id, String Device_sn, String User_key,String strRssi,String date) {
        String a ="";

        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "AddUserKeyByUserA2");

            PropertyInfo p = new PropertyInfo();// 參數1
            p.setName("userAccount");
            p.setValue(userinfo.getUserName());
            request.addProperty(p);

            PropertyInfo p1 = new PropertyInfo();// 參數2
            p1.setName("password");
            p1.setValue(userinfo.getUserPwd());
            request.addProperty(p1);


            PropertyInfo p2 = new PropertyInfo();// 參數3
            p2.setName("DeviceId");
            p2.setValue(Device_id);
            request.addProperty(p2);

            PropertyInfo p3 = new PropertyInfo();// 參數4
            p3.setName("DeviceSN");
            p3.setValue(Device_sn);
            request.addProperty(p3);

            PropertyInfo p4 = new PropertyInfo();// 參數5
            p4.setName("UserKey");
            p4.setValue(User_key);
            request.addProperty(p4);

            // The extra is parsed as hexadecimal and narrowed to int, so "ff" is sent as 255 and
            // "ffffffff" (4294967295) wraps to -1; null or non-hex text throws
            // NumberFormatException and ends the call with an empty result.
            long ltemp = Long.parseLong(strRssi, 16);
            int nRssi = (int) ltemp;
            PropertyInfo p5 = new PropertyInfo();// 參數6
            p5.setName("PasswordForApp");
            p5.setValue(nRssi);
            request.addProperty(p5);

            PropertyInfo p6 = new PropertyInfo();// 參數7
            p6.setName("LastUpdated");
            p6.setValue(date);
            request.addProperty(p6);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            // dotNet makes ksoap2 qualify the parameters with the request namespace, as .NET ASMX
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden httpTransport = new HttpTransportGolden("https://cloud1.band-service.example/WebService/SP.asmx");
            // debug has to be on before call so that responseDump, logged below, holds the raw
            // reply.
            httpTransport.debug = true;
            httpTransport.call("http://tempuri.org/AddUserKeyByUserA2", envelope);
            Log.i("test","ResponseDump: " + httpTransport.responseDump);
            // If the reply body is not a SoapObject, the cast throws and the catch returns the
            // empty string.
            SoapObject soap = (SoapObject)envelope.bodyIn;

            a = soap.getProperty("AddUserKeyByUserA2Result").toString();


        } catch (Exception exception) {
            Log.i("test",exception.toString());
        }

        return a;
    }


}
