/*
 * Downloads point rules changed since the newest one stored locally, upserts them into the
 * database, and then broadcasts only the service's result code. getRuleInfo derives the
 * lastUpdated parameter from dbHelper and calls the loyalty SOAP service. On code "0" it stores
 * each returned rule's RuleID, RuleDesc, MDt and Code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.PointDetailActivity;

public class GetRuleInfoService extends MainService {
	public Handler mHandler;
	private String TAG = "GetRuleInfoService";

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent mIntent = new Intent();
		mIntent.setAction(PointDetailActivity.GetRuleInfoService);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		String strResult = getRuleInfo();
		mIntent.putExtra("result", strResult);
		sendBroadcast(mIntent);
	}

	/**
	 * Returns the result code, or "404" if the call throws before a code is read.
	 */
	public String getRuleInfo() {

		SoapObject request = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetRuleInfo";
		SoapSerializationEnvelope envelope = null;

		Object soapPrimitive;
		String URL = null;
		String result = "404";

		// The stored last date has its space replaced by T, so a value of date, space, time
		// becomes date T time. An empty value falls back to the 1970 epoch start, which asks for
		// all rules.
		String date = dbHelper.selectLastDateByPointRule().replace(" ", "T");
		if(date.equals("")){
			date = "1970-01-01T00:00:00.000";
		}
		try {
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo mPropertyID = new PropertyInfo();
			mPropertyID.setName("id");
			mPropertyID.setValue(userinfo.getUserName());
			request.addProperty(mPropertyID);
			Log.d(TAG, "id = " + userinfo.getUserName());

			PropertyInfo mPropertyPassword = new PropertyInfo();
			mPropertyPassword.setName("password");
			mPropertyPassword.setValue(userinfo.getUserPwd());
			request.addProperty(mPropertyPassword);

			PropertyInfo mPropertyLastUpdated = new PropertyInfo();
			mPropertyLastUpdated.setName("lastUpdated");
			mPropertyLastUpdated.setValue(date);
			Log.d(TAG, "date = " + date);
			request.addProperty(mPropertyLastUpdated);

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope);

			URL = "https://webservice.example/WebService/Loyalty.asmx";

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(URL);
			androidHttpTransport.debug = true;

			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject mSoapObject = (SoapObject) envelope.bodyIn;

			soapPrimitive = mSoapObject.getProperty(METHOD_NAME + "Result");
			result = soapPrimitive.toString();
			Log.d(TAG, "result = " + result);

			if (result.equals("0")) {
				soapPrimitive = mSoapObject
						.getProperty("jsonRecords");
				String jsonResult = soapPrimitive.toString();
				JSONArray jsonArray = null;
				// An empty element prints as anyType{} and is treated as no changed rules.
				if(!jsonResult.equals("anyType{}")){
					Log.d(TAG, "jsonResult = " + jsonResult);
					jsonArray = new JSONArray(jsonResult);
					for(int i = 0; i < jsonArray.length(); i++){
						if(jsonArray.getJSONObject(i) != null){
							String RuleID = jsonArray.getJSONObject(i).getString("RuleID");
							String RuleDesc = jsonArray.getJSONObject(i).getString("RuleDesc");
							String MDt = jsonArray.getJSONObject(i).getString("MDt");
							String Code = jsonArray.getJSONObject(i).getString("Code");
							// Each rule's four fields are passed as text to addOrUpdatePointRule.
							dbHelper.addOrUpdatePointRule(RuleID, RuleDesc, MDt, Code);
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed. Rules stored before the exception remain, and result
			// holds "404" or the code already read.
			e.printStackTrace();
		}
		return result;
	}

}
