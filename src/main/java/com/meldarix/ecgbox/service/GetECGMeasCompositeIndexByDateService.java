/*
 * Fetches composite index records for one date range from a SOAP web service and upserts them into
 * the local composite-index table. onHandleIntent reads the range and id from the starting intent,
 * runs uploadData synchronously and broadcasts its result string under an action chosen by the
 * calling screen. uploadData builds the request from the stored startup login and the given dates,
 * sends it through ECG_HttpTransportGolden, and parses the returned JSON array only when the
 * server answers "0". Each parsed row is updated if its server id is already stored and inserted
 * otherwise, through the database helper of HeartRhythmNewActivity.instant.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGMeasCompositeIndexDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGMeasCompositeIndexByDateService extends ECGService {
	private static final String TAG = "GetMeasCompositeIndexByDateService";

	public void onCreate() {
		super.onCreate();
	}

	protected void onHandleIntent(Intent intent) {
		// The caller must supply fromActivity, and startDate and endDate must be in
		// ECGMeasCompositeIndexDataEntity.FORMAT, or uploadData ends with "1".
		String fromActivity = intent.getStringExtra("fromActivity");
		String startDate = intent.getStringExtra("startDate");
		String endDate = intent.getStringExtra("endDate");
		String strId = intent.getStringExtra("strId");
		Intent in = new Intent();
		// The action decides which receiver gets the reply; for any other fromActivity the intent
		// keeps no action but is still broadcast.
		if(fromActivity.equals("HeartRhythmNewActivity")){
			in.setAction("GetECGMeasCompositeIndexByDateServiceFromNew");
		}else if(fromActivity.equals("IndexHistoryActivity")){
			in.setAction("GetECGMeasCompositeIndexByDateServiceFromHistory");
		}
		
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData runs the network call and the database writes during this call, so the
		// broadcast goes out only after they finish.
		in.putExtra("result", uploadData(startDate,endDate,strId));
		sendBroadcast(in);
	}

	public String uploadData(String startDate,String endDate,String strId) {
		// Starts at "1" so any path that fails before the server replies reports failure.
		String result = "1";
		try {
			pars.getClass();
			pars.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetMeasCompositeIndexByDate");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(ECGBox.startup.username);
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(ECGBox.startup.password);
			request.addProperty(password);

			PropertyInfo startdate = new PropertyInfo();
			startdate.setName("StartDate");
			// Dates arrive in the entity's FORMAT and are reparsed and rewritten in FORMAT_ISO8601
			// for the service; a parse failure throws before any request is sent.
			startdate.setValue(FORMAT_ISO8601.format(ECGMeasCompositeIndexDataEntity.FORMAT.parse(startDate)));
			request.addProperty(startdate);

			PropertyInfo enddate = new PropertyInfo();
			enddate.setName("EndDate");
			enddate.setValue(FORMAT_ISO8601.format(ECGMeasCompositeIndexDataEntity.FORMAT.parse(endDate)));
			request.addProperty(enddate);

			PropertyInfo pstrId = new PropertyInfo();
			pstrId.setName("strId");
			pstrId.setValue(strId);
			request.addProperty(pstrId);
			
			Log.i(TAG, request.getName());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = request;
			// dotNet makes ksoap2 write the body in the style .NET SOAP services expect, and
			// MarshalDate below registers java.util.Date serialization on this envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();

			md.register(envelope);
			String ECG_HRV_URL = pars.ECG_HRV_URL;

			ECG_HttpTransportGolden ht = new ECG_HttpTransportGolden(
					ECG_HRV_URL);

			ht.debug = false;
			pars.getClass();
			// The SOAPAction is the namespace plus the method name; a network or SOAP fault error
			// here lands in the catch and yields "1".
			ht.call("http://tempuri.org/GetMeasCompositeIndexByDate",
					envelope);
			SoapObject kj = (SoapObject) envelope.bodyIn;
			Log.i(TAG, kj.toString());

			// The server's result string is returned as is; only "0" leads to parsing, and any
			// other value skips the database entirely.
			result = kj.getProperty("GetMeasCompositeIndexByDateResult")
					.toString();
			String json = kj.getProperty("jsonMeasCompositeIndex").toString();
			if(result.equals("0")){
				// A json value that is not an array throws JSONException and the method reports
				// "1"; rows written before a failure stay stored.
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					if (object != null) {
						ECGMeasCompositeIndexDataEntity entity = new ECGMeasCompositeIndexDataEntity();
						// Ids arrive as strings and must parse as integers; a missing key or
						// non-numeric text throws and ends the whole sync with "1".
						entity.setMeasurementCompositeIndexId(Integer.valueOf(array.getJSONObject(i).getString("MeasurementCompositeIndexID")));
						entity.setIndexId(Integer.valueOf(array.getJSONObject(i).getString("IndexID")));
						entity.setType(array.getJSONObject(i).getString("Type"));
						// Blank metric strings become 0, for example SDNN "" gives 0 and "42.5"
						// gives 42.5f; other non-numeric text throws NumberFormatException.
						entity.setSdnn(array.getJSONObject(i).getString("SDNN").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("SDNN")));
						entity.setSdnnRatio(array.getJSONObject(i).getString("SDNNRatio").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("SDNNRatio")));
						entity.setLF(array.getJSONObject(i).getString("LF").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LF")));
						entity.setLFRatio(array.getJSONObject(i).getString("LFRatio").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LFRatio")));
						entity.setLFPercent(array.getJSONObject(i).getString("LFPercent").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LFPercent")));
						entity.setLFPercentRatio(array.getJSONObject(i).getString("LFPercentRatio").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LFPercentRatio")));
						entity.setHF(array.getJSONObject(i).getString("HF").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("HF")));
						entity.setHFRatio(array.getJSONObject(i).getString("HFRatio").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("HFRatio")));
						entity.setLFHF(array.getJSONObject(i).getString("LFHF").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LFHF")));
						entity.setLFHFRatio(array.getJSONObject(i).getString("LFHFRatio").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("LFHFRatio")));
						entity.setHeartRate(array.getJSONObject(i).getString("HeartRate").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("HeartRate")));
						entity.setHRVAge(array.getJSONObject(i).getString("HRVAge").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("HRVAge")));
						entity.setRRSpread(array.getJSONObject(i).getString("RRSpread").equals("") ? 0 : Float.valueOf(array.getJSONObject(i).getString("RRSpread")));
						entity.setAnalysisStatus(array.getJSONObject(i).getString("AnalysisStatus"));
						entity.setAnsType(array.getJSONObject(i).getString("AnsType"));
						entity.setRecordTime(ECGMeasCompositeIndexDataEntity.convertDateFromServer(array.getJSONObject(i).getString("RecordTime")));
						
						// Upsert keyed on the server id: a row already known by that id is updated
						// instead of added again. This needs HeartRhythmNewActivity.instant to be
						// set; if it is null the exception is caught and the result becomes "1".
						boolean exist = HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().checkServerExists(entity.getMeasurementCompositeIndexId());
						if(exist == true){
							Log.d(TAG, "updateECGMeasCompositeIndex measCompositeIndexId = " + entity.getMeasurementCompositeIndexId());
							HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().updateECGMeasCompositeIndex(entity);
						}else{
							Log.d(TAG, "insertECGMeasCompositeIndex measCompositeIndexId = " + entity.getMeasurementCompositeIndexId());
							HeartRhythmNewActivity.instant.getMeasCompositeIndexDBHelper().insertECGMeasCompositeIndex(entity);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, whether from parsing, the network or the database, replaces the
			// server's answer with "1".
			result = "1";
			e.printStackTrace();
			Log.i(TAG, e.toString());
		}
		return result;
	}

	public class Result {
		public String result = "1";
		public String json = "";
	}
}
