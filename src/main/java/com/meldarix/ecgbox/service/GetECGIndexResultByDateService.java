/*
 * Fetches an account's ECG index results in a date range from a SOAP web service, stores them in
 * the local index-result database and broadcasts the result code. onHandleIntent picks the action
 * from the fromActivity extra and passes the startDate, endDate and strId extras to uploadData.
 * uploadData sends the credentials from ECGBox.startup with the dates rewritten in ISO 8601. On
 * result code "0" it parses the jsonIndexResult array and updates or inserts each element through
 * the helper of HeartRhythmNewActivity.instant.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGIndexResultDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGIndexResultByDateService extends ECGService {

	private static final String TAG = "GetECGIndexResultByDateService";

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

		// Only these two callers get an action, so other values send the broadcast with none. A
		// missing extra throws before any request is made.
		if (activity.equals("HeartRhythmNewActivity"))
			myIntent.setAction("GetECGIndexResultByDateServiceFromNew");
		else if (activity.equals("IndexHistoryActivity"))
			myIntent.setAction("GetECGIndexResultByDateServiceFromHistory");

	    myIntent.addCategory(Intent.CATEGORY_DEFAULT);						    
	    
	    String result = uploadData(startDate, endDate, strId);
	    
	    myIntent.putExtra("result", result);
	    sendBroadcast(myIntent);	    
	}
	
	//Service will call this method
	public String uploadData(String startDate, String endDate, String strId) {	
		// Stays "1" unless the reply's result code is read, so any earlier failure reports "1".
		String result = "1";
		
		try {			
			SoapObject request = new SoapObject("http://tempuri.org/", "GetIndexResultByDate");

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
			// Input dates must match ECGIndexResultDataEntity.FORMAT. Text that does not parse
			// throws ParseException and ends in result "1".
			propStartDate.setValue(FORMAT_ISO8601.format(ECGIndexResultDataEntity.FORMAT.parse(startDate)));
			request.addProperty(propStartDate);
			PropertyInfo propEndDate = new PropertyInfo();
			propEndDate.setName("EndDate");
			propEndDate.setValue(FORMAT_ISO8601.format(ECGIndexResultDataEntity.FORMAT.parse(endDate)));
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
			ht.call("http://tempuri.org/" + "GetIndexResultByDate", envelope);
			
			//Response
			SoapObject soapResult = (SoapObject)envelope.bodyIn;
			Log.i(TAG, soapResult.toString());
			
			// Read before the JSON is parsed, so a parse error below still replaces it with "1" in
			// the catch.
			result = soapResult.getProperty("GetIndexResultByDateResult").toString();
			String responseResult = soapResult.getProperty("jsonIndexResult").toString();

			if (result.equals("0")) {
				JSONArray dataArray = new JSONArray(responseResult);
				for (int i = 0; i < dataArray.length(); i ++) {
					if (dataArray.getJSONObject(i) != null) {
						ECGIndexResultDataEntity entity = new ECGIndexResultDataEntity();
						// IndexResultID, IndexID, IndexParamTypeID and IndexValue must be integer
						// text. A value such as "72.5" throws NumberFormatException and stops the
						// loop, leaving earlier elements already written.
						entity.setIndexResultId(Integer.valueOf(dataArray.getJSONObject(i).getString("IndexResultID")));
						entity.setIndexId(Integer.valueOf(dataArray.getJSONObject(i).getString("IndexID")));
						entity.setIndexParamTypeId(Integer.valueOf(dataArray.getJSONObject(i).getString("IndexParamTypeID")));
						entity.setIndexTypeName(dataArray.getJSONObject(i).getString("IndexTypeName"));
						entity.setIndexName(dataArray.getJSONObject(i).getString("IndexName"));
						entity.setIndexValue(Integer.valueOf(dataArray.getJSONObject(i).getString("IndexValue")));
						entity.setIndexUnit(dataArray.getJSONObject(i).getString("IndexUnit"));
						String recordTime = dataArray.getJSONObject(i).getString("RecordTime");
						recordTime = ECGIndexResultDataEntity.convertDateFromServer(recordTime);
						entity.setRecordTime(recordTime);
						// Keyed by IndexResultID: existing rows are updated and new ones inserted.
						// No element is ever deleted, since no status is checked here.
						if (HeartRhythmNewActivity.instant.getIndexResultDBHelper().checkServerExists(entity.getIndexResultId())) {
							Log.d(TAG, "updateECGIndexResult indexResultId = " + entity.getIndexResultId());
							HeartRhythmNewActivity.instant.getIndexResultDBHelper().updateECGIndexResult(entity);
						}
						else {
							Log.d(TAG, "insertECGIndexResult indexResultId = " + entity.getIndexResultId());
							HeartRhythmNewActivity.instant.getIndexResultDBHelper().insertECGIndexResult(entity);
						}
					}
				}
			}
		} 
		catch (Exception e) {
			Log.i(TAG, e.toString());		
			result = "1";
		}			
		return result;
	}
}
