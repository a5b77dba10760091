/*
 * Fetches the signed-in user's profile from a SOAP web service and broadcasts the outcome to the
 * login screen's action. For each intent, onHandleIntent resets the shared md field to an empty
 * MemberData and then calls getUserInfo. getUserInfo fills md from the response and writes the
 * birthday, display name and profile image URL into the local database through dbHelper. Because
 * the "result" extra is evaluated before md is attached, the "data" extra carries the filled
 * record. The result string is "0", "2", "4", or "" when another code comes back or the call
 * throws before a code is set.
 */
package com.zendarel.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.login;

public class GetUserInfoService extends MainService {
	public Handler mHandler;
	public MemberData md;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// A fresh empty record for every intent keeps fields from an earlier call out of this
		// broadcast; the arguments are sixteen empty strings and four zeros.
		md = new MemberData("", "", "", "", "", "", "", "", "", "", "", "", "", "","", "", 0, 0, 0, 0);
		Intent i = new Intent();
		i.setAction(login.GetUserInfoService);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result",getUserInfo());
		i.putExtra("data", md);
		
		this.sendBroadcast(i);
	}
		 
		 /**
		  * Sends the stored account and password and maps the integer GetUserInfoResult to a
		  * string. Code 0 fills md and updates the database, 4 fills only the birthday, and 2
		  * passes through. strResult becomes "0" before the fields are read, so an exception later
		  * in that branch still returns "0" with md only partly filled.
		  */
		 public String getUserInfo(){
			 String strResult = "";
			 try{
				 par.getClass();
				 par.getClass();
			 	 SoapObject rpc = new SoapObject("http://tempuri.org/", "GetUserInfo");
			 	 
			 	 PropertyInfo UserAccount = new PropertyInfo();
			 	 UserAccount.setName("userAccount");
			 	 UserAccount.setValue(userinfo.getUserName());
			 	 rpc.addProperty(UserAccount);
			 	 
			 	 PropertyInfo Password = new PropertyInfo();
			 	 Password.setName("password");
			 	 Password.setValue(userinfo.getUserPwd());
			 	 rpc.addProperty(Password);
	
			 	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
		  		 		SoapEnvelope.VER11);
				 envelope.bodyOut = rpc;
				 // The dotNet flag makes ksoap2 write the parameters in the form ASP.NET web
				 // services expect, and MarshalDate lets date values be serialized in this
				 // envelope.
				 envelope.dotNet = true;
		         envelope.setOutputSoapObject(rpc);
		         Marshal dateMarshal = new MarshalDate();
		         dateMarshal.register(envelope);
		         
		         par.getClass();
		         HttpTransportGolden ht = new HttpTransportGolden ("https://cloud1.service.example/WebService/MemberRegister.asmx");
		         ht.debug = false;
		         par.getClass();
		         ht.call("http://tempuri.org/GetUserInfo", envelope);
		         SoapObject  resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				 StringBuilder builder = new StringBuilder();
				 par.getClass();
				 // The response property is the method name plus "Result"; a non-numeric value
				 // throws here and ends in the outer catch, returning "".
				 int result = Integer.valueOf(resultsRequestSOAP.getProperty(builder.append("GetUserInfo").append("Result").toString()).toString());
				 Log.i("getUserInfoserviceV3","result =" + result);
				 if(result == 0)
				 {
					 strResult = "0";
					 dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
					 md.setAccount(resultsRequestSOAP.getProperty("Username").toString());
			         md.setName(resultsRequestSOAP.getPrimitivePropertySafelyAsString("FirstName").toString());
			         
			         String nickname = resultsRequestSOAP.getProperty("DisplayName").toString().trim();
			         md.setNickname(nickname);
			         // The database is written only when the trimmed server nickname differs from
			         // the cached display name.
			         if(!nickname.equals(userinfo.getUserDisplayName())){
			        	 dbHelper.updateUserDisplayNameByUserName(userinfo.getUserName(), nickname);
			         }
			         md.setGender(resultsRequestSOAP.getProperty("isMale").toString());
		
			         // A failure reading Cell or Mail is printed and skipped, so the birthday,
			         // area and image below are still filled.
			         try{
			         md.setPhone(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Cell"));
			         md.setEmail(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Mail").toString());
			         
			         }catch(Exception ex){
			        	 ex.printStackTrace();
			         }
			         md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
			         // The area code is shifted by 1400 to index the area array: 1400 gives index
			         // 0 and 1403 gives index 3, while a code outside the array's range throws
			         // into the outer catch.
			         md.setArea(MemberData.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("add_secCode").toString()) - 1400]);
			         

			         String imgURL = resultsRequestSOAP.getProperty("imgProfileUrl").toString() + resultsRequestSOAP.getProperty("imgProfileFile").toString();
			         md.setProfileImg(imgURL);
			         // The part after the last slash is the cache key, so "x/y/a.png" is stored as
			         // "a.png"; the bitmap is downloaded only when no local copy loads, but the
			         // database URL is updated either way.
			         if(imgURL.contains("http") && imgURL.contains("/")){
			        	 String imgName = imgURL.substring(imgURL.lastIndexOf("/") + 1);
			        	 Bitmap localBitmap = commfunc.loadBitmap
			             (getApplicationContext(), imgName, 80);
			            if(localBitmap == null){	
				        	 Bitmap bitmap = commfunc.getBitmapFromURL(imgURL);
				        	 commfunc.saveBitmap(getApplicationContext(), imgName, bitmap);
			            }
			        	 dbHelper.updateUserProfileImgUrlByUserName(md.getAccount(), imgURL);
			        	 
			        }
					 Log.i("getUserInfoservice","birthday =" + resultsRequestSOAP.getProperty("birthday").toString());
			         
				 }else if(result == 4)
				 {
			         md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
					 strResult = "4";
				 }else if(result == 2)
					 strResult = "2"; 
			 }catch(Exception ex){
				 Log.i("getUserInfoservice","exception =" + ex.toString());
			 }

			 return strResult;
	 }
	 /**
	  * Picks characters by position (0-3, 5-6, 8-9), turning "yyyy-MM-ddTHH:mm:ss" into
	  * "yyyy/MM/dd"; input shorter than ten characters throws StringIndexOutOfBoundsException.
	  */
	 private String BirthdayNormalType(String daytime)
	 {
		 String BDType = "";
		 BDType += daytime.substring(0, 4);
		 BDType += "/";
		 BDType += daytime.substring(5, 7);
		 BDType += "/";
		 BDType += daytime.substring(8, 10);	 
		 return BDType;
	 }
}
