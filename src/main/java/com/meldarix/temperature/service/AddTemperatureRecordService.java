/*
 * Uploads pending temperature records to a SOAP service and broadcasts the outcome. onHandleIntent
 * reads the account id, the password and the reply action from the intent. It runs uploadData
 * synchronously and sends a broadcast with that action, carrying the result string under "result".
 * uploadData sends one AddRecordV2 call per eligible record, and on a "0" result it stores the
 * returned server id on the local row.
 */
package com.meldarix.temperature.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AddTemperatureRecordService extends TemperatureService {

    private static final String TAG = AddTemperatureRecordService.class.getSimpleName();
    public  Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String actionName = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
        String id = intent.getStringExtra(BaseActivity.ID);
        String password = intent.getStringExtra(BaseActivity.PASSWORD);
        Intent broadcastIntent = new Intent();
        // The reply uses the action the caller passed in FROM_ACTIVITY, so each caller's receiver
        // can filter on its own action.
        broadcastIntent.setAction(actionName);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("result", uploadData(id,password));
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the result of the last call made. That is "" when no record is sent, the server's
     * AddRecordV2Result otherwise, or "1" on any exception. An exception ends the loop, so the
     * remaining records are not attempted in this run.
     */
    public String uploadData(String id, String password){
        String result = "";
        try {

            TemperatureRecordDataSource source = new TemperatureRecordDataSource(getApplicationContext());
            ArrayList<TemperatureRecordDataEntity> list = source.getNotUploadTemperatureRecord();
            for(int i=0; i<list.size(); i++) {
                TemperatureRecordDataEntity temperatureRecordDataEntity = list.get(i);
                // Only records whose update value is 1 are sent; the other records from
                // getNotUploadTemperatureRecord are skipped.
                if(temperatureRecordDataEntity.getUpdate() == 1){
                    final String METHOD_NAME = "AddRecordV2";
                    String NAMESPACE = "http://tempuri.org/";
                    SoapObject soapObj = new SoapObject(NAMESPACE, METHOD_NAME);

                    PropertyInfo id_PI = new PropertyInfo();
                    id_PI.setName("id");
                    id_PI.setValue(id);
                    soapObj.addProperty(id_PI);

                    PropertyInfo password_PI = new PropertyInfo();
                    password_PI.setName("password");
                    password_PI.setValue(password);
                    soapObj.addProperty(password_PI);

                    PropertyInfo recordTime_PI = new PropertyInfo();
                    recordTime_PI.setName("recordTime");
                    // Slashes become dashes and spaces become T, so text shaped like yyyy/MM/dd
                    // HH:mm:ss turns into yyyy-MM-ddTHH:mm:ss.
                    recordTime_PI.setValue(temperatureRecordDataEntity.getRecordTime().replace(" ", "T").replace("/", "-"));
                    soapObj.addProperty(recordTime_PI);

                    PropertyInfo degrees_PI = new PropertyInfo();
                    degrees_PI.setName("Degrees");
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    // With one decimal place, 36.54 is sent as "36.5" and 98.64 as "98.6".
                    degrees_PI.setValue(String.format(Locale.US, "%2.1f", temperatureRecordDataEntity.getValue()));
                    soapObj.addProperty(degrees_PI);

                    PropertyInfo measureType_PI = new PropertyInfo();
                    measureType_PI.setName("MeasureType");
                    measureType_PI.setValue(String.valueOf(temperatureRecordDataEntity.getLocation()));
                    soapObj.addProperty(measureType_PI);

                    PropertyInfo measureUnit_PI = new PropertyInfo();
                    measureUnit_PI.setName("MeasureUnit");
                    measureUnit_PI.setValue(String.valueOf(temperatureRecordDataEntity
                            .getUnit()));
                    soapObj.addProperty(measureUnit_PI);

                    PropertyInfo macAddress_PI = new PropertyInfo();
                    macAddress_PI.setName("MacAddress");
                    macAddress_PI.setValue(temperatureRecordDataEntity
                            .getMacAddress());
                    soapObj.addProperty(macAddress_PI);

                    PropertyInfo deviceType_PI = new PropertyInfo();
                    deviceType_PI.setName("DeviceType");
                    deviceType_PI.setValue(temperatureRecordDataEntity
                            .getDeviceType());
                    soapObj.addProperty(deviceType_PI);

                    PropertyInfo isAuto_PI = new PropertyInfo();
                    isAuto_PI.setName("autoMeasure");
                    isAuto_PI.setValue(temperatureRecordDataEntity.getAuto());
                    soapObj.addProperty(isAuto_PI);

                    PropertyInfo memo_PI = new PropertyInfo();
                    memo_PI.setName("memo");
                    memo_PI.setValue(temperatureRecordDataEntity.getMemo());
                    soapObj.addProperty(memo_PI);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.bodyOut = soapObj;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObj);
                    // Registers ksoap2's date marshaller on this envelope.
                    new MarshalDate().register(envelope);
                    String url = pars.TEMPERATURE_URL;
                    Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(
                            url);
                    ht.call(
                            getApplicationContext(), NAMESPACE + METHOD_NAME, envelope);
                    SoapObject result_soapObj = (SoapObject) envelope.bodyIn;
                    result = result_soapObj.getProperty(
                            METHOD_NAME + "Result").toString();
                    // serverId is parsed before the result is checked, so a missing or non-numeric
                    // id throws and the run returns "1".
                    int id_ = Integer.parseInt(result_soapObj.getProperty("serverId")
                            .toString());

                    // Only "0" counts as success, and then the local row is updated with the
                    // returned server id. Any other result leaves the row untouched and moves on
                    // to the next record.
                    if (result.equals("0")) {
                        new TemperatureRecordDataSource(getApplicationContext())
                                .updateTemperatureRecorServerID(temperatureRecordDataEntity
                                .getId(), id_, 0);
                    }
                }
            }
        }catch(Exception e){
            Log.i(TAG, e.toString());
            result = "1";
        }
        return result;
    }
}
