/*
 * Collects the user's heart rate records from the last 100 days in the local database and sends
 * the server ids and last-update times of those the server already has to a SOAP web service.
 * Every record the service returns is then stored through dbHelper. onHandleIntent runs this
 * download synchronously and only then broadcasts the result code, so the broadcast goes out after
 * the database writes have ended. dbHelper, userinfo and par come from MainService.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.Smart_band_heart_rate_chart;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;

public class DownLoadHeartRateRecordService extends MainService {
	
	
	private static final String TAG = DownLoadHeartRateRecordService.class.getSimpleName();
	
	public DownLoadHeartRateRecordService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		// 心率紀錄下載完成後，發廣播通知心率圖表進行資料更新
		Intent doneIntent = new Intent();
		// The action comes from the chart class's constant, so a receiver must register for this
		// same action and the default category to get the broadcast.
		doneIntent.setAction(Smart_band_heart_rate_chart.DownLoadJsonHeartRateRecordService);
		doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// downloadData blocks until the web call and all database writes end. It returns "1" if
		// the call fails before the server answers, and otherwise the server's own code.
		String downloadDataResult = downloadData();								
		doneIntent.putExtra("result", downloadDataResult);

		sendBroadcast(doneIntent);
		
	}

	/*
	 * 呼叫服務下載近100天的心率紀錄並存入SQLite資料庫
	 * @return 伺服器回傳的結果代碼，"0"為成功
	 */
	private String downloadData() {	
		// The start date is today minus 100 days, formatted as yyyy/MM/dd. Locale.US keeps the
		// digits ASCII whatever the device locale is.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat calendarSDF = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		calendar.add(Calendar.DAY_OF_MONTH, -100);
		String minDate = calendarSDF.format(calendar.getTime());
		
		HeartRateRecord[] heartRateRecords = dbHelper.getHeartRateDataInTimeIntervalByUserId(userinfo.getUserId(), minDate, "");
		JSONArray jsonArray = new JSONArray();
		if (heartRateRecords.length != 0) {
			for (HeartRateRecord heartRateRecord : heartRateRecords) {
				// Records with server id 0 are left out, so only records the server already knows
				// are offered for comparison. Each one becomes {HRId, LastUpdated} with slashes
				// turned into dashes, so yyyy/MM/dd HH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
				if (heartRateRecord.getServerId() != 0) {
					JSONObject j = new JSONObject();
					try {
						j.put("HRId", String.valueOf(heartRateRecord.getServerId()));
						j.put("LastUpdated", heartRateRecord.getLastUpdate().replace("/", "-"));
						jsonArray.put(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.d(TAG, "jsonArray=" + jsonArray.toString());

		// Stays "1" if anything throws before the server's result is read; the catch below only
		// prints the error, and this value is returned.
		String result = "1";	
		
        try { 
			Objects.requireNonNull(par);
			Objects.requireNonNull(par);
    		SoapObject request = new SoapObject("http://tempuri.org/", "DownloadHeartRateRecord");   
            PropertyInfo mAccount = new PropertyInfo();              
            mAccount.setName("UserAccount");             
            mAccount.setValue(userinfo.getUserName());             
            request.addProperty(mAccount);   
            PropertyInfo mPassword = new PropertyInfo();              
            mPassword.setName("Password");             
            mPassword.setValue(userinfo.getUserPwd());             
            request.addProperty(mPassword);  
            
            // An empty JSONArray prints as "[]", which is two characters, so the list is sent only
            // when it holds at least one entry. Otherwise the parameter is still sent, with an
            // empty value.
            if(jsonArray.toString().length()>2){
	            PropertyInfo mJsonHRandUpdate = new PropertyInfo();            
	            mJsonHRandUpdate.setName("jsonHRandLastUpdated");             
	            mJsonHRandUpdate.setValue(jsonArray.toString());             
	            request.addProperty(mJsonHRandUpdate);
            }else{
            	PropertyInfo mJsonHRandUpdate = new PropertyInfo();            
	            mJsonHRandUpdate.setName("jsonHRandLastUpdated");             
	            mJsonHRandUpdate.setValue("");             
	            request.addProperty(mJsonHRandUpdate);
            }
    		
    		// SOAP 1.1 with dotNet set makes ksoap2 encode parameters the way ASP.NET services
    		// expect, and MarshalDate lets date values be serialized.
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);   
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(envelope);

			Objects.requireNonNull(par);
            HttpTransportGolden transport = new HttpTransportGolden("https://cloud1.records-server.example/WebService/HeartRate.asmx");   
            transport.debug=false;
			Objects.requireNonNull(par);
            // The SOAPAction given here names the same method as the request object, and the
            // answer is read back from the same envelope's bodyIn.
            transport.call("http://tempuri.org/DownloadHeartRateRecord", envelope);   
            SoapObject response = (SoapObject)envelope.bodyIn;   
				            
            result = response.getProperty("DownloadHeartRateRecordResult").toString();
            Log.i(TAG,"result = " + result );
            // Only code "0" means jsonHRdata holds records; any other code is returned without
            // touching the database.
            if (result.equals("0")) {
            	String jsonHRdata = response.getProperty("jsonHRdata").toString();	
            	Log.i(TAG,"jsonHRdata = " + jsonHRdata);
            	JSONArray HeartRateRecordArray = new JSONArray(jsonHRdata);
            	String recordTimeString = "";
            	int HRdataLength = HeartRateRecordArray.length();
            	// j is the last index, so j-i walks the array backwards: for three entries, i = 0,
            	// 1, 2 reads indexes 2, 1, 0.
            	int j = HRdataLength - 1;
            	
            	// 由最後一筆往前處理
            	for (int i = 0 ;i < HeartRateRecordArray.length(); i ++ ) {
            		if (HeartRateRecordArray.getJSONObject(j-i)!=null){
            		
    	            	int serverId = HeartRateRecordArray.getJSONObject(j-i).getInt("ServerId");
    	            	// RecordTime has its dashes turned into slashes and is cut down to its
    	            	// date part, whether a space or a T comes before the time. If neither
    	            	// split applies, recordTimeString keeps the previous entry's date, or
    	            	// stays empty for the first entry.
    	            	if(HeartRateRecordArray.getJSONObject(j-i).getString("RecordTime").replace("-", "/").split(" ").length >1){
    	            		recordTimeString = HeartRateRecordArray.getJSONObject(j-i).getString("RecordTime").replace("-", "/").split(" ")[0];
    	            	}
    	            	if(HeartRateRecordArray.getJSONObject(j-i).getString("RecordTime").replace("-", "/").split("T").length >1){
    	            		recordTimeString = HeartRateRecordArray.getJSONObject(j-i).getString("RecordTime").replace("-", "/").split("T")[0];
    	            	}
    	            	String HRvalue = HeartRateRecordArray.getJSONObject(j-i).getString("HR");
    	            	String LastUpdateString;
	            		if(HeartRateRecordArray.getJSONObject(j-i).has("LastUpdated"))
	            			LastUpdateString = HeartRateRecordArray.getJSONObject(j-i).getString("LastUpdated").replace("-", "/");
                		else //無LastUpdated時以紀錄日期代替
	            			LastUpdateString = recordTimeString+" 00:00:00";
	            		
	            		Log.d(TAG,"RecordTime: "+recordTimeString + " HR: "+HRvalue);
	            			
    	            	int userId = userinfo.getUserId();
    	            	// Each returned entry is passed to addOrUpdateHeartRateRecord with the
    	            	// current user's id and the server id attached, and an absent LastUpdated
    	            	// is replaced by the record date at midnight.
    	            	HeartRateRecord heartRateRecord = new HeartRateRecord(userId, recordTimeString, HRvalue, serverId, 0, LastUpdateString);
    	            	dbHelper.addOrUpdateHeartRateRecord(heartRateRecord);
            		}
            	} 
            }
        }catch (Exception e) { 
        	// A failure midway leaves the entries already written in place, and result keeps
        	// whatever was assigned last.
        	e.printStackTrace(); 
        	
        } 
        return result;

	}
}
