/*
 * Uploads a batch of sleep records with one SOAP call per record and broadcasts the last call's
 * result string to whichever of two activities asked for it. onHandleIntent picks the broadcast
 * action from the FromActivity extra and then calls uploadData synchronously. uploadData signs
 * every call with the user name and password from the inherited userinfo. On a "0" result it
 * stores the server-assigned id through the inherited dbHelper. An exception on any record stops
 * the batch and yields an empty string, but rows already updated stay updated.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.lanritro.Smart_band_sleep_chart;

public class SleepRecordUploadService extends MainService {

	public SleepRecordUploadService(){
	}
	
	private static final String TAG = "SleepRecordJsonUploadService";
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		
		String strFromActivity  = requestIntent.getStringExtra("FromActivity");
		Parcelable[] slpdata = requestIntent.getParcelableArrayExtra("SlpData");
		
		Intent intent = new Intent();	
		
		// FromActivity must hold Class.toString() of the sender, which is "class " plus its full
		// name. If neither activity matches, the broadcast is sent with no action set.
		if(strFromActivity.equals(NewCalneZaRecord.class.toString()))
			intent.setAction(NewCalneZaRecord.UploadJsonSleepRecordService);
		else if(strFromActivity.equals(Smart_band_sleep_chart.class.toString()))
			intent.setAction(Smart_band_sleep_chart.UploadJsonSleepRecordService);
			
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", uploadData(slpdata));
		sendBroadcast(intent);
	}

	public String uploadData(Parcelable[] slpData) {

		String strResult="";
		
		try{
			// An empty array skips the loop and returns the initial empty string. A null array
			// throws inside the try and also returns "".
			for(int i=0;i<slpData.length;i++){

				SleepRecord mySlp = (SleepRecord)slpData[i]; 
				SoapObject rpc;
				rpc = new SoapObject("http://tempuri.org/","AddSleepRecordsV2");

				PropertyInfo proInfo = new PropertyInfo();
				proInfo.setName("id");
				proInfo.setValue(userinfo.getUserName());
				rpc.addProperty(proInfo);

				PropertyInfo proInfo_p = new PropertyInfo();
				proInfo_p.setName("password");
				proInfo_p.setValue(userinfo.getUserPwd());
				rpc.addProperty(proInfo_p);

				// Slashes become dashes and the space becomes T, so yyyy/MM/dd HH:mm:ss is sent as
				// yyyy-MM-ddTHH:mm:ss. No seconds are added here.
				String starttime = mySlp.getSleepStartTime().replace("/","-").replace(" ", "T");
				String endtime = mySlp.getSleepEndTime().replace("/","-").replace(" ", "T");
				PropertyInfo proInfo_startTime = new PropertyInfo();
				proInfo_startTime.setName("startTime");
				proInfo_startTime.setValue(starttime);
				rpc.addProperty(proInfo_startTime);

				PropertyInfo proInfo_endTime = new PropertyInfo();
				proInfo_endTime.setName("endTime");
				proInfo_endTime.setValue(endtime);
				rpc.addProperty(proInfo_endTime);

				PropertyInfo proInfo_deepMinutes = new PropertyInfo();
				proInfo_deepMinutes.setName("deepMinutes");
				proInfo_deepMinutes.setValue(mySlp.getDeepMinutes());
				rpc.addProperty(proInfo_deepMinutes);

				PropertyInfo proInfo_lightMinutes = new PropertyInfo();
				proInfo_lightMinutes.setName("lightMinutes");
				proInfo_lightMinutes.setValue(mySlp.getLightMinutes());
				rpc.addProperty(proInfo_lightMinutes);

				PropertyInfo proInfo_awakeMinutes = new PropertyInfo();
				proInfo_awakeMinutes.setName("awakeMinutes");
				proInfo_awakeMinutes.setValue(mySlp.getAwakeMinutes());
				rpc.addProperty(proInfo_awakeMinutes);

				// The raw data is sent with slashes turned into dashes and every backslash
				// removed.
				String rawData = mySlp.getSleepRawData().replace("/","-").replace("\\", "");
				PropertyInfo proInfo_rawData = new PropertyInfo();
				proInfo_rawData.setName("sleepRawData");
				proInfo_rawData.setValue(rawData);
				rpc.addProperty(proInfo_rawData);

				// 宣告SoapSerialization
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				// 設定SoapSerialization內容
				envelope.bodyOut = rpc;

				// 設定envelope.dotnet
				envelope.dotNet = true;

				// 送出SOAP資料
				envelope.setOutputSoapObject(rpc);

				// 註冊日期轉換器
				Marshal dateMarshal = new MarshalDate();
				// MarshalDate lets this envelope write and parse java.util.Date values as SOAP
				// dateTime.
				dateMarshal.register(envelope);

				// 建立HttpTransport
				HttpTransportGolden ht = new HttpTransportGolden("https://api.example/WebService/Sleep.asmx");
				ht.debug = false;
				ht.call("http://tempuri.org/AddSleepRecordsV2", envelope);

				// 取得SOAP Result
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				// strResult is overwritten on every pass, so the returned value reflects only the
				// last record.
				strResult = resultsRequestSOAP.getProperty("AddSleepRecordsV2"+"Result").toString();

				if(strResult.equals("0")){

					// On "0", the serverId from the same reply is written to the local row keyed
					// by the record's id, with "0" as the third argument. Any other result leaves
					// the row unchanged.
					String serverId = resultsRequestSOAP.getProperty("serverId").toString();
					dbHelper.updateJsonSleepRecord(String.valueOf(mySlp.getSleepRecordId()), serverId,"0");
					
				}	
			}
		}
		catch(Exception ex){
			// Any exception, such as a failed cast or a missing property, abandons the remaining
			// records and discards strResult.
			return "";
		}
		return strResult;
	}
}
