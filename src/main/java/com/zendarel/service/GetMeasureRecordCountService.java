/*
 * Asks the measurement web service how many measurement records are newer than the locally stored
 * version, then broadcasts the answer. getResult sends the user name, password and the last server
 * version from dbHelper. When the reply code is "0", it stores the reply's jsonMCount and
 * jsonMCost in the recordCount and costTime fields. onHandleIntent then copies the code and those
 * two fields into a broadcast with the serviceName action.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeasureRecordCountService extends MainService {
    private static final String TAG = "GetMRCountService";

    /**
     * Receivers must register for this exact text, which is SoHappyParameter.appName followed by
     * the suffix.
     */
    public static final String serviceName = SoHappyParameter.appName + "_" + "GET_MEASURE_RECORD_COUNT_BY_VERSION_SERVICE";

    /**
     * Set only when the server returns "0". Otherwise they keep what an earlier call stored, or
     * stay null if no call did.
     */
    private String recordCount;
    private String costTime;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction(serviceName);
        // getResult must run before the two fields are read, and the argument order here makes
        // sure it does.
        i.putExtra("result", getResult());
        i.putExtra("recordCount", recordCount);
        i.putExtra("costTime", costTime);
        sendBroadcast(i);
    }

    public String getResult() {
        String result;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetMRecordCountByVersion");

            PropertyInfo propertyID = new PropertyInfo();
            propertyID.setName("id");
            propertyID.setValue(userinfo.getUserName());
            request.addProperty(propertyID);

            PropertyInfo propertyPassword = new PropertyInfo();
            propertyPassword.setName("password");
            propertyPassword.setValue(userinfo.getUserPwd());
            request.addProperty(propertyPassword);

            PropertyInfo propertyVersion = new PropertyInfo();
            propertyVersion.setName("version");
            // The server counts records relative to this stored version.
            propertyVersion.setValue(dbHelper.getMeasureLastServerVersion());
            request.addProperty(propertyVersion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Marshal datemarshal = new MarshalDate();
            datemarshal.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Measurement.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/" + "GetMRecordCountByVersion", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // Get the GetMRecordCountByVersionResult
            result = resultRequestSOAP.getProperty("GetMRecordCountByVersion" + "Result").toString();
            Log.i(TAG, "result = " + result);
            // "0" is the only code that fills the count and cost. Any other reply code is returned
            // as it is.
            if (result.equals("0")) {
                // is 0, then get the count and the cost
                recordCount = resultRequestSOAP.getProperty("jsonMCount").toString();
                costTime = resultRequestSOAP.getProperty("jsonMCost").toString();
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            // Any exception, whether from the network call or from reading the reply, is reported
            // as "1".
            result = "1";
        }
        return result;
    }
}
