/*
 * Robolectric tests of the "me" screen against the LoggedInServer rule. Rows are put into the
 * server store for amy, the activity loads its asset page, and UrgeTestSupport.runServices runs
 * the work the screen started. The HTML that finally reached the WebView is then read back. Links
 * are followed by calling the WebView client directly, and the activity each link starts is taken
 * from the shadow's queue of started intents.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Store;

import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class me_mainTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    private static String shown(WebView page) {
        // Returns the data of the latest loadDataWithBaseURL call; if the page was never filled
        // that way, the shadow gives null and reading .data throws.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static Intent follow(android.app.Activity screen, WebView page, String link) {
        // The client's return value is ignored: the link is judged only by the activity it starts.
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // started since the previous one.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void mePageShowsTheServersSummaryAndItsLinksOpenAwardsAndNews() throws Exception {
        Store.Account amy = server.store().find("amy");
        amy.table("MemberPlan").add(Map.of("startDate", "2026-01-01", "endDate", "2026-06-30"));
        amy.table("weight").add(Map.of("measureDate", "2026-01-05 08:00:00", "weight", "71.5"));
        Store.Row post = server.store().table("groupMessages").add(Map.of("groupIdF", "1", "sender", "amy", "message", "10000 steps"));
        server.store().table("messageMarks").add(Map.of("messId", String.valueOf(post.id), "username", "bob", "markType", "40"));

        me_main me = Robolectric.buildActivity(me_main.class).setup().get();
        WebView page = me.findViewById(R.id.wvMain);
        // The asset shell loads first; the member's summary arrives later through
        // loadDataWithBaseURL, after the services have run.
        assertEquals("file:///android_asset/home_en-us.htm", shadowOf(page).getLastLoadedUrl());
        UrgeTestSupport.runServices();

        assertTrue(server.db.GetHtmlData("amy", "ol_MeHtml").contains("71.5 kg"));
        assertTrue(shown(page).contains("71.5 kg"));

        Intent awards = follow(me, page, "file:///android_asset/awards");
        assertEquals(me_trophy.class.getName(), awards.getComponent().getClassName());
        // The intent the link produced is passed on, so the trophy screen starts exactly as
        // me_main launched it.
        me_trophy trophy = Robolectric.buildActivity(me_trophy.class, awards).setup().get();
        UrgeTestSupport.runServices();
        WebView awardPage = trophy.findViewById(R.id.wvMain);
        assertNull(trophy.findViewById(android.R.id.content).findViewById(R.id.btnTitle)); // the title's button is the title bar's
        assertTrue(shown(awardPage).contains("<td id=\"Great_job\">1</td>"));
        assertEquals(me_instruction.class.getName(), follow(trophy, awardPage, "file:///android_asset/awards").getComponent().getClassName());

        assertEquals(NewsActivity.class.getName(), follow(me, page, "file:///android_asset/news").getComponent().getClassName());
    }

    @Test
    public void aMemberWithoutAPlanIsSentToSetOne() throws Exception {
        me_main me = Robolectric.buildActivity(me_main.class).setup().get();
        UrgeTestSupport.runServices();
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(NewOrEditMemberPlan.class.getName(), next.getComponent().getClassName());
        assertTrue(me.isFinishing());
    }
}
