/*
 * Uploads meal records handed in by an activity, one SOAP "UploadMeal" call per record, and
 * broadcasts a single boolean back. For each record, uploadData loads up to nine pictures from the
 * local database in three batches of three. It then sends the credentials, a date-time string, the
 * meal type, the Base64 images, the memo and the server id. When a call returns 0, the server id
 * it hands back is stored and the record's update flag is cleared in the database. The reply
 * action is chosen by which activity asked.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.ViewMealRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class MealRecordUploadService extends MainService {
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

		// Runs the uploads on this worker thread before the single result is broadcast.
		boolean test =uploadData(parcelables);

		// ★ Return Result
		resultIntent.putExtra("result", test);
		sendBroadcast(resultIntent);
	} // end onHandleIntent()

	/**
	 * The return value follows the last record whose code was 0 or 1. A later 1 resets it to false
	 * even after earlier successes, and any other code leaves it unchanged. An empty array returns
	 * false. Any exception, including a null array, stops the loop and returns false, though rows
	 * already updated stay updated.
	 */
	public boolean uploadData(Parcelable[] fs) {
		boolean uploadsuccess = false;
		try {
			for (int i = 0; i < fs.length; i++) {
				MealRecord mealRecord = (MealRecord) fs[i];

				// Each Part call is indexed 0 to 2. A null slot means no picture, and that image
				// is then left out of the request.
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

				// The meal type is stored as text. If it is not numeric, this throws and the whole
				// upload returns false.
				int mealType = Integer.valueOf(mealRecord.getMealType());
				String mealTime = "";
				// A time with fewer than three colon-separated parts gets seconds appended, so
				// "08:30" becomes date + "T08:30:" + the current second. A full "08:30:15" is used
				// as is.
				if (mealRecord.getMealTime().split(":").length < 3) {
					GetDateTimeUtil util = new GetDateTimeUtil();
					mealTime = mealRecord.getMealDate() + "T"
							+ mealRecord.getMealTime() + ":"
							+ util.getSecond();
				} else {
					mealTime = mealRecord.getMealDate() + "T"
							+ mealRecord.getMealTime();
				}
				String mealmemo = mealRecord.getMemo();
				int mealId = mealRecord.getServerId();
				String methodName = "UploadMeal";

				SoapObject request = new SoapObject("http://tempuri.org/", methodName);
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
				PropertyInfo propInfoTime = new PropertyInfo();
				propInfoTime.setName("mealType");
				propInfoTime.setValue(mealType);
				request.addProperty(propInfoTime);
				// Only images that exist are added, so the server receives just the filled slots
				// among img1 to img9.
				if (mealRecord.getBtImg1() != null) {
					String img1 = "";
					img1 = Base64.encode(mealRecord.getBtImg1());
					request.addProperty("img1", new StringBuffer(img1).toString());
				}
				if (mealRecord.getBtImg2() != null) {
					String img2 = "";
					img2 = Base64.encode(mealRecord.getBtImg2());
					request.addProperty("img2", new StringBuffer(img2).toString());
				}
				if (mealRecord.getBtImg3() != null) {
					String img3 = "";
					img3 = Base64.encode(mealRecord.getBtImg3());
					request.addProperty("img3", new StringBuffer(img3).toString());
				}
				if (mealRecord.getBtImg4() != null) {
					String img4 = "";
					img4 = Base64.encode(mealRecord.getBtImg4());
					request.addProperty("img4", new StringBuffer(img4).toString());
				}
				if (mealRecord.getBtImg5() != null) {
					String img5 = "";
					img5 = Base64.encode(mealRecord.getBtImg5());
					request.addProperty("img5", new StringBuffer(img5).toString());
				}
				if (mealRecord.getBtImg6() != null) {
					String img6 = "";
					img6 = Base64.encode(mealRecord.getBtImg6());
					request.addProperty("img6", new StringBuffer(img6).toString());
				}
				if (mealRecord.getBtImg7() != null) {
					String img7 = "";
					img7 = Base64.encode(mealRecord.getBtImg7());
					request.addProperty("img7", new StringBuffer(img7).toString());
				}
				if (mealRecord.getBtImg8() != null) {
					String img8 = "";
					img8 = Base64.encode(mealRecord.getBtImg8());
					request.addProperty("img8", new StringBuffer(img8).toString());
				}
				if (mealRecord.getBtImg9() != null) {
					String img9 = "";
					img9 = Base64.encode(mealRecord.getBtImg9());
					request.addProperty("img9", new StringBuffer(img9).toString());
				}
				PropertyInfo propInfoMemo = new PropertyInfo();
				propInfoMemo.setName("memo");
				propInfoMemo.setValue(mealmemo);
				request.addProperty(propInfoMemo);

				PropertyInfo clientid = new PropertyInfo();
				clientid.setName("clientID");
				// clientID is always sent as an empty string.
				clientid.setValue("");
				request.addProperty(clientid);

				PropertyInfo pid = new PropertyInfo();
				pid.setName("mealId");
				pid.setValue(mealId);
				request.addProperty(pid);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						110);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				MarshalDate md = new MarshalDate();
				md.register(envelope);
				String strURL = "https://cloud1.service.example/WebService/Diet.asmx";
				String SOAP_ACTION = "http://tempuri.org/UploadMeal";
				HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
						strURL);
				androidHttpTransport.debug = false;
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject sounctions = (SoapObject) envelope.bodyIn;
				// The result is parsed as an integer. Non-numeric text throws and ends the upload
				// with false.
				int uploadmealResult = Integer.valueOf(sounctions.getProperty("UploadMealResult").toString());
				
				// On 0, the server-assigned "serverId" from the response is stored and the update
				// flag is reset to 0 before the row is saved.
				if(uploadmealResult == 0){
	                mealRecord.setServerId(Integer.valueOf(sounctions.getProperty("serverId").toString()));
	                mealRecord.setUpdateFlag(0);
                    dbHelper.updateMealRecord(mealRecord);
				    uploadsuccess = true;
                } else if (uploadmealResult == 1) {
                    uploadsuccess = false;
                }
				
			}
			if (uploadsuccess)
				return true;
		} catch (Exception ex) {
		}
		return false;

	} // end uploadData()

	/**
	 * Shows its text as a short toast. Posting it through mHandler runs it on the thread that ran
	 * onCreate, instead of the worker thread.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		// 工作內容
		public void run() {
			Toast.makeText(MealRecordUploadService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}

}
