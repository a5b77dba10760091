/*
 * Asks the web service to add a customer to a service provider and broadcasts whether it
 * succeeded. onHandleIntent reads the int spid and customerid extras and calls applySPService
 * synchronously with the stored account name and password. It puts the boolean under "ok" on a
 * broadcast with the SPApply.ApplySPService action.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPApply;

public class ApplySPService extends MainService {

    public Handler mHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getInt yields 0 for a missing key, but an intent with no extras at all makes getExtras()
        // return null and this line throws.
        int spid = intent.getExtras().getInt("spid");
        int customerid = intent.getExtras().getInt("customerid");
        Intent i = new Intent();
        i.setAction(SPApply.ApplySPService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Arguments go as customerid then spid, matching applySPService's parameter order rather
        // than the order in which the extras were read.
        i.putExtra("ok", applySPService(customerid, spid));

        sendBroadcast(i);
    }

    /**
     * Returns true only when AddSPCustomerResult parses to the integer 0; any other number, a
     * non-numeric result or any exception during the call leaves false.
     */
    public boolean applySPService(int customerid, int spid) {
        boolean ok = false;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "AddSPCustomer");

            PropertyInfo p0 = new PropertyInfo();// 參數1
            p0.setName("id");
            p0.setValue(userinfo.getUserName());
            request.addProperty(p0);

            PropertyInfo p1 = new PropertyInfo();// 參數2
            p1.setName("password");
            p1.setValue(userinfo.getUserPwd());
            request.addProperty(p1);

            PropertyInfo p2 = new PropertyInfo();// 參數3
            p2.setName("CustomerID");
            p2.setValue(customerid);
            request.addProperty(p2);


            PropertyInfo p3 = new PropertyInfo();// 參數4
            p3.setName("SPID");
            p3.setValue(spid);
            request.addProperty(p3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportGolden httpTransport = new HttpTransportGolden(
                    "https://cloud1.band-service.example/WebService/SP.asmx");
            httpTransport.call("http://tempuri.org/AddSPCustomer",
                    envelope);
            SoapObject soap = (SoapObject) envelope.bodyIn;
            Object resultObj = soap.getProperty("AddSPCustomerResult");
            int result = Integer.valueOf(resultObj.toString());
            if (result == 0) {
                ok = true;
            } else {
                ok = false;
            }


        } catch (Exception exception) {

        }
        return ok;
    }

    /**
     * Runnable that shows mText as a short toast in this service's context; posting it to mHandler
     * runs it on the thread that created the handler.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(ApplySPService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }


}
