/*
 * Fetches an account's ECG index records in a date range from a SOAP web service, merges them into
 * the local index database, then broadcasts the result code. onHandleIntent picks the broadcast
 * action from the fromActivity extra, runs uploadData with the startDate, endDate and strId
 * extras, and sends the returned code as the result extra. uploadData sends the credentials held
 * in ECGBox.startup and reads a result code and a JSON array from the reply. For code "0" it
 * updates, inserts or deletes rows through the index database helper of
 * HeartRhythmNewActivity.instant.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGIndexRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGIndexRecordByDateService extends ECGService {

    private static final String TAG = "GetECGIndexRecordByDateService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //Will be called by service in default
    @Override
    protected void onHandleIntent(Intent intent) {
        final String activity = intent.getStringExtra("fromActivity");
        final String startDate = intent.getStringExtra("startDate");
        final String endDate = intent.getStringExtra("endDate");
        final String strId = intent.getStringExtra("strId");

        Intent myIntent = new Intent();

        // Only the two listed callers get an action, so any other fromActivity value sends the
        // broadcast with no action. A missing extra throws here before any request is made.
        if (activity.equals("HeartRhythmActivity"))
            myIntent.setAction("GetECGIndexRecordByDateServiceFromNew");
        else if (activity.equals("IndexHistoryActivity"))
            myIntent.setAction("GetECGIndexRecordByDateServiceFromHistory");

        myIntent.addCategory(Intent.CATEGORY_DEFAULT);

        String result = uploadData(startDate, endDate, strId);

        myIntent.putExtra("result", result);
        sendBroadcast(myIntent);
    }

    //Service will call this method
    public String uploadData(String startDate, String endDate, String strId) {
        // Stays "1" unless the reply's result code is read, so any failure before the reply
        // reports "1".
        String result = "1";
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetIndexRecordByDate");

            PropertyInfo propId = new PropertyInfo();
            propId.setName("id");
            propId.setValue(ECGBox.startup.username);
            request.addProperty(propId);
            PropertyInfo propPassword = new PropertyInfo();
            propPassword.setName("password");
            propPassword.setValue(ECGBox.startup.password);
            request.addProperty(propPassword);

            PropertyInfo propStartDate = new PropertyInfo();
            propStartDate.setName("StartDate");
            // Dates arrive as ECGIndexRecordDataEntity.FORMAT text and are rewritten with
            // FORMAT_ISO8601 for the server. Text that does not parse throws ParseException, which
            // the catch turns into "1".
            propStartDate.setValue(FORMAT_ISO8601.format(ECGIndexRecordDataEntity.FORMAT.parse(startDate)));
            request.addProperty(propStartDate);
            PropertyInfo propEndDate = new PropertyInfo();
            propEndDate.setName("EndDate");
            propEndDate.setValue(FORMAT_ISO8601.format(ECGIndexRecordDataEntity.FORMAT.parse(endDate)));
            request.addProperty(propEndDate);

            PropertyInfo propStrId = new PropertyInfo();
            propStrId.setName("strId");
            propStrId.setValue(strId);
            request.addProperty(propStrId);

            //Soap
            Log.i(TAG, request.getName());
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope);

            //HTTPS
            ECG_HttpTransportGolden ht = new ECG_HttpTransportGolden(pars.ECG_HRV_URL);
            ht.debug = false;
            ht.call("http://tempuri.org/" + "GetIndexRecordByDate", envelope);

            //Response
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            Log.i(TAG, soapResult.toString());

            // The code is taken before the JSON is parsed, so an error in the loop below still
            // overwrites it with "1" in the catch.
            result = soapResult.getProperty("GetIndexRecordByDateResult").toString();
            String responseResult = soapResult.getProperty("jsonIndex").toString();
            // Rows are written one at a time with no transaction around them. If element 5 of 10
            // fails, elements 0 to 4 stay applied while the broadcast reports "1".
            if (result.equals("0")) {
                JSONArray dataArray = new JSONArray(responseResult);
                for (int i = 0; i < dataArray.length(); i++) {
                    if (dataArray.getJSONObject(i) != null) {
                        String status = dataArray.getJSONObject(i).getString("Status");
                        // Status "U" or "A" upserts the record, "D" deletes it, and any other
                        // status is skipped.
                        if (status.equals("U") || status.equals("A")) {
                            ECGIndexRecordDataEntity entity = new ECGIndexRecordDataEntity();
                            entity.setType(dataArray.getJSONObject(i).getString("Type"));
                            entity.setR2r(dataArray.getJSONObject(i).getString("R2r"));
                            entity.setMacAddress(dataArray.getJSONObject(i).getString("MacAddress"));
                            entity.setMemo(dataArray.getJSONObject(i).getString("Memo"));
                            entity.setStatus(dataArray.getJSONObject(i).getString("Status"));
                            entity.setLastUpdate(dataArray.getJSONObject(i).getString("LastUpdate"));
                            // IndexID becomes the server id, the key for the existence check and
                            // for deletes. A non-numeric IndexID throws NumberFormatException and
                            // ends the loop.
                            entity.setServerId(Integer.parseInt(dataArray.getJSONObject(i).getString("IndexID")));
                            String recordTime = dataArray.getJSONObject(i).getString("RecordTime");
                            // RecordTime is stored in the form convertDateFromServer returns, not
                            // as the server sent it.
                            recordTime = ECGIndexRecordDataEntity.convertDateFromServer(recordTime);
                            entity.setRecordTime(recordTime);
                            entity.setUpdate(0);
                            // The upsert is keyed by server id, so syncing the same range twice
                            // updates rows instead of adding duplicates. A null
                            // HeartRhythmNewActivity.instant throws here and the result becomes
                            // "1".
                            if (HeartRhythmNewActivity.instant.getIndexDBHelper().checkServerExists(entity.getServerId())) {
                                Log.d(TAG, "updateECGIndexRecord serverId=" + entity.getServerId() + " " + recordTime);
                                HeartRhythmNewActivity.instant.getIndexDBHelper().updateECGIndexRecord(entity);
                            } else {
                                Log.d(TAG, "insertECGIndexRecord serverId=" + entity.getServerId() + " " + recordTime);
                                HeartRhythmNewActivity.instant.getIndexDBHelper().insertECGIndexRecord(entity);
                            }
                        } else if (status.equals("D")) {
                            Log.d(TAG, "deleteECGIndexRecord serverId=" + Integer.parseInt(dataArray.getJSONObject(i).getString("IndexID")));
                            HeartRhythmNewActivity.instant.getIndexDBHelper().deleteECGIndexRecordByServerId(Integer.parseInt(dataArray.getJSONObject(i).getString("IndexID")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.toString());
            result = "1";
        }
        return result;
    }
}
