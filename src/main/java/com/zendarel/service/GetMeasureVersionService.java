/*
 * Fetches the server's current measurement-record version and stores it locally as the last server
 * version. onHandleIntent calls getResult, which sends the user name and password to
 * GetMRecordVersion. When the reply code is "0", it passes the reply's Version to
 * dbHelper.addOrUpdateMeasureServerVersion. No broadcast is sent, so other code sees the result
 * only through the stored version that the count and sync services read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeasureVersionService extends MainService {
    private static final String TAG = "GetMeasureVerService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getResult();
    }

    public String getResult() {
        String result;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetMRecordVersion");

            PropertyInfo propertyID = new PropertyInfo();
            propertyID.setName("id");
            propertyID.setValue(userinfo.getUserName());
            request.addProperty(propertyID);

            PropertyInfo propertyPassword = new PropertyInfo();
            propertyPassword.setName("password");
            propertyPassword.setValue(userinfo.getUserPwd());
            request.addProperty(propertyPassword);

            // 110 is ksoap2's SOAP 1.1 version constant.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Marshal datemarshal = new MarshalDate();
            datemarshal.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Measurement.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/" + "GetMRecordVersion", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // Get the GetMRecordVersionResult
            result = resultRequestSOAP.getProperty("GetMRecordVersion" + "Result").toString();
            Log.i(TAG, "result =" + result);
            // Only "0" writes the version, and any other code leaves the stored version untouched.
            if (result.equals("0")) {
                // is 0, then get the version
                String version = resultRequestSOAP.getProperty("Version").toString();
                dbHelper.addOrUpdateMeasureServerVersion(version);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            // Exceptions are logged and reported as "1", and the stored version stays as it was.
            result = "1";
        }
        return result;
    }
}
