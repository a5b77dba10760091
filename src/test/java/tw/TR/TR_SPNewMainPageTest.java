/*
 * Tests the service-provider home page and the screens it leads to, against the fake SOAP server
 * with "ann" logged in. Rows added to the store's tables are what the pages fetch and show, and
 * rows written back are checked after runServices. open waits for a list's adapter because the
 * lists are filled from a worker thread. confirm presses a button on the latest alert dialog and
 * lets the main looper deliver the result.
 */
package tw.TR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.UrgeTestSupport.runServices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import tw.com.lanritro.SPApply;
import tw.com.lanritro.SPQuestionnaire;
import tw.com.lanritro.SPTreaty;

@RunWith(RobolectricTestRunner.class)
public class TR_SPNewMainPageTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    /**
     * Handle on ann's server account, used both to seed her per-account tables and to read what
     * the screens sent back.
     */
    private Store.Account ann;

    @Before
    public void setUp() throws Exception {
        ann = server.createAccount("ann", "pw1234");
        server.loginUser("ann", "pw1234");
    }

    /** The home page once its lists are loaded (they are parsed on a worker thread). */
    private TR_SPNewMainPage open(int list) throws Exception {
        TR_SPNewMainPage page = Robolectric.buildActivity(TR_SPNewMainPage.class).setup().get();
        runServices();
        AbsListView view = page.findViewById(list);
        // Polls for up to 5 seconds (5,000,000,000 ns), sleeping 20 ms per round. Each round idles
        // the main looper so a result posted from the worker can set the adapter.
        for (long end = System.nanoTime() + 5_000_000_000L; view.getAdapter() == null && System.nanoTime() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the list still has no adapter when the 5 seconds run out.
        assertNotNull(view.getAdapter());
        return page;
    }

    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idle the looper so the click handler's work runs before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWeekCommentOpensWithItsQuestionnaire() throws Exception {
        // The row id becomes the "commentid" extra. The list passes it as an int, while the
        // questionnaire later receives it as a string.
        Store.Row c = ann.table("WeekComments").add(Map.of("DisplayName", "Health Co", "TxDate", "2026/01/05", "CommentDate", "2026/01/04",
                "Comment", "<p>Eat more vegetables.</p>", "Abstract", "Eat more vegetables.", "Phone", "02-1234", "NeedFeed", "1"));
        TR_SPNewMainPage page = open(R.id.listview_sp_list);
        ListView list = page.findViewById(R.id.listview_sp_list);
        shadowOf(list).performItemClick(0);
        Intent it = shadowOf(page).getNextStartedActivity();
        assertEquals(c.id, it.getIntExtra("commentid", 0));

        TR_SPSuggestion suggestion = Robolectric.buildActivity(TR_SPSuggestion.class, it).setup().get();
        // The suggestion screen loads the comment's HTML with loadDataWithBaseURL, so the check
        // looks in that data.
        assertTrue(shadowOf((WebView) suggestion.findViewById(R.id.wvComment)).getLastLoadDataWithBaseURL().data.contains("Eat more vegetables."));
        // Leaving the suggestion starts the questionnaire for the same comment.
        suggestion.onBackPressed();
        Intent next = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(SPQuestionnaire.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(c.id), next.getStringExtra("commentid"));
    }

    @Test
    public void theQuestionnairesAnswersAreSentInTheFeedFormat() throws Exception {
        Store.Row c = ann.table("WeekComments").add(Map.of("DisplayName", "Health Co", "Comment", "x", "NeedFeed", "1"));
        SPQuestionnaire q = Robolectric.buildActivity(SPQuestionnaire.class, new Intent().putExtra("commentid", String.valueOf(c.id))).setup().get();
        q.findViewById(R.id.bt_right3).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 3 are picked in the choice dialog before it is confirmed.
        shadowOf(choices).clickOnItem(0);
        shadowOf(choices).clickOnItem(3);
        confirm(DialogInterface.BUTTON_POSITIVE);
        q.findViewById(R.id.btnTitle).performClick();
        runServices();
        // The feed string is compared exactly as the questionnaire formats it from the chosen
        // items.
        assertEquals("11011:3A100100", c.data.get("Feed"));
        assertEquals(TR_SPNewMainPage.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
    }

    /** SPApply as the provider grid opens it for a provider open to registration or not. */
    private SPApply openProvider(String openReg) throws Exception {
        Store.Row p = server.store().table("ServiceProviders").add(Map.of("SPName", "Health Co", "SPServiceLevel", "Gold",
                "SPDescription", "about:blank", "Phone", "02-1234", "CustomerID", "227", "ProfileImgUrl", "", "OpenReg", openReg));
        TR_SPNewMainPage page = open(R.id.gvSPMain);
        // The provider grid was loaded by open, and bt_right is pressed before its first item is
        // clicked.
        page.findViewById(R.id.bt_right).performClick();
        android.widget.GridView grid = page.findViewById(R.id.gvSPMain);
        // A null view is passed, so the item listener receives only position 0 and id 0.
        grid.performItemClick(null, 0, 0);
        Intent it = shadowOf(page).getNextStartedActivity();
        assertEquals(p.id, it.getIntExtra("spid", 0));
        return Robolectric.buildActivity(SPApply.class, it).setup().get();
    }

    @Test
    public void appliesForAProviderAfterItsTerms() throws Exception {
        SPApply apply = openProvider("true");
        // The buttons are found by layout position: the second child of the web view's parent.
        // Child 0 opens the terms and child 1 applies.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) apply.findViewById(R.id.wvSPApply).getParent()).getChildAt(1);
        buttons.getChildAt(0).performClick();
        Intent terms = shadowOf(apply).getNextStartedActivity();
        SPTreaty treaty = Robolectric.buildActivity(SPTreaty.class, terms).setup().get();
        // The terms page is expected to name the provider.
        assertTrue(shadowOf((WebView) treaty.findViewById(R.id.wvSPContract)).getLastLoadDataWithBaseURL().data.contains("Service terms of Health Co"));

        assertEquals(View.VISIBLE, buttons.getChildAt(1).getVisibility());
        buttons.getChildAt(1).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        runServices();
        // After the apply is confirmed and runServices has run, ann's SPCustomers table holds one
        // row with Status "1201".
        assertEquals("1201", ann.table("SPCustomers").rows().get(0).data.get("Status"));
        assertTrue(apply.isFinishing());
    }

    @Test
    public void aProviderClosedToRegistrationOffersNoApplyAndCanBeLeft() throws Exception {
        SPApply apply = openProvider("false");
        // With OpenReg "false" the apply button is GONE, yet back still finishes the screen.
        assertEquals(View.GONE, apply.findViewById(R.id.btnApplyOrCancel).getVisibility());
        apply.onBackPressed();
        assertTrue(apply.isFinishing());
    }

    @Test
    public void sendsAQuestion() throws Exception {
        // open is not used here because this test never reads the lists.
        TR_SPNewMainPage page = Robolectric.buildActivity(TR_SPNewMainPage.class).setup().get();
        page.findViewById(R.id.btnTitle).performClick();
        TR_SPQuestion q = Robolectric.buildActivity(TR_SPQuestion.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Button send = q.findViewById(R.id.btnTitle);
        // getHeight is the height laid out by setup. measure with UNSPECIFIED specs gives the
        // button's natural height, and the shown height must be at least that.
        int shown = send.getHeight();
        send.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(shown >= send.getMeasuredHeight()); // the title bar holds its button whole
        ((EditText) q.findViewById(R.id.etcontent)).setText("How much water a day?");
        send.performClick();
        runServices();
        // The question text must arrive unchanged as the content of the first NurseQA row.
        assertEquals("How much water a day?", ann.table("NurseQA").rows().get(0).data.get("content"));
        assertTrue(q.isFinishing());
    }
}
