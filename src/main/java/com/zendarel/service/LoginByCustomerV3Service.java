/*
 * Logs a user in through a SOAP authentication service and broadcasts the outcome back to the
 * login screen. onHandleIntent reads name and pwd, calls GetResult, and then sends a broadcast
 * limited to this app's package. That broadcast holds the result, the original credentials, and an
 * isRegister marker when the request had one. GetResult adds a fixed customer id from
 * SoHappyParameter, calls LoginByCustomerV3, and returns the LoginByCustomerV3Result text, or "-1"
 * if anything throws.
 */
package com.zendarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.login;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LoginByCustomerV3Service extends IntentService {
	public LoginByCustomerV3Service()
	{
		// The string passed to super names the worker thread that runs onHandleIntent.
		super("LoginService");
	}
	
	@Override
    public void onCreate()
	{
        super.onCreate();
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String name = intent.getStringExtra("name");
		String pwd = intent.getStringExtra("pwd");

		String result = GetResult(name, pwd);
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.setAction(login.GetLoginService);
		// setPackage limits delivery to receivers inside this application.
		broadcastIntent.setPackage(getPackageName());

		broadcastIntent.putExtra("result", result);
		Log.d("LoginService", "result = " + result);

		// Any non-null isRegister value, whatever its content, is forwarded as the string "true".
		if(intent.getStringExtra("isRegister") != null)
		{
			broadcastIntent.putExtra("isRegister", "true");
		}

		// The name and password are echoed back so the receiver can use them without keeping its
		// own copy.
		broadcastIntent.putExtra("name", name);
		broadcastIntent.putExtra("pwd", pwd);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * 取得Service Method Result
	 */
	protected String GetResult(String userName, String userPwd)
	{
		// "-1" is the default, returned whenever the request, the transport or the property lookup
		// throws.
		String strResult = "-1";
		
		try
		{
			SoHappyParameter soHappyPar = new SoHappyParameter();
			
			SoapObject request = new SoapObject("http://tempuri.org/", "LoginByCustomerV3");

			PropertyInfo userAccount = new PropertyInfo();
			userAccount.setName("userAccount");
			userAccount.setValue(userName);
			request.addProperty(userAccount);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userPwd);
			request.addProperty(password);

			PropertyInfo customerId = new PropertyInfo();
			customerId.setName("customerId");
			// customerId is read from a new SoHappyParameter instance and sent along with the
			// user's credentials.
			customerId.setValue(soHappyPar.CUSTOMER_ID);
			request.addProperty(customerId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Authenticate.asmx");
            httpTransportSE.call("http://tempuri.org/LoginByCustomerV3", envelope);
            SoapObject resultStr = (SoapObject)envelope.bodyIn;            

			// The result property name is the method name plus "Result". The text is returned
			// unparsed for the login screen to interpret.
			strResult = resultStr.getProperty("LoginByCustomerV3" + "Result").toString();
			Log.i("LoginService", "strResult=" +strResult);
		}
		catch(Exception ex)
		{
			;
		}

		return strResult;
	}
}
