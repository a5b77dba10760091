/*
 * Asks the remote member-registration SOAP service to send a verification email for an account,
 * then reports the outcome by broadcast. onHandleIntent reads the "userAccount" extra and hands it
 * to callService. It sends back the returned string under the "result" extra, with action
 * login.SendVerificationEmailService and the default category, so a receiver must match both.
 * callService builds the request from the account and a language code taken from the device
 * locale, makes a blocking SOAP 1.1 call, and returns the text of the
 * SendVerificationEmailV2Result element.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.login;

public class SendVerificationEmailService extends MainService {
    public Handler mHandler;
    public String strMessgae;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    // 最重要 會在intentservice裡面做真正要背景執行的內容
    @Override
    protected void onHandleIntent(Intent intent) {
        String userAccount = intent.getStringExtra("userAccount");
        // callService never throws. Any failure comes back as an empty string, which is broadcast
        // the same way as a real reply.
        String result = callService(userAccount);

        Intent intt = new Intent();
        intt.setAction(login.SendVerificationEmailService);
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        intt.putExtra("result", result);
        sendBroadcast(intt);
    }

    public String callService(String userAccount) {
        // Stays empty unless the call completes and the result element is read, so "" marks every
        // failure, including a null bodyIn or a missing result property.
        String result = "";

        try {
            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SendVerificationEmailV2");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request
            PropertyInfo jobNoPI = new PropertyInfo();
            jobNoPI.setName("userAccount");
            jobNoPI.setValue(userAccount);
            rpc.addProperty(jobNoPI);

            // 取得手機使用的語系
            String strLanguage = "en-us";

            // Country is tested before language, so a device with Thai language and country TW
            // still sends "zh-tw", and "th-th" is chosen only when the country is neither TW nor
            // CN. Any other locale keeps "en-us". Country is read from the resource configuration,
            // but Thai is read from Locale.getDefault(), and the two can differ.
            if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
                strLanguage = "zh-tw";
            } else if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                strLanguage = "zh-cn";
            } else if (Locale.getDefault().getLanguage().equals("th")) {
                strLanguage = "th-th";
            }
            PropertyInfo language = new PropertyInfo();
            language.setName("language");
            language.setValue(strLanguage);
            rpc.addProperty(language);

            // 加入WebService的相關屬性
            // SoapSerializationEnvelope.VER11為將送給WebService的訊息(含SoapObject物件)序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 內部呼叫之WebService是否為.NET所建立的(true:.NET)
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // 傳送日期等格式
            MarshalDate mDate = new MarshalDate();
            mDate.register(envelope);
            // Android呼叫WebService API
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.backend-service.example/WebService/MemberRegister.asmx");
            androidHttpTransport.debug = false;

            // 呼叫WebService的方法,傳入SOAPACTION及SoapSerializationEnvelope物件
            androidHttpTransport.call("http://tempuri.org/" + "SendVerificationEmailV2", envelope);

            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;

            // The reply element is named after the web method with "Result" appended, as a .NET
            // service names it, which is why dotNet is set on the envelope.
            result = resultsXML.getProperty("SendVerificationEmailV2" + "Result").toString();

        } catch (Exception e) {
            // 呼叫webservice發生錯誤

        }

        return result;
    }


}
