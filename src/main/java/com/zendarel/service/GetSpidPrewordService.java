/*
 * Looks up a provider's ID, serial number, prefix word and short name for a serial passed in as
 * the "shNameSN" extra, using the GetSpidPreword SOAP method. getInfo stores the decoded values in
 * instance fields, and onHandleIntent reads those fields after it returns to fill the broadcast,
 * so the two must run in that order. No user credentials are sent with this request.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xmlpull.v1.XmlPullParserException;

public class GetSpidPrewordService extends MainService {
    public Handler mHandler;
    private final String TAG = "GetSpidPrewordService";
    /**
     * Filled by getInfo from the first JSON entry. Nothing clears them, so when a later lookup
     * fails they keep the values from an earlier intent handled by this instance.
     */
    private String spid;
    private String serialNO;
    private String prefixWord;
    private String shortName;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent bintent = new Intent();
        bintent.setAction("GetSpidPrewordService");
        bintent.addCategory(Intent.CATEGORY_DEFAULT);

        String result = getInfo(intent);
        bintent.putExtra("result", result);
        bintent.putExtra("spid", spid);
        bintent.putExtra("serialNO", serialNO);
        bintent.putExtra("prefixWord", prefixWord);
        bintent.putExtra("shortName", shortName);
        sendBroadcast(bintent);
    }

    public String getInfo(Intent intent) {
        String result = "";
        String jsonSpidPreword = "";
        final String getFavorite = "GetSpidPreword";
        // The extra key and the SOAP property name are both "shNameSN"; a missing extra gives a
        // null property value.
        String shNameNS = intent.getStringExtra("shNameSN");
        //Create request
        SoapObject request = new SoapObject("http://tempuri.org/", getFavorite);

        PropertyInfo propInfo = new PropertyInfo();
        propInfo.setName("shNameSN");
        propInfo.setValue(shNameNS);
        request.addProperty(propInfo);

        Log.d("tracer", "序號 = " + shNameNS);
        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //Web method call
        HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/SpidPrefixWord.asmx");
        // Transport and XML errors are only printed here; reading the body below then decides the
        // outcome.
        try {
            androidHttpTransport.call("http://tempuri.org/" + getFavorite, envelope);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        SoapObject resultsRequestSOAP = null;
        // Any failure reading the response, including an absent or non-SOAP body, sets the code to
        // "404", which skips JSON parsing.
        try {
            resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            result = resultsRequestSOAP.getProperty(getFavorite + "Result").toString();
        } catch (Exception e) {
            result = "404";
            e.printStackTrace();
        }

        if (result.equals("0")) {
            jsonSpidPreword = resultsRequestSOAP.getProperty("jsonSpidPreword").toString();
            Log.d(TAG, "jsonSpidPreword = " + jsonSpidPreword);
            try {
                // Only the first array element is used. An empty array or a missing key throws
                // JSONException, leaving some of the fields unset while result stays "0".
                JSONArray jsonArray = new JSONArray(jsonSpidPreword);
                spid = jsonArray.getJSONObject(0).getString("SPID");
                serialNO = jsonArray.getJSONObject(0).getString("SerialNo");
                prefixWord = jsonArray.getJSONObject(0).getString("PrefixWord");
                shortName = jsonArray.getJSONObject(0).getString("SPShortName");
                Log.d(TAG, "Result = " + result + " spid = " + spid + " serialNo = " + serialNO + " prefixWord = " + prefixWord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
