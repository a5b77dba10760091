/*
 * Sends the device's push-registration token to a SOAP UpdateToken service on behalf of the
 * logged-in user. On API 26 and later, onCreate creates a silent notification channel and enters
 * the foreground before any work runs, and onDestroy leaves the foreground. Each intent triggers
 * one UpdateAndroidPN call, whose reply is only logged. Exceptions are shown as a Toast posted
 * through mHandler.
 */
package com.zendarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.androidpn.client.XmppManager;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AndroidPNUploadService extends MainService {

    /**
     * Created in onCreate, so it posts to the thread that ran onCreate, which for an Android
     * service is the main thread; DisplayToast runs there.
     */
    public Handler mHandler;
    private static final int FOREGROUND_ID = 11;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        if (Build.VERSION.SDK_INT >= 26)
        {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = "AndroidPN";
                // IMPORTANCE_NONE keeps this channel's notifications from being shown to the user.
                NotificationChannel channel = new NotificationChannel(channelId, "AndroidPN", NotificationManager.IMPORTANCE_NONE);
                Notification.Builder mBuilder = new Notification.Builder(getApplicationContext(), channelId);
                if(mNotificationManager != null)
                {
                    mNotificationManager.createNotificationChannel(channel);
                    // The foreground notification is built from a builder with no content, and it
                    // is then cancelled using the same id.
                    startForeground(FOREGROUND_ID, mBuilder.build());
                    mNotificationManager.cancel(FOREGROUND_ID);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        UpdateAndroidPN();

    }

    private void UpdateAndroidPN() {

        try {

            // Only a stored id of exactly 32 characters is sent; a null or other-length id makes
            // the call do nothing, with no log or toast.
            if ((dbHelper.GetC2DMRegId() != null)
                    && (dbHelper.GetC2DMRegId().length() == 32)) {

                SoHappyParameter par = new SoHappyParameter();

                // These locals shadow the par, dbHelper and userinfo members the other services
                // use. The check above reads the inherited dbHelper, while the token below comes
                // from this new DatabaseHelper.
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                UserInfo userinfo = dbHelper.getLoginUserInfo();

                par.getClass();
                par.getClass();
                SoapObject request = new SoapObject("http://tempuri.org/",
                        "UpdateToken");

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("id");
                propertyInfo.setValue(userinfo.getUserName());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("password");
                propertyInfo.setValue(userinfo.getUserPwd());
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("token");
                propertyInfo.setValue(dbHelper.GetC2DMRegId());

                android.util.Log.d("123", "PNget: " + dbHelper.GetC2DMRegId());

                request.addProperty(propertyInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                par.getClass();
                HttpTransportGolden ht = new HttpTransportGolden("https://api.records.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
                par.getClass();
                ht.call("http://tempuri.org/UpdateToken", envelope);

                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                // The reply is only logged, and nothing is stored or broadcast based on it.
                String strResult = resultsRequestSOAP.getProperty(
                        "UpdateTokenResult").toString();

                android.util.Log.d("myresult", "detail:" + strResult);

                Log.i("UpdateAndroidPN",
                        "UpdateAndroidPN : " + userinfo.getUserName() + ", "
                                + dbHelper.GetC2DMRegId() + ", "
                                + XmppManager.getUsername());

            }
        } catch (Exception ex) {

            // Any failure becomes a short Toast on mHandler's thread instead of propagating out of
            // onHandleIntent.
            mHandler.post(new DisplayToast(ex.toString()
                    + " : xxx (AndroidPNploadService)"));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the foreground notification started in onCreate.
        stopForeground(true);
    }

    /**
     * Carries the message text so the Toast is built when the handler runs it, not where the
     * exception was caught.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(AndroidPNUploadService.this, mText,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
