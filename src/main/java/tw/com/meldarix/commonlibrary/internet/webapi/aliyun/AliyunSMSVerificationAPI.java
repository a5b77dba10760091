/*
 * Sends a one-time verification code by SMS through a signed HTTP GET, and records both the
 * attempt and the reply in a local database. getSMSVerification picks an account profile by
 * calling code and builds the request parameters. It sorts and encodes them into a canonical
 * query, signs that with HMAC-SHA1, stores an SMSEntity, and starts the request via HttpUtil with
 * this object as listener. onResponseResult runs on HttpUtil's worker thread. It parses the reply
 * into an SMSResultEntity linked through smsVerificationID, stores it, and passes message and code
 * to the SMSVerificationInterface.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.aliyun;

import android.util.Base64;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.meldarix.commonlibrary.BuildConfig;
import tw.com.meldarix.commonlibrary.internet.HttpResponseListener;
import tw.com.meldarix.commonlibrary.internet.HttpUtil;
import tw.com.meldarix.commonlibrary.internet.SMSVerificationAPI;
import tw.com.meldarix.commonlibrary.sms.SMSVerificationInterface;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.SMSDao;
import tw.com.meldarix.wghserieslibrary.entity.SMSEntity;
import tw.com.meldarix.wghserieslibrary.entity.SMSResultEntity;

public class AliyunSMSVerificationAPI extends SMSVerificationAPI implements HttpResponseListener {

    /**
     * Row ID returned by addRecord for the latest send; each send overwrites it, and
     * onResponseResult reads it to link the result row.
     */
    public long smsVerificationID;
    private static final String TAG = AliyunSMSVerificationAPI.class.getSimpleName();

    private final SMSDao smsDao = DatabaseProvider.getInstance().getSmsDao();

    private final SMSVerificationInterface mListener;

    /**
     * Formats the UTC "yyyy-MM-dd HH:mm:ss" time stored with both the send record and its result.
     */
    private final SimpleDateFormat sdFormat;

    public AliyunSMSVerificationAPI(SMSVerificationInterface listener) {
        mListener = listener;

        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    @Override
    public void getSMSVerification(String countryCallingCode, String mobilePhoneNumber) {
        // ISO-8601 UTC form ending in a literal Z, used only for the signed Timestamp parameter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));

        JSONObject templateParam = new JSONObject();
        HashMap<String, String> publicRequestParms = new HashMap<>();

        // The same code goes into the SMS template and into the stored SMSEntity.
        String verificationCode = getVeriCode();
        JSONObject accProfile = getBuildConfig(countryCallingCode);

        try {
            publicRequestParms.put("SignatureMethod", "HMAC-SHA1");
            // A fresh random UUID keeps each signed request distinct even when every other
            // parameter repeats.
            publicRequestParms.put("SignatureNonce", getUUID());
            publicRequestParms.put("AccessKeyId", accProfile.getString("acc6ssK6yID"));
            publicRequestParms.put("SignatureVersion", "1.0");
            publicRequestParms.put("Timestamp", sdf.format(new Date()));
            publicRequestParms.put("Format", "JSON");
            publicRequestParms.put("Action", "SendSms");
            publicRequestParms.put("Version", "2017-05-25");
            publicRequestParms.put("PhoneNumbers", mobilePhoneNumber);
            publicRequestParms.put("SignName", accProfile.getString("signName"));

            // The profile's "templateParam" value names the template variable; with "number" this
            // gives TemplateParam {"number":"<code>"}.
            templateParam.put(accProfile.getString("templateParam"), verificationCode);
            publicRequestParms.put("TemplateParam", templateParam.toString());
            publicRequestParms.put("TemplateCode", accProfile.getString("templateCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Computed only after every parameter is added, because the signature covers exactly this
        // string and the URL reuses it.
        String canonicalizedQuery = getRequestParamString(publicRequestParms);
        String signatureMixedString = getSignature(canonicalizedQuery);
        String verificationUrl = "";
        try {
            // The signing key is the profile secret with "&" appended.
            String signatureEncrypted = getSignatureEncrypted(accProfile.getString("acc6ssK6yS6cr6t") + "&", signatureMixedString);
            verificationUrl = getRequestURL(accProfile.getString("endPoint"), signatureEncrypted, canonicalizedQuery);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> requestFields = new HashMap<>();
        requestFields.put("Content-Type", "application/json charset=utf-8");

        Date date = new Date();
        String utcDateTime = sdFormat.format(date);
        // Seconds since the epoch, stored alongside the formatted UTC string.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        SMSEntity entity = new SMSEntity();
        entity.setUTCDateTime(utcDateTime);
        entity.setTime(time);
        entity.setCountryCallingCode(countryCallingCode);
        entity.setMobilePhoneNumber(mobilePhoneNumber);
        entity.setCode(verificationCode);

        // The record is inserted before the request starts, so smsVerificationID is set before the
        // callback can read it.
        smsVerificationID = smsDao.addRecord(entity);
        send(verificationUrl, "GET", requestFields);
    }

    // Mainland China numbers use the domestic profile, all others the international one
    private JSONObject getBuildConfig(String countryCallingCode) {
        try {
            if ("+86".equals(countryCallingCode)) {
                return new JSONObject("{\"endPoint\":\"dysmsapi.aliyuncs.com\",\"signName\":\"ExampleSign\",\"templateCode\":\"YOUR_TEMPLATE_CODE\",\"templateParam\":\"number\",\"acc6ssK6yID\":\"YOUR_ACCESS_KEY_ID\",\"acc6ssK6yS6cr6t\":\"YOUR_ACCESS_KEY_SECRET\",\"companyName\":\"ExampleCompany\"}");
            } else {
                return new JSONObject(BuildConfig.smsAcc6ssProfileAliyunInternational);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    private String getRequestParamString(Map<String, String> publicRequestParms) {
        StringBuilder canonicalizedQueryString = new StringBuilder();

        // TreeMap orders keys in natural String order, which the signature depends on. For
        // example, {Version=v, Action=SendSms} yields "Action=SendSms&Version=v".
        Map<String, String> treeMap = new TreeMap<>(publicRequestParms);
        for (Iterator<Map.Entry<String, String>> iter = treeMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> entry = iter.next();
            canonicalizedQueryString.append(specialUrlEncode(entry.getKey()))
                    .append("=")
                    .append(specialUrlEncode(entry.getValue()));
            // "&" goes only between pairs, never after the last one.
            if (iter.hasNext()) {
                canonicalizedQueryString.append("&");
            }
        }

        return canonicalizedQueryString.toString();
    }

    // String to sign: GET&<encoded "/">&<encoded sorted query>
    private String getSignature(String requestParamString) {
        String verb = "GET";
        String signatureMethod = "&" + specialUrlEncode("/") + "&";
        return verb + signatureMethod + specialUrlEncode(requestParamString);
    }

    /**
     * Computes HMAC-SHA1 over the string to sign, keyed by the secret, then Base64-encodes the
     * digest and passes it through specialUrlEncode; any failure returns null.
     */
    private String getSignatureEncrypted(String account6essKeySecret, String signatureMixedString) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(account6essKeySecret.getBytes("UTF-8"), "HmacSHA1"));
            byte[] signData = mac.doFinal(signatureMixedString.getBytes("UTF-8"));

            // trim removes the trailing line break that Base64.DEFAULT appends; a 20-byte digest
            // is too short to be wrapped.
            String signature = Base64.encodeToString(signData, Base64.DEFAULT).trim();
            return specialUrlEncode(signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getRequestURL(String endPoint, String signature, String requestParmString) {
        // Signature comes first, followed by the same canonical query that was signed.
        String URL = "https://" + endPoint + "/?Signature=" + signature + "&" + requestParmString;
        Log.d(TAG, "url: " + URL);
        return URL;
    }


    public void send(String url, String method, HashMap<String, String> properties) {
        // Sends no body and uses HttpUtil's default timeout; the reply arrives at
        // onResponseResult.
        HttpUtil.getInstance().request(url, method, properties, null, this);
    }

    /**
     * Copies Message and Code, and gathers HostId, BizId, Recommend and RequestId into a JSON
     * detail string, skipping keys the reply lacks. If data cannot be parsed, as with the null
     * HttpUtil passes for non-200 replies, only ID, supplier and time are set.
     */
    private SMSResultEntity getSMSResult(long verificationID, String utcDateTime, String data) {
        SMSResultEntity result = new SMSResultEntity();
        result.setSMSVerificationID(verificationID);
        result.setSupplier("Aliyun");
        result.setUTCDateTime(utcDateTime);
        try {
            JSONObject dataJson = new JSONObject(data);
            if (dataJson.has("Message")) result.setMessage(dataJson.getString("Message"));
            if (dataJson.has("Code")) result.setCode(dataJson.getString("Code"));

            JSONObject detail = new JSONObject();
            if (dataJson.has("HostId")) detail.put("HostId", dataJson.getString("HostId"));
            if (dataJson.has("BizId")) detail.put("BizId", dataJson.getString("BizId"));
            if (dataJson.has("Recommend")) detail.put("Recommend", dataJson.getString("Recommend"));
            if (dataJson.has("RequestId")) detail.put("RequestId", dataJson.getString("RequestId"));

            result.setDetail(detail.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onResponseResult(int code, String message, String data) {
        Log.d(TAG, "HttpResponseListener code:" + code + ", message:" + message + ", data:" + data);

        Date date = new Date();
        String utcDateTime = sdFormat.format(date);
        SMSResultEntity result = getSMSResult(smsVerificationID, utcDateTime, data);

        smsDao.addResult(result);

        HashMap<String, String> hm = new HashMap<>();
        hm.put("message", result.getMessage());
        // These values are null when the reply lacked them or could not be parsed.
        hm.put("code", result.getCode());

        // The listener is also invoked on HttpUtil's worker thread.
        if (mListener != null) mListener.SMSVerificationFinish(hm);
    }
}
