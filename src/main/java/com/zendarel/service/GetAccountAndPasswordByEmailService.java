/*
 * Asks an authentication web service to send a password-reset email for an address and broadcasts
 * the service's answer. onHandleIntent reads and trims the "email" and "languageType" extras,
 * passes them to GetResult, and puts the return value in the "result" extra of a broadcast with
 * action GetAccountAndPasswordActivity.GetAccountAndPasswordByEmailService. GetResult sends the
 * email, a customer id from SoHappyParameter and the language. It returns the server's result text
 * unchanged, or "false" on any exception.
 */
package com.zendarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.GetAccountAndPasswordActivity;

public class GetAccountAndPasswordByEmailService extends IntentService
{
	private final String TAG = "GetAccountAndPasswordByEmailService";
	public Handler mHandler;

	@Override
    public void onCreate() 
	{
		super.onCreate();
		mHandler = new Handler();		
    }
	
	/**
	 * IntentService needs a no-argument constructor so the system can create it, and the name
	 * passed up is used for its worker thread.
	 */
	public GetAccountAndPasswordByEmailService()
	{
		super("GetAccountAndPasswordByEmailService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(GetAccountAndPasswordActivity.GetAccountAndPasswordByEmailService);
		// A missing extra yields null, and trim then throws here, outside GetResult's try, so no
		// broadcast is sent.
		String requestEmail = workIntent.getStringExtra("email").trim();
		String languageType = workIntent.getStringExtra("languageType").trim();
		String result = GetResult(requestEmail, languageType);
		intent.putExtra("result", result);
		sendBroadcast(intent);				
	}

	protected String GetResult(String email, String languageType)
	{
		try
        {
			String strResult = "";
			SoHappyParameter par = new SoHappyParameter();
			
			SoapObject request = new SoapObject("http://tempuri.org/",
												"SendEmailToResetPasswordV2");
			PropertyInfo proInfo = new PropertyInfo();
			proInfo.setName("email");//帳號
			Log.i(TAG, "email=" + email);
			proInfo.setValue(email);		
			request.addProperty(proInfo);
			
			proInfo = new PropertyInfo();
			proInfo.setName("customerId");//廠商碼
			// Besides the email, the service gets a fixed customer id and the caller's language
			// code, in that order.
			proInfo.setValue(par.CUSTOMER_ID);
			request.addProperty(proInfo);
			
			proInfo = new PropertyInfo();
			proInfo.setName("Language");//語系
			proInfo.setValue(languageType);
			request.addProperty(proInfo);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			Log.i(TAG, "new SoapSerializationEnvelope success");	
			envelope.bodyOut = request;
			envelope.dotNet = true;			
			envelope.setOutputSoapObject(request);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service.example/WebService/Authenticate.asmx");			
			androidHttpTransport.call("http://tempuri.org/SendEmailToResetPasswordV2", envelope);
			
			SoapObject response = (SoapObject) envelope.bodyIn;
			// The result text is passed on unchanged, so the receiver has to interpret whatever
			// values the server uses.
			strResult = response.getProperty("SendEmailToResetPasswordV2"
										 		+ "Result").toString();		
			Log.i(TAG, "strResult=" + strResult);			
			return strResult;
			
        }
        catch(Exception e)
        {        
        	// Every failure, including network errors and a missing result property, is reported
        	// as the string "false".
        	return "false";
        }   		
	}
		
}
