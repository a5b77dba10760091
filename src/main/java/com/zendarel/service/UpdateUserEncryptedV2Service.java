/*
 * Sends an edited member profile plus a numeric phone verification code to the
 * UpdateUserEncryptedV2 SOAP method and broadcasts a condensed result code on the ServiceName
 * action. onHandleIntent takes a MemberData parcelable and the Verification string and passes them
 * to updateUser. updateUser's string answer becomes the broadcast's only extra, result. updateUser
 * reduces the server's integer to "0", "2" or "1", and returns an empty string when any step
 * throws.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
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

public class UpdateUserEncryptedV2Service extends MainService {
    /**
     * Broadcast action for the result; receivers must register this exact string, which is built
     * from the app name.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_UPDATE_USER_ENCRYPTEDV2_SERVICE";

    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read as a plain Parcelable and cast inside updateUser, so a parcelable of the wrong type
        // fails inside the try block and yields an empty result.
        Parcelable memberData = intent.getParcelableExtra("MemberData");
        String strVerification = intent.getStringExtra("Verification");
        Intent intentTmep = new Intent();
        intentTmep.setAction(ServiceName);
        intentTmep.addCategory(Intent.CATEGORY_DEFAULT);
        intentTmep.putExtra("result", updateUser(memberData, strVerification));
        sendBroadcast(intentTmep);
    }

    /**
     * Builds twelve named parameters from the member fields and the verification code, posts them
     * to the member registration endpoint, and maps the integer reply.
     */
    public String updateUser(Parcelable memberData, String strVerification){
        String result = "";
        try {
            // A null or non-MemberData argument throws here and is caught below, giving "".
            MemberData memberDataTmp = (MemberData) memberData;
            SoapObject request = new SoapObject("http://tempuri.org/","UpdateUserEncryptedV2");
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
            // Boolean.valueOf wraps the gender value as a Boolean for the isMale field.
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

            // The old password is sent alongside the new one in Password.
            PropertyInfo oldpwd = new PropertyInfo();
            oldpwd.setName("oldPwd");
            oldpwd.setValue(memberDataTmp.getOldPassword());
            request.addProperty(oldpwd);

            PropertyInfo birthday = new PropertyInfo();
            birthday.setName("Birthday");
            birthday.setValue(memberDataTmp.getBirDayforWS());
            request.addProperty(birthday);

            PropertyInfo areaid = new PropertyInfo();
            areaid.setName("Add_sec");
            areaid.setValue(memberDataTmp.getAreaID());
            request.addProperty(areaid);

            PropertyInfo verifycode = new PropertyInfo();
            verifycode.setName("CellVerify");
            // Integer.parseInt throws for a null or non-numeric verification string, which ends in
            // the catch with "". Leading zeros are dropped, so "0123" is sent as 123.
            verifycode.setValue(Integer.parseInt(strVerification));
            request.addProperty(verifycode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            new MarshalDate().register(envelope); // 日期格式要寫才正常
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.vendor-portal.example/WebService/MemberRegister.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/" + "UpdateUserEncryptedV2", envelope);

            SoapObject resultStr = (SoapObject) envelope.bodyIn;
            // A non-integer Result also throws NumberFormatException and returns "".
            int intResult = Integer.parseInt(resultStr.getProperty("UpdateUserEncryptedV2" + "Result").toString());
            Log.i("updateUserServiceV2","result = "+intResult);
            // Codes 0 and 2 pass through. Every other integer, such as 1, 5 or -1, collapses to
            // "1".
            if(intResult == 0){
                result = "0";
            }else if(intResult == 2){
                result = "2";
            }else {
                result = "1";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The empty string marks a failure and cannot be confused with any code the mapping
            // above produces.
            result = "";
        }

        return result;
    }
}
