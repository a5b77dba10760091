/*
 * Fetches the bpMeasureTimes and bgMeasureTimes counts from the GetMeasureTimesSET call, stores
 * them as reminder settings through dbHelper, and broadcasts the outcome code as the result extra
 * under ServiceName.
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

public class GetMeasureTimesService extends MainService{
	/**
	 * The same string is the action of the result broadcast.
	 */
	public static final String ServiceName = SoHappyParameter.appName + "_GET_MEASURE_TIMES_SERVICE";

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent paramIntent) {
		Intent local = new Intent();
		local.setAction(ServiceName);
		local.addCategory(Intent.CATEGORY_DEFAULT);
		local.putExtra("result", callServices());
		sendBroadcast(local);
	}
	
	public String callServices() {
		// Returns "" when the call or the result-code parse throws, "1" when the server answers a
		// nonzero code or either count is not numeric, and "0" once both counts are stored. This
		// initial "0" is never returned, since every path either reaches the outer catch or sets
		// "1" first.
		String result = "0";
		
		try {
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetMeasureTimesSET");
			PropertyInfo userIdPI = new PropertyInfo();
			userIdPI.setName("id");
			userIdPI.setValue(userinfo.getUserName());
			request.addProperty(userIdPI);
			PropertyInfo userPassPI = new PropertyInfo();
			userPassPI.setName("password");
			userPassPI.setValue(userinfo.getUserPwd());
			request.addProperty(userPassPI);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://service.example/WebService/MemberRegister.asmx");
			httpTransport.debug = false;
			// 1.调用WebService
			httpTransport.call("http://tempuri.org/GetMeasureTimesSET",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMeasureTimes = (SoapObject) envelope.bodyIn;
			int measureTimesResult = Integer.parseInt(jsonMeasureTimes.getProperty("GetMeasureTimesSET" + "Result").toString());
			Log.i("GetMeasureTimesService", "result =" + measureTimesResult);
			result = "1";
			if (measureTimesResult == 0) {
				String bpTimes = jsonMeasureTimes.getProperty("bpMeasureTimes").toString();
				String bgTimes = jsonMeasureTimes.getProperty("bgMeasureTimes").toString();
				try {
					// Both counts are parsed before either is stored, so a bad second value writes
					// nothing.
					int bpTimesInt = Integer.parseInt(bpTimes);
					int bgTimesInt = Integer.parseInt(bgTimes);
					
					// Setting "0" receives the bp count and setting "1" the bg count.
					dbHelper.addorUpdateReminderSetting("0", bpTimesInt, 0);
					dbHelper.addorUpdateReminderSetting("1", bgTimesInt, 0);
					result = "0";
				} catch (NumberFormatException e) {
					// non-numeric times leave the result at "1"
				}
			}
		} catch (Exception e) {
			Log.i("GetMeasureTimesService", "exception =" + e.toString());
			return "";
		} 
		
		return result;
	}
}
