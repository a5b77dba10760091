/*
 * Sends a wristband's MAC address, last-updated date, firmware version and type, together with the
 * stored user account and password, to the UpdateWristbandInfoV2 SOAP method, then broadcasts the
 * outcome. onHandleIntent reads the four extras and calls callService. It then sends a broadcast
 * on the NewCalneZaRecord action carrying the returned result, the server's Message and the four
 * input values echoed back. callService fills the strMessgae field as a side effect, so it has to
 * run before that field is read.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewCalneZaRecord;

public class UpdateHRMSmartWristbandService extends MainService{
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the looper of the
     * thread that runs onCreate.
     */
    public Handler mHandler;
    /**
     * Holds the Message text from the last call that got a response. It is never reset, so a
     * failed call leaves whatever an earlier call stored here.
     */
    public String strMessgae;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String strMacAddress = intent.getStringExtra("MacAddress");
        String strCreateDate = intent.getStringExtra("CreateDate");
        String strFirmwareVersion = intent.getStringExtra("FirmwareVersion");
        String strType = intent.getStringExtra("Type");
        Intent intentTmep = new Intent();
        intentTmep.setAction(NewCalneZaRecord.UpdateHRMSmartWristbandService);
        intentTmep.addCategory(Intent.CATEGORY_DEFAULT);
        // Evaluating the result extra runs callService, which sets strMessgae before the next line
        // reads it.
        intentTmep.putExtra("result",callService(intentTmep, strMacAddress, strCreateDate, strFirmwareVersion, strType));
        intentTmep.putExtra("Message", strMessgae);
        intentTmep.putExtra("MacAddress", strMacAddress);
        intentTmep.putExtra("CreateDate", strCreateDate);
        intentTmep.putExtra("FirmwareVersion", strFirmwareVersion);
        intentTmep.putExtra("Type", strType);
        sendBroadcast(intentTmep);
    }

    /**
     * Returns the method's Result property as a string, or an empty string if building, sending or
     * reading the call throws. The intent parameter is not read.
     */
    public String callService(Intent intent, String strMacAddress, String strCreateDate, String strFirmwareVersion, String strType){
        String result = "";

        try {
            SoapObject request = new SoapObject("http://tempuri.org/","UpdateWristbandInfoV2");
            PropertyInfo account = new PropertyInfo();
            account.setName("UserAccount");
            account.setValue(userinfo.getUserName());
            request.addProperty(account);

            PropertyInfo pw = new PropertyInfo();
            pw.setName("Password");
            pw.setValue(userinfo.getUserPwd());
            request.addProperty(pw);

            PropertyInfo CreateDate = new PropertyInfo();
            CreateDate.setName("LastUpdated");
            CreateDate.setValue(strCreateDate);
            request.addProperty(CreateDate);

            PropertyInfo MacAddress = new PropertyInfo();
            MacAddress.setName("MacAddress");
            MacAddress.setValue(strMacAddress);
            request.addProperty(MacAddress);

            // The MAC address is sent a second time as the device ID.
            PropertyInfo DeviceID = new PropertyInfo();
            DeviceID.setName("DeviceID");
            DeviceID.setValue(strMacAddress);
            request.addProperty(DeviceID);

            PropertyInfo mDeviceType = new PropertyInfo();
            mDeviceType.setName("Type");
            mDeviceType.setValue(strType);
            request.addProperty(mDeviceType);

            PropertyInfo FirmwareVersion = new PropertyInfo();
            FirmwareVersion.setName("FirmwareVersion");
            FirmwareVersion.setValue(strFirmwareVersion);
            request.addProperty(FirmwareVersion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            // dotNet switches ksoap2 to the parameter encoding that .NET ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope); // 日期格式要寫才正常

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.vendor-portal.example/WebService/SP.asmx");
            androidHttpTransport.debug = true;
            androidHttpTransport.call("http://tempuri.org/"+"UpdateWristbandInfoV2", envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            result = response.getProperty("UpdateWristbandInfoV2"+ "Result").toString();
            // Read only after the Result line succeeds, so an exception there leaves strMessgae
            // unchanged.
            strMessgae = response.getPropertySafelyAsString("Message");
        } catch (Exception e) {
        }
        return result;
    }
}
