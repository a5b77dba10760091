/*
 * Requests the news list for the current user from a SOAP web service and broadcasts the result
 * code together with the news JSON. callService adds the jsonNews extra to the same intent that
 * onHandleIntent then sends. The "result" extra is added only after callService returns.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewsActivity;

public class GetNewsListService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(NewsActivity.GetNewsList_Service);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", callService(broadcastIntent));
		sendBroadcast(broadcastIntent);
	}

	public String strMessgae;

	public String callService(Intent broadcastIntent) {
		String strResult = "";
		try {
			// 建立SoapObject
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetNewsList");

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

			// Country TW maps to "zh-tw" and CN to "zh-cn"; otherwise a Thai default language
			// gives "th-th" and anything else gives "en-us". The country checks come first, so a
			// Thai-language device set to Taiwan sends "zh-tw".
			String locale = "en-us";
			if ((getResources().getConfiguration().locale.getCountry()).equals("TW")) {
				locale = "zh-tw";
			} else if ((getResources().getConfiguration().locale.getCountry())
					.equals("CN")) {
				locale = "zh-cn";
			} else if (Locale.getDefault().getLanguage().equals("th")) {
				locale = "th-th";
			}
			// 塞入第3個參數
			PropertyInfo paramsLanguage = new PropertyInfo();
			paramsLanguage.setName("language");
			paramsLanguage.setValue(locale);
			request.addProperty(paramsLanguage);


			// 包裝成完整的SOAP
			SoapSerializationEnvelope envelope =
					new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);
			HttpTransportGolden androidHttpTransport =
					new HttpTransportGolden("https://ws.sample-site.example/WebService/Home.asmx");
			androidHttpTransport.debug = false;
			
			androidHttpTransport.call("http://tempuri.org/" +
					"GetNewsList", envelope);

			SoapObject objResult = (SoapObject) envelope.bodyIn;
			// 取得回傳參數
			strResult =
					objResult.getProperty("GetNewsListResult").toString();
			// Any exception is swallowed without logging; the broadcast then lacks jsonNews, and
			// result holds "" unless it was read before the failure.
			broadcastIntent.putExtra("jsonNews",
					objResult.getProperty("jsonNews").toString());

		} catch (Exception e) {
		}

		return strResult;
	}

}
