/*
 * Fetches the signed-in user's member plan from a SOAP web service, copies its values into the
 * local database and into a MemberPlan, and broadcasts the result. onHandleIntent builds a fresh
 * MemberPlan full of defaults, then getMemberPlan sends the stored user name and password and
 * reads the numeric result code. Only when that code is 0 does it pass the returned XML text to
 * setData. setData parses each Table0 row, writes profile, weight and serial data through
 * dbHelper, and fills the shared mp field. The broadcast carries the result code under "result"
 * and mp under "data".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;

public class GetMemberPlanService extends MainService {  
	/**
	 * Receivers must register for this exact action string, prefixed with the app name from
	 * SoHappyParameter, to get the result broadcast.
	 */
	public static final String ServiceName = SoHappyParameter.appName + "_GET_MEMBER_PLAN_SERVICE";
	
	/**
	 * Shared by onHandleIntent and setData. It is reset to defaults for each intent, and setData
	 * overwrites it only after a code-0 reply, so receivers see the defaults on any other outcome.
	 */
	public MemberPlan mp;
	
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();	
		
		// onCreate runs on the main thread, so runnables posted to this handler, such as the
		// parse-error toast, run there rather than on the thread that calls setData.
		mHandler = new Handler();  
	}

	@Override
	protected void onHandleIntent(Intent intent) {	
		
		// Rebuilt for every intent so that no values from an earlier request reach this broadcast.
		mp = new MemberPlan(0, "", "", 0, "", "", 0, 0, 0,
				0, 0, 0, 0,
				0, 0, 0,
				0, 0, 0,
				"", "", "", "", "",
				"","","","","");
		
		Intent bCIntent = new Intent();		
		bCIntent.setAction(ServiceName);
		bCIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		// getMemberPlan runs here, before mp is added on the next line, so the "data" extra
		// already holds whatever setData filled in.
		bCIntent.putExtra("result", getMemberPlan());
		bCIntent.putExtra("data", mp);		
		sendBroadcast(bCIntent);			
	}

	/**
	 * getMemberPlan
	 * 
	 * @return "0" : success
	 *         "1", "2" : result code from the server
	 *         "4" : no memberPlan
	 *         ""  : other result or error
	 */
	public String getMemberPlan() {
		String result = ""; 
		
		try {
			// Request for the GetMemberPlan operation, carrying the stored user name and password
			// as the userAccount and password parameters.
			SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetMemberPlan");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			soapObject.addProperty(propertyInfo);

			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());

			soapObject.addProperty(propertyInfo);
 
			// 110 is ksoap2's value for SOAP 1.1, the same as SoapEnvelope.VER11. Setting dotNet
			// makes ksoap2 use the encoding that ASMX services expect.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			// Registers date marshalling on the envelope so xsd:dateTime values map to
			// java.util.Date.
			new MarshalDate().register(envelope);
			
			HttpTransportGolden httpTransportHttps = new HttpTransportGolden("https://cloud.example/WebService/Plan.asmx");
			httpTransportHttps.debug = false;
			httpTransportHttps.call("http://tempuri.org/GetMemberPlan",
					envelope);
	
			SoapObject result_request = (SoapObject) envelope.bodyIn;
			// The result code arrives as text. A non-numeric value throws, is caught below, and
			// the method then returns the empty string.
			int tempResult = Integer.parseInt(result_request.getProperty(
					"GetMemberPlanResult").toString());
								
			Log.i("GetMemberPlanService", "result =" + tempResult);			

			// Only code 0 triggers parsing. Codes 1, 2 and 4 pass through as strings, and any
			// other code leaves result empty. A failure inside setData does not change the
			// returned "0".
			if (tempResult == 0){
				result = "0";			
				setData(result_request.getProperty("memberPlan").toString());
			}else if(tempResult == 4){
				Log.i("GetMemberPlanService", "no memberPlan");
				result = "4";			
			}else if(tempResult==1){				
				result = "1";
			}else if(tempResult==2){
				result = "2";
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void setData(String memberPlan) {
		String StartDate = "";
		String EndDate = "";
		String SportCount = "";
		String SportOneMin = "";
		String ForbiddenST = "";
		String ForbiddenET = "";
		String Activity = "";
		String ReducingCalorie = "";
		String BreakfastST = "";
		String BreakfastET = "";
		String LunchST = "";
		String LunchET = "";
		String DinnerST = "";
		String DinnerET = "";
		String MemberPlanId = "";
		String Age = "";
		String Gender = "";
		String Height = "";
		
		String FtWeight = "";
		String TgWeight = "";
		String CurWeight = "";

		String FtBodyFat = "";
		String TgBodyFat = "";
		String CurBodyFat = "";
	
		String FtWaistline = "";
		String TgWaistline = "";
		String CurWaistline = "";		
		
		String FtButtocks = "";
		String TgButtocks = "";
		String CurButtocks = "";

		String SerialNo = "";
		String UserID = "";
		
		try {
			// An empty payload skips parsing, so mp keeps its defaults while getMemberPlan still
			// reports "0".
			if (!memberPlan.equals("")) {
				Document _doc = DocumentHelper.parseText(memberPlan);
				Element rootNode = _doc.getRootElement();
				// Each Table0 child is processed in turn and updates the database. Because every
				// row overwrites mp, mp ends with the values of the last row.
				List nodes = rootNode.elements("Table0");
				Iterator it = nodes.iterator();
				while (it.hasNext()) {
					Element elm = (Element) it.next();
					
					// Age, gender and height reach the user table only when non-empty, and age is
					// turned into a birthday by CommonFunction.ageToBirthday before it is stored.
					String tempAge = elm.element("Age").getText();
					if(tempAge.length()>0)
						dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), CommonFunction.ageToBirthday(tempAge));
					
					String tempGender = elm.element("Gender").getText();
					if(tempGender.length()>0)
						dbHelper.updateGenderInUserTable(userinfo.getUserName(), tempGender);
					
					String tempHeight = elm.element("Height").getText();
					if(tempHeight.length()>0)
						dbHelper.updateUserHeight(userinfo.getUserName(), tempHeight);
					
					Age = elm.element("Age").getText();
					Gender = elm.element("Gender").getText();
					Height = elm.element("Height").getText();
					
					MemberPlanId = elm.element("MemberPlanId").getText();					
					StartDate = elm.element("StartDate").getText();
					EndDate = elm.element("EndDate").getText();
					SportCount = elm.element("SportCount").getText();
					SportOneMin = elm.element("SportOneMin").getText();
					Activity = elm.element("Activity").getText();
					ReducingCalorie = elm.element("ReducingCalorie").getText();
					
				
					// Tags are read exactly as the service names them. If a tag is missing,
					// dom4j's element() returns null and getText() throws, which ends the whole
					// parse at that point.
					BreakfastST = elm.element("BreakfristST").getText();
					BreakfastET = elm.element("BreakfristET").getText();
					LunchST = elm.element("LunchST").getText();
					LunchET = elm.element("LunchET").getText();
					DinnerST = elm.element("DinnerST").getText();
					DinnerET = elm.element("DinnerET").getText();
					FtWeight = elm.element("FtWeight").getText();
					TgWeight = elm.element("TgWeight").getText();					
										
					// Body-fat values are multiplied by 100: "0.25" gives 0.25f*100 = 25.0, stored
					// as "25.0". "anyType{}" becomes "0" through GetString and then "0.0".
					FtBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element(
							"FtBodyFat").getText()))*100);
					TgBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element(
							"TgBodyFat").getText()))*100);					

					FtWaistline = elm.element("FtWaistline").getText();
					TgWaistline = elm.element("TgWaistline").getText();
					
					FtButtocks = elm.element("FtButtocks").getText();					
					TgButtocks = elm.element("TgButtocks").getText();
					
					ForbiddenST = elm.element("ForbiddenST").getText();
					ForbiddenET = elm.element("ForbiddenET").getText();
					
					// Current measurements pass through GetString so an "anyType{}" value becomes
					// "0" before being saved as a basic weight record and as the user's weight.
					CurWeight = GetString(elm.element("CurWeight").getText());
					CurBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element("CurBodyFat").getText()))*100);
					CurWaistline = GetString(elm.element("CurWaistline").getText());					
					CurButtocks = GetString(elm.element("CurButtocks").getText());
					
					dbHelper.addBasicWeightRecord(userinfo.getUserName(), CurWeight, CurBodyFat, CurWaistline, CurButtocks, "N");
					dbHelper.updateUserWeight(userinfo.getUserName(), CurWeight);
					
					SerialNo = GetString(elm.element("SerialNo").getText());
					dbHelper.updateSerialNo(userinfo.getUserName(), SerialNo);
					
					UserID = elm.element("UserId").getText();
					// The server's UserId is parsed to an int and stored against the local id from
					// userinfo. A non-numeric value throws here, after this row's earlier database
					// writes have already happened.
					dbHelper.updateServerUserID(userinfo.getUserId(), Integer.parseInt(UserID));
					

					// mp is filled only after every database write for this row. A parse failure
					// below therefore leaves the database updated while mp keeps only the fields
					// set before the failing one.
					mp.setAge(Integer.parseInt(Age));
					mp.setGender(Gender);
					mp.setHeight(Height);
					
					mp.setMemberPlanId(Integer.parseInt(MemberPlanId));
					mp.setStartDate(StartDate);
					mp.setEndDate(EndDate);
					mp.setSportCount(Integer.parseInt(SportCount));
					mp.setSportOneMin(Integer.parseInt(SportOneMin));
					mp.setActivity(Integer.parseInt(Activity));
					mp.setReducingCalorie(Integer.parseInt(ReducingCalorie));
					mp.setBreakfastST(BreakfastST);
					mp.setBreakfastET(BreakfastET);
					mp.setLunchST(LunchST);
					mp.setLunchET(LunchET);
					mp.setDinnerST(DinnerST);
					mp.setDinnerET(DinnerET);
					mp.setFtWeight(Float.parseFloat(FtWeight));
					mp.setTgWeight(Float.parseFloat(TgWeight));					
					mp.setCurWeight(Float.parseFloat(CurWeight));
					mp.setFtBodyFat(Float.parseFloat(FtBodyFat));
					mp.setTgBodyFat(Float.parseFloat(TgBodyFat));
					mp.setFtWaistline(Float.parseFloat(FtWaistline));
					mp.setTgWaistline(Float.parseFloat(TgWaistline));
					mp.setFtButtocks(Float.parseFloat(FtButtocks));
					mp.setTgButtocks(Float.parseFloat(TgButtocks));	
					mp.setForbiddenST1(ForbiddenST);
					Log.d("getPlan", "ForbiddenST = "+ ForbiddenST);
					mp.setForbiddenET2(ForbiddenET);									
				}				
			}			
		} catch (DocumentException ex) {
			// XML parse errors are shown as a toast. The toast is posted through mHandler because
			// Toast needs a thread with a Looper.
			mHandler.post(new DisplayToast(ex.toString()));
		}catch (Exception e) {
			// Any other failure, such as a missing tag or a bad number, is only printed, and
			// processing of the remaining rows stops.
			e.printStackTrace();
		}
	}	
	
	/**
	 * Maps the literal text "anyType{}" to "0" and returns every other input unchanged, including
	 * an empty string. A null input throws.
	 */
	public String GetString(String input) {
		String rt = "0";
		if (!(input.equals("anyType{}"))) {
			rt = input;
		}
		return rt;
	}
	
    /**
     * Runnable for mHandler that shows the given text, with the service name appended, as a toast
     * in this service's context.
     */
    private class DisplayToast implements Runnable {    
        String mText;
        
        public DisplayToast(String text){
        	mText = text +" GetMemberPlanService";       	
        }
     
        public void run(){
            Toast.makeText(GetMemberPlanService.this, mText, 2000).show();        
        }
    
    }
	
}
