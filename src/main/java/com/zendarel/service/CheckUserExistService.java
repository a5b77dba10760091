/*
 * Checks with the MemberRegister web service whether a member already exists. The first MemberData
 * from the intent's "MemberData" parcelable array supplies the account, name, birthday and serial
 * number for the CheckUserExist operation. The outcome is broadcast under ServiceName: "result"
 * carries a code string and "Message" carries the server's text. getUserExist must run before
 * strMessage is read, and the putExtra order guarantees that. If the call fails before the message
 * is parsed, strMessage keeps whatever an earlier intent left, or null.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.MemberData;

public class CheckUserExistService extends MainService {
	/**
	 * The action string that receivers filter on, built from SoHappyParameter.appName.
	 */
	public static final String ServiceName = SoHappyParameter.appName+"_CHECK_USER_EXIT_SERVICE";
	private static final String TAG = "CheckUserExistService";
	/**
	 * Set only after a successful reply is parsed, and never cleared between intents.
	 */
	public String strMessage;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {	
		Parcelable[] datas = intent
				.getParcelableArrayExtra("MemberData");		
		Intent it = new Intent();
		it.setAction(ServiceName);
		it.addCategory(Intent.CATEGORY_DEFAULT);	
		it.putExtra("result", getUserExist(datas));	
		it.putExtra("Message", strMessage);		
		sendBroadcast(it);	
	}
	
	
	/**
	 * Only datas[0] is read. A null or empty array throws inside the try and yields "". The method
	 * returns one of six known codes as a string; any other server code, and any exception,
	 * returns "".
	 */
	public String getUserExist(Parcelable[] datas) {
		String result = "";
		try
		{
			String MethodName = "CheckUserExist"; // 連接WebService 方法
			SoapObject request = new SoapObject("http://tempuri.org/",MethodName);

			// A non-MemberData element throws ClassCastException, which is caught below and
			// returns "".
			MemberData info = (MemberData) datas[0];
			
			PropertyInfo username = new PropertyInfo();
			username.setName("Username");			
			username.setValue(info.getAccount());
			request.addProperty(username);
			Log.d("devtag", "帳號："+info.getAccount());

			PropertyInfo firstname = new PropertyInfo();
			firstname.setName("FirstName");
			firstname.setValue(info.getName());
			request.addProperty(firstname);
			
			PropertyInfo birthday = new PropertyInfo();
			birthday.setName("Birthday");
			birthday.setValue(info.getBirDayforWS());
			request.addProperty(birthday);
			
			PropertyInfo addsecCode = new PropertyInfo();
			addsecCode.setName("code");
			addsecCode.setValue(info.getSearialNumber());
			request.addProperty(addsecCode);
			Log.i(TAG, "序號:"+info.getSearialNumber());

						
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			MarshalDate marshalDate = new MarshalDate();
			marshalDate.register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://ws.vendor.example/WebService/MemberRegister.asmx");
			androidHttpTransport.call("http://tempuri.org/"+MethodName, envelope);
			SoapObject so = (SoapObject)envelope.bodyIn;
			// A non-numeric result throws NumberFormatException, so the method returns "" and
			// strMessage is left unchanged.
			int result_od = Integer.parseInt(so.getProperty(MethodName+"Result").toString());
			
			strMessage = so.getProperty("Message").toString();	
			Log.i("getUserExist","bDay:"+info.getBirDayforWS());
			Log.i("getUserExist","result ="+result_od+":"+strMessage);

			 // Example: a reply of 50 returns "50". A reply of 99 matches no branch, so result
			 // stays "", the same value a local failure gives.
			 if (result_od == 0){
				result = "0";//註冊成功
			 } else if (result_od == 50){
				result = "50";//使用者已存在
			 } else if (result_od == 51){
				result = "51";//使用者資料錯誤
			 } else if (result_od == 10){
				result = "10";//使用者名稱不可為空
			 } else if (result_od == 11){
				 result = "11";//密碼資料不可為空
			 } else if (result_od == 60){
				 result = "60";//生日格式錯誤
			 }
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
}
