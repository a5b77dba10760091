/*
 * Asks the SOAP web service for the number and cost of temperature records tied to a given
 * version, using the credentials and VERSION from the intent. uploadData sends
 * GetTRecordCountByVersion and, only on result "0", stores jsonTCount and jsonTCost in fields.
 * onHandleIntent then broadcasts those fields with the result code to the action named by
 * FROM_ACTIVITY.
 */
package com.meldarix.temperature.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * background service for :GetTemperatureRecordCountByVersion
 * 
 * 
 */
public class GetTemperatureRecordCountByVersionService extends TemperatureService {

	public Handler mHandler;
	private static final String TAG = "GetTemperatureRecordCountByVersionService";
	/**
	 * These are set only by a successful call; otherwise the broadcast repeats their earlier
	 * values, which are 0 on a fresh instance.
	 */
	private int count = 0;
	private double cost = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sendId = intent.getStringExtra(BaseActivity.ID);
		String sendPassword = intent.getStringExtra(BaseActivity.PASSWORD);
		String sendVersion = intent.getStringExtra(BaseActivity.VERSION);

		String result = uploadData(sendId, sendPassword,sendVersion);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fromActivity);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", result);
		broadcastIntent.putExtra(BaseActivity.COST, cost);
		broadcastIntent.putExtra(BaseActivity.COUNT, count);
		sendBroadcast(broadcastIntent);

	}

	public String uploadData(String sendId, String sendPassword,String sendVersion) {
		String return_value = "1";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetTRecordCountByVersion");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(sendId);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(sendPassword);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("version");
			// The version string is passed through unchanged. Unlike the date-based requests there
			// is no conversion step, so only the SOAP call and the number parsing below can fail.
			pi.setValue(sendVersion);
			request.addProperty(pi);

			// The log line includes the account id and version but not the password.
			Log.i(TAG, "GetTRecordCountByVersion id=" + sendId + " version=" + sendVersion);

			SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate marshal = new MarshalDate();
			marshal.register(envelope);

			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			androidHttpTransport.call(getApplicationContext(),
					"http://tempuri.org/GetTRecordCountByVersion", envelope);

			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG,response.toString());
			return_value = response.getProperty("GetTRecordCountByVersion" + "Result").toString();
			if (return_value.equals("0")) {
				// Parsing is sequential: a valid count with an unparsable cost leaves count
				// updated and the result forced to "1".
				count = Integer.parseInt(response.getProperty("jsonTCount").toString());
				cost = Double.parseDouble(response.getProperty("jsonTCost").toString());

			}
		} catch (Exception e) {
			// Any exception, including a SOAP error reply that is not a SoapObject, ends as "1".
			Log.i(TAG,e.toString());
			return_value = "1";
		}
		return return_value;
	}



}
