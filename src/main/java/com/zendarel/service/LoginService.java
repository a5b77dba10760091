/*
 * Checks a user name and password against a fixed authentication web service and broadcasts the
 * returned code to the login screen. onHandleIntent reads and trims the credentials, and GetResult
 * makes the blocking SOAP call and yields the service's result text. The reply also echoes the
 * credentials and marks whether the request came from registration.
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

import tw.com.lanritro.login;

/**
 * @category 與好手機伺服器端做連線, 傳回登入相關的資料
 * */
public class LoginService extends IntentService {
	public Handler mHandler;

	public LoginService() {
		// The name is given to the IntentService worker thread that runs onHandleIntent.
		super("LoginService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// ★ 用來傳遞結果的Intent
		Intent resultIntent = new Intent();
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.setAction(login.GetLoginService);
		resultIntent.setPackage(getPackageName());
		// Both "name" and "pwd" are required; a missing extra makes trim throw, and no broadcast
		// is sent.
		String strName = intent.getStringExtra("name").trim();
		String strPwd = intent.getStringExtra("pwd").trim();
		resultIntent.putExtra("result", GetResult(strName, strPwd));
		// Any non-null "isRegister" value, even "false", is reported back as "true". Without it,
		// the reply carries no "isRegister" extra at all.
		if (intent.getStringExtra("isRegister") != null) {
			resultIntent.putExtra("isRegister", "true");
			resultIntent.putExtra("name", strName);
			resultIntent.putExtra("pwd", strPwd);
		} else {
			resultIntent.putExtra("name", strName);
			resultIntent.putExtra("pwd", strPwd);
		}
		// ★ Return Result
		sendBroadcast(resultIntent);
	} // end onHandleIntent()
	
	
	protected String GetResult(String strName, String strPwd)
	{
		// "404" is what callers receive whenever any step below throws, so it is distinct from
		// codes the service returns.
		String strResult = "404";
		String SOAP_ACTION = "";
		try {
			new SoHappyParameter();
			String methodName = "LoginV2";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			
			PropertyInfo propInfoUserName = new PropertyInfo(); 
			propInfoUserName.setName("userAccount"); 
			Log.i("LoginService", "strName="+strName);
			propInfoUserName.setValue(strName);
			request.addProperty(propInfoUserName);
			
			PropertyInfo propInfoPassword = new PropertyInfo(); 
			propInfoPassword.setName("password"); 
			propInfoPassword.setValue(strPwd);
			request.addProperty(propInfoPassword);
			
			SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11); 
			Log.i("LoginService", "new SoapSerializationEnvelope success");
			envelope.bodyOut = request; 
			// dotNet makes ksoap2 write namespace-qualified parameter elements, as ASMX services
			// expect.
			envelope.dotNet = true; 
			envelope.setOutputSoapObject(request);
			String strURL = "https://cloud1.service.example/WebService/Authenticate.asmx";
			SOAP_ACTION = "http://tempuri.org/LoginV2"; 
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(strURL);
			androidHttpTransport.call(SOAP_ACTION, envelope);   
			SoapObject response = null; 
			response = (SoapObject) envelope.bodyIn;
			// The result property is the method name plus "Result". Its string form is passed back
			// as the result without interpretation.
			String strResponse = response.getProperty( "LoginV2Result" ).toString(); 
			strResult = strResponse;
			Log.i("LoginService", "strResult="+strResult);
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return strResult;
	} // end GetResult()
	
}
