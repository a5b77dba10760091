/*
 * Sends a member's mobile number verification setting to the SP.asmx service and reports only the
 * result code back, with an empty data map, to the caller's SoapRequestFinish via runOnUiThread.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;

public class SPAPI extends SoapAPI
{
    public SPAPI(SSLContext $sslContext)
    {
        super($sslContext);
    }

    @Override
    protected String getWebName()
    {
        return "SP.asmx";
    }

    /**
     * 設定手機號碼認證
     *
     * @param $userName   使用者帳號
     * @param $userPsw    使用者密碼
     * @param $mobileCode 行動電話號碼
     * @param $verifyCode 認證旗標
     * @param $listener   監聽器
     */
    public void setMobileVerification(String $userName, String $userPsw, String $mobileCode, String $verifyCode, final SoapRequestFinish $listener)
    {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("username", encryptIFNeed($userName)); //會員帳號
        parameter.put("password", encryptIFNeed($userPsw)); //會員密碼
        // The phone number goes through encryptIFNeed like the account and password, while the
        // verification flag is sent as given.
        parameter.put("mobileNo", encryptIFNeed($mobileCode)); //行動電話號碼
        parameter.put("verificationFlag", $verifyCode); //認證旗標

        call("SetMobileVerification", parameter, new SoapResponseListener()
        {
            @Override
            public void onResponseResult(int $statusCode, String $method, SoapObject $response)
            {
                String returnCode = getSoapResult($response, "SetMobileVerification");

                // No reply properties are read here, so the listener learns the outcome only from
                // the code; the other APIs in this package treat "0" as success.
                runOnUiThread($listener, "SetMobileVerification", returnCode, new HashMap());
            }
        });
    }
}
