/*
 * Sends a SendGratification SOAP request carrying a comment id and feed text from the intent, then
 * broadcasts the server's numeric result as text under SPQuestionnaire.SendGratificationService.
 * onHandleIntent stores the two extras in fields, and SendGratification reads those fields, so
 * they must be set before that call. An empty "result" means the call or the parse failed.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPQuestionnaire;

public class SendGratificationService extends MainService {
	/**
	 * Shared by onHandleIntent and SendGratification, and overwritten by each intent.
	 */
	private int commentId;
	private String feed;

	public CommonFunction commonfun = new CommonFunction();
	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	/*
	 * 1.取得feed 後，呼叫SendGratification 方法
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("SendGratificationService","onHandleIntent");
		// The extra must be a decimal string; a missing or non-numeric value makes Integer.valueOf
		// throw here, before any request or broadcast.
		commentId = Integer.valueOf(intent.getStringExtra("commentId"));
		feed = intent.getStringExtra("feed");
		
		Intent resultIntent = new Intent();
		resultIntent.setAction(SPQuestionnaire.SendGratificationService);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// SendGratification neither reads nor changes the intent passed in; the result is attached
		// after it returns.
		String result = SendGratification(resultIntent);
		resultIntent.putExtra("result", result);

		sendBroadcast(resultIntent);

	}
	/*
	 * 1. 將 SendGratification Webservices 參數設定完後，送出Webservices 並取得其結果
	 * 2. 回傳SendGratification結果
	 */
	public String SendGratification(Intent resultIntent) {
		Log.i("SendGratificationService","SendGratification");
		String rvalue = "";
		String result;
		
		try {
			String METHOD_NAME = "SendGratification";		//指定 WebService的命名空間和呼叫的方法名稱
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
		    //commentId
		    PropertyInfo propertyCommentId =new PropertyInfo();
		    propertyCommentId.setName("commentId");
		    propertyCommentId.setValue(commentId);
		    rpc.addProperty(propertyCommentId);
		    //feed
		    PropertyInfo propertyFeed =new PropertyInfo();
		    propertyFeed.setName("feed");
		    propertyFeed.setValue(feed);
		    rpc.addProperty(propertyFeed);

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
		    // 結果須為整數，否則視為失敗
		    rvalue = String.valueOf(Integer.valueOf(response.getProperty(METHOD_NAME + "Result").toString()));
		    Log.i("SendGratificationService","result =" + rvalue);
		    result = rvalue;
		} catch (Exception e) {
			// Any failure, whether network, missing property or parse, gives "".
			result = "";
		}
		return result;
	}

	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(SendGratificationService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
