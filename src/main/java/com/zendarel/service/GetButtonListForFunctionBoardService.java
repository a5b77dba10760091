/*
 * Fetches the function-board button states for the signed-in user from a SOAP service and
 * broadcasts them as a map. Once a reply is read, getButtonList stores the server result code
 * under "result". When that code is "0" and the message is not empty, it parses the message as
 * JSON and copies its "13" entry under key "13". onHandleIntent sends the map as the
 * "ButtonListResult" extra with action MyMainPage.GetButtonListService.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.MyMainPage;

public class GetButtonListForFunctionBoardService extends MainService {
	private final String TAG = "FunctionBoardService";
    public Handler mHandler;

	@Override
    public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
				
    }

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Intent intent = new Intent();
		intent.setAction(MyMainPage.GetButtonListService);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		HashMap<String, String> buttonList = getButtonList();
		// HashMap is Serializable, so the whole map travels in the broadcast as one extra.
		intent.putExtra("ButtonListResult", buttonList);		
		sendBroadcast(intent);
	}	
	
	public HashMap<String, String> getButtonList()//取得功能版按鈕狀態
	{
		// Only the keys "result" and "13" are ever added. If the call fails before a reply is
		// read, the receiver gets an empty map.
		HashMap<String, String> resultArray = new HashMap<String, String>();
		try
        {
			SoapObject request = new SoapObject("http://tempuri.org/",	"GetButtonListForFunctionBoard");
			
			PropertyInfo proInfo = new PropertyInfo();
			// This operation takes the account name under "id", not the "userAccount" name that
			// the history-record calls use.
			proInfo.setName("id");
			proInfo.setValue(userinfo.getUserName());
			request.addProperty(proInfo);
			
			proInfo = new PropertyInfo();
			proInfo.setName("password");
			proInfo.setValue(userinfo.getUserPwd());
			request.addProperty(proInfo);

						
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;			
			envelope.setOutputSoapObject(request);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service.example/WebService/FunctionBoard.asmx");			
			androidHttpTransport.call("http://tempuri.org/GetButtonListForFunctionBoard", envelope);//呼叫後會得到一個SoapObject物件	
			
			SoapObject response = (SoapObject) envelope.bodyIn;
			
			String sendResult = response.getProperty("GetButtonListForFunctionBoard"+ "Result").toString();
			resultArray.put("result", sendResult);
			// For any code other than "0", the map holds only "result".
			if(sendResult.equals("0"))
	        {
				String message = response.getProperty("message").toString();

				// ksoap2 renders an empty element as the text anyType{}, which is not JSON, so
				// parsing is skipped and the map keeps only "result".
				if(!message.equals("anyType{}"))//message為anyType{}時不解析
				{
					JSONObject jsonresult = new JSONObject(message);					
					// getString throws if key "13" is absent, and the map is then returned holding
					// only "result".
					String dnaResult = jsonresult.getString("13");//按鈕狀態
					resultArray.put("13", dnaResult);
					Log.d(TAG, "dnaResult = "+dnaResult);				
				}								
		    }						
			return resultArray;	
			
        }
        catch(Exception e)
        {
        	// The exception is only printed, and the map goes out as far as it was filled.
        	e.printStackTrace();
        }
        
        return resultArray; 		
	}

	
	
}
