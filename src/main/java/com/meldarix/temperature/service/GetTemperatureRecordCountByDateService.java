/*
 * Asks the SOAP web service how many temperature records fall between two dates and what they
 * cost, without storing anything locally. onHandleIntent passes the intent's credentials, server
 * id and date range to uploadData, which sends GetTRecordCountByDate. On result "0" it keeps the
 * returned count and cost in fields, and the broadcast then carries the result code together with
 * those two fields.
 */
package com.meldarix.temperature.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * background service for :GetTemperatureRecordCountByDate
 * 
 * 
 */
public class GetTemperatureRecordCountByDateService extends TemperatureService {

	public Handler mHandler;
	private static final String TAG = "GetTemperatureRecordCountByDateService";
	/**
	 * count and cost are only assigned when the server answers "0". On failure the broadcast
	 * carries whatever they held before, which is 0 on a fresh instance.
	 */
	private int count = 0;
	private double cost = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sendId = intent.getStringExtra(BaseActivity.ID);
		String sendPassword = intent.getStringExtra(BaseActivity.PASSWORD);
		String sendServerId = intent.getStringExtra(BaseActivity.SERVER_ID);
		String sendStartDate = intent.getStringExtra(BaseActivity.START_DATE);
		String sendEndDate = intent.getStringExtra(BaseActivity.END_DATE);

		// The argument order differs from the by-date record fetch: here the server id comes
		// before the dates.
		String result = uploadData(sendId, sendPassword,sendServerId,sendStartDate,sendEndDate);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fromActivity);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", result);
		// These extras are read from the fields after uploadData returns, so they describe this
		// call only when its result is "0".
		broadcastIntent.putExtra(BaseActivity.COST, cost);
		broadcastIntent.putExtra(BaseActivity.COUNT, count);
		sendBroadcast(broadcastIntent);

	}

	public String uploadData(String sendId, String sendPassword,
			String sendServerId,String sendStartDate,String sendEndDate) {
		String return_value = "1";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetTRecordCountByDate");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(sendId);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(sendPassword);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("StartDate");
			// convert
			Date startDate = TemperatureRecordDataEntity.FORMAT.parse(sendStartDate);
			pi.setValue(FORMAT_ISO8601.format(startDate));
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("EndDate");
			// convert
			Date endDate = TemperatureRecordDataEntity.FORMAT.parse(sendEndDate);
			pi.setValue(FORMAT_ISO8601.format(endDate));
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("strId");
			pi.setValue(sendServerId);
			request.addProperty(pi);

			Log.i(TAG, request.getName());

			SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate marshal = new MarshalDate();
			marshal.register(envelope);

			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			androidHttpTransport.call(getApplicationContext(),
					"http://tempuri.org/GetTRecordCountByDate", envelope);

			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG,response.toString());
			return_value = response.getProperty("GetTRecordCountByDate" + "Result").toString();
			
			if (return_value.equals("0")) {
				// jsonTCount must be an integer string and jsonTCost a decimal string. If the
				// count parses but the cost does not, count keeps its new value while the result
				// becomes "1".
				count = Integer.parseInt(response.getProperty("jsonTCount").toString());
				cost = Double.parseDouble(response.getProperty("jsonTCost").toString());
			}
		} catch (Exception e) {
			// Every failure is logged and reported as "1", including a response body that is
			// missing or is not a SoapObject.
			Log.i(TAG,e.toString());
			return_value = "1";
		}
		return return_value;
	}

}
