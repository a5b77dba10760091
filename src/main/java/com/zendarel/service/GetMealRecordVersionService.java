/*
 * Fetches the version of the user's calorie records from GetCalorieRecordVersion and broadcasts
 * the server's result code with that version as ViewMealRecord.GetMealRecordVersionService.
 * getMealVersionResult writes the version into a field, which onHandleIntent reads once the call
 * returns.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.ViewMealRecord;

public class GetMealRecordVersionService extends MainService {
	private static final String TAG = "GetMealRecordVersionService";
	/**
	 * Updated only on code "0"; otherwise the broadcast repeats the version from an earlier call
	 * on this instance, or the empty string.
	 */
	private String version = "";
	// called whenever the Service is created for the first time.
	@Override
	public void onCreate() {
		super.onCreate();
	}

	// called every time a client explicitly starts the Service by calling startService().
	@Override
	public void onHandleIntent(Intent intent) {
		Intent local = new Intent();
		local.setAction(ViewMealRecord.GetMealRecordVersionService);
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// getMealVersionResult is evaluated here, before the version extra below reads the field
		// it sets.
		local.putExtra("result", getMealVersionResult());
		local.putExtra("version", version);
		sendBroadcast(local);
	}
	
	/*
	 * method: 取得飲食紀錄版本號
	 */
	private String getMealVersionResult() {
		String result = "";
		
		try {
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetCalorieRecordVersion");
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
					"https://service.example/WebService/HistoryRecord.asmx");
			httpTransport.debug = false;
			// 1.调用WebService
			httpTransport.call("http://tempuri.org/GetCalorieRecordVersion",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMealMealRecordVersion = (SoapObject) envelope.bodyIn;
			// Reads the GetCalorieRecordVersionResult property; an exception here or earlier
			// leaves result empty.
			result = jsonMealMealRecordVersion.getProperty("GetCalorieRecordVersion" + "Result").toString();
			Log.i(TAG, "result =" + result);
			if (result.equals("0")) {
				version = jsonMealMealRecordVersion.getProperty("Version").toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "error: " + e.toString());
		}
		
		// Empty when the call failed, otherwise the server's code as text.
		return result;
	}

}
