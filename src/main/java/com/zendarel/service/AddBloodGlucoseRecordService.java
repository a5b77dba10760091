package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditBloodglucose;

/**
 * Uploads each blood-glucose record in the intent to AddRecordV2, then broadcasts the final result
 * string under NewOrEditBloodglucose.AddBloodglucoseRecordService.
 */
public class AddBloodGlucoseRecordService extends MainService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Parcelable[] gluDataArray = intent.getParcelableArrayExtra("gluDataArray");

        Intent i = new Intent();
        i.setAction(NewOrEditBloodglucose.AddBloodglucoseRecordService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // uploadData finishes before the broadcast is sent. "result" holds only the last record's
        // code, so "0" here does not mean every record succeeded.
        i.putExtra("result", uploadData(gluDataArray));
        sendBroadcast(i);
    }

    /**
     * Sends one call per record, in array order. Returns "" for an empty array, a null array or
     * any exception; otherwise returns the last AddRecordV2Result.
     */
    public String uploadData(Parcelable[] gluDataArray) {
        String strResult = "";

        try {

            for (int i = 0; i < gluDataArray.length; i++) {

                // Every element must be a BloodGlucoseData. A ClassCastException stops the loop
                // and is reported as "".
                BloodGlucoseData myGLU = (BloodGlucoseData) gluDataArray[i];

                // This is read before the row is updated because it is the key passed to
                // updateGluRecord.
                int recordId = myGLU.getRecordId();
                // Server expects an ISO-like timestamp: yyyy-MM-ddTHH:mm
                String recordTime = myGLU.getDate().replace("/", "-").replace(" ", "T");

                par.getClass();
                par.getClass();
                SoapObject request = new SoapObject("http://tempuri.org/", "AddRecordV2");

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
                propertyInfo.setValue(myGLU.getMacAddress());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("DeviceType");
                propertyInfo.setValue(myGLU.getDeviceType());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("recordTime");
                propertyInfo.setValue(recordTime);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("consistency");
                propertyInfo.setValue(Integer.valueOf(myGLU.getGLU()));
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("typeId");
                propertyInfo.setValue(myGLU.getMeasurePeriodIndex());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("memo");
                propertyInfo.setValue(myGLU.getRemark());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("autoMeasure");
                propertyInfo.setValue(myGLU.getAutoMeasure());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("serverId");
                propertyInfo.setValue(myGLU.getServerId());
                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                // dotNet makes ksoap2 encode parameters the way .asmx services expect. The
                // property names must match the server's parameter names exactly.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                MarshalDate md = new MarshalDate();
                md.register(envelope);

                par.getClass();
                HttpTransportGolden ht = new HttpTransportGolden("https://api.records.example/WebService/BloodSugar.asmx");
                ht.debug = false;
                par.getClass();
                ht.call("http://tempuri.org/AddRecordV2", envelope);
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                strResult = resultsRequestSOAP.getProperty("AddRecordV2Result").toString();

                // Only "0" writes the returned serverId and updateFlag 0 back to the local row.
                // Any other code leaves the row untouched.
                if (strResult.equals("0")) {
                    int serverid = Integer.valueOf(resultsRequestSOAP
                            .getProperty("serverId").toString());

                    myGLU.setServerId(serverid);
                    myGLU.setUpdateFlag(0);

                    dbHelper.updateGluRecord(myGLU, recordId);
                }
            }
        } catch (Exception e) {
            // Records written back before the failure stay updated, even though the caller gets
            // "".
            strResult = "";
            e.printStackTrace();
        }

        return strResult;
    }
}
