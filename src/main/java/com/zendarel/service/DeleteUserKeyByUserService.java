/*
 * onHandleIntent reads the DeviceId and LastUpdated extras and hands them to callService.
 * callService puts the stored account name and password in front of them and returns the server's
 * result text unchanged. Any exception, whether from the network call, an unexpected body or a
 * missing property, becomes an empty result. Receivers therefore cannot tell kinds of failure
 * apart.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

/**
 * Sends DeleteUserKeyByUser to SP.asmx for the logged-in user and the given DeviceId. The result
 * is broadcast under NewCalneZaRecord.DeleteUserKeyByUser_Service.
 */
public class DeleteUserKeyByUserService extends MainService {
	public String strMessgae;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent work) {

		String _deviceID = work.getStringExtra("DeviceId");
		// Forwarded as is; a missing extra gives null.
		String LastUpdated = work.getStringExtra("LastUpdated");

		Intent i = new Intent();
		i.setAction(NewCalneZaRecord.DeleteUserKeyByUser_Service);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult = callService(i, _deviceID, LastUpdated);
		i.putExtra("result", strResult);
		sendBroadcast(i);
	}

	/**
	 * The intent parameter is not read here; the caller attaches the returned text to it.
	 */
	public String callService(Intent i, String _deviceID, String LastUpdated) {

		String serviceResponse = "";

		try {
			String SOAP_ACTION = "http://tempuri.org/DeleteUserKeyByUser";
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteUserKeyByUser");

			PropertyInfo member1 = new PropertyInfo();
			member1.setName("userAccount");
			member1.setValue(userinfo.getUserName());
			request.addProperty(member1);

			PropertyInfo member2 = new PropertyInfo();
			member2.setName("password");
			member2.setValue(userinfo.getUserPwd());
			request.addProperty(member2);

			PropertyInfo member3 = new PropertyInfo();
			member3.setName("DeviceId");
			member3.setValue(_deviceID);
			request.addProperty(member3);

			PropertyInfo member4 = new PropertyInfo();
			member4.setName("LastUpdated");
			member4.setValue(LastUpdated);
			request.addProperty(member4);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);



			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://ws.sample-service.example/WebService/SP.asmx");
			// With debug on, the transport keeps the raw reply in responseDump, which is logged
			// just below.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			Log.i("test", "ResponseDump: "
					+ androidHttpTransport.responseDump);

			SoapObject result = (SoapObject) envelope.bodyIn;
			
			// The property name is the method name plus "Result", matching the .asmx reply.
			serviceResponse = result.getProperty(
					"DeleteUserKeyByUser" + "Result").toString();
		

		} catch (Exception e) {
			// "" is the only failure signal the broadcast carries.
			serviceResponse = "";

		}

		return serviceResponse;

	}
}
