/*
 * Asks the loyalty SOAP service for the user's current points under a rule and type, stores the
 * answer locally, and broadcasts the result code and point count. onHandleIntent copies ruleID and
 * typeID from the intent into fields that getPoints then reads, so they must be set before the
 * call. getPoints returns a two-element array of result code and points text, which onHandleIntent
 * turns into the broadcast extras.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.me_main;
import tw.com.meldarix.wghserieslibrary.entity.PointRecord;

public class GetPointsService extends MainService {

	public Handler mHandler;
	/**
	 * Set from the intent on each onHandleIntent call and sent as RuleId and TypeId. Both default
	 * to 0 when the extras are absent.
	 */
	private int ruleID, typeID;
	private String[] strResult;
	private String TAG = "GetPointsService";

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		strResult = new String[2];
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ruleID = intent.getIntExtra("ruleID", 0);
		typeID = intent.getIntExtra("typeID", 0);
		Intent mIntent = new Intent();
		mIntent.setAction(me_main.GetPointsService);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		strResult = getPoints();
		mIntent.putExtra("result", strResult[0]);
		// strResult[1] stays "0" unless the service returned code "0" together with a Points
		// value. A value that is not a number is sent as 0.
		int points = 0;
		try {
			points = Integer.parseInt(strResult[1]);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		mIntent.putExtra("points", points);
		sendBroadcast(mIntent);
	}

	/**
	 * Returns {code, points}. The value is {"404", "0"} if the call fails before a code is read;
	 * otherwise it holds the service's code, with points filled only when the code is "0".
	 */
	public String[] getPoints() {

		SoapObject request = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetPoints";
		SoapSerializationEnvelope envelope = null;

		Object soapPrimitive;
		String URL = null;
		String result = "404" ;
		String[] resultPoints = new String[]{result, "0"};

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

			PropertyInfo mPropertyRule = new PropertyInfo();
			mPropertyRule.setName("RuleId");
			mPropertyRule.setValue(ruleID);
			request.addProperty(mPropertyRule);

			PropertyInfo mPropertyTypeID = new PropertyInfo();
			mPropertyTypeID.setName("TypeId");
			mPropertyTypeID.setValue(typeID);
			request.addProperty(mPropertyTypeID);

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
			resultPoints[0] = soapPrimitive.toString();
			Log.d(TAG, "result = " + resultPoints[0]);
			if (resultPoints[0].equals("0")) {
				soapPrimitive = mSoapObject.getProperty("Points");
				resultPoints[1] = soapPrimitive.toString();
				Log.d(TAG, "points = " + resultPoints[1]);
				// Only a non-empty points value is stored. Parsing happens before
				// deletePointRecord, so a non-numeric value throws into the catch without touching
				// the stored records. Otherwise the old records are cleared and one new record is
				// inserted, stamped with CommonFunction.getDateTime().
				if (resultPoints[1] != null && !resultPoints[1].equals("")) {
					int points = Integer.parseInt(resultPoints[1]);
					String updatePointDate = CommonFunction.getDateTime();
					dbHelper.deletePointRecord();
					PointRecord mPointRecord = new PointRecord(userinfo.getUserName(), ruleID, typeID, points, updatePointDate);
					dbHelper.insertPoints(mPointRecord);
				}
			}

		} catch (Exception e) {
			// On failure, resultPoints keeps whatever was filled so far, so a real code can come
			// back alongside the default "0" points.
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return resultPoints;
	}

}
