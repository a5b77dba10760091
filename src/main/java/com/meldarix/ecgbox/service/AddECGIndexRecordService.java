/*
 * Uploads pending index records, each carrying a type and an R2r value, to the SOAP service at
 * pars.ECG_HRV_URL, and broadcasts a status string afterwards. For each row with getUpdate() == 1,
 * uploadData chooses AddIndexRecordV2 or UpdateIndexRecordV2 by comparing the stored server id
 * with ECGIndexRecordDataEntity.DEFAULT_SERVER_ID. It then builds the request and reads the
 * matching result property. After a "0" reply the row is written back through
 * HeartRhythmNewActivity's index database helper with its server id and 0 as the last argument.
 */
package com.meldarix.ecgbox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGIndexRecordDataEntity;
import com.meldarix.ecgbox.database.ECGIndexRecordDataSource;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AddECGIndexRecordService extends ECGService {
	private static final String TAG = "AddECGIndexRecord";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra("fromActivity");		
		Intent intentToResultBroadcast = new Intent();
		// Only "HeartRhythmNewActivity" gets an action; from any other caller the broadcast is
		// still sent, with no action.
		if(fromActivity.equals("HeartRhythmNewActivity"))
			intentToResultBroadcast.setAction("AddECGIndexRecordServiceFromNew");
		
		intentToResultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The "result" extra is "1" after an exception, "" when no row was sent, otherwise the
		// reply code of the last row sent.
		intentToResultBroadcast.putExtra("result", uploadData());
		sendBroadcast(intentToResultBroadcast);
	}
	
	private String uploadData()
	{
		try
		{
			final Context appContext = getApplicationContext();
			ECGIndexRecordDataSource indexDbHelper = new ECGIndexRecordDataSource(appContext);
			// Rows returned here are still checked for getUpdate() == 1 before any request is
			// built.
			ArrayList<ECGIndexRecordDataEntity> resultList = indexDbHelper.getNotUploadECGIndexRecord();
			
			String result = "";
			
			for(int i = 0; i < resultList.size(); i++)
			{
				ECGIndexRecordDataEntity tempEntity = resultList.get(i);
				// Converts the stored time from the entity's FORMAT to ECGService.FORMAT_ISO8601;
				// text that does not parse throws and skips every later row.
				String recordTime = ECGService.FORMAT_ISO8601.format(ECGIndexRecordDataEntity.FORMAT.parse(tempEntity.getRecordTime()));
				
				Log.d(TAG, "entity.getRecordTime()=" + tempEntity.getRecordTime() + ", recordTime=" + recordTime);
				
				if(tempEntity.getUpdate() == 1)
				{
					final SoapObject request;
					
					// A row with DEFAULT_SERVER_ID is created with AddIndexRecordV2; a row with,
					// for example, server id 12 is updated with UpdateIndexRecordV2 and an IndexID
					// of 12.
					if(tempEntity.getServerId() == ECGIndexRecordDataEntity.DEFAULT_SERVER_ID)
						request = new SoapObject("http://tempuri.org/", "AddIndexRecordV2");
					else
						request = new SoapObject("http://tempuri.org/", "UpdateIndexRecordV2");
					
					PropertyInfo pi = new PropertyInfo();
					pi.setName("id");
					pi.setValue(ECGBox.startup.username);
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("password");
					pi.setValue(ECGBox.startup.password);
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("RecordTime");
					pi.setValue(recordTime);
					request.addProperty(pi);
					
					// Type and R2r are passed as the entity returns them, without the
					// String.valueOf conversion used on numeric fields in the other upload
					// services.
					pi = new PropertyInfo();
					pi.setName("Type");
					pi.setValue(tempEntity.getType());
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("R2r");
					pi.setValue(tempEntity.getR2r());
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("MacAddress");
					pi.setValue(tempEntity.getMacAddress());
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("Memo");
					pi.setValue(tempEntity.getMemo());
					request.addProperty(pi);
					
					final String appinfo = String.format("%s v%s %s %s", getPackageName(),
							this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
							Build.MODEL, Build.VERSION.SDK_INT);
					pi = new PropertyInfo();
					pi.setName("AppInfo");
					pi.setValue(appinfo);
					request.addProperty(pi);
					
					Log.d(TAG, "appinfo: " + appinfo);
					
					// IndexID goes last and only on updates; MacAddress is sent for both
					// operations here.
					if(tempEntity.getServerId() != ECGIndexRecordDataEntity.DEFAULT_SERVER_ID)
					{
						pi = new PropertyInfo();
						pi.setName("IndexID");
						pi.setValue(tempEntity.getServerId());
						request.addProperty(pi);
					}
					
					final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					(new MarshalDate()).register(envelope);
					
					// Uses the HRV endpoint, not the ECG_HR_URL used for heart-rate and breath
					// records.
					final String ECG_WEB_SERVICE_URL = pars.ECG_HRV_URL;
					ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(ECG_WEB_SERVICE_URL);
					androidHttpTransport.debug = false;
					
					if(tempEntity.getServerId() == ECGIndexRecordDataEntity.DEFAULT_SERVER_ID)
						androidHttpTransport.call("http://tempuri.org/AddIndexRecordV2", envelope);
					else
						androidHttpTransport.call("http://tempuri.org/UpdateIndexRecordV2", envelope);
					
					SoapObject response = (SoapObject)envelope.bodyIn;
					if(tempEntity.getServerId() == ECGIndexRecordDataEntity.DEFAULT_SERVER_ID)
					{
						result = response.getProperty("AddIndexRecordV2" + "Result").toString();
						
						// Only an add reply carries a ServerId; a non-numeric value throws and
						// ends the loop.
						final int serverId = Integer.parseInt(response.getPropertyAsString("ServerId").toString());
						
						if(result.equals("0"))
						{
							// Written through HeartRhythmNewActivity's static instance helper
							// rather than the local indexDbHelper.
							HeartRhythmNewActivity.instant.getIndexDBHelper().updateECGIndexRecordServerId(tempEntity.getId(), serverId, 0);
							Log.i(TAG, "ECG_ADD_INEDX_RECORD_METHOD update id = " + tempEntity.getId() + " with ServerId = " + serverId);
						}
					}
					else
					{
						result = response.getProperty("UpdateIndexRecordV2" + "Result").toString();
						
						if(result.equals("0"))
						{
							// An update keeps the row's existing server id and passes 0 as the
							// last argument.
							HeartRhythmNewActivity.instant.getIndexDBHelper().updateECGIndexRecordServerId(tempEntity.getId(), tempEntity.getServerId(), 0);
							Log.i(TAG, "ECG_UPDATE_INDEX_RECORD_METHOD update id = " + tempEntity.getId() + " with ServerId = " + tempEntity.getServerId());
						}
					}
				}
			}
			
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, e.toString());
			// Any failure stops the loop; earlier rows keep their write-backs, and "1" is
			// returned.
			return "1";
		}
	}
}
