/*
 * Fetches the user's award info from a SOAP home service and broadcasts eight string fields, n1 to
 * n8, under me_trophy.GetNewAwardInfoService. onHandleIntent builds the broadcast intent and
 * setServiceInfo fills it in place before it is sent. Empty response elements are passed on as
 * empty strings.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.me_trophy;

public class GetMeTrophyService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent ChangeProfileIntent = new Intent();

		ChangeProfileIntent.setAction(me_trophy.GetNewAwardInfoService);
		ChangeProfileIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// setServiceInfo writes its extras straight into this intent, and the broadcast goes out
		// even if it stopped part-way.
		setServiceInfo(ChangeProfileIntent);

		sendBroadcast(ChangeProfileIntent);
	}

	/**
	 * Fills n1 to n8 in that order; if a lookup throws, the exception is swallowed and the later
	 * fields are never set, so a receiver can find the first extras present and the rest missing.
	 */
	public void setServiceInfo(Intent ServiceIntent) {

		try {
			new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetAwardInfo");

			// 上傳使用者資料
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://webservice.example/WebService/Home.asmx");

			androidHttpTransport.call("http://tempuri.org/" + "GetAwardInfo",
					envelope);

			SoapObject body = (SoapObject) envelope.bodyIn;
			// An element that prints as anyType{} (an empty element) is sent as "", for example an
			// empty n1 gives n1 = ""; each later field follows the same rule.
			if (body.getProperty("n1").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n1", "");
			else
				ServiceIntent.putExtra("n1", body.getProperty("n1").toString());

			if (body.getProperty("n2").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n2", "");
			else
				ServiceIntent.putExtra("n2", body.getProperty("n2").toString());

			if (body.getProperty("n3").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n3", "");
			else
				ServiceIntent.putExtra("n3", body.getProperty("n3").toString());

			if (body.getProperty("n4").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n4", "");
			else
				ServiceIntent.putExtra("n4", body.getProperty("n4").toString());

			if (body.getProperty("n5").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n5", "");
			else
				ServiceIntent.putExtra("n5", body.getProperty("n5").toString());

			if (body.getProperty("n6").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n6", "");
			else
				ServiceIntent.putExtra("n6", body.getProperty("n6").toString());

			if (body.getProperty("n7").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n7", "");
			else
				ServiceIntent.putExtra("n7", body.getProperty("n7").toString());

			if (body.getProperty("n8").toString().equals("anyType{}"))
				ServiceIntent.putExtra("n8", "");
			else
				ServiceIntent.putExtra("n8", body.getProperty("n8").toString());

		} catch (Exception E) {
		}
	}
}
