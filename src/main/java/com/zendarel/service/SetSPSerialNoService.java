/*
 * Registers a serial number for the logged-in user through the SOAP service and broadcasts the
 * integer code that comes back. onHandleIntent reads the "SerialNo" extra, calls setSPSerialNo,
 * and sends the result as an int extra "result" with action SPApply.SetSPSerialNo, so receivers
 * must read it with getIntExtra. The two Log.i calls mark the start and end of the handling in the
 * log.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPApply;

public class SetSPSerialNoService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    // 最重要 會在intentservice裡面做真正要背景執行的內容
    @Override
    public void onHandleIntent(Intent intent) {
        Log.i("SetSPSerialNoService", "1");
        String sn = intent.getStringExtra("SerialNo");
        int result = setSPSerialNo(sn);

        Intent intt = new Intent();
        intt.setAction(SPApply.SetSPSerialNo);
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        // The extra is an int, not a string as in the other services here. Reading it with
        // getStringExtra yields null.
        intt.putExtra("result", result);
        sendBroadcast(intt);
        Log.i("SetSPSerialNoService", "2");
    }

    /**
     * Returns the server's integer code, or -1 when the call throws or the reply cannot be parsed.
     * A caller cannot tell a server reply of -1 from a local failure.
     */
    public int setSPSerialNo(String sn) {
        // Every assignment to this is non-null, so unboxing it on return cannot throw.
        Integer returncode = -1;

        try {
            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "setSPSerialNumber");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request

            PropertyInfo usernamePI = new PropertyInfo();
            usernamePI.setName("username");
            usernamePI.setValue(userinfo.getUserName());
            rpc.addProperty(usernamePI);

            PropertyInfo passwordPI = new PropertyInfo();
            passwordPI.setName("password");
            passwordPI.setValue(userinfo.getUserPwd());
            rpc.addProperty(passwordPI);

            PropertyInfo snPI = new PropertyInfo();
            snPI.setName("sn");
            snPI.setValue(sn);
            // The request carries username, password and sn, in that order.
            rpc.addProperty(snPI);
            // 加入WebService的相關屬性
            // SoapSerializationEnvelope.VER11為將送給WebService的訊息(含SoapObject物件)序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 內部呼叫之WebService是否為.NET所建立的(true:.NET)
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // 傳送日期等格式
            MarshalDate mDate = new MarshalDate();
            mDate.register(envelope);
            // Android呼叫WebService API
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.backend-service.example/WebService/SP.asmx");
            androidHttpTransport.debug = false;
            // 呼叫WebService的方法,傳入SOAPACTION及SoapSerializationEnvelope物件
            androidHttpTransport.call("http://tempuri.org/" + "setSPSerialNumber", envelope);

            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;
            // The reply text is parsed as a decimal integer, so "12" becomes 12, while "abc" or an
            // empty reply throws and keeps -1.
            returncode = Integer.valueOf(resultsXML.getProperty("setSPSerialNumberResult").toString());
        } catch (Exception e) {
            // 呼叫webservice發生錯誤

        }

        return returncode;
    }
}
