/*
 * Downloads the signed-in user's sport configuration from a SOAP web service, stores it locally
 * and broadcasts the outcome. onHandleIntent calls downloadData and puts the returned string in
 * the "result" extra of a broadcast with action NewCalneZaRecord.DownLoadSportConfigService.
 * downloadData takes credentials from the inherited userinfo field and writes through the
 * inherited dbHelper field. It returns "0", "1" or "3" when the server sends that code, and "" for
 * any other code or an exception thrown before the code is read.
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

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;

public class DownLoadSportConfigService extends MainService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Intent intent = new Intent();
		// The action and default category let a receiver registered for
		// NewCalneZaRecord.DownLoadSportConfigService pick up this broadcast.
		intent.setAction(NewCalneZaRecord.DownLoadSportConfigService);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String downloadResult = downloadData();
		intent.putExtra("result", downloadResult);
		sendBroadcast(intent);
	}

	public String downloadData()
    {
        // The empty string is kept when the server returns a code other than 0, 1 or 3 (for
        // example 2), or when anything throws before a branch assigns a code.
        String result = "";		
        try
        {
        	// The operation gets exactly two named parameters, userAccount and password, both
        	// taken from userinfo.
        	SoapObject request = new SoapObject("http://tempuri.org/", "GetSportConfigRecord");
			PropertyInfo proInfo = new PropertyInfo();
			proInfo.setName("userAccount");
			proInfo.setValue(userinfo.getUserName());
			request.addProperty(proInfo);
			
			proInfo = new PropertyInfo();
			proInfo.setName("password");
			proInfo.setValue(userinfo.getUserPwd());
			request.addProperty(proInfo);				
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// With dotNet set, ksoap2 writes the parameters in the form an ASMX service reads.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Registering MarshalDate lets the envelope serialize and parse Date values in
			// xsd:dateTime form.
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service.example/WebService/HistoryRecord.asmx");		
			androidHttpTransport.debug = false;
			// The call blocks until the reply arrives, and throws on a network error or SOAP
			// fault, which the catch below only logs.
			androidHttpTransport.call("http://tempuri.org/GetSportConfigRecord", envelope);				
			SoapObject response = (SoapObject) envelope.bodyIn;			
			// The result property must be numeric text; anything else throws NumberFormatException
			// and the method returns "".
			int iResult = Integer.valueOf(response.getProperty("GetSportConfigRecordResult").toString());
			String jsonResult = response.getPrimitivePropertySafelyAsString("jsonSportConfig");
			Log.i("Service", "DownLoadSportConfigService result = " + iResult);
			Log.i("Service", "DownLoadSportConfigService jsonSportConfig = " + jsonResult);
								
            if(iResult == 0) //成功
            {
            	result = "0";
            		
            	JSONArray jsonArray = new JSONArray(jsonResult);
            	
            	// Rows are keyed by the local user id looked up from the user name, not by any id
            	// sent by the server.
            	int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
				Locale locale = Locale.US;
				// One timestamp, at minute precision, is computed before the loop, so every row
				// saved in this run carries the same time; Locale.US keeps the digits ASCII.
				final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm", locale);
				String time = SDF.format(Calendar.getInstance().getTime());
				
				// The delete runs inside the loop before each add. If it removes all of the user's
				// configs, each element replaces the one before it and only the last survives. An
				// empty array deletes and adds nothing.
				for(int i=0;i<jsonArray.length();i++)
				{
                    //取得伺服器資料
                    int targetFootSteps = jsonArray.getJSONObject(i).getInt("TargetFootSteps");
                    // getInt and getString throw on a missing key or a wrong type. That stops the
                    // loop, and rows saved for earlier elements stay in place.
                    int remindInterval = jsonArray.getJSONObject(i).getInt("RemindInterval");
                    String remindStartTime = jsonArray.getJSONObject(i).getString("RemindStartTime");
                    String remindEndTime = jsonArray.getJSONObject(i).getString("RemindEndTime");                	
                    String remindLED = jsonArray.getJSONObject(i).getString("RemindLED");
                    String remindShock = jsonArray.getJSONObject(i).getString("RemindShock");
                    String successiveMeasure = jsonArray.getJSONObject(i).getString("SuccessiveMeasure");
                    // The string fields are stored exactly as sent, and the shared download time
                    // is passed as the last argument.
                    SportConfig sportConfig = new SportConfig(userId, targetFootSteps, remindInterval, 
                    		 									remindStartTime, remindEndTime, remindLED, remindShock,
                    		 									successiveMeasure, time);
            		
					//刪除舊資料                   	
                   	dbHelper.deleteSportConfigByUserId(userId);
                   	
				    //儲存新資料
				    dbHelper.addSportConfig(sportConfig);				    
				}
            }
            else if(iResult == 1) //使用者認證失敗
            {
            	Log.i("Service", "DownLoadSportConfigService: 使用者認證失敗");
            	result = "1";
            }
        	else if(iResult == 3) //伺服器發生例外
            {
        		result = "3";
                Log.i("Service", "DownLoadSportConfigService: 伺服器發生例外");            		
            }            
        }
        catch(Exception e)
        {
        	// The exception is only logged, and result keeps the value it had when the exception
        	// was thrown.
        	Log.i("Service Exception", "DownLoadSportConfigService: " + e.toString());            	
        }
        
        return result;              
    }		
}
