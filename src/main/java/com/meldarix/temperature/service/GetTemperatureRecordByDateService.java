/*
 * Fetches the temperature records between two dates from the SOAP web service and mirrors them
 * into the local record store. onHandleIntent reads the credentials, date range and server id from
 * the intent extras. uploadData builds and sends the GetTRRecordByDate request. The returned
 * result code goes back in a broadcast whose action is the FROM_ACTIVITY extra. On result "0" each
 * returned record is inserted, updated or deleted locally according to its Status, and any
 * exception reduces the result to "1".
 */
package com.meldarix.temperature.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * background service for :GetTemperatureRecordByDate
 * 
 * 
 */
public class GetTemperatureRecordByDateService extends TemperatureService {

	public Handler mHandler;
	private static final String TAG = "GetTemperatureRecordByDateService";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The FROM_ACTIVITY extra becomes the broadcast action, so the sender must listen for that
		// same action string to receive the reply.
		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sendId = intent.getStringExtra(BaseActivity.ID);
		String sendPassword = intent.getStringExtra(BaseActivity.PASSWORD);
		String sendStartDate = intent.getStringExtra(BaseActivity.START_DATE);
		String sendEndDate = intent.getStringExtra(BaseActivity.END_DATE);
		String sendServerId = intent.getStringExtra(BaseActivity.SERVER_ID);

		String result = uploadData(sendId, sendPassword, sendStartDate,sendEndDate,sendServerId);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fromActivity);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", result);
		sendBroadcast(broadcastIntent);

	}

	public String uploadData(String sendId, String sendPassword,
			String sendStartDate,String sendEndDate,String sendServerId) {
		// Starts as "1" so an exit through the catch reports failure; after a reply it holds
		// whatever code the server returned, and only "0" leads to local writes.
		String return_value = "1";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetTRRecordByDate");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(sendId);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(sendPassword);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("StartDate");
			// convert
			Date startDate = TemperatureRecordDataEntity.FORMAT.parse(sendStartDate);
			pi.setValue(FORMAT_ISO8601.format(startDate));
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("EndDate");
			// convert
			Date endDate = TemperatureRecordDataEntity.FORMAT.parse(sendEndDate);
			pi.setValue(FORMAT_ISO8601.format(endDate));
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("strId");
			pi.setValue(sendServerId);
			request.addProperty(pi);

			Log.i(TAG,request.getName());

			SoapSerializationEnvelope envelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate marshal = new MarshalDate();
			marshal.register(envelope);

			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);

			androidHttpTransport.call(getApplicationContext(),"http://tempuri.org/GetTRRecordByDate",envelope);
			// bodyIn is cast straight to SoapObject, so a SOAP error reply or an empty body throws
			// at the cast or the toString below and the result becomes "1".
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG,response.toString());
			return_value = response.getProperty("GetTRRecordByDate" + "Result").toString();
			// jsonTR is read before the result code is checked; if reading it throws, the catch
			// replaces the server's code with "1".
			String jsonData = response.getProperty("jsonTR")
					.toString();
			if (return_value.equals("0")) {

				Context context = getApplicationContext();
				TemperatureRecordDataSource ds = new TemperatureRecordDataSource(context);

				JSONArray jsonArray = new JSONArray(jsonData);
				// Records are written one at a time with no rollback. A malformed number in a
				// later element throws, leaving earlier rows already written while the caller gets
				// "1".
				for (int i = 0; i < jsonArray.length(); i++) {

					if (jsonArray.getJSONObject(i) != null) {					
						// Status "U" or "A" upserts the record keyed by its server id TRId, "D"
						// deletes the local row with that TRId, and any other status is skipped.
						// Example: [{Status "A", TRId "12"}, {Status "D", TRId "7"}] inserts or
						// updates server record 12 and removes server record 7.
						if (jsonArray.getJSONObject(i).getString("Status").equals("U") || jsonArray.getJSONObject(i).getString("Status").equals("A")) {
							TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
							entity.setLocation(Integer.valueOf(jsonArray.getJSONObject(i).getString("MeasureType")));
							entity.setMemo(jsonArray.getJSONObject(i).getString("Memo"));
							entity.setRecordTime(TemperatureRecordDataEntity.convertDateFromServer(jsonArray.getJSONObject(i).getString("RecordTime")));
							entity.setServerId(Integer.valueOf(jsonArray.getJSONObject(i).getString("TRId")));
							entity.setUnit(Integer.valueOf(jsonArray.getJSONObject(i).getString("MeasureUnit")));
							// Rows taken from the server get update flag 0 and blank device type
							// and MAC address; none of these are read from the record.
							entity.setUpdate(0);
							entity.setValue(Float.valueOf(jsonArray.getJSONObject(i).getString("Degrees")));
							
							entity.setAuto(jsonArray.getJSONObject(i).getString("autoMeasure"));
							entity.setDeviceType("");
							entity.setMacAddress("");
							entity.setStatus(jsonArray.getJSONObject(i).getString("Status"));
							entity.setLastUpdate(jsonArray.getJSONObject(i).getString("LastUpdate"));
							
							if (ds.checkServerExists(entity.getServerId())) {
								ds.updateTemperatureRecordByServerId(entity);
							} else {
								ds.insertTemperatureRecord(entity);
							}
						} else if (jsonArray.getJSONObject(i).getString("Status").equals("D")) {
							ds.deleteTemperatureRecordByServerId(Integer.valueOf(jsonArray.getJSONObject(i).getString("TRId")));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			return_value = "1";
		}
		return return_value;
	}

}
