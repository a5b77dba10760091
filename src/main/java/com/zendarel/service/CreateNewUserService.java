/*
 * Registers a new member with the MemberRegister web service. The first MemberData in the intent's
 * "MemberData" parcelable array is sent field by field to the CreateNewUser operation. The result
 * code and the server's message are then broadcast under MemberRegister.CreateNewUserService.
 * createNewUser runs synchronously inside onHandleIntent and sets strMessgae before it returns,
 * which is why the "Message" extra is added after the "result" extra. DisplayToast is a Runnable
 * that shows a given text as a Toast from this service's context.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.MemberRegister;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

public class CreateNewUserService extends MainService {
	/**
	 * The server message from the last successfully parsed reply. It is never cleared, so a failed
	 * call broadcasts the previous value, or null.
	 */
	public String strMessgae;
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		Parcelable[] datas = intent.getParcelableArrayExtra("MemberData");		
		Intent it = new Intent();
		it.setAction(MemberRegister.CreateNewUserService);
		it.addCategory(Intent.CATEGORY_DEFAULT);	
		it.putExtra("result", createNewUser(datas));	
		it.putExtra("Message", strMessgae);				
		sendBroadcast(it);	
	}
	
	
	public String createNewUser(Parcelable[] datas) {
		// Stays "" only when an exception occurs; every parsed server reply replaces it.
		String result="";
		
		try
		{
			// Only the first element is used. A null or empty array, or a non-MemberData element,
			// throws here and is caught below.
			MemberData memberData = (MemberData)datas[0];
			
			String MethodName = "CreateNewUser";
			SoapObject request = new SoapObject("http://tempuri.org/",MethodName);
			
			PropertyInfo username = new PropertyInfo();
			username.setName("Username");
			username.setValue(memberData.getAccount());
			request.addProperty(username);

			PropertyInfo firstname = new PropertyInfo();
			firstname.setName("FirstName");
			firstname.setValue(memberData.getName());
			request.addProperty(firstname);		

			PropertyInfo displayName = new PropertyInfo();
			displayName.setName("DisplayName");
			displayName.setValue(memberData.getNickname());
			request.addProperty(displayName);
			
			PropertyInfo ismale = new PropertyInfo();
			ismale.setName("isMale");
			// Wrapped as a Boolean so that ksoap2 writes a boolean value for the element.
			ismale.setValue(Boolean.valueOf(memberData.getGender()));			
			request.addProperty(ismale);
			
			PropertyInfo isAgreement = new PropertyInfo();
			isAgreement.setName("isAgreement");
			isAgreement.setValue(Boolean.valueOf(memberData.getAggrement()));
			request.addProperty(isAgreement);

			PropertyInfo phone = new PropertyInfo();
			phone.setName("Cell");
			phone.setValue(memberData.getPhone());
			request.addProperty(phone);

			PropertyInfo email = new PropertyInfo();
			email.setName("Mail");
			email.setValue(memberData.getEmail());			
			request.addProperty(email);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("Password");
			password.setValue(memberData.getPassword());			
			request.addProperty(password);
			
			PropertyInfo photo = new PropertyInfo();
			photo.setName("TempPhoto");
			photo.setValue(memberData.getProfileImg());			
			request.addProperty(photo);
			
			PropertyInfo birthday = new PropertyInfo();
			birthday.setName("Birthday");
			birthday.setValue(memberData.getBirDayforWS());			
			request.addProperty(birthday);			
			
			PropertyInfo addsecCode = new PropertyInfo();
			addsecCode.setName("Add_secCode");
			// The server's Add_secCode field receives the area ID, and the serial number goes in
			// "code" below.
			addsecCode.setValue(memberData.getAreaID());
			request.addProperty(addsecCode);
			
			PropertyInfo addsecCode1 = new PropertyInfo();
			addsecCode1.setName("code");
			addsecCode1.setValue(memberData.getSearialNumber());
			request.addProperty(addsecCode1);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			
			new MarshalDate().register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://ws.vendor.example/WebService/MemberRegister.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call("http://tempuri.org/"+MethodName, envelope);
			SoapObject so = (SoapObject)envelope.bodyIn;
			
			// A non-numeric result throws NumberFormatException, so the method returns "" and the
			// message is not updated.
			int res = Integer.valueOf(so.getProperty(MethodName+"Result").toString());
			strMessgae = so.getProperty("Message").toString();
			Log.i("test","CreateNewUserService result="+res);
			// Known codes map to themselves, and any other code becomes "1". For example, a reply
			// of 99 returns "1". So "" means a local failure and "1" means an unlisted server
			// code.
			if (res == 0 ){
				result = "0";//註冊成功
			}else if (res == 50){
				result = "50";//使用者已存在
			}else if (res == 51){
				result = "51";//使用者資料錯誤
			}else if (res == 10 ){
				result = "10";//使用者名稱不可為空
			}else if (res == 11){
				result = "11";//密碼資料不可為空
			}else if (res == 60){
				result = "60";//生日格式錯誤
			 }else{
				 result = "1";
			 }

		} catch (Exception e) {			
			 // Only logs; the message is printed as "null:::::" when the exception has none. The
			 // method then returns "".
			 Log.i("createNewUser",e.getMessage()+":::::");
		}
		
		return result;
	}
	
	/**
	 * Toast needs a thread with a Looper, so this Runnable has to be run on one, such as the
	 * thread that created mHandler.
	 */
	private class DisplayToast implements Runnable{
		String mText;
		
		public DisplayToast(String text){
			mText = text;
		}
		
		public void run(){
			Toast.makeText(CreateNewUserService.this, mText, 2000).show();
		}
	}
	
}
