/*
 * Fetches the meal-type list from the diet web service each time an intent is handled, then
 * broadcasts it to the meal-record screen. onHandleIntent calls getMealTypeInfo, which sends the
 * stored user name, password and current client time as a SOAP request and returns the reply's
 * mealTypes text. The text goes out under the extra "infoxml" with the action constant from
 * NewOrEditMealRecord and the default category, so receivers must filter on both.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditMealRecord;

public class GetMealTypeService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction(NewOrEditMealRecord.GetMealTypeService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // getMealTypeInfo runs to completion before the broadcast is sent. On any failure the
        // extra is the empty string, not null.
        i.putExtra("infoxml", getMealTypeInfo());
        sendBroadcast(i);
    }

    public String getMealTypeInfo() {
        String strResult = "";
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetMealType"); //定義呼叫方法
            PropertyInfo propertyid = new PropertyInfo();
            propertyid.setName("id"); //設置參數的名字
            propertyid.setValue(userinfo.getUserName()); //賦值
            request.addProperty(propertyid);//設置傳遞參數

            PropertyInfo propertypassword = new PropertyInfo();
            propertypassword.setName("password"); //設置參數的名字
            propertypassword.setValue(userinfo.getUserPwd()); //賦值
            request.addProperty(propertypassword);//設置傳遞參數

            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            new GetDateTimeUtil();
            Date nowTime = null;
            try {
                // The text from GetDateTimeUtil must begin in the yyyy/MM/dd HH:mm pattern, and
                // parse ignores any trailing text such as seconds. On a ParseException nowTime
                // stays null and is still sent as clientDataDate.
                nowTime = df.parse(GetDateTimeUtil.getDateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            PropertyInfo propertyClientDateTime = new PropertyInfo();
            propertyClientDateTime.setName("clientDataDate"); //設置參數的名字
            propertyClientDateTime.setValue(nowTime);  //賦值
            request.addProperty(propertyClientDateTime);//設置傳遞參數

            // 110 is ksoap2's SOAP 1.1 version constant.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Marshal datemarshal = new MarshalDate();
            // Registering MarshalDate lets the envelope serialize the Date value held in
            // clientDataDate.
            datemarshal.register(envelope);

            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Diet.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/" + "GetMealType", envelope);

            // Get SOAP result
            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
            // Only mealTypes is read, and the operation's own result code is not checked. Any
            // exception from the call or from this lookup leaves strResult empty.
            strResult = resultRequestSOAP.getProperty("mealTypes").toString();

        } catch (Exception e) {

        }
        return strResult;
    }
}
