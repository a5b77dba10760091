/*
 * An intent-driven background service that sends one error report, with an optional log file read
 * from internal storage, to a SOAP web service, and can broadcast the server's reply.
 * onHandleIntent takes the message, local path, server folder path and file name from the intent
 * extras and passes them to callAddAppLogService. That method builds an AddAppLog request from
 * them plus user, app and device details. The local file is deleted after the attempt whether or
 * not the call worked, and the reply is broadcast under serviceName only when the callback extra
 * is true.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddAppLogService extends MainService
{
    private static final String TAG = "AddAppLogService";
    /**
     * Broadcast action for the result, built from SoHappyParameter.appName; receivers must
     * register for this same prefixed string.
     */
    public static final String serviceName = SoHappyParameter.appName + "_ADD_APP_LOG_SERVICE";

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        String msg = intent.getStringExtra("msg");
        String localFilePath = intent.getStringExtra("localFilePath");
        String filePath = intent.getStringExtra("filePath");
        String fileName = intent.getStringExtra("fileName");
        boolean bCallBack = intent.getBooleanExtra("callback", false);

        String result = callAddAppLogService(msg,localFilePath,filePath,fileName);
        if(bCallBack){
            Intent i = new Intent();
            i.setAction(serviceName);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("result", result);
            sendBroadcast(i);
        }
    }

    // 上傳錯誤訊息與附帶的紀錄檔
    protected String callAddAppLogService(String msg, String localFilePath, String filePath,String fileName)
    {
        // Stays empty unless the server answers. Any exception resets it to an empty string, which
        // is what callers receive on failure; this includes a null localFilePath, which fails at
        // length().
        String result="";

        try{
            String CompressStr = "";
            if("".equals(localFilePath)==false && localFilePath.length() > 0) {
                // The file is looked up by both localFilePath and fileName. When no bytes come
                // back, FileContent is still sent, as an empty string.
                byte[] compress = commfunc.getFileFromInternalStorage(AddAppLogService.this,localFilePath,fileName);
                if(compress!=null){//有檔案才轉成 Base64
                    CompressStr = Base64.encodeToString(compress, Base64.DEFAULT);
                }
            }

            SoapObject soapObjoect = new SoapObject("http://tempuri.org/", "AddAppLog");

            PropertyInfo info = new PropertyInfo();
            info.setName("ProgramID");
            info.setValue("YOUR_PROGRAM_ID");
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("Password");
            info.setValue("YOUR_PASSWORD");
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("UserName");
            info.setValue(userinfo.getUserName());
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("AppName");
            info.setValue(SoHappyParameter.appName);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("AppVersion");
            info.setValue(CommonFunction.getVersionName(this));
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("Model");//Manufacturer
            info.setValue(Build.BRAND + " "+Build.MODEL);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("OS");
            info.setValue("Android " + Build.VERSION.RELEASE);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("ErrMsg");
            info.setValue(msg);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("Remark");
            info.setValue("");
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("FolderPath");
            info.setValue(filePath);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("FileName");
            info.setValue(fileName);
            soapObjoect.addProperty(info);

            info = new PropertyInfo();
            info.setName("FileContent");
            info.setValue(CompressStr);
            soapObjoect.addProperty(info);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.bodyOut = soapObjoect;
            // Setting dotNet to true switches ksoap2 to the encoding a .NET service expects.
            // MarshalDate is registered so that date values in the envelope can be serialised.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObjoect);

            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);

            HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/ErrorLog.asmx");
            transport.debug = false;
            // The SOAP action is the namespace plus the method name, and the reply is read from
            // the property named after the method plus Result. A missing property or a body that
            // is not a SoapObject throws, and the call ends with an empty result.
            transport.call("http://tempuri.org/AddAppLog", soapEnvelope);

            SoapObject object = (SoapObject)soapEnvelope.bodyIn;
            result = object.getProperty("AddAppLog" + "Result").toString();

            Log.d(TAG,"result = "+result);


        }catch(Exception ex){
            ex.printStackTrace();
            result = "";
        }finally {//刪除紀錄檔檔案
            // Runs even when reading or sending failed, so the file of a failed report is not kept
            // for another attempt.
            commfunc.deleteFileInInternalStorage(AddAppLogService.this, localFilePath,fileName);
        }


        return result;
    }

}
