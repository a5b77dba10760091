/*
 * Asks the server to delete the sleep records staged locally under the value 3, then updates the
 * local copies. callService collects the server ids of records returned by getA5SleepRecordTemp
 * and sends them comma-joined to DeleteOriginalSleepRecords. Only on a "0" reply does it pass the
 * matching local sleep ids to updateOrDeleteA5SleepRecordTemp. No broadcast is sent; the result is
 * only logged and returned.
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

import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;

public class DeleteOriginalSleepRecordsService extends MainService {
	public static final String TAG = DeleteOriginalSleepRecordsService.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances; true while onHandleIntent runs. It is reset
	 * afterwards because callService catches its own exceptions.
	 */
	public static boolean isUploading = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent work) {
		isUploading = true;
		callService();
		isUploading = false;		
	}

	public String callService() {
		String serviceResponse = "";
		try {
			
			int userID=dbHelper.getUserIdByUserName(userinfo.getUserName());
			StringBuilder sleepIds=new StringBuilder();
			StringBuilder serverIds=new StringBuilder();
			
			A5SleepRecord[] res=dbHelper.getA5SleepRecordTemp(userID,3);
			
			// Records with server id 0 are skipped, so they are neither sent nor changed locally.
			// The two lists grow in step, e.g. (sleep 4, server 90), (sleep 5, server 0), (sleep
			// 6, server 91) give "4,6" and "90,91".
			for (int i = 0; i < res.length; i++) {
				if(res[i].getServerId()!=0){
					if (sleepIds.length()==0)
					{
						sleepIds.append(res[i].getSleepId());
						serverIds.append(res[i].getServerId());
					}
					else
					{
						sleepIds.append(",");
						sleepIds.append(res[i].getSleepId());
						serverIds.append(",");
						serverIds.append(res[i].getServerId());
					}
				}
			}
						
			// The request is still sent when no record qualifies, with an empty serverId.
			String SOAP_ACTION = "http://tempuri.org/DeleteOriginalSleepRecords";
			SoapObject request = new SoapObject("http://tempuri.org/",
					"DeleteOriginalSleepRecords");


			PropertyInfo member1 = new PropertyInfo();
			member1.setName("id");
			member1.setValue(userinfo.getUserName());
			request.addProperty(member1);

			PropertyInfo member2 = new PropertyInfo();
			member2.setName("password");
			member2.setValue(userinfo.getUserPwd());
			request.addProperty(member2);

			PropertyInfo member3 = new PropertyInfo();
			member3.setName("serverId");
			member3.setValue(serverIds.toString());
			request.addProperty(member3);

			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);



			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://ws.sample-service.example/WebService/Sleep.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			serviceResponse = response.getProperty(
					"DeleteOriginalSleepRecords" + "Result")
					.toString();

			Log.d(TAG, "result = " + serviceResponse);
			// Local rows change only on "0", and only those whose server ids were sent.
			if (serviceResponse.equals("0")) {				
				dbHelper.updateOrDeleteA5SleepRecordTemp(sleepIds.toString(),"3");
			}
		} catch (Exception e) {
			// After an exception the return value is "" or, if the failure came after the reply,
			// the reply's text.
			e.printStackTrace();
		}

		return serviceResponse;

	}
}
