/*
 * Removes this device's stored push registration id from the server. callService reads the id
 * through dbHelper.GetC2DMRegId. If the id is non-empty, it sends the id with the user's
 * credentials to DeleteToken, choosing one of two endpoint paths by the default locale. The result
 * text is broadcast under ServiceName.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteTokenService extends MainService {
	/**
	 * Broadcast action that receivers filter on; it is built from SoHappyParameter.appName.
	 */
	public final static String ServiceName = SoHappyParameter.appName
			+ "_DELETE_TOKEN_SERVICE";

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	protected void onHandleIntent(Intent work) {

		Intent i = new Intent();
		i.setAction(ServiceName);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService());
		sendBroadcast(i);
	}

	private String callService() {
		String serviceResponse = "";
		String SOAP_ACTION = "";

		try {

			// With no stored id, the server is not contacted and "0" is reported.
			if ((dbHelper.GetC2DMRegId() != null)
					&& (dbHelper.GetC2DMRegId().length() > 0)) {

				new SoHappyParameter();

				SOAP_ACTION = "http://tempuri.org/DeleteToken";
				SoapObject request = new SoapObject("http://tempuri.org/",
						"DeleteToken");

				PropertyInfo id = new PropertyInfo();
				id.setName("id");
				id.setValue(userinfo.getUserName());
				request.addProperty(id);

				PropertyInfo password = new PropertyInfo();
				password.setName("password");
				password.setValue(userinfo.getUserPwd());
				request.addProperty(password);

				PropertyInfo token = new PropertyInfo();
				token.setName("token");
				token.setValue(dbHelper.GetC2DMRegId());
				request.addProperty(token);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				new MarshalDate().register(envelope);

				HttpTransportGolden androidHttpTransport = null;

				// Only language zh with country CN selects the first path; every other locale,
				// zh-TW included, uses the second.
				if (Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("CN"))
					androidHttpTransport = new HttpTransportGolden(
							"https://ws.sample-service.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
				else
					androidHttpTransport = new HttpTransportGolden(
							"https://ws.sample-service.example/WebService/AndroidDeviceToken.asmx");

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				serviceResponse = response.getProperty(
						"DeleteToken" + "Result")
						.toString();

			} else
				serviceResponse = "0";

		} catch (Exception e) {
			e.printStackTrace();
			// An empty string here stays distinct from the "0" reported when there is no id.
			serviceResponse = "";
		}

		return serviceResponse;
	}

}
