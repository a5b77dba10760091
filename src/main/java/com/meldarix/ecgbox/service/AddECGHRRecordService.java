/*
 * Sends heart-rate records that are flagged for upload to a SOAP web service, either creating them
 * on the server or updating an existing server copy, and broadcasts a status string to the screen
 * that asked. onHandleIntent maps the "fromActivity" extra to one of three broadcast actions, then
 * calls uploadData. For each pending row, uploadData compares the stored server id with
 * ECGHRRecordDataEntity.DEFAULT_SERVER_ID. That comparison chooses the operation, which properties
 * are sent, the SOAP action and how the reply is read. After a "0" reply the row is written back
 * through HeartRhythmNewActivity's database helper with its server id and 0 as the last argument.
 */
package com.meldarix.ecgbox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AddECGHRRecordService extends ECGService {
	private static final String TAG = "AddECGHRRecord";
    public Handler mHandler;	
	@Override
	public void onCreate() {	
	    super.onCreate();
		mHandler = new Handler();
	}
    @Override
    protected void onHandleIntent(Intent intent) {        
        String fromActivity = intent.getStringExtra("fromActivity");                
        Intent intentToResultBroadcast =new Intent();
        // Three caller names map to three actions; any other name leaves the intent without an
        // action, but it is still broadcast.
        if(fromActivity.equals("HeartRhythmNewActivity")){
        	intentToResultBroadcast.setAction("ADD_ECG_HR_RECORD_SERVICE_FROM_NEW");
        }
        else if(fromActivity.equals("HeartRhythmHistoryActivity")){
        	intentToResultBroadcast.setAction("ADD_ECG_HR_RECORD_SERVICE_FROM_HISTORY");
        }
        else if(fromActivity.equals("HeartRhythmNotepadActivity")){
        	intentToResultBroadcast.setAction("ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO");
        }        
        intentToResultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Runs the whole upload first so the broadcast carries the final status: "1" after any
        // exception, "" if nothing was sent, otherwise the reply code of the last record sent.
        String result = uploadData();
        intentToResultBroadcast.putExtra("result", result);
        Log.d(TAG, "result = " + result);
        this.sendBroadcast(intentToResultBroadcast);
    }
	public String uploadData()
	{
    	try {
    		final Context appContext = getApplicationContext();
    		ECGHRRecordDataSource hrdbhelper = new ECGHRRecordDataSource(appContext);
    		ArrayList<ECGHRRecordDataEntity> resultlist = hrdbhelper.getNotUploadECGHRRecord();   
    	
			// Overwritten by each record's reply, so earlier records' codes are not reported; it
			// stays "" for an empty list or when no row has getUpdate() == 1.
			String result = "";
    		for(int i = 0; i < resultlist.size(); i++)
    		{
    			ECGHRRecordDataEntity tempEntity = resultlist.get(i);
				// Converts the stored time text from the entity's FORMAT to
				// ECGService.FORMAT_ISO8601; a mismatch throws and aborts every remaining record.
				String recordTime = ECGService.FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(tempEntity.getRecordTime()));				
				Log.d(TAG, "entity.getRecordTime()=" + tempEntity.getRecordTime() + " recordTime=" + recordTime);
				
				if(tempEntity.getUpdate() == 1)
				{
					
					final SoapObject request;
					// A row still holding DEFAULT_SERVER_ID has never been created on the server
					// and gets AddECGHRRecord; a row with, say, server id 57 gets
					// UpdateECGHRRecord and later an ECGHRId property of 57.
					if(tempEntity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
						request = new SoapObject("http://tempuri.org/", "AddECGHRRecord");
					else
						request = new SoapObject("http://tempuri.org/", "UpdateECGHRRecord");
					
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
		                 	            
		            pi = new PropertyInfo();
		            pi.setName("Heartbeat");
		            // Passed through Integer.valueOf before String.valueOf, so a heartbeat of 72
		            // is sent as the text "72".
		            pi.setValue(String.valueOf(Integer.valueOf(tempEntity.getHeartbeat()))); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("Pressure");
		            pi.setValue(String.valueOf(tempEntity.getPressure())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("VitalityAge");
		            pi.setValue(String.valueOf(tempEntity.getVitalityAge())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("EmoIndex");
		            pi.setValue(String.valueOf(tempEntity.getEmoIndex())); 
		            request.addProperty(pi);
		            
		            Log.d(TAG, "id: " + ECGBox.startup.username + 
			                	"RecordTime: " + recordTime +		                	
			                	"Heartbeat" + Integer.valueOf(tempEntity.getHeartbeat()) +
			                	"Pressure" + String.valueOf(tempEntity.getPressure()) +
			                	"VitalityAge" + String.valueOf(tempEntity.getVitalityAge()) +
			                	"EmoIndex" + String.valueOf(tempEntity.getEmoIndex()) +
			                	"Memo" + tempEntity.getMemo());
		            
		            // MacAddress is sent only when adding; an update request goes from EmoIndex
		            // straight to Memo, since properties are serialized in the order added.
		            if(tempEntity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
		            {
		            	pi = new PropertyInfo();
		            	pi.setName("MacAddress");
		            	pi.setValue(tempEntity.getMacAddress()); 
		            	request.addProperty(pi);
		            	
		            	Log.d(TAG, "MacAddress: " + tempEntity.getMacAddress());
		            }
		            
		            pi = new PropertyInfo();
		            pi.setName("Memo");
		            pi.setValue(tempEntity.getMemo()); 
		            request.addProperty(pi);
		            
		            // Package name, "v" plus the installed versionName, device model and SDK
		            // level, separated by spaces.
		            final String appinfo = String.format("%s v%s %s %s", getPackageName(), 
		                    this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
		                    Build.MODEL, Build.VERSION.SDK_INT);
		            pi = new PropertyInfo();
		            pi.setName("AppInfo");
		            pi.setValue(appinfo); 
		            request.addProperty(pi);
		            
		            Log.d(TAG, "appinfo: " + appinfo);
		            
		            // ECGHRId is added last and only for updates, so the update request ends with
		            // the server id of the record to change.
		            if(tempEntity.getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
		            {		            	
		            	pi = new PropertyInfo();
		            	pi.setName("ECGHRId");
		            	pi.setValue(tempEntity.getServer_id()); 
		            	request.addProperty(pi);
		            }
		            
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            envelope.bodyOut = request;
		            envelope.dotNet = true;	            
		            envelope.setOutputSoapObject(request);		            
		            (new MarshalDate()).register(envelope); 
		            
		            String ECG_WEB_SERVICE_URL = pars.ECG_HR_URL;
		            ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(ECG_WEB_SERVICE_URL);
		            androidHttpTransport.debug = false;	            
		            
		            // The SOAP action must name the same operation chosen for the request object
		            // above, so both use the same server id test.
		            if(tempEntity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
		            	androidHttpTransport.call("http://tempuri.org/AddECGHRRecord", envelope);
		            else
		            	androidHttpTransport.call("http://tempuri.org/UpdateECGHRRecord", envelope);
		            
		            final SoapObject response = (SoapObject)envelope.bodyIn;
		            
		            // Only an add reply is read for ServerId; an update keeps the server id
		            // already stored on the row.
		            if(tempEntity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
		            {
		            	result = response.getProperty("AddECGHRRecord" + "Result").toString();	            			
			            final int serverId = Integer.parseInt(response.getProperty("ServerId").toString());
			            
			            if(result.equals("0"))
		            	{
		            		// Written through HeartRhythmNewActivity's static instance helper
		            		// whatever screen started the service, not through the local
		            		// hrdbhelper.
		            		HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecorServerID(tempEntity.getId(), serverId, 0);		            		
		            		Log.i(TAG, "ECG_ADD_ECG_HR_RECORE_METHOD update id=" + tempEntity.getId() + " with ServerID =" + serverId);
		            	} //then update the flag
		            }
		            else
		            {
		            	// The update reply carries only a result code, read under the update
		            	// operation's name.
		            	result = response.getProperty("UpdateECGHRRecord" + "Result").toString();
		        	
		            	if(result.equals("0"))
		            	{
		            		// Stores the existing server id again, with 0 as the last argument,
		            		// after a successful update.
		            		HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecorServerID(tempEntity.getId(), tempEntity.getServer_id(), 0);		            		
		            		Log.i(TAG, "UPDATE_ECG_HR_RECORD_METHOD update id=" + tempEntity.getId() + " with ServerID =" + tempEntity.getServer_id());
		            	} //then update the flag			            
		            }		            
		        }
    		}
    		return result;
    	}
    	catch (Exception e) {
    		Log.i(TAG, e.toString());
    		// Any failure, including an unreadable reply property or a non-numeric ServerId, ends
    		// the loop; rows already written back keep their changes.
    		return "1";
    	}
	}
}
