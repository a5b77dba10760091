/*
 * Registers a new member with the MemberRegister web service. The first MemberData from the
 * intent's "MemberData" parcelable array is sent, field by field, to the CreateNewUser_V3
 * operation along with a language code taken from the device locale. The result code and the
 * server's message are broadcast under MemberRegister.CreateNewUserService. createNewUser runs
 * synchronously inside onHandleIntent and sets strMessgae before it returns, which is why the
 * "Message" extra is read after the "result" extra. Server codes outside the known set pass
 * through as their own number, so receivers get "" only when the call fails locally.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.MemberRegister;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

public class CreateNewUserV3Service extends MainService {
    /**
     * The server message from the last successfully parsed reply. It is never cleared, so a failed
     * call broadcasts the previous value, or null.
     */
    public String strMessgae;
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Parcelable[] datas = intent.getParcelableArrayExtra("MemberData");
        Intent it = new Intent();
        it.setAction(MemberRegister.CreateNewUserService);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.putExtra("result", createNewUser(datas));
        it.putExtra("Message", strMessgae);
        sendBroadcast(it);
    }

    /**
     * Only datas[0] is read. A null or empty array, or a non-MemberData element, throws inside the
     * try and makes the method return "".
     */
    public String createNewUser(Parcelable[] datas) {
        String result="";

        try
        {
            MemberData memberData = (MemberData)datas[0];

            String MethodName = "CreateNewUser_V3";
            SoapObject request = new SoapObject("http://tempuri.org/",MethodName);

            PropertyInfo username = new PropertyInfo();
            username.setName("Username");
            username.setValue(memberData.getAccount());
            request.addProperty(username);

            PropertyInfo firstname = new PropertyInfo();
            firstname.setName("FirstName");
            firstname.setValue(memberData.getName());
            request.addProperty(firstname);

            PropertyInfo displayName = new PropertyInfo();
            displayName.setName("DisplayName");
            displayName.setValue(memberData.getNickname());
            request.addProperty(displayName);

            PropertyInfo ismale = new PropertyInfo();
            ismale.setName("isMale");
            // Wrapped as a Boolean so that ksoap2 writes a boolean value for the element.
            ismale.setValue(Boolean.valueOf(memberData.getGender()));
            request.addProperty(ismale);

            PropertyInfo isAgreement = new PropertyInfo();
            isAgreement.setName("isAgreement");
            isAgreement.setValue(Boolean.valueOf(memberData.getAggrement()));
            request.addProperty(isAgreement);

            PropertyInfo phone = new PropertyInfo();
            phone.setName("Cell");
            phone.setValue(memberData.getPhone());
            request.addProperty(phone);

            PropertyInfo email = new PropertyInfo();
            email.setName("Mail");
            email.setValue(memberData.getEmail());
            request.addProperty(email);

            PropertyInfo password = new PropertyInfo();
            password.setName("Password");
            password.setValue(memberData.getPassword());
            request.addProperty(password);

            PropertyInfo photo = new PropertyInfo();
            photo.setName("TempPhoto");
            photo.setValue(memberData.getProfileImg());
            request.addProperty(photo);

            PropertyInfo birthday = new PropertyInfo();
            birthday.setName("Birthday");
            birthday.setValue(memberData.getBirDayforWS());
            request.addProperty(birthday);

            PropertyInfo addsecCode = new PropertyInfo();
            addsecCode.setName("Add_secCode");
            // The server's Add_secCode field receives the area ID, and the serial number goes in
            // "code" below.
            addsecCode.setValue(memberData.getAreaID());
            request.addProperty(addsecCode);

            PropertyInfo addsecCode1 = new PropertyInfo();
            addsecCode1.setName("code");
            addsecCode1.setValue(memberData.getSearialNumber());
            request.addProperty(addsecCode1);

            // 依地區(TW/CN)或語言(th)決定傳入的language參數，其餘傳入"en-us"
            String language="en-us";
            // Country is tested before language, so a Thai-language device whose country is TW
            // still sends "zh-tw", while Thai in Thailand sends "th-th". The country comes from
            // the resources' configuration locale but the language comes from Locale.getDefault(),
            // and the two can differ if the app changes its configuration locale.
            if(this.getResources().getConfiguration().locale.getCountry().equals("TW")){
                language="zh-tw";
            }else if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){
                language="zh-cn";
            }else if(Locale.getDefault().getLanguage().equals("th")){
                language="th-th";
            }

            PropertyInfo tagLanguage = new PropertyInfo();
            tagLanguage.setName("language");
            tagLanguage.setValue(language);

            // Added after "code", so language is the last element in the request body.
            request.addProperty(tagLanguage);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    110);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            // Registers ksoap2's date marshaller so that date values in the envelope are
            // serialized and read as java.util.Date.
            new MarshalDate().register(envelope);

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://ws.vendor.example/WebService/MemberRegister.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/"+MethodName, envelope);
            SoapObject so = (SoapObject)envelope.bodyIn;

            // A non-numeric result throws NumberFormatException, so the method returns "" and
            // strMessgae keeps its earlier value.
            int res = Integer.valueOf(so.getProperty(MethodName+"Result").toString());
            strMessgae = so.getProperty("Message").toString();
            Log.i("test","CreateNewUserService result="+res);
            // Example: a reply of 50 returns "50", and a reply of 70 reaches the final branch and
            // returns "70".
            if (res == 0 ){
                result = "0";//註冊成功
            }else if (res == 50){
                result = "50";//使用者已存在
            }else if (res == 51){
                result = "51";//使用者資料錯誤
            }else if (res == 10 ){
                result = "10";//使用者名稱不可為空
            }else if (res == 11){
                result = "11";//密碼資料不可為空
            }else if (res == 60){
                result = "60";//生日格式錯誤
            }else{
                result = String.valueOf(res);//沒有定義到的錯誤，回傳原值
            }

        } catch (Exception e) {
            // Only logs; the message is printed as "null:::::" when the exception has none. The
            // method then returns "".
            Log.i("createNewUser",e.getMessage()+":::::");
        }

        return result;
    }

    /**
     * Shows mText as a short Toast from this service's context. Toast needs a Looper, so this
     * Runnable must run on a thread that has one, such as the thread that created mHandler.
     */
    private class DisplayToast implements Runnable{
        String mText;

        public DisplayToast(String text){
            mText = text;
        }

        public void run(){
            Toast.makeText(CreateNewUserV3Service.this, mText, Toast.LENGTH_SHORT).show();
        }
    }

}
