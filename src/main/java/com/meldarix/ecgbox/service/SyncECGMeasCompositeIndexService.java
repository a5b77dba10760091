/*
 * Pulls measurement composite index records (SDNN, LF, HF, heart rate, HRVAge and related values)
 * from the SyncMeasCompositeIndex SOAP method, mirrors them into the local database, and then
 * broadcasts the status. onHandleIntent picks a broadcast action from the caller's name and calls
 * uploadData. uploadData sends account, password and Version, parses the doubly encoded JSON
 * reply, and inserts or updates each record through the composite-index helper reached via
 * HeartRhythmNewActivity.instant. The broadcast carries the status string and the last Maxversion
 * seen, in the same shape as the index-result sync.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SyncECGMeasCompositeIndexService extends ECGService{

	/**
	 * Status pair sent back in the broadcast; "1" with an empty maxVersion is both the default and
	 * what an exception produces.
	 */
	public class Result{
		public String result;
		public String maxVersion;
		public Result()
		{
			result = "1";
			maxVersion = "";
		}
	}
	private static final String TAG = "SyncECGMeasCompositeIndexService";
		
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra("fromActivity");
		String version = intent.getStringExtra("version");
		Intent resultIntent = new Intent();
		// Each of the two known callers gets its own action, distinct from the index-result sync's
		// actions, so a receiver for one sync does not fire for the other.
		if(fromActivity.equals("HeartRhythmNewActivity"))
			resultIntent.setAction("SyncECGMeasCompositeIndexServiceFromNew");
		else if(fromActivity.equals("IndexHistoryActivity"))
			resultIntent.setAction("SyncECGMeasCompositeIndexServiceFromHistory");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Runs synchronously; uploadData lets no Exception escape, so the broadcast below follows
		// each attempt.
		Result result = uploadData(version);
		
		resultIntent.putExtra("maxVersion", result.maxVersion);
		resultIntent.putExtra("result", result.result);
		sendBroadcast(resultIntent);

	}

	/**
	 * Returns the server's status code and the last Maxversion. A non-"0" status skips parsing and
	 * leaves maxVersion "", and any exception yields "1" and "". Rows written before a failure are
	 * kept, because each record is stored as soon as it is parsed.
	 */
	public Result uploadData(String version){
		Result uploadResult = new Result();
		try {
			SoapObject request = null;

			
			request = new SoapObject(
					"http://tempuri.org/", "SyncMeasCompositeIndex");
			PropertyInfo propInfo = new PropertyInfo();
			propInfo.setName("userAccount");
			propInfo.setValue(ECGBox.startup.username);
			request.addProperty(propInfo);
			
			propInfo = new PropertyInfo();
			propInfo.setName("password");
			propInfo.setValue(ECGBox.startup.password);
			request.addProperty(propInfo);
			
			propInfo = new PropertyInfo();
			propInfo.setName("Version");
			propInfo.setValue(version);
			request.addProperty(propInfo);
			
			// the request carries the password, so only its name is logged
			Log.i(TAG, request.getName());
			// 110 is ksoap2's value for SOAP 1.1; the envelope runs in dotNet mode with date
			// marshalling registered, and the endpoint is the base class's pars.ECG_HRV_URL.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			// set output SOAP object
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			ECG_HttpTransportGolden androidHTTP;

			androidHTTP = new ECG_HttpTransportGolden(
					pars.ECG_HRV_URL);

			androidHTTP.debug = false;
			// The SOAP action string pairs with the SyncMeasCompositeIndex request name, and call
			// blocks until the reply is read.
			androidHTTP.call("http://tempuri.org/SyncMeasCompositeIndex", envelope); 
	
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG, response.toString());
	
			String apiResult = response.getProperty("SyncMeasCompositeIndexResult").toString();
			// Unlike the status, the payload is read with getPropertyAsString. It is a JSON array
			// whose elements each hold a Maxversion and a JSON array encoded as a string under
			// jsonMCIResult, which is parsed a second time below.
			String json = response.getPropertyAsString("jsonSyncMeasCompositeIndex").toString();
			String maxVersion = "";
			if(apiResult.equals("0")) // server reports success
			{
				JSONArray jsonArray = new JSONArray(json);
				for(int i = 0; i< jsonArray.length(); i++)
				{
					if(jsonArray.getJSONObject(i) == null)
						continue;
					// Overwritten for each outer element, so the last one wins: Maxversion "3"
					// then "7" leaves "7".
					maxVersion = jsonArray.getJSONObject(i).getString("Maxversion");
					String jsonIndexResult = jsonArray.getJSONObject(i).getString("jsonMCIResult");
					JSONArray jsonResultArray = new JSONArray(jsonIndexResult);
					for(int j = 0; j < jsonResultArray.length(); j++)
					{
						Log.i(TAG, jsonResultArray.getJSONObject(j).toString());
						if(jsonResultArray.getJSONObject(j) ==null)
							continue;
						ECGMeasCompositeIndexDataEntity indexResultDataEntity = new ECGMeasCompositeIndexDataEntity();
						// The two ids have no empty-string guard, unlike the float fields below,
						// so an empty or non-numeric id throws NumberFormatException and ends the
						// sync with "1".
						indexResultDataEntity.setMeasurementCompositeIndexId(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("MeasurementCompositeIndexID")));
						indexResultDataEntity.setIndexId(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("IndexID")));
						// empty numeric fields are stored as 0
						indexResultDataEntity.setType(jsonResultArray.getJSONObject(j).getString("Type"));
						// Each float field is read twice, once for the empty test and once for the
						// parse: "42.5" becomes 42.5f, while text such as "n/a" makes
						// Float.valueOf throw and aborts the sync.
						indexResultDataEntity.setSdnn((jsonResultArray.getJSONObject(j).getString("SDNN")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("SDNN")));
						indexResultDataEntity.setSdnnRatio((jsonResultArray.getJSONObject(j).getString("SDNNRatio")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("SDNNRatio")));
						indexResultDataEntity.setLF((jsonResultArray.getJSONObject(j).getString("LF")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LF")));
						indexResultDataEntity.setLFRatio((jsonResultArray.getJSONObject(j).getString("LFRatio")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LFRatio")));
						indexResultDataEntity.setLFPercent((jsonResultArray.getJSONObject(j).getString("LFPercent")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LFPercent")));
						indexResultDataEntity.setLFPercentRatio((jsonResultArray.getJSONObject(j).getString("LFPercentRatio")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LFPercentRatio")));
						indexResultDataEntity.setHF((jsonResultArray.getJSONObject(j).getString("HF")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("HF")));
						indexResultDataEntity.setHFRatio((jsonResultArray.getJSONObject(j).getString("HFRatio")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("HFRatio")));
						indexResultDataEntity.setLFHF((jsonResultArray.getJSONObject(j).getString("LFHF")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LFHF")));
						indexResultDataEntity.setLFHFRatio((jsonResultArray.getJSONObject(j).getString("LFHFRatio")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("LFHFRatio")));
						indexResultDataEntity.setHeartRate((jsonResultArray.getJSONObject(j).getString("HeartRate")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("HeartRate")));
						indexResultDataEntity.setHRVAge((jsonResultArray.getJSONObject(j).getString("HRVAge")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("HRVAge")));
						indexResultDataEntity.setRRSpread((jsonResultArray.getJSONObject(j).getString("RRSpread")).equals("") ? 0:Float.valueOf(jsonResultArray.getJSONObject(j).getString("RRSpread")));
						indexResultDataEntity.setAnalysisStatus(jsonResultArray.getJSONObject(j).getString("AnalysisStatus"));
						indexResultDataEntity.setAnsType(jsonResultArray.getJSONObject(j).getString("AnsType"));
						// RecordTime passes through the entity's own server-date converter before
						// storage, and a parse failure there ends the sync like any other
						// exception.
						indexResultDataEntity.setRecordTime(ECGMeasCompositeIndexDataEntity.convertDateFromServer(jsonResultArray.getJSONObject(j).getString("RecordTime")));
						
						
						// Upsert keyed on MeasurementCompositeIndexID: insert when the helper
						// reports that server id absent, update otherwise. A null
						// HeartRhythmNewActivity.instant makes this throw, which the catch turns
						// into result "1".
						if(! HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().checkServerExists(indexResultDataEntity.getMeasurementCompositeIndexId()))
						{
							Log.d(TAG, "insertECGMeasCompositeIndexResult measurementCompositeIndexId = "+indexResultDataEntity.getMeasurementCompositeIndexId());
							HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().insertECGMeasCompositeIndex(indexResultDataEntity);
						}
						else
						{
							Log.d(TAG, "updateECGMeasCompositeIndexResult measurementCompositeIndexId = "+indexResultDataEntity.getMeasurementCompositeIndexId());
							HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().updateECGMeasCompositeIndex(indexResultDataEntity);
						}
					}

				}
			
			}
			// Whatever code the server returned is passed through, together with the maxVersion
			// gathered above.
			uploadResult.result = apiResult;
			uploadResult.maxVersion = maxVersion;
			
		} catch (Exception e) {
			
			Log.i(TAG, e.toString());
			uploadResult.result = "1";
			uploadResult.maxVersion = "";
		}
		return uploadResult;
	}
	
}
