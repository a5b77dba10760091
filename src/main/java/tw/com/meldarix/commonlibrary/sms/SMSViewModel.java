/*
 * Coordinates SMS verification. sendSMSVerification chooses a provider from the country code and
 * build settings and passes this object as that provider's callback. Results that come back get a
 * translated error message added where one applies and are then forwarded to the listener. Resend
 * checks and code checks go straight to the SMS DAO.
 */
package tw.com.meldarix.commonlibrary.sms;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import tw.com.meldarix.commonlibrary.BuildConfig;
import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.internet.SMSVerificationAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.aliyun.AliyunSMSVerificationAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.every8d.Every8DSMSVerificationAPI;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.SMSDao;

public class SMSViewModel implements SMSVerificationInterface {
    private static final String TAG = SMSViewModel.class.getSimpleName();
    private final Context context;
    private final String appName;
    private final SMSDao smsDao;
    private final SMSViewModelInterface mListener;

    //
    // Constructor
    //
    public SMSViewModel(final Context context, final String appName, final SMSViewModelInterface listener) {
        this.context = context;
        this.appName = appName;
        this.mListener = listener;
        this.smsDao = DatabaseProvider.getInstance().getSmsDao();
    }

    /**
     * A new provider object is created for every send.
     */
    public void sendSMSVerification(String countryCode, String loginID) {
        SMSVerificationAPI smsVerificationAPI = getVerificationAPI(countryCode);
        smsVerificationAPI.getSMSVerification(countryCode, loginID);
    }

    public int checkResendSMS(String countryCode, String loginID, int resend_interval) {
        return this.smsDao.checkResendSMS(countryCode, loginID, resend_interval);
    }

    public boolean doVerificationCode(String countryCode, String loginID, String verificationCode) {
        return this.smsDao.doVerificationCode(countryCode, loginID, verificationCode);
    }


    @Override
    public void SMSVerificationFinish(HashMap<String, String> smsData) {
        Log.d(TAG, "SMSVerificationFinish data: " + smsData);
        if (smsData != null) {
            String code = smsData.get("code");          // 回傳碼
            String message = smsData.get("message");    // 回傳內容
            // Any message other than exactly "OK", including null, is looked up for a translation
            // using the code, the message and the app's common_language string, and the
            // translation is stored under "messageTrans".
            if (!"OK".equals(message)) {
                String common_language = context.getResources().getString(R.string.common_language);
                String msg_trans = smsDao.getErrMsgTrans(code, message, common_language);
                smsData.put("messageTrans", msg_trans);
            }
        }

        // This call happens even when smsData is null, so the listener must accept null.
        mListener.SMSVerificationFinish(smsData);
    }


    //
    // 依據國碼及建置設定選擇簡訊驗證服務
    //
    private SMSVerificationAPI getVerificationAPI(String countryCode) {
        // "+886" gets the context-based provider only when its profile is set. "+86" always gets
        // the callback-only provider. Any other case gets the callback-only provider if the
        // international profile is set, and the context-based one otherwise. For example, "+1"
        // with no international profile gets the context-based provider.
        if (BuildConfig.smsAcc6ssProfileEvery8D != null && "+886".equals(countryCode)) {
            return new Every8DSMSVerificationAPI(context, appName, this);
        } else if ("+86".equals(countryCode)) {
            return new AliyunSMSVerificationAPI(this);
        } else if (BuildConfig.smsAcc6ssProfileAliyunInternational != null) {
            return new AliyunSMSVerificationAPI(this);
        } else {
            return new Every8DSMSVerificationAPI(context, appName, this);
        }
    }
}
