/*
 * Smoke tests for several information screens, all using LoggedInServer so a logged-in account and
 * its local database exist. Each test feeds one screen through intent extras, the local database
 * or the server store. Robolectric's WebView does not render pages, so most checks read what the
 * shadow recorded as loaded, such as the last URL or the last data string. Where page code depends
 * on that step, the test calls the page-finished callback itself.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.ClassNameInfo;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.selvotor.utility.WebViewPopupWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.Store;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    /**
     * Reads a TextView's text as a plain String, so assertEquals compares string contents and not
     * CharSequence instances.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void commentDetailFetchesTheCommentsText() throws Exception {
        // The row's UserId is the logged-in account's numeric id as a string. Its Content is what
        // the screen fetches by ServerId.
        Store.Row comment = server.store().table("DietComment").add(Map.of("UserId", String.valueOf(server.store().find("amy").userId),
                "DisplayName", "Nurse Lin", "Comment", "Less rice", "Content", "<b>Less rice</b> at dinner"));
        Intent open = new Intent().putExtra("ServerId", comment.id).putExtra("DisplayName", "Nurse Lin")
                .putExtra("CommentDate", "2026-01-05 10:00:00").putExtra("Comment", "Less rice");
        CommentDetailActivity screen = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
        UrgeTestSupport.runServices();
        // The screen reformats the extra's "yyyy-MM-dd HH:mm:ss" value to year/month/day with
        // slashes.
        assertEquals("2026/01/05", text(screen, R.id.tvDate));
        // The WebView shows the server's HTML Content, not the plain Comment extra.
        assertEquals("<b>Less rice</b> at dinner", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadData().data);
    }

    @Test
    public void bodyInfoFillsItsPageWithTheMeasurement() throws Exception {
        // Height, gender and birthday come from the local user row. Weight, Bmr and Fat come from
        // the extras.
        server.db.updateUserHeight("amy", "170");
        server.db.updateGenderInUserTable("amy", "1");
        server.db.updateBirthdayInUserTable("amy", "1990/01/01");
        // The activity class is taken from ClassNameInfo, so the test builds whatever class the
        // app maps there.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassNameInfo.BodyInfoActivityClass)
                .putExtra("Weight", 60f).putExtra("Bmr", 1500f).putExtra("Fat", 22f);
        BodyInfoActivity screen = (BodyInfoActivity) Robolectric.buildActivity(ClassNameInfo.BodyInfoActivityClass, open).setup().get();
        WebView page = screen.findViewById(R.id.wvnews_content);
        assertEquals("file:///android_asset/body_info_en.htm", shadowOf(page).getLastLoadedUrl());
        // The page-finished callback is invoked by hand because the shadow WebView never finishes
        // loading a page itself. The screen's javascript calls only run after this callback.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/body_info_en.htm");
        // Only the last javascript: call is recorded as the last URL, so this checks just the
        // final setValue.
        assertEquals("javascript:setValue(\"9_1_0\",\" <B>1.0</B>\")", shadowOf(page).getLastLoadedUrl());

        // The real asset must define the functions and cell ids that the screen's javascript calls
        // target. A renamed id would otherwise go unnoticed.
        String html = IOUtils.toString(screen.getAssets().open("body_info_en.htm"), StandardCharsets.UTF_8);
        assertTrue(html.contains("function setValue(") && html.contains("function setTableColor("));
        for (String id : new String[] {"1_1_0", "2_4_3", "3_1_2", "6_1_4", "8_2_3", "9_2_4"})
            assertTrue(id, html.contains("id=\"" + id + "\""));
    }

    @Test
    public void bioFitShowsTheWeeksCaloriesByMuscle() {
        int uid = server.db.getUserIdByUserName("amy");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        // Both records carry the current time, so they fall inside the period the screen shows
        // first. They differ in type code, the float value and the second-to-last argument.
        server.db.addSportRecord(new SportRecord(uid, "2115", "", "{}", 60f, 10, now, null, 0, "Y",
                null, null, null, null, null, null, null, null, null, 1, 0));
        server.db.addSportRecord(new SportRecord(uid, "2116", "", "{}", 40f, 10, now, null, 0, "Y",
                null, null, null, null, null, null, null, null, null, 2, 0));
        BiofitMainActivity screen = Robolectric.buildActivity(BiofitMainActivity.class).setup().get();
        assertEquals("30.0%", text(screen, R.id.left_value_1));
        assertEquals("20.0%", text(screen, R.id.right_value_1));
        // The switch changes which figures the top value fields show, so the same field now reads
        // a different share.
        screen.findViewById(R.id.iv_Switch).performClick();
        assertEquals("50.0%", text(screen, R.id.left_value_1));
        // The button's handler is called directly with a null view. It moves to a period with no
        // records, so the share drops to 0.0%.
        screen.onClickBtnLast(null);
        assertEquals("0.0%", text(screen, R.id.left_value_1));
    }

    @Test
    public void manualsPageThroughTheirGalleries() {
        // Both manual screens use the same view ids and differ only in page count: three pages
        // versus four.
        for (Class<? extends android.app.Activity> manual : new Class[] {ManualActivity.class, ManualScaleActivity.class}) {
            android.app.Activity screen = Robolectric.buildActivity(manual).setup().get();
            Gallery pages = screen.findViewById(R.id.manual_gallery);
            assertEquals(manual == ManualActivity.class ? 3 : 4, pages.getAdapter().getCount());
            // The selection listener is called directly for position 2, which is zero-based. That
            // makes the third dot show the active drawable.
            pages.getOnItemSelectedListener().onItemSelected(pages, null, 2, 2);
            assertEquals(R.drawable.dot_activite, shadowOf(((ImageView) screen.findViewById(R.id.dot_3)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void providerPageLoadsItsUrlAndBackReturnsToTheProgram() {
        UrlWebViewActivity screen = Robolectric.buildActivity(UrlWebViewActivity.class,
                new Intent().putExtra("URL", "https://ranking.example/mb/index_mb.aspx?i=amy")).setup().get();
        // The URL extra is loaded unchanged.
        assertEquals("https://ranking.example/mb/index_mb.aspx?i=amy", shadowOf((WebView) screen.findViewById(R.id.wvnews_content)).getLastLoadedUrl());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not just close this screen: it starts the class that ClassNameInfo maps as
        // SPNewMainPageClass.
        assertEquals(ClassNameInfo.SPNewMainPageClass.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpPageOpensInAPopupThatCloses() {
        android.app.Activity screen = Robolectric.buildActivity(me_instruction.class).setup().get();
        android.view.View content = screen.getLayoutInflater().inflate(R.layout.webviewpopupwindow, null);
        // The popup is built by hand from inflated views and the asset URL. It is already showing
        // once the constructor returns.
        WebViewPopupWindow popup = new WebViewPopupWindow(screen.findViewById(R.id.tvInstruction), content,
                screen.getLayoutInflater().inflate(R.layout.alpha_color, null), "file:///android_asset/kal_01_en-us.htm");
        assertTrue(popup.isShowing());
        assertEquals("file:///android_asset/kal_01_en-us.htm", shadowOf((WebView) content.findViewById(R.id.wvpopwindows)).getLastLoadedUrl());
        // The close button inside the popup's content view dismisses it.
        content.findViewById(R.id.btn_close).performClick();
        assertTrue(!popup.isShowing());
    }
}
