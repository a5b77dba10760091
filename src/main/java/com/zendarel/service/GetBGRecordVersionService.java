/*
 * Asks the web service operation GetBSRecordVersion for the user's latest record version and, when
 * the reply code is "0", stores the returned Version through dbHelper.addOrUpdateGLUServerVersion.
 * Each handled intent makes one call: onHandleIntent runs getResult, which builds a SOAP 1.1
 * request from the account name and password in userinfo, sends it and reads the reply. Nothing is
 * broadcast back, so the only visible effects are the stored version and the log.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetBGRecordVersionService extends MainService {
    private static final String TAG = "GetBGRecordVerService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getResult();
    }

    /**
     * Builds, sends and reads the request in one pass; any failure along the way ends in the catch
     * block, so the stored version only changes after a complete, successful reply.
     */
    private void getResult() {
        //取得使用者最新GLU Version Code
        try {
            // 準備連線前置作業
            final HttpTransportGolden ht;
            final SoapSerializationEnvelope envelope;
            // 使用SOAP1.1協定建立一個訊封物件
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 初始化SoapObject物件並指定WebService的命名空間與函數名稱
            final SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBSRecordVersion");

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

            // 將Soap Object 設定為 Envelope的傳出物件
            envelope.bodyOut = rpc;

            // 設定是否呼叫的開發的Web Service為
            // 如為.Net開發的Web Service，需設定為true
            envelope.dotNet = true;

            envelope.setOutputSoapObject(rpc);

            // Registering MarshalDate lets the envelope write and read Date values as
            // xsd:dateTime.
            Marshal datemarshal = new MarshalDate();
            datemarshal .register(envelope);

            // 取得連線物件
            ht = new HttpTransportGolden("https://api.health-records.example/WebService/BloodSugar.asmx");
            ht.debug = false;
            // 呼叫WebService中對應的函數
            ht.call("http://tempuri.org/" + "GetBSRecordVersion", envelope);

            // 從envelope.bodyIn取得回傳值，回傳的資料格式為SoapObject
            final SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            // The reply field is named after the operation plus "Result"; ksoap2's getProperty
            // throws if the reply lacks it, which sends control to the catch block.
            final String strResult = resultRequestSOAP.getProperty("GetBSRecordVersion" + "Result").toString();

            Log.i(TAG, "result =" + strResult);
            // Only "0" is treated as success; any other code leaves the stored version as it was.
            if(strResult.equals("0")){
                String newVersion = resultRequestSOAP.getProperty("Version").toString();
                dbHelper.addOrUpdateGLUServerVersion(newVersion);
            }
        } catch (Exception e) {
            // Network errors, a reply body that is not a SoapObject and missing fields all end
            // here, logged at debug level and swallowed without a broadcast.
            Log.d(TAG, e.toString());
        }

    }
}
