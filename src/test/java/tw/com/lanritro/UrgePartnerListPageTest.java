/*
 * Checks that the partner list's title button quits the current group without any main-thread
 * request, leaving the member row at JoinState D and showing the success message.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.lanritro.UrgeTestSupport.await;
import static tw.com.lanritro.UrgeTestSupport.dialogText;
import static tw.com.lanritro.UrgeTestSupport.runServices;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class UrgePartnerListPageTest {
    @Rule public final SoapServerRule server = new SoapServerRule();
    @Rule public final MainThreadRequests mainThread = new MainThreadRequests();

    @Test
    public void theTitleButtonQuitsTheGroupOffTheMainThread() throws Exception {
        Store.Account ann = server.createAccount("ann", "pw1234");
        server.loginUser("ann", "pw1234");
        String t = "2026-01-05T08:00:00";
        Store.Row group = server.store().table("groups").add(Map.of("groupName", "Walkers", "Pwd", "4321", "CreateDate", t, "owner", "ann", "updated", t));
        Store.Row member = server.store().table("groupMembers").add(Map.of("groupIdF", String.valueOf(group.id), "username", "ann", "JoinState", "A", "joinDate", t, "updated", t));
        // The page is built without an intent, so it takes the group from the logged-in account's
        // groupIdF field.
        ann.fields.put("groupIdF", String.valueOf(group.id));
        UrgePartnerListPage page = Robolectric.buildActivity(UrgePartnerListPage.class).setup().get();
        runServices();
        // Drops the requests made while loading, so only those made by the quit itself are
        // checked.
        mainThread.urls.clear();

        // Unlike on the group main page, no confirmation is clicked here; the button alone leads
        // to the success message.
        page.findViewById(R.id.btnTitle).performClick();
        await(() -> page.getString(R.string.success_out).equals(dialogText(R.id.cfmMsg)));
        assertEquals(page.getString(R.string.success_out), dialogText(R.id.cfmMsg));
        assertEquals("D", member.data.get("JoinState"));
        assertTrue(mainThread.urls.toString(), mainThread.urls.isEmpty());
    }
}
