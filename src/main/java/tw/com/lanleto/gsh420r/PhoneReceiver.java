/*
 * For an outgoing call it only logs the dialed number. For any other action it registers a
 * call-state listener. When the phone rings, the listener resolves the caller's number to a
 * contact display name and sends it with the same SEND_MSG_BROADCAST action that NotifiService
 * uses, under the fixed packageName "com.android.call.ringing", so receivers of that broadcast
 * handle calls like message notifications.
 */
package tw.com.lanleto.gsh420r;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Set from the latest non-outgoing onReceive; the listener reads it later and stays inert
     * while it is null.
     */
    private Context mContext;
    public static final String TAG = "PhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d(TAG, "call OUT:" + outgoingNumber);//專門讀去電號碼
        } else {
            mContext = context;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registers the field listener, not a new one, so every later ringing callback runs
            // the code below with the stored mContext.
            tm.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);    //一定要新增此權限android.permission.READ_PHONE_STATE,否則執行者行時會報錯誤

        }
    }

    PhoneStateListener listener= new PhoneStateListener(){

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("結束通話");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接聽");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("響鈴:來電號碼"+incomingNumber);
                    // Without a context there is no way to query contacts or send the broadcast,
                    // so the ringing event is ignored.
                    if(mContext == null) {
                        break;
                    }
                    // Fallback order: "unknown" for a null or empty number, the number itself when
                    // the lookup finds nothing or throws, the display name on a match; e.g.
                    // "+15550100" with no contact is sent as "+15550100".
                    String contactName = "unknown";
                    // Look up the caller's contact name; fall back to the number
                    if (incomingNumber != null && incomingNumber.length() > 0){
                        contactName = incomingNumber;
                        try {
                            // Uri.encode keeps characters such as '+' or '#' from breaking the
                            // filter path segment.
                            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
                            String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
                            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    contactName = cursor.getString(0);
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction(NotifiService.SEND_MSG_BROADCAST);
                    intent.setPackage(mContext.getPackageName());
                    // A fixed pseudo package name that marks the broadcast as a ringing call
                    // rather than an app notification.
                    intent.putExtra("packageName", "com.android.call.ringing");
                    intent.putExtra("tickerText", contactName);
                    mContext.sendBroadcast(intent);
                    System.out.println("incomingNumber: " + incomingNumber + ", contactName: " + contactName);
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }

    };
}
