/*
 * Logs in against a SOAP authentication service with the trimmed name and password from the intent
 * and broadcasts the outcome only to this app's package. GetResult stores serialNo and userId in
 * fields as a side effect, and onHandleIntent reads them after calling it. If the call fails,
 * those extras keep the values left by an earlier intent on the same instance, or "" and 0. The
 * result defaults to "4" when the call throws before a result is read.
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

public class LoginByCustomerV4Service extends IntentService{
	private int count = 0;
	private String TAG = "LoginByCustomerV4Service";
	private String serialNo = "";
	private int userId = 0;
	public LoginByCustomerV4Service() {
		super("LoginByCustomerV4Service");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Both extras are required: trimming a missing one throws before anything is broadcast.
		String name = intent.getStringExtra("name").trim();
		String pwd = intent.getStringExtra("pwd").trim();
		Intent i = new Intent();
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    i.setAction(login.GetLoginService);
	    i.setPackage(getPackageName());
		// GetResult must run before serialNo and userId are put into the intent, because it is
		// what sets them.
		String result = GetResult(name,pwd);
		i.putExtra("result",result);
		// Any non-null "isRegister" value is echoed back as "true".
		if(intent.getStringExtra("isRegister") != null)
		{
			i.putExtra("isRegister", "true");

		}
		i.putExtra("name",name);
		i.putExtra("pwd",pwd);
		i.putExtra("serialNo", serialNo);
		i.putExtra("userId", userId);
		count++;
		this.sendBroadcast(i);
	}
	
	protected String GetResult(String strName , String strPwd){
		String strResult = "4";
		 try{
			 // The parameter object supplies CUSTOMER_ID, which is sent as customerId together
			 // with the account and password.
			 SoHappyParameter par = new SoHappyParameter();
			
			 par.getClass();
			 par.getClass();

		 	 SoapObject rpc = new SoapObject("http://tempuri.org/", "LoginByCustomerV4");
		 	 	 
		 	 PropertyInfo UserAccount = new PropertyInfo();
		 	 UserAccount.setName("userAccount");
		 	 UserAccount.setValue(strName);
		 	 rpc.addProperty(UserAccount);
		 	 
		 	 PropertyInfo Password = new PropertyInfo();
		 	 Password.setName("password");
		 	 Password.setValue(strPwd);
		 	 rpc.addProperty(Password);
		 	 
		 	PropertyInfo CustomerId = new PropertyInfo();
		 	CustomerId.setName("customerId");
		 	CustomerId.setValue(par.CUSTOMER_ID);
		 	 rpc.addProperty(CustomerId);
	
		 	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	  		 		SoapEnvelope.VER11);
			 envelope.bodyOut = rpc;
			 envelope.dotNet = true;
	         envelope.setOutputSoapObject(rpc);
	         
	         par.getClass();
	         HttpTransportGolden httpTransportGolden = new HttpTransportGolden ("https://cloud1.service.example/WebService/Authenticate.asmx");
	         httpTransportGolden.debug = false;
	         par.getClass();
	         httpTransportGolden.call("http://tempuri.org/LoginByCustomerV4", envelope);
	         SoapObject  resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			 StringBuilder builder = new StringBuilder();
			 par.getClass();
			 // The server's LoginByCustomerV4Result string is returned unchanged.
			 strResult = resultsRequestSOAP.getProperty(builder.append("LoginByCustomerV4").append("Result").toString()).toString();
			 serialNo = resultsRequestSOAP.getProperty("serialNo").toString();
			 // A non-numeric userId throws here, but strResult already holds the server's code, so
			 // that code is still returned while userId keeps its old value.
			 userId = Integer.parseInt(resultsRequestSOAP.getProperty("userId").toString());
			 
			 Log.i(TAG,"strResult=" + strResult);
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
		 
		 return strResult;
	}
}
