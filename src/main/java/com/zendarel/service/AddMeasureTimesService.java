/*
 * Saves the bp and bg measurement counts the user sets, first on the server and then in the local
 * database, and broadcasts a result code. onHandleIntent stores both counts in fields that
 * callServices then reads, so the two must run in that order on the same instance. The request
 * goes out as UPMeasureTimesSET with the stored user id and password.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddMeasureTimesService extends MainService
{
	public static final String ServiceName = SoHappyParameter.appName + "_ADD_MEASURE_TIMES_SERVICE";
	private String bpMeasureTimes;
	private String bgMeasureTimes;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		bpMeasureTimes = intent.getStringExtra("bpMeasureTimes");
		bgMeasureTimes = intent.getStringExtra("bgMeasureTimes");

		Intent i = new Intent();
		i.setAction(ServiceName);
		i.addCategory(Intent.CATEGORY_DEFAULT);

		String result = callServices();

		//result : "0":call service successed  "1":input data error  "":unknown error
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	public String callServices()
	{
		// The starting "0" is always overwritten: success sets "0", any other server code sets
		// "1", and an exception sets an empty string.
		String result = "0";

		try
		{
			SoapObject soapObjoect = new SoapObject("http://tempuri.org/", "UPMeasureTimesSET");

			PropertyInfo info = new PropertyInfo();
			info.setName("id");
			info.setValue(userinfo.getUserName());
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("password");
			info.setValue(userinfo.getUserPwd());
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("bpMeasureTimes");
			info.setValue(bpMeasureTimes);
			soapObjoect.addProperty(info);

			info = new PropertyInfo();
			info.setName("bgMeasureTimes");
			info.setValue(bgMeasureTimes);
			soapObjoect.addProperty(info);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.bodyOut = soapObjoect;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(soapObjoect);

			MarshalDate md = new MarshalDate();
			md.register(soapEnvelope);

			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/MemberRegister.asmx");
			transport.debug = false;
			transport.call("http://tempuri.org/UPMeasureTimesSET", soapEnvelope);

			SoapObject object = (SoapObject) soapEnvelope.bodyIn;
			// The server reply must parse as an integer; text that does not parse throws and gives
			// an empty result.
			int resultinteger = Integer.parseInt(object.getProperty("UPMeasureTimesSET" + "Result").toString());
			Log.i("AddMeasureTimesService", "result =" + resultinteger);
			if (resultinteger == 0)
			{//success
				result = "0";
				//update local DB
				dbHelper.addorUpdateReminderSetting("0", Integer.parseInt(bpMeasureTimes), 0);
				dbHelper.addorUpdateReminderSetting("1", Integer.parseInt(bgMeasureTimes), 0);
			}
			else
			{//failed
				result = "1";
			}

		}
		catch (Exception ex)
		{
			result = "";
			Log.i("GetMeasureTimesService", "exception =" + ex.toString());
		}

		return result;
	}

}
