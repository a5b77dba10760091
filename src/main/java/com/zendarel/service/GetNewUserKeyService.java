/*
 * Fetches the user's cloud-registered wristband devices from a SOAP web service, stores each one
 * in the local wristband database, and then broadcasts the outcome. onHandleIntent calls
 * getNewUserKey, which sends the account name and password. On result "0", getNewUserKey parses
 * the returned JSON array into LsDeviceInfo rows. Devices with an empty or "0" PasswordForApp get
 * firmware-derived fields; others get a MAC and password built by deviceIdToMacAddress and
 * passwordLittleEndian. The MAC, password, last-updated and firmware fields are set while parsing
 * and read afterwards for the broadcast, so it carries the values of the last device parsed.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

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

import tw.CalneZa.NewCalneZaGSH420;
import tw.com.lanritro.NewCalneZaRecord;

public class GetNewUserKeyService extends MainService {

	private static final String TAG = "GetNewUserKeyService";
	/**
	 * These four fields are filled while parsing and are never reset here, so they stay empty when
	 * nothing is parsed.
	 */
	private String strMac = "";
	private String strPasswordForApp = "";
	private String strLastUpdated = "";
	private String strFirmwareVersion = "";

	@Override
	public void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent();
		String strFromActivity = "";

		if (intent.hasExtra("FromActivity")) {
			strFromActivity = intent.getStringExtra("FromActivity");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reply action is picked by comparing against NewCalneZaGSH420.class.toString(),
		// which is "class " plus the full name. Any other value, or no extra, replies to
		// NewCalneZaRecord.
		if (strFromActivity.equals(NewCalneZaGSH420.class.toString())) {
			broadcastIntent.setAction(NewCalneZaGSH420.GetNewUserKeyService);
		} else {
			broadcastIntent.setAction(NewCalneZaRecord.GetNewUserKeyService);
		}
		// getNewUserKey runs while this argument is evaluated, before the four putExtra lines
		// below, so those lines copy the fields it has just filled.
		broadcastIntent.putExtra("result", getNewUserKey());
		broadcastIntent.putExtra("macAddress", strMac);
		broadcastIntent.putExtra("passwordForApp", strPasswordForApp);
		broadcastIntent.putExtra("lastUpdated", strLastUpdated);
		broadcastIntent.putExtra("FirmwareVersion", strFirmwareVersion);

		sendBroadcast(broadcastIntent);
	}

	@SuppressWarnings("unchecked")
	private String getNewUserKey() {

		String strResult = "";
		String strJsonCloudKeyData;
		JSONArray jsonArray = null;
		SoapObject objResult = null;

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetNewUserKeyByUserV2");
			PropertyInfo paramsUserName = new PropertyInfo();
			paramsUserName.setName("userAccount");
			paramsUserName.setValue(userinfo.getUserName());
			request.addProperty(paramsUserName);
			paramsUserName = new PropertyInfo();
			paramsUserName.setName("password");
			paramsUserName.setValue(userinfo.getUserPwd());
			request.addProperty(paramsUserName);
			// 包裝成完整的SOAP
			SoapSerializationEnvelope envelope =
					new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);

			HttpTransportGolden androidHttpTransport =
					new HttpTransportGolden("https://ws.sample-site.example/WebService/HistoryRecord.asmx");
			androidHttpTransport.debug = false;
			androidHttpTransport.call("http://tempuri.org/"
					+ "GetNewUserKeyByUserV2", envelope);
			objResult = (SoapObject) envelope.bodyIn;
			// 取得回傳參數
			strResult = objResult
					.getProperty(
							"GetNewUserKeyByUserV2" + "Result")
					.toString();
			Log.d(TAG, "result: " + strResult);
			// Only "0" leads to parsing and storing devices; any other code is returned unchanged,
			// and an exception before this point returns "".
			if (strResult.equals("0")) {
				strJsonCloudKeyData = objResult.getProperty("jsonCloudKeyData")
						.toString();
				Log.d(TAG, "jsonCloudKeyData = " + strJsonCloudKeyData);
				Log.d("bella0826", "jsonCloudKeyData = " + strJsonCloudKeyData);

				JSONTokener jsonParser = new JSONTokener(strJsonCloudKeyData);
				// The parsed value is cast to JSONArray, so a JSON object or other value throws,
				// is caught below, and the method still returns "0".
				jsonArray = (JSONArray) jsonParser.nextValue();
				LsDeviceInfo userWristbandInfo;
				WristbandDatabaseHelper mDbHelper =
						new WristbandDatabaseHelper(this);
				for (int i = 0; i < jsonArray.length(); i++) {
					mDbHelper.deleteUserWristbandDevice();
					JSONObject devItem = jsonArray.getJSONObject(i);
					String deviceID = devItem.getString("DeviceId");
					deviceID = deviceID.toUpperCase();
					String deviceSn = devItem.getString("DeviceSN");
					strMac = devItem.getString("MacAddress");
					strMac = strMac.toUpperCase();
					strPasswordForApp =
							devItem.getString("PasswordForApp"); // type long
					// Replaces the "T" separator with a space and slashes with dashes before the
					// timestamp is stored and broadcast.
					strLastUpdated =
							devItem.getString("newLastUpdated").
									replace("T", " ").replace("/","-");

					String password;
					String broadcastID;
					String modelNumber;
					String type = "";

					// Elements with an empty MacAddress store nothing, but the fields read above
					// still end up in the broadcast.
					if (strMac.length() > 0) {

						if (strPasswordForApp.equals("0")
								|| strPasswordForApp.length() == 0) {
							// strFirmwareVersion is a field, so a null FirmwareVersion keeps the
							// previous device's value (or "" for the first device), which the
							// checks below then normalise.
							if (!devItem.isNull("FirmwareVersion")) {
								strFirmwareVersion =
										devItem.getString("FirmwareVersion");
							}
							if (strFirmwareVersion.length() == 0) {
								strFirmwareVersion = "A882";
							}
							// Only A856, A853, A883, values containing "T0", or values containing
							// "GSH420R" in any case are kept; everything else becomes A882, e.g.
							// "A900" becomes "A882" while "gsh420r-1" stays.
							if (strFirmwareVersion.equals("A856") ||
									strFirmwareVersion.equals("A853") ||
									strFirmwareVersion.toUpperCase().contains(
											"GSH420R") ||
									strFirmwareVersion.equals("A883") ||
									strFirmwareVersion.contains("T0")) {
								//keep the value
							} else {
								strFirmwareVersion = "A882";
							}
							if (!devItem.isNull("Type")) {
								type = devItem.getString("Type");
							}
							// An empty Type defaults to "A5" for A882, A883, A856 and "T0"
							// firmware, so A853 and GSH420R devices keep an empty type.
							if (type.length() == 0 &&
									(strFirmwareVersion.equals("A882") ||
									strFirmwareVersion.equals("A883") ||
									strFirmwareVersion.equals("A856") ||
									strFirmwareVersion.contains("T0"))) {
								type = "A5";
							}
							userWristbandInfo = new LsDeviceInfo();
							userWristbandInfo.setDeviceId(deviceID);
							userWristbandInfo.setDeviceSn(deviceSn);
							userWristbandInfo.setDeviceName(type);
							userWristbandInfo.setMacAddress(strMac);
							// In this branch the MAC address is also stored as the password and
							// the broadcast ID.
							userWristbandInfo.setPassword(strMac);
							userWristbandInfo.setDeviceType("04");
							userWristbandInfo.setBroadcastID(
									strMac);
							userWristbandInfo.setModelNumber(type);
							userWristbandInfo.setSoftwareVersion("B0");
							userWristbandInfo.setHardwareVersion(type);
							userWristbandInfo.setFirmwareVersion(
									strFirmwareVersion);
							userWristbandInfo.setManufactureName("GSH");
							userWristbandInfo.setSystemId(null);
							mDbHelper.insertUserWristbandInfo(strLastUpdated,
									userWristbandInfo);
						}else {
							// 直接存DeviceId
							long password1 = devItem
									.getLong("PasswordForApp"); // type long
							// The mask keeps the low 32 bits as an unsigned value; toHexString
							// adds no leading zeros, so a value below 0x10000000 gives fewer than
							// eight digits and passwordLittleEndian returns "".
							password =
									Long.toHexString(password1 & 0xffffffffL);
							broadcastID =
									devItem.getString("UserKey").toUpperCase();
							modelNumber = "LS405";

							userWristbandInfo = new LsDeviceInfo();
							userWristbandInfo.setDeviceId(deviceID);
							userWristbandInfo.setDeviceSn(deviceSn);
							userWristbandInfo.setDeviceName("0405A-PEDOMETER");
							userWristbandInfo.setMacAddress(
									deviceIdToMacAddress(deviceID));
							userWristbandInfo.setPassword(
									passwordLittleEndian(password));
							// For a device ID longer than four characters, the password is
							// replaced by the ID from index 4 on, e.g. "ABCD1234" gives "1234";
							// only shorter IDs keep the byte-reversed value.
							if (deviceID.length() > 4) {
								userWristbandInfo.setPassword(deviceID.substring(4,
										userWristbandInfo.getDeviceId().length()));
							}
							userWristbandInfo.setDeviceType("04");
							userWristbandInfo.setBroadcastID(broadcastID);
							userWristbandInfo.setModelNumber(modelNumber);
							userWristbandInfo.setSoftwareVersion("B0");
							userWristbandInfo.setHardwareVersion("A3");
							userWristbandInfo.setFirmwareVersion("2.1");
							userWristbandInfo.setManufactureName("GSH");
							userWristbandInfo.setSystemId(null);
							mDbHelper.insertUserWristbandInfo(strLastUpdated,
									userWristbandInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getNewUserKey error: " + e.toString());
			e.printStackTrace();
		}

		return strResult;
	}

	/**
	 * Takes two-character pairs from the end and joins them with colons, reversing the byte order:
	 * "112233445566" becomes "66:55:44:33:22:11". An odd-length ID loses its first character
	 * ("12345" gives "45:23"), and an empty ID is returned as is.
	 */
	private String deviceIdToMacAddress(String deviceID) {
		String macAddress = deviceID;
		StringBuilder sbMacAddress = new StringBuilder();
		if (deviceID.length() > 0) {
			for (int i = deviceID.length() - 2; i >= 0; i -= 2) {
				if (sbMacAddress.length() == 0) {
					sbMacAddress =
							new StringBuilder(deviceID.substring(i, i + 2));
				} else {
					sbMacAddress.append(":").append(deviceID.substring(i, i + 2));
				}
			}
			macAddress = sbMacAddress.toString();
			Log.d(TAG, "deviceToMacAddress = " + deviceID + "=>" + macAddress);
		}
		return macAddress;
	}

	/**
	 * Reverses the byte order of an eight-digit hex string, e.g. "1a2b3c4d" becomes "4d3c2b1a";
	 * input of any other length yields "".
	 */
	private String passwordLittleEndian(String password) {
		StringBuilder sbTmp = new StringBuilder();
		String tmp = "";

		Log.d(TAG, "input password = " + password);
		if (password.length() == 8) {
			for (int i = 6; i >= 0; i -= 2) {
				sbTmp.append(password.substring(i, i + 2));
			}
		}
		tmp = sbTmp.toString();
		Log.d(TAG, "output password = " + tmp);
		return (tmp);
	}

}
