/*
 * Pulls heart-rate records changed on the server since a given version and mirrors them into the
 * local heart-rate table. onHandleIntent takes the account, password and version from the intent,
 * runs uploadData synchronously and broadcasts the result code and the new max version to the
 * screen that asked. uploadData sends a SyncECGHRRecord SOAP call to pars.ECG_HR_URL and, when the
 * server answers "0", walks a nested JSON array in which each outer block carries a Maxversion and
 * a jsonECGHR array of rows. Rows marked U or A are updated or inserted by server id, rows marked
 * D are deleted, and any other status is ignored.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SyncECGHRRecordService extends ECGService {
	private static final String TAG = "SyncECGHRRecordService";
	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra("fromActivity");
		String id = intent.getStringExtra("id");
		String password = intent.getStringExtra("password");
		String version = intent.getStringExtra("version");
		Intent in = new Intent();

		// The reply action depends on the caller; an unknown fromActivity leaves the intent
		// without an action but it is still broadcast.
		if(fromActivity.equals("HeartRhythmNewActivity")){
			in.setAction("SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW");
		}else if(fromActivity.equals("HeartRhythmHistoryActivity")){
			in.setAction("SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY");
		}
		in.addCategory(Intent.CATEGORY_DEFAULT);
		Result resarr = uploadData(id, password, version);
		
		// maxVersion and result come from the same Result, so any failure sends "" and "1"
		// together.
		in.putExtra("maxVersion", resarr.maxVersion);
		in.putExtra("result", resarr.result);
		sendBroadcast(in);
	}

	public Result uploadData(String userAccount, String password, String version) {
		Result resarr = new Result();
		try {
			pars.getClass();
			pars.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"SyncECGHRRecord");

			// The same account value is sent as both id and userAccount.
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userAccount);
			request.addProperty(id);
			
			PropertyInfo useraccount = new PropertyInfo();
			useraccount.setName("userAccount");
			useraccount.setValue(userAccount);
			request.addProperty(useraccount);

			PropertyInfo passwd = new PropertyInfo();
			passwd.setName("password");
			passwd.setValue(password);
			request.addProperty(passwd);
			
			PropertyInfo ver = new PropertyInfo();
			ver.setName("Version");
			ver.setValue(version);
			request.addProperty(ver);
			
			Log.i(TAG, request.getName());

			// 110 is the value of ksoap2's SoapEnvelope.VER11, so this builds a SOAP 1.1 envelope.
			int soap_v = 110;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					soap_v);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();

			md.register(envelope);
			 String ECG_HR_URL = pars.ECG_HR_URL;
			ECG_HttpTransportGolden ht = new ECG_HttpTransportGolden(ECG_HR_URL);
			ht.debug = false;
			pars.getClass();
			ht.call("http://tempuri.org/SyncECGHRRecord", envelope);
			SoapObject kj = (SoapObject) envelope.bodyIn;
			Log.i(TAG, kj.toString());
			
			String result = kj.getProperty("SyncECGHRRecordResult").toString();
			String json = kj.getProperty("jsonSyncECGHR").toString();
			// Stays empty when the result is not "0" or no block arrives; with several blocks the
			// last block's Maxversion wins, for example "5" then "9" returns "9".
			String maxVersion = "";
			if(result.equals("0")){
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object != null) {
						
						maxVersion = array.getJSONObject(i).getString("Maxversion");
						String jsonFormat = array.getJSONObject(i).getString("jsonECGHR");
						
						JSONArray jsonArray = new JSONArray(jsonFormat);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if (jsonObject != null) {
								// U and A are handled alike as an upsert keyed on ECGHRId;
								// Heartbeat, Pressure, VitalityAge and EmoIndex must parse as
								// integers or the whole sync fails with "1".
								if(jsonArray.getJSONObject(j).getString("Status").equals("U") 
								||jsonArray.getJSONObject(j).getString("Status").equals("A")){
									ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
									entity.setHeartbeat(Integer.valueOf(jsonArray.getJSONObject(j).getString("Heartbeat")));
									entity.setPressure(Integer.valueOf(jsonArray.getJSONObject(j).getString("Pressure")));
									entity.setVitalityAge(Integer.valueOf(jsonArray.getJSONObject(j).getString("VitalityAge")));
									entity.setEmoIndex(Integer.valueOf(jsonArray.getJSONObject(j).getString("EmoIndex")));
									entity.setMacAddress(jsonArray.getJSONObject(j).getString("MacAddress"));
									entity.setMemo(jsonArray.getJSONObject(j).getString("Memo"));
									int server_id = Integer.parseInt(jsonArray.getJSONObject(j).getString("ECGHRId"));
									entity.setServer_id(server_id);
									entity.setRecordTime(ECGHRRecordDataEntity.convertDateFromServer(jsonArray.getJSONObject(j).getString("RecordTime")));
									// Every row written from the server gets update 0, whatever
									// its status was.
									entity.setUpdate(0);
									// Needs HeartRhythmNewActivity.instant to be set; a null
									// instance throws, the catch reports "1", and rows already
									// written stay.
									boolean exist = HeartRhythmNewActivity.instant.getDBHelper().checkServerExists(entity.getServer_id());
									if(exist == true){
										Log.d(TAG, "updateECGHRRecord serverId=" + entity.getServer_id());
										HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecord(entity);
									}
									else{
										Log.d(TAG, "insertECGHRRecord serverId=" + entity.getServer_id());
										HeartRhythmNewActivity.instant.getDBHelper().insertECGHRRecord(entity);
									}
								}
								else if(jsonArray.getJSONObject(j).getString("Status").equals("D")){
									Log.d(TAG, "deleteECGHRRecord serverId=" + Integer.parseInt(jsonArray.getJSONObject(j).getString("ECGHRId")));
									// ECGHRId must be numeric here too, since it is parsed before
									// the delete by server id.
									HeartRhythmNewActivity.instant.getDBHelper().deleteECGHRRecordByServerId(Integer.parseInt(jsonArray.getJSONObject(j).getString("ECGHRId")));
								}
							}

						}
					}
				}
			}

			resarr.result = result;
			resarr.maxVersion = maxVersion;
		} catch (Exception e) {
			// Any failure drops the partial maxVersion and reports "1", even if some rows were
			// already written.
			Log.i(TAG, e.toString());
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
