/*
 * Asks a SOAP blood-pressure service to email the user's emergency contact about one reading, then
 * broadcasts the service's reply to the blood pressure screen's action. onHandleIntent trims every
 * string extra and normalizes the date. GetResult then sends the user name, record time, language,
 * item type, systolic, diastolic and pulse, and returns the
 * SendEmailToEmergentContactPersonByBPResult string. Any exception during the call is swallowed
 * and yields "".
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

import tw.com.lanritro.NewOrEditBloodPressure;

public class SendEmailToEmergentContactPersonByBPService extends IntentService  {
	public Handler mHandler;
	public SendEmailToEmergentContactPersonByBPService() {
		super("SendEmailToEmergentContactPersonByBPService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Each extra is trimmed, so a missing one throws before any broadcast is sent.
		String userName = intent.getStringExtra("userName").trim();
		// "yyyy/MM/dd HH:mm" becomes "yyyy-MM-ddTHH:mm", and the check below appends ":00"; a time
		// that already has seconds splits into three parts and is left as it is.
		String date = intent.getStringExtra("date").trim().replace("/","-").replace(" ", "T");
		
		if(date.split(":").length == 2)
		{
			date += ":00";
		}
		String language = intent.getStringExtra("language").trim();
		String type = intent.getStringExtra("type").trim();
		String sbp = intent.getStringExtra("sbp").trim();
		String dbp = intent.getStringExtra("dbp").trim();
		String pulse = intent.getStringExtra("pulse").trim();
		Intent i = new Intent();
	    i.setAction(NewOrEditBloodPressure.SendEmailToEmergentContactPersonByBPService);
	    i.addCategory(Intent.CATEGORY_DEFAULT);
		String result = this.GetResult(userName, date, language, type, sbp, dbp, pulse);
		i.putExtra("result",result);
		this.sendBroadcast(i);
	}
	
	/**
	 * The property names are sent exactly as written, including "Pluse" for the pulse, and the
	 * service matches on them. The variables named Password and CustomerId carry RecordTime and
	 * language.
	 */
	protected String GetResult(String userName,String date,String language,String type,String sbp,String dbp,String pulse){
		String strResult = "";
		 try{
			 SoHappyParameter par = new SoHappyParameter();
			 par.getClass();
			 par.getClass();
		 	 SoapObject rpc = new SoapObject("http://tempuri.org/", "SendEmailToEmergentContactPersonByBP");
		 	 	 
		 	 PropertyInfo UserAccount = new PropertyInfo();
		 	 UserAccount.setName("Username");
		 	 UserAccount.setValue(userName);
		 	rpc.addProperty(UserAccount);
		 	 
		 	 PropertyInfo Password = new PropertyInfo();
		 	Password.setName("RecordTime");
		 	Password.setValue(date);
		 	 rpc.addProperty(Password);
		 	 
		 	PropertyInfo CustomerId = new PropertyInfo();
		 	CustomerId.setName("language");
		 	CustomerId.setValue(language);
		 	 rpc.addProperty(CustomerId);
		 	 
		 	PropertyInfo PropertyType = new PropertyInfo();
		 	PropertyType.setName("itemType");
		 	PropertyType.setValue(type);
		 	rpc.addProperty(PropertyType);
		 	
		 	PropertyInfo PropertySBP = new PropertyInfo();
		 	PropertySBP.setName("Systolic");
		 	PropertySBP.setValue(sbp);
		 	rpc.addProperty(PropertySBP);
		 	
			PropertyInfo PropertyDBP = new PropertyInfo();
			PropertyDBP.setName("Diastolic");
			PropertyDBP.setValue(dbp);
			rpc.addProperty(PropertyDBP);
			 
			PropertyInfo PropertyPulse = new PropertyInfo();
			PropertyPulse.setName("Pluse");
			PropertyPulse.setValue(pulse);
			rpc.addProperty(PropertyPulse);		 	
	
		 	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	  		 		SoapEnvelope.VER11);
			 envelope.bodyOut = rpc;
			 envelope.dotNet = true;
	         envelope.setOutputSoapObject(rpc);
	         par.getClass();
	         HttpTransportGolden httpTransportGolden = new HttpTransportGolden ("https://cloud1.service.example/WebService/BloodPreasure.asmx");
	         par.getClass();
	         httpTransportGolden.call("http://tempuri.org/SendEmailToEmergentContactPersonByBP", envelope);
	         SoapObject  resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			 StringBuilder builder = new StringBuilder();
			 par.getClass();
			 // The result is the method name plus "Result", passed through as a string; it stays
			 // "" if anything above throws.
			 strResult = resultsRequestSOAP.getProperty(builder.append("SendEmailToEmergentContactPersonByBP").append("Result").toString()).toString();
			 
			 Log.i("SendEmailToEmergentContactPersonByBP","strResult=" + strResult);
		 }catch(Exception ex){
		
		 }
		 
		 return strResult;
	}
}
