// Stand-in for the androidpn push client's org.androidpn.client.ServiceManager (the client of an
// XMPP push server that can't be had; no registry serves it). startService() does the client's
// registration without a server: the install's user name (32 hex characters, made once and kept
// in the client's preferences) becomes the app's push token in the database, and the app's
// AndroidPNUploadService is started to send it to the web service, as the client hands it over.
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

public class ServiceManager {
    private final Context context;
    private int notificationIcon;

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNotificationIcon(int iconId) {
        notificationIcon = iconId;
    }

    /**
     * No connection is opened here, unlike androidpn's ServiceManager, which starts its
     * NotificationService to log in to the XMPP server; the kept name goes straight to the
     * database.
     */
    public void startService() {
        SharedPreferences prefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        String name = prefs.getString("XMPP_USERNAME", null);
        if (name == null) {
            name = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("XMPP_USERNAME", name).putInt("NOTIFICATION_ICON", notificationIcon).apply();
        }
        XmppManager.username = name;
        DatabaseProvider.getInstance(context).getDatabaseHelper().InsertC2DMRegId(name);
        context.startService(new Intent().setClassName(context, "com.zendarel.service.AndroidPNUploadService"));
    }
}
