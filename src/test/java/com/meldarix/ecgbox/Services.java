package com.meldarix.ecgbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the IntentServices the screens started, in order, and delivers their broadcasts. */
public final class Services {
    private Services() {
    }

    /** Runs every started service (and those they lead to); returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runAll() {
        int ran = 0;
        Intent next;
        shadowOf(Looper.getMainLooper()).idle();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildIntentService(type, next).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ran++;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }
}
