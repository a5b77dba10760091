/*
 * Pulls index records changed on the server since a given version and mirrors them into the local
 * index table. onHandleIntent reads only the version from the intent, runs uploadData
 * synchronously and broadcasts the result code and the new max version under one fixed action.
 * uploadData logs in with the stored startup username and password, calls SyncIndexRecord at
 * pars.ECG_HRV_URL and, when the server answers "0", reads outer blocks that each hold a
 * Maxversion and a jsonIndex row array. U and A rows are updated or inserted by their IndexID, D
 * rows are deleted by it, and other statuses are skipped.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGIndexRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SyncECGIndexRecordService extends ECGService {
	private static final String TAG = "SyncECGIndexRecordService";

	public void onCreate() {
		super.onCreate();
	}

	protected void onHandleIntent(Intent intent) {
		String version = intent.getStringExtra("version");
		Intent in = new Intent();

		// One fixed action is used whatever screen started the service, so every registered
		// receiver gets the same reply.
		in.setAction("SyncECGIndexRecordService");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		Result resarr = uploadData(version);

		in.putExtra("maxVersion", resarr.maxVersion);
		in.putExtra("result", resarr.result);
		sendBroadcast(in);
	}

	public Result uploadData(String version) {
		Result resarr = new Result();
		try {
			pars.getClass();
			pars.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"SyncIndexRecord");

			PropertyInfo useraccount = new PropertyInfo();
			useraccount.setName("userAccount");
			// Credentials come from ECGBox.startup rather than the intent, so they must be loaded
			// before this runs.
			useraccount.setValue(ECGBox.startup.username);
			request.addProperty(useraccount);

			PropertyInfo passwd = new PropertyInfo();
			passwd.setName("password");
			passwd.setValue(ECGBox.startup.password);
			request.addProperty(passwd);
			
			PropertyInfo ver = new PropertyInfo();
			ver.setName("Version");
			ver.setValue(version);
			request.addProperty(ver);
			
			Log.i(TAG, request.getName());

			int soap_v = 110;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					soap_v);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();

			md.register(envelope);
			String ECG_HRV_URL = pars.ECG_HRV_URL;
			ECG_HttpTransportGolden ht = new ECG_HttpTransportGolden(ECG_HRV_URL);
			ht.debug = false;
			pars.getClass();
			ht.call("http://tempuri.org/SyncIndexRecord", envelope);
			SoapObject kj = (SoapObject) envelope.bodyIn;
			Log.i(TAG, kj.toString());
			
			String result = kj.getProperty("SyncIndexRecordResult").toString();
			String json = kj.getProperty("jsonSyncIndex").toString();
			// Ends up holding the last block's Maxversion, and stays "" when the result is not "0"
			// or no block arrives.
			String maxVersion = "";
			if(result.equals("0")){
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object != null) {
						
						maxVersion = array.getJSONObject(i).getString("Maxversion");
						String jsonFormat = array.getJSONObject(i).getString("jsonIndex");
						
						JSONArray jsonArray = new JSONArray(jsonFormat);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if (jsonObject != null) {
								if(jsonArray.getJSONObject(j).getString("Status").equals("U") 
								|| jsonArray.getJSONObject(j).getString("Status").equals("A")){
									Log.i(TAG,jsonArray.getJSONObject(j).toString());
									ECGIndexRecordDataEntity entity = new ECGIndexRecordDataEntity();
									entity.setType(jsonArray.getJSONObject(j).getString("Type"));
									entity.setR2r(jsonArray.getJSONObject(j).getString("R2r"));
									entity.setMacAddress(jsonArray.getJSONObject(j).getString("MacAddress"));
									entity.setMemo(jsonArray.getJSONObject(j).getString("Memo"));
									// Status and LastUpdate are copied from the server row, so a
									// stored record keeps U or A as its status.
									entity.setStatus(jsonArray.getJSONObject(j).getString("Status"));
									entity.setLastUpdate(jsonArray.getJSONObject(j).getString("LastUpdate"));
									int server_id = Integer.parseInt(jsonArray.getJSONObject(j).getString("IndexID"));
									entity.setServerId(server_id);
									// RecordTime is converted by the entity's
									// convertDateFromServer, and the converted value is also
									// logged with the upsert.
									String recordTime = ECGIndexRecordDataEntity.convertDateFromServer(jsonArray.getJSONObject(j).getString("RecordTime"));
									entity.setRecordTime(recordTime);
									// update is set to 0 for every row received from the server.
									entity.setUpdate(0);
									// Needs HeartRhythmNewActivity.instant and its index helper; a
									// null there throws and the catch reports "1".
									boolean exist = HeartRhythmNewActivity.instant.getIndexDBHelper().checkServerExists(entity.getServerId());
									if(exist == true){
										Log.d(TAG, "updateECGIndexRecord serverId=" + entity.getServerId() + " " + recordTime);
										HeartRhythmNewActivity.instant.getIndexDBHelper().updateECGIndexRecord(entity);
									}
									else{
										Log.d(TAG, "insertECGIndexRecord serverId=" + entity.getServerId() + " " + recordTime);
										HeartRhythmNewActivity.instant.getIndexDBHelper().insertECGIndexRecord(entity);
									}
								}
								else if(jsonArray.getJSONObject(j).getString("Status").equals("D")){
									Log.d(TAG, "deleteECGIndexRecord serverId=" + Integer.parseInt(jsonArray.getJSONObject(j).getString("IndexID")));
									// IndexID must be numeric, since it is parsed before the row
									// is deleted by server id.
									HeartRhythmNewActivity.instant.getIndexDBHelper().deleteECGIndexRecordByServerId(Integer.parseInt(jsonArray.getJSONObject(j).getString("IndexID")));
								}
							}

						}
					}
				}
			}

			resarr.result = result;
			resarr.maxVersion = maxVersion;
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// On any exception the partial maxVersion is dropped and "1" is returned, though rows
			// already written stay.
			resarr.result = "1";
			resarr.maxVersion = "";
		}
		return resarr;
	}

	public class Result {
		public String result = "1";
		public String maxVersion = "";
	}
	
}
