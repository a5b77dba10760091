/*
 * Asks the SP web service whether the current user, identified by the name and password in
 * userinfo, has a permission. The numeric answer is broadcast under SPApply.CheckSPPermission in
 * the "result" extra. checkSPPermission runs synchronously inside onHandleIntent, so each handled
 * intent produces exactly one broadcast, sent after the call finishes or fails.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPApply;

public class CheckSPPermissionService extends MainService {
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	public void onHandleIntent(Intent intent) {		
		Intent it = new Intent();
		it.setAction(SPApply.CheckSPPermission);
		it.addCategory(Intent.CATEGORY_DEFAULT);		
		it.putExtra("result", checkSPPermission());		
		sendBroadcast(it);		
	}
	
	
	public int checkSPPermission() {		
		// The -1 start is never returned. A successful call overwrites it with the parsed server
		// value, and every exception overwrites it with 2.
		Integer result = -1;	
		try
		{		
			String MethodName = "checkSPPermission"; 
			SoapObject request = new SoapObject("http://tempuri.org/",MethodName);
			
			PropertyInfo username = new PropertyInfo();
			username.setName("username");
			username.setValue(userinfo.getUserName());
			request.addProperty(username);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
													
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
					
			
			// Registers ksoap2's date marshaller so that date values in the envelope are
			// serialized and read as java.util.Date.
			MarshalDate marshalDate = new MarshalDate();
			marshalDate.register(envelope);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://ws.vendor.example/WebService/SP.asmx");
			androidHttpTransport.debug=false;
			androidHttpTransport.call("http://tempuri.org/"+MethodName, envelope);
			
			SoapObject so = (SoapObject)envelope.bodyIn;
			result = Integer.valueOf(so.getProperty(MethodName+"Result").toString());							
		
			Log.i("checkSPPermission", "id="+userinfo.getUserName()+",result="+result);	
		
		}catch(Exception e){
			// Network errors, a missing Result property and a non-integer reply all report 2, so
			// receivers see a server answer of 2 and a local failure as the same value.
			result = 2;
		}
		
		return result; 
	}	
}
