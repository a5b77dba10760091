/*
 * Requests the user's group list from a SOAP web service and broadcasts it under the
 * GetGroupList_Service action. onHandleIntent passes the incoming "LastUpdated" stamp to
 * callService. callService returns the result code and also writes the group list and the server's
 * new timestamp into that same intent as extras, so the broadcast carries all three. Nothing is
 * stored locally here.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetGroupListService extends MainService {
	public String strMessgae;
	/**
	 * Action of the outgoing broadcast, prefixed with the app name; receivers filter on this
	 * string.
	 */
	public static final String GetGroupList_Service = SoHappyParameter.appName + "_GETGROUPLIST_SERVICE";
	public Handler mHandler;

	@Override
	public void onCreate() {

		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String strLastUpdate = intent.getStringExtra("LastUpdated");
		Intent GetGroupListInfoIntent = new Intent();

		GetGroupListInfoIntent.setAction(GetGroupList_Service);
		GetGroupListInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// callService adds "groupList" and "LastUpdate" to this intent before it returns, so it
		// has to complete before sendBroadcast.
		GetGroupListInfoIntent.putExtra("result", callService(
				GetGroupListInfoIntent, strLastUpdate));

		sendBroadcast(GetGroupListInfoIntent);
	}

	public String callService(Intent intent, String strLastUpdate) {
		String result = "";

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetGroupListV2");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo LastUpdated = new PropertyInfo();
			LastUpdated.setName("LastUpdated");
			LastUpdated.setValue(strLastUpdate);
			request.addProperty(LastUpdated);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Registers the ksoap2 date marshaller on the envelope so date values can be
			// serialised and read back.
			new MarshalDate().register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://webservice.example/WebService/Cheering.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call("http://tempuri.org/"
					+ "GetGroupListV2", envelope);

			SoapObject body = (SoapObject) envelope.bodyIn;

			result = body.getProperty("GetGroupListV2" + "Result").toString();

			// These extras are set whatever the result code is; if a property lookup throws, the
			// exception is swallowed, so result may already hold a code while groupList or
			// LastUpdate is absent from the intent.
			intent.putExtra("groupList",
					body.getProperty("groupList").toString());

			intent.putExtra("LastUpdate",
					body.getProperty("LastUpdate").toString());
		} catch (Exception E) {
		}
		return result;
	}

}
