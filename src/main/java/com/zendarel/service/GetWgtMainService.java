/*
 * Fetches the measurement info HTML from the Measurement web service and broadcasts it under
 * wgt_main.GetWgtMainService. setServiceInfo writes the status to "result" and the HTML to
 * "infohtml" on the intent it is given, so it must run before sendBroadcast. On any error it adds
 * nothing, and the broadcast goes out with no extras.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_main;

public class GetWgtMainService extends MainService {
	public Handler mHandler;
	@Override
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent intentAction = new Intent();
		intentAction.setAction(wgt_main.GetWgtMainService);
		intentAction.addCategory(Intent.CATEGORY_DEFAULT);
		setServiceInfo(intentAction);
		sendBroadcast(intentAction);
	}
	public String setServiceInfo(Intent intent) {
		String strGet="";
		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetMeasureInfo");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("id");
			propertyInfo.setValue(userinfo.getUserName());
			rpc.addProperty(propertyInfo);
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			rpc.addProperty(propertyInfo);

			// Uses a SOAP 1.0 envelope, whereas the other requests in these services use 1.1.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc); 

			HttpTransportGolden hth = new HttpTransportGolden("https://cloud.service.example/WebService/Measurement.asmx");
			hth.call("http://tempuri.org/GetMeasureInfo", envelope);
			SoapObject body = (SoapObject) envelope.bodyIn;
			// The HTML is read before the status, so if measureInfo is missing, neither extra is
			// added.
			strGet = body.getProperty("measureInfo").toString();
			intent.putExtra("result", body.getProperty("GetMeasureInfo" + "Result").toString());
			intent.putExtra("infohtml", strGet);
		}catch(Exception e){

		}
		// Returns the HTML, or "" on failure; onHandleIntent ignores this value and relies only on
		// the extras.
		return strGet;
	}

}
