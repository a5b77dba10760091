/*
 * Downloads the user's starting and target weight figures from the Measurement web service and
 * stores each as a weight record tagged "B" or "T". It then broadcasts a login.GetWeightService
 * action with no extras. The two requests run one after another, and a failure in the first does
 * not stop the second. Errors appear as toasts posted through mHandler, and the broadcast is sent
 * whether or not either request succeeded.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.login;

public class GetWgtBeginService extends MainService {
	/**
	 * Created in onCreate, so the toasts run on the thread that created the service, not on the
	 * one that caught the error.
	 */
	public Handler mHandler;
	@Override
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Begin data is fetched and saved before target data, and each method catches its own
		// errors.
		addBasicWeightData();
		addTargetWeightData();
		Intent intentAction = new Intent();
		intentAction.setAction(login.GetWeightService);
		intentAction.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intentAction);
	}
	public void addBasicWeightData() {
		try {
			new SoHappyParameter();
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBeginingData");
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("id");
            propertyInfo.setValue(userinfo.getUserName());
            rpc.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(userinfo.getUserPwd());
            rpc.addProperty(propertyInfo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
		    
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/Measurement.asmx");

			hth.call("http://tempuri.org/GetBeginingData", envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			// Empty elements become "0" through GetString, so the numeric parse below gets a
			// number.
			String wgt = GetString(body.getProperty("weight").toString());
			// Body fat is scaled by 100, so "0.25" gives 25.0, saved as "25.0". An empty element
			// gives 0.0, which is shortened to "0".
			float temp = Float.valueOf(GetString(body.getProperty("bodyFat").toString())) * 100;
			String sFat = String.valueOf(temp);
			if(sFat.equals("0.0"))
				sFat = "0";
			String sWaistline = GetString(body.getProperty("waistline").toString());
			String sButtocks  = GetString(body.getProperty("buttocks").toString());
			// "B" marks the starting record; addTargetWeightData saves through the same method
			// with "T".
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), wgt, sFat, sWaistline, sButtocks, "B");
		}
		catch(Exception e) {
	       	DisplayToast toast = new DisplayToast(e.toString());
            mHandler.post(toast);
		}
	}
	public void addTargetWeightData() {
		try {
			new SoHappyParameter();
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetTargetData");
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("id");
            propertyInfo.setValue(userinfo.getUserName());
            rpc.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(userinfo.getUserPwd());
            rpc.addProperty(propertyInfo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
		    
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/Measurement.asmx");

			hth.call("http://tempuri.org/GetTargetData", envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			String wgt = GetString(body.getProperty("weight").toString());
			float temp = Float.valueOf(GetString(body.getProperty("bodyFat").toString())) * 100;
			String sFat = String.valueOf(temp);
			if(sFat.equals("0.0"))
				sFat = "0";
			String sWaistline = GetString(body.getProperty("waistline").toString());
			String sButtocks  = GetString(body.getProperty("buttocks").toString());
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), wgt, sFat, sWaistline, sButtocks, "T");
		}
		catch(Exception e) {
	       	DisplayToast toast = new DisplayToast(e.toString());
            mHandler.post(toast);
		}
	}
    /**
     * Maps "anyType{}", the text ksoap2 gives an element with no content, to "0". Any other text,
     * including a blank string, is returned unchanged.
     */
    public String GetString(String strGet){
    	if(strGet.equals("anyType{}"))
    	{
    		strGet = "0";
    	}
    	return strGet;
    }
    /**
     * Shows the exception text as a toast when run on the handler's thread.
     */
    private class DisplayToast implements Runnable
    {
    	String mText;

        public DisplayToast(String text)
        {
            mText = text;
        }

        public void run()
        {
            Toast.makeText(GetWgtBeginService.this, mText, 2000).show();            
        }
    }
}
