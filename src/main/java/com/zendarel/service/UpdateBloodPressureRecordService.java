/*
 * Uploads blood pressure readings to a SOAP web service and records the server's answer in the
 * local database. onHandleIntent takes an array of BloodPressureData from the intent, passes it to
 * uploadDataV2, and broadcasts the returned result code under the serviceName action. Records are
 * sent one SOAP call at a time: a record with no server id is added, and any other is updated by
 * its server id. When the service answers "0", the record's update flag is cleared and its row is
 * rewritten through the inherited dbHelper; for adds, the new server id is stored on the record as
 * well.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Relies on the userinfo and dbHelper fields inherited from MainService for the account
 * credentials and for local storage.
 */
public class UpdateBloodPressureRecordService extends MainService{
	private final static String TAG = "UpdateBpRecordService";
	/**
	 * Action string of the completion broadcast, so receivers can filter on it; it is prefixed
	 * with the app name from SoHappyParameter.
	 */
	public static final String serviceName = SoHappyParameter.appName + "_UPDATE_BLOOD_PRESSURE_RECORD_SERVICE";
	/**
	 * Static, so all instances and callers share one flag; it is set to true at the start of
	 * onHandleIntent and back to false after the broadcast is sent.
	 */
	public static boolean isUploading = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		isUploading = true;
		// The sender must put the records under the "bpDataArray" extra, and each element must be
		// a BloodPressureData, or the cast in the upload loop fails.
		Parcelable[] bpDataArray = intent.getParcelableArrayExtra("bpDataArray");
		
		Intent completionIntent = new Intent();
        completionIntent.setAction(serviceName);
        completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The upload finishes before the broadcast is built, so the "result" extra holds the code
        // of the last record sent, or an empty string if the array was empty or any call threw.
        completionIntent.putExtra("result", uploadDataV2(bpDataArray));
        sendBroadcast(completionIntent);
		
		isUploading = false;
	}
	
	
	/**
	 * 上傳至雲端
	 * 
	 * @return결과
	 */

	public String uploadDataV2(Parcelable[] bp) {		
		Log.i(TAG, "enter BPRecordUploadService : length = " + bp.length);
		
		// Stays empty when the array has no records; each iteration overwrites it, so only the
		// final record's code is returned.
		String result = "";	
		
		try {
			for(Parcelable p :bp){
				// An element of any other type throws ClassCastException, which the catch below
				// turns into an empty result and which ends the whole batch.
				BloodPressureData bpData = (BloodPressureData)p;
				
				SoapObject request;
				// A server id of 0 marks a record the server has not seen yet, so it is added
				// together with its device details; otherwise it is updated by its server id.
				if ( bpData.getServerId() == 0 ){
					request = new SoapObject("http://tempuri.org/", "AddRecordV4");
					
					PropertyInfo pi=new PropertyInfo();
					pi.setName("MacAddress");
					pi.setValue(bpData.getMacAddress());
					request.addProperty(pi);
					
					PropertyInfo pi3=new PropertyInfo();
					pi3.setName("DeviceType");
					pi3.setValue(bpData.getDeviceType());
					request.addProperty(pi3);
					
					PropertyInfo pi2=new PropertyInfo();
					pi2.setName("irregularPulseDetectionFlag");
					pi2.setValue(bpData.getIRPDFlag());
					request.addProperty(pi2);
					
				} else {
					request = new SoapObject("http://tempuri.org/", "UpdateRecordV3");
					
					PropertyInfo pi=new PropertyInfo();
					pi.setName("serverId");
					pi.setValue(bpData.getServerId());
					request.addProperty(pi);
				}
				
				
				// Every request carries the account name and password taken from the inherited
				// userinfo.
				PropertyInfo pi4=new PropertyInfo();
				pi4.setName("id");
				pi4.setValue(userinfo.getUserName());
				request.addProperty(pi4);
				
				PropertyInfo pi5=new PropertyInfo();
				pi5.setName("password");
				pi5.setValue(userinfo.getUserPwd());
				request.addProperty(pi5);
				
				PropertyInfo pi6=new PropertyInfo();
				pi6.setName("autoMeasure");
				pi6.setValue(bpData.getAutoMeasure());
				request.addProperty(pi6);
				
				// Every slash becomes a dash and every space a T, so a stored value shaped like
				// yyyy/MM/dd HH:mm:ss is sent as yyyy-MM-ddTHH:mm:ss.
				String recordTime = bpData.getDate().replace("/", "-").replace(" ", "T");
				PropertyInfo pi7=new PropertyInfo();
				pi7.setName("recordTime");
				pi7.setValue(recordTime);
				request.addProperty(pi7);
				
				PropertyInfo pi8=new PropertyInfo();
				pi8.setName("systolic");
				pi8.setValue(Integer.valueOf(bpData.getSBP()));
				request.addProperty(pi8);
				
				PropertyInfo pi9=new PropertyInfo();
				pi9.setName("diastolic");
				pi9.setValue(Integer.valueOf(bpData.getDBP()));
				request.addProperty(pi9);
				
				PropertyInfo pi10=new PropertyInfo();
				pi10.setName("pulse");
				pi10.setValue(Integer.valueOf(bpData.getPulse()));
				request.addProperty(pi10);
				
				PropertyInfo pi12=new PropertyInfo();
				pi12.setName("typeID");
				// typeID is sent as the fixed value 0 for both adds and updates in this method.
				pi12.setValue(0);
				request.addProperty(pi12);
				
				PropertyInfo pi11=new PropertyInfo();
				pi11.setName("memo");
				pi11.setValue(bpData.getRemark());
				request.addProperty(pi11);
						
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				// Makes ksoap2 encode the envelope in the way .NET ASMX services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				MarshalDate md = new MarshalDate();
				md.register(envelope); // 註冊Envelope才能解析Datetime型態

				HttpTransportGolden ht = new HttpTransportGolden("https://health-cloud.example/WebService/BloodPreasure.asmx");
				ht.debug = false;
				
				String requestDate = bpData.getDate();
				// The record id is captured before the call because updateBpRecord uses it to find
				// the local row to rewrite.
				int last_rec = bpData.getRecordId();
				
				if ( bpData.getServerId() == 0 ){
					ht.call("http://tempuri.org/AddRecordV4", envelope);
					
					final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// The reply is read from a property named after the method plus "Result"; the
					// code treats only "0" as success.
					result = resultsRequestSOAP.getProperty("AddRecordV4" + "Result").toString();
					
					Log.i(TAG, "result = " + result + ", Date: " + requestDate);
					
					if ( result.equals("0") ){
						// On a successful add, the reply also carries the new serverId; storing it
						// means the next upload of this record takes the update branch.
						int serverId = Integer.valueOf(resultsRequestSOAP.getProperty("serverId")
								.toString());
						
						bpData.setServerId(serverId);
						// Setting the update flag to 0 marks the local row as synced with the
						// server.
						bpData.setUpdateFlag(0);
						dbHelper.updateBpRecord(bpData, last_rec);
					}
					
					
				} else {
					ht.call("http://tempuri.org/UpdateRecordV3", envelope);
					
					final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty("UpdateRecordV3" + "Result").toString();
					
					Log.i(TAG, "result = " + result + ", Date: " + requestDate);
					
					if ( result.equals("0") ){
						
						bpData.setUpdateFlag(0);
						dbHelper.updateBpRecord(bpData, last_rec);
					}
				}
		
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result = "";
		}
		
		return result;
	}
	
	
	/**
	 * 上傳至雲端
	 * 
	 * @return결과
	 */

	public String uploadDataV6(Parcelable[] bp) {		
		
		// Starts at "404" rather than empty, so an empty array returns "404"; otherwise it holds
		// the last record's code, or "" after an exception.
		String result = "404";	
		
		try {
			for(Parcelable p :bp){
				BloodPressureData bpData = (BloodPressureData)p;
				
				SoapObject request;
				// Unlike uploadDataV2, an add here sends no serverId and no typeID; the device
				// details are sent further down for both adds and updates.
				if ( bpData.getServerId() == 0 ){//以上傳情況新增
					request = new SoapObject("http://tempuri.org/", "AddRecordV6");
					
				} else {//update情況
					request = new SoapObject("http://tempuri.org/", "UpdateRecordV6");
					
					PropertyInfo pi=new PropertyInfo();
					pi.setName("serverId");
					pi.setValue(bpData.getServerId());
					request.addProperty(pi);
					
					// In this method, typeID is sent only with updates, as the fixed value 0.
					PropertyInfo pi12=new PropertyInfo();
					pi12.setName("typeID");
					pi12.setValue(0);
					request.addProperty(pi12);					
				}
				
				PropertyInfo pi4=new PropertyInfo();
				pi4.setName("id");
				pi4.setValue(userinfo.getUserName());
				request.addProperty(pi4);
				
				PropertyInfo pi5=new PropertyInfo();
				pi5.setName("password");
				pi5.setValue(userinfo.getUserPwd());
				request.addProperty(pi5);
				
				PropertyInfo pi6=new PropertyInfo();
				pi6.setName("autoMeasure");
				pi6.setValue(bpData.getAutoMeasure());
				request.addProperty(pi6);
				
				String recordTime = bpData.getDate().replace("/", "-").replace(" ", "T");
				PropertyInfo pi7=new PropertyInfo();
				pi7.setName("recordTime");
				pi7.setValue(recordTime);
				request.addProperty(pi7);
				
				PropertyInfo pi8=new PropertyInfo();
				pi8.setName("systolic");
				pi8.setValue(Integer.valueOf(bpData.getSBP()));
				request.addProperty(pi8);
				
				PropertyInfo pi9=new PropertyInfo();
				pi9.setName("diastolic");
				pi9.setValue(Integer.valueOf(bpData.getDBP()));
				request.addProperty(pi9);
				
				PropertyInfo pi10=new PropertyInfo();
				pi10.setName("pulse");
				pi10.setValue(Integer.valueOf(bpData.getPulse()));
				request.addProperty(pi10);
				
								
				PropertyInfo pi11=new PropertyInfo();
				pi11.setName("memo");
				pi11.setValue(bpData.getRemark());
				request.addProperty(pi11);
				
				PropertyInfo pi2=new PropertyInfo();
				pi2.setName("irregularPulseDetectionFlag");
				pi2.setValue(bpData.getIRPDFlag());
				request.addProperty(pi2);
				
				PropertyInfo pi=new PropertyInfo();
				pi.setName("MacAddress");
				pi.setValue(bpData.getMacAddress());
				request.addProperty(pi);
				
				PropertyInfo pi3=new PropertyInfo();
				pi3.setName("DeviceType");
				pi3.setValue(bpData.getDeviceType());
				request.addProperty(pi3);
				
				// place is always sent as an empty string, while AVI and API are sent as read from
				// the record.
				PropertyInfo place=new PropertyInfo();
				place.setName("place");
				place.setValue("");
				request.addProperty(place);
				
				PropertyInfo pi_AVI=new PropertyInfo();
				pi_AVI.setName("AVI");
				pi_AVI.setValue(bpData.getAVI());
				request.addProperty(pi_AVI);
				
				PropertyInfo pi_API=new PropertyInfo();
				pi_API.setName("API");
				pi_API.setValue(bpData.getAPI());
				request.addProperty(pi_API);
						
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				MarshalDate md = new MarshalDate();
				md.register(envelope); // 註冊Envelope才能解析Datetime型態

				HttpTransportGolden ht = new HttpTransportGolden("https://health-cloud.example/WebService/BloodPreasure.asmx");
				ht.debug = false;
				
				String requestDate = bpData.getDate();
				int last_rec = bpData.getRecordId();
				
				if ( bpData.getServerId() == 0 ){
					ht.call("http://tempuri.org/AddRecordV6", envelope);
					
					final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty("AddRecordV6" + "Result").toString();
					
					Log.i(TAG, "result = " + result + ", Date: " + requestDate);
					
					// This follows the same success path as uploadDataV2 and also logs the server
					// id returned by the add.
					if ( result.equals("0") ){
						int serverId = Integer.valueOf(resultsRequestSOAP.getProperty("serverId")
								.toString());
						Log.i(TAG, "serverId: " + serverId);
						
						bpData.setServerId(serverId);
						bpData.setUpdateFlag(0);
						dbHelper.updateBpRecord(bpData, last_rec);
					}
					
					
				} else {
					ht.call("http://tempuri.org/UpdateRecordV6", envelope);
					
					final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty("UpdateRecordV6" + "Result").toString();
					
					Log.i(TAG, "result = " + result + ", Date: " + requestDate);
					
					if ( result.equals("0") ){
						
						bpData.setUpdateFlag(0);
						dbHelper.updateBpRecord(bpData, last_rec);
					}
				}
		
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// Any exception discards the last code received, so the caller sees "" and cannot tell
			// how many records were saved before the failure.
			result = "";
		}
		
		return result;
	}

}
