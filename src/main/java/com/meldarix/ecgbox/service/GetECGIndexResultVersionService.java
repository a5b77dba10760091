/*
 * Asks a SOAP web service for the version number of an account's ECG index results and broadcasts
 * it. onHandleIntent picks the broadcast action from the fromActivity extra. uploadData sends the
 * credentials held in ECGBox.startup to pars.ECG_HRV_URL and reads the reply's result code and
 * Version. Both strings from the returned Result go onto the broadcast.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGIndexResultVersionService extends ECGService {

	private static final String TAG = "GetECGIndexResultVersionService";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	//Will be called by service in default
	@Override
	protected void onHandleIntent(Intent intent) {
		final String activity = intent.getStringExtra("fromActivity");

    	Intent myIntent = new Intent();
		
		// Only these two callers get an action, so any other value sends the broadcast without
		// one. A missing fromActivity extra throws before the request is made.
		if (activity.equals("HeartRhythmNewActivity"))
			myIntent.setAction("GetECGIndexResultVersionServiceFromNew");
		else if (activity.equals("IndexHistoryActivity"))
			myIntent.setAction("GetECGIndexResultVersionServiceFromHistory");
    	
	    myIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    Result result = uploadData();
	    
	    myIntent.putExtra("version", result.version);
	    myIntent.putExtra("result", result.result);
	    sendBroadcast(myIntent);	    
	}
	
	//Service will call this method
	public Result uploadData() {	
		Result result = new Result(); 
		
		try {			
			SoapObject request = new SoapObject("http://tempuri.org/", "GetIndexResultVersion");	
			
			PropertyInfo propId = new PropertyInfo();
			propId.setName("id");
			propId.setValue(ECGBox.startup.username);
			request.addProperty(propId);
			PropertyInfo propPassword = new PropertyInfo();
			propPassword.setName("password");
			propPassword.setValue(ECGBox.startup.password);
			request.addProperty(propPassword);
			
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
			ht.call("http://tempuri.org/" + "GetIndexResultVersion", envelope);
			
			//Response
			SoapObject soapResult = (SoapObject)envelope.bodyIn;
			Log.i(TAG, soapResult.toString());
			
			String responseResult = soapResult.getProperty("GetIndexResultVersionResult").toString();
			String responseVersion = soapResult.getProperty("Version").toString();
			
			// Code "0" keeps the server's Version. For example, Version "9" with code "0" gives
			// version "9", while any other code gives version "0" and is passed through as the
			// result.
			if(responseResult.equals("0")) {
				result.version = responseVersion;
			}
			else {
				result.version = "0";
			}			
			result.result = responseResult;				    
		} 
		catch (Exception e) {		
			Log.i(TAG, e.toString());		
			result.result = "1";
		}			
		return result;
	}

	/**
	 * Defaults of version "0" and result "1" describe a request that never completed.
	 */
	public class Result {
		public String version = "0", result = "1";
	}
}
