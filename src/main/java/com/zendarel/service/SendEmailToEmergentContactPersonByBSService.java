/*
 * Takes six string extras per intent, normalizes the timestamp, sends the values as a SOAP 1.1
 * call to a blood sugar web service and broadcasts the returned string under the extra "result".
 * onHandleIntent extracts the extras and sends the broadcast. GetResult builds the request, makes
 * the blocking HTTP call on the IntentService worker thread and reads back the single result
 * property. A failed call gives an empty string instead of an exception, so the broadcast is still
 * sent.
 */
package com.zendarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditBloodglucose2;

/**
 * Runs one request per intent on the IntentService worker thread, calls the
 * SendEmailToEmergentContactPersonByBS SOAP method and broadcasts the reply string back to
 * NewOrEditBloodglucose2.
 */
public class SendEmailToEmergentContactPersonByBSService extends
		IntentService {

	/**
	 * IntentService needs a name for its worker thread, and Android creates the service through
	 * this public no-argument constructor.
	 */
	public SendEmailToEmergentContactPersonByBSService()
	{
		super("SendEmailToEmergentContactPersonByBSService");
	}

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
				
		// Each extra is trimmed directly, so all six must be present on the intent.
		String username = requestIntent.getStringExtra("userName").trim();
		// A value shaped yyyy/MM/dd HH:mm becomes yyyy-MM-ddTHH:mm, which splits into two parts on
		// ':' and so gets ':00' appended. A value that already has seconds splits into three parts
		// and is kept as is.
		String date = requestIntent.getStringExtra("date").trim().replace("/","-").replace(" ", "T");
		if(date.split(":").length==2){
			date = date + ":00";
		}
		String language =requestIntent.getStringExtra("language").trim();
		String itemType =requestIntent.getStringExtra("itemType").trim();
		String type =requestIntent.getStringExtra("type").trim();
		String consistency =requestIntent.getStringExtra("consistency").trim();
		
		Intent intent2 = new Intent();
		intent2.setAction(NewOrEditBloodglucose2.SendEmailToEmergentContactPersonByBSService);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		// GetResult runs synchronously, so the broadcast goes out only after the web call has
		// finished or failed.
		intent2.putExtra("result",GetResult(username,
				date,language,itemType,type,consistency));
		sendBroadcast(intent2);
	}

	protected String GetResult(String username,
			String date,String language,String itemType,String type,String consistency){
		// Stays empty unless the response is read, so failure reaches the receiver as an empty
		// string.
		String result = "";
		
		try {
			SoHappyParameter par = new SoHappyParameter();
			// 宣告集構函式
			SoapObject rpc = new SoapObject("http://tempuri.org/", "SendEmailToEmergentContactPersonByBS");

			PropertyInfo proInfo_UserName = new PropertyInfo();
			proInfo_UserName.setName("Username");
			proInfo_UserName.setValue(username);
			rpc.addProperty(proInfo_UserName);

			PropertyInfo proInfo_date = new PropertyInfo();
			proInfo_date.setName("RecordTime");
			proInfo_date.setValue(date);
			rpc.addProperty(proInfo_date);
			
			PropertyInfo proInfo_language = new PropertyInfo();
			proInfo_language.setName("language");
			proInfo_language.setValue(language);
			rpc.addProperty(proInfo_language);
			
			PropertyInfo proInfo_itemType = new PropertyInfo();
			proInfo_itemType.setName("itemType");
			proInfo_itemType.setValue(itemType);
			rpc.addProperty(proInfo_itemType);
			
			PropertyInfo proInfo_type = new PropertyInfo();
			proInfo_type.setName("Type");
			proInfo_type.setValue(type);
			rpc.addProperty(proInfo_type);
			
			PropertyInfo proInfo_consistency = new PropertyInfo();
			proInfo_consistency.setName("Consistency");
			proInfo_consistency.setValue(consistency);
			rpc.addProperty(proInfo_consistency);
			
			// 宣告SoapSerialization
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// 設定SoapSerialization內容
			envelope.bodyOut = rpc;

			// 設定envelope.dotnet
			envelope.dotNet = true;

			// 送出SOAP資料
			envelope.setOutputSoapObject(rpc);

			// 建立HttpTransport
			HttpTransportGolden ht = new HttpTransportGolden("https://api.example/WebService/BloodSugar.asmx");

			// The SOAPAction joins the same namespace and method name used for rpc. After the
			// call, the reply is in envelope.bodyIn.
			ht.call("http://tempuri.org/SendEmailToEmergentContactPersonByBS", envelope);

			// 取得SOAP Result
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The reply carries its value in a property named after the method with Result
			// appended.
			result = resultsRequestSOAP.getProperty(
					"SendEmailToEmergentContactPersonByBS" + "Result").toString();
			Log.i("SendEmailToEmergentContactPersonByBS", "strResult=" + result);

		} catch (Exception e) {

			return result;

		}
		return result;
	}
}
