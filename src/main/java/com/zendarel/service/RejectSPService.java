/*
 * Sends a RejectSP SOAP call for the customer and SP ids taken from the intent, then broadcasts
 * true or false in the "ok" extra under the action SPApply.CancelSPService. onHandleIntent reads
 * the two ints, and rejectSPService builds the request from the inherited userinfo credentials,
 * the ids and a feedback text. The boolean it returns is what the receiver sees.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPApply;

public class RejectSPService extends MainService {
	public Handler mHandler;
	
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	protected void onHandleIntent(Intent intent) {
		
		// getInt yields 0 for a missing key, so absent ids are sent as 0 rather than rejected
		// here; a null extras bundle throws.
		int spid = intent.getExtras().getInt("spid");
		int cid = intent.getExtras().getInt("customerid");
		
		Intent resultIntent = new Intent();
		resultIntent.setAction(SPApply.CancelSPService);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// This path always sends the fixed feedback "no comment.".
		boolean status = rejectSPService(cid,spid, "no comment.");
		resultIntent.putExtra("ok", status);
		sendBroadcast(resultIntent);
	}
	
	//呼叫RejectSP WebService，成功時回傳true
	public boolean rejectSPService(int cid, int spid, String feedback) {
		// Only a server result that parses to 0 sets this true; any other number, non-numeric
		// text, a network error or any other exception leaves it false, and nothing is reported to
		// the user.
		boolean rvalue = false;

        try {
        	String METHOD_NAME = "RejectSP";		//指定 WebService的命名空間和呼叫的方法名稱
		    SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);

		    //設定需呼叫WebService的屬性(物件)
		    //id
		    PropertyInfo propertyMID =new PropertyInfo();
		    propertyMID.setName("id");
		    propertyMID.setValue(userinfo.getUserName());
		    rpc.addProperty(propertyMID);
		    //password
		    PropertyInfo propertyMPwd =new PropertyInfo();
		    propertyMPwd.setName("password");
		    propertyMPwd.setValue(userinfo.getUserPwd());
		    rpc.addProperty(propertyMPwd);
		    //CustomerID
		    PropertyInfo propertyCID =new PropertyInfo();
		    propertyCID.setName("CustomerID");
		    propertyCID.setValue(cid);
		    rpc.addProperty(propertyCID);
		    //SPID
		    PropertyInfo propertySPID =new PropertyInfo();
		    propertySPID.setName("SPID");
		    propertySPID.setValue(spid);
		    rpc.addProperty(propertySPID);
		    //feedback
		    PropertyInfo propertyFeedBack =new PropertyInfo();
		    propertyFeedBack.setName("feedback");
		    propertyFeedBack.setValue(feedback);
		    rpc.addProperty(propertyFeedBack);

		    //建立SoapSerializationEnvelope物件
		    SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.bodyOut=rpc;
		    envelope.dotNet=true;
		    envelope.setOutputSoapObject(rpc);			 //設定之前所建立的 SoapObject

		    //建立HttpTransportGolden 物件
		    HttpTransportGolden httpt_user =new HttpTransportGolden("https://cloud1.service.example/WebService/SP.asmx");			//建立HttpTransportGolden物件,指定WSDL文件的URL
		    //呼叫 WebService方法
		    httpt_user.call("http://tempuri.org/" + METHOD_NAME, envelope);			//使用call方法呼叫WebService方法
		    SoapObject response  = (SoapObject) envelope.bodyIn;

		    // The parsed Integer is unboxed for the comparison: "0" and "00" both give true, "1"
		    // gives false, and "abc" throws into the empty catch, leaving false.
		    if (Integer.valueOf(response.getProperty(METHOD_NAME + "Result").toString())  == 0) {
		    	rvalue = true;
		    }

		} catch (Exception e) {
		}
		return rvalue;
	}

	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(RejectSPService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
