/*
 * Fetches the user's meal information from the GetMealInfo call and broadcasts it as
 * MealMainPage.GetMealMainService. onHandleIntent creates the broadcast intent first and hands it
 * to getMealMainInfo, which writes its extras straight into it. The intent therefore must exist
 * before the call and is sent only after it returns. onHandleIntent ignores the returned string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.MealMainPage;

public class GetMealMainService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent local = new Intent();
		local.setAction(MealMainPage.GetMealMainService);
		local.addCategory(Intent.CATEGORY_DEFAULT);

		getMealMainInfo(local);
		sendBroadcast(local);
	}

	/*
	 * method: 取得飲食資訊
	 */
	public String getMealMainInfo(Intent paramIntent) {
		String strMealInfo = "";

		try {
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetMealInfo");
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

			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://service.example/WebService/Diet.asmx");

			// 1.调用WebService
			httpTransport.call("http://tempuri.org/GetMealInfo",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMealObj = (SoapObject) envelope.bodyIn;
			// The code is parsed before either extra is written, so a failed call or a non-numeric
			// code sends the broadcast with no extras at all.
			int result = Integer.valueOf(jsonMealObj.getProperty(
					"GetMealInfoResult").toString());
			paramIntent.putExtra("result", jsonMealObj.getProperty(
					"GetMealInfoResult").toString());
			// infohtml is added only for code 0, so for any other code receivers see the result
			// extra alone.
			if (result == 0) {
				strMealInfo = jsonMealObj.getProperty("mealInfo").toString();
				paramIntent.putExtra("infohtml", strMealInfo);
			}
		} catch (Exception e) {

		}

		// Empty on any failure or on a nonzero code.
		return strMealInfo;
	}

	/*
	 * method: Show toast information by running a thread
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast toast = Toast.makeText(GetMealMainService.this, mText, Toast.LENGTH_SHORT);  
            toast.show();
		}
	}

}
