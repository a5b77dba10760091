/*
 * Fetches the user's sport records, each with up to nine Base64 images, from a SOAP service and
 * stores them on the phone, then broadcasts a status code. downloadData first joins the server ids
 * of the records already stored for the user into a comma list and sends it as strId along with
 * the credentials. The reply's server-side user id is written to the user table before the records
 * are parsed. For a fixed set of sport types, that id and the record date form the key for a
 * second HTTP request whose answer replaces the record's text remark. The return is "0", "1" or
 * "3" to mirror the server code, or "" for another code or any exception.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.zendarel.utility.HttpUtil;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SportCalendar;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class DownLoadSportRecordService extends MainService
{

	private static final String TAG = DownLoadSportRecordService.class
			.getSimpleName();
	@Override
	public void onCreate() 
	{
		super.onCreate();						
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) 
	{
		Intent intent = new Intent();
		// The broadcast is built the same way as in the other download services, but with the
		// action from SportCalendar.
		intent.setAction(SportCalendar.DownLoadSportRecordService);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		String downloadResult = downloadData();
		intent.putExtra("result", downloadResult);		
		sendBroadcast(intent);
	}
	
	public String downloadData()
    {
        String result = ""; 
        
        // 取出此帳號目前有的id  第一次下載都不會有 再去呼叫 wss取資料  
        StringBuilder strb = new StringBuilder();
        try {
			
        	// For example, stored server ids 12, 15 and 20 give "12,15,20", while a null or empty
        	// array gives "". Database errors are only printed, so the request still goes out with
        	// whatever ids were appended so far.
        	SportRecord[] sportRecord = dbHelper.getSportRecordByUserId(userinfo
					.getUserId());
			if (sportRecord != null) {
				for (int i = 0; i < sportRecord.length; i++) {
					strb.append("").append(sportRecord[i].getServerId());
					// The comma is added only between items, so the list never ends with a
					// separator.
					if (i != sportRecord.length - 1) {
						strb.append(",");
					}
				}
			}
			Log.i(TAG, "id = " + strb);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String id = strb.toString();
        JSONArray jsonArray = null;

        try
        {
        	// Besides the two credential properties used by the other calls, this operation also
        	// takes strId, the comma list built above.
        	SoapObject request = new SoapObject("http://tempuri.org/", "GetSportImageRecordV2");
			PropertyInfo proInfo = new PropertyInfo();
			proInfo.setName("userAccount");
			proInfo.setValue(userinfo.getUserName());
			request.addProperty(proInfo);
			
			proInfo = new PropertyInfo();
			proInfo.setName("password");
			proInfo.setValue(userinfo.getUserPwd());
			request.addProperty(proInfo);	
			
			proInfo = new PropertyInfo();
			proInfo.setName("strId");
			proInfo.setValue(id);
			request.addProperty(proInfo);			
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service.example/WebService/HistoryRecord.asmx");		
			androidHttpTransport.debug = false;
			androidHttpTransport.call("http://tempuri.org/GetSportImageRecordV2", envelope);				
			SoapObject response = (SoapObject) envelope.bodyIn;			
			// A non-numeric result code throws here, and the catch then returns "".
			int iResult = Integer.parseInt(response.getProperty("GetSportImageRecordV2Result").toString());
			
			// The server user id is read and saved for every reply, before the result code is
			// checked. Any failure at this point skips the code checks and ends in the catch.
			int serverUserId = Integer.parseInt(response.getProperty("userId").toString());
			Log.d(TAG, "result = " + iResult +", serverUserId = "+serverUserId);
			dbHelper.updateUserTable_ServerUserId(userinfo.getUserName(), serverUserId);			
			// The text is JSON as sent, so an escaped quote or newline in a remark is parsed as such.
			String jsonResult = response.getProperty("jsonSportImage").toString();
			// The reply is logged in 4000-character pieces. A 9500-character reply is logged as
			// 0–4000, 4000–8000 and 8000–9500: each step logs a full slice while one fits, and the
			// remainder otherwise.
			if (jsonResult.length() > 4000) {
				for (int i = 0; i < jsonResult.length(); i += 4000) {
					if (i + 4000 < jsonResult.length()) {

						Log.i(TAG, jsonResult.substring(i, i + 4000));
					} else
						Log.i(TAG, jsonResult.substring(i, jsonResult.length()));
				}
			} else
				Log.i(TAG, jsonResult);
								
            if(iResult == 0) //成功
            {
            	// Set before parsing; a later exception sets it back to "" (see the catch below).
            	result = "0";    
            	//取出伺服器所有的資料
    			jsonArray = new JSONArray(jsonResult);
    			int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());    			

    			// An empty array stores nothing and still returns "0".
    			for (int i = jsonArray.length() - 1; i >= 0; i--) 	// 由最後一筆往前儲存
    			{					
    				JSONObject jobj = jsonArray.getJSONObject(i);					
    				if (jobj != null)
                	{
                        // 先將資料解析出來				
                        String sportType = jobj.getString("Type");	
                        String sportTypeName = jobj.getString("TypeName");
                        String textRemark = jobj.getString("Remark");
                        // Calorie arrives as text and is parsed here, so "12.5" becomes 12.5f. A
                        // missing or non-numeric value throws.
                        float calorie = Float.parseFloat(jobj.getString("Calorie"));
                        int runMinutes = jobj.getInt("RunMinutes");                    
                    	String recordTime = jobj.getString("RecordTime");  
                    	// A time with fewer than three colon-separated parts gets seconds added,
                    	// so one ending in 08:30 becomes 08:30:00. A time that already has seconds
                    	// is left unchanged.
                    	String[] arr = recordTime.split(":");
    					int count = arr.length;
    					if (count < 3) {
    						recordTime = recordTime + ":00";
    					}
                    	// This serverId is stored with the record, and on the next run it is sent
                    	// back in the strId list.
                    	int serverId = jobj.getInt("ServerId");
                        String distance = jobj.getString("Distance");
                        int footSteps = jobj.getInt("FootSteps");
                        String autoMeasure = jobj.getString("AutoMeasure");
                        Log.i(TAG, "jsonArray.getJSONObject(i) = " + i + ", userId = " + userId
                        		+ ", sportType = " + sportType + ", sportTypeName = " + sportTypeName
                        		+ ", calorie = " + calorie + ", distance = " + distance
                        		+ ", footSteps = " + footSteps + ", autoMeasure = " + autoMeasure
                        		+ ", serverId = " + serverId + ", iUpdateFlag = 0");
                        Log.i(TAG, "textRemark = " + textRemark);
                    	
                        // Each ImgN field is decoded only when it is present and non-empty,
                        // otherwise it stays null. Malformed Base64 makes decode throw, which ends
                        // the whole download in the catch.
                        byte[] imgOriginal = null;
                        if (jobj.has("Img1") && (jobj.getString("Img1").length() > 0)) 
                        	imgOriginal = Base64.decode(jobj.getString("Img1"), Base64.DEFAULT);
                        
                        byte[] imgAdjust_1 = null;
                        if (jobj.has("Img2") && (jobj.getString("Img2").length() > 0)) 
                        	imgAdjust_1 = Base64.decode(jobj.getString("Img2"),Base64.DEFAULT);
                        
                        byte[] imgAdjust_2 = null;                    	    
						if (jobj.has("Img3") && (jobj.getString("Img3").length() > 0))
							imgAdjust_2 = Base64.decode(jobj.getString("Img3"), Base64.DEFAULT);

						byte[] imgAdjust_3 = null;
						if (jobj.has("Img4") && (jobj.getString("Img4").length() > 0))
							imgAdjust_3 = Base64.decode(jobj.getString("Img4"), Base64.DEFAULT);

						byte[] thumbOriginal = null;
						if (jobj.has("Img5") && (jobj.getString("Img5").length() > 0))
							thumbOriginal = Base64.decode(jobj.getString("Img5"), Base64.DEFAULT);
						
						byte[] thumbAdjust_1 = null;
						if (jobj.has("Img6") && (jobj.getString("Img6").length() > 0))
							thumbAdjust_1 = Base64.decode(jobj.getString("Img6"), Base64.DEFAULT);

						byte[] thumbAdjust_2 = null;
						if (jobj.has("Img7") && (jobj.getString("Img7").length() > 0))
							thumbAdjust_2 = Base64.decode(jobj.getString("Img7"), Base64.DEFAULT);

						byte[] thumbAdjust_3 = null;
						if (jobj.has("Img8") && (jobj.getString("Img8").length() > 0))
							thumbAdjust_3 = Base64.decode(jobj.getString("Img8"), Base64.DEFAULT);
						
						byte[] sync_imgOriginal = null;
						if (jobj.has("Img9") && (jobj.getString("Img9").length() > 0))
							sync_imgOriginal = Base64.decode(jobj.getString("Img9"), Base64.DEFAULT);                    			     
                    	
                        // The final 0 is the value the log above labels iUpdateFlag, so every
                        // record saved from the server gets that flag.
                        SportRecord sportRecord = new SportRecord(userId, sportType, sportTypeName, textRemark, calorie, 
                        										  runMinutes, recordTime, distance,
                        										  footSteps, autoMeasure, 
                        										  imgOriginal, //原始大圖
                                                                  imgAdjust_1, //修圖後大圖 1
                                                                  imgAdjust_2, //修圖後大圖 2
                                                                  imgAdjust_3, //修圖後大圖 3
                                                                  thumbOriginal, //原始縮圖
                                                                  thumbAdjust_1, //修圖後縮圖 1
                                                                  thumbAdjust_2, //修圖後縮圖 2
                                                                  thumbAdjust_3, //修圖後縮圖 3
                                                                  sync_imgOriginal,                                                                  
                                                                  serverId,
                        										  0);
                        
    		             //儲存到手機資料庫                   	
                        dbHelper.addSportRecord(sportRecord); 
                        
                        //更新文字備註
						switch (sportType)
	                	{
						// Only these type codes trigger the second request. Records of every other
						// type keep the remark that came in the JSON.
						case "2115":
						case "2116":
						case "2117":
						case "2118":
						case "2119":
						case "2120":
						case "2121":
	                	case "2122":
	                	case "2123":
	                	case "2134":
	                	case "2135":
	                	case "2136":
	                	case "2137":
	                	case "2138":
	                	case "2139":
	                	case "2140":
	                	case "2141":
	                		 // recordTime is split on "/" and its first two pieces are joined with
	                		 // no separator. A time with fewer than two slash-separated pieces
	                		 // throws ArrayIndexOutOfBoundsException after the record has already
	                		 // been saved.
	                		 String[] arr2 = recordTime.split("/");
	                		 String mm = arr2[0];
	                		 String dd = arr2[1];
	                		 String date = mm + dd;
	                		 Log.d(TAG, "recordDate = "+date);
	                		 
	                		 // The key is plain string concatenation, so server user id 42 and
	                		 // pieces "ab" and "cd" give "42abcd".
	                		 String arrKey = serverUserId + date; // arrKey = serverUserId + date
	                		 Log.d(TAG, "ptnKey = "+arrKey);
	                		 // Whatever text this request returns is written as the remark of the
	                		 // record with this serverId, overwriting the Remark value saved just
	                		 // above.
	                		 String result2 = HttpUtil.executeGetMethod(String.valueOf(serverId), arrKey, autoMeasure);
	                		 dbHelper.updateSportTextRemark(result2, serverId);
	                		 break;                		             		
	                	}
                		
                	}                                   
    			}	    			
    			
    		}
        	else if(iResult == 1) //使用者認證失敗
            {
            	Log.i(TAG, "\u4f7f\u7528\u8005\u8a8d\u8b49\u5931\u6557");
            	result = "1";
            }
        	else if(iResult == 3) //伺服器發生例外
            {
        		result = "3";
                Log.i(TAG, "\u4f3a\u670d\u5668\u767c\u751f\u4f8b\u5916");            		
            }            
        }
        catch(Exception e)
        {
			// Returns "" whether the failure came before the code was read or after it, when part
			// of the records may already be saved.
			e.printStackTrace();
			result = "";
        }
        
        return result;              
    }


}
