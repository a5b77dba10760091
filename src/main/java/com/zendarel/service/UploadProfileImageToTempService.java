/*
 * Uploads a profile image as Base64 text, with its file name, to the UploadProfileImageToTemp SOAP
 * method. It then broadcasts the method's Result string on the ServiceName action. onHandleIntent
 * reads the image bytes and file name from the intent's extras bundle. uploadProfileImageToTemp
 * returns the server's answer, or an empty string when encoding or the call throws.
 */
package com.zendarel.service;

import android.content.Intent;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UploadProfileImageToTempService extends MainService{
    /**
     * Broadcast action for the upload result, built from the app name.
     */
    public static final String ServiceName = SoHappyParameter.appName + "_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        byte[] profileimg = intent.getExtras().getByteArray("profileimg");
        String filename = intent.getExtras().getString("filename");
        Intent intentTmep = new Intent();
        intentTmep.setAction(ServiceName);
        intentTmep.addCategory(Intent.CATEGORY_DEFAULT);
        intentTmep.putExtra("result", uploadProfileImageToTemp(profileimg,filename));
        sendBroadcast(intentTmep);
    }

    /**
     * Returns the Result property text unchanged. The empty string means an exception occurred.
     */
    public String uploadProfileImageToTemp(byte[] profileimg, String filename){
        String result = "";
        try {
            SoapObject request = new SoapObject("http://tempuri.org/","UploadProfileImageToTemp");

            // Base64 turns every 3 bytes into 4 characters, so a 30,000-byte image becomes 40,000
            // characters of text. A null array throws and gives "".
            String strEncodePic = Base64.encode(profileimg);
            // The StringBuffer round trip yields the same text as strEncodePic.
            request.addProperty("pic", new StringBuffer(strEncodePic).toString());
            request.addProperty("fileName", filename);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            new MarshalDate().register(envelope); // 日期格式要寫才正常

            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.vendor-portal.example/WebService/MemberRegister.asmx");
            androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/"+ "UploadProfileImageToTemp", envelope);

            SoapObject resultStr = (SoapObject) envelope.bodyIn;
            // The Result is passed on without interpretation, unlike numeric replies that are
            // mapped.
            result = resultStr.getProperty("UploadProfileImageToTemp" + "Result").toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
