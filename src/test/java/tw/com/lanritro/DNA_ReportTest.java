/*
 * Checks the DNA-report path. An account with one report row for product "SB" sees the DNA button
 * on the main page, and the report screen then opens that row's URL in a viewer.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.SoapServerRule;

import java.util.Map;

import cn.com.tianruihealth.R;
import tw.TR.TR_MyMainPage;

@RunWith(RobolectricTestRunner.class)
public class DNA_ReportTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void aWinMembersDnaButtonOpensTheReportSiteItsListSigned() throws Exception {
        // createAccount returns the account, and the report row is added to that account's own
        // DnaReports table. Only the "SB" product has a row.
        server.createAccount("winnie", "pw1234").table("DnaReports")
                .add(Map.of("product", "SB", "mappingId", "M1", "url", "https://dna.health.example/report/M1/SB"));
        server.loginUser("winnie", "pw1234");
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        UrgeTestSupport.runServices();
        // The button's visibility is checked after runServices, because the report list arrives
        // from the server through the services.
        assertEquals(View.VISIBLE, page.findViewById(R.id.button13).getVisibility());

        page.findViewById(R.id.button13).performClick();
        // The report screen is built from the intent the main page started, so it receives the
        // same extras the app would pass.
        Intent open = shadowOf(page).getNextStartedActivity();
        DNA_Report report = Robolectric.buildActivity(DNA_Report.class, open).setup().get();
        // There is no row for product "SO", so its button is expected to be disabled.
        assertFalse(report.findViewById(R.id.btn_SO).isEnabled());
        report.findViewById(R.id.btn_SB).performClick();
        Intent site = shadowOf(report).getNextStartedActivity();
        // The click hands the row's url, unchanged, to an ACTION_VIEW intent instead of loading it
        // inside the app.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://dna.health.example/report/M1/SB", site.getDataString());
    }
}
