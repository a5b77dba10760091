/*
 * Process-wide holder that creates each SOAP API client once. All clients share one SSLContext,
 * built from a certificate asset through PinnedSSLContextFactory. getInstance(Context) must run
 * first, because the no-argument getInstance only returns the existing instance and gives null
 * before then. The getters hand back the same client objects on every call.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import android.content.Context;

import javax.net.ssl.SSLContext;

import tw.com.meldarix.commonlibrary.internet.PinnedSSLContextFactory;

public class SoapProvider {
    private static SoapProvider INSTANCE;
    private final AuthenticateAPI authenticateAPI;
    private final BloodPressureAPI bloodPressureAPI;
    private final BloodSugarAPI bloodSugarAPI;
    private final ErrorLogAPI errorLogAPI;
    private final HistoryRecordAPI historyRecordAPI;
    private final MeasurementAPI measurementAPI;
    private final PlanAPI planAPI;
    private final SPAPI spAPI;

    private SoapProvider(Context context) {
        SSLContext sslContext = null;
        // If opening the asset or building the context throws, the stack trace is printed and
        // sslContext stays null; the clients below are still created and receive that null.
        try {
            sslContext = PinnedSSLContextFactory.getSSLContext(
                    context.getAssets().open("wowgohealth.cer"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        authenticateAPI = new AuthenticateAPI(sslContext);
        bloodPressureAPI = new BloodPressureAPI(sslContext);
        bloodSugarAPI = new BloodSugarAPI(sslContext);
        errorLogAPI = new ErrorLogAPI(sslContext);
        historyRecordAPI = new HistoryRecordAPI(sslContext);
        measurementAPI = new MeasurementAPI(sslContext);
        planAPI = new PlanAPI(sslContext);
        spAPI = new SPAPI(sslContext);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is used
     * only on the first call, and later arguments are ignored.
     */
    public synchronized static SoapProvider getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new SoapProvider(context);
        return INSTANCE;
    }

    public static SoapProvider getInstance() {
        return INSTANCE;
    }

    public AuthenticateAPI getAuthenticateAPI() {
        return authenticateAPI;
    }

    public BloodPressureAPI getBloodPressureAPI() {
        return bloodPressureAPI;
    }

    public BloodSugarAPI getBloodSugarAPI() {
        return bloodSugarAPI;
    }

    public ErrorLogAPI getErrorLogAPI() {
        return errorLogAPI;
    }

    public HistoryRecordAPI getHistoryRecordAPI() {
        return historyRecordAPI;
    }

    public MeasurementAPI getMeasurementAPI() {
        return measurementAPI;
    }

    public PlanAPI getPlanAPI() {
        return planAPI;
    }

    public SPAPI getSPAPI() {
        return spAPI;
    }
}
