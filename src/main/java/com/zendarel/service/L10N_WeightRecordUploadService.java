/*
 * Uploads weight records, passed as a Parcelable array, to a SOAP measurement service with one
 * request per record, then broadcasts a result code to the screen named in "FromActivity".
 * uploadData sends a record whose server ID is empty as a new record and any other record as an
 * update. When the result is "0", it writes the new server ID and a cleared update flag back
 * through dbHelper. The broadcast carries only the last record's result. It carries "404" when the
 * array is empty or any record throws, and in that case the remaining records are not sent.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import com.zendarel.entity.ClassNameInfo;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_add;
import tw.com.lanritro.wgt_list;

public class L10N_WeightRecordUploadService extends MainService {
	public Handler mHandler;
	private String TAG = "L10N_WeightRecordUpload";
	@Override
	public void onCreate() {
		super.onCreate();
		// The DatabaseHelper built here is the one uploadData uses to store server IDs and update
		// flags.
		dbHelper = new DatabaseHelper(this);
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing "FromActivity" extra makes the equals call below throw, which is logged and
		// sends no broadcast.
		String strFromActivity = intent.getStringExtra("FromActivity");
		try{		
			// Without "wgtDataArray", nothing is uploaded and no broadcast is sent.
			if(intent.hasExtra("wgtDataArray")){
				Parcelable[] wgtdata = intent.getParcelableArrayExtra("wgtDataArray");				
				Intent i = new Intent();
				// If the sender matches neither class, the broadcast still goes out, but with no
				// action set.
				if(strFromActivity.equals(ClassNameInfo.wgt_addClass.toString()))
				{
					i.setAction(wgt_add.myService1);
				}else if(strFromActivity.equals(wgt_list.class.toString()))
				{
					i.setAction(wgt_list.UpLoadWeightRecordService);
				}
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("result",uploadData(wgtdata));
				
				this.sendBroadcast(i);
			}
		}catch(Exception e){
        	String stackTrace = Log.getStackTraceString(e);
        	Log.e(TAG, "Exception = " + stackTrace);
        } 
	}

	private String uploadData(Parcelable[] wgt)
	{	
		String strResult = "404";
		String recordTime = "";
		 try{
			 // Records are sent in array order, and each one overwrites strResult, so a failed
			 // code on an earlier record is hidden when a later record returns "0".
			 for(Parcelable myobj : wgt){
				 WeightRecord myWgt = (WeightRecord)myobj;
				
				 recordTime = myWgt.getDate().replace("/", "-");
			
				 // "yyyy/MM/dd HH:mm" splits into two colon parts and becomes "yyyy-MM-ddTHH:mm:"
				 // plus GetDateTimeUtil's second value. A time that already has seconds only gets
				 // its space replaced by "T".
				 if (recordTime.split(":").length < 3){
					 GetDateTimeUtil getdatetime=new GetDateTimeUtil();
					 recordTime = recordTime.replace(" ", "T") + ":" + getdatetime.getSecond();
				}else{
					 recordTime = recordTime.replace(" ", "T");
				}
				 
			 	 SoapObject rpc;
			 	 
			 	 // An empty server ID means the record is not yet on the server; a null ID throws
			 	 // and ends the whole upload with "404".
			 	 if(myWgt.getServerID().length() == 0)
			 	 {
					 par.getClass();
					 par.getClass();
				 	 rpc = new SoapObject("http://tempuri.org/", "AddRecord_L10NV2");
			 	 }else
			 	 {
					 par.getClass();
					 par.getClass();
				 	 rpc = new SoapObject("http://tempuri.org/", "UpdateRecordV4");
			 	 }					 		
						 	 
			 	 PropertyInfo UserAccount = new PropertyInfo();
			 	 UserAccount.setName("id");
			 	 UserAccount.setValue(userinfo.getUserName());
			 	 rpc.addProperty(UserAccount);
			 	 
			 	 PropertyInfo Password = new PropertyInfo();
			 	 Password.setName("password");
			 	 Password.setValue(userinfo.getUserPwd());
			 	 rpc.addProperty(Password);
			 	 
			 	 PropertyInfo MeasureTime = new PropertyInfo();
			 	 MeasureTime.setName("measureDate");
			 	 MeasureTime.setValue(recordTime);
			 	 rpc.addProperty(MeasureTime);
			 	 
			 	 PropertyInfo Weight = new PropertyInfo();
			 	 Weight.setName("weight");
			 	 Weight.setValue(myWgt.getWeight());
			 	 rpc.addProperty(Weight);
			 	 
			 	 PropertyInfo BodyFat = new PropertyInfo();
			 	 BodyFat.setName("bodyFat");
			 	 BodyFat.setValue(myWgt.getBodyFat());
			 	 rpc.addProperty(BodyFat);
			 	 
			 	 PropertyInfo waistline = new PropertyInfo();
			 	 waistline.setName("waistline");
			 	 waistline.setValue(myWgt.getWaistLine());
			 	 rpc.addProperty(waistline);
			 	 
			 	 PropertyInfo buttocks = new PropertyInfo();
			 	 buttocks.setName("buttocks");
			 	 buttocks.setValue(myWgt.getButtock());
			 	 rpc.addProperty(buttocks);
			 	 
			 	 PropertyInfo bone = new PropertyInfo();
			 	 bone.setName("RateOfBone");
			 	 bone.setValue(myWgt.getBone());
			 	 rpc.addProperty(bone);
			 	 
			 	 PropertyInfo muscle = new PropertyInfo();
			 	 muscle.setName("SoftLeanMass");
			 	 muscle.setValue(myWgt.getMuscle());
			 	 rpc.addProperty(muscle);
			 	 
			 	 PropertyInfo water = new PropertyInfo();
			 	 water.setName("TotalBodyWater");
			 	 water.setValue(myWgt.getWater());
			 	 rpc.addProperty(water);
			 	 
				 // An update identifies the record by WeightId. A new record instead carries
				 // impedance, MAC address, the fixed DeviceType "NP" and an empty place.
				 if(myWgt.getServerID().length() != 0)
				 {					 
				 	 PropertyInfo WeightId = new PropertyInfo();
				 	 WeightId.setName("WeightId");
				 	 WeightId.setValue(myWgt.getServerID());
				 	 rpc.addProperty(WeightId);
				 }else
				 {
					 PropertyInfo Impedance = new PropertyInfo();
				 	 Impedance.setName("Impedance");
				 	 Impedance.setValue(myWgt.getImpedance());
				 	 rpc.addProperty(Impedance);
	
					 PropertyInfo macAddress = new PropertyInfo();
				 	 macAddress.setName("MacAddress");
				 	 macAddress.setValue(myWgt.getMacAddress());
				 	 rpc.addProperty(macAddress);
					 PropertyInfo deviceType = new PropertyInfo();
					 deviceType.setName("DeviceType");
					 deviceType.setValue("NP");
					 rpc.addProperty(deviceType);
					 PropertyInfo place = new PropertyInfo();
					 place.setName("place");
					 place.setValue("");
					 rpc.addProperty(place);
				 }
				 PropertyInfo BMR = new PropertyInfo();
				 BMR.setName("BMR");
				 // Null basal metabolism and visceral fat levels are sent as 0, and PhysicalAge is
				 // always sent as 0.
				 if(myWgt.getBasalMetabolism() == null)
					 BMR.setValue(0);
				 else
					 BMR.setValue(myWgt.getBasalMetabolism());
			 	 rpc.addProperty(BMR);
			 				 
				 PropertyInfo VisceralFat = new PropertyInfo();
				 VisceralFat.setName("VisceralFat");
				 if(myWgt.getVisceralFatLevel() == null)
					 VisceralFat.setValue(0);
				 else
					 VisceralFat.setValue(myWgt.getVisceralFatLevel());
			 	 rpc.addProperty(VisceralFat);
		
				 PropertyInfo PhysicalAge = new PropertyInfo();
				 PhysicalAge.setName("PhysicalAge");
				 PhysicalAge.setValue(0);
			 	 rpc.addProperty(PhysicalAge);
			 	 
			 	 PropertyInfo autoMeasure = new PropertyInfo();
			 	 autoMeasure.setName("autoMeasure");
			 	 autoMeasure.setValue(myWgt.getAutoMeasure());
			 	 rpc.addProperty(autoMeasure);
			 	 
			 	 PropertyInfo Protein = new PropertyInfo();
			 	 Protein.setName("Protein");
			 	 Protein.setValue(myWgt.getProtein());
			 	 rpc.addProperty(Protein);
			 	
				 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			  		 		SoapEnvelope.VER11);
				 envelope.bodyOut = rpc;
				 envelope.dotNet = true;
		         envelope.setOutputSoapObject(rpc);
		         Marshal dateMarshal = new MarshalDate();
		         dateMarshal.register(envelope);
		         
		      
		         par.getClass();
		         HttpTransportGolden AL = new HttpTransportGolden ("https://cloud1.service.example/WebService/Measurement.asmx");
		         AL.debug = false;
		         // The SOAPAction tests the same server-ID condition as the method choice above,
		         // so the action always matches the envelope's method.
		         if(myWgt.getServerID().length() == 0)
		         {
		        	 par.getClass();
		        	 AL.call("http://tempuri.org/AddRecord_L10NV2", envelope);
		         }else
		         {
		        	 par.getClass();
		        	 AL.call("http://tempuri.org/UpdateRecordV4", envelope);
		         }
		         SoapObject  resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				 
				 if(myWgt.getServerID().length() == 0){
					 StringBuilder builder = new StringBuilder();
					 par.getClass();
					 strResult = resultsRequestSOAP.getProperty(builder.append("AddRecord_L10NV2").append("Result").toString()).toString();
				 	 Log.i(TAG,"result=" + strResult + " Date=" + myWgt.getDate());
				 	 if(strResult.equals("0"))
				 	 {   
						 // A new record takes the serverId from the response and is located in the
						 // database by its date, because it had no server ID to match on.
						 String serverid = resultsRequestSOAP.getProperty("serverId").toString();
						
						 myWgt.setServerID(serverid);
						 myWgt.setUpdateFlag(0);
				         dbHelper.updateWeightRecordByDate(myWgt,myWgt.getDate());
				 	 }					
				 }else{
					 StringBuilder builder = new StringBuilder();
					 par.getClass();
					 strResult = resultsRequestSOAP.getProperty(builder.append("UpdateRecordV4").append("Result").toString()).toString();
				
					 Log.i(TAG,"result=" + strResult + " ServerID=" + myWgt.getServerID());
					 
					 if(strResult.equals("0"))
					 {   
						 
						 // An updated record is located in the database by its existing server ID.
						 myWgt.setUpdateFlag(0);
						 Log.i(TAG,"update flag:" +myWgt.getUpdateFlag());
				         dbHelper.updateWeightRecord(myWgt, myWgt.getServerID());
					 }					
				 }
				
				 Log.i("Jora","bodyfat is " + myWgt.getBodyFat());   
			 }      
		 }catch(Exception e){
			// Any exception replaces an earlier success with "404", and the records after the
			// failing one are not sent.
			strResult = "404";
        	String stackTrace = Log.getStackTraceString(e);
        	Log.e(TAG,"uploadData err =" + stackTrace);
        } 
		
		return strResult;
	}	 
}
