/*
 * Sends a user's message to a list of groups through a SOAP cheering service and broadcasts the
 * raw result string. onHandleIntent passes the whole intent to uploadData, which reads the message
 * and groupIdFList extras. It adds them to the stored credentials, calls
 * UploadMESByGroupIdList_L10N, and returns the UploadMESByGroupIdList_L10NResult text. The
 * broadcast action is the one used by the message-reply service as well.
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

public class L10N_UgreUploadMyMsgService extends MainService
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
		// The result is computed synchronously, so the broadcast is sent only after the network
		// call has returned or failed.
		result.putExtra("result", uploadData(intent));
		sendBroadcast(result);
	}
	
	public String uploadData(Intent intent)
	{
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "UploadMESByGroupIdList_L10N");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo message = new PropertyInfo();
			message.setName("message");
			message.setValue(intent.getStringExtra("message"));
			request.addProperty(message);

			PropertyInfo groupIdFList = new PropertyInfo();
			groupIdFList.setName("groupIdFList");
			// The group list is sent as one string exactly as the caller supplied it. No splitting
			// or checking happens here.
			groupIdFList.setValue(intent.getStringExtra("groupIdFList"));
			request.addProperty(groupIdFList);

        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
    		HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Cheering.asmx");
        	httpTransportSE.call("http://tempuri.org/UploadMESByGroupIdList_L10N", envelope);

        	SoapObject response =  (SoapObject) envelope.bodyIn;
        	return response.getProperty("UploadMESByGroupIdList_L10N" + "Result").toString();
		}
		catch (Exception e)
		{
			// Every failure, whether network, parse or a missing property, comes back as an empty
			// string. Receivers can tell it apart from a server result only by that emptiness.
			return "";
		}	
	}
}
