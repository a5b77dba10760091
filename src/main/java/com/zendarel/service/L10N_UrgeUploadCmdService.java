/*
 * Sends a mark command for a message to the SOAP cheering service, with no reply to the caller.
 * onHandleIntent takes the msid and type extras and calls uploadCommand only when both are
 * present. uploadCommand maps the type letter to a markType value, sends it with the stored
 * credentials and the message id to UploadCommand_L10N, and reads the result without using it.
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

public class L10N_UrgeUploadCmdService extends MainService
{
	public Handler mHandler; 
	public void onCreate()
	{
	    super.onCreate();
	    mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent)
	{   
	    String msid = intent.getStringExtra("msid");
	    String type = intent.getStringExtra("type");
	    // When either extra is missing, the intent is dropped without a request or a broadcast.
	    if(msid != null && type != null)
	    {
	    	uploadCommand(msid, type);
	    }
	}
	
	public void uploadCommand(String msgid, String type)
	{
		try
		{

			SoapObject request = new SoapObject("http://tempuri.org/", "UploadCommand_L10N");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo messId = new PropertyInfo();
			messId.setName("messId");
			messId.setValue(msgid);
			request.addProperty(messId);
			
			PropertyInfo markType = new PropertyInfo();
			markType.setName("markType");
			// "G" maps to "40" and "B" to "42". Any other type, including lowercase letters, falls
			// through to "41".
			if(type.equals("G"))
			{
				markType.setValue("40");
			}
			else if(type.equals("B"))
			{
				markType.setValue("42");
			}
			else
			{
				markType.setValue("41");
			}	
			request.addProperty(markType);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
    		HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Cheering.asmx");
        	httpTransportSE.call("http://tempuri.org/UploadCommand_L10N", envelope);

        	SoapObject response =  (SoapObject) envelope.bodyIn;
        	// The result is read but thrown away. A missing property still raises an exception,
        	// which is caught below.
        	response.getProperty("UploadCommand_L10N" + "Result").toString();
		}
		catch (Exception e)
		{
			// All failures are swallowed. The caller never learns whether the command reached the
			// server.
			;
		}	
	}
}
