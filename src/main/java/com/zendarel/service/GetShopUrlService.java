/*
 * Fetches a shop URL for the signed-in user from the GetShopUrl SOAP method and broadcasts it.
 * onHandleIntent passes the outgoing intent to callService, which adds the ShopUrl extra on
 * success. It then stores the returned result code as the "result" extra before sending.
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

import tw.com.lanritro.MyMainPage;

public class GetShopUrlService extends MainService {
    public Handler mHandler;
    public String strMessgae;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent bintent = new Intent();
        bintent.setAction(MyMainPage.GetShopUrlService);
        bintent.addCategory("android.intent.category.DEFAULT");

        String result = callService(bintent);
        // Set even after a failure, in which case receivers see an empty string.
        bintent.putExtra("result", result);

        sendBroadcast(bintent);
    }

    /**
     * Returns the raw GetShopUrlResult text, or an empty string when the call or response parsing
     * throws; the caught exception is only printed.
     */
    public String callService(Intent intent) {
        String result = "";
        try {
            //Create request
            SoapObject request = new SoapObject("http://tempuri.org/", "GetShopUrl");

            //User ID
            PropertyInfo propInfo = new PropertyInfo();
            propInfo.setName("id");
            propInfo.setValue(userinfo.getUserName());
            request.addProperty(propInfo);

            //User pwd
            propInfo = new PropertyInfo();
            propInfo.setName("password");
            propInfo.setValue(userinfo.getUserPwd());
            request.addProperty(propInfo);

            Log.d("GetShopUrlService", "id = " + userinfo.getUserName());

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers ksoap2's date marshaller with the envelope so that date values can be
            // serialized and parsed.
            MarshalDate marshal = new MarshalDate();
            marshal.register(envelope);

            //Web method call
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://soap.service.example/WebService/Shop.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/GetShopUrl", envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            result = resultsRequestSOAP.getProperty("GetShopUrl" + "Result").toString();

            // The URL is read only for result code 0; other codes reach receivers with "result"
            // set and no ShopUrl.
            if( result.equals("0") ) {
                intent.putExtra("ShopUrl", resultsRequestSOAP.getPrimitivePropertySafelyAsString("url"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
