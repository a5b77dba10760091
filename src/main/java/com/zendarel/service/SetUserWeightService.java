/*
 * Fetches the user's measurement info from a SOAP web service and stores a weight value parsed out
 * of the returned markup in the local database, keyed by user name. onHandleIntent calls
 * setServiceInfo, which returns the "measureInfo" property as text, or an empty string if the call
 * fails. Replies that are not blank and not "anyType{}" are split on "<td" and parsed. Any parsing
 * or database failure is shown as a toast posted through mHandler.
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

public class SetUserWeightService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this handler posts to the main looper, and the
        // toast from the catch block in onHandleIntent is shown there.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String result = setServiceInfo();
            String temp[];
            if (result != null && result.trim().length() > 0 && !result.equals("anyType{}")) {
                temp = result.split("<td");
                // Takes the tenth "<td" segment, cuts it at the first "</span>", and keeps the
                // text after the last ">"; a segment such as `><span>65.2</span></td>` yields
                // "65.2". With fewer than ten segments the index throws and the catch shows a
                // toast.
                String weight = temp[9].split("</span>")[0];
                dbHelper.updateUserWeight(userinfo.getUserName(), weight.substring(weight.lastIndexOf(">") + 1));
            }
        } catch (Exception e) {
            mHandler.post(new DisplayToast(e.toString() + "SetUserWeightService"));
        }
    }

    public String setServiceInfo() {
        String result = "";
        try {
            SoapObject obj = new SoapObject("http://tempuri.org/", "GetMeasureInfo");
            // 取得USERID
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            obj.addProperty(pi);
            // 取得密碼
            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            obj.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.bodyOut = obj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(obj);

            HttpTransportGolden httpTranst = new HttpTransportGolden("https://api.service.example/WebService/Measurement.asmx");
            httpTranst.call("http://tempuri.org/GetMeasureInfo", envelope);

            // A null bodyIn, a missing property or a transport error all end in the empty catch,
            // so the empty initial result is returned and onHandleIntent skips the update.
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            result = resultsRequestSOAP.getProperty("measureInfo").toString();
        } catch (Exception ex) {

        }
        return result;
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(SetUserWeightService.this, mText, 2000)
                    .show();
        }
    }

}
