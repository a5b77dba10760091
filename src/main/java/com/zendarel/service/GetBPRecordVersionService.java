/*
 * Fetches the user's latest blood-pressure record version through GetBPRecordVersion and
 * broadcasts it under the action serviceName, without storing it. onHandleIntent calls getResult
 * while building the "result" extra, and getResult sets the version field as a side effect, so the
 * "version" extra must be added after it. The result is the server's code, or "1" if anything
 * throws.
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

public class GetBPRecordVersionService extends MainService {
    public static final  String serviceName = SoHappyParameter.appName + "_GET_BLOOD_PRESSURE_VERSION_SERVICE";

    /**
     * Set only when the reply code is "0"; for any other outcome it keeps the value from an
     * earlier intent handled by this instance, or null.
     */
    private String version;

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
        t1.putExtra("version", version);
        sendBroadcast(t1);

    }

    private String getResult() {
        //取得使用者最新BP Version Code
        String result = "1";
        try {
            // 準備連線前置作業
            final HttpTransportGolden ht;
            final SoapSerializationEnvelope envelope;
            // 使用SOAP1.1協定建立一個訊封物件
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // 初始化SoapObject物件並指定WebService的命名空間與函數名稱
            final SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBPRecordVersion");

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

            Marshal datemarshal = new MarshalDate();
            datemarshal .register(envelope);

            // 取得連線物件
            ht = new HttpTransportGolden("https://api.health-records.example/WebService/BloodPreasure.asmx");
            ht.debug = false;
            // 呼叫WebService中對應的函數
            ht.call("http://tempuri.org/" + "GetBPRecordVersion", envelope);

            // 從envelope.bodyIn取得回傳值，回傳的資料格式為SoapObject
            final SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;

            final String strResult = resultRequestSOAP.getProperty("GetBPRecordVersion" + "Result").toString();

            Log.i("GetBPRecordVersionService", "result =" + strResult);
            // A "0" reply must include a Version field; if it is missing, getProperty throws and
            // the result falls back to "1".
            if(strResult.equals("0")){
                version = resultRequestSOAP.getProperty("Version").toString();
            }

            // Non-"0" codes from the server are passed through unchanged, and in that case version
            // is not touched.
            result = strResult;
        } catch (Exception e) {
            // Network errors, a reply body that is not a SoapObject and missing fields all map to
            // "1" and are logged at debug level.
            result = "1";
            Log.d("GetBPRecordVersionService", e.toString());
        }
        return result;


    }
}
