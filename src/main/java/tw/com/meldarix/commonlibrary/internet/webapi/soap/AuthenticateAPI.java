/*
 * Wraps three calls on the Authenticate.asmx SOAP service: customer login, password reset by
 * username and account lookup by mobile number. Each method puts its arguments into a property
 * map, passing user-identifying values through encryptIFNeed, and hands the map to the inherited
 * call with an anonymous listener. That listener reads the result code with getSoapResult and
 * forwards it, with a result map, to runOnUiThread under the same operation name.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class AuthenticateAPI extends SoapAPI {
    public AuthenticateAPI(SSLContext sslContext) {
        super(sslContext);
    }

    public void loginByCustomerV3(String account, final String password, String customerId, final SoapRequestFinish listener) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("userAccount", encryptIFNeed(account));
        properties.put("password", encryptIFNeed(password));
        // customerId is sent as given, without encryptIFNeed.
        properties.put("customerId", customerId);

        call("LoginByCustomerV3", properties, new SoapResponseListener(){

            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "LoginByCustomerV3");
                // Login has no extra output, so the listener gets an empty map and only the result
                // code carries the outcome.
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "LoginByCustomerV3", result, resultMap);
            }
        });
    }

    public void resetPasswordByUsername(String username, String pwd, final SoapRequestFinish listener) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("username", encryptIFNeed(username));
        properties.put("pwd", encryptIFNeed(pwd));

        call("ResetPasswordByUsername", properties, new SoapResponseListener(){

            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                String result = getSoapResult(soapObject, "ResetPasswordByUsername");
                HashMap<String, Object> resultMap = new HashMap<>();
                runOnUiThread(listener, "ResetPasswordByUsername", result, resultMap);
            }
        });
    }

    public void getAccountByMobileNo(String mobileNo, int type, final SoapRequestFinish listener) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("mobileNo", encryptIFNeed(mobileNo));
        // The int type is sent under the key spid.
        properties.put("spid", type);

        call("GetAccountByMobileNo", properties, new SoapResponseListener(){

            @Override
            public void onResponseResult(int code, String message, SoapObject soapObject) {
                List<String> userAccountList = new ArrayList<>();
                String result = getSoapResult(soapObject, "GetAccountByMobileNo");

                // Only result 0 reads jsonUserAccount; any other result yields an empty list.
                if (result.equals("0")) {
                    String jsonUserAccount = soapObject.getProperty("jsonUserAccount").toString();

                    // An empty array is skipped. A parse error partway through stops the loop but
                    // keeps the accounts added before it, each of which has passed through
                    // decryptIFNeed.
                    if (!jsonUserAccount.equals("[]")) {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonUserAccount);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String account = jsonObject.getString("UserAccount");
                                account = decryptIFNeed(account);
                                userAccountList.add(account);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                HashMap<String, Object> resultMap = new HashMap<>();
                // The list is always put, even when it is empty because the lookup failed.
                resultMap.put("userAccountList", userAccountList);
                runOnUiThread(listener, "GetAccountByMobileNo", result, resultMap);
            }
        });
    }

    @Override
    protected String getWebName() {
        // Service page name reported to SoapAPI through the getWebName override.
        return "Authenticate.asmx";
    }
}
