/*
 * Reports a message ID and a mark type to the UploadCommand SOAP method with the user's account
 * and password, and broadcasts nothing back. onHandleIntent drops intents missing msid or type,
 * and uploadCommand maps the type letter to the code it sends. The Result property is read and
 * discarded, and exceptions are ignored, so callers get no outcome.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UrgeUploadCmdService extends MainService{
	
	/**
	 * Created in onCreate with the no-argument constructor, binding it to the looper of the thread
	 * running onCreate.
	 */
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		 mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String strMsId = intent.getStringExtra("msid");
		String strMsgType = intent.getStringExtra("type");
		
		// Both extras are needed: msid becomes messId and type selects markType, so a missing one
		// ends the intent without a call.
		if(strMsId==null || strMsgType==null) return; //no data to upload
		
		uploadCommand(strMsId, strMsgType);
	}
	
	/**
	 * Sends four string parameters and returns nothing, so success and failure look the same to
	 * the caller.
	 */
	public void uploadCommand(String strMsId, String strMsgType){
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "UploadCommand");
            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            id.setValue(userinfo.getUserName());
            request.addProperty(id);
            
            PropertyInfo password = new PropertyInfo();
            password.setName("password");
            password.setValue(userinfo.getUserPwd());
            request.addProperty(password);
            
            PropertyInfo mesId = new PropertyInfo();
            mesId.setName("messId");
            mesId.setValue(strMsId);
            request.addProperty(mesId);
            
            PropertyInfo markType = new PropertyInfo();
            markType.setName("markType");
            // equals is case-sensitive: "G" sends "40", "B" sends "42", and any other value,
            // including lowercase "g", sends "41".
            if(strMsgType.equals("G")) markType.setValue("40");
	        else if(strMsgType.equals("B")) markType.setValue("42");
	        else markType.setValue("41");
            request.addProperty(markType);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// No MarshalDate is registered here; every parameter sent is a string.
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud1.vendor-portal.example/WebService/Cheering.asmx");
			// Reading the Result property throws if the response body is not a SoapObject, but the
			// catch below swallows that too.
			androidHttpTransport.call(
					"http://tempuri.org/" + "UploadCommand", envelope);
			((SoapObject) envelope.bodyIn).getProperty(
					"UploadCommand" + "Result").toString();
		} catch (Exception e) {
		}
	}
	
}
