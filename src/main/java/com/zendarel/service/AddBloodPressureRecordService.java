/*
 * Uploads blood-pressure readings to a SOAP web service and broadcasts the outcome under
 * serviceName. onHandleIntent passes the parcelable array to uploadData, which calls AddRecordV4
 * once per reading. uploadDataV6 does the same against AddRecordV6, sending AVI and API values and
 * an empty place but no typeID. Both read credentials from the inherited userinfo, write the
 * server-assigned id back through the inherited dbHelper on a "0" reply, and return only the last
 * reply string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddBloodPressureRecordService extends MainService {

    private static final String TAG = "AddBpRecordService";
    /**
     * Used as the broadcast action, so receivers must register for this exact string; the
     * SoHappyParameter.appName prefix ties it to that app name.
     */
    public static final String serviceName = SoHappyParameter.appName + "_ADD_BLOOD_PRESSURE_RECORD_SERVICE";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Parcelable[] bpDataArray = intent.getParcelableArrayExtra("bpDataArray");

        Intent i = new Intent();
        i.setAction(serviceName);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The upload finishes before the broadcast is sent, and the result extra holds what
        // uploadData returned: the last record's reply, or empty on failure.
        i.putExtra("result", uploadData(bpDataArray));
        sendBroadcast(i);
    }

    public String uploadData(Parcelable[] bpDataArray) {
        // Remains empty for an empty array, because no call is made.
        String strResult = "";

        // The length is read here, outside the try, so a null array throws out of uploadData
        // instead of producing an empty result.
        Log.i(TAG, "enter ADDBPRecordUploadService : length = " + bpDataArray.length);

        try {

            for (Parcelable parcelable : bpDataArray) {

                // Each element must be a BloodPressureData; any other type throws
                // ClassCastException, which the catch below handles.
                BloodPressureData myBP = (BloodPressureData) parcelable;

                // Captured before any setter runs and later passed to updateBpRecord as the key
                // for the local row.
                int recordId = myBP.getRecordId();
                // Turns a slash-and-space date into dash-and-T form: the slashes between date
                // parts become dashes and the space before the time becomes T.
                String recordTime = myBP.getDate().replace("/", "-").replace(" ", "T");

                par.getClass();
                par.getClass();
                SoapObject request = new SoapObject("http://tempuri.org/", "AddRecordV4");

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("id");
                propertyInfo.setValue(userinfo.getUserName());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("password");
                propertyInfo.setValue(userinfo.getUserPwd());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("MacAddress");
                propertyInfo.setValue(myBP.getMacAddress());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("DeviceType");
                propertyInfo.setValue(myBP.getDeviceType());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("autoMeasure");
                propertyInfo.setValue(myBP.getAutoMeasure());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("recordTime");
                propertyInfo.setValue(recordTime);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("systolic");
                propertyInfo.setValue(Integer.valueOf(myBP.getSBP()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("diastolic");
                propertyInfo.setValue(Integer.valueOf(myBP.getDBP()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("pulse");
                propertyInfo.setValue(Integer.valueOf(myBP.getPulse()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("typeID");
                // The V4 request always sends typeID 0, whatever the record holds.
                propertyInfo.setValue(0);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("memo");
                propertyInfo.setValue(myBP.getRemark());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("irregularPulseDetectionFlag");
                propertyInfo.setValue(myBP.getIRPDFlag());
                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                // dotNet makes ksoap2 shape the request for an ASP.NET .asmx service like the one
                // called below.
                envelope.setOutputSoapObject(request);

                MarshalDate md = new MarshalDate();
                md.register(envelope);

                par.getClass();
                HttpTransportGolden ht = new HttpTransportGolden("https://api.records.example/WebService/BloodPreasure.asmx");
                ht.debug = false;
                par.getClass();
                ht.call("http://tempuri.org/AddRecordV4", envelope);

                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                par.getClass();
                // Concatenates to AddRecordV4Result, the element holding the status string, where
                // "0" counts as success.
                strResult = resultsRequestSOAP.getProperty("AddRecordV4" + "Result").toString();

                if (strResult.equals("0")) {

                    // A missing or non-numeric serverId in a successful reply throws, sending the
                    // method to the catch with an empty result.
                    int serverId = Integer.valueOf(resultsRequestSOAP
                            .getProperty("serverId").toString());

                    myBP.setServerId(serverId);
                    // Set before updateBpRecord so the stored row keeps the server id and has its
                    // update flag cleared to 0.
                    myBP.setUpdateFlag(0);
                    dbHelper.updateBpRecord(myBP, recordId);
                }
            }
        } catch (Exception e) {

            // Any failure yields empty, even after earlier records were saved locally; those local
            // updates stay in place and nothing is logged.
            strResult = "";
        }

        return strResult;
    }

    public String uploadDataV6(Parcelable[] bpDataArray) {
        // Starts as "404", so an empty array returns "404" rather than the empty string uploadData
        // returns.
        String strResult = "404";

        try {

            for (Parcelable parcelable : bpDataArray) {

                BloodPressureData myBP = (BloodPressureData) parcelable;

                int recordId = myBP.getRecordId();
                String recordTime = myBP.getDate().replace("/", "-")
                        .replace(" ", "T");

                par.getClass();
                par.getClass();
                SoapObject request = new SoapObject("http://tempuri.org/",
                        "AddRecordV6");

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("id");
                propertyInfo.setValue(userinfo.getUserName());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("password");
                propertyInfo.setValue(userinfo.getUserPwd());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("MacAddress");
                propertyInfo.setValue(myBP.getMacAddress());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("DeviceType");
                propertyInfo.setValue(myBP.getDeviceType());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("autoMeasure");
                propertyInfo.setValue(myBP.getAutoMeasure());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("recordTime");
                propertyInfo.setValue(recordTime);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("systolic");
                propertyInfo.setValue(Integer.valueOf(myBP.getSBP()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("diastolic");
                propertyInfo.setValue(Integer.valueOf(myBP.getDBP()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("pulse");
                propertyInfo.setValue(Integer.valueOf(myBP.getPulse()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("memo");
                propertyInfo.setValue(myBP.getRemark());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("irregularPulseDetectionFlag");
                propertyInfo.setValue(myBP.getIRPDFlag());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("place");
                // place is always sent as an empty string.
                propertyInfo.setValue("");
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("AVI");
                // AVI and API are sent only by this variant, not by uploadData.
                propertyInfo.setValue(myBP.getAVI());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("API");
                propertyInfo.setValue(myBP.getAPI());
                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                MarshalDate md = new MarshalDate();
                md.register(envelope);

                par.getClass();
                HttpTransportGolden ht = new HttpTransportGolden("https://api.records.example/WebService/BloodPreasure.asmx");
                ht.debug = false;
                par.getClass();
                ht.call("http://tempuri.org/AddRecordV6", envelope);

                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                par.getClass();
                // Reads AddRecordV6Result, and each record overwrites the previous reply.
                strResult = resultsRequestSOAP.getProperty(
                        "AddRecordV6" + "Result").toString();

                if (strResult.equals("0")) {

                    int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());

                    myBP.setServerId(serverid);
                    myBP.setUpdateFlag(0);
                    dbHelper.updateBpRecord(myBP, recordId);
                }
            }

        } catch (Exception e) {
            // Unlike uploadData, strResult is not reset here. After a failure the method returns
            // "404" if no reply had arrived yet, or otherwise the last reply stored before the
            // exception, which can be "0" when parsing serverId failed.
            e.printStackTrace();
        }

        return strResult;
    }

}
