/*
 * Sends a one-time verification code by SMS through an HTTP GET to the Every8D service, and
 * records both the request and its outcome in the local SMS tables. getSMSVerification builds the
 * message, query string and URL from a JSON profile in BuildConfig. It stores an SMSEntity, keeps
 * the returned row id in smsVerificationID and then sends with this object as the response
 * listener. The reply therefore arrives in onResponseResult, which reads the comma-separated data,
 * stores an SMSResultEntity tied to that id and passes a code and message map to the listener.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.every8d;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.meldarix.commonlibrary.BuildConfig;
import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.internet.HttpResponseListener;
import tw.com.meldarix.commonlibrary.internet.HttpUtil;
import tw.com.meldarix.commonlibrary.internet.SMSVerificationAPI;
import tw.com.meldarix.commonlibrary.sms.SMSVerificationInterface;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.SMSDao;
import tw.com.meldarix.wghserieslibrary.entity.SMSEntity;
import tw.com.meldarix.wghserieslibrary.entity.SMSResultEntity;

public class Every8DSMSVerificationAPI extends SMSVerificationAPI implements HttpResponseListener {

    private static final String TAG = Every8DSMSVerificationAPI.class.getSimpleName();
    private final String AppName;
    /**
     * Formats timestamps in UTC as yyyy-MM-dd HH:mm:ss, for both the request record and the result
     * record. SimpleDateFormat is not thread-safe, so this shared instance should not be used from
     * several threads at once.
     */
    private final SimpleDateFormat sdFormat;
    private final Context context;
    private final SMSVerificationInterface mListener;
    /**
     * Obtained once at construction from the DatabaseProvider singleton, and used both to add the
     * request record and to add its result.
     */
    private final SMSDao smsDao = DatabaseProvider.getInstance().getSmsDao();
    /**
     * Row id that addRecord returned for the latest request. Each call to getSMSVerification
     * overwrites it, and onResponseResult links the result to whatever value the field holds when
     * the reply arrives.
     */
    public long smsVerificationID;

    public Every8DSMSVerificationAPI(Context context, String AppName, SMSVerificationInterface listener) {
        super();
        mListener = listener;
        this.context = context;
        this.AppName = AppName;
        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void getSMSVerification(String countryCallingCode, String mobilePhoneNumber) {

        final Date date = new Date();
        final String utcDateTime = sdFormat.format(date);
        // Epoch seconds, stored on the record and sent as RETRYTIME.
        final long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Stays empty when building the URL throws a JSONException.
        String requestURL = "";
        String curr_time = time + "";

        String veriCode = getVeriCode();

        JSONObject json = getBuildConfig();
        Map<String, String> paramMap = new HashMap<>();
        try {
            // The message is the bracketed app name and label, then the code, then the validity
            // notice with 300 inserted. The notice is formatted under Locale.US so the number's
            // digits do not depend on the device locale.
            String msg = "[" + AppName + context.getResources().getString(R.string.common_app_sms_verification) + "]"
                    + context.getResources().getString(R.string.common_your_verification_code_is) + veriCode
                    + ", " + String.format(Locale.US, context.getResources().getString(R.string.common_verify_within_minutes), Integer.valueOf(300));

            paramMap.put("SB", json.getString("signName"));
            paramMap.put("MSG", msg);
            paramMap.put("DEST", mobilePhoneNumber);
            paramMap.put("ST", "");
            paramMap.put("RETRYTIME", curr_time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramString = getRequestParamString(paramMap);
        try {
            requestURL = getRequestURL(json.getString("endPoint"),
                    json.getString("path"),
                    json.getString("acc6ssK6yID"),
                    json.getString("acc6ssK6yS6cr6t"),
                    paramString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json charset=utf-8");

        SMSEntity smsEntity = new SMSEntity();
        smsEntity.setUTCDateTime(utcDateTime);
        smsEntity.setTime(time);
        smsEntity.setCountryCallingCode(countryCallingCode);
        smsEntity.setMobilePhoneNumber(mobilePhoneNumber);
        smsEntity.setCode(veriCode);

        // The record is stored before sending, so smsVerificationID is set before any reply can be
        // handled and linked to it.
        smsVerificationID = smsDao.addRecord(smsEntity);

        send(requestURL, "GET", header);
    }

    private JSONObject getBuildConfig() {

        JSONObject json = null;

        try {
            // Parses the access profile compiled into BuildConfig; the keys read from it are
            // signName, endPoint, path, acc6ssK6yID and acc6ssK6yS6cr6t. On a parse failure the
            // method returns null.
            json = new JSONObject(BuildConfig.smsAcc6ssProfileEvery8D);
        } catch (JSONException e) {
            e.printStackTrace();
            // this shouldn't happen unless you use wrong config
        }

        return json;
    }

    private String getRequestParamString(Map<String, String> paramMap) {
        // The TreeMap sorts the keys, but the values are then read by name, so the output order is
        // fixed by the concatenation below: SB, MSG, DEST, ST, RETRYTIME. Each value goes through
        // the inherited specialUrlEncode. The string starts with & because getRequestURL appends
        // it right after the PWD parameter.
        TreeMap<String, String> sortedMap = new TreeMap<>(paramMap);

        String SB = sortedMap.get("SB");
        String MSG = sortedMap.get("MSG");
        String DEST = sortedMap.get("DEST");
        String ST = sortedMap.get("ST");
        String RETRYTIME = sortedMap.get("RETRYTIME");

        return "&SB=" + specialUrlEncode(SB) +
                "&MSG=" + specialUrlEncode(MSG) +
                "&DEST=" + specialUrlEncode(DEST) +
                "&ST=" + specialUrlEncode(ST) +
                "&RETRYTIME=" + specialUrlEncode(RETRYTIME);
    }

    private String getRequestURL(String end_point, String path, String UID, String PWD, String paramString) {
        String requestUrl = "https://" + end_point + "/" + path +
                "?UID=" + UID +
                "&PWD=" + PWD +
                paramString;
        // credentials are kept out of the log
        Log.d(TAG, "url: https://" + end_point + "/" + path);
        return requestUrl;
    }

    public void send(String requestUrl, String methodType, HashMap<String, String> header) {
        // Passes no body and this object as the listener, so the reply comes back through
        // onResponseResult.
        HttpUtil.getInstance().request(requestUrl, methodType, header, null, this);
    }

    /**
     * Builds the stored result row. For data that does not start with -, the comma-separated
     * fields map by position: field 0 to CREDIT, field 3 to UNSEND and field 4 to BATCH_ID. For
     * example, 12.5,1,1,0,B7 gives CREDIT 12.5, UNSEND 0 and BATCH_ID B7. Null or dash-led data
     * leaves the detail as {}. Data with fewer than five fields throws inside the try, so no
     * detail is set.
     */
    private SMSResultEntity getSMSResultEvery8D(long smsVerificationID, String utcDateTime, String data, int code, String message) {
        SMSResultEntity smsResultEntity = new SMSResultEntity();
        smsResultEntity.setSMSVerificationID(smsVerificationID);
        smsResultEntity.setSupplier("Every8D");
        smsResultEntity.setUTCDateTime(utcDateTime);
        smsResultEntity.setMessage(message);
        smsResultEntity.setCode(String.valueOf(code));
        try {
            JSONObject jsonObject = new JSONObject();
            if (data != null && !data.startsWith("-")) {
                String[] result_data = data.split(",");

                jsonObject.put("BATCH_ID", result_data[4]);
                jsonObject.put("CREDIT", result_data[0]);
                jsonObject.put("UNSEND", result_data[3]);
            }
            smsResultEntity.setDetail(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsResultEntity;
    }

    @Override
    public void onResponseResult(int code, String message, String data) {

        Log.d(TAG, "HttpResponseListener code:" + code + ", message:" + message + ", data:" + data);

        HashMap<String, String> result = new HashMap<>();
        if (data != null) {
            if (!data.startsWith("-")) {
                String[] result_data = data.split(",");

                // point is the first field times 100 and unsend is the fourth field. If parsing
                // fails they keep their zero defaults, and a failure on the first field also skips
                // parsing the fourth. For example, 0,1,1,1,X gives point 0 and unsend 1, so the
                // message becomes unSend; 50,1,1,0,X keeps the original message.
                float point = 0.0F;
                int unsend = 0;
                try {
                    point = Float.parseFloat(result_data[0]) * 100.0f;
                    unsend = Integer.parseInt(result_data[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (unsend > 0 && point == 0.0f) {
                    message = "unSend";
                    result.put("message", message + ", every8D response data = " + data);
                } else {
                    result.put("message", message);
                }
            } else {
                message = "point is minus";
                result.put("message", message + ", every8D response data = " + data);
            }
            result.put("code", String.valueOf(code));
        } else {
            message = "response data is null";
            result.put("message", "response data is null");
            result.put("code", String.valueOf(code));
        }

        // The stored result uses the possibly replaced message, without the response-data suffix
        // added for the listener, and it is written before the listener is told.
        Date date = new Date();
        String utcDateTime = sdFormat.format(date);
        SMSResultEntity smsResultEntity = getSMSResultEvery8D(smsVerificationID, utcDateTime, data, code, message);
        smsDao.addResult(smsResultEntity);

        // On every path the listener gets a map with a message key and a code key.
        if (mListener != null) mListener.SMSVerificationFinish(result);
    }
}
