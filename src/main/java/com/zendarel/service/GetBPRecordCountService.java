/*
 * Asks the blood-pressure web service how many records exist past the locally stored server
 * version, and broadcasts the answer under the action serviceName. onHandleIntent calls getResult
 * while building the first extra, and getResult fills recordCount and costTime as side effects;
 * the later putExtra calls read those fields, so they must come after it. The broadcast carries
 * "result" (the server code, or "1" after any exception), "recordCount" and "costTime". The
 * request sends the account name and password from userinfo plus the version from
 * dbHelper.getBPLastServerVersion.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetBPRecordCountService extends MainService {

    /**
     * Receivers listen for this action string, which is prefixed with SoHappyParameter.appName.
     */
    public final static String serviceName = SoHappyParameter.appName + "_GET_BLOOD_PRESSURE_RECORD_COUNT_BY_VERSION_SERVICE";
    /**
     * recordCount and costTime are assigned only when the reply code is "0" or "-1"; for any other
     * outcome they keep whatever this instance held before, which is null if nothing was set yet.
     */
    private String recordCount ;
    private String costTime;


    @Override
    protected void onHandleIntent(Intent intent) {
        Intent t1 = new Intent();
        t1.setAction(serviceName);
        t1.putExtra("result", getResult());
        t1.putExtra("recordCount", recordCount);
        t1.putExtra("costTime", costTime);
        sendBroadcast(t1);

    }


    private String getResult() {
        // Starts as "1" so a failure before the reply is read still returns a code; the catch
        // block sets "1" again in case the server code had already been stored.
        String strResult = "1";
        try {
            // 準備連線前置作業
            final HttpTransportGolden ht;
            final SoapSerializationEnvelope envelope;
            // 使用SOAP1.1協定建立一個訊封物件
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 初始化SoapObject物件並指定WebService的命名空間與函數名稱
            final SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBPRecordCountByVersion");

            // 初始化PropertyInfo物件
            PropertyInfo pi = new PropertyInfo();

            // 設定輸入參數名稱(第一參數)
            pi.setName("id");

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
            // The version is read from the database a second time here only for logging.
            Log.d("GetBPRecordCountService","version: "+dbHelper.getBPLastServerVersion());

            // 將Soap Object 設定為 Envelope的傳出物件
            envelope.bodyOut = rpc;

            // 設定是否呼叫的開發的Web Service為
            // 如為.Net開發的Web Service，需設定為true
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            Marshal datemarshal = new MarshalDate();
            datemarshal.register(envelope);

            // 取得連線物件
            ht = new HttpTransportGolden("https://api.health-records.example/WebService/BloodPreasure.asmx");
            ht.debug = false;

            // 呼叫WebService中對應的函數
            ht.call("http://tempuri.org/" + "GetBPRecordCountByVersion", envelope);

            // 從envelope.bodyIn取得回傳值，回傳的資料格式為SoapObject
            final SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // Whatever code the server sends is returned as-is, including values this method does
            // not check below.
            strResult = resultRequestSOAP.getProperty("GetBPRecordCountByVersion" + "Result").toString();

            Log.i("GetBPRecordCountService", "result = " + strResult);
            // Both "0" and "-1" carry the jsonBPCount and jsonBPCost fields; if either is missing,
            // getProperty throws and the result becomes "1".
            if (strResult.equals("0") || strResult.equals("-1")) {
                recordCount = resultRequestSOAP.getProperty("jsonBPCount").toString();
                costTime = resultRequestSOAP.getProperty("jsonBPCost").toString();
            }

        } catch (Exception e) {
            // Any failure, including a missing count field after a "0" reply, is reported as "1".
            strResult = "1";

            Log.i("GetBPRecordCountService", e.toString());
        }

        return strResult;

    }




}
