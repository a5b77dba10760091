/*
 * Deletes one blood pressure record on the server and, if the server reports success, marks the
 * local copy as deleted. onHandleIntent takes the record from the "bp" parcelable extra and passes
 * it to getResult. It then broadcasts the returned status string in the "result" extra, under the
 * action constant from BP_refresh_swipe_list. getResult makes a SOAP DeleteRecordV2 call with the
 * account name, the password and the record's server id. It reads the credentials from the
 * userinfo object and writes through the dbHelper object, both inherited from MainService.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.BP_refresh_swipe_list;

public class DeleteBPRecordService extends MainService {
    private final static String TAG = "DeleteBPRecordService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {

        Intent statusIntent;
        // If the "bp" extra is missing, bp is null and getResult fails at bp.getServerId(); that
        // failure is caught and reported as "1".
        BloodPressureData bp = (BloodPressureData) startIntent.getParcelableExtra("bp");//inside provided object

        statusIntent = new Intent();
        statusIntent.setAction(BP_refresh_swipe_list.DeleteBPRecordService);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // getResult runs before the broadcast is sent, so the receiver always gets the final code.
        // "0" means the record was deleted, other server values are passed on unchanged, and any
        // exception gives "1".
        statusIntent.putExtra("result", getResult(bp));//return result to intent as string.
        sendBroadcast(statusIntent);
    }


    private String getResult(BloodPressureData bp){
        String strResult;
        try{
            SoapObject rpc = new SoapObject("http://tempuri.org/", "DeleteRecordV2");
            PropertyInfo p1 = new PropertyInfo();
            p1.setName("id");
            p1.setValue(userinfo.getUserName());
            rpc.addProperty(p1);

            PropertyInfo p2 = new PropertyInfo();
            p2.setName("password");
            p2.setValue(userinfo.getUserPwd());
            rpc.addProperty(p2);

            PropertyInfo p3 = new PropertyInfo();
            p3.setName("bPServerId");
            p3.setValue(bp.getServerId());
            rpc.addProperty(p3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // With dotNet set, ksoap2 writes the parameters in the namespace form that .NET ASMX
            // services expect; without it the server may not bind id, password and bPServerId.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            MarshalDate marshalDate =new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud.records.example/WebService/BloodPreasure.asmx");
            ht.debug = false;

            ht.call("http://tempuri.org/" + "DeleteRecordV2", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // The .NET service returns its value in a property named after the method plus
            // "Result"; a missing property throws and ends in the catch below.
            strResult   = resultRequestSOAP.getProperty("DeleteRecordV2" + "Result").toString();
            Log.i(TAG, "result = " + strResult);

            // mark the local record as deleted once the server confirms
            if(strResult.equals("0")){
                // The local row is kept with status "D" rather than removed, and the update is
                // keyed by the local record id, not by the server id sent above.
                bp.setStatus("D");
                dbHelper.updateBpRecord(bp, bp.getRecordId());
            }

        } catch (Exception e) {
            Log.i(TAG,e.toString());
            strResult = "1";
        }

        return strResult;
    }
}
