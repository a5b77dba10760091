/*
 * Calls the GetRuleURL SOAP method with the user's credentials and a language string resource,
 * then broadcasts the result code and the returned url under the action get_rule_url_service.
 * uploadData stores the url in a field only on code "0", and onHandleIntent puts that field into
 * the PointURL extra after the call.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetRuleURLService extends MainService {

	public Handler mHandler;
	/**
	 * Starts empty and is set only on code "0". A failed call therefore broadcasts an empty
	 * PointURL, or the value from an earlier successful call on the same instance.
	 */
	String url = "";

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent mIntent = new Intent();
		mIntent.setAction("get_rule_url_service");
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult = uploadData();
		mIntent.putExtra("result", strResult);
		mIntent.putExtra("PointURL", url);
		sendBroadcast(mIntent);
	}

	/**
	 * Returns the result code, or "404" if the call throws before a code is read.
	 */
	public String uploadData() {

		SoapObject request = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetRuleURL";
		SoapSerializationEnvelope envelope = null;

		Object soapPrimitive;
		String URL = null;
		String result = "404";

		try {
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo mPropertyID = new PropertyInfo();
			mPropertyID.setName("id");
			mPropertyID.setValue(userinfo.getUserName());
			request.addProperty(mPropertyID);

			PropertyInfo mPropertyPassword = new PropertyInfo();
			mPropertyPassword.setName("password");
			mPropertyPassword.setValue(userinfo.getUserPwd());
			request.addProperty(mPropertyPassword);

			PropertyInfo mPropertyLang = new PropertyInfo();
			mPropertyLang.setName("language");
			// The language value comes from the R.string.language resource, so it follows the
			// app's active resource configuration.
			mPropertyLang.setValue(getResources().getString(R.string.language));
			request.addProperty(mPropertyLang);

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope);

			URL = "https://webservice.example/WebService/Loyalty.asmx";

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(URL);
			androidHttpTransport.debug = false;

			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject mSoapObject = (SoapObject) envelope.bodyIn;

			soapPrimitive = mSoapObject.getProperty(METHOD_NAME + "Result");
			result = soapPrimitive.toString();
			if (result.equals("0")) {
				soapPrimitive = mSoapObject.getProperty("url");
				url = soapPrimitive.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
