/*
 * Checks the group setting page: creating, listing, opening and quitting a group, joining by id
 * and password, and the message when the server cannot be reached. Each test starts logged in as
 * ann, with the page built and its start-up services drained. Actions are clicks, server work is
 * awaited through the dialog text, and runServices is called again to refresh the group section.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.UrgeTestSupport.await;
import static tw.com.lanritro.UrgeTestSupport.dialogText;
import static tw.com.lanritro.UrgeTestSupport.runServices;
import static tw.com.lanritro.UrgeTestSupport.whiteGround;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.ServerAddress;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class UrgeSettingPageTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();
    private UrgeSettingPage page;

    @Before
    public void setUp() throws Exception {
        server.createAccount("ann", "pw1234");
        server.loginUser("ann", "pw1234");
        page = Robolectric.buildActivity(UrgeSettingPage.class).setup().get();
        runServices();
    }

    /**
     * Sets an EditText by id and returns the text, so a caller can reuse it.
     */
    private String type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        return text;
    }

    private ListView groups() {
        ListView list = page.findViewById(R.id.lvGroupAdded);
        // Lays out the list's items, so getChildAt returns rows instead of null.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void createsListsOpensAndQuitsAGroup() throws Exception {
        type(R.id.etUrgeName, "Walkers");
        page.findViewById(R.id.btnCreate).performClick();
        await(() -> dialogText(R.id.cfmMsg) != null);
        Store.Row g = server.store().table("groups").rows().get(0);
        String msg = dialogText(R.id.cfmMsg);
        // The created message must carry the name, the new row's id and the password the server
        // stored.
        assertTrue(msg, msg.contains("Walkers") && msg.contains(String.valueOf(g.id)) && msg.contains(g.data.get("Pwd")));
        // Reloads the page's groups so the new one appears in the section.
        runServices();

        ListView list = groups();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llGroupAdded).getVisibility());
        assertEquals("Walkers", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The creator is the only member, so the count reads (1).
        assertEquals("(1)", ((TextView) list.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(page).getNextStartedActivity();
        // Opening a row starts the group main page by this component name, with the group's id and
        // password as extras.
        assertEquals("tw.TR.TR_UrgNewMainPage", open.getComponent().getClassName());
        assertEquals(String.valueOf(g.id), open.getStringExtra("GroupIdF"));
        assertEquals(g.data.get("Pwd"), open.getStringExtra("Pwd"));

        ViewGroup section = page.findViewById(R.id.llGroupAdded);
        // The section's last child is the quit control.
        section.getChildAt(section.getChildCount() - 1).performClick();
        await(() -> page.getString(R.string.success_out).equals(dialogText(R.id.cfmMsg)));
        assertEquals(page.getString(R.string.success_out), dialogText(R.id.cfmMsg));
        assertTrue("the message's dark text stands on white", whiteGround(R.id.cfmMsg));
        runServices();
        // With no group left, the section is hidden and the member row is marked D.
        assertEquals(View.INVISIBLE, section.getVisibility());
        assertEquals("D", server.store().table("groupMembers").rows().get(0).data.get("JoinState"));
    }

    @Test
    public void aGroupIsCreatedOffTheMainThread() throws Exception {
        // Drops the requests from setUp, so only the create's are checked.
        mainThread.urls.clear();
        type(R.id.etUrgeName, "Walkers");
        page.findViewById(R.id.btnCreate).performClick();
        await(() -> dialogText(R.id.cfmMsg) != null);
        assertEquals("Walkers", server.store().table("groups").rows().get(0).data.get("groupName"));
        assertTrue(mainThread.urls.toString(), mainThread.urls.isEmpty());
    }

    @Test
    public void aCreateThatCannotReachTheServerSaysSo() throws Exception {
        // Binding to port 0 takes a free port; closing it leaves a port where connections are
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(ServerAddress.KEY, "http://127.0.0.1:" + closed.getLocalPort());
        type(R.id.etUrgeName, "Walkers");
        page.findViewById(R.id.btnCreate).performClick();
        await(() -> dialogText(R.id.cfmMsg) != null);
        assertEquals(page.getString(R.string.internet_error_please_try_again), dialogText(R.id.cfmMsg));
    }

    @Test
    public void joinsWithTheGroupPasswordOnly() throws Exception {
        Store.Row g = server.store().table("groups").add(Map.of("groupName", "Runners", "Pwd", "4321",
                "CreateDate", "2026-01-05T08:00:00", "owner", "bob", "updated", "2026-01-05T08:00:00"));
        // bt_right switches the page to the join form.
        page.findViewById(R.id.bt_right).performClick();
        type(R.id.etUrgeCode, String.valueOf(g.id));
        // 1111 is not the group's password 4321, so the join must fail and the section stay
        // hidden.
        type(R.id.etUrgePwd, "1111");
        page.findViewById(R.id.btnJoin).performClick();
        await(() -> dialogText(R.id.cfmMsg) != null);
        assertEquals(page.getString(R.string.failed_to_join_group_check_groupID_password), dialogText(R.id.cfmMsg));
        runServices();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.llGroupAdded).getVisibility());

        type(R.id.etUrgeCode, String.valueOf(g.id));
        type(R.id.etUrgePwd, "4321");
        page.findViewById(R.id.btnJoin).performClick();
        await(() -> dialogText(R.id.cfmMsg).contains("Runners"));
        assertTrue(dialogText(R.id.cfmMsg).contains("Runners"));
        runServices();
        // With the right password the join succeeds, and the group's name shows in the first row.
        assertEquals("Runners", ((TextView) groups().getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }
}
