/*
 * Asks a SOAP web service for the version number of an account's heart-rate records and broadcasts
 * the answer. onHandleIntent takes the id and password extras, calls uploadData synchronously, and
 * copies the returned version and result strings onto a GET_ECG_HR_RECORD_VERSION_SERVICE
 * broadcast. uploadData sends a .NET-style SOAP 1.1 request to pars.ECG_HR_URL and reads the
 * result code and the Version property from the reply.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGHRRecordVersionService extends ECGService {
	
	private static final String TAG = "GetVersionService";
	
	/**
	 * Starts in the failure state, version "0" and result "1", so any path that never reads a
	 * reply reports failure.
	 */
	public class Result {
		public String version = "0", result = "1";
	}
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	//Will be called by service in default
	@Override
	protected void onHandleIntent(Intent intent) {
		final String id = intent.getStringExtra("id");
		final String password = intent.getStringExtra("password");

    	Intent myIntent = new Intent();
	    myIntent.setAction("GET_ECG_HR_RECORD_VERSION_SERVICE");
	    myIntent.addCategory(Intent.CATEGORY_DEFAULT);						    
	    
	    Result result = uploadData(id, password);
	    
	    myIntent.putExtra("version", result.version);
	    myIntent.putExtra("result", result.result);
	    sendBroadcast(myIntent);	    
	}
	
	//Service will call this method
	public Result uploadData(String id, String password) {	
		Result result = new Result(); 
		
		try {			
			SoapObject request = new SoapObject("http://tempuri.org/", "GetECGHRRecordVersion");	
			
			PropertyInfo propId = new PropertyInfo();
			propId.setName("id");
			propId.setValue(id);
			request.addProperty(propId);
			PropertyInfo propPassword = new PropertyInfo();
			propPassword.setName("password");
			propPassword.setValue(password);
			request.addProperty(propPassword);
			
			//Soap
			Log.i(TAG, request.getName());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet switches ksoap2 to the encoding .NET services expect, and MarshalDate below
			// lets dates be carried in the envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);
			
			//HTTPS        
			ECG_HttpTransportGolden ht = new ECG_HttpTransportGolden(pars.ECG_HR_URL);
			ht.debug = false;
			ht.call("http://tempuri.org/" + "GetECGHRRecordVersion", envelope);
			
			//Response
			SoapObject soapResult = (SoapObject)envelope.bodyIn;
			Log.i(TAG, soapResult.toString());
			
			String responseResult = soapResult.getProperty("GetECGHRRecordVersionResult").toString();
			String responseVersion = soapResult.getProperty("Version").toString();
			
			// Result "0" means success, and only then is the reply's Version kept. For example,
			// result "0" with Version "7" gives version "7", while result "3" gives version "0"
			// and result "3" even if a Version was sent.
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
}
