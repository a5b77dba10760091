/*
 * Downloads the user's measurement unit settings from the Measurement web service, stores them in
 * the MeasureUnit shared preferences, and then broadcasts the service's status code. getData
 * returns "404" if the call fails before a status is read; otherwise it returns the code the
 * service sent. Only a "0" code changes the preferences, and when the service sends no settings,
 * all five units are reset to 0.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUserSettingService extends MainService {
    public static final String ServiceName = SoHappyParameter.appName + "_GET_USER_SETTING_SERVICE";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent intentAction = new Intent();
        intentAction.setAction(ServiceName);
        intentAction.addCategory(Intent.CATEGORY_DEFAULT);
        intentAction.putExtra("result", getData());
        sendBroadcast(intentAction);
    }

    public String getData() {
        // Kept only when an exception occurs before the status line below is reached.
        String result = "404"; //req error
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetUserSettingV3");
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("id");
            propertyInfo.setValue(userinfo.getUserName());
            rpc.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(userinfo.getUserPwd());
            rpc.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            new MarshalDate().register(envelope);

            HttpTransportGolden httpTransport = new HttpTransportGolden("https://cloud.service.example/WebService/Measurement.asmx");
            httpTransport.debug = false;
            httpTransport.call("http://tempuri.org/GetUserSettingV3", envelope);
            SoapObject body = (SoapObject) envelope.bodyIn;

            // Once set, the status stays even if the settings below fail to parse, so "0" can be
            // broadcast while the preferences keep their old values.
            result = body.getProperty("GetUserSettingV3" + "Result").toString();
            if (result.equals("0")) { // 以"0"判斷成功與否
                String jsonUserSetData = body.getProperty("jsonUserSetData").toString();

                // jsonUserSetData 紀錄使用者個人化設定值，無資料時各單位設為0
                SharedPreferences pref = getSharedPreferences("MeasureUnit", MODE_PRIVATE);
                // "anyType{}" is how ksoap2 renders an element with no content, meaning the user
                // has no saved settings.
                if (jsonUserSetData.equals("anyType{}")) {
                    pref.edit().putInt("bpUnit", 0).apply();
                    pref.edit().putInt("gluUnit", 0).apply();
                    pref.edit().putInt("weightUnit", 0).apply();
                    pref.edit().putInt("heightUnit", 0).apply();
                    pref.edit().putInt("temperatureUnit", 0).apply();

                } else {
                    JSONArray jsonArray = new JSONArray(jsonUserSetData);

                    // All five values are parsed from the first array element before any is
                    // written. A missing key or a non-numeric value therefore throws and leaves
                    // every stored unit unchanged.
                    int bpUnit = Integer.parseInt(jsonArray.getJSONObject(0).getString("SetBloodPressure"));
                    int gluUnit = Integer.parseInt(jsonArray.getJSONObject(0).getString("SetGlucose"));
                    int weightUnit = Integer.parseInt(jsonArray.getJSONObject(0).getString("SetWeight"));
                    int heightUnit = Integer.parseInt(jsonArray.getJSONObject(0).getString("SetHeight"));
                    int temperatureUnit = Integer.parseInt(jsonArray.getJSONObject(0).getString("SetTemperature"));

                    // These are the same five keys that the empty case resets, so readers find one
                    // set of keys either way.
                    pref.edit().putInt("bpUnit", bpUnit).apply();
                    pref.edit().putInt("gluUnit", gluUnit).apply();
                    pref.edit().putInt("weightUnit", weightUnit).apply();
                    pref.edit().putInt("heightUnit", heightUnit).apply();
                    pref.edit().putInt("temperatureUnit", temperatureUnit).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
