/*
 * Registers a wristband with the user's account through a SOAP call and broadcasts the outcome.
 * onHandleIntent reads the MAC address, creation date, firmware version and type from the intent.
 * callService sends them as an AddWristbandInfoV2 request together with the stored user name and
 * password. The server's result string is then always broadcast along with the four input values,
 * so a receiver can tell which device the result belongs to.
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

public class AddHRMSmartWristbandService extends MainService
{
	public Handler mHandler;
	public String strMessgae;

	@Override
	public void onCreate()
	{
		super.onCreate();

		//Initialize the messge handler
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String MacAddress_str = intent.getStringExtra("MacAddress");
		String CreateDate = intent.getStringExtra("CreateDate");
		String FirmwareVersion = intent.getStringExtra("FirmwareVersion");
		String Type = intent.getStringExtra("Type");

		// The broadcast action comes from a constant on NewCalneZaRecord, so only receivers
		// registered for that action get the result.
		Intent Intent1 = new Intent();
		Intent1.setAction(NewCalneZaRecord.AddHRMSmartWristbandService);
		Intent1.addCategory(Intent.CATEGORY_DEFAULT);

		String str = callService(Intent1,MacAddress_str,CreateDate,FirmwareVersion,Type);
		Intent1.putExtra("result", str);
		Intent1.putExtra("MacAddress", MacAddress_str);
		Intent1.putExtra("CreateDate", CreateDate);
		Intent1.putExtra("FirmwareVersion", FirmwareVersion);
		Intent1.putExtra("Type", Type);

		sendBroadcast(Intent1);
	}

	public String callService(Intent Intent1, String MacAddress_str, String CreateDate, String FirmwareVersion, String Type)
	{
		String result = "";

		try
		{
			SoapObject soapObjoect = new SoapObject("http://tempuri.org/", "AddWristbandInfoV2");

			PropertyInfo info = new PropertyInfo();
			info.setName("UserAccount");
			info.setValue(userinfo.getUserName());
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("Password");
			info.setValue(userinfo.getUserPwd());
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("CreateDate");
			info.setValue(CreateDate);
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("MacAddress");
			info.setValue(MacAddress_str);
			soapObjoect.addProperty(info);

			// The MAC address is sent twice, so the server gets the same value both as MacAddress
			// and as DeviceID.
			info = new PropertyInfo();
			info.setName("DeviceID");
			info.setValue(MacAddress_str);
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("Type");
			info.setValue(Type);
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("FirmwareVersion");
			info.setValue(FirmwareVersion);
			soapObjoect.addProperty(info);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapObjoect;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(soapObjoect);

			MarshalDate md = new MarshalDate();
			md.register(soapEnvelope);

			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");
			// Debug is on here, so the transport keeps the raw request and response text of each
			// call.
			transport.debug = true;
			transport.call("http://tempuri.org/AddWristbandInfoV2", soapEnvelope);

			SoapObject object = (SoapObject) soapEnvelope.bodyIn;
			// The reply is read from AddWristbandInfoV2Result. Any failure, including a missing
			// property or a failed network call, becomes an empty string, and that empty string is
			// still broadcast.
			result = object.getProperty("AddWristbandInfoV2" + "Result").toString();
		}
		catch (Exception ex)
		{
			result = "";
		}

		return result;
	}
}
