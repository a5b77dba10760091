/*
 * Syncs meal records with the diet web service and reports a status for each record. A record with
 * server id 0 is sent with "AddRecord". Any other server id uses "UpdateRecord" and also sends an
 * update time and the server id. Pictures come from the local database, and after each call the
 * local row is saved or deleted depending on the returned code. The broadcast "result" is a
 * comma-terminated list of per-record codes in input order.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.ViewMealRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class NewMealRecordUploadService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// ★ 取得要撈health資料的Class名稱
		String callActivityName = intent.getStringExtra("FromActivity");
		// Every element must be a MealRecord, because uploadData casts each one.
		Parcelable[] parcelables = intent.getParcelableArrayExtra("MelDatas");
		// ★ 用來傳遞結果的Intent
		Intent resultIntent = new Intent();
		// ★ 設定Action與Category
		if (callActivityName.equals(ClassNameInfo.NewOrEditMealRecordClass.toString())) {
			resultIntent.setAction(NewOrEditMealRecord.UploadMealRecordService);
		} else if (callActivityName.equals(ViewMealRecord.class.toString())) {
			resultIntent.setAction(ViewMealRecord.UploadMealRecordService);
		}
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The string is empty when the array is empty or the first record fails before its code is
		// appended.
		String boolArray = uploadData(parcelables);

		// ★ Return Result
		resultIntent.putExtra("result", boolArray);
		sendBroadcast(resultIntent);
	} // end onHandleIntent()

	/**
	 * Each handled record adds "A" for an add or "B" for an update, then its code and a comma. For
	 * example, a new record saved with 0 followed by an update answered with 3 gives "A0,B3,". An
	 * exception ends the loop, and only the records already handled appear in the result.
	 */
	public String uploadData(Parcelable[] fs) {
		StringBuilder boolArray = new StringBuilder();

		try {
			int fsLength = fs.length;
			for (int i = 0; i < fsLength; i++) {
				MealRecord mealRecord = (MealRecord) fs[i];

				// A null picture slot in any batch leaves that image out of the request below.
				byte[][] mealPics1 = dbHelper
						.getMealPicturesByMealRecordIdPart1(mealRecord
								.getMealRecordId());
				mealRecord.setBtImg1(mealPics1[0]);
				mealRecord.setBtImg2(mealPics1[1]);
				mealRecord.setBtImg3(mealPics1[2]);

				byte[][] mealPics2 = dbHelper
						.getMealPicturesByMealRecordIdPart2(mealRecord
								.getMealRecordId());
				mealRecord.setBtImg4(mealPics2[0]);
				mealRecord.setBtImg5(mealPics2[1]);
				mealRecord.setBtImg6(mealPics2[2]);

				byte[][] mealPics3 = dbHelper
						.getMealPicturesByMealRecordIdPart3(mealRecord
								.getMealRecordId());
				mealRecord.setBtImg7(mealPics3[0]);
				mealRecord.setBtImg8(mealPics3[1]);
				mealRecord.setBtImg9(mealPics3[2]);

				// A non-numeric meal type throws here and ends the loop for this and all later
				// records.
				int mealType = Integer.parseInt(mealRecord.getMealType());
				String mealTime = "";
				GetDateTimeUtil util = new GetDateTimeUtil();
				if (mealRecord.getMealTime().split(":").length < 3) {
					// Slashes in the date become hyphens. A time with fewer than three
					// colon-separated parts also gets the current second, so "yyyy/MM/dd" and
					// "08:30" become "yyyy-MM-ddT08:30:" + the second.
					mealTime = mealRecord.getMealDate().replace("/", "-") + "T"
							+ mealRecord.getMealTime() + ":" + util.getSecond();
				} else {
					mealTime = mealRecord.getMealDate().replace("/", "-") + "T"
							+ mealRecord.getMealTime();
				}
				String mealUpdateTime = "";
				// The stored update date has its space replaced by "T". When no update date is
				// stored, the current date-time from getDateTime2 is used instead.
				if (mealRecord.getMealUpdateDate() != null) {
					mealUpdateTime = mealRecord.getMealUpdateDate().replace(" ",
							"T");
				} else {
					mealUpdateTime = util.getDateTime2().replace(" ", "T");
				}
				String mealmemo = mealRecord.getMemo();
				int mealId = mealRecord.getServerId();
				String methodName = "";

				SoapObject request = null;
				// A server id of 0 means add. The same test later picks UpdateTime, mealId, the
				// SOAP action and the result property, so these must change together.
				if (mealRecord.getServerId() == 0) {
					methodName = "AddRecord";
					request = new SoapObject("http://tempuri.org/", methodName);
				} else {
					methodName = "UpdateRecord";
					request = new SoapObject("http://tempuri.org/", methodName);
				}

				PropertyInfo propInfoUserAccount = new PropertyInfo();
				propInfoUserAccount.setName("id");
				propInfoUserAccount.setValue(userinfo.getUserName());
				request.addProperty(propInfoUserAccount);

				PropertyInfo propInfoPassword = new PropertyInfo();
				propInfoPassword.setName("password");
				propInfoPassword.setValue(userinfo.getUserPwd());
				request.addProperty(propInfoPassword);

				PropertyInfo propInfoFatType = new PropertyInfo();
				propInfoFatType.setName("mealTime");
				propInfoFatType.setValue(mealTime);
				request.addProperty(propInfoFatType);

				// Only updates send UpdateTime.
				if (mealRecord.getServerId() != 0) {
					PropertyInfo propInfoUpdateTime = new PropertyInfo();
					propInfoUpdateTime.setName("UpdateTime");
					propInfoUpdateTime.setValue(mealUpdateTime);
					request.addProperty(propInfoUpdateTime);
				}

				PropertyInfo propInfoTime = new PropertyInfo();
				propInfoTime.setName("mealType");
				propInfoTime.setValue(mealType);
				request.addProperty(propInfoTime);

				if (mealRecord.getBtImg1() != null) {
					String img1 = "";
					img1 = Base64.encode(mealRecord.getBtImg1());
					request.addProperty("img1", img1);
				}
				if (mealRecord.getBtImg2() != null) {
					String img2 = "";
					img2 = Base64.encode(mealRecord.getBtImg2());
					request.addProperty("img2", img2);
				}
				if (mealRecord.getBtImg3() != null) {
					String img3 = "";
					img3 = Base64.encode(mealRecord.getBtImg3());
					request.addProperty("img3", img3);
				}
				if (mealRecord.getBtImg4() != null) {
					String img4 = "";
					img4 = Base64.encode(mealRecord.getBtImg4());
					request.addProperty("img4", img4);
				}
				if (mealRecord.getBtImg5() != null) {
					String img5 = "";
					img5 = Base64.encode(mealRecord.getBtImg5());
					request.addProperty("img5", img5);
				}
				if (mealRecord.getBtImg6() != null) {
					String img6 = "";
					img6 = Base64.encode(mealRecord.getBtImg6());
					request.addProperty("img6", img6);
				}
				if (mealRecord.getBtImg7() != null) {
					String img7 = "";
					img7 = Base64.encode(mealRecord.getBtImg7());
					request.addProperty("img7", img7);
				}
				if (mealRecord.getBtImg8() != null) {
					String img8 = "";
					img8 = Base64.encode(mealRecord.getBtImg8());
					request.addProperty("img8", img8);
				}
				if (mealRecord.getBtImg9() != null) {
					String img9 = "";
					img9 = Base64.encode(mealRecord.getBtImg9());
					request.addProperty("img9", img9);
				}
				PropertyInfo propInfoMemo = new PropertyInfo();
				propInfoMemo.setName("memo");
				propInfoMemo.setValue(mealmemo);
				request.addProperty(propInfoMemo);
				// The food list ({"eatfoods":[...]}) that GetDietImageRecordV2 hands back as FoodDataBase.
				request.addProperty("foodDataBase", mealRecord.get_foodDataBase());

				// Only updates send mealId. An add leaves the id for the server to assign and
				// return.
				if (mealRecord.getServerId() != 0) {
					PropertyInfo pid = new PropertyInfo();
					pid.setName("mealId");
					pid.setValue(mealId);
					request.addProperty(pid);
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						110);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				MarshalDate md = new MarshalDate();
				md.register(envelope);
				HttpTransportGolden androidHttpTransport;
				String SOAP_ACTION;
				androidHttpTransport = new HttpTransportGolden(
						"https://cloud1.service.example/WebService/Diet.asmx");
				androidHttpTransport.debug = false;
				if (mealRecord.getServerId() == 0) {
					SOAP_ACTION = "http://tempuri.org/AddRecord";
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} else {
					SOAP_ACTION = "http://tempuri.org/UpdateRecord";
					androidHttpTransport.call(SOAP_ACTION, envelope);
				}
				// The response body names its result after the method: "AddRecordResult" or
				// "UpdateRecordResult".
				SoapObject sounctions = (SoapObject) envelope.bodyIn;
				String uploadmealResult = "";
				// Remembers which call was made, for the "A"/"B" prefix and for the delete rule on
				// code "5".
				boolean addMeal = true;
				if (mealRecord.getServerId() == 0) {
					uploadmealResult = sounctions.getProperty(
							"AddRecordResult").toString();
					addMeal = true;
				} else {
					uploadmealResult = sounctions.getProperty(
							"UpdateRecordResult").toString();
					addMeal = false;
				}

				// On "0", a new record takes the "serverId" from the response, then its update
				// flag is cleared and the row is saved, so later runs send it as an update.
				if (uploadmealResult.equals("0")) {
					if (mealRecord.getServerId() == 0) {
						mealRecord.setServerId(Integer.parseInt(sounctions. getPropertySafelyAsString("serverId")));
					}
					mealRecord.setUpdateFlag(0);
					dbHelper.updateMealRecord(mealRecord);
				} else if (uploadmealResult.equals("5")) {
					if (addMeal) {
						dbHelper.deleteMealRecord(mealRecord.getMealRecordId());
					}
				} else if (uploadmealResult.equals("3")) {
					dbHelper.deleteMealRecord(mealRecord.getMealRecordId());
				}

				if (addMeal) {
					boolArray.append("A" + uploadmealResult + ",");
				} else {
					boolArray.append("B" + uploadmealResult + ",");
				}

			}
		} catch (Exception ex) {
			// The stack trace goes only into this local writer. The codes gathered so far are then
			// returned.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
		}

		return boolArray.toString();
	} // end uploadData()

}
