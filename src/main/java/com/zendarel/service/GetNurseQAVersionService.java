/*
 * Asks a SOAP web service for the latest version of the nurse Q&A content and reports it alongside
 * the caller's local version. onHandleIntent always performs the call, then broadcasts only when
 * the intent names a reply action. localVersion is passed through unchanged so the receiver can
 * compare the two.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetNurseQAVersionService extends MainService {

	private static final String TAG = "GetNQAVersionService";
	private String latestVersion = "";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		String localVersion = intent.getStringExtra("localVersion");
		String action =
				intent.getStringExtra("action");

		String result = getNurseQAVersion();

		// Without an "action" extra the request still reaches the server, but nothing is
		// broadcast.
		if (action != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(action);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("result", result);
			broadcastIntent.putExtra("localVersion", localVersion);
			broadcastIntent.putExtra("latestVersion", latestVersion);
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Returns the service's result code, or "" when the call throws before the code is read;
	 * errors are logged, not rethrown.
	 */
	private String getNurseQAVersion() {
		String strResult = "";

		try {
			// 建立SoapObject
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetNurseQAVersion");

			// 塞入第一個參數
			PropertyInfo paramsUserName = new PropertyInfo();
			paramsUserName.setName("id");
			paramsUserName.setValue(userinfo.getUserName());
			request.addProperty(paramsUserName);

			// 塞入第二個參數
			PropertyInfo paramsPassword = new PropertyInfo();
			paramsPassword.setName("password");
			paramsPassword.setValue(userinfo.getUserPwd());
			request.addProperty(paramsPassword);


			// 包裝成完整的SOAP
			SoapSerializationEnvelope envelope =
					new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden androidHttpTransport =
					new HttpTransportGolden("https://ws.sample-site.example/WebService/NurseService.asmx");
			androidHttpTransport.call("http://tempuri.org/" +
					"GetNurseQAVersion", envelope);

			SoapObject objResult = (SoapObject) envelope.bodyIn;
			// 取得回傳參數
			strResult =
					objResult.getProperty("GetNurseQAVersionResult").toString();

			if (strResult.equals("0")) {
				// latestVersion changes only on result "0"; on any other code or an exception it
				// keeps its prior value, which is "" unless an earlier call on this instance set
				// it.
				latestVersion = objResult.getProperty("version").toString();
			}

		} catch (Exception e) {
			Log.d(TAG, "getNurseQAVersion error: " + e.toString());
			e.printStackTrace();
		}

		return (strResult);
	}

}
