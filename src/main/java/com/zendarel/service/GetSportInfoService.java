/*
 * Fetches sport information as HTML for the signed-in user and broadcasts it to the sport main
 * page. onHandleIntent builds the broadcast intent first and hands it to getSportInfo. That method
 * calls GetSportInfo with the stored credentials and writes the reply code onto the intent; on
 * code 0 it also writes the infoHtml text. The intent is then sent with SportMainPage's action and
 * the default category.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SportMainPage;

public class GetSportInfoService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate on the main thread, so this Handler runs the Runnables posted to
        // it, such as a DisplayToast, on that thread.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction(SportMainPage.GetSportInfoService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The return value is not needed because the extras are written straight onto i. If the
        // call fails, i is broadcast without them.
        this.getSportInfo(i);
        sendBroadcast(i);
    }

    public String getSportInfo(Intent i) {
        String strResult = "";
        try {
            SoapObject request = new SoapObject(
                    "http://tempuri.org/", "GetSportInfo"); // 設定呼叫方法
            PropertyInfo propertyid = new PropertyInfo();
            propertyid.setName("id"); // 設定參數的名
            propertyid.setValue(userinfo.getUserName()); // 設定參數的值
            request.addProperty(propertyid);// 加入參數
            PropertyInfo propertypassword = new PropertyInfo();
            propertypassword.setName("password"); // 設定參數的名
            propertypassword.setValue(userinfo.getUserPwd()); // 設定參數的值
            request.addProperty(propertypassword);// 加入參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    110);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportGolden ht = new HttpTransportGolden(
                    "https://cloud1.service.example/WebService/Sport.asmx"); // 定義呼叫網站
            ht.call("http://tempuri.org/" + "GetSportInfo", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;// 取回資料

            // 判斷是否有資料
            int serverReturn = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportInfoResult").toString());
            i.putExtra("result", resultsRequestSOAP.getProperty("GetSportInfoResult").toString());
            if (serverReturn == 0) {
                strResult = resultsRequestSOAP.getProperty("infoHtml")
                        .toString();
                // infohtml is added only on code 0, so receivers must treat it as absent for any
                // other code.
                i.putExtra("infohtml", strResult);
            }

        } catch (Exception e) {
        }
        return strResult;
    }

    /**
     * Shows its text as a short Toast with the service as context. Toast needs a thread with a
     * Looper, so this must run on such a thread, for example through mHandler.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(GetSportInfoService.this, mText, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
