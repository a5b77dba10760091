/*
 * Sends the edited member profile to the UpdateUser SOAP method and broadcasts the server's reply
 * code on the ServiceName action. onHandleIntent passes the MemberData parcelable to updateUser
 * and puts the returned string into the result extra. updateUser sends eleven profile fields and
 * no verification code. It passes reply codes 0, 1, 2 and 51 through unchanged and reduces any
 * other code to "1". Any exception yields an empty string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.MemberData;

/**
 * This service is for update user data to webService.
 */
public class UpdateUserService extends MainService{
    /**
     * Broadcast action name. Listeners must match this string built from the app name.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_UPDATE_USER_SERVICE";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Left as Parcelable here; the cast to MemberData happens inside updateUser's try block.
        Parcelable memberData = intent.getParcelableExtra("MemberData");
        Intent intentTmep = new Intent();
        intentTmep.setAction(ServiceName);
        intentTmep.addCategory(Intent.CATEGORY_DEFAULT);
        // The result extra is one of "0", "1", "2", "51" or "" for a failure.
        intentTmep.putExtra("result", updateUser(memberData));
        sendBroadcast(intentTmep);
    }

    /**
     * Logs markers at entry and exit so a log shows whether the upload finished. The result string
     * is the mapped server code.
     */
    public String updateUser(Parcelable memberData){
        Log.i("updateUserService","upload userdata1");
        String result = "";
        try {
            // A null or wrongly typed parcelable throws here and is turned into "" by the catch.
            MemberData memberDataTmp = (MemberData) memberData;
            SoapObject request = new SoapObject("http://tempuri.org/","UpdateUser");
            PropertyInfo account = new PropertyInfo();
            account.setName("Username");
            account.setValue(memberDataTmp.getAccount());
            request.addProperty(account);

            PropertyInfo name = new PropertyInfo();
            name.setName("FirstName");
            name.setValue(memberDataTmp.getName());
            request.addProperty(name);

            PropertyInfo nickname = new PropertyInfo();
            nickname.setName("DisplayName");
            nickname.setValue(memberDataTmp.getNickname());
            request.addProperty(nickname);

            PropertyInfo gender = new PropertyInfo();
            gender.setName("isMale");
            gender.setValue(Boolean.valueOf(memberDataTmp.getGender()));
            request.addProperty(gender);

            PropertyInfo phone = new PropertyInfo();
            phone.setName("Cell");
            phone.setValue(memberDataTmp.getPhone());
            request.addProperty(phone);

            PropertyInfo email = new PropertyInfo();
            email.setName("Mail");
            email.setValue(memberDataTmp.getEmail());
            request.addProperty(email);

            PropertyInfo password = new PropertyInfo();
            password.setName("Password");
            password.setValue(memberDataTmp.getPassword());
            request.addProperty(password);

            PropertyInfo profileimg = new PropertyInfo();
            profileimg.setName("TempPhoto");
            profileimg.setValue(memberDataTmp.getProfileImg());
            request.addProperty(profileimg);

            // The old password travels with the new Password so the server can check it.
            PropertyInfo oldpwd = new PropertyInfo();
            oldpwd.setName("oldPwd");
            oldpwd.setValue(memberDataTmp.getOldPassword());
            request.addProperty(oldpwd);

            PropertyInfo birthday = new PropertyInfo();
            birthday.setName("Birthday");
            birthday.setValue(memberDataTmp.getBirDayforWS());
            // The birthday comes from the member's web-service-formatted getter.
            request.addProperty(birthday);

            PropertyInfo areaid = new PropertyInfo();
            areaid.setName("Add_sec");
            areaid.setValue(memberDataTmp.getAreaID());
            request.addProperty(areaid);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            new MarshalDate().register(envelope); // 日期格式要寫才正常
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.vendor-portal.example/WebService/MemberRegister.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/" + "UpdateUser", envelope);

            SoapObject resultStr = (SoapObject) envelope.bodyIn;
            // The Result property must parse as an integer. Otherwise NumberFormatException sends
            // control to the catch.
            int intResult = Integer.parseInt(resultStr.getProperty("UpdateUser" + "Result").toString());
            Log.i("updateUserService","result ="+intResult);
            if(intResult == 0){
                result = "0";
            }else if (intResult == 1){
                result = "1";
            }else if (intResult == 2){
                result = "2";
            }else if (intResult == 51){
                result = "51";
            }else {
                // Unlisted codes, e.g. 7 or -3, are reported as "1", the same as a plain 1 reply.
                result = "1";
            }
        } catch (Exception e) {
            // Only the exception text is logged; the caller learns of the failure through the
            // empty result.
            Log.i("updateUserService", e.toString());
            result = "";
        }
        Log.i("updateUserService", "upload userdata5");
        return result;
    }
}
