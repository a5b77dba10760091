/*
 * Asks the GetGender call for the current user's gender and broadcasts the result code with an
 * isMale extra under ServiceName. getMemberGenderInfo stores isMale in a field, which
 * onHandleIntent reads after the call.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMemberGenderService extends MainService {

	public static final String ServiceName = SoHappyParameter.appName
			+ "_GET_MEMBER_GENDER_SERVICE";

	// called whenever the Service is created for the first time.
	@Override
	public void onCreate() {
		super.onCreate();
	}

	// called every time a client explicitly starts the Service by calling
	// startService().
	@Override
	protected void onHandleIntent(Intent paramIntent) {
		Intent local = new Intent();
		local.setAction(ServiceName);
		local.addCategory(Intent.CATEGORY_DEFAULT);
		// getMemberGenderInfo runs here, before the isMale extra below reads the field it sets.
		local.putExtra("result", getMemberGenderInfo());
		local.putExtra("isMale", isMale);
		sendBroadcast(local);
	}

	/**
	 * Declared after the code that reads it, but instance initializers run at construction, so it
	 * starts as "". It changes only on code "0" and otherwise keeps an earlier call's value.
	 */
	private String isMale = "";

	/*
	 * method: 依user_account、password確認目前使用者性別
	 */
	public String getMemberGenderInfo() {
		String genderResult = "";

		try {
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetGender");
			PropertyInfo userIdPI = new PropertyInfo();
			userIdPI.setName("userAccount");
			userIdPI.setValue(userinfo.getUserName());
			request.addProperty(userIdPI);
			PropertyInfo userPassPI = new PropertyInfo();
			userPassPI.setName("password");
			userPassPI.setValue(userinfo.getUserPwd());
			request.addProperty(userPassPI);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://service.example/WebService/Plan.asmx");
			httpTransport.debug = false;
			// 1.调用WebService
			httpTransport.call("http://tempuri.org/GetGender",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMember = (SoapObject) envelope.bodyIn;
			// Only the codes "0", "2" and "4" are passed through, and only "0" also reads isMale.
			String serverResult = jsonMember.getProperty("GetGender" + "Result").toString();

			// any other server code yields an empty result
			switch (serverResult) {
			case "0":
				genderResult = "0";
				isMale = jsonMember.getProperty("isMale").toString();
				break;
			case "2":
				genderResult = "2";
				break;
			case "4":
				genderResult = "4";
				break;
			}

		} catch (Exception e) {
			// An exception leaves genderResult empty, or at "0" if it comes from reading isMale
			// after the code was set.
			e.printStackTrace();
		}

		return genderResult;
	}
}
