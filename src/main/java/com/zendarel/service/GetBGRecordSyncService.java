/*
 * Brings the local blood glucose records up to date with the server, starting from the last server
 * version stored on the device. getResult makes a SOAP SyncBSRecord call with the credentials and
 * that version. It gets back a JSON array of entries, each with a Maxversion and a nested
 * jsonSugar array of records. Each record is inserted, or updated when its server id already
 * exists in a local snapshot. After each entry, that entry's version is saved so the next sync
 * starts from it. onHandleIntent then broadcasts the result code together with the last version
 * seen.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.GLU_refresh_swipe_list;

/**
 * 
 * Get Blood Glucose Sync Record Service
 * Synchronizes Blood Glucose records from the server and broadcasts the result and the latest version
 * 
 */

public class GetBGRecordSyncService extends MainService {
    private static final String TAG = "GetBGRecordSyncService";

    /**
     * Holds the Maxversion of the last entry processed. It is set to "" after an exception and
     * left as it was for non-zero results, which means null the first time.
     */
    private String jsonVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {

        Intent statusIntent;

        statusIntent = new Intent();
        statusIntent.setAction(GLU_refresh_swipe_list.GetBGRecordSyncService);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // getResult must run before the next line, because it is what sets jsonVersion.
        statusIntent.putExtra("result", getResult());//return result to intent as string.
        statusIntent.putExtra("version", jsonVersion);//return version to intent as string.
        sendBroadcast(statusIntent);
    }

    private String getResult() {
        String strResult;

        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SyncBSRecord");
            PropertyInfo p1 = new PropertyInfo();
            p1.setName("userAccount");
            p1.setValue(userinfo.getUserName());
            rpc.addProperty(p1);

            PropertyInfo p2 = new PropertyInfo();
            p2.setName("password");
            p2.setValue(userinfo.getUserPwd());
            rpc.addProperty(p2);

            PropertyInfo p3 = new PropertyInfo();
            p3.setName("version");
            p3.setValue(dbHelper.getGLULastServerVersion());
            rpc.addProperty(p3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            MarshalDate marshalDate =new MarshalDate();
            marshalDate.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud.records.example/WebService/HistoryRecord.asmx");
            ht.debug = false;

            ht.call("http://tempuri.org/" + "SyncBSRecord", envelope);

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            strResult   = resultRequestSOAP.getProperty("SyncBSRecord" + "Result").toString();
            String jsonSyncBG = resultRequestSOAP.getProperty("jsonSyncBS").toString();
            Log.i(TAG, "result = " + strResult);
            Log.i(TAG, "jsonSyncBG = " + jsonSyncBG);

            if(strResult.equals("0")) {

				/* get data from db*/
                BloodGlucoseData gluData;
                BloodGlucoseData[] data;

                // The snapshot is taken once, before any entry is processed. Records inserted
                // during this sync are not in it, so a server id that appears in two entries is
                // inserted twice.
                data = dbHelper.getGluRecordArrayByUserName(userinfo.getUserName(), true);
                boolean new_data 	= true;
                int recordId;

                String strDate;
                String jsonglu;
                String textRemark;
                int iServerId;
                int iUpdateFlag = 0;
                int iDeviceDataNO = 0;
                String strStatus;
                String strAutoMeasure;
                String strDeviceType;
                String strLastUpdate;
                // Fixed values for the MAC address, update flag and device data number, since the
                // JSON does not provide them.
                String strMacAddress="NULL";

                String userName;
                JSONArray jsonResultArray = new JSONArray(jsonSyncBG);
                for(int j=0; j<jsonResultArray.length(); j++)
                {
                    jsonVersion 	= jsonResultArray.getJSONObject(j).getString("Maxversion");
                    Log.d(TAG, "jsonVersion: " + jsonVersion);

                    iUpdateFlag = 0;

                    strMacAddress = "NULL";
                    userName = userinfo.getUserName();

                    // An entry whose jsonSugar is "[]" skips the record loop, but its version is
                    // still saved below.
                    if(!jsonResultArray.getJSONObject(j).getString("jsonSugar").equals("[]"))
                    {
                        JSONArray jsonBGArray = new JSONArray(jsonResultArray.getJSONObject(j).getString("jsonSugar"));

                        Log.i(TAG, "jsonBGArray length: " + jsonBGArray.length());

                        for(int i=0; i< jsonBGArray.length(); i++){
                            JSONObject jsonBG = jsonBGArray.getJSONObject(i);
                            Log.i(TAG, "jsonBG: " + jsonBG.toString());

                            strDate = jsonBG.getString("RecordTime"); // 2013-10-10T13:47:15
                            // "2013-10-10T13:47" splits on ':' into 2 parts and becomes
                            // "2013-10-10T13:47:00"; a timestamp that already has seconds gives 3
                            // parts and is kept.
                            if(strDate.split(":").length < 3) {
                                strDate = strDate + ":00"; // sometimes there are no seconds in the timestamp
                            }
                            String measureTime = jsonBG.getString("BSType#");
                            // periods above 16 fall back to 0
                            if(Integer.valueOf(measureTime) > 16) measureTime = "0";
                            jsonglu 	= jsonBG.getString("Consistency");
                            textRemark = jsonBG.getString("Memo");
                            iServerId 		= jsonBG.getInt("BloodSugarID");
                            strStatus = jsonBG.getString("Status");
                            // An empty status defaults to "A", and an empty autoMeasure defaults
                            // to "N".
                            if(strStatus.equals("")) {
                                strStatus += "A";
                            }
                            strAutoMeasure 	= jsonBG.getString("autoMeasure");
                            if(strAutoMeasure.equals("")) {
                                strAutoMeasure += "N";
                            }
                            strDeviceType = "NP";
                            strLastUpdate = jsonBG.getString("LastUpdate");

                            gluData = new BloodGlucoseData(userName, strDate, measureTime, jsonglu, textRemark, iServerId, iUpdateFlag, iDeviceDataNO, strStatus, strAutoMeasure, strMacAddress, strDeviceType, strLastUpdate);

                            // check data with downloading data from server
                            new_data 	= true;
                            recordId    = 0;
                            if(data != null) {
                                // The first local row with the same server id supplies the record
                                // id to update; if there is no match, a new row is added.
                                for(BloodGlucoseData bgData : data) {
                                    if(iServerId == bgData.getServerId() ) {
                                        new_data = false;
                                        recordId = bgData.getRecordId();
                                        break;
                                    }
                                }
                            }
                            if(new_data) {
                                dbHelper.addBloodGlucose(gluData);
                            } else{
                                dbHelper.updateGluRecord(gluData, recordId);
                            }

                        }
                    }

                    // this is to update the latest version on the index table, once the entry's
                    // records are saved
                    dbHelper.addOrUpdateGLUServerVersion(jsonVersion);
                }
            }else if(strResult.equals("1")) {
                Log.i(TAG, "使用者認證失敗");
            }else if(strResult.equals("3")) {
                Log.i(TAG, "伺服器發生例外");
            }

        } catch (Exception e) {
            Log.i(TAG,e.toString());
            // Any exception, including a JSON parse failure, is reported as "3", the same code as
            // a server-side exception, and the broadcast version becomes "".
            strResult = "3";
            jsonVersion = "";
        }

        return strResult;
    }

}
