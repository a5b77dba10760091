/*
 * Fetches the signed-in user's profile from the MemberRegister web service, copies it into a
 * MemberData and the local database, and broadcasts both. onHandleIntent creates a blank md.
 * getUserInfo then fills md as a side effect while returning a status code, and md is attached to
 * the broadcast only after that. Along the way the birthday, display name, mobile verification and
 * profile image URL are written to the user table, and the profile picture is cached on local
 * storage.
 */
package com.zendarel.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.MemberData;

public class GetUserInfoEncryptedService  extends MainService {
	private final static String TAG = GetUserInfoEncryptedService.class.getSimpleName();
	public static final String ServiceName = SoHappyParameter.appName + "_GET_USER_INFO_SERVICE";
	/**
	 * Filled by getUserInfo and read by onHandleIntent. It is rebuilt blank on each intent, so
	 * fields from an earlier request are not carried into a later broadcast.
	 */
	public MemberData md;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		md = new MemberData("","","","","","","","","","","","","","","","",0,0,0,0);
		Intent intentAction = new Intent();
		intentAction.setAction(ServiceName);
		intentAction.addCategory(Intent.CATEGORY_DEFAULT);
		// getUserInfo runs here, before md is put on the next line, so the broadcast carries the
		// filled-in data.
		intentAction.putExtra("result", getUserInfo());    
		intentAction.putExtra("data", md);
		sendBroadcast(intentAction);
	}
	public String getUserInfo() {
		String result = "";
		String temp= "";
		try {
			SoapObject rpc;
			rpc = new SoapObject("http://tempuri.org/", "GetUserInfoEncryptedV2");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			rpc.addProperty(propertyInfo);
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			rpc.addProperty(propertyInfo);

			Log.d(TAG, "rpc = "+ rpc.getName());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc); 
			new MarshalDate().register(envelope);

			HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/MemberRegister.asmx");
			hth.debug = false;
			hth.call("http://tempuri.org/GetUserInfoEncryptedV2", envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			result = body.getProperty("GetUserInfoEncryptedV2" + "Result").toString();
			Log.i(TAG, "result = "+result);
			// Status handling: "0" fills md and the database, "4" fills only the birthday, "2" is
			// returned as is, any other code becomes "1", and any exception gives "".
			if ("0".equals(result)) { 
				// update birthday data in user table
				dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), BirthdayNormalType(body.getProperty("birthday").toString()));

				md.setAccount(body.getProperty("Username").toString());
				md.setName(body.getPrimitivePropertySafelyAsString("FirstName"));
				temp = body.getProperty("DisplayName").toString().trim();
				md.setNickname(temp);
				//比對userinfo.getDisplayName() 若不同則要update
				if(!temp.equals(userinfo.getUserDisplayName())) {
					dbHelper.updateUserDisplayNameByUserId(userinfo.getUserId(), temp);
				}
				md.setGender(body.getProperty("isMale").toString());
				// A failure in this block is swallowed so the birthday, image and area below still
				// get set, but phone and email then stay blank. The getString for
				// PasswordChangedAlert throws when that key is missing, which also skips the
				// mobile verification update.
				try {
					String strResult = body.getPrimitiveProperty("JsonData").toString();				
					JSONArray temparry = new JSONArray(strResult);
					JSONObject job = temparry.getJSONObject(0);
					job.getString("PasswordChangedAlert");
					String MobileVerification = job.getString("MobileVerification");

					// 將mobileVerification存到local user table的欄位
					dbHelper.updateMobileVerification(userinfo.getUserId(), MobileVerification);

					md.setPhone(body.getPrimitivePropertySafelyAsString("Cell"));
					md.setEmail(body.getPrimitivePropertySafelyAsString("Mail"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				md.setBirDay(BirthdayNormalType(body.getProperty("birthday").toString()));
				String locimg = body.getProperty("imgProfileUrl").toString() + body.getProperty("imgProfileFile").toString();
				md.setProfileImg(locimg);
				if(locimg.contains("http") && locimg.contains("/")) {
					int pos = locimg.lastIndexOf("/");
					String imgName = locimg.substring(pos + 1);
					Bitmap bitmap =  commfunc.loadBitmap(this.getApplicationContext(),  imgName,  80);
					if(bitmap == null) {
						bitmap = commfunc.getBitmapFromURL(locimg);
						commfunc.saveBitmap(this.getApplicationContext(), imgName, bitmap);
					} 
					dbHelper.updateUserProfileImgUrlByUserName(md.getAccount(), locimg);
				}
				// map the area code to its area name

				md.setArea(MemberData.getAreaArray()[Integer.parseInt(body.getProperty("add_secCode").toString())-1400]);

			} else if ("4".equals(result)) { // update birthday
				// Code "4" still carries a birthday, so only that field of md is set.
				md.setBirDay(BirthdayNormalType(body.getProperty("birthday").toString()));
			} else if ("2".equals(result)) { // keep result "2"

			} else {
				result = "1";
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any network, parsing or indexing error ends with an empty result, including a
			// birthday shorter than ten characters or an area code outside the area array.
			result = "";
		}


		return result;
	}
	/***
	 *  將birthday字串轉為 yyyy/MM/dd
	 *  EX: '2010-01-01 00:00:00' --> '2010/01/01'
	 ***/
	private String BirthdayNormalType(String birthday)
	{
		// Reads the fixed ranges 0-4, 5-7 and 8-10, so the input must start with a date of at
		// least ten characters. Shorter text throws, and getUserInfo then returns "".
		String rtn = "";
		rtn += birthday.substring(0,4);
		rtn += "/"+birthday.substring(5,7);
		rtn += "/"+birthday.substring(8,10);
		return rtn;
	}
}
