/*
 * Pulls calorie updates newer than the locally stored server version from the history web service
 * and writes them into the local database. onHandleIntent calls getSyncResult first, and that call
 * also sets the version field. It then broadcasts both the result code and that version with
 * action ViewMealRecord.SyncCalorieRecordService. The response is a JSON array of batches, each
 * carrying a Maxversion and its own list of DietId/Heat records. Credentials come from the
 * inherited userinfo, and storage goes through dbHelper.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.ViewMealRecord;

public class GetCalorieSyncRecordService extends MainService {
    /**
     * Holds the Maxversion of the last batch processed by getSyncResult. It is never reset, so a
     * call that processes no batches leaves the previous value, which is null on a fresh instance.
     */
    private String version;
    private final String TAG = "GetCalorieSyncRecordService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public GetCalorieSyncRecordService()
    {
        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent it = new Intent();
        it.setAction(ViewMealRecord.SyncCalorieRecordService);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // getSyncResult runs while this argument is evaluated, before the next line reads version.
        // That order is what puts the newly synced Maxversion into the broadcast.
        it.putExtra("result" , getSyncResult());
        it.putExtra("version",version);

        sendBroadcast(it);
    }

    private String getSyncResult(){
        String result = "";
        try
        {
            String URL = "https://ws.vendor.example/WebService/HistoryRecord.asmx";

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "SyncCalorieRecord";
            final String SOAP_ACTION = "http://tempuri.org/SyncCalorieRecord";

            SoapObject soapObject = new SoapObject(NAMESPACE ,METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();

            pi.setName("userAccount");
            pi.setValue(userinfo.getUserName());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Version");
            // Sends the last server version kept in the local database, so the request is tied to
            // what this device already holds.
            pi.setValue(dbHelper.getMealLastServerVersion());
            soapObject.addProperty(pi);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.bodyOut =soapObject;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObject);

            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            HttpTransportGolden httpTransport = new HttpTransportGolden(URL);

            httpTransport.debug =false;
            httpTransport.call(SOAP_ACTION ,soapEnvelope);
            SoapObject response = (SoapObject) soapEnvelope.bodyIn;
            result = response.getProperty(METHOD_NAME + "Result" ).toString();
            Log.d(TAG , "result: " + result );

            if(result.equals("0")){
                String jsonResult =response.getProperty("jsonSyncCalorie").toString();
                JSONArray jsonArray = new JSONArray(jsonResult);

                for(int j=0 ; j<jsonArray.length() ; j++) {
                    // Every batch overwrites version, so after the loop it holds the last batch's
                    // Maxversion. For example, batches with 12 and then 15 leave "15".
                    version = jsonArray.getJSONObject(j).getString("Maxversion");
                    // getString returns the nested array as JSON text, so "[]" marks an empty
                    // batch. Its Maxversion is still kept before the batch is skipped.
                    if(jsonArray.getJSONObject(j).getString("jsonCalorie").equals("[]")){
                        continue;
                    }
                    JSONArray array = jsonArray.getJSONObject(j).getJSONArray("jsonCalorie");
                    for(int i=0; i <array.length() ; i ++){
                        JSONObject objJO = array.getJSONObject(i);
                        String strDietId = objJO.getString("DietId");
                        String strHeat = objJO.getString("Heat");
                        // A record with an empty Heat leaves the local calorie value unchanged.
                        if (!strHeat.equals(""))
                        {

                            dbHelper.updateCalorieRecord(strDietId,strHeat);
                        }
                    }
                }
                Log.d(TAG , "jsonResult: " + jsonResult);
            }
        }catch (Exception e){
            // The failure is only logged. result keeps the code read so far, or stays empty if the
            // request itself failed, and any records already updated remain.
            Log.d(TAG , "error: " +e.toString());
        }
        return result;
    }
}
