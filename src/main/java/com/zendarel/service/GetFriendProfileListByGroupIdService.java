/*
 * Fetches the friend profiles of one group from a SOAP web service, writes each profile to the
 * local database and broadcasts the call's result code. onHandleIntent reads the group id and
 * last-update stamp from the incoming intent and passes them to getInfo. It then puts getInfo's
 * return value in the "result" extra of a new broadcast intent. getInfo sends the inherited
 * userinfo credentials with the request. When the service answers "0", it parses the returned XML
 * friend list and hands each entry to the inherited dbHelper.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.UrgNewMainPage;

public class GetFriendProfileListByGroupIdService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent ChangeProfileIntent = new Intent();
		String strGroupIdF = intent.getStringExtra("GroupIdF");
		String strLastUpdate = intent.getStringExtra("LastUpdated");

		ChangeProfileIntent
				.setAction(UrgNewMainPage.UrgePartnerListFragment.GetUrgeFriendProfileService);
		ChangeProfileIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// getInfo finishes before sendBroadcast, so the broadcast carries its final value; an
		// empty string means the call threw before a result was read.
		ChangeProfileIntent.putExtra("result", getInfo(ChangeProfileIntent,
				strGroupIdF, strLastUpdate));

		sendBroadcast(ChangeProfileIntent);
	}

	/**
	 * Returns the service's result string, or "" if the request, the cast of the response body or
	 * the result lookup throws; every exception is caught here and only printed.
	 */
	public String getInfo(Intent ChangeProfileIntent, String strGroupIdF,
			String strLastUpdate) {
		String result = "";
		ArrayList<String> dbDeliverField = new ArrayList<String>();

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetFriendProfileListByGroupId");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setType(PropertyInfo.STRING_CLASS);
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setType(PropertyInfo.STRING_CLASS);
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo groupIdF = new PropertyInfo();
			groupIdF.setName("groupIdF");
			groupIdF.setType(PropertyInfo.STRING_CLASS);
			groupIdF.setValue(strGroupIdF);
			request.addProperty(groupIdF);

			PropertyInfo LastUpdated = new PropertyInfo();
			LastUpdated.setName("LastUpdated");
			LastUpdated.setValue(strLastUpdate);
			request.addProperty(LastUpdated);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 write the properties in the namespace-qualified form that an
			// ASP.NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://webservice.example/WebService/Cheering.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call("http://tempuri.org/"
					+ "GetFriendProfileListByGroupId", envelope);

			SoapObject body = (SoapObject) envelope.bodyIn;

			// The response property is named after the method plus "Result", following the .NET
			// SOAP naming convention.
			result = body.getProperty("GetFriendProfileListByGroupId" + "Result")
					.toString();

			// Only a "0" result leads to parsing; any other code is returned as is and the
			// database is left unchanged.
			if (result.equals("0")) {
				// This one server timestamp is stored with every profile of the batch.
				String strFPUpdateTime = body.getProperty("LastUpdate")
						.toString();
				// The friend list arrives as an XML string whose root holds FriendsProfile
				// elements, each with Username, DisplayName, ProfileImgUrl and JoinState children;
				// if a child is missing, element(...) returns null and getText throws.
				Document doc = DocumentHelper.parseText(body.getProperty(
						"friendProfileList").toString());
				Element patentElm = doc.getRootElement();
				Iterator<Element> iterator = patentElm
						.elements("FriendsProfile").iterator();
				while (iterator.hasNext()) {
					Element element = iterator.next();
					String strEUsername = element.element("Username").getText();
					String strDisplayName = element.element("DisplayName")
							.getText();
					String strProfileImgUrl = element.element("ProfileImgUrl")
							.getText();
					String strJoinState = element.element("JoinState")
							.getText();
					// Each profile is written as soon as it is read, so when a later entry throws,
					// the earlier entries stay stored while result is still returned as "0".
					dbHelper.updateUrgeFriendProfile(strGroupIdF, strEUsername,
							strDisplayName, strProfileImgUrl, strJoinState,
							strFPUpdateTime);
				}
			}

		} catch (Exception E) {
			E.printStackTrace();
		}
		return result;
	}

}
