/*
 * Pulls index results from the SyncIndexResult SOAP method, mirrors them into the local database,
 * and then broadcasts the outcome. onHandleIntent reads the caller's name and a version from the
 * intent, picks the broadcast action from the caller's name, and calls uploadData. uploadData
 * sends the stored account, password and version, parses the doubly encoded JSON reply, and
 * inserts or updates each record through the database helper reached via
 * HeartRhythmNewActivity.instant. The broadcast carries the status string and the last Maxversion
 * seen.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGIndexResultDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

// Fetches index results newer than the given version and stores them locally
public class SyncECGIndexResultService extends ECGService{

	/**
	 * Status pair returned by uploadData; the defaults "1" and "" are the same values the catch
	 * block writes, so an unfilled Result reads as a failed sync.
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
	private static final String TAG = "SyncECGIndexResultService";
		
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
		// HeartRhythmNewActivity and IndexHistoryActivity each map to their own action, so each
		// caller's receiver can match only its own completion broadcast.
		if(fromActivity.equals("HeartRhythmNewActivity"))
			resultIntent.setAction("SyncECGIndexResultServiceFromNew");
		else if(fromActivity.equals("IndexHistoryActivity"))
			resultIntent.setAction("SyncECGIndexResultServiceFromHistory");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Runs the network call and database writes synchronously; uploadData catches every
		// Exception itself, so the broadcast below follows each attempt.
		Result result = uploadData(version);
		
		resultIntent.putExtra("maxVersion", result.maxVersion);
		resultIntent.putExtra("result", result.result);
		sendBroadcast(resultIntent);

	}
	
	/**
	 * Returns "0" and the last Maxversion on success, and "1" with "" after any exception. A
	 * non-"0" server status is passed through with maxVersion "", because parsing is skipped.
	 * Records stored before an exception stay in the database, since each is written as soon as it
	 * is parsed.
	 */
	public Result uploadData(String version){
		Result uploadResult = new Result();
		try {
			SoapObject request = null;

			
			request = new SoapObject(
					"http://tempuri.org/", "SyncIndexResult");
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
			// 110 is ksoap2's value for SOAP 1.1; dotNet mode and the registered MarshalDate shape
			// the serialized parameters, and the endpoint comes from the base class's
			// pars.ECG_HRV_URL.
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
			// The SOAP action pairs with the SyncIndexResult request name, and call blocks until
			// the reply is read or the transport throws.
			androidHTTP.call("http://tempuri.org/SyncIndexResult", envelope); 
	
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG, response.toString());
	
			String apiResult = response.getProperty("SyncIndexResultResult").toString();
			// The payload is a JSON array whose elements each carry a Maxversion and a further
			// JSON array encoded as a string under jsonIndexResult, which is why that string is
			// parsed a second time below.
			String json = response.getProperty("jsonSyncIndexResult").toString();
			String maxVersion = "";
			if(apiResult.equals("0")) // server reports success
			{
				JSONArray jsonArray = new JSONArray(json);
				for(int i = 0; i< jsonArray.length(); i++)
				{
					if(jsonArray.getJSONObject(i) == null)
						continue;
					// Overwritten for each outer element, so the last one wins: Maxversion "5"
					// then "9" leaves "9", and an empty array leaves "".
					maxVersion = jsonArray.getJSONObject(i).getString("Maxversion");
					String jsonIndexResult = jsonArray.getJSONObject(i).getString("jsonIndexResult");
					JSONArray jsonResultArray = new JSONArray(jsonIndexResult);
					for(int j = 0; j < jsonResultArray.length(); j++)
					{
						Log.i(TAG, jsonResultArray.getJSONObject(j).toString());
						if(jsonResultArray.getJSONObject(j) ==null)
							continue;
						ECGIndexResultDataEntity indexResultDataEntity = new ECGIndexResultDataEntity();
						// Numeric fields arrive as strings; an empty or non-numeric value makes
						// Integer.valueOf throw NumberFormatException, which ends the whole sync
						// through the catch with result "1".
						indexResultDataEntity.setIndexResultId(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("IndexResultID")));
						indexResultDataEntity.setIndexId(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("IndexID")));
						indexResultDataEntity.setIndexParamTypeId(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("IndexParamTypeID")));
						indexResultDataEntity.setIndexTypeName(jsonResultArray.getJSONObject(j).getString("IndexTypeName"));
						indexResultDataEntity.setIndexName(jsonResultArray.getJSONObject(j).getString("IndexName"));
						indexResultDataEntity.setIndexValue(Integer.valueOf(jsonResultArray.getJSONObject(j).getString("IndexValue")));
						indexResultDataEntity.setIndexUnit(jsonResultArray.getJSONObject(j).getString("IndexUnit"));
			
						indexResultDataEntity.setRecordTime(ECGIndexResultDataEntity.convertDateFromServer(jsonResultArray.getJSONObject(j).getString("RecordTime")));
						
						
						// Upsert keyed on the server's IndexResultID: insert when the helper
						// reports the id absent, update otherwise. If
						// HeartRhythmNewActivity.instant is null this throws, and the sync reports
						// "1".
						if(! HeartRhythmNewActivity.instant.getIndexResultDBHelper().checkServerExists(indexResultDataEntity.getIndexResultId()))
						{
							Log.d(TAG, "insertECGIndexResult indexResultId = "+indexResultDataEntity.getIndexResultId());
							HeartRhythmNewActivity.instant.getIndexResultDBHelper().insertECGIndexResult(indexResultDataEntity);
						}
						else
						{
							Log.d(TAG, "updateECGIndexResult indexResultId = "+indexResultDataEntity.getIndexResultId());
							HeartRhythmNewActivity.instant.getIndexResultDBHelper().updateECGIndexResult(indexResultDataEntity);
						}
					}

				}
			
			}
			// The server's own status code is passed through unchanged, together with the
			// maxVersion gathered above.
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
