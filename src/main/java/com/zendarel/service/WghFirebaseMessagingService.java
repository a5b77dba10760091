/*
 * Handles Firebase Cloud Messaging callbacks. When the registration token changes, it reads the
 * logged-in user from the local database and sends the user name, password and token to a SOAP web
 * method; the token is stored locally only when the server answers "0". When a data message
 * arrives, it checks a ringtone setting in the same database and maps the message's collapse key
 * to a screen to open. It then posts a high-priority notification whose text is the payload's
 * "msg" value. Two of the keys also set a SharedPreferences flag and send a local broadcast, so
 * screens that are already open can react.
 */
package com.zendarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditBloodPressure;
import tw.com.lanritro.NewOrEditBloodglucose2;
import tw.com.lanritro.ProgramMessageActivity;
import tw.com.lanritro.SPNewMainPage;
import tw.com.lanritro.UrgeSettingPage;
import tw.com.lanritro.me_main;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class WghFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "WghFirebaseMsgService";
    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);



        // Under a zh-CN default locale the token is neither sent nor stored.
        if (Locale.getDefault().getLanguage().equals("zh")
                && Locale.getDefault().getCountry().equals("CN"))
            return;


        // The database helper comes from the DatabaseProvider singleton. It supplies both the
        // logged-in user and the place where the accepted token is saved.
        DatabaseHelper dbHelper = DatabaseProvider
                .getInstance(this)
                .getDatabaseHelper();

        // 將 Instance ID token 傳送至伺服器
        final UserInfo userinfo = dbHelper.getLoginUserInfo();
        // Without a logged-in user name there are no credentials to send, so the token is dropped
        // here.
        if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0)
            return;

        sendRegistrationToServer(dbHelper, userinfo, token);
    }

    /**
     * Calls the UpdateToken method synchronously. It saves the token through
     * dbHelper.InsertC2DMRegId only when UpdateTokenResult equals "0". Any other result, or any
     * exception, leaves the locally stored token unchanged.
     */
    private void sendRegistrationToServer(DatabaseHelper dbHelper,
                                          UserInfo userinfo,
                                          String token) {
        try {
            new SoHappyParameter();
            // The namespace and method name here must agree with the SOAPAction string passed to
            // call() below, or the service will not match the request.
            SoapObject rpc = new SoapObject("http://tempuri.org/", "UpdateToken");
            PropertyInfo p1 = new PropertyInfo();
            String UserName = userinfo.getUserName();
            String Password = userinfo.getUserPwd();
            p1.setName("id");
            p1.setValue(UserName);
            rpc.addProperty(p1);
            PropertyInfo p2 = new PropertyInfo();
            p2.setName("password");
            p2.setValue(Password);
            rpc.addProperty(p2);
            PropertyInfo p3 = new PropertyInfo();
            p3.setName("token");
            p3.setValue(token);
            rpc.addProperty(p3);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // The dotNet flag makes ksoap2 serialize the parameters the way ASP.NET web services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://api.health.example/WebService/AndroidDeviceToken.asmx");
            httpTransport.call("http://tempuri.org/UpdateToken", envelope);
            // The cast assumes a normal response object. A different body type, or a missing
            // UpdateTokenResult property, throws and is absorbed by the catch below.
            SoapObject result = (SoapObject) envelope.bodyIn;
            if (result.getProperty("UpdateTokenResult").toString().equals("0")) {
                dbHelper.InsertC2DMRegId(token);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Receiver message, From: " + remoteMessage.getFrom());


        DatabaseHelper helper = DatabaseProvider.getInstance(this).getDatabaseHelper();
        // Only "Y" lets the message through. Any other stored value drops every incoming message
        // without a notification.
        String strRingTone = helper.GetC2DMRingtoneActive();
        if (!strRingTone.equals("Y")) {
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> message = remoteMessage.getData();
            // Messages without a "msg" entry are ignored even when they carry other data.
            String strMsg = message.get("msg");

            if (strMsg != null) {
                // The collapse key acts as the command code. Each branch below picks the screen
                // that a tap on the notification opens.
                String command = remoteMessage.getCollapseKey();
                Intent intent = null;
                PendingIntent pendingIntent = null;


                // 以時間建構亂數流水號
                SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
                // The day-of-month and time digits form an integer of at most 31235959, which fits
                // in an int. The value serves as both the PendingIntent request code and the
                // notification id. Two messages in the same second share an id, so the later
                // notification replaces the earlier one.
                int requestCode = Integer.parseInt(sdf.format(new Date()));
                Log.d(TAG, "random Id: " + requestCode);

                // When there is no collapse key, pendingIntent stays null and the notification is
                // still posted, but tapping it opens nothing.
                if (command != null) {
                    if (command.equals("0/")) {
                        intent =
                                new Intent(this, me_main.class);
                        // Because each notification gets its own request code, FLAG_UPDATE_CURRENT
                        // does not overwrite the intent of an earlier notification that is still
                        // showing.
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("1/")) {                //血壓計聞資料
                        intent =
                                new Intent(this, NewOrEditBloodPressure.class);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("2/")) {
                        intent =
                                new Intent(this, NewOrEditBloodglucose2.class);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("3/")) {
                        // The target activity class is read from ClassNameInfo.wgt_addClass rather
                        // than named directly.
                        intent =
                                new Intent(this, ClassNameInfo.wgt_addClass);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("5/")) {                //上傳提醒
                        intent =
                                new Intent(this, UrgeSettingPage.class);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("7/")) {
                        // The "PageNumber" extra ("1" here, "0" for key "8/") tells the page held
                        // in ClassNameInfo.SPNewMainPageClass which page to show.
                        intent =
                                new Intent(this, ClassNameInfo.SPNewMainPageClass).putExtra("PageNumber", "1");
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (command.equals("8/")) {                //線上諮詢 New
                        // The flag is written before the broadcast is sent, so a screen opened
                        // later can still see that there is unread news.
                        SharedPreferences sp = getSharedPreferences("prefOnlineAdvice", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("prefOnlineAdviceHasNews", true);
                        editor.apply();
                        intent =
                                new Intent(this, ClassNameInfo.SPNewMainPageClass).putExtra("PageNumber", "0");
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                        // The local broadcast reaches only receivers inside this app that are
                        // registered for this action at that moment.
                        final Intent mNewMsgIntent =
                                new Intent(SPNewMainPage.receiveOnlineAdviceMsgService);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(mNewMsgIntent);
                    } else if (command.equals("13/")) {
                        // This works like key "8/", but the preference file, flag key and
                        // broadcast action all come from ProgramMessageActivity constants.
                        SharedPreferences sp = getSharedPreferences(ProgramMessageActivity.prefProgramMsgFileName, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(ProgramMessageActivity.prefProgramMsgHasNews, true);
                        editor.apply();

                        intent =
                                new Intent(this, ProgramMessageActivity.class);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

                        final Intent mNewMsgIntent =
                                new Intent(ProgramMessageActivity.receiveProgramMsgService);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(mNewMsgIntent);
                    } else {                                    //一般推播訊息
                        intent =
                                new Intent(this, me_main.class);
                        pendingIntent =
                                PendingIntent.getActivity(this,
                                        requestCode,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }

                // The channel id "second" must equal the id of the channel created below for
                // Android O and later. On older versions the id is ignored, and the priority and
                // defaults set here decide how the notification behaves.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "second");
                notificationBuilder.setSmallIcon(R.drawable.notification);
                notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
                notificationBuilder.setContentText(strMsg);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(strMsg));

                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // DEFAULT_ALL asks for the default sound, vibration and lights.
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible name of the channel.
                    CharSequence name = getResources().getString(R.string.strNotificationSwitch);

                    // Creating a channel whose id already exists does not reset its importance, so
                    // calling this on every message is harmless.
                    NotificationChannel channel = new NotificationChannel("second", name,
                            NotificationManager.IMPORTANCE_HIGH);
                    // Configure the notification channel.
                    channel.setLightColor(Color.WHITE);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    NotificationManager mNotificationManager =
                            getSystemService(NotificationManager.class);
                    mNotificationManager.createNotificationChannel(channel);
                }

                // deliver the notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // The time-derived requestCode doubles as the notification id.
                notificationManager.notify(requestCode, notificationBuilder.build());
            }
        }
    }
}
