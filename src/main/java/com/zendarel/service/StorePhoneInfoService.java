/*
 * Reports the phone's brand, model, OS release, the app version and app name, with the user's
 * credentials, to a StorePhoneInfo SOAP operation. onHandleIntent passes the "appVersion" extra to
 * getResult and discards the returned code. On result "0", the reported values are cached in the
 * default SharedPreferences together with IS_PHONE_INFO_UPDATE set to true.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.MainService;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class StorePhoneInfoService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String cappversion = intent.getStringExtra("appVersion");
		getResult(cappversion);
	}
    /**
     * 儲存裝置資訊
     * */	
	public String getResult(String cappversion) {		
		// Returned unchanged when an exception is thrown before the server's result property is
		// read. Otherwise the server's code is returned as text.
		String result = "404" ;
    	try{
		final String NAMESPACE = "http://tempuri.org/";
        final String SOAP_ACTION_EDIT = NAMESPACE + "StorePhoneInfo";
        SoapObject sopAddorEdit = new SoapObject(NAMESPACE,"StorePhoneInfo");
        
        PropertyInfo pi = new PropertyInfo();         
        pi.setName("userAccount");
        pi.setValue(userinfo.getUserName());
        sopAddorEdit.addProperty(pi);
        
        PropertyInfo pw = new PropertyInfo();
        pw.setName("password");
        pw.setValue(userinfo.getUserPwd());
        sopAddorEdit.addProperty(pw);

        PropertyInfo ppb = new PropertyInfo();
        ppb.setName("phoneBrand");
        ppb.setValue(Build.BRAND);
        sopAddorEdit.addProperty(ppb);

        PropertyInfo ppm = new PropertyInfo();
        ppm.setName("phoneModel");
        ppm.setValue(Build.MODEL);
        sopAddorEdit.addProperty(ppm);
        
        PropertyInfo pov = new PropertyInfo();
        pov.setName("osVersion");
        pov.setValue(Build.VERSION.RELEASE);
        sopAddorEdit.addProperty(pov);
        
        PropertyInfo pav = new PropertyInfo();
        pav.setName("appVersion");
        pav.setValue(cappversion);
        sopAddorEdit.addProperty(pav);
        
        PropertyInfo pan = new PropertyInfo();
        pan.setName("appName");
        pan.setValue(ClassNameInfo.appName);
        sopAddorEdit.addProperty(pan);
        
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.bodyOut = sopAddorEdit;
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(sopAddorEdit);
        new MarshalDate().register(soapEnvelope);
        /** http transport object **/
		HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/Device.asmx");
		// With debug on, ksoap2 keeps the raw request and response text on the transport object.
		httpTransport.debug = true;									
		httpTransport.call(SOAP_ACTION_EDIT,soapEnvelope) ;
		
		SoapObject soap = (SoapObject) soapEnvelope.bodyIn;						
		// The property read is "StorePhoneInfoResult", built by concatenating the operation name
		// and "Result".
		result = soap.getProperty("StorePhoneInfo" + "Result").toString();
		if (result.equals("0")) {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Each value uses its own editor and asynchronous apply, so the five keys are written
			// as separate commits rather than one atomic update.
			mSharedPreferences.edit().putBoolean("IS_PHONE_INFO_UPDATE", true).apply();
			mSharedPreferences.edit().putString("CURRENT_APP_VERSION", cappversion).apply();
			mSharedPreferences.edit().putString("PHONE_OS_VERSION", Build.VERSION.RELEASE).apply();
			mSharedPreferences.edit().putString("PHONE_BRAND", Build.BRAND).apply();
			mSharedPreferences.edit().putString("PHONE_MODEL", Build.MODEL).apply();			
		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
		return result ;
	}
}
