/*
 * Listens to every posted status-bar notification, keeps only those from a fixed set of app
 * packages, and turns each one into a packageName/tickerText pair that it rebroadcasts inside this
 * app under SEND_MSG_BROADCAST. How the text is built depends on the package: the ticker as is,
 * title plus text, or ticker plus text. Each app family has its own Runnable, which holds the
 * latest pair and is posted on one shared Handler after a one-second delay. A new notification
 * from the same family cancels the pending post before reposting, so a quick burst produces a
 * single broadcast that carries the last text.
 */
package tw.com.lanleto.gsh420r;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotifiService extends NotificationListenerService {
    private final String TAG = "NotifiService";
    /**
     * Action of the in-app broadcast that carries the extras "packageName" and "tickerText";
     * PhoneReceiver sends the same action for ringing calls.
     */
    public static final String SEND_MSG_BROADCAST = "tw.com.lanleto.gsh420r_SEND_MSG_BROADCAST";
    /**
     * One Handler, bound to the looper of the thread that builds the service, runs every delayed
     * Runnable; removeCallbacks(r) cancels only pending posts of that one Runnable.
     */
    private Handler mHandler = new Handler();
    /**
     * One Runnable instance per source, so debouncing is per app: a LINE message never cancels a
     * pending WeChat broadcast.
     */
    private RunWeChat runWeChat = new RunWeChat();
    private RunLINE runLINE = new RunLINE();
    private RunGmail runGmail = new RunGmail();
    private RunQQ runQQ = new RunQQ();
    private RunMessage runMessage = new RunMessage();
    private RunWhatsApp runWhatsApp = new RunWhatsApp();

    public NotifiService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Log.d(TAG, "onNotificationPosted: packageName = " + sbn.getPackageName()
                + ", tickerText = " + sbn.getNotification().tickerText
                + ", title = " + sbn.getNotification().extras.get("android.title")
                + ", text = " + sbn.getNotification().extras.get("android.text")
                + ", postTime = " + sbn.getPostTime()
                + ", flags = " + sbn.getNotification().flags
                + ", when = " + sbn.getNotification().when);

        String packageName = sbn.getPackageName();
        // Appending "" turns a null ticker or extra into the string "null", so the contains and
        // equals checks below never throw, and a missing value reaches the broadcast as the
        // literal text "null".
        String tickerText = sbn.getNotification().tickerText + "";
        String title = sbn.getNotification().extras.get("android.title") + "";
        String text = sbn.getNotification().extras.get("android.text") + "";
        int flags = sbn.getNotification().flags;
        if ("com.tencent.mm".equals(packageName)) {
            // A ticker without ':' is rebuilt from title and text, e.g. title "Ann", text "hi"
            // gives "Ann: hi"; if both extras are missing the result is "null: null" and the
            // notification is dropped.
            if (!tickerText.contains(":")) {
                tickerText = title + ": " + text;
                if (tickerText.equals("null: null")) {
                    Log.d(TAG, "--------------------------------------------------");
                    return;
                }
            }
            // Debounce: two notifications 300 ms apart cancel the first post, and only the second
            // pair is broadcast, about 1300 ms after the first arrived.
            mHandler.removeCallbacks(runWeChat);
            runWeChat.setParams(packageName, tickerText);
            mHandler.postDelayed(runWeChat, 1000);
        } else if ("jp.naver.line.android".equals(packageName)) {
            // Group summary notifications are skipped, so only the individual message
            // notifications under them are forwarded.
            if ((flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                Log.d(TAG, "--------------------------------------------------");
                return;
            }
            mHandler.removeCallbacks(runLINE);
            runLINE.setParams(packageName, tickerText);
            mHandler.postDelayed(runLINE, 1000);
        } else if ("com.google.android.gm".equals(packageName)) {
            if ((flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                Log.d(TAG, "--------------------------------------------------");
                return;
            }
            // Appends the body to the ticker, e.g. ticker "Bob" and text "Lunch?" give "Bob:
            // Lunch?"; a missing ticker gives "null: Lunch?".
            tickerText += ": " + text;
            mHandler.removeCallbacks(runGmail);
            runGmail.setParams(packageName, tickerText);
            mHandler.postDelayed(runGmail, 1000);
        } else if ("com.tencent.mobileqq".equals(packageName)) {
            // Always built from title and text, ignoring the ticker; unlike the com.tencent.mm
            // branch, "null: null" is still sent.
            tickerText = title + ": " + text;
            mHandler.removeCallbacks(runQQ);
            runQQ.setParams(packageName, tickerText);
            mHandler.postDelayed(runQQ, 1000);
        } else if ("com.android.mms".equals(packageName) || "com.google.android.apps.messaging".equals(packageName)) {
            if ((flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                Log.d(TAG, "--------------------------------------------------");
                return;
            }
            mHandler.removeCallbacks(runMessage);
            runMessage.setParams(packageName, tickerText);
            mHandler.postDelayed(runMessage, 1000);
        } else if ("com.whatsapp".equals(packageName)) {
            tickerText = title + ": " + text;
            mHandler.removeCallbacks(runWhatsApp);
            runWhatsApp.setParams(packageName, tickerText);
            mHandler.postDelayed(runWhatsApp, 1000);
        } else {
            // Notifications from every other package are only logged and never broadcast.
            Log.d(TAG, "--------------------------------------------------");
        }
    }

    /**
     * setPackage limits delivery to receivers in this app; the inner sendBroadcast(intent)
     * resolves to the Context overload, not to this method.
     */
    private void sendBroadcast(String packageName, String tickerText) {
        Intent intent = new Intent();
        intent.setAction(SEND_MSG_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra("packageName", packageName);
        intent.putExtra("tickerText", tickerText);
        sendBroadcast(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Fetch the status bar notifications
            getActiveNotifications();
        }
    }

    /**
     * Holds the last pair given to setParams; because setParams overwrites the fields and the
     * Handler cancels earlier posts, run sends only the newest values. RunLINE, RunGmail, RunQQ,
     * RunMessage and RunWhatsApp follow the same pattern.
     */
    private class RunWeChat implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }

    private class RunLINE implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }

    private class RunGmail implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }

    private class RunQQ implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }

    private class RunMessage implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }

    private class RunWhatsApp implements Runnable {
        private String packageName;
        private String tickerText;

        public void setParams(String packageName, String tickerText) {
            this.packageName = packageName;
            this.tickerText = tickerText;
        }

        @Override
        public void run() {
            sendBroadcast(packageName, tickerText);
        }
    }
}
