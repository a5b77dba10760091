/*
 * Sends the server ids and update times of the user's local meal records to a SOAP web service,
 * then writes back the meal records it returns, each with up to nine decoded images, and rebuilds
 * their food item lists. onHandleIntent runs downloadData synchronously and broadcasts its status
 * string. That string is "0" after a success code, "1" or "3" for the two error codes handled, and
 * empty otherwise. Each returned entry is inserted or updated according to its Model field. Its
 * food items are stored through DailyFoodInfoDataSource, keyed by the local meal record id.
 * dbHelper, userinfo and par come from MainService.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.ViewMealRecord;
import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

public class DownLoadMealRecordService extends MainService {

	/**
	 * These hold the raw and the used copy of the last jsonMealImage payload; as fields they stay
	 * on the service instance after downloadData returns.
	 */
	private String jsonMealImageRaw;
	private  String jsonMealImage;
	private ArrayList<FoodDataEntity> fde=null;


	public DownLoadMealRecordService() {
		super();
	}

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which Android runs on the main thread, so runnables posted to it,
		// such as DisplayToast, run where a Toast may be shown.
		mHandler = new Handler();
	}

	@Override
	/*
	 * 用此服務來下載使用者的Meal Record資料到SQLite資料庫，並發Broadcast到ui
	 */
	protected void onHandleIntent(Intent intent) {

		// 當Meal Record下載完成後，發廣播通知ViewMealRecord進行資料更新
		Intent doneIntent = new Intent();
		// A receiver in ViewMealRecord must listen for this action and the default category to get
		// the result.
		doneIntent.setAction(ViewMealRecord.DownLoadMealRecordService);
		doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
		String downloadDataResult = downloadData();
		doneIntent.putExtra("result", downloadDataResult);
		sendBroadcast(doneIntent);
	}

	public String downloadData() {
		// This stays empty unless a handled result code arrives, so a network or parse failure
		// before that point yields an empty status.
		String isFinish = "";
		long start = System.currentTimeMillis();
		//收集本機所有Meal Record的ServerId與更新時間，供伺服器比對
		String strId = null;
		String strUpdateDate = null;
		try {
			// Both lists start empty, so a null record array sends two empty strings. Entries are
			// joined with commas in step: three records give "id1,id2,id3" and three matching
			// times, with no trailing comma.
			strId = "";
			strUpdateDate = "";
			MealRecord[] mealRecord = dbHelper.getMealRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
			if (mealRecord != null) {
				for (int i = 0; i < mealRecord.length; i++) {
					strId = strId + mealRecord[i].getServerId();
					if (mealRecord[i].getMealUpdateDate() != null && mealRecord[i].getMealUpdateDate().trim().length() > 0) {
						strUpdateDate = strUpdateDate + mealRecord[i].getMealUpdateDate();
					} else {
						// A record with no update time gets a fixed placeholder timestamp, so both
						// lists keep the same number of entries.
						strUpdateDate = strUpdateDate + "1900-01-01 00:00:00";
					}
					if (i != mealRecord.length - 1) {
						strId += ",";
						strUpdateDate += ",";
					}
				}
			}
		} catch (Exception e) {
			// A failure while reading local records is only logged. The request below is still
			// sent with whatever the lists hold so far.
			Log.i("MealSync",e.toString());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.i("MealSync",sw.toString());
		}

		try {
			Objects.requireNonNull(par);
			Objects.requireNonNull(par);
            // These parameter names are lower-case, unlike those of the heart rate call, and must
            // match what GetDietImageRecordV2 expects.
            SoapObject request = new SoapObject("http://tempuri.org/", "GetDietImageRecordV2");
            PropertyInfo mAccount = new PropertyInfo();              
            mAccount.setName("userAccount");             
            mAccount.setValue(userinfo.getUserName());             
            request.addProperty(mAccount);   
            PropertyInfo mPassword = new PropertyInfo();              
            mPassword.setName("password");             
            mPassword.setValue(userinfo.getUserPwd());             
            request.addProperty(mPassword);   
            PropertyInfo mStrId = new PropertyInfo();              
            mStrId.setName("strId");             
            mStrId.setValue(strId);             
            request.addProperty(mStrId);   
            PropertyInfo mStrUpdateDate = new PropertyInfo();              
            mStrUpdateDate.setName("strUpdateDate");             
            mStrUpdateDate.setValue(strUpdateDate);             
            request.addProperty(mStrUpdateDate);   

    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(envelope);

			Objects.requireNonNull(par);
            HttpTransportGolden transport = new HttpTransportGolden("https://cloud1.records-server.example/WebService/HistoryRecord.asmx");
            transport.debug=false;
			Objects.requireNonNull(par);
			transport.call("http://tempuri.org/GetDietImageRecordV2", envelope);
            SoapObject response = (SoapObject)envelope.bodyIn;   
            // Integer.valueOf throws on a non-numeric result, which jumps to the catch and leaves
            // isFinish empty.
            int result = Integer.valueOf(response.getProperty("GetDietImageRecordV2Result").toString());
            jsonMealImageRaw = response.getProperty("jsonMealImage").toString();
            // The payload is JSON as sent, so an escaped quote or newline in a remark is parsed as such.
            jsonMealImage = jsonMealImageRaw;
            Log.i("MealSync","result =" + result );
            Log.i("MealSync","jsonMealImage=" + jsonMealImage);
        	
        	long getResponseTime = System.currentTimeMillis();
        	Log.i("MealSync",
        			"result jsonMealImage diff=" + (getResponseTime - start) + " mill seconds");
            
            // isFinish is set before parsing starts. If a later entry throws and ends the loop,
            // the caller still gets "0", with only the earlier entries stored.
            if(result == 0){
            	isFinish = "0";
            	JSONArray mealRecordArray=new JSONArray( jsonMealImage );   
            	int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
            	for (int i = 0 ;i < mealRecordArray.length(); i ++ ){
            		Log.i("MealSync"," i =" +i );
            		if (mealRecordArray.getJSONObject(i)!=null){
			            	String mealTypeString = mealRecordArray.getJSONObject(i).getString("Type");
			            	String recordDateString = mealRecordArray.getJSONObject(i).getString("Date");
			            	String recordTimeString = mealRecordArray.getJSONObject(i).getString("Time");
			            	// A time with only hours and minutes gets seconds added, so "HH:mm"
			            	// becomes "HH:mm:00"; a time that already has three parts is kept as
			            	// is.
			            	if(recordTimeString.split(":").length <3){
			            		recordTimeString = recordTimeString +":00";
			            	}			            		
			            	String remarkString = mealRecordArray.getJSONObject(i).getString("Remark");
			            	int serverId = mealRecordArray.getJSONObject(i).getInt("ServerId");
			            	String foodDB = mealRecordArray.getJSONObject(i).getString("FoodDataBase");
			            	String mealUpdateDate = mealRecordArray.getJSONObject(i).getString("UpdateTime");
			            	//mealModel為Insert或Update時才寫入資料庫
			            	String mealModel = mealRecordArray.getJSONObject(i).getString("Model");
			            	String strHeat = mealRecordArray.getJSONObject(i).getString("Heat");
			            	String strCommentId = mealRecordArray.getJSONObject(i).getString("CommentId");
			            	byte[] img1ByteArray = null;
			            	byte[] img2ByteArray = null;
			            	byte[] img3ByteArray = null;
			            	byte[] img4ByteArray = null;
			            	byte[] img5ByteArray = null;
			            	byte[] img6ByteArray = null;
			            	byte[] img7ByteArray = null;
			            	byte[] img8ByteArray = null;
			            	byte[] img9ByteArray = null;

	            			// Each of the nine image fields is Base64-decoded only when it is
	            			// non-empty; an empty field leaves that image null.
	            			if(mealRecordArray.getJSONObject(i).getString("Img1")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img1").length()>0)
			            		img1ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img1"), Base64.DEFAULT);
			            	if(mealRecordArray.getJSONObject(i).getString("Img2")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img2").length()>0)
			            		img2ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img2"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img3")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img3").length()>0)
			            		img3ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img3"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img4")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img4").length()>0)
			            		img4ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img4"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img5")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img5").length()>0)
			            		img5ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img5"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img6")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img6").length()>0)
			            		img6ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img6"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img7")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img7").length()>0)
			            		img7ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img7"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img8")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img8").length()>0)
			            		img8ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img8"), Base64.DEFAULT);
	            			if(mealRecordArray.getJSONObject(i).getString("Img9")!=null &&
	            					mealRecordArray.getJSONObject(i).getString("Img9").length()>0)
			            		img9ByteArray = Base64.decode(mealRecordArray.getJSONObject(i).getString("Img9"), Base64.DEFAULT);
			            
		            	// Both values start at -1 and keep it when their text does not parse; they
		            	// are passed as the last two arguments of the MealRecord constructor.
		            	int heat = -1;
		            	double positionX = -1;
		            	
			            try  
			            {  
			            	positionX = Double.parseDouble(strHeat);
			            }  
			            catch(Exception e)  
			            {  
			            	isFinish="0";
			            }  
			            try  
			            {  
			            	heat = Integer.parseInt(strCommentId);
			            }  
			            catch(Exception e)  
			            {  
			            	isFinish = "0";
			            } 
			            MealRecord tempMealRecord = new MealRecord(userId, mealTypeString, recordDateString, recordTimeString, img1ByteArray, img2ByteArray, img3ByteArray, img4ByteArray, img5ByteArray, img6ByteArray, img7ByteArray, img8ByteArray, img9ByteArray, remarkString, serverId, 0, null, heat, positionX);
			            tempMealRecord.set_foodDataBase(foodDB);
			            long inseData = 0;
			            // Only Insert and Update entries are written. Any other Model leaves
			            // inseData at 0, so the food list below is skipped as well.
			            if(mealModel.equals("Insert")){
			            	 // An empty UpdateTime is not stored on insert, while the Update
			            	 // branch stores it whatever it holds.
			            	 if(mealUpdateDate.length()>0){
			            		 tempMealRecord.setMealUpdateDate(mealUpdateDate);
			            	 }			            	 
				            inseData = dbHelper.addMealRecord(tempMealRecord);			            	
			            }else if (mealModel.equals("Update")){
			            	// The local id is looked up by server id. If the lookup does not give
			            	// a number, parseInt throws and the whole loop stops, so later entries
			            	// are not stored.
			            	String mealRecord = dbHelper.getMealRecordIdByServerId(String.valueOf(serverId)) ;
			            	tempMealRecord.setMealUpdateDate(mealUpdateDate);
			            	tempMealRecord.setMealRecordId(Integer.parseInt(mealRecord));
				            dbHelper.updateMealRecord(tempMealRecord);
				            inseData = Long.parseLong(mealRecord);
			            }
			            // inseData holds the local meal record id from either branch, and that id
			            // ties the food items to their meal.
			            if(inseData > 0){
			            	//同時將該餐餐飲資料取出, 並儲存到 dailyfood
			            	Log.i("MealSync","foodDataBase="+ foodDB + "length"+ foodDB.length());
			            	// The first 12 characters and the last character are cut off, and only
			            	// what lies between is parsed as a JSON array; a 20-character value
			            	// yields characters 12 through 18. A value of 12 characters or fewer
			            	// carries no food list.
			            	if(foodDB.length()>12){
			            		String foodDataBase = foodDB.substring(12,(foodDB.length()-1));
			            		JSONArray foodDataBaseRecordArray= new JSONArray(foodDataBase);
			            		DailyFoodInfoDataSource DailyFoodInfo = new DailyFoodInfoDataSource(this);
			            		ArrayList<DailyFoodInfoEntity> dailyFoodList=new ArrayList<DailyFoodInfoEntity>();
			            		for(int Index=0;Index<foodDataBaseRecordArray.length();Index++){
									DailyFoodInfoEntity Dailyfood = new DailyFoodInfoEntity();
			            			String amountString = foodDataBaseRecordArray.getJSONObject(Index).getString("amount");
			            			String fooditemidString = foodDataBaseRecordArray.getJSONObject(Index).getString("fooditemid");
			            			Dailyfood.setMealQuantity(Float.parseFloat(amountString));
			            			Dailyfood.setFoodNo(Integer.parseInt(fooditemidString));
									Dailyfood.setMealTime(null);
									//食物資料取得
									FoodDataEntity foodData = new FoodDataSource(this).getFoodData(Integer.parseInt(fooditemidString));
									Dailyfood.setMealName(foodData.getFoodName());
									Dailyfood.setMealUnitValue(0);
			            			Dailyfood.setMealUnit(null);
			            			Dailyfood.setMealCal(foodData.getCalory());
			            			Dailyfood.setUser(0);
									dailyFoodList.add(Dailyfood);
								}
								// For Insert the list is stored with InsertAndReplaceDailyFood.
								// For Update the meal's old food items are first deleted by its id
								// and then the new list is inserted.
								if(mealModel.equals("Insert")){
									//檢查是否存在，若存在刪除後再儲存
									DailyFoodInfo.InsertAndReplaceDailyFood(inseData,dailyFoodList);
								}else if (mealModel.equals("Update")){
									DailyFoodInfo.DeleteDailyFoodByMealRecoredId((int)inseData);
									new DailyFoodInfoDataSource(this).InsertAndReplaceDailyFood(inseData,dailyFoodList);
			            		}
			            	}
			            }
		            }
            	}
            }else if (result == 1){
				Log.i("MealSync","使用者認證失敗");
            	isFinish = "1";
            }else if(result == 3){
				Log.i("MealSync","伺服器發生例外");
            	isFinish = "3";
            }
            
    		// The first timing log covers the web call, this one the local parsing and database
    		// work, and the last one the whole method.
    		long finish = System.currentTimeMillis();
        	Log.i("MealSync",
        			"downloadData phone diff=" + (finish - getResponseTime) + " mill seconds");
        	Log.i("MealSync", "total diff=" + (finish - start) + " mill seconds");
        } catch (Exception e) {   
			Log.i("MealSync",e.toString());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.i("MealSync",sw.toString());
        } 

		
		return isFinish;

	}

	/**
	 * Shows its text as a short Toast with the service as context. It must run on a thread with a
	 * Looper, for example by being posted to mHandler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(DownLoadMealRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}

}
