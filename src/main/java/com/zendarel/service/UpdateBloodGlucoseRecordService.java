/*
 * Sends blood glucose records to a web service one SOAP call at a time, then broadcasts the last
 * call's result under the action serviceName. Records with a serverId of 0 are added, and the
 * others are updated. onHandleIntent sets the static isUploading flag around the work so other
 * code can see whether an upload is running. On a "0" result, uploadDataV2 resets the record's
 * update flag and saves it through the inherited dbHelper, and an added record also takes the
 * returned serverId. Any exception inside the loop ends the batch with an empty result.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UpdateBloodGlucoseRecordService extends MainService {

	/**
	 * Broadcast action for the upload result. Receivers must register for this exact string, which
	 * starts with the app name.
	 */
	public static final String serviceName = SoHappyParameter.appName + "_UPDATE_BLOOD_GLUCOSE_RECORD_SERVICE";	
	/**
	 * IntentService handles intents one at a time on a single worker thread, so this is true from
	 * the start of a request until its broadcast has been sent.
	 */
	public static boolean isUploading = false;
	
	public UpdateBloodGlucoseRecordService(){
	}
	
	private static final String TAG = "UpdateGluRecordService";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		
		isUploading = true;
		
		Parcelable[] gluData = requestIntent.getParcelableArrayExtra("gluDataArray");
		
		Intent intent = new Intent();
		intent.setAction(serviceName);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadDataV2 runs before sendBroadcast, so the result is sent only after every record
		// has been tried or one has thrown.
		intent.putExtra("result", uploadDataV2(gluData));
		sendBroadcast(intent);
		
		isUploading = false;
	}

	public String uploadDataV2(Parcelable[] gluData) {

		// gluData.length is read before the try, so the array must not be null here.
		Log.i("BGRecordUploadService", "enter BGRecordUploadService : lenght = " + gluData.length);
		
		try{

			String strResult = ""; 
			
			for(Parcelable p : gluData){

				SoapObject rpc;

				BloodGlucoseData myGLU = (BloodGlucoseData)p;

				// A serverId of 0 means the record has no server id yet. Such a record is added
				// rather than updated, with MacAddress and DeviceType sent first.
				if(myGLU.getServerId()==0){

					rpc = new SoapObject("http://tempuri.org/","AddRecordV2");
					
					PropertyInfo proInfo_macaddr = new PropertyInfo();
					proInfo_macaddr.setName("MacAddress");
					proInfo_macaddr.setValue(myGLU.getMacAddress());
					rpc.addProperty(proInfo_macaddr);
					
					PropertyInfo proInfo_deviceType = new PropertyInfo();
					proInfo_deviceType.setName("DeviceType");
					proInfo_deviceType.setValue(myGLU.getDeviceType());
					rpc.addProperty(proInfo_deviceType);
					
				}
				else
					rpc = new SoapObject("http://tempuri.org/","UpdateRecordV2");

				// Both request kinds carry the fields from here on, including serverId, which is 0
				// for adds.
				PropertyInfo proInfo = new PropertyInfo();
				proInfo.setName("id");
				proInfo.setValue(userinfo.getUserName());
				rpc.addProperty(proInfo);

				PropertyInfo proInfo_p = new PropertyInfo();
				proInfo_p.setName("password");
				proInfo_p.setValue(userinfo.getUserPwd());
				rpc.addProperty(proInfo_p);

				String date = myGLU.getDate().replace("/","-").replace(" ", "T");
				PropertyInfo proInfo_date_F = new PropertyInfo();
				proInfo_date_F.setName("recordTime");
				proInfo_date_F.setValue(date);
				rpc.addProperty(proInfo_date_F);

				// The glucose value goes out under the name consistency, as an Integer made by
				// Integer.valueOf. The measure-period index goes out under typeId.
				PropertyInfo proInfo_GLU = new PropertyInfo();
				proInfo_GLU.setName("consistency");
				proInfo_GLU.setValue(Integer.valueOf(myGLU.getGLU()));
				rpc.addProperty(proInfo_GLU);

				PropertyInfo proInfo_consistency = new PropertyInfo();
				proInfo_consistency.setName("typeId");
				proInfo_consistency.setValue(myGLU.getMeasurePeriodIndex());
				rpc.addProperty(proInfo_consistency);

				PropertyInfo proInfo_memo = new PropertyInfo();
				proInfo_memo.setName("memo");
				proInfo_memo.setValue(myGLU.getRemark());
				rpc.addProperty(proInfo_memo);

				PropertyInfo proInfo_AutoMeasure = new PropertyInfo();
				proInfo_AutoMeasure.setName("autoMeasure");
				proInfo_AutoMeasure.setValue(myGLU.getAutoMeasure());
				rpc.addProperty(proInfo_AutoMeasure); 

				PropertyInfo proInfo_serverId = new PropertyInfo();
				proInfo_serverId.setName("serverId");
				proInfo_serverId.setValue(myGLU.getServerId());
				rpc.addProperty(proInfo_serverId); 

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
				dateMarshal.register(envelope);

				// 建立HttpTransport
				HttpTransportGolden ht = new HttpTransportGolden("https://api.example/WebService/BloodSugar.asmx");
				ht.debug = false;
				// The local record id is taken before the call and used as the row key for the
				// database update.
				int index = myGLU.getRecordId();
				
				// The SOAPAction and the result property name must match the method chosen for
				// rpc, so this test repeats the earlier serverId check.
				if(myGLU.getServerId()==0){

					ht.call("http://tempuri.org/AddRecordV2", envelope);

					// 取得SOAP Result
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					strResult = resultsRequestSOAP.getProperty("AddRecordV2"+"Result").toString();

					Log.i("UpdateGluRecordService","result = " + strResult + ", Date: " + myGLU.getDate());
					
					if(strResult.equals("0")){
						
						// The new serverId is kept on the object, so a later upload of this record
						// takes the UpdateRecordV2 path. The update flag is reset to 0 before the
						// row is saved.
						int serverId = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
						
						myGLU.setServerId(serverId);
						myGLU.setUpdateFlag(0);
						
						dbHelper.updateGluRecord(myGLU,index);
					}
				}
				else{
					
					ht.call("http://tempuri.org/UpdateRecordV2", envelope);

					// 取得SOAP Result
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					strResult = resultsRequestSOAP.getProperty("UpdateRecordV2" +"Result").toString();

					Log.i("UpdateGluRecordService","result = " + strResult + ", Date: " + myGLU.getDate());
					
					// A result other than "0" leaves the stored record and its update flag
					// untouched.
					if(strResult.equals("0")){

						myGLU.setUpdateFlag(0);
						dbHelper.updateGluRecord(myGLU,index);
					}
				}
			}
			
			// Only the last record's result is returned. An empty array skips the loop and returns
			// "".
			return strResult;

		}
		catch(Exception ex)
		{
			// The remaining records are skipped, but rows already saved for earlier records stay
			// in the database.
			Log.i("UpdateGluRecordService", ex.toString());
			return "";
		}
	}
}
