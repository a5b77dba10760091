/*
 * Downloads blood-pressure records changed since the locally stored server version through
 * SyncBPRecordV2, merges them into the local database, then broadcasts the outcome under the
 * action serviceName. The reply field jsonSyncBP is a JSON array of groups; each group carries a
 * Maxversion and a jsonBlood array of records. For each record, getResult looks up a local record
 * with the same server id: if one exists it is updated in place, otherwise a new row is added. The
 * broadcast carries "result" (the server code, or "3" after any exception) and "version", the
 * Maxversion of the last group read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetBPRecordSyncService extends MainService {
    private static final String TAG = "GetBPRecordSyncService";
    public final static String serviceName = SoHappyParameter.appName + "_GET_BLOOD_PRESSURE_RECORD_SYNC_SERVICE";
    /**
     * Holds the Maxversion of the last group processed; it is overwritten once per group, set to
     * "" after an exception, and left at its previous value (null at first) when the reply has no
     * groups.
     */
    private String jsonVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent t1 = new Intent();
        t1.setAction(serviceName);
        t1.addCategory(Intent.CATEGORY_DEFAULT);
        t1.putExtra("result", getResult());
        t1.putExtra("version", jsonVersion);
        sendBroadcast(t1);
    }

    private String getResult() {
        // Defaults to "3", the code this method also uses for an exception, so a failure before
        // the reply is read reports the same way as a server-side exception.
        String strResult = "3";
        try {
            // 準備連線前置作業
            final HttpTransportGolden ht;
            final SoapSerializationEnvelope envelope;
            // 使用SOAP1.1協定建立一個訊封物件
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 初始化SoapObject物件並指定WebService的命名空間與函數名稱
            final SoapObject rpc = new SoapObject("http://tempuri.org/", "SyncBPRecordV2");

            // 初始化PropertyInfo物件
            PropertyInfo pi = new PropertyInfo();

            // 設定輸入參數名稱(第一參數)
            pi.setName("userAccount");

            // 設定輸入資料(第二參數)
            pi.setValue(userinfo.getUserName());

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);

            // 初始化PropertyInfo物件
            pi = new PropertyInfo();

            // 設定輸入參數名稱(第一參數)
            pi.setName("password");

            // 設定輸入資料(第二參數)
            pi.setValue(userinfo.getUserPwd());

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);

            // 初始化PropertyInfo物件
            pi = new PropertyInfo();

            // 設定輸入參數名稱(第一參數)
            pi.setName("version");

            // 設定輸入資料(第二參數)
            pi.setValue(dbHelper.getBPLastServerVersion());

            // 將pi物件加入rpc物件中
            rpc.addProperty(pi);

            // 將Soap Object 設定為 Envelope的傳出物件
            envelope.bodyOut = rpc;

            // 設定是否呼叫的開發的Web Service為
            // 如為.Net開發的Web Service，需設定為true
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            new MarshalDate().register(envelope);

            // 取得連線物件
            ht = new HttpTransportGolden("https://api.health-records.example/WebService/HistoryRecord.asmx");
            ht.debug = false;

            // 呼叫WebService中對應的函數
            ht.call("http://tempuri.org/" + "SyncBPRecordV2", envelope);

            // 從envelope.bodyIn取得回傳值，回傳的資料格式為SoapObject
            final SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            strResult = resultRequestSOAP.getProperty("SyncBPRecordV2" + "Result").toString();
            // jsonSyncBP is read before the code is checked, so a reply without that field throws
            // and ends as "3" even if the server code was "1".
            String jsonResult  = resultRequestSOAP.getProperty("jsonSyncBP").toString();

            Log.i(TAG, "result = " + strResult);
            Log.i(TAG, "jsonSyncBP = " + jsonResult);

            // Only "0" leads to a merge; "1" and "3" are just logged, and any other code is
            // returned without action.
            if (strResult.equals("0")) {
                // get bp records
                BloodPressureData[] data = dbHelper.getBpRecordArrayByUserName(userinfo.getUserName(), true);

                JSONArray jsonResultArray = new JSONArray(jsonResult);

                for(int i=0;i<jsonResultArray.length();i++){
                    // Each group overwrites jsonVersion, so with groups carrying Maxversion 5 and
                    // then 7 the broadcast version is 7.
                    jsonVersion =jsonResultArray.getJSONObject(i).getString("Maxversion");
                    Log.d(TAG,"jsonVersion: "+jsonVersion);
                    BloodPressureData bpData;

                    String strDate;
                    String strsbp;
                    String strdbp;
                    String strpulse;
                    String textRemark;
                    int iRPDFlag;
                    // Synced records get a fixed mac address string "NULL" and device type "NP"
                    // rather than values from the server.
                    String strMacAddress = "NULL";
                    String strStatus;
                    String strAutoMeasure;
                    String strLastUpdate;
                    String strDeviceType = "NP";
                    int iUpdateFlag = 0;
                    String strUserName = userinfo.getUserName();
                    int serverId;

                    // A group whose jsonBlood is the literal string "[]" is skipped without
                    // parsing; any other value must parse as a JSON array or the whole sync ends
                    // as "3".
                    if(!jsonResultArray.getJSONObject(i).getString("jsonBlood").equals("[]")) {
                        JSONArray jsonBPArray = jsonResultArray.getJSONObject(i).getJSONArray("jsonBlood");
                        Log.i(TAG, "jsonBPArray length: " + jsonBPArray.length());

                        for (int j = 0; j < jsonBPArray.length(); j++) {
                            JSONObject jsonBP = jsonBPArray.getJSONObject(j);
                            Log.i(TAG, "jsonBP: " + jsonBP.toString());

                            String time = jsonBP.getString("RecordTime");

                            // 時間沒有秒數時補上 ":00"
                            if(time.split(":").length<3){
                                strDate = time;
                                strDate = strDate + ":00";
                            }
                            else{
                                strDate = time;
                            }

                            // 收縮壓、舒張壓、脈搏
                            strsbp = jsonBP.getString("Systolic");
                            strdbp = jsonBP.getString("Diastolic");
                            strpulse = jsonBP.getString("Pulse");

                            textRemark = jsonBP.getString("Memo");
                            // getInt throws if BloodPressureID is not numeric, which aborts the
                            // whole sync, including the records after it.
                            serverId = jsonBP.getInt("BloodPressureID");

                            iRPDFlag = 0;
                            // An empty string means no flag and is stored as 0; getInt on "" would
                            // throw, so the check has to run before it.
                            if (!jsonBP.getString("irregularPulseDetectionFlag").equals("")) {
                                iRPDFlag = jsonBP.getInt("irregularPulseDetectionFlag");
                            }

                            strStatus = jsonBP.getString("Status");
                            // Empty Status becomes "A" and empty autoMeasure becomes "N"; any
                            // non-empty value from the server is kept as-is.
                            if (strStatus.equals("")) strStatus = "A";
                            strAutoMeasure = jsonBP.getString("autoMeasure");
                            if (strAutoMeasure.equals("")) strAutoMeasure = "N";

                            strLastUpdate = jsonBP.getString("LastUpdate");

                            bpData = new BloodPressureData(strUserName, strDate, strsbp, strdbp, strpulse,
                                    textRemark, serverId, iUpdateFlag, 0, iRPDFlag, strStatus, strAutoMeasure, strMacAddress, strDeviceType, strLastUpdate);

                            int updateRowId = 0;
                            boolean new_data = true;

                            // Linear search by server id; with no local records (data is null)
                            // every incoming record is treated as new.
                            if(data!=null){
                                for (int k = 0; k < data.length; k++) {
                                    // The first local record with a matching server id supplies
                                    // the row id used for the update, and the search stops there.
                                    if (serverId == data[k].getServerId()) {
                                        new_data = false;
                                        updateRowId = data[k].getRecordId();
                                        break;
                                    }
                                }
                            }

                            // New server ids are inserted; known ones overwrite the local row
                            // found above through its local record id.
                            if (new_data) {
                                dbHelper.addBloodPressure(bpData);
                            } else {
                                dbHelper.updateBpRecord(bpData, updateRowId);
                            }
                        }
                    }

                }

            } else if (strResult.equals("1")) {
                Log.i("GetBPRecordSyncService", "使用者認證失敗");
            } else if (strResult.equals("3")) {
                Log.i("GetBPRecordSyncService", "伺服器發生例外");
            }

        } catch (Exception e) {
            // Any failure, even midway through the merge, reports "3" and clears the version, but
            // rows already written before the failure remain in the database.
            strResult = "3";
            jsonVersion = "";
            Log.i("GetBPRecordSyncService", e.toString());
        }

        return strResult;

    }
}
