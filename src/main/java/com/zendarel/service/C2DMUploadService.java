/*
 * Fetches the device's current Firebase Cloud Messaging registration token and reports it to the
 * UpdateToken operation of a SOAP web service, together with the logged-in user's name and
 * password. The token lookup finishes asynchronously through a Task listener. On success, a new
 * thread runs saveToken so that the network call leaves the listener's thread. The token is stored
 * locally through dbHelper only when the service answers "0". Any failure is printed and then
 * dropped.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class C2DMUploadService extends MainService {

	/**
	 * Created in onCreate with no arguments, so it binds to the looper of the thread that runs
	 * onCreate.
	 */
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		UpdateC2DM();
	}

	private void UpdateC2DM() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						// A failed token fetch ends here with nothing retried or stored, so the
						// next handled intent is the only later attempt.
						if (!task.isSuccessful()) {
							return;
						}

						// Get new FCM registration token
						if(null != task.getResult()) {
							final String token = task.getResult();

							// saveToken runs on its own background thread, since it makes a
							// network call.
							new Thread(new Runnable() {
								public void run() {
									saveToken(token);
								}
							}).start();
						}
					}
				});
	}

	/**
	 * Blocks on the network, so it must not run on the main thread. It needs a stored login: if
	 * getLoginUserInfo gives no user, dereferencing ui throws, and the exception is caught and
	 * printed below.
	 */
	public void saveToken(final String token){
		try{
			
			SoHappyParameter par = new SoHappyParameter();
			UserInfo ui = dbHelper.getLoginUserInfo();
			
			String MethodName = "UpdateToken"; // 連接WebService 方法
			SoapObject request = new SoapObject("http://tempuri.org/",
			MethodName);			
			
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(ui.getUserName());
			request.addProperty(id);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(ui.getUserPwd());
			request.addProperty(password);			
			
			PropertyInfo rid = new PropertyInfo();
			rid.setName("token");
			rid.setValue(token);
			request.addProperty(rid);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Puts ksoap2 in the encoding mode that ASP.NET .asmx services expect for the
			// namespaced body elements.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);			

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://ws.vendor.example/WebService/AndroidDeviceToken.asmx");
			androidHttpTransport.call("http://tempuri.org/UpdateToken", envelope);
		
			SoapObject so = (SoapObject)envelope.bodyIn;
			// Any other result leaves the local record untouched. A reply without this property,
			// or a failed call, ends in the catch instead.
			if(so.getProperty("UpdateTokenResult").toString().equals("0")){ // UpdateTokenResult=0 表示成功
				dbHelper.InsertC2DMRegId(token);
			}			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		

	}	
	

}
