/*
 * Deletes a wristband record on the server for the logged-in user. onHandleIntent takes the
 * MacAddress and LastUpdated extras, and callService sends them with the stored user name and
 * password to DeleteWristbandInfo. The returned result text is broadcast under
 * NewCalneZaRecord.DeleteHRMSmartWristbandService. Any failure during the call produces an empty
 * result string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

public class DeleteHRMSmartWristbandService extends MainService {
	public String strMessgae;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent work) {

		// Either extra is null when absent and is sent as is.
		String MacAddress =work.getStringExtra("MacAddress");
		String LastUpdated =work.getStringExtra("LastUpdated");

		Intent i = new Intent();
		i.setAction(NewCalneZaRecord.DeleteHRMSmartWristbandService);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult = callService(i,MacAddress,LastUpdated);
		i.putExtra("result", strResult);
		sendBroadcast(i);
	}

	/**
	 * Returns the DeleteWristbandInfoResult property as unparsed text, leaving receivers to
	 * interpret the code.
	 */
	public String callService(Intent i,String MacAddress,String LastUpdated) {

		String serviceResponse = "";
		
		try {
			String SOAP_ACTION = "http://tempuri.org/DeleteWristbandInfo";
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteWristbandInfo");

			PropertyInfo member1 = new PropertyInfo();
			member1.setName("UserAccount");
			// Credentials come from the shared userinfo, not from the intent.
			member1.setValue(userinfo.getUserName());
			request.addProperty(member1);

			PropertyInfo member2 = new PropertyInfo();
			member2.setName("Password");
			member2.setValue(userinfo.getUserPwd());
			request.addProperty(member2);

			PropertyInfo member3 = new PropertyInfo();
			member3.setName("LastUpdated");
			member3.setValue(LastUpdated);
			request.addProperty(member3);

			PropertyInfo member4 = new PropertyInfo();
			member4.setName("MacAddress");
			member4.setValue(MacAddress);
			request.addProperty(member4);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);



			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://ws.sample-service.example/WebService/SP.asmx");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			// A missing property or a body that is not a SoapObject throws, and the catch below
			// turns that into "".
			serviceResponse = response.getProperty(
					"DeleteWristbandInfo" + "Result").toString();			

		} catch (Exception e) {

			// An empty string marks every kind of failure, including network errors.
			serviceResponse = "";

		}

		return serviceResponse;

	}
}
