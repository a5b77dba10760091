/*
 * Asks the GetServiceProviders_v2 SOAP method for the signed-in user's service-provider list and
 * reports the outcome as a broadcast. onHandleIntent builds the outgoing intent first and lets
 * getServiceProviders fill its extras, so the broadcast goes out after the web call ends, whether
 * or not the call succeeded. The request carries the inherited userinfo credentials and a language
 * code taken from the device locale.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPNewMainPage;

public class GetSPService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate so it is bound to the thread that runs the service lifecycle
        // callbacks, which lets a posted Runnable such as DisplayToast run on that thread.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent bintent = new Intent();
        bintent.setAction(SPNewMainPage.SPMainFragment.GetSPService);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);

        // The returned list is not used here; receivers read it from the "infoxml" extra that this
        // call places on bintent.
        getServiceProviders(bintent);
        sendBroadcast(bintent);
    }

    /**
     * Fills bintent in place and returns the provider list text, or an empty string when the
     * result code is not 0 or any step throws.
     */
    public String getServiceProviders(Intent bintent) {
        String spList = "";

        try {
            //Create request
            SoapObject request = new SoapObject("http://tempuri.org/", "GetServiceProviders_v2");

            //User ID
            PropertyInfo propInfo = new PropertyInfo();
            propInfo.setName("id");
            Log.i("GetServiceProvidersResult","UserName ="+userinfo.getUserName());
            propInfo.setValue(userinfo.getUserName());
            request.addProperty(propInfo);

            //User pwd
            propInfo = new PropertyInfo();
            propInfo.setName("password");
            propInfo.setValue(userinfo.getUserPwd());
            request.addProperty(propInfo);

            //set language
            propInfo = new PropertyInfo();
            propInfo.setName("language");
            // Maps the default locale to a server language code: zh with TW gives zh-tw, zh with
            // CN gives zh-cn, and en or th pick their own code. Anything else, such as zh with HK,
            // falls back to en-us.
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
                propInfo.setValue("zh-tw");
            } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                propInfo.setValue("zh-cn");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                propInfo.setValue("en-us");
            } else if (Locale.getDefault().getLanguage().equals("th")) {
                propInfo.setValue("th-th");
            } else {
                propInfo.setValue("en-us");
            }
            request.addProperty(propInfo);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            //Web method call
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/SP.asmx");
            androidHttpTransport.call("http://tempuri.org/GetServiceProviders_v2", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // A non-numeric result throws here before the "result" extra is set, so receivers then
            // get a broadcast with neither extra.
            int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetServiceProviders_v2Result").toString());
            Log.d("tracer0627","GetServiceProviders_v2Result="+result);
            bintent.putExtra("result", resultsRequestSOAP.getProperty("GetServiceProviders_v2Result").toString());
            // Only code 0 carries an SPList; any other code leaves "infoxml" unset and spList
            // empty.
            if (result == 0) {
                spList = resultsRequestSOAP.getProperty("SPList").toString();
                bintent.putExtra("infoxml", spList);
            }
            Log.i("GetServiceProvidersResult","result ="+result+":"+spList);
        } catch (Exception e) {
            Log.i("GetServiceProvidersResult","GetServiceProviders Exception");
        }
        return spList;
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(GetSPService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
