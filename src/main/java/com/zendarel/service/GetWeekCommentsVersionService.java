/*
 * Asks the WeekComment web service for the latest weekly comments version and broadcasts it
 * together with the caller's local version, so the receiver can compare the two. The caller names
 * the broadcast action in the "action" extra. Without that extra the request is still made, but
 * nothing is broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWeekCommentsVersionService extends MainService {
    private static final String TAG = "GetWCVersionService";
    /**
     * Written only when the service answers "0". Otherwise it keeps its earlier value, initially
     * empty, and that value is what gets broadcast.
     */
    private String latestVersion = "";


    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onHandleIntent(Intent workIntent) {
        // Echoed back unchanged; this service does not compare versions itself.
        String localVersion = workIntent.getStringExtra("localVersion");
        String action = workIntent.getStringExtra("action");
        // Returns the service status, or "" if the call throws before the status is read.
        String result = getWeekCommentsVersion();
        // Creates an Intent for broadcasting

        if(action != null) {
            Intent localIntent = new Intent();
            // The action is taken from the "action" extra of the request
            localIntent.setAction(action);
            // Adds Intent.CATEGORY_DEFAULT to the Intent
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("result", result);
            localIntent.putExtra("localVersion", localVersion);
            localIntent.putExtra("latestVersion", latestVersion);
            sendBroadcast(localIntent);
        }
    }
    public String  getWeekCommentsVersion() {
        String result = "";
        try {
            SoapObject rpc;

            rpc = new SoapObject("http://tempuri.org/", "GetWeekCommentVersion");
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("id");
            propertyInfo.setValue(userinfo.getUserName());
            rpc.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(userinfo.getUserPwd());
            rpc.addProperty(propertyInfo);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/WeekComment.asmx"); 
            hth.call("http://tempuri.org/GetWeekCommentVersion", envelope);
            SoapObject body = (SoapObject) envelope.bodyIn;

            result = body.getProperty("GetWeekCommentVersion" + "Result").toString();
            Log.d(TAG, "result: " + result);
            if (result.equals("0")) {
                latestVersion = body.getProperty("version").toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "getWeekCommentsVersion error: " + e.toString());
            e.printStackTrace();
        }
        return result;
    }
}
