/*
 * Downloads the weekly comments text from the SP web service, saves it in the suggestion settings
 * preferences, and broadcasts the service's status code. getWeekComments returns the comments and
 * stores the status in the result field, which onHandleIntent reads afterwards, so that call must
 * come first. The saved text is replaced on every run, with an empty string whenever the status is
 * not "0" or the call fails.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPNewMainPage;

public class GetWeekCommentsService extends MainService {
    public Handler    mHandler;
    /**
     * Set by getWeekComments and read by onHandleIntent. If the call throws before the status is
     * read, it keeps its earlier value, which is null at first.
     */
    public String result; 
    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent intentAction = new Intent();
        intentAction.setAction(SPNewMainPage.GetWeekCommentsService);
        intentAction.addCategory(Intent.CATEGORY_DEFAULT);
        SharedPreferences setting = getSharedPreferences(
                SPNewMainPage.SPSuggestionFragment.SETTINGS_PREF, 0);
        // Runs before result is put on the intent, because getWeekComments is what sets result.
        String WeekCommentsInfoXMLString = getWeekComments();
        setting.edit()
        .putString(SPNewMainPage.SPSuggestionFragment.WEEK_COMMENTS_INFO_XML,
                WeekCommentsInfoXMLString).apply();
        intentAction.putExtra("result", result);
        sendBroadcast(intentAction);
    }
    public String getWeekComments() {
        String strResult = "";
        try {
            SoapObject rpc;
            rpc = new SoapObject("http://tempuri.org/", "GetWeekComments");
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

            HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/SP.asmx");
            hth.call("http://tempuri.org/GetWeekComments", envelope);
            SoapObject body = (SoapObject) envelope.bodyIn;
            result = body.getProperty("GetWeekComments" + "Result").toString();
            // Only status "0" yields comments; any other status leaves strResult empty.
            if (result.equals("0")) {
                String temp = body.getProperty("comments").toString();
                strResult = temp;
            }
            Log.v("GetWeekComments" + "Result", "strResult.length = " + strResult.length());
            // Logcat cuts long lines, so long text is printed in 4000-character pieces. For 9000
            // characters, chunks is 2 and j runs from 0 to 2, printing 0-4000, 4000-8000 and
            // 8000-9000. At exactly 8000 characters the last piece is empty.
            if(strResult.length() > 4000) { // log in chunks of 4000 chars
                int chunks = strResult.length() / 4000;
                for (int j = 0; j <= chunks; j++) {
                    Log.v("GetWeekComments" + "Result", "chunk " + j + " of "
                            + chunks + ":"
                            + (((j + 1) * 4000) >= strResult.length() ? strResult.substring(j * 4000)
                                    : strResult.substring(j * 4000, (j + 1) * 4000)));
                }
            } else {
                Log.i("GetWeekComments" + "Result", "result = " + result + ": " + strResult);
            }
        } catch (Exception e) {
            Log.i("GetWeekComments" + "Result", "GetServiceProviders Exception");
            e.printStackTrace();
        }
        return strResult;
    }
}
