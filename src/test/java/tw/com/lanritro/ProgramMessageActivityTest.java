/*
 * Tests the program message list against a logged-in test server. It syncs two messages, opens
 * each one through the list's item click, and deletes one from its detail page. A local broadcast
 * of receiveProgramMsgService then starts a sync that sends the read and deleted states back.
 * After that the server rows show the read count and the delete status, and the list shrinks to
 * one.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.Store;

import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;

@RunWith(RobolectricTestRunner.class)
public class ProgramMessageActivityTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    /**
     * Finds the row by its MessageInfo title and clicks it, then builds the detail activity from
     * the intent that click started. If no title matches, the intent found is whatever was started
     * last.
     */
    private static ProgramMessageDetailActivity open(ProgramMessageActivity list, String title) {
        ListView msgs = list.findViewById(R.id.msgList);
        for (int i = 0; i < msgs.getCount(); i++)
            if (((MessageInfo) msgs.getItemAtPosition(i)).getTitle().equals(title))
                msgs.performItemClick(null, i, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ProgramMessageDetailActivity.class, detail).setup().get();
    }

    @Test
    public void syncsTheMessagesAndSendsWhichWereReadAndDeleted() throws Exception {
        Store.Table onServer = server.store().find("amy").table("Messages");
        Store.Row weighIn = onServer.add(Map.of("Title", "Weigh in", "Content", "<p>Weigh in every morning</p>", "RecordDate", "2026/01/02 08:00", "ReadCount", "0", "UpdateStatus", "A", "Updated", "2026-01-02 08:00:00"));
        Store.Row walk = onServer.add(Map.of("Title", "Walk", "Content", "<p>Walk after dinner</p>", "RecordDate", "2026/01/03 08:00", "ReadCount", "0", "UpdateStatus", "A", "Updated", "2026-01-03 08:00:00"));

        ProgramMessageActivity list = Robolectric.buildActivity(ProgramMessageActivity.class).setup().get();
        UrgeTestSupport.runServices();
        assertEquals(2, ((ListView) list.findViewById(R.id.msgList)).getCount());
        // Both synced messages count as unread, since each arrives with ReadCount 0.
        assertEquals(2, server.db.getNotReadCount());

        ProgramMessageDetailActivity walkPage = open(list, "Walk");
        // The detail page passes the message's HTML straight to loadDataWithBaseURL, so the
        // content comes through as stored.
        assertEquals("<p>Walk after dinner</p>", shadowOf((WebView) walkPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        ProgramMessageDetailActivity weighInPage = open(list, "Weigh in");
        // The title bar button asks for confirmation, and the positive button deletes this
        // message. After that neither message counts as unread: one was read and the other
        // removed.
        weighInPage.onClickTitleBarButton(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.db.getNotReadCount());

        // The broadcast has to be handled on the main looper before its services are recorded, so
        // the looper is idled before runServices.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(ProgramMessageActivity.receiveProgramMsgService));
        shadowOf(Looper.getMainLooper()).idle();
        UrgeTestSupport.runServices();
        // The opened message goes back with ReadCount 1 and the deleted one with UpdateStatus D.
        // The list then drops the deleted message.
        assertEquals("1", onServer.get(walk.id).data.get("ReadCount"));
        assertEquals("D", onServer.get(weighIn.id).data.get("UpdateStatus"));
        assertEquals(1, ((ListView) list.findViewById(R.id.msgList)).getCount());
    }
}
