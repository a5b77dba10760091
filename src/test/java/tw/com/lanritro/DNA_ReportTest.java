/*
 * Tests the DNA report flow against the fake server. A member with a stored report sees button13
 * on TR_MyMainPage; clicking it opens DNA_Report, which fetches the report link in the background
 * and opens it with ACTION_VIEW. The second test builds DNA_Report's signed "result" list itself,
 * signed with DnaReport.token, and checks that no URL is opened on the main thread.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.DnaReport;
import org.tempuri.server.SoapServerRule;

import java.util.Map;

import cn.com.tianruihealth.R;
import tw.TR.TR_MyMainPage;

@RunWith(RobolectricTestRunner.class)
public class DNA_ReportTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();

    @Test
    public void aWinMembersDnaButtonOpensTheReportSiteItsListSigned() throws Exception {
        // The account has only an SB report, so only the SB button should become usable.
        server.createAccount("winnie", "pw1234").table("DnaReports")
                .add(Map.of("product", "SB", "mappingId", "M1", "url", "https://dna.health.example/report/M1/SB"));
        server.loginUser("winnie", "pw1234");
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        UrgeTestSupport.runServices();
        // button13 shows because this member has a report.
        assertEquals(View.VISIBLE, page.findViewById(R.id.button13).getVisibility());

        page.findViewById(R.id.button13).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        DNA_Report report = Robolectric.buildActivity(DNA_Report.class, open).setup().get();
        // No SO report exists, so its button stays disabled.
        assertFalse(report.findViewById(R.id.btn_SO).isEnabled());
        // SB_result is set once the background fetch returns the link.
        UrgeTestSupport.await(() -> report.SB_result != null);
        report.findViewById(R.id.btn_SB).performClick();
        Intent site = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://dna.health.example/report/M1/SB", site.getDataString());
    }

    @Test
    public void theReportLinkIsFetchedOffTheMainThread() throws Exception {
        server.createAccount("winnie", "pw1234").table("DnaReports")
                .add(Map.of("product", "SO", "mappingId", "M2", "url", "https://dna.health.example/report/M2/SO"));
        server.loginUser("winnie", "pw1234");
        // The signature's timestamp is in seconds, not milliseconds.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // One entry in the shape DNA_Report reads: service URL, mapping id, product, timestamp and
        // a token computed by the fake server for those values.
        JSONArray result = new JSONArray().put(new JSONObject().put("dnaurl", DnaReport.URL).put("mappingId", "M2")
                .put("product", "SO").put("ts", ts).put("token", DnaReport.token(server.store(), "M2", "SO", ts)));
        DNA_Report report = Robolectric.buildActivity(DNA_Report.class,
                new Intent().putExtra("result", result.toString())).setup().get();
        // Right after setup nothing may have been requested on the main thread; the fetch finishes
        // later, in the wait below.
        assertTrue(mainThread.urls.isEmpty());
        UrgeTestSupport.await(() -> report.SO_result != null);
        report.findViewById(R.id.btn_SO).performClick();
        assertEquals("https://dna.health.example/report/M2/SO", shadowOf(report).getNextStartedActivity().getDataString());
    }
}
