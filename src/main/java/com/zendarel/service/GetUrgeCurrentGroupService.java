/*
 * Asks the Cheering.asmx SOAP service for the signed-in user's current group and broadcasts the
 * answer. For each request, onHandleIntent builds a callback intent, setServiceInfo fills it from
 * the GetCurrentGroup reply using the userinfo credentials from MainService, and the intent is
 * broadcast whether or not the call worked.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

//取得當前群組
public class GetUrgeCurrentGroupService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the thread that runs onCreate, so it is bound to that thread's looper.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it_CallBack = new Intent();
        it_CallBack.setAction(SoHappyParameter.appName + "_GET_URGECURRENTGROUP_SERVICE");
        it_CallBack.addCategory(Intent.CATEGORY_DEFAULT);


        // Must come before sendBroadcast because it writes the extras into this intent; if the
        // call fails, the broadcast goes out with only the action and category.
        setServiceInfo(it_CallBack);

        sendBroadcast(it_CallBack);
    }

    public void setServiceInfo(Intent intent) {
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetCurrentGroup");
            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            id.setValue(userinfo.getUserName());
            rpc.addProperty(id);

            PropertyInfo password = new PropertyInfo();
            password.setName("password");
            password.setValue(userinfo.getUserPwd());
            rpc.addProperty(password);



            // Uses a SOAP 1.0 envelope, where the sibling services use SOAP 1.1.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden ht = new HttpTransportGolden("https://ws.service.example/WebService/Cheering.asmx");

            ht.call("http://tempuri.org/GetCurrentGroup", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            // Extras are added one at a time, so an exception partway through leaves the receiver
            // with the earlier extras and none of the later ones.
            intent.putExtra("result", result.getProperty("GetCurrentGroupResult").toString());
            intent.putExtra("groupIdF", result.getProperty("groupIdF").toString());
            intent.putExtra("groupName", result.getProperty("groupName").toString());
            intent.putExtra("pwd", result.getProperty("Pwd").toString());



        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
