/*
 * Downloads automatic sport records from the server and stores them locally. downloadData collects
 * the server ids of local auto records from the last 100 days and sends them as strId, with
 * AutoMeasure "Y", to GetSportImageRecordV3. On a zero result it parses the jsonSportImage array
 * into SportRecord rows added through dbHelper. The broadcast carries a boolean: false when the
 * request fails or the code is non-zero, true otherwise.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.Smart_band_sport_chart;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class DownLoadAutoSportRecordService extends MainService {
	private static final String TAG = DownLoadAutoSportRecordService.class
			.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// 執行次 Service 工作
	@Override
	protected void onHandleIntent(Intent work) {
		Intent i = new Intent();
		i.setAction(Smart_band_sport_chart.DownLoadAutoSportRecordServiceString);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", downloadData());
		sendBroadcast(i);
	}

	// 下載資料
	private boolean downloadData() {
		Calendar tcal = Calendar.getInstance();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd",
				Locale.US);
		String mDate = "";
		// The start bound is 100 days back from now, formatted yyyy/MM/dd in the US locale so the
		// digits stay ASCII; the end bound passed below is "".
		tcal.add(Calendar.DATE, -100);
		mDate = mSimpleDateFormat.format(tcal.getTime());
		String StrId = "";
		SportRecord[] mSport = dbHelper.getAutoSportDataInTimeIntervalByUserId(userinfo.getUserId(), mDate,"");

		// Server ids are comma-joined with no trailing comma, e.g. ids 12, 15, 20 give "12,15,20";
		// with no records strId is "".
		if (mSport.length!=0) {		
			for (int i = 0; i < mSport.length; i++) {
				StrId += "";				
				StrId += mSport[i].getServerId();
				if (i != (mSport.length - 1)) {
					StrId += ",";
				}
			}
		}
		Log.i(TAG, "length=" + mSport.length + " id=" + StrId);
		String temp;
		try {
			String SOAP_ACTION = "http://tempuri.org/GetSportImageRecordV3";
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetSportImageRecordV3");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
			
			PropertyInfo strId = new PropertyInfo();
			strId.setName("strId");
			strId.setValue(StrId);
			request.addProperty(strId);
			
			PropertyInfo AutoMeasure = new PropertyInfo();
			AutoMeasure.setName("AutoMeasure");
			AutoMeasure.setValue("Y");
			request.addProperty(AutoMeasure);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);



			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://ws.sample-service.example/WebService/HistoryRecord.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			// A result that is not a number throws, and the method returns false.
			int ser = Integer
					.parseInt(response.getProperty(
							"GetSportImageRecordV3" + "Result")
							.toString());
			// Read before the code is checked, so this text is held even for a non-zero reply,
			// although it is only parsed on 0.
			temp = response.getProperty("jsonSportImage").toString();
			Log.i(TAG, "result = " + ser + " " + temp);
			if (ser != 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// a failure while storing the records still reports true
		try {
			JSONArray Json = new JSONArray(temp);

			// The array is walked from the last element to the first, so rows are added in reverse
			// server order; length 3 visits indexes 2, 1, 0.
			int LastArray = Json.length() - 1;			
			// The owner id is looked up by user name here, while the query above used
			// userinfo.getUserId.
			int userID=dbHelper.getUserIdByUserName(userinfo.getUserName());					
			for (int j = 0; j < Json.length(); j++) {
				if (Json.getJSONObject(LastArray - j) != null) {
					String Type = Json.getJSONObject(LastArray - j)
							.getString("Type");
					String TypeName = Json.getJSONObject(LastArray - j)
							.getString("TypeName");
					String Remark = Json.getJSONObject(LastArray - j)
							.getString("Remark");
					// Calorie arrives as text; text that is not a number throws and skips every
					// remaining record.
					float Calorie = Float.parseFloat(Json.getJSONObject(LastArray - j)
							.getString("Calorie"));
					int RunMinutes = Json.getJSONObject(LastArray - j)
							.getInt("RunMinutes");
					String RecordTime = Json.getJSONObject(LastArray - j)
							.getString("RecordTime");
			        // A time with fewer than three colon-separated parts gets seconds appended,
			        // e.g. "08:15" becomes "08:15:00".
			        String timeStr[]=RecordTime.split(":");
			        if(timeStr.length<3)
			        	RecordTime+=":00";
					int ServerId = Json.getJSONObject(LastArray - j)
							.getInt("ServerId");
					String Distance = Json.getJSONObject(LastArray - j)
							.getString("Distance");
					int FootSteps = Json.getJSONObject(LastArray - j)
							.getInt("FootSteps");
					String AutoMeasureValue = Json.getJSONObject(LastArray - j)
							.getString("AutoMeasure");
					//將資料加到DB
					SportRecord r=new SportRecord(userID, Type, TypeName, Remark, Calorie, RunMinutes, RecordTime, Distance, FootSteps,
							AutoMeasureValue, null, null, null, null, null, null, null, null, null, ServerId, 0);
					dbHelper.addSportRecord(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
