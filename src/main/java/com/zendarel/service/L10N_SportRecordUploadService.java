/*
 * Uploads locally stored sport records to a SOAP web service and broadcasts whether the batch
 * succeeded. onHandleIntent reads the records and the caller's name from the intent, picks a
 * broadcast action to match that caller, and runs uploadData synchronously before sending the
 * broadcast. uploadData loads up to nine pictures per record from dbHelper, builds an add or
 * update request from each record, and on a zero result code writes the server id and a cleared
 * update flag back to the database. After a fully successful batch, getSportPhotoUrl asks the
 * service for the photo URL of the latest server id and only logs it.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.lanritro.SportCalendar;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class L10N_SportRecordUploadService extends MainService
{
	private static final String TAG = "L10N_SportRecordUpload";

	public void onCreate()
	{
	    super.onCreate();
	}
	
	protected void onHandleIntent(Intent intent)
	{
		
		// A missing FromActivity extra makes equals throw here. The exception is not caught, so no
		// broadcast is sent.
		String fromActivity = intent.getStringExtra("FromActivity");
		Parcelable sptDatas[] = intent.getParcelableArrayExtra("SptDatas");

		Intent result = new Intent();
		// The first branch compares against a ClassNameInfo value, and the second against
		// Class.toString(), which has the form "class " plus the fully qualified name. A sender
		// must pass exactly one of these strings. Any other value leaves the broadcast with no
		// action.
		if(fromActivity.equals(ClassNameInfo.NewOrEditSportRecordClass.toString()))
		{
			result.setAction(NewOrEditSportRecord.UploadSportRecordService);
		}
		else if (fromActivity.equals(SportCalendar.class.toString()))
		{
			result.setAction(SportCalendar.UploadSportRecordService);
		}	
		
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData blocks until every request has finished or one has thrown, so the broadcast
		// always carries the final outcome.
		result.putExtra("result", uploadData(sptDatas));

		sendBroadcast(result);
	}

	/**
	 * Uploads each record in order. It returns false for a null or empty array, on the first
	 * exception, when a record is refused, or when the outcome flag ends false.
	 */
	public boolean uploadData(Parcelable sptDatas[])
	{
		boolean isSuccess = false;
		boolean isFailed = false;
		int errCode;
		
		try
		{
			for(Parcelable sptData : sptDatas)
			{
				SportRecord sptRecord = ((SportRecord) sptData);
				
				// Pictures come back in three calls of three each. Index 0 to 2 of part 1 fills
				// slots 1 to 3, part 2 fills slots 4 to 6, and part 3 fills slots 7 to 9.
				byte[][] btImg14567292935 = dbHelper.getSportPicturesBySportRecordIdPart1(sptRecord.getSportRecordId());
				sptRecord.setBtImg1(btImg14567292935[0]);
				sptRecord.setBtImg2(btImg14567292935[1]);
				sptRecord.setBtImg3(btImg14567292935[2]);
				byte[][] btImg47586979 = dbHelper.getSportPicturesBySportRecordIdPart2(sptRecord.getSportRecordId());
				sptRecord.setBtImg4(btImg47586979[0]);
				sptRecord.setBtImg5(btImg47586979[1]);
				sptRecord.setBtImg6(btImg47586979[2]);
				byte[][] btImg7893293 = dbHelper.getSportPicturesBySportRecordIdPart3(sptRecord.getSportRecordId());
				sptRecord.setBtImg7(btImg7893293[0]);
				sptRecord.setBtImg8(btImg7893293[1]);
				sptRecord.setBtImg9(btImg7893293[2]);
				
				// A non-numeric sport type throws NumberFormatException here. The catch below
				// turns that into false for the whole batch.
				int sportType = Integer.parseInt(sptRecord.getSportType());
				int sportMinutes = sptRecord.getRunMinutes();
				// Slashes become dashes and the space becomes "T". A time with only hours and
				// minutes, such as "yyyy/MM/dd HH:mm", splits into 2 parts on ":". That form gets
				// ":" plus getSecond() appended, so it reaches the three-part
				// "yyyy-MM-ddTHH:mm:ss" shape.
				String recordTime = sptRecord.getRecordTime().replace("/", "-");
				if(recordTime.split(":").length < 3)
				{
					GetDateTimeUtil getDateTime = new GetDateTimeUtil();
					recordTime = recordTime.replace(" ", "T") + ":" + getDateTime.getSecond();
				}
				else
				{
					recordTime = recordTime.replace(" ", "T");
				}
				String distance = sptRecord.getdistance();
				int footSteps = sptRecord.getfootsteps();
				int calorie = (int)sptRecord.getCalorie();
				String autoMeasure = sptRecord.getautomeasure();
				String memo = sptRecord.getTextRemark();
				int sportId = sptRecord.getServerId();
				SoapObject request;
				// A server id of 0 marks a record the server has not seen yet, so it goes to
				// AddRecord_L10N. Any other value goes to UpdateRecord, and the same test picks
				// the SOAPAction and the result property below.
				if(sportId == 0)
				{
					request = new SoapObject("http://tempuri.org/", "AddRecord_L10N");
				}
				else
				{
					request = new SoapObject("http://tempuri.org/", "UpdateRecord");
				}

				PropertyInfo id = new PropertyInfo();
				id.setName("id");
				id.setValue(userinfo.getUserName());
				request.addProperty(id);
				PropertyInfo password = new PropertyInfo();
				password.setName("password");
				password.setValue(userinfo.getUserPwd());
				request.addProperty(password);
				PropertyInfo sportTypeInfo = new PropertyInfo();
				sportTypeInfo.setName("sportType");
				sportTypeInfo.setValue(sportType);
				request.addProperty(sportTypeInfo);
				PropertyInfo sportMinutesInfo = new PropertyInfo();
				sportMinutesInfo.setName("sportMinutes");
				sportMinutesInfo.setValue(sportMinutes);
				request.addProperty(sportMinutesInfo);
				PropertyInfo recordTimeInfo = new PropertyInfo();
				recordTimeInfo.setName("recordTime");
				recordTimeInfo.setValue(recordTime);
				request.addProperty(recordTimeInfo);
				PropertyInfo distanceInfo = new PropertyInfo();
				distanceInfo.setName("distance");
				// A null distance is sent as the string "0". The other fields are passed as they
				// are.
				distanceInfo.setValue((null == distance) ? "0":distance);
				request.addProperty(distanceInfo);
				PropertyInfo footStepsInfo = new PropertyInfo();
				footStepsInfo.setName("footSteps");
				footStepsInfo.setValue(footSteps);
				request.addProperty(footStepsInfo);
				PropertyInfo calorieInfo = new PropertyInfo();
				calorieInfo.setName("calorie");
				calorieInfo.setValue(calorie);
				request.addProperty(calorieInfo);
				PropertyInfo autoMeasureInfo = new PropertyInfo();
				autoMeasureInfo.setName("autoMeasure");
				autoMeasureInfo.setValue(autoMeasure);
				request.addProperty(autoMeasureInfo);
				PropertyInfo memoInfo = new PropertyInfo();
				memoInfo.setName("memo");
				memoInfo.setValue(memo);
				request.addProperty(memoInfo);
				// Only update requests carry sportId, which tells the server which existing record
				// to change.
				if(sportId != 0)
				{
					PropertyInfo sportIdInfo = new PropertyInfo();
					sportIdInfo.setName("sportId");
					sportIdInfo.setValue(sportId);
					request.addProperty(sportIdInfo);
				}
				// Each picture slot is sent as a Base64 string named img1 to img9, and only when
				// that slot holds bytes. Empty slots are left out of the request.
				if(sptRecord.getBtImg1() != null)
				{
					request.addProperty("img1", Base64.encode(sptRecord.getBtImg1()));
				}
				if(sptRecord.getBtImg2() != null)
				{
					request.addProperty("img2", Base64.encode(sptRecord.getBtImg2()));
				}
				if(sptRecord.getBtImg3() != null)
				{
					request.addProperty("img3", Base64.encode(sptRecord.getBtImg3()));
				}
				if(sptRecord.getBtImg4() != null)
				{
					request.addProperty("img4", Base64.encode(sptRecord.getBtImg4()));
				}
				if(sptRecord.getBtImg5() != null)
				{
					request.addProperty("img5", Base64.encode(sptRecord.getBtImg5()));
				}
				if(sptRecord.getBtImg6() != null)
				{
					request.addProperty("img6", Base64.encode(sptRecord.getBtImg6()));
				}
				if(sptRecord.getBtImg7() != null)
				{
					request.addProperty("img7", Base64.encode(sptRecord.getBtImg7()));
				}
				if(sptRecord.getBtImg8() != null)
				{
					request.addProperty("img8", Base64.encode(sptRecord.getBtImg8()));
				}
				if(sptRecord.getBtImg9() != null)
				{
					request.addProperty("img9", Base64.encode(sptRecord.getBtImg9()));
				}

            	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            	envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // Registering MarshalDate lets the envelope serialize java.util.Date values.
                new MarshalDate().register(envelope);
                
        		HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Sport.asmx");
    			httpTransportSE.debug = false;
        		if(sportId == 0)
				{
        			httpTransportSE.call("http://tempuri.org/AddRecord_L10N", envelope);
				}
				else
				{
        			httpTransportSE.call("http://tempuri.org/UpdateRecord", envelope);
				}
        		
        		// The result property is named after the method called: AddRecord_L10NResult or
        		// UpdateRecordResult.
        		SoapObject response =  (SoapObject) envelope.bodyIn;
        		if(sportId == 0)
				{
        			errCode = Integer.parseInt(response.getProperty("AddRecord_L10N" + "Result").toString());
				}
				else
				{
					errCode = Integer.parseInt(response.getProperty("UpdateRecordResult").toString());
				}
        		Log.i(TAG, String.valueOf(errCode));
				// errCode 0: upload succeeded, errCode 1: upload failed
        		if(errCode == 0)
        		{
            		// For a new record the server returns its serverId. Storing it makes later
            		// uploads of this record take the update branch.
            		if(sportId == 0)
    				{
            			sportId = Integer.parseInt(response.getProperty("serverId").toString());
            			sptRecord.setServerId(sportId);
    				}
    				// Clearing the update flag and saving the record marks it as synced. This
    				// happens per record, so records handled before a later failure stay marked.
    				sptRecord.setUpdateFlag(0);
    				dbHelper.updateSportRecord(sptRecord);
    				isSuccess = true;
        		}
        		else if(errCode == 1)
        		{
        			isSuccess = false;
        			isFailed = true;
        		}
			}

        	// The flag is reset for every record. It ends true only if some record returned 0 and
        	// no record returned 1. Any other code leaves it unchanged.
        	if(isSuccess && !isFailed)
        	{
        		//取得使用者上傳運動資料照片下載路徑
        		int sptRecordId = dbHelper.getLatestSeverId();
        		// The id passed here is read from the database via getLatestSeverId, not taken
        		// from the loop. The fetched URL is only logged.
        		getSportPhotoUrl(sptRecordId);
        		
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        	
		} 
		catch (Exception e)
		{
			// Any exception, including a null or empty input array, ends the loop at once. Later
			// records are skipped and the whole batch reports false.
			return false;
		}
	}
	
	/**
	 * Sends the credentials and the record id as a string to GetSportPhotoUrl, then reads the
	 * result code. When the code is 0 it logs the url property. Nothing is returned or stored.
	 */
	public void getSportPhotoUrl(int sportRecordId) 
	{
		SoapObject request = new SoapObject("http://tempuri.org/", "GetSportPhotoUrl");

		PropertyInfo id = new PropertyInfo();
		id.setName("id");
		id.setValue(userinfo.getUserName());
		request.addProperty(id);
		PropertyInfo password = new PropertyInfo();
		password.setName("password");
		password.setValue(userinfo.getUserPwd());
		request.addProperty(password);
		PropertyInfo recordId = new PropertyInfo();
		recordId.setName("sportRecordId");
		recordId.setValue(Integer.valueOf(sportRecordId).toString());
		request.addProperty(recordId);

    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new MarshalDate().register(envelope);
        
		HttpTransportGolden httpTransportSE = new HttpTransportGolden("https://cloud1.fitrecord.example/WebService/Sport.asmx");
		httpTransportSE.debug = false;
		try 
		{
			// Transport and parse errors are only logged. Execution then carries on and reads
			// whatever envelope.bodyIn holds.
			httpTransportSE.call("http://tempuri.org/GetSportPhotoUrl", envelope);
		} 
		catch (IOException e) 
		{
			Log.d(TAG, "error msg is " + e.toString());
			e.printStackTrace();
		} 
		catch (XmlPullParserException e) 
		{
			Log.d(TAG, "error msg is " + e.toString());
			e.printStackTrace();
		}
		
		SoapObject response =  (SoapObject) envelope.bodyIn;
		int errCode = Integer.parseInt(response.getProperty("GetSportPhotoUrlResult").toString());
		if(errCode == 0)
		{
			String url = response.getProperty("url").toString();
			Log.i("GetSportPhotoUrl", "photoUrl is " + url);
		}
	}	
}
