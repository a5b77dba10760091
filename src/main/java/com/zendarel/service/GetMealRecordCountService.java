/*
 * Asks the GetDietRecordCount call for a record count and total calorie cost, sending along the
 * server id and update date of every meal record stored locally for the current user.
 * getCountResult builds the two comma-joined lists from dbHelper, makes the call, and on code "0"
 * stores the count and cost in fields. onHandleIntent then broadcasts the code with both fields as
 * ViewMealRecord.GetMealRecordCountService.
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
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class GetMealRecordCountService extends MainService {
	private final String TAG = "GetMealRecordCountService";
	/**
	 * Set only when the server answers "0" and the numbers parse, so otherwise the broadcast
	 * repeats values from an earlier call on this instance, or zero.
	 */
	private int jsonMealCount = 0;
	private double jsonMealCost = 0;
	
	// called whenever the Service is created for the first time.
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	// called every time a client explicitly starts the Service by calling startService().
	@Override
	public void onHandleIntent(Intent intent) {
		Intent local = new Intent(ViewMealRecord.GetMealRecordCountService);
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// getCountResult runs while this extra is built, before the count and cost extras read the
		// fields it updates.
		local.putExtra("result", getCountResult());
		local.putExtra("count", jsonMealCount);
		local.putExtra("cost", jsonMealCost);
		sendBroadcast(local);
	}
	
	/*
	 * method: 取得紀錄總數與卡路里總消耗
	 */
	private String getCountResult() {
		String result = "";
		String _id = "";
		String _date = "";
		try {
			MealRecord[] mealRecord = dbHelper.getMealRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
		
			Log.d(TAG, "data.length=" + mealRecord.length);
			// Two records with server ids 12 and 15, the second without an update date, give _id
			// "12,15" and _date "<first date>,1900-01-01 00:00:00"; the fixed date keeps both
			// lists the same length. No records give two empty strings.
			for(int j=0; j<mealRecord.length; j++) {
				_id += mealRecord[j].getServerId();
				if(mealRecord[j].getMealUpdateDate() != null && mealRecord[j].getMealUpdateDate().trim().length() > 0) {
					_date += mealRecord[j].getMealUpdateDate();
				} else {
					_date += "1900-01-01 00:00:00";
				}
				
				if(j != mealRecord.length-1) {
					_id += ",";
					_date += ",";
				}
			}
			Log.i(TAG, "id="+ _id);
			Log.i(TAG, "date="+ _date);
			
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetDietRecordCount");
			PropertyInfo userIdPI = new PropertyInfo();
			userIdPI.setName("userAccount");
			userIdPI.setValue(userinfo.getUserName());
			request.addProperty(userIdPI);
			PropertyInfo userPassPI = new PropertyInfo();
			userPassPI.setName("password");
			userPassPI.setValue(userinfo.getUserPwd());
			request.addProperty(userPassPI);
			PropertyInfo ServerID = new PropertyInfo();
			ServerID.setName("strId");
			ServerID.setValue(_id);
			request.addProperty(ServerID);
			PropertyInfo UpdateDate = new PropertyInfo();
			UpdateDate.setName("strUpdateDate");
			UpdateDate.setValue(_date);
			request.addProperty(UpdateDate);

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
			httpTransport.call("http://tempuri.org/GetDietRecordCount",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMealRecordCount = (SoapObject) envelope.bodyIn;
			// result stays empty if anything before this throws, such as the local lookup or the
			// network call.
			result = jsonMealRecordCount.getProperty("GetDietRecordCountResult").toString();
			if (result.equals("0")) {
				// If either number fails to parse, the catch logs it, but result is already "0"
				// and the fields keep their earlier values.
				jsonMealCount = Integer.parseInt(jsonMealRecordCount.getProperty("jsonMealCount").toString());
				jsonMealCost = Double.parseDouble(jsonMealRecordCount.getProperty("jsonMealCost").toString());
			}
		} catch (Exception e) {
			Log.d(TAG, "error: " + e.toString());
		}
		
		return result;
	}

}
