package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Uploads five integer settings for the logged-in user to the measurement SOAP service and
 * broadcasts the reply. The extras are named for the blood pressure, glucose, weight, height and
 * temperature types. onHandleIntent reads the five int extras, each defaulting to 0, and passes
 * them to getResult. It sends the returned string under "result" with action ServiceName.
 * getResult sends the credentials, the five values and nine further fields that are always 0 as
 * parameters of SetUserSettingV4. It then returns the text of that method's result element.
 */
public class SetUserSettingService extends MainService {
    /**
     * Broadcast action for this service's replies. Receivers must register for exactly this
     * string, built from the app name plus a fixed suffix.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_SET_USER_SETTING_SERVICE";

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra is sent to the server as 0, which cannot be told apart from an explicit
        // 0 supplied by the caller.
        int bpType = intent.getIntExtra("bp_type", 0);
        int gluType = intent.getIntExtra("glu_type", 0);
        int weightType = intent.getIntExtra("weight_type", 0);
        int heightType = intent.getIntExtra("height_type", 0);
        int temperatureType = intent.getIntExtra("temperature_type", 0);
        Intent intt = new Intent();
        intt.addCategory(Intent.CATEGORY_DEFAULT);
        intt.setAction(ServiceName);
        // getResult finishes its network call before the broadcast is sent. A failed call
        // therefore still broadcasts, with "404" as the result.
        intt.putExtra("result", getResult(bpType, gluType, weightType,heightType,temperatureType));
        sendBroadcast(intt);
    }

    /**
     * Returns the server's result text, or "404" when anything in the try block throws. A server
     * reply of "404" looks the same to the receiver as a local failure.
     */
    protected String getResult(int bpType, int gluType, int weightType, int heightType, int temperatureType) {
        String returncode = "404";
        try {
            // 建立WebService的SoapObject物件,namespace請參考WebService的WSDL, methodname=WebMethod
            SoapObject rpc = new SoapObject("http://tempuri.org/", "SetUserSettingV4");
            // 加入WebService的呼叫參數
            // PropertyInfo:屬性資訊
            // addProperty(info):將欲呼叫WebService的參數加入html的Request
            PropertyInfo usernamePI = new PropertyInfo();
            usernamePI.setName("id");
            usernamePI.setValue(userinfo.getUserName());
            rpc.addProperty(usernamePI);
            PropertyInfo passwordPI = new PropertyInfo();
            passwordPI.setName("password");
            passwordPI.setValue(userinfo.getUserPwd());
            rpc.addProperty(passwordPI);
            // Parameters go into the request body in the order they are added here, so reordering
            // these calls changes the element order the service receives.
            PropertyInfo SetBloodPressure = new PropertyInfo();
            SetBloodPressure.setName("SetBloodPressure");
            SetBloodPressure.setValue(bpType);
            rpc.addProperty(SetBloodPressure);
            PropertyInfo SetGlucose = new PropertyInfo();
            SetGlucose.setName("SetGlucose");
            SetGlucose.setValue(gluType);
            rpc.addProperty(SetGlucose);
            PropertyInfo SetWeight = new PropertyInfo();
            SetWeight.setName("SetWeight");
            SetWeight.setValue(weightType);
            rpc.addProperty(SetWeight);
            PropertyInfo SetHeight = new PropertyInfo();
            SetHeight.setName("SetHeight");
            SetHeight.setValue(heightType);
            rpc.addProperty(SetHeight);
            PropertyInfo SetTemperature = new PropertyInfo();
            SetTemperature.setName("SetTemperature");
            SetTemperature.setValue(temperatureType);
            rpc.addProperty(SetTemperature);
            // This field and the eight that follow are always sent as 0. Only the five arguments
            // above change between calls.
            PropertyInfo SetPower = new PropertyInfo();
            SetPower.setName("SetPower");
            SetPower.setValue(0);
            rpc.addProperty(SetPower);
            PropertyInfo SetRemind = new PropertyInfo();
            SetRemind.setName("SetRemind");
            SetRemind.setValue(0);
            rpc.addProperty(SetRemind);
            PropertyInfo SetTarget = new PropertyInfo();
            SetTarget.setName("SetTarget");
            SetTarget.setValue(0);
            rpc.addProperty(SetTarget);
            PropertyInfo SetPublish = new PropertyInfo();
            SetPublish.setName("SetPublish");
            SetPublish.setValue(0);
            rpc.addProperty(SetPublish);
            PropertyInfo SetPW = new PropertyInfo();
            SetPW.setName("SetPW");
            SetPW.setValue(0);
            rpc.addProperty(SetPW);
            PropertyInfo SetBS = new PropertyInfo();
            SetBS.setName("SetBS");
            SetBS.setValue(0);
            rpc.addProperty(SetBS);
            PropertyInfo SetBP = new PropertyInfo();
            SetBP.setName("SetBP");
            SetBP.setValue(0);
            rpc.addProperty(SetBP);
            PropertyInfo SetBT = new PropertyInfo();
            SetBT.setName("SetBT");
            SetBT.setValue(0);
            rpc.addProperty(SetBT);
            PropertyInfo SetBG = new PropertyInfo();
            SetBG.setName("SetBG");
            SetBG.setValue(0);
            rpc.addProperty(SetBG);
            // 加入WebService的相關屬性
            // SoapSerializationEnvelope.VER11為將送給WebService的訊息(含SoapObject物件)序列化
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 內部呼叫之WebService是否為.NET所建立的(true:.NET)
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // 傳送日期等格式
            MarshalDate mDate = new MarshalDate();
            // Date marshalling is registered on the envelope, although no parameter here is a
            // date.
            mDate.register(envelope);
            // Android呼叫WebService API
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.backend-service.example/WebService/Measurement.asmx");
            androidHttpTransport.debug = false;
            // 呼叫WebService的方法,傳入SOAPACTION及SoapSerializationEnvelope物件
            androidHttpTransport.call("http://tempuri.org/" + "SetUserSettingV4", envelope);
            // 取得WebService所回傳的SoapObject物件
            SoapObject resultsXML = (SoapObject) envelope.bodyIn;
            // The reply element is the method name with "Result" appended, and its text is
            // returned unchanged, without any parsing.
            returncode = resultsXML.getProperty("SetUserSettingV4" + "Result").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returncode;
    }
}
