/*
 * Base class for SOAP service clients. The constructor builds the endpoint from a fixed base
 * address plus the subclass's getWebName(), and call() hands the method name and parameters to the
 * shared SoapUtil. Subclasses then deliver results on the main thread through runOnUiThread and
 * read replies with getSoapResult.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;

import tw.com.meldarix.wghserieslibrary.crypto.CryptoUtil;

public abstract class SoapAPI {
    private static final String TAG = SoapAPI.class.getSimpleName();
    private final Handler mHandler;                                                            // 回到main thread
    private final CryptoUtil cryptoUtil;
    private final boolean needCrypto = false;                                                    // 核心網路是不是要再加密
    private final String nameSpace;
    private final String serverURL;
    private final SoapUtil soapUtil;

    protected abstract String getWebName();

    /**
     * getWebName() is called from this constructor, so an override runs before the subclass's own
     * fields are initialised and must not depend on them.
     */
    public SoapAPI(SSLContext sslContext) {
        mHandler = new Handler(Looper.getMainLooper());
        cryptoUtil = CryptoUtil.getInstance();
        nameSpace = "http://tempuri.org/";

        String wdHeader = "https://cloud1.healthservice.example/WebService/";
        serverURL = wdHeader + getWebName();
        soapUtil = SoapUtil.getInstance(sslContext);
    }

    protected void call(String methodName, HashMap<String, Object> parameter, SoapResponseListener listener) {
        soapUtil.request(serverURL, nameSpace, methodName, parameter, listener);
    }

    /**
     * The callback is posted to the main looper's Handler, so it runs later on the UI thread; a
     * null listener posts nothing.
     */
    protected void runOnUiThread(final SoapRequestFinish listener, final String actionName, final String resultCode, final HashMap<String, Object> aData) {
        if (listener != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFinish(actionName, resultCode, aData);
                }
            });
    }

    /**
     * The input comes back unchanged unless needCrypto is true, in which case the shared
     * CryptoUtil transforms it; decryptIFNeed mirrors this.
     */
    protected String encryptIFNeed(String sPlaintext) {
        String ans = sPlaintext;
        if (needCrypto)
            ans = cryptoUtil.encrypt(sPlaintext);
        return ans;
    }

    protected String decryptIFNeed(String sCipher) {
        String ans = sCipher;
        if (needCrypto)
            ans = cryptoUtil.decrypt(sCipher);
        return ans;
    }

    /**
     * Reads the property named methodName plus "Result", so "Login" reads "LoginResult"; a null
     * soapObject yields "-1", and the value is logged either way.
     */
    protected String getSoapResult(SoapObject soapObject, String methodName) {
        String ans = "-1";
        if (soapObject != null)
            ans = soapObject.getPropertyAsString(methodName + "Result");
        Log.d(TAG, String.format(Locale.US, "%sResult = %s", methodName, ans));
        return ans;
    }
}
