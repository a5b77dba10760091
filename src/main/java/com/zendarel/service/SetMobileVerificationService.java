/*
 * Sends a phone number and a verification flag for the logged-in user to the SOAP service and
 * broadcasts a result code. onHandleIntent reads the "phone" and "verification" extras, calls
 * SetMobileVerification, and broadcasts the returned string under "result" with action
 * ServiceName. SetMobileVerification adds the user name, password, mobile number and the flag as
 * an integer, then calls the service synchronously. It maps the integer reply to a short string
 * code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class SetMobileVerificationService extends MainService {
    /**
     * Broadcast action for this service's replies. Receivers must register for exactly this
     * string, which is the app name followed by a fixed suffix.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_SET_MOBILE_VERIFICATION_SERVICE";

    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    // 最重要 會在intentservice裡面做真正要背景執行的內容
    @Override
    public void onHandleIntent(Intent intent) {
        String strPhone = intent.getStringExtra("phone");
        // Must hold a decimal integer because it is parsed before the request is sent. A null or
        // non-numeric value, such as "yes", throws, and the broadcast then carries "".
        String strVerification = intent.getStringExtra("verification");
        String result = SetMobileVerification(strPhone, strVerification);

        Intent intt = new Intent();
        intt.setAction(ServiceName);
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        intt.putExtra("result", result);
        sendBroadcast(intt);
    }

    /**
     * Returns "0" to "4" when the server answers one of those values, "1" for any other integer,
     * and "" when the call fails or the reply is not an integer.
     */
    public String SetMobileVerification(String strPhone, String strVerification) {
        String strResult = "";
        try {
            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SetMobileVerification");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request

            PropertyInfo jobNoPI = new PropertyInfo();
            jobNoPI.setName("username");
            jobNoPI.setValue(userinfo.getUserName());
            rpc.addProperty(jobNoPI);

            PropertyInfo passwordPI = new PropertyInfo();
            passwordPI.setName("password");
            passwordPI.setValue(userinfo.getUserPwd());
            rpc.addProperty(passwordPI);

            PropertyInfo mobileNoPI = new PropertyInfo();
            mobileNoPI.setName("mobileNo");
            mobileNoPI.setValue(strPhone);
            rpc.addProperty(mobileNoPI);

            PropertyInfo verificationFlagPI = new PropertyInfo();
            verificationFlagPI.setName("verificationFlag");
            // Sent as an int, not the raw string, so the extra "1" goes out as the number 1.
            verificationFlagPI.setValue(Integer.parseInt(strVerification));
            rpc.addProperty(verificationFlagPI);

            Log.d("SetMobileVerification", "rpc = " + rpc.getName());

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
            androidHttpTransport.call("http://tempuri.org/" + "SetMobileVerification", envelope);

            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;

            // parseInt throws on an empty or non-numeric reply. That lands in the catch and leaves
            // strResult as "".
            int Result = Integer.parseInt(resultsXML.getProperty("SetMobileVerification" + "Result").toString());
            if (Result == 0) {
                strResult = "0";
            } else if (Result == 1) {
                strResult = "1";
            } else if (Result == 2) {
                strResult = "2";
            } else if (Result == 3) {
                strResult = "3";
            } else if (Result == 4) {
                strResult = "4";
            } else {
                strResult = "1";
            }
        } catch (Exception e) {
            // 呼叫webservice發生錯誤
            e.printStackTrace();
        }

        return strResult;
    }
}
