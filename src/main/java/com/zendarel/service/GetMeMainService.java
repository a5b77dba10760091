/*
 * Fetches the home page HTML for the signed-in user from a SOAP home service, caches it in the
 * local database and broadcasts the call's result code under me_main.GetMeMainService.
 * onHandleIntent sends nothing unless the stored user name and password are both non-null and
 * non-empty. getMeMainInfo picks a server language code from the device locale and writes the
 * result extra into the intent it is given.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.me_main;

public class GetMeMainService extends MainService
{
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		try
		{
			if(userinfo.getUserName() != null && userinfo.getUserPwd() != null && 
					userinfo.getUserName().length() > 0 && userinfo.getUserPwd().length() > 0)
			{		
				Intent MeMainInfoIntent = new Intent();

				MeMainInfoIntent.setAction(me_main.GetMeMainService);
				MeMainInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
				getMeMainInfo(MeMainInfoIntent,intent.getStringExtra("ORIENTATION"));

				// The broadcast is sent even when getMeMainInfo failed, in which case it carries
				// no "result" extra.
				sendBroadcast(MeMainInfoIntent);
			}		
		}
		catch(Exception E)
		{
		}	
	}
	
	public void getMeMainInfo(Intent MeMainInfoIntent, String orientation)
	{
		
		try
		{
			new SoHappyParameter();

			SoapObject request = new SoapObject("http://tempuri.org/", "GetNewHomeInfo_v4");

			PropertyInfo userID = new PropertyInfo();
			userID.setName("id");				
			userID.setValue(userinfo.getUserName());	    	
			request.addProperty(userID);

			PropertyInfo userPw = new PropertyInfo();
			userPw.setName("password");				
			userPw.setValue(userinfo.getUserPwd());	    	
			request.addProperty(userPw);

			PropertyInfo language = new PropertyInfo();
			language.setName("language");
			// Locale mapping: zh-TW gives zh-tw, zh-CN gives zh-cn, th gives th-th, and anything
			// else, such as en or zh-HK, gives en-us.
			if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
				language.setValue("zh-tw");		
			else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
				language.setValue("zh-cn");		
			else if(Locale.getDefault().getLanguage().equals("en"))
				language.setValue("en-us");		
			else if(Locale.getDefault().getLanguage().equals("th"))
				language.setValue("th-th");		
			else
				language.setValue("en-us");		
			request.addProperty(language);

			PropertyInfo version = new PropertyInfo();
			version.setName("version");
			version.setValue("4.0");
			request.addProperty(version);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://webservice.example/WebService/Home.asmx");
			androidHttpTransport.call("http://tempuri.org/" + "GetNewHomeInfo_v4",envelope);

			SoapObject body = (SoapObject) envelope.bodyIn;

			String infoHtml = body.getProperty("infoHtml").toString();
			// The cached HTML is replaced only when the response holds real text; an empty element
			// prints as anyType{} and leaves the earlier copy in place.
			if(infoHtml != null && infoHtml.length() > 0 && infoHtml.equals("anyType{}") == false)
			dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MeHtml", infoHtml);

			// The result extra is set last, so any earlier exception leaves the intent without it.
			MeMainInfoIntent.putExtra("result", body.getProperty("GetNewHomeInfo_v4" + "Result").toString());
		}
		catch(Exception E)
		{
		}
	}	
}
