/*
 * Downloads the user's wristband records from a SOAP history service, replaces the stored
 * wristband with each returned device and broadcasts the outcome. callService keeps the fields of
 * the record it is handling in public instance fields. onHandleIntent reads those fields after
 * callService returns and copies them into the broadcast, so the call order matters. Before a
 * device record is built and inserted through WristbandDatabaseHelper, firmware version and type
 * are normalised to a small set of known values.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.utility.MainService;
import com.calrovia.ble.bean.LsDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

public class GetHRMSmartWristbandService extends MainService {
	public String strMessgae;
	/**
	 * These fields are set by callService from each record it reads and then read back by
	 * onHandleIntent; they stay null until a record is read and are not reset between calls.
	 */
	public String strMacAddress;
	public String strDeviceID;
	public String strType;
	public String strLastUpdated;
	public String strFirmwareVersion;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String strLastUpdate = intent.getStringExtra("LastUpdated");
		Intent GetGroupListInfoIntent = new Intent();

		GetGroupListInfoIntent
				.setAction(NewCalneZaRecord.GetHRMSmartWristbandService);
		GetGroupListInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// callService has to run before the putExtra calls below, because it is what sets the
		// device fields they copy.
		GetGroupListInfoIntent.putExtra("result",
				callService(strLastUpdate));
		GetGroupListInfoIntent.putExtra("MacAddress", strMacAddress);
		GetGroupListInfoIntent.putExtra("DeviceID", strDeviceID);
		GetGroupListInfoIntent.putExtra("Type", strType);
		GetGroupListInfoIntent.putExtra("LastUpdated", strLastUpdated);
		GetGroupListInfoIntent.putExtra("FirmwareVersion", strFirmwareVersion);

		sendBroadcast(GetGroupListInfoIntent);
	}

	public String callService(String strLastUpdate) {
		String result = "";

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetWristbandInfoV2");

			PropertyInfo id = new PropertyInfo();
			// This endpoint takes the credentials as UserAccount and Password rather than id and
			// password.
			id.setName("UserAccount");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("Password");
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
			new MarshalDate().register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://webservice.example/WebService/HistoryRecord.asmx");
			// With debug on, ksoap2 keeps the raw request and response text on the transport
			// object.
			androidHttpTransport.debug = true;
			androidHttpTransport.call("http://tempuri.org/"
					+ "GetWristbandInfoV2", envelope);

			SoapObject body = (SoapObject) envelope.bodyIn;

			result = body.getProperty("GetWristbandInfoV2"
					+ "Result").toString();

			if (result.equals("0")) {
				String jsonWristbandInfo = body.getProperty("jsonWristbandInfo")
						.toString();
				// The wristband info is a JSON array string; the cast throws if the payload parses
				// to an object or another value, which ends the call with result already set.
				JSONArray jsonHRMSmartWristbandInfo = (JSONArray) new JSONTokener(
						jsonWristbandInfo).nextValue();

				WristbandDatabaseHelper helper = new WristbandDatabaseHelper(this);

				for (int i = 0; i < jsonHRMSmartWristbandInfo.length(); i++) {

					JSONObject HRMSmartWristbandInfo = jsonHRMSmartWristbandInfo
							.getJSONObject(i);

					// MAC address, device id and type are upper-cased; getString throws if any of
					// the five keys is missing from a record.
					strMacAddress = HRMSmartWristbandInfo
							.getString("MacAddress").toUpperCase();
					strDeviceID = HRMSmartWristbandInfo.getString("DeviceID")
							.toUpperCase();
					strType = HRMSmartWristbandInfo.getString("Type")
							.toUpperCase();
					strLastUpdated = HRMSmartWristbandInfo.getString("LastUpdated");
					strFirmwareVersion = HRMSmartWristbandInfo.getString("FirmwareVersion");

					// The stored wristband is deleted for every record, before the MAC check, so
					// after the loop the table holds only the last record's device, or nothing if
					// that record's MacAddress is empty.
					helper.deleteUserWristbandDevice();

					if (strMacAddress.length() > 0) {

						// Firmware becomes A882 when blank or when it is not A856, A853, A883 or a
						// value containing T0; for example "A853" is kept and "B100" becomes A882.
						if (strFirmwareVersion.length() == 0)
							strFirmwareVersion = "A882";
						if (!(strFirmwareVersion.equals("A856")
								|| strFirmwareVersion.equals("A853")
								|| strFirmwareVersion.equals("A883") || strFirmwareVersion.contains("T0")))
							strFirmwareVersion = "A882";
						// A blank type becomes A5 only when the firmware is A882, A883, A856 or
						// contains T0; with A853 firmware a blank type stays blank.
						if ((strType.length() == 0) && (strFirmwareVersion.equals("A882")
								|| strFirmwareVersion.equals("A883")
								|| strFirmwareVersion.equals("A856")
								|| strFirmwareVersion.contains("T0")))
							strType = "A5";

						// The MAC address also serves as device id, password and broadcast id,
						// while the type fills the name, model number and hardware version.
						LsDeviceInfo info = new LsDeviceInfo();
						info.setDeviceId(strMacAddress);
						info.setDeviceSn("");
						info.setDeviceName(strType);
						info.setMacAddress(strMacAddress);
						info.setPassword(strMacAddress);	// 用mac_address為密碼
						info.setDeviceType("04");			// 手環
						info.setBroadcastID(strMacAddress);	// 用mac_address為廣播ID
						info.setModelNumber(strType);
						info.setSoftwareVersion("B0");
						info.setHardwareVersion(strType);
						info.setFirmwareVersion(strFirmwareVersion);
						info.setManufactureName("GSH");
						info.setSystemId(null);

						// Each device is stored with its own LastUpdated stamp from the server.
						helper.insertUserWristbandInfo(strLastUpdated, info);

					}

				}
			}

		} catch (Exception E) {
			E.printStackTrace();
		}
		return result;
	}

}
