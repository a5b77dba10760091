/*
 * Deletes one temperature record on the SOAP service, then marks it deleted locally and broadcasts
 * the result string. onHandleIntent reads the account id, the password and the local record id,
 * calls deleteData, and sends a broadcast with the caller's action carrying the result under
 * "result". deleteData looks up the row and sends DeleteRecordV2 with the row's server id. On "0"
 * it sets the row's status to "D" and saves it; any exception yields "1".
 */
package com.meldarix.temperature.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class DeleteTemperatureRecordService extends TemperatureService {

    private static final String TAG = DeleteTemperatureRecordService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String actionName = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
        String id = intent.getStringExtra(BaseActivity.ID);
        String password = intent.getStringExtra(BaseActivity.PASSWORD);
        // A missing RECORD_ID extra defaults to 0, which is passed to the lookup unchanged.
        int recordId = intent.getIntExtra(BaseActivity.RECORD_ID, 0);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(actionName);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("result", deleteData(id,password,recordId));
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the service's DeleteRecordV2Result, or "1" if anything throws, whether in the
     * lookup, the network call or reading the result property.
     */
    private String deleteData(String id, String password, int recordId){
        String result = "";
        try {
            TemperatureRecordDataSource source = new TemperatureRecordDataSource(getApplicationContext());
            TemperatureRecordDataEntity temperatureRecordDataEntity = source.getTemperatureRecordByRecordId(recordId);
            final String METHOD_NAME = "DeleteRecordV2";
            String NAMESPACE = "http://tempuri.org/";
            SoapObject soapObj = new SoapObject(NAMESPACE,
                    METHOD_NAME);

            PropertyInfo id_PI = new PropertyInfo();
            id_PI.setName("id");
            id_PI.setValue(id);
            soapObj.addProperty(id_PI);

            PropertyInfo password_PI = new PropertyInfo();
            password_PI.setName("password");
            password_PI.setValue(password);
            soapObj.addProperty(password_PI);

            PropertyInfo recordServerId_PI = new PropertyInfo();
            recordServerId_PI.setName("TServerId");
            // The server record is identified by the server id stored on the local row, not by the
            // local record id.
            recordServerId_PI.setValue(temperatureRecordDataEntity.getServerId());
            soapObj.addProperty(recordServerId_PI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = soapObj;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            new MarshalDate().register(envelope);
            String url = pars.TEMPERATURE_URL;
            Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(
                    url);
            ht.call(
                    getApplicationContext(), NAMESPACE + METHOD_NAME, envelope);
            SoapObject result_soapObj = (SoapObject) envelope.bodyIn;
            result = result_soapObj.getPropertyAsString(
                    METHOD_NAME + "Result").toString();

            // On "0" the local row is kept but its status becomes "D" and it is written back by
            // id. Any other result leaves the local row unchanged.
            if (result.equals("0")) {
                source = new TemperatureRecordDataSource(
                        getApplicationContext());
                temperatureRecordDataEntity.setStatus("D");
                source.updateTemperatureRecordById(temperatureRecordDataEntity);
            }

        } catch (Exception e) {
            Log.i(TAG, e.toString());
            result = "1";
        }
        return result;
    }


}
