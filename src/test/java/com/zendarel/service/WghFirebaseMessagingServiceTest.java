/*
 * Drives the Firebase messaging service with two intents of the kinds the platform delivers: a new
 * token and a data message. Each push creates the service and hands the intent to onStartCommand.
 * The work completes later, so LoggedInServer.idleUntil waits for a visible result before any
 * assertion.
 */
package com.zendarel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.SoapServerRule;

import tw.com.lanritro.LoggedInServer;
import tw.com.lanritro.ProgramMessageActivity;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class WghFirebaseMessagingServiceTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    private static void push(Intent event) {
        Robolectric.buildService(WghFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    @Test
    public void aNewTokenIsSentToTheServer() throws Exception {
        server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // This waits until the token is stored locally; the server account must then hold the same
        // token.
        LoggedInServer.idleUntil(() -> "fcm-token-1".equals(DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper().GetC2DMRegId()));
        assertEquals("fcm-token-1", server.store().find("amy").fields.get("AndroidDeviceToken"));
    }

    @Test
    public void aProgramMessageCommandNotifiesAndOpensTheMessageList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The collapse key picks the program-message command, and msg becomes the notification
        // text.
        push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("collapse_key", "13/").putExtra("msg", "Your coach wrote to you"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LoggedInServer.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your coach wrote to you", shadowOf(n).getContentText().toString());
        // The notification's PendingIntent is unwrapped to the Intent it would start.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProgramMessageActivity.class.getName(), opens.getComponent().getClassName());
        // Besides posting the notification, the command sets the has-news flag in the
        // program-message preferences.
        assertTrue(app.getSharedPreferences(ProgramMessageActivity.prefProgramMsgFileName, 0).getBoolean(ProgramMessageActivity.prefProgramMsgHasNews, false));
    }
}
