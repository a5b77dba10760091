/*
 * Signs in to a shop portal over SOAP with the stored user name and password, then broadcasts the
 * portal's result code inside the app. onHandleIntent builds the reply Intent first and passes it
 * to callService. callService makes the call and, on success, adds session cookie values from the
 * response headers to that same Intent, so they ride along in the broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import tw.com.lanritro.ShopActivity;

/**
 * @category 利用商城用戶進行登入
 */
public class LoginByPortalService extends MainService {
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	

	//********************** Handle the Intent ***************************
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// 用來傳遞結果的Intent
		Intent resultIntent = new Intent();
		
		// "shopUrl" must be present, or trim throws before anything is broadcast. It should end
		// with "/", because "ws/auth.asmx" is appended directly (base "…/" gives
		// "…/ws/auth.asmx").
		String shopUrl = intent.getStringExtra("shopUrl").trim();
		
		// 設定Action與Category
		resultIntent.setAction(ShopActivity.LoginByPortalService);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Limiting the broadcast to this app's package keeps the result and cookie extras inside
		// the app.
		resultIntent.setPackage(getPackageName());
		// resultIntent is passed in because callService may put cookie extras on it before it is
		// sent.
		String resultstr = callService(resultIntent,shopUrl);

		// Return Result
		resultIntent.putExtra("result", resultstr);
		sendBroadcast(resultIntent);
	} // end onHandleIntent()

	//********************* Handle the Intent ends ***********************
	
	
	/**
	 * @category 呼叫Service，傳入intent及url，回傳service執行結果
	 * @return String
	 */
	public String callService(Intent intent,String shopUrl) {
    	String methodName = "" + "Login" + "";		
		String METHOD_NAME = methodName; 
		String SOAP_ACTION = "http://www.portal.example/" + methodName;
    	// Stays empty if the call or the parsing throws, so the broadcast then carries an empty
    	// "result".
    	String resultExecution = "";
    	
    	new SoHappyParameter();
        try {       	
        	SoapObject request = new SoapObject( "http://www.portal.example/", METHOD_NAME );
        	PropertyInfo q = new PropertyInfo();
        	q.setName("UserName");
        	q.setValue(userinfo.getUserName());        	
        	request.addProperty(q);    
        	PropertyInfo p = new PropertyInfo();
        	p.setName("Password");
        	p.setValue(userinfo.getUserPwd());        	
        	request.addProperty(p);            	    	            	
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	envelope.bodyOut = request;
        	// With dotNet set, ksoap2 writes the parameters as namespace-qualified elements, which
        	// ASMX services expect.
        	envelope.dotNet = true;        
        	envelope.setOutputSoapObject(request);
        	MarshalDate md = new MarshalDate();
    		md.register(envelope);
    		
    		HttpTransportSE ht = new HttpTransportSE(shopUrl+"ws/auth.asmx");    
        	// Passing null adds no request headers. The returned list holds the HTTP response
        	// headers that are scanned for cookies below.
        	List resultList = ht.call(SOAP_ACTION, envelope,null);
        	SoapObject sounctions  = (SoapObject)envelope.bodyIn;
        	// 取得回傳值
        	resultExecution = sounctions.getProperty(METHOD_NAME+"Result").toString();
        	// Only "0" leads to cookie extraction. Any other code is still returned unchanged.
        	if(resultExecution.equals("0")){
        		List<HeaderProperty> headerProperties = resultList;
		        for (HeaderProperty headerProperty: headerProperties) {
		        	String key = headerProperty.getKey();
		        	String value = headerProperty.getValue();
		        	System.out.println(key);
		        	// Each header value is tested for both markers separately, and only the part
		        	// before the first ";" is kept, so "k=v; path=/" becomes "k=v". If several
		        	// headers match, the last one wins, because putExtra overwrites.
		        	if( value.contains("ASPXANONYMOUS")){
		        		String[] ss = value.split(";");
		        		intent.putExtra("Cookie_ASPXANONYMOUS", ss[0]);
		        		
		        	}
		        	if( value.contains("DOTNETNUKE")){
		        		String[] ss = value.split(";");
		        		intent.putExtra("Cookie_DOTNETNUKE", ss[0]);	
		        	}
		        }			   
        		
        		
        	}
        	
        } catch(Exception e) {
        }                     
        // Returns "" whenever any step above threw.
        return resultExecution;
    }
	
	
}
