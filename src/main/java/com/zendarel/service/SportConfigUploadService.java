/*
 * Uploads one sport configuration to a SOAP web service and broadcasts whether the server accepted
 * it. onHandleIntent reads the parcelable extra "sportConfigData" and hands it to uploadData. It
 * then broadcasts the boolean outcome as the "result" extra on the
 * SportSet.UploadConfigRecordService action with the default category. uploadData builds an
 * UploadAutoSportConfigRecord request from the credentials in the userinfo field, which this class
 * does not declare, plus seven configuration values, and sends it as a SOAP 1.1 envelope.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SportSet;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;

/**
 * <名稱>:此類別在做上傳運動配置資料
 */
public class SportConfigUploadService extends MainService {

    public SportConfigUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra is read without a null check. A missing extra reaches uploadData as null: the
        // cast passes, the first getter throws, and the broadcast carries false.
        Parcelable parcel = intent.getParcelableExtra("sportConfigData");
        Intent mIntent = new Intent();
        mIntent.setAction(SportSet.UploadConfigRecordService);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // uploadData runs synchronously here, so the broadcast goes out only after the network
        // call has finished or failed.
        mIntent.putExtra("result", uploadData(parcel));
        sendBroadcast(mIntent);
    }

    /**
     * Returns true only when the server's result parses to 0. Example: a result of "0" gives true,
     * while "2" gives false. A non-numeric result, a missing response property, a network error or
     * a wrong parcel type all throw, are caught below, and also give false.
     */
    public boolean uploadData(Parcelable parcel) {
        boolean isSuccess = false;
        try {
            //1.初始化，輸入伺服器的SA,NS參數.
            SportConfig sptConfig = (SportConfig) parcel;
            // The parcel must be a SportConfig. Any other Parcelable makes the cast throw
            // ClassCastException, which ends as a false result.
            int targetFootSteps = sptConfig.getTargetFootSteps();
            int remindInterval = sptConfig.getRemindInterval();
            String remindStartTime = sptConfig.getRemindStartTime();
            String remindEndTime = sptConfig.getRemindEndTime();
            String remindLED = sptConfig.getRemindLED();
            String remindShock = sptConfig.getRemindShock();
            String successiveMeasure = sptConfig.getSuccessiveMeasure();

            SoapObject request = new SoapObject("http://tempuri.org/", "UploadAutoSportConfigRecord"); //建立SoapObject物件
            //2.SoapObject主要屬性設定
            //2-1.加入屬性
            PropertyInfo piId = new PropertyInfo(); //建立PropertyInfo物件上傳使用者帳號
            // These property names are the parameter names of the service method, so renaming one
            // sends a value under a name the server does not read.
            piId.setName("id");//變數名稱
            piId.setValue(userinfo.getUserName());
            request.addProperty(piId);
            PropertyInfo piPassword = new PropertyInfo(); //建立PropertyInfo物件上傳使用者密碼
            piPassword.setName("password");//變數名稱
            piPassword.setValue(userinfo.getUserPwd());
            request.addProperty(piPassword);
            PropertyInfo piTargetFootSteps = new PropertyInfo(); //建立PropertyInfo物件上傳目標步數
            piTargetFootSteps.setName("targetFootSteps");//變數名稱
            piTargetFootSteps.setValue(targetFootSteps);
            request.addProperty(piTargetFootSteps);
            PropertyInfo piRemindInterval = new PropertyInfo(); //建立PropertyInfo上傳提醒時間間隔
            piRemindInterval.setName("remindInterval");//變數名稱
            piRemindInterval.setValue(remindInterval);
            request.addProperty(piRemindInterval);
            PropertyInfo piRemindStartTime = new PropertyInfo(); //建立PropertyInfo上傳開始時間
            piRemindStartTime.setName("remindStartTime");//變數名稱
            piRemindStartTime.setValue(remindStartTime);
            request.addProperty(piRemindStartTime);
            PropertyInfo piRemindEndTime = new PropertyInfo(); //建立PropertyInfo上傳結束時間
            piRemindEndTime.setName("remindEndTime");//變數名稱
            piRemindEndTime.setValue(remindEndTime);
            request.addProperty(piRemindEndTime);
            PropertyInfo piRemindLED = new PropertyInfo(); //建立PropertyInfo上傳提醒發光
            piRemindLED.setName("remindLED");//變數名稱
            piRemindLED.setValue(remindLED);
            request.addProperty(piRemindLED);
            PropertyInfo piRemindShock = new PropertyInfo(); //建立PropertyInfo提醒震動
            piRemindShock.setName("remindShock");//變數名稱
            piRemindShock.setValue(remindShock);
            request.addProperty(piRemindShock);
            PropertyInfo piSuccessiveMeasure = new PropertyInfo(); //建立PropertyInfo連續測量
            piSuccessiveMeasure.setName("successiveMeasure");//變數名稱
            piSuccessiveMeasure.setValue(successiveMeasure);
            request.addProperty(piSuccessiveMeasure);
            // dotNet is set for a .NET-style service. MarshalDate is registered so date values can
            // be serialized, although every property added here is an int or a String.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope);//針對DateTime型別進行Mapping
            //2-2.建立傳輸物件
            HttpTransportGolden mHttpTransportGolden = new HttpTransportGolden("https://cloud1.fitband.example/WebService/Sport.asmx");
            mHttpTransportGolden.debug = false;

            //3.開始連線,寫入參數.
            mHttpTransportGolden.call("http://tempuri.org/UploadAutoSportConfigRecord", envelope);
            // If bodyIn is not a SoapObject, this cast throws and the method returns false.
            SoapObject response = (SoapObject) envelope.bodyIn;
            // Integer.parseInt throws on a non-numeric result, which is likewise caught and
            // reported as false.
            int result = Integer.parseInt(response.getProperty("UploadAutoSportConfigRecordResult").toString());
            //0:上傳成功 其他:上傳失敗
            if (result == 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            // 發生例外時回傳 false
        }
        return isSuccess;
    }

}
