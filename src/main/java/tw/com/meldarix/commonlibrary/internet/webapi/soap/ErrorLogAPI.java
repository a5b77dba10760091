/*
 * Sends one app error report to the ErrorLog.asmx web service through the SoapAPI base class.
 * addAppLog builds the AddAppLog parameter map and hands it to call with a response listener. That
 * listener reads the result code with getSoapResult and forwards it, with an empty data map, to
 * the caller's SoapRequestFinish through runOnUiThread.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import android.os.Build;

import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;

public class ErrorLogAPI extends SoapAPI
{
    public ErrorLogAPI(SSLContext $sslContext)
    {
        super($sslContext);
    }

    @Override
    protected String getWebName()
    {
        return "ErrorLog.asmx";
    }

    // 新增更交錯誤紀錄檔進伺服器
    public void addAppLog(String $userName, String $errMsg,
                          String $appName, String $appVersion,
                          final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        // Only the program ID, password and user name go through encryptIFNeed; the app, device
        // and message fields are sent as given.
        parameter.put("ProgramID", encryptIFNeed("PROGRAM_ID_PLACEHOLDER")); //程式ID
        parameter.put("Password", encryptIFNeed("PASSWORD_PLACEHOLDER")); //密碼
        parameter.put("UserName", encryptIFNeed($userName)); //會員名稱
        parameter.put("AppName", $appName); //app名稱
        parameter.put("AppVersion", $appVersion); //app版本
        // Model and OS are read from the running device, with the brand and model joined by one
        // space.
        parameter.put("Model", Build.BRAND + " " + Build.MODEL); //手機型號
        parameter.put("OS", "Android " + Build.VERSION.RELEASE); //作業系統
        parameter.put("ErrMsg", $errMsg); //錯誤訊息
        parameter.put("Remark", ""); //備註
        parameter.put("FolderPath", ""); //儲存路徑
        parameter.put("FileName", ""); //檔案名稱
        parameter.put("FileContent", ""); //檔案內容

        call("AddAppLog", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "AddAppLog");

                runOnUiThread($listener, "AddAppLog", returnCode, new HashMap());
            }
        });
    }
}
