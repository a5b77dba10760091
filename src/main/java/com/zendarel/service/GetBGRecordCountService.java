/*
 * Asks the blood glucose service how many of the user's records are newer than the last server
 * version stored locally. It then broadcasts the outcome. onHandleIntent calls getResult, which
 * makes a SOAP GetBSRecordCountByVersion call with the credentials from userinfo and the version
 * read from dbHelper. It stores the reported count and cost time in the two fields. The fields are
 * then copied into the broadcast's "recordCount" and "costTime" extras, so getResult must run
 * before they are read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * 
 * Get Blood Glucose Record Count Service
 * Broadcasts the result, the record count and the cost time reported by the server
 *
 */
public class GetBGRecordCountService extends MainService {

	private String recordCount;
	private String costTime;
	
	
	/**
	 * Receivers must register for this exact string, built from the app name plus a fixed suffix.
	 * No category is added, so the intent filter needs none beyond the default.
	 */
	private static final String serviceName = SoHappyParameter.appName + "_GET_BLOODGLUCOSE_RECORD_COUNT_BY_VERSION_SERVICE";
	
	
	@Override
    protected void onHandleIntent(Intent startIntent) {
             
		 Intent statusIntent;
		 
         statusIntent = new Intent();
         statusIntent.setAction(serviceName);
         // The extras are evaluated in order, so getResult fills recordCount and costTime before
         // the next two lines read them.
         statusIntent.putExtra("result", getResult());//return result to intent as string.
         statusIntent.putExtra("recordCount", recordCount);//return recordCount to intent as string.
         statusIntent.putExtra("costTime", costTime);//return costTime to intent as string.
         
         sendBroadcast(statusIntent);
	}
	
	private String getResult() {
		 String strResult;
		 
		  try 
		  {
			  SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBSRecordCountByVersion");
			  PropertyInfo p1 = new PropertyInfo();
			  p1.setName("id"); 
			  p1.setValue(userinfo.getUserName());
			  rpc.addProperty(p1);
			  
			  PropertyInfo p2 = new PropertyInfo();
			  p2.setName("password");
			  p2.setValue(userinfo.getUserPwd());
			  rpc.addProperty(p2);			  

			  PropertyInfo p3 = new PropertyInfo();
			  p3.setName("version");
			  // The version is read from the database again for the log line below; both reads
			  // give the same value unless the table changes in between.
			  p3.setValue(dbHelper.getGLULastServerVersion());
			  rpc.addProperty(p3);

			  Log.d("GetBGRecordCountService", "version: " + dbHelper.getGLULastServerVersion());

			  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			  envelope.bodyOut = rpc;
			  envelope.dotNet = true;			  
			  envelope.setOutputSoapObject(rpc);

			  MarshalDate marshalDate =new MarshalDate();
			  marshalDate.register(envelope);

			  HttpTransportGolden ht = new HttpTransportGolden("https://cloud.records.example/WebService/BloodSugar.asmx");
			  ht.debug = false;
	
			  ht.call("http://tempuri.org/" + "GetBSRecordCountByVersion" , envelope);

			  SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			  
			  strResult   = resultRequestSOAP.getProperty("GetBSRecordCountByVersion" + "Result").toString();
			  Log.i("GetBGRecordCountService", "result = " + strResult);

			  // The count and cost are read for "0" and for "-1". For any other result, the fields
			  // keep the values they already held, which are null the first time.
			  if(strResult.equals("0") || strResult.equals("-1")){
				  recordCount = resultRequestSOAP.getProperty("jsonBSCount").toString();
				  costTime = resultRequestSOAP.getProperty("jsonBSCost").toString();
			  }

		  } catch (Exception e) {
			  Log.i("GetBGRecordCountService",e.toString());
			  // Any failure is reported as "1", and the count fields are left untouched.
			  strResult = "1";
		  }
		  
		  return strResult;
	}
}
