/*
 * Uploads stored breathing-training records that are flagged for upload to a SOAP web service, one
 * request per record, and broadcasts a status string back to the screen that started it.
 * onHandleIntent picks the broadcast action from the "fromActivity" extra, then calls uploadData.
 * uploadData reads pending rows from ECGBreathRecordDataSource, builds an AddECGBreathRecord
 * request from each and sends it to pars.ECG_HR_URL. On a "0" reply it stores the returned server
 * id through the calling activity's database helper. The fromActivity field is written by
 * onHandleIntent and read again inside uploadData to choose that helper, so uploadData relies on
 * onHandleIntent having run first.
 */
package com.meldarix.ecgbox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.ui.BreathingTrainingNewActivity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AddECGBreathRecordService extends ECGService{
	private static final String TAG="AddECGBreathRecordService";
	private String fromActivity;	
    public Handler mHandler;
	@Override
	public void onCreate() {	
	    super.onCreate();
		mHandler = new Handler();
	}
    @Override
    protected void onHandleIntent(Intent intent) {        
        // Kept in a field rather than a local because uploadData reads it later to pick which
        // activity's database helper records the server id.
        fromActivity = intent.getStringExtra("fromActivity");        
        Intent intentToResultBroadcast =new Intent();
        // Only the two names below set an action; any other value leaves the broadcast intent with
        // no action, though it is still sent with the result.
        if(fromActivity.equals("BreathingTrainingNewActivity")){
        	intentToResultBroadcast.setAction("AddECGBreathRecordServiceFromBreathNew");
        }
        else if(fromActivity.equals("HeartRhythmNewActivity")){
        	intentToResultBroadcast.setAction("AddECGBreathRecordServiceFromHeartNew");
        }
        intentToResultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // uploadData runs to completion before the broadcast is sent, so the "result" extra is the
        // final status: "1" after any exception, "" when nothing was sent, otherwise the last
        // server reply.
        intentToResultBroadcast.putExtra("result", uploadData());
        this.sendBroadcast(intentToResultBroadcast);
    }
    public String uploadData()
	{
    	
    	try {
    		final Context appContext = getApplicationContext();
    		ECGBreathRecordDataSource breathdbhelper = new ECGBreathRecordDataSource(appContext);
    		// Rows returned here are filtered again by the getUpdate() == 1 check below; rows with
    		// any other value get no request.
    		ArrayList<ECGBreathRecordDataEntity>resultlist = breathdbhelper.getNotUploadECGBreathRecord();   
    	
			// Stays "" when the list is empty or no row passes the update check; each sent record
			// overwrites it, so only the last record's reply is returned.
			String result = "";
    		for(int i = 0; i < resultlist.size();i++)
    		{
    			ECGBreathRecordDataEntity tempEntity = resultlist.get(i);
    			
				// Parses the stored time string with the entity's FORMAT and reformats it with
				// ECGService.FORMAT_ISO8601 for the request; a string that does not match throws
				// ParseException, which ends the whole loop in the catch below.
				String recordTime = ECGService.FORMAT_ISO8601.format(ECGBreathRecordDataEntity.FORMAT.parse(tempEntity.getRecordTime()));				
				Log.d(TAG, "entity.getRecordTime()=" + tempEntity.getRecordTime() + " recordTime=" + recordTime);
				
				if(tempEntity.getUpdate() == 1)
				{
					
					// Properties are serialized in the order they are added, so this sequence
					// fixes the element order of the request body.
					SoapObject request = new SoapObject("http://tempuri.org/", "AddECGBreathRecord");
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
		            pi.setName("RecordLevel");
		            pi.setValue(String.valueOf(tempEntity.getLevel())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("TrainingTime");
		            pi.setValue(String.valueOf(tempEntity.getTrainingTime())); 
		            request.addProperty(pi);
		           
		            pi = new PropertyInfo();
		            pi.setName("AvgHR");
		            pi.setValue(String.valueOf(tempEntity.getAvgHr())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("MaxHR");
		            pi.setValue(String.valueOf(tempEntity.getMaxHr())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("MinHR");
		            pi.setValue(String.valueOf(tempEntity.getMinHr())); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("MacAddress");
		            pi.setValue(tempEntity.getMacAddress()); 
		            request.addProperty(pi);
		            
		            pi = new PropertyInfo();
		            pi.setName("Memo");
		            pi.setValue(tempEntity.getMemo()); 
		            request.addProperty(pi);
		            
		            // Joins the package name, "v" plus the installed versionName, the device model
		            // and the SDK level, separated by spaces; it is rebuilt for every record.
		            final String appinfo = String.format("%s v%s %s %s", getPackageName(), 
		                    this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
		                    Build.MODEL, Build.VERSION.SDK_INT);
		            pi = new PropertyInfo();
		            pi.setName("AppInfo");
		            pi.setValue(appinfo); 
		            request.addProperty(pi);
		            
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            envelope.bodyOut = request;
		            // dotNet makes ksoap2 encode the body in the style .NET services expect.
		            envelope.dotNet = true;	            
		            envelope.setOutputSoapObject(request);		            
		            (new MarshalDate()).register(envelope); 
		            
		            String ECG_WEB_SERVICE_URL = pars.ECG_HR_URL;
		            ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(ECG_WEB_SERVICE_URL);
		            androidHttpTransport.debug = false;	            
		    		androidHttpTransport.call("http://tempuri.org/AddECGBreathRecord", envelope);
					SoapObject addbreathrecord  = (SoapObject)envelope.bodyIn;	
				
		            // ServerId is parsed even when the result code is not "0", so a reply with a
		            // non-numeric ServerId throws and ends the loop.
		            result = addbreathrecord.getProperty("AddECGBreathRecord" + "Result").toString();	
		            final int serverId = Integer.parseInt(addbreathrecord.getProperty("ServerId").toString());	            			
		        	if(result.equals("0")){
		        		if(fromActivity.equals("BreathingTrainingNewActivity")){
		        			// Writes through the calling activity's static instance helper, not
		        			// the local breathdbhelper, passing the new server id and 0 as the
		        			// last argument; a fromActivity other than these two names leaves the
		        			// row unchanged.
		        			BreathingTrainingNewActivity.instant.getBreathDBHelper().updateECGBreathRecorServerID(tempEntity.getId(),serverId,0);
		        		}
		        		else if(fromActivity.equals("HeartRhythmNewActivity")){
		        			HeartRhythmNewActivity.instant.getBreathDBHelper().updateECGBreathRecorServerID(tempEntity.getId(),serverId,0);
		        		}
		        		Log.i(TAG, "AddECGBreathRecord update id=" + tempEntity.getId() + " with ServerID =" + serverId);
		        	}  //then update the flag
		        }
    		}
    		return result;
    	}
    	catch (Exception e) {
    		Log.i(TAG, e.toString());
    		// Any exception (parse, network, cast or number format) stops the loop; rows already
    		// updated keep their server ids, and "1" is returned.
    		return "1";
    	}
	}
}
