/*
 * Pulls the temperature-record changes after a given version from the SOAP web service and applies
 * them to the local store. uploadData sends SyncTRRecord with the account, password and version.
 * On result "0" it walks the jsonSyncTR array element by element, applying each element's jsonTR
 * records by Status. It then saves that element's Maxversion to the version table. onHandleIntent
 * broadcasts the result code and the last Maxversion seen to the action named by FROM_ACTIVITY.
 */
package com.meldarix.temperature.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * background service for :SyncTemperatureRecord
 * 
 * 
 */
public class SyncTemperatureRecordService extends TemperatureService {

	public Handler mHandler;
	private static final String TAG = "SyncTemperatureRecordService";
	/**
	 * Holds the Maxversion of the last element processed. It stays "" on a fresh instance if the
	 * reply has no elements or the call fails before the first one, and the broadcast sends it
	 * either way.
	 */
	private String maxVersion = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String userAccount = intent.getStringExtra(BaseActivity.ID);
		String password = intent.getStringExtra(BaseActivity.PASSWORD);
		// The VERSION extra is sent unchanged as the request's Version parameter.
		String version = intent.getStringExtra(BaseActivity.VERSION);

		String result = uploadData(userAccount, password,version);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fromActivity);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("result", result);
		broadcastIntent.putExtra(BaseActivity.VERSION, maxVersion);
		sendBroadcast(broadcastIntent);

	}

	public String uploadData(String userAccount, String password,String version) {
		String returnVaule = "1";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "SyncTRRecord");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("userAccount");
			pi.setValue(userAccount);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(password);
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Version");
			pi.setValue(version);
			request.addProperty(pi);
			
			
		
			Log.i(TAG,"SyncTRRecord request");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			MarshalDate marshal = new MarshalDate();
			marshal.register(envelope);
			
			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);
			// 溝通
			androidHttpTransport.call(getApplicationContext(),"http://tempuri.org/SyncTRRecord", envelope);

			SoapObject response = (SoapObject) envelope.bodyIn;

			Log.i(TAG,response.toString());
			returnVaule = response.getProperty("SyncTRRecord" + "Result").toString();
			// jsonSyncTR is read before the result code is checked; if reading it throws, the
			// server's code is replaced by "1".
			String jsonString = response.getProperty("jsonSyncTR").toString();

			if (returnVaule.equals("0")) {

				// Each outer element pairs a jsonTR string, itself a JSON array of records, with a
				// Maxversion. Example: two elements with Maxversion "5" and "9" apply both record
				// batches in order and leave "9" stored and broadcast.
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {

					if (jsonArray.getJSONObject(i) != null) {
						// 取得上次修改至現在的紀錄
						String jsonData = jsonArray.getJSONObject(i).getString("jsonTR");
						JSONArray jsonArrayData = new JSONArray(jsonData);

						{// 解析上次修改的紀錄
							Context context = getApplicationContext();
							// A new data source is built for each outer element. Writes are not
							// batched, so rows already applied stay written if a later record
							// throws.
							TemperatureRecordDataSource trds = new TemperatureRecordDataSource(context);

							for (int j = 0; j < jsonArrayData.length(); j++) {
								if (jsonArrayData.getJSONObject(j) != null) {

									// The Status rules match the by-date fetch: "U" or "A" upserts
									// by TRId, "D" deletes by TRId, and anything else is ignored.
									if (jsonArrayData.getJSONObject(j).getString("Status").equals("U") || jsonArrayData.getJSONObject(j).getString("Status").equals("A")) {
										TemperatureRecordDataEntity trdbObject = new TemperatureRecordDataEntity();
										trdbObject.setValue(Float.valueOf(jsonArrayData.getJSONObject(j).getString("Degrees")));
										trdbObject.setUnit(Integer.valueOf(jsonArrayData.getJSONObject(j).getString("MeasureUnit")));
										trdbObject.setServerId(Integer.valueOf(jsonArrayData.getJSONObject(j).getString("TRId")));
										trdbObject.setRecordTime(TemperatureRecordDataEntity.convertDateFromServer(jsonArrayData.getJSONObject(j).getString("RecordTime")));
										trdbObject.setMemo((jsonArrayData.getJSONObject(j).getString("Memo")));
										trdbObject.setLocation(Integer.valueOf(jsonArrayData.getJSONObject(j).getString("MeasureType")));
										// Synced rows get update flag 0 and blank device type and
										// MAC address; none of these are read from the record.
										trdbObject.setUpdate(0);
										trdbObject.setAuto(jsonArrayData.getJSONObject(j).getString("autoMeasure"));
										trdbObject.setDeviceType("");
										trdbObject.setMacAddress("");
										
										trdbObject.setStatus(jsonArrayData.getJSONObject(j).getString("Status"));
										trdbObject.setLastUpdate(jsonArrayData.getJSONObject(j).getString("LastUpdate"));

										// check data
										if (trds.checkServerExists(trdbObject.getServerId())) {
											// 更新
											trds.updateTemperatureRecordByServerId(trdbObject);
										} else {
											// 新增
											trds.insertTemperatureRecord(trdbObject);
										}

									} else if (jsonArrayData.getJSONObject(j).getString("Status").equals("D")) {
										// Deleting by server id needs only TRId, so the other
										// fields of a "D" record are never parsed.
										trds.deleteTemperatureRecordByServerId(Integer.valueOf(jsonArrayData.getJSONObject(j).getString("TRId")));
									}
								}
							}

						}

						// 取得最大版號
						maxVersion = jsonArray.getJSONObject(i).getString("Maxversion");

						{// 更新最大版號至db
							
							// The version is saved after this element's records are applied. An
							// exception while applying them leaves the older version stored
							// while the result is "1".
							Context context = getApplicationContext();
							// An empty string from getLastVersions leads to an insert; any other
							// stored value leads to an update with this element's Maxversion.
							TemperatureVersionDataSource versionDs = new TemperatureVersionDataSource(context);
							
							String dbVersion=versionDs.getLastVersions();
							if (dbVersion.equals("")){
								Log.d(TAG,"insert rowVersion"+maxVersion);
								versionDs.insert(maxVersion);
							} else{
								Log.d(TAG,"update rowVersion"+maxVersion);
								versionDs.update(maxVersion);
								
							}
							
							
						}

					}

				}

			}

		} catch (Exception e) {
			// Any failure, including a malformed record or a failed version write, is logged and
			// reported as "1". maxVersion keeps the last value assigned before the failure.
			Log.i(TAG, e.toString());
			returnVaule = "1";
		}

		return returnVaule;

	}

}
