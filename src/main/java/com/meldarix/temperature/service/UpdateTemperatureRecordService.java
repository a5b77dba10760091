/*
 * Uploads temperature records to the SOAP web service on the IntentService worker thread.
 * onHandleIntent reads the reply action, account id, password and record list from the intent,
 * then hands them to uploadData. For each record, uploadData sends an add request when the server
 * id is -1 and an update request otherwise. When the server answers "0", it writes the server id
 * back to the local database. The outcome string is broadcast under "result" to whatever action
 * the caller named, and the static isUploading flag is true for the whole time the intent is being
 * handled.
 */
package com.meldarix.temperature.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class UpdateTemperatureRecordService extends TemperatureService
{	
	/**
	 * Static, so other components can check whether an upload is in progress; it is set on entry
	 * to onHandleIntent and cleared after the broadcast.
	 */
	public static boolean isUploading = false;
	public Handler mHandler;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs on the main thread, so this Handler is bound to the main looper rather
		// than to the worker thread.
		mHandler = new Handler();
	}
	
	public UpdateTemperatureRecordService()
	{
		super();
	}

	private static final String TAG = "UpdateTemperatureRecordService";
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		isUploading = true;
		// The caller's FROM_ACTIVITY extra becomes the broadcast action, so the caller decides who
		// receives the result.
		String action = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String id = intent.getStringExtra(BaseActivity.ID);
		String password = intent.getStringExtra(BaseActivity.PASSWORD);
		
		ArrayList<TemperatureRecordDataEntity> dataList = intent.getParcelableArrayListExtra(BaseActivity.TEMPERATURE_ENTITY_LIST);
		intent.getIntExtra(BaseActivity.RECORD_ID, 0);
			
			Intent i = new Intent();
			i.setAction(action);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// The list overload returns "" for an empty list, "1" if any exception occurs, and
			// otherwise the result string of the last record sent.
			i.putExtra("result", uploadData(id, password, dataList));
			sendBroadcast(i);
			
			isUploading = false;
	}
	
	/**
	 * Single-record variant. It loads the record by its local id, always sends empty MacAddress
	 * and DeviceType and an autoMeasure of "N", and returns the server's result string, or "1" on
	 * any exception.
	 */
	public String uploadData(String id, String password, int recordId)
	{		
		// This default is what the method returns if an exception is thrown before the server's
		// reply is read.
		String resultValue = "1";
		SoapObject request_add;
		// Used to find the "<method>Result" property in the reply; it stays the add name unless
		// the update branch replaces it.
		String methodName = pars.ADD_TEMPERATURE_RECORE_V2_METHOD;
		
		try
		{
	        Context context = UpdateTemperatureRecordService.this.getApplicationContext();
	        TemperatureRecordDataSource dataSource = new TemperatureRecordDataSource(context);
			TemperatureRecordDataEntity data = dataSource.getTemperatureRecordByRecordId(recordId);    
			int serverId = data.getServerId();
			
			// a server id of -1 means the record has not been uploaded yet
			if(serverId == -1)
			{
				String methodName2 = pars.ADD_TEMPERATURE_RECORE_V2_METHOD;
				request_add = new SoapObject(pars.NAMESPACE, methodName2);
				
				PropertyInfo macAddressP = new PropertyInfo();
				macAddressP.setName("MacAddress");
				macAddressP.setValue("");
				request_add.addProperty(macAddressP);
		        
		        PropertyInfo deviceP = new PropertyInfo();
		        deviceP.setName("DeviceType");
		        deviceP.setValue("");
		        request_add.addProperty(deviceP);
			}
			else
			{
				String methodName2 = pars.UPDATE_TEMPERATURE_RECORE_V2_METHOD;
				methodName = methodName2;
				request_add = new SoapObject(pars.NAMESPACE, methodName2);
				
				PropertyInfo serverIdP = new PropertyInfo();
		        serverIdP.setName("serverId");
		        serverIdP.setValue(String.valueOf(data.getServerId()));
		        request_add.addProperty(serverIdP);
			}     
	        
			PropertyInfo idP = new PropertyInfo();
	        idP.setName("id");
	        idP.setValue(id);
	        request_add.addProperty(idP);
	        
	        PropertyInfo passwordP = new PropertyInfo();
	        passwordP.setName("password");
	        passwordP.setValue(password);
	        request_add.addProperty(passwordP);
	        
	        PropertyInfo timeP = new PropertyInfo();
	        timeP.setName("recordTime");
	        // Turns a space into T and slashes into hyphens, so "yyyy/MM/dd HH:mm:ss" becomes
	        // "yyyy-MM-ddTHH:mm:ss", the shape of FORMAT_ISO8601.
	        timeP.setValue(data.getRecordTime().replace(" ", "T").replace("/", "-"));
	        request_add.addProperty(timeP);
	        
	        PropertyInfo degreesP = new PropertyInfo();
	        degreesP.setName("Degrees");
	        // One decimal place: 36.5 gives "36.5" and 7 gives "7.0". String.format is given
	        // Locale.US, so the decimal separator is always a point.
	        degreesP.setValue(String.format(Locale.US, "%2.1f", data.getValue()));
	        request_add.addProperty(degreesP);
     
	        PropertyInfo measurtypeP = new PropertyInfo();
	        measurtypeP.setName("MeasureType");
	        measurtypeP.setValue(String.valueOf(data.getLocation()));
	        request_add.addProperty(measurtypeP);
	        
	        PropertyInfo measureunitP = new PropertyInfo();
	        measureunitP.setName("MeasureUnit");
	        measureunitP.setValue(String.valueOf(data.getUnit()));
	        request_add.addProperty(measureunitP);
	        
	        PropertyInfo auto = new PropertyInfo();
	        auto.setName("autoMeasure");
	        auto.setValue("N");
	        request_add.addProperty(auto);
	        
	        PropertyInfo memoP = new PropertyInfo();
	        memoP.setName("memo");
	        memoP.setValue(data.getMemo());
	        request_add.addProperty(memoP);
	        
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
	        soapEnvelope.bodyOut = request_add;
			// ksoap2's dotNet flag makes the envelope use the element style that .NET ASMX
			// services expect.
			soapEnvelope.dotNet = true;
		    soapEnvelope.setOutputSoapObject(request_add);
		    
		    // Registers ksoap2's date marshalling on this envelope, so date values can be
		    // serialized and parsed.
		    MarshalDate md = new MarshalDate();
		    md.register(soapEnvelope);
		    
		    String GolddonCatAddress = pars.TEMPERATURE_URL;
		    
		    
		    Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(GolddonCatAddress);
		    
		    // The SOAP action is chosen by the same server id test as the request element, so
		    // action and body name the same operation.
		    if(data.getServerId() == -1)
		    	ht.call(getApplicationContext(), pars.ADD_TEMPERATURE_RECORE_V2, soapEnvelope);
		    else
		    	ht.call(getApplicationContext(), pars.UPDATE_TEMPERATURE_RECORE_V2, soapEnvelope);
		    		
		    // Any failure from the call or from reading the reply, such as a reply that is not a
		    // SoapObject, is caught below and becomes "1".
		    SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
	       
		    // Reads "AddRecordV2Result" or "UpdateRecordV2Result", matching the request; only "0"
		    // is treated as success below.
		    resultValue = resSoap.getProperty(methodName + "Result").toString();  
		    
		    Log.d(TAG, "result = " + resultValue);
		    int newServerId;
		    if(data.getServerId() == -1)
		    {
		    	// For an add, the server returns the new id in "serverId"; if it is absent or not
		    	// numeric, the exception turns the whole result into "1".
		    	newServerId = Integer.parseInt(resSoap.getProperty("serverId").toString());
		    	data.setStatus("A");
		    }
		    else
		    {
		    	newServerId = data.getServerId();
		    	data.setStatus("U");
		    }
		    // The local record receives the server id only when the server reports "0"; otherwise
		    // the database is left unchanged.
		    if(resultValue.equals("0"))
		    {
		    	Context context2 = UpdateTemperatureRecordService.this.getApplicationContext();
		    	TemperatureRecordDataSource dataSource2 = new TemperatureRecordDataSource(context2);
		    	dataSource2.updateTemperatureRecorServerID(data.getId(), newServerId, 0);
		    }
		}
		catch (Exception e) 
	    {
			Log.i(TAG, e.toString());
	    	
			resultValue = "1";;
	    } 
		
		return resultValue;
	}
	
	
	/**
	 * List variant. It sends one request per record, in list order, using the entity's own
	 * MacAddress, DeviceType and auto flag for adds and "N" for updates. A null list throws inside
	 * the try and gives "1".
	 */
	public String uploadData(String id, String password, ArrayList<TemperatureRecordDataEntity> dataList)
	{	
		// Stays empty, and is returned as is, when the list has no records.
		String resultValue = "";
		SoapObject request_add;
		
		try
		{
			// Records processed before an exception keep their database updates; the remaining
			// records are not attempted.
			for(int i = 0; i < dataList.size(); i++)
			{
				TemperatureRecordDataEntity data = dataList.get(i);
				int serverId = data.getServerId();
				// Reset on every pass, so an update record does not leave "UpdateRecordV2" in
				// place for a following add record.
				String methodName = pars.ADD_TEMPERATURE_RECORE_V2_METHOD;
				
				// a server id of -1 means the record has not been uploaded yet
				if(serverId == -1)
				{
					String methodName2 = pars.ADD_TEMPERATURE_RECORE_V2_METHOD;
					request_add = new SoapObject(pars.NAMESPACE, methodName2);
					
					PropertyInfo macAddressP = new PropertyInfo();
					macAddressP.setName("MacAddress");
					macAddressP.setValue(data.getMacAddress());
					request_add.addProperty(macAddressP);
			        
			        PropertyInfo deviceP = new PropertyInfo();
			        deviceP.setName("DeviceType");
			        deviceP.setValue(data.getDeviceType());
			        request_add.addProperty(deviceP);
			        
			        PropertyInfo auto = new PropertyInfo();
			        auto.setName("autoMeasure");
			        auto.setValue(data.getAuto());
			        request_add.addProperty(auto);
				}
				else
				{
					String methodName2 = pars.UPDATE_TEMPERATURE_RECORE_V2_METHOD;
					methodName = methodName2;
					request_add = new SoapObject(pars.NAMESPACE, methodName2);
					
					PropertyInfo serverIdP = new PropertyInfo();
			        serverIdP.setName("serverId");
			        serverIdP.setValue(String.valueOf(data.getServerId()));
			        request_add.addProperty(serverIdP);
			        
			        PropertyInfo auto = new PropertyInfo();
			        auto.setName("autoMeasure");
			        auto.setValue("N");
			        request_add.addProperty(auto);
				}     
		        
				PropertyInfo idP = new PropertyInfo();
		        idP.setName("id");
		        idP.setValue(id);
		        request_add.addProperty(idP);
		        
		        PropertyInfo passwordP = new PropertyInfo();
		        passwordP.setName("password");
		        passwordP.setValue(password);
		        request_add.addProperty(passwordP);
		        
		        PropertyInfo timeP = new PropertyInfo();
		        timeP.setName("recordTime");
		        // Same conversion as the single-record version: a space becomes T and slashes
		        // become hyphens.
		        timeP.setValue(data.getRecordTime().replace(" ", "T").replace("/", "-"));
		        request_add.addProperty(timeP);
		        
		        PropertyInfo degreesP = new PropertyInfo();
		        degreesP.setName("Degrees");
		        degreesP.setValue(String.format(Locale.US, "%2.1f", data.getValue()));
		        request_add.addProperty(degreesP);
		     
		        PropertyInfo measurtypeP = new PropertyInfo();
		        measurtypeP.setName("MeasureType");
		        measurtypeP.setValue(String.valueOf(data.getLocation()));
		        request_add.addProperty(measurtypeP);
		        
		        PropertyInfo measureunitP = new PropertyInfo();
		        measureunitP.setName("MeasureUnit");
		        measureunitP.setValue(String.valueOf(data.getUnit()));
		        request_add.addProperty(measureunitP);
		        
		        PropertyInfo memoP = new PropertyInfo();
		        memoP.setName("memo");
		        memoP.setValue(data.getMemo());
		        request_add.addProperty(memoP);
		        
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		        soapEnvelope.bodyOut = request_add;
				soapEnvelope.dotNet = true;
			    soapEnvelope.setOutputSoapObject(request_add);
			    
			    MarshalDate md = new MarshalDate();
			    md.register(soapEnvelope);
			    
			    String GolddonCatAddress = pars.TEMPERATURE_URL;
			    
			    
			    Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(GolddonCatAddress);
			    
			    if(data.getServerId() == -1)
			    	ht.call(getApplicationContext(), pars.ADD_TEMPERATURE_RECORE_V2, soapEnvelope);
			    else
			    	ht.call(getApplicationContext(), pars.UPDATE_TEMPERATURE_RECORE_V2, soapEnvelope);
			    		
			    SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
		       
			    // Overwritten on every pass, so only the last record's result survives; a non-"0"
			    // result from an earlier record is lost unless an exception occurs.
			    resultValue = resSoap.getProperty(methodName + "Result").toString();  
			    int newServerId;
			    if(data.getServerId() == -1)
			    {
			    	newServerId = Integer.parseInt(resSoap.getProperty("serverId").toString());
			    }
			    else
			    {
			    	newServerId = data.getServerId();
			    }
			    if(resultValue.equals("0"))
			    {
			    	Context context = UpdateTemperatureRecordService.this.getApplicationContext();
			    	TemperatureRecordDataSource dataSource = new TemperatureRecordDataSource(context);
			    	// Uses the entity's local id from the list, so the database row updated is the
			    	// one the caller passed in.
			    	dataSource.updateTemperatureRecorServerID(data.getId(), newServerId, 0);
			    }
			}
		}
		catch (Exception e) 
	    {
			// Any exception, whether network, parse or database, ends the loop.
			Log.d(TAG, "err：" + Log.getStackTraceString(e));
			resultValue = "1";;
	    } 
		
		return resultValue;
	}
}
