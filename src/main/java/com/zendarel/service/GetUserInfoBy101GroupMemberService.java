/*
 * Looks up a member's gender and area from the GetUserInfoBy101GroupMember operation of
 * MemberRegister.asmx and broadcasts the outcome. onHandleIntent resets the shared mdFrom101 field
 * and takes the first MemberData from the request. GetUserInfo then sends that member's name and
 * birthday with a fixed check code, and writes the reply into mdFrom101. The broadcast carries
 * both the result text and mdFrom101.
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

public class GetUserInfoBy101GroupMemberService extends MainService {
    private static final String TAG = GetUserInfoBy101GroupMemberService.class
            .getSimpleName();
    /**
     * Shared between onHandleIntent and GetUserInfo. It is reset to blank at the start of each
     * request, filled by GetUserInfo, and then sent as the data extra.
     */
    public MemberData mdFrom101;
    private static final String ServiceName = SoHappyParameter.appName
            + "_GET_USER_INFO_BY101GROUPMEMBER_SERVICE";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The reset keeps gender or area from an earlier request out of this one's data extra.
        mdFrom101 = new MemberData("", "", "", "", "", "", "", "", "", "", "",
                "");

        // Only the first element is used. A null or empty array throws inside GetUserInfo, so the
        // result is an empty string and the data stays blank.
        Parcelable[] pl = intent.getParcelableArrayExtra("MemberData");

        Intent it_CallBack = new Intent();
        it_CallBack.setAction(ServiceName);
        it_CallBack.addCategory(Intent.CATEGORY_DEFAULT);
        String result = GetUserInfo(pl);
        it_CallBack.putExtra("result", result);
        it_CallBack.putExtra("data", mdFrom101);

        sendBroadcast(it_CallBack);
    }

    // 取得使用者資料
    public String GetUserInfo(Parcelable[] pl) {
        String result = "";
        try {
            MemberData md = ((MemberData) pl[0]);

            SoapObject soap1 = new SoapObject("http://tempuri.org/",
                    "GetUserInfoBy101GroupMember");
            PropertyInfo CheckCode = new PropertyInfo();
            CheckCode.setName("CheckCode");
            CheckCode.setValue("CHECK_CODE_PLACEHOLDER");
            soap1.addProperty(CheckCode);

            PropertyInfo FirstName = new PropertyInfo();
            FirstName.setName("FirstName");
            FirstName.setValue(md.getName());
            soap1.addProperty(FirstName);

            PropertyInfo BirDay = new PropertyInfo();
            BirDay.setName("Birthday");
            BirDay.setValue(md.getBirDayforWS());
            soap1.addProperty(BirDay);

            SoapSerializationEnvelope serviceSec1 = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            serviceSec1.bodyOut = soap1;
            serviceSec1.dotNet = true;
            serviceSec1.setOutputSoapObject(soap1);
            // Registers ksoap2's date marshaller on the envelope so that date-typed values can be
            // serialized.
            new MarshalDate().register(serviceSec1);
            HttpTransportGolden httpTransport1 = new HttpTransportGolden(
                    "https://ws.service.example/WebService/MemberRegister.asmx");

            httpTransport1.call("http://tempuri.org/GetUserInfoBy101GroupMember", serviceSec1);
            SoapObject resultServ1 = (SoapObject) serviceSec1.bodyIn;
            // A non-numeric result code throws here, which leaves the result empty and mdFrom101
            // blank.
            int intrs = Integer.parseInt(resultServ1.getProperty(
                    "GetUserInfoBy101GroupMemberResult").toString());
            Log.i(TAG, "result =" + intrs);

            // Only code 0 fills gender and area. Any other code returns an empty string, the same
            // as a failure.
            if (intrs == 0) {
                result = "0";

                mdFrom101.setGender(resultServ1.getProperty("isMale")
                        .toString());
                Log.i(TAG,
                        "Gender ="
                                + resultServ1.getProperty("isMale").toString());
                String sz_area = resultServ1.getProperty("Add_secCode")
                        .toString();

                // Area codes start at 1400 and map onto indexes of the area array. With 25 areas,
                // fs is 1425, so codes 1400 to 1424 are accepted; 1430 or 1399 is clamped to 1400,
                // which gives area[0].
                String area[] = MemberData.getAreaArray();
                int alen = area.length;
                int fs = 1400 + alen;
                // 為防止發生錯誤x2
                int area_sz = Integer.parseInt(sz_area);
                if (area_sz < 1400 || area_sz > (fs - 1)) {
                    area_sz = 1400;
                }
                int indexArea = area_sz - 1400;
                mdFrom101.setArea(area[indexArea]);

                Log.i("GetUserInfo",
                        "Area ="
                                + MemberData.getAreaArray()[Integer
                                .parseInt(resultServ1
                                        .getProperty("Add_secCode").toString())
                                - 1400]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
