/*
 * Fetches the server's current temperature-record version and stores it in the local version
 * table. uploadData sends GetTRecordVersion with the intent's id and password. On result "0" it
 * reads Version, then inserts it if the local store has no version yet or updates the stored one
 * otherwise. onHandleIntent broadcasts the result code and the version to the action named by
 * FROM_ACTIVITY.
 */
package com.meldarix.temperature.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Background service to: get server version of TemperatureRecord 
 * 
 * 
 */
public class GetTemperatureRecordVersionService extends TemperatureService {

	public Handler mHandler;
	private static final String TAG = "GetTemperatureRecordVersionService";
	/**
	 * Stays "" until a call on this instance succeeds, so a failed first call broadcasts an empty
	 * version.
	 */
	private String version = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent
				.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sendID = intent.getStringExtra(BaseActivity.ID);
		String sendPassword = intent.getStringExtra(BaseActivity.PASSWORD);

		String result = uploadData(sendID, sendPassword);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fromActivity);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", result);
		broadcastIntent.putExtra(BaseActivity.VERSION, version);
		sendBroadcast(broadcastIntent);

	}

	/**
	 * Returns the server's result code, or "1" if anything throws.
	 */
	public String uploadData(String sendID, String sendPassword) {
		String return_value = "1";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetTRecordVersion");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(sendID);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(sendPassword);
			request.addProperty(pi);
		
			Log.i(TAG, request.getName());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate marshal = new MarshalDate();
			marshal.register(envelope);

			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			androidHttpTransport.call(getApplicationContext(), "http://tempuri.org/GetTRecordVersion", envelope);

			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG, response.toString());
			return_value = response.getProperty("GetTRecordVersion" + "Result").toString();
			
			if (return_value.equals("0")) {
				// version is assigned before the database step. If the local write then throws,
				// the broadcast still carries the new version while the result is "1".
				version = response.getProperty("Version").toString();
				Context context = getApplicationContext();
				
				TemperatureVersionDataSource versionDs = new TemperatureVersionDataSource(context);
				String dbVersion=versionDs.getLastVersions();
				// An empty string from getLastVersions leads to an insert; any other stored value
				// leads to an update.
				if (dbVersion.equals("")){
					Log.d(TAG,"DB version is empty");
					versionDs.insert(version);
				} else{
					Log.d(TAG,"update rowversion");
					versionDs.update(version);
				}							
			}
		} catch (Exception e) {
			// Network, parsing and database errors are all logged and reported as "1".
			Log.i(TAG,e.toString());
			return_value = "1";
		}
		return return_value;
	}

}
