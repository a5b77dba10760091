/*
 * Builds a SOAP UpdateMemberPlan request from the first MemberPlan in the incoming intent, sends
 * it to the plan web service, and broadcasts the outcome under the action ServiceName, with the
 * result code as text in the "result" extra. onHandleIntent reads the parcelable array, hands it
 * to newOrUpdateMemberPlan, and broadcasts even when the call failed and the result is empty.
 * Credentials come from the inherited userinfo. Each date-valued field of the plan is parsed from
 * text into a Date so ksoap2 can send it as a date. Exceptions are shown to the user as a Toast
 * posted through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;

public class NewOrUpdateMemberPlanService extends MainService {
	/**
	 * Also the action of the result broadcast, so receivers must filter on this exact string; it
	 * joins the app name with a fixed suffix.
	 */
	public static final String ServiceName =  SoHappyParameter.appName + "_" + "NEW_OR_UPDATE_MEMBER_PLAN_SERVICE";
	/**
	 * Created in onCreate, which Android calls on the main thread, so Runnables posted to it (the
	 * error Toast) run on that thread's looper rather than on the thread handling the request.
	 */
	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null when the extra is missing; newOrUpdateMemberPlan then fails on the array access,
		// and the broadcast carries an empty result.
		Parcelable[] mPar = intent.getParcelableArrayExtra("MemberPlan");
		
		Intent resultIntent = new Intent();
		resultIntent.setAction(ServiceName);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Blocks until the web service answers or fails; the broadcast below is sent in both
		// cases.
		String result = newOrUpdateMemberPlan(mPar);
		resultIntent.putExtra("result", result);
		
		sendBroadcast(resultIntent);
	}
	
	//新建或更新會員計畫書WebService，參數為mPar
	public String newOrUpdateMemberPlan(Parcelable[] mPar) {
		// Stays empty unless the server answers 0, 2 or 4; any other number, a parse failure or
		// any exception returns "".
		String result = "";
		try {
			// Only element 0 is used and later elements are ignored; an empty array throws
			// ArrayIndexOutOfBoundsException, which the outer catch turns into a Toast.
			MemberPlan memberPlan = (MemberPlan) mPar[0];
			
			String METHOD_NAME = "UpdateMemberPlan";		//指定 WebService的命名空間和呼叫的方法名稱
		    SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
		    
		    // Each date field of the plan must match this pattern, including a numeric zone offset
		    // such as +0800; text without the offset fails to parse. Locale.US keeps digit and
		    // symbol handling fixed whatever the device language.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
			
		    //設定欲傳遞的參數
		    //Username
		    PropertyInfo propertyUsername =new PropertyInfo();
		    // The property names added here and below form the request body, so they must match
		    // the parameter names of the UpdateMemberPlan operation.
		    propertyUsername.setName("Username");
		    propertyUsername.setValue(userinfo.getUserName());
		    rpc.addProperty(propertyUsername);
		    //Password
		    PropertyInfo propertyPassword =new PropertyInfo();
		    propertyPassword.setName("Password");
		    propertyPassword.setValue(userinfo.getUserPwd());
		    rpc.addProperty(propertyPassword);
		    //memberPlanId
		    PropertyInfo memberPlanId =new PropertyInfo();
		    memberPlanId.setName("memberPlanId");
		    memberPlanId.setValue(memberPlan.getMemberPlanId());
		    rpc.addProperty(memberPlanId);
		    //age
		    PropertyInfo age =new PropertyInfo();
		    age.setName("age");
		    age.setValue(memberPlan.getAge());
		    rpc.addProperty(age);
		    //gender
		    PropertyInfo gender =new PropertyInfo();
		    gender.setName("gender");
		    gender.setValue(memberPlan.getGender());
		    rpc.addProperty(gender);
		    //height
		    PropertyInfo height =new PropertyInfo();
		    height.setName("height");
		    height.setValue(memberPlan.getHeight());
		    rpc.addProperty(height);
		    //startDate
		    Date sDate = null;
		    try {
		    	// When the text does not parse, the ParseException is only logged and sDate stays
		    	// null, yet the property is still added below, so the request goes out with an
		    	// empty start date instead of failing.
		    	sDate = sdf.parse(memberPlan.getStartDate());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo startDate =new PropertyInfo();
		    startDate.setName("startDate");
		    startDate.setValue(sDate);
		    rpc.addProperty(startDate);
		    //endDate
		    Date eDate = null;
		    try {
		    	eDate = sdf.parse(memberPlan.getEndDate());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo endDate =new PropertyInfo();
		    endDate.setName("endDate");
		    endDate.setValue(eDate);
	    	rpc.addProperty(endDate);
	    	//FtWeight
		    PropertyInfo FtWeight =new PropertyInfo();
		    FtWeight.setName("FtWeight");
		    // The measurement fields from here to TgButtocks are turned into text with
		    // String.valueOf before being added, so they travel as strings, unlike age, gender,
		    // height and the sport fields, which are added as their getters return them.
		    FtWeight.setValue(String.valueOf(memberPlan.getFtWeight()));
		    rpc.addProperty(FtWeight);
		    //TgWeight
		    PropertyInfo TgWeight =new PropertyInfo();
		    TgWeight.setName("TgWeight");
		    TgWeight .setValue(String.valueOf(memberPlan.getTgWeight()));
		    rpc.addProperty(TgWeight);
		    //FtBodyFat
		    PropertyInfo FtBodyFat =new PropertyInfo();
		    FtBodyFat.setName("FtBodyFat");
		    FtBodyFat.setValue(String.valueOf(memberPlan.getFtBodyFat()));
		    rpc.addProperty(FtBodyFat);
		    //TgBodyFat
		    PropertyInfo TgBodyFat =new PropertyInfo();
		    TgBodyFat .setName("TgBodyFat");
		    TgBodyFat .setValue(String.valueOf(memberPlan.getTgBodyFat()));
		    rpc.addProperty(TgBodyFat );
		    //FtWaistline 
		    PropertyInfo FtWaistline =new PropertyInfo();
		    FtWaistline .setName("FtWaistline");
		    FtWaistline.setValue(String.valueOf(memberPlan.getFtWaistline()));
		    rpc.addProperty(FtWaistline );
		    //TgWaistline
		    PropertyInfo TgWaistline =new PropertyInfo();
		    TgWaistline .setName("TgWaistline");
		    TgWaistline .setValue(String.valueOf(memberPlan.getTgWaistline()));
		    rpc.addProperty(TgWaistline);
		    //FtButtocks
		    PropertyInfo FtButtocks =new PropertyInfo();
		    FtButtocks  .setName("FtButtocks");
		    FtButtocks .setValue(String.valueOf(memberPlan.getFtButtocks()));
		    rpc.addProperty(FtButtocks );
		    //TgButtocks
		    PropertyInfo TgButtocks =new PropertyInfo();
		    TgButtocks  .setName("TgButtocks");
		    TgButtocks  .setValue(String.valueOf(memberPlan.getTgButtocks()));
		    rpc.addProperty(TgButtocks );
		    //sportCount
		    PropertyInfo sportCount =new PropertyInfo();
		    sportCount  .setName("sportCount");
		    sportCount  .setValue(memberPlan.getSportCount());
		    rpc.addProperty(sportCount);
		    //sportOneMin
		    PropertyInfo sportOneMin =new PropertyInfo();
		    sportOneMin .setName("sportOneMin");
		    sportOneMin .setValue(memberPlan.getSportOneMin());
		    rpc.addProperty(sportOneMin);
		    //activity
		    PropertyInfo activity =new PropertyInfo();
		    activity .setName("activity");
		    activity .setValue(memberPlan.getActivity());
		    rpc.addProperty(activity);
		    //reducingCalorie
		    PropertyInfo reducingCalorie =new PropertyInfo();
		    reducingCalorie .setName("reducingCalorie");
		    reducingCalorie .setValue(memberPlan.getReducingCalorie());
		    rpc.addProperty(reducingCalorie);
		    //breakfristST
		    Date breakfristST = null;
		    try {
		    	// The breakfast, lunch, dinner and forbidden time windows follow the same
		    	// parse-then-add pattern as startDate: each unparseable value is logged and sent
		    	// as null. Only the property name, here breakfristST, reaches the server, not the
		    	// getter name.
		    	breakfristST = sdf.parse(memberPlan.getBreakfastST());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyBreakfristST =new PropertyInfo();
		    propertyBreakfristST.setName("breakfristST");
		    propertyBreakfristST.setValue(breakfristST);
		    rpc.addProperty(propertyBreakfristST);
		    //breakfristET
		    Date breakfristET = null;
		    try {
		    	breakfristET = sdf.parse(memberPlan.getBreakfastET());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyBreakfristET =new PropertyInfo();
		    propertyBreakfristET.setName("breakfristET");
		    propertyBreakfristET.setValue(breakfristET);
		    rpc.addProperty(propertyBreakfristET);
		    //lunchST
		    Date lunchST = null;
		    try {
		    	lunchST = sdf.parse(memberPlan.getLunchST());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyLunchST =new PropertyInfo();
		    propertyLunchST.setName("lunchST");
		    propertyLunchST.setValue(lunchST);
		    rpc.addProperty(propertyLunchST);
		    //lunchET
		    Date lunchET = null;
		    try {
		    	lunchET = sdf.parse(memberPlan.getLunchET());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyLunchET =new PropertyInfo();
		    propertyLunchET.setName("lunchET");
		    propertyLunchET.setValue(lunchET);
		    rpc.addProperty(propertyLunchET);
		    //dinnerST
		    Date dinnerST = null;
		    try {
		    	dinnerST = sdf.parse(memberPlan.getDinnerST());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyDinnerST =new PropertyInfo();
		    propertyDinnerST.setName("dinnerST");
		    propertyDinnerST.setValue(dinnerST);
		    rpc.addProperty(propertyDinnerST);
		    //dinnerET
		    Date dinnerET = null;
		    try {
		    	dinnerET = sdf.parse(memberPlan.getDinnerET());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyDinnerET =new PropertyInfo();
		    propertyDinnerET.setName("dinnerET");
		    propertyDinnerET.setValue(dinnerET);
		    rpc.addProperty(propertyDinnerET);
		    //forbiddenST1
		    Date forbiddenST1 = null;
		    try {
		    	forbiddenST1 = sdf.parse(memberPlan.getForbiddenST1());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyForbiddenST1 =new PropertyInfo();
		    propertyForbiddenST1.setName("forbiddenST1");
		    propertyForbiddenST1.setValue(forbiddenST1);
		    rpc.addProperty(propertyForbiddenST1);
		    //forbiddenET1
		    Date forbiddenET1 = null;
		    try {
		    	forbiddenET1 = sdf.parse(memberPlan.getForbiddenET1());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyForbiddenET1 =new PropertyInfo();
		    propertyForbiddenET1.setName("forbiddenET1");
		    propertyForbiddenET1.setValue(forbiddenET1);
		    rpc.addProperty(propertyForbiddenET1);
		    //forbiddenST2
		    Date forbiddenST2 = null;
		    try {
		    	forbiddenST2 = sdf.parse(memberPlan.getForbiddenST2());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyForbiddenST2 =new PropertyInfo();
		    propertyForbiddenST2.setName("forbiddenST2");
		    propertyForbiddenST2.setValue(forbiddenST2);
		    rpc.addProperty(propertyForbiddenST2);
		    //forbiddenET2
		    Date forbiddenET2 = null;
		    try {
		    	forbiddenET2 = sdf.parse(memberPlan.getForbiddenET2());
		    } catch (ParseException pe) {
		    	Log.d("Error : ", "unparseable using" + sdf);
		    }
		    PropertyInfo propertyForbiddenET2 =new PropertyInfo();
		    propertyForbiddenET2.setName("forbiddenET2");
		    propertyForbiddenET2.setValue(forbiddenET2);
		    rpc.addProperty(propertyForbiddenET2);

		    // SOAP 1.1 envelope; dotNet=true makes ksoap2 encode the parameters in the style
		    // ASP.NET web services expect, qualified by the request namespace.
		    SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.bodyOut=rpc;
		    envelope.dotNet=true;
		    envelope.setOutputSoapObject(rpc);			 //設定之前所建立的 SoapObject

			// Registering MarshalDate lets the envelope serialize the java.util.Date values added
			// above as xsd:dateTime, since ksoap2 has no built-in handling for Date values.
			MarshalDate md = new MarshalDate();
			md.register(envelope);
		    
		    HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Plan.asmx");			//建立HttpTransportGolden物件,指定WSDL文件的URL
		    // Keeps the transport from holding copies of the raw request and response XML.
		    ht.debug = false;
		    // The SOAPAction is the namespace plus the method name; a network or HTTP failure
		    // throws here and skips straight to the catch.
		    ht.call("http://tempuri.org/" + METHOD_NAME, envelope);			//使用call方法呼叫WebService方法

		    SoapObject response  = (SoapObject) envelope.bodyIn;
		    // The answer is read from the property named METHOD_NAME plus "Result", that is
		    // UpdateMemberPlanResult; a missing property or non-numeric text throws and ends in
		    // the Toast path.
		    String rvalue = response.getProperty(METHOD_NAME + "Result").toString();
		    // Example: a response of "2" yields result "2", while a response of "3" matches no
		    // branch and leaves result as "".
		    if (Integer.parseInt(rvalue) == 0)	{
		    	result = "0";
		    } else if (Integer.parseInt(rvalue) == 2) {
		    	result = "2";
		    } else if (Integer.parseInt(rvalue) == 4) {
		    	result = "4";
		    }

		} catch (Exception e) {
			// Posted rather than shown directly so Toast.makeText runs on the main looper; the
			// text is the exception's class and message.
			mHandler.post(new DisplayToast(e.toString()));
		}
		
		return result;
	}

	/**
	 * Holds a message and, when run on the handler's thread, shows it as a short Toast tied to
	 * this service's context.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(NewOrUpdateMemberPlanService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
