/*
 * Posts a reply to an existing message through the SOAP cheering service and broadcasts the raw
 * result. uploadData sends the stored credentials together with the messId and message extras to
 * UploadMessageReplay_L10N, then returns the matching Result property as text. onHandleIntent
 * waits for that string and broadcasts it under the same action the group-message upload uses. A
 * receiver of that action therefore gets results from both services.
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

import tw.com.lanritro.UrgeNewMessage;

public class L10N_UploadMessageReplayService extends MainService
{
	public Handler mHandler; 
	public void onCreate()
	{
	    super.onCreate();
	    mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent)
	{
	    Intent result = new Intent();
		result.setAction(UrgeNewMessage.UploadMsgReplyService);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("result", uploadData(intent));
		sendBroadcast(result);
	}
	
	public String uploadData(Intent intent)
	{
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "UploadMessageReplay_L10N");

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
			// messId is passed as a string. A missing extra is sent as a null value rather than
			// rejected.
			messId.setValue(intent.getStringExtra("messId"));
			request.addProperty(messId);

			PropertyInfo message = new PropertyInfo();
			message.setName("message");
			message.setValue(intent.getStringExtra("message"));
			request.addProperty(message);
			
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
    		HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Cheering.asmx");
        	httpTransportSE.call("http://tempuri.org/UploadMessageReplay_L10N", envelope);

        	SoapObject response =  (SoapObject) envelope.bodyIn;
        	// The server's reply is returned verbatim. Its codes are not interpreted here.
        	return response.getProperty("UploadMessageReplay_L10N" + "Result").toString();
		}
		catch (Exception e)
		{
			// On failure the exception message is broadcast instead of a result code. That message
			// can be null, in which case the result extra is null.
			return e.getMessage();
		}	
	}
}
