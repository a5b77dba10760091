// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (see FirebaseMessaging). The app's subclass is declared for the action
// com.google.firebase.MESSAGING_EVENT; an intent with that action hands its extras to
// onMessageReceived, one with com.google.firebase.messaging.NEW_TOKEN its "token" to onNewToken,
// each on a worker thread as the library does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(() -> {
            if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
                onNewToken(intent.getStringExtra("token"));
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
