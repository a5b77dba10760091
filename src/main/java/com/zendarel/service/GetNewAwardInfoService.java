/*
 * Requests award information as HTML from a SOAP service, caches a non-empty reply in the local
 * database and broadcasts it to me_trophy's GetNewAwardInfoService action. onHandleIntent runs the
 * request only when a user name and password are stored. It passes the broadcast intent and the
 * ORIENTATION extra to getNewAwardInfo, which fills the infohtml and result extras before the
 * broadcast is sent.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.me_trophy;

public class GetNewAwardInfoService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// With no stored credentials nothing is requested and no broadcast is sent, so
			// receivers get no reply at all in that case.
			if (userinfo.getUserName() == null
					|| userinfo.getUserPwd() == null
					|| userinfo.getUserName().length() <= 0
					|| userinfo.getUserPwd().length() <= 0) {
				// 不需要進行web service取得資料             
			} else {
				Intent bCIntent = new Intent();
				bCIntent.setAction(me_trophy.GetNewAwardInfoService);
				bCIntent.addCategory(Intent.CATEGORY_DEFAULT);
				String Orientation = intent.getStringExtra("ORIENTATION");
				getNewAwardInfo(bCIntent, Orientation);

				sendBroadcast(bCIntent);
			}
		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Fills mintent instead of returning a value. If anything throws, including when o is null
	 * because the ORIENTATION extra was absent, neither extra is added and the caller still
	 * broadcasts the bare intent.
	 */
	public void getNewAwardInfo(Intent mintent, String o) {
		try {
			String Str_infomation_html = "";
			String Str_temp;
			new SoHappyParameter();
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"GetNewAwardInfo_v2");

			PropertyInfo prop = new PropertyInfo();
			prop.setName("id");
			prop.setValue(userinfo.getUserName());
			soapObject.addProperty(prop);

			prop = new PropertyInfo();
			prop.setName("password");
			prop.setValue(userinfo.getUserPwd());
			soapObject.addProperty(prop);

			// 設定語系參數
			prop = new PropertyInfo();
			prop.setName("language");

			// Maps the device locale to the service's language code: zh_TW gives "zh-tw", zh_CN
			// gives "zh-cn", any English locale gives "en-us" and Thai gives "th-th". Anything
			// else, such as zh_HK or de_DE, falls back to "en-us".
			if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("TW"))
				prop.setValue("zh-tw");
			else if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("CN"))
				prop.setValue("zh-cn");
			else if (Locale.getDefault().getLanguage().equals("en"))
				prop.setValue("en-us");
			else if (Locale.getDefault().getLanguage().equals("th"))
				prop.setValue("th-th");
			else
				prop.setValue("en-us");

			soapObject.addProperty(prop);

			prop = new PropertyInfo();
			// Only the exact text "PORTRAIT" sends version "a1.2"; any other value, such as
			// "LANDSCAPE", sends "smarttv".
			if ( o.equals("PORTRAIT")) {// portrait
				prop.setName("version");
				prop.setValue("a1.2");
				soapObject.addProperty(prop);
			} else {// landscape
				prop.setName("version");
				prop.setValue("smarttv");
				soapObject.addProperty(prop);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					110);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);

			HttpTransportGolden httpTransportHttps = new HttpTransportGolden(
					"https://cloud.example/WebService/Home.asmx");
			httpTransportHttps.call("http://tempuri.org/"
					+ "GetNewAwardInfo_v2", envelope);

			SoapObject result_request = (SoapObject) envelope.bodyIn;
			Str_temp = result_request.getProperty("GetNewAwardInfo_v2Result").toString();
						
			Log.i("GetNewAwardInfoService", "result =" + Str_temp);

			// infoHtml is read only for result "0"; for any other result the infohtml extra stays
			// the empty string.
			if (Str_temp.equals("0")) {
				Str_infomation_html = result_request.getProperty("infoHtml").toString();
				
				// The database copy is written only for real content, but the intent still
				// receives whatever text came back, including "anyType{}".
				if(Str_infomation_html != null && !Str_infomation_html.equals("anyType{}") && Str_infomation_html.length()>0)
					dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MeAwardHtml", Str_infomation_html);
				}

			mintent.putExtra("infohtml", Str_infomation_html);
			mintent.putExtra("result", Str_temp);
		} catch (Exception e) {

		}
	}
}
