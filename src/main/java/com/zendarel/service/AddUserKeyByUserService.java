/*
 * Registers a user key for a device through the AddUserKeyByUser SOAP call and broadcasts the
 * outcome together with device details taken from the reply. onHandleIntent reads the same five
 * extras as the A2 variant and calls callService. It then adds the result, the strMac and strFW
 * fields, and the serial and date it was given. callService fills strMac and strFW as a side
 * effect, so it must run before those extras are read. Because they are instance fields, a failed
 * or non-zero reply leaves whatever an earlier intent stored, or null.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

public class AddUserKeyByUserService extends MainService {

    /**
     * Written only by callService when the result code is "0"; when the array has several entries,
     * the last one wins.
     */
    public String strMac,strFW;
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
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
        i.setAction(NewCalneZaRecord.AddUserKeyByUser_Service);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Must come before the Mac and FW extras below, since this call is what sets those fields.
        String result = callService(i,Device_id,Device_sn,User_key,strRssi,date);
        i.putExtra("result", result);
        i.putExtra("Mac", strMac);
        i.putExtra("FW", strFW);
        i.putExtra("SN", Device_sn);
        i.putExtra("date", date);
        Log.d("mira", "add user key service result= "+result);


        sendBroadcast(i);
    }


    /**
     * Returns the AddUserKeyByUserResult text, or an empty string if an exception is thrown before
     * that property is read.
     */
    public String callService(Intent intent, String Device_id, String Device_sn, String User_key,String strRssi,String date) {
        String a ="";

        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "AddUserKeyByUser");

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

            // A null or non-hex PasswordForApp still throws from the parse below, aborting the
            // request with an empty result.
            int nRssi = 0;
            // the hex input is still parsed, but 0 is always sent
            Long.parseLong(strRssi, 16);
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
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden httpTransport = new HttpTransportGolden("https://cloud1.band-service.example/WebService/SP.asmx");
            httpTransport.debug = true;
            httpTransport.call("http://tempuri.org/AddUserKeyByUser", envelope);
            Log.i("test","ResponseDump: " + httpTransport.responseDump);
            SoapObject soap = (SoapObject)envelope.bodyIn;
            Log.e("bodyIn","bodyIn");

            // a is assigned before jsonString is read, so a missing jsonString or bad JSON still
            // returns the code while leaving strMac and strFW unchanged.
            a = soap.getProperty("AddUserKeyByUserResult").toString();
            String strResult = soap.getProperty("jsonString").toString();
            // Only code "0" leads to parsing jsonString as an array of objects with mac and fw
            // keys; for example [{"mac":"A","fw":"1"},{"mac":"B","fw":"2"}] leaves strMac as B and
            // strFW as 2.
            if(a.equals("0")){
                JSONArray jsonArray = new JSONArray(strResult);
                Log.e("jsonarr","length = "+ jsonArray.length());
                if(jsonArray.length()>0){
                    for(int i =0; i< jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws when a key is absent, which ends parsing in the catch,
                        // so values from an earlier entry may remain.
                        strMac = jsonObject.getString("mac");
                        strFW = jsonObject.getString("fw");				//get Firmware version fw

                    }
                }




            }



        } catch (Exception exception) {
            Log.i("test",exception.toString());
        }

        return a;
    }


}
