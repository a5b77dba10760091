// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (a Google
// push service; the served AAR needs a real Firebase project and its servers to hand out a token).
// getToken() answers this install's registration token at once: one made on the device, kept for
// the life of the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString().replace("-", "")
            + ":APA91b" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
