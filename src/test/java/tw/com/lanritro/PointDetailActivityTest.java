/*
 * Drives the points detail screen against a logged-in test server holding two earned entries, one
 * redemption and a rules url. The screen's services bring in the balance, the earned list, the
 * used list and the expiry list. The earned list shows this month first and fetches the older
 * entry only when its extra row is clicked. The rules link opens PointUseTermActivity, whose
 * WebView loads the url from PointRuleUrl.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class PointDetailActivityTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEarnedUsedAndExpiringPointsAndTheRules() throws Exception {
        // A single Calendar is moved step by step. Going back one month and then forward two years
        // puts the expiry date 23 months from now.
        Calendar c = Calendar.getInstance();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        c.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        c.add(Calendar.YEAR, 2);
        String expires = new SimpleDateFormat("yyyy/MM/dd 00:00:00").format(c.getTime());
        server.store().table("PointRules").add(Map.of("RuleID", "7", "RuleDesc", "Daily weigh-in", "Code", "en-us", "MDt", "2026-01-01 00:00:00.000"));
        server.store().table("PointRuleUrl").add(Map.of("Code", "en-us", "url", "https://loyalty.health.example/rules.htm"));
        Store.Table points = server.store().find("amy").table("Points");
        // Two earned entries, 20 now and 10 a month ago, both under rule 7. TypeID 2 marks the 5
        // used against order A100.
        points.add(Map.of("TypeID", "1", "RuleID", "7", "RecordTime", now, "Point", "20", "EXPDate", expires, "PurchaseOrderNumber", ""));
        points.add(Map.of("TypeID", "1", "RuleID", "7", "RecordTime", lastMonth, "Point", "10", "EXPDate", expires, "PurchaseOrderNumber", ""));
        points.add(Map.of("TypeID", "2", "RuleID", "0", "RecordTime", now, "Point", "5", "EXPDate", "", "PurchaseOrderNumber", "A100"));

        PointDetailActivity screen = Robolectric.buildActivity(PointDetailActivity.class).setup().get();
        UrgeTestSupport.runServices();
        assertEquals(screen.getString(R.string.point_title), ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        // The balance is earned minus used: 20 + 10 − 5 = 25. The earned total is 30.
        assertEquals("25", ((TextView) screen.findViewById(R.id.tv_point_value)).getText().toString());
        assertEquals("30", ((TextView) screen.findViewById(R.id.tvEarned)).getText().toString());
        View earnedSum = screen.findViewById(R.id.tvEarned);
        // The earned total must start past the right edge of its parent's first child, so the
        // number does not run into the label.
        assertTrue(earnedSum.getLeft() > ((ViewGroup) earnedSum.getParent()).getChildAt(0).getRight()); // apart from its label
        ListView earned = screen.findViewById(R.id.reward_list);
        // The adapter holds one row beyond the entries, so count − 1 is the number of entries
        // shown. At first that is only this month's.
        assertEquals(1, earned.getAdapter().getCount() - 1);
        View row = earned.getAdapter().getView(0, null, earned);
        assertEquals("Daily weigh-in", text(row, R.id.titleTV));
        assertEquals("+20", text(row, R.id.pointsTV));

        // Clicking position 1, the extra row, and running services fetches the earlier entry. The
        // count rises to two, with +10 second.
        earned.performItemClick(null, 1, 0);
        UrgeTestSupport.runServices();
        assertEquals(2, earned.getAdapter().getCount() - 1);
        assertEquals("+10", text(earned.getAdapter().getView(1, null, earned), R.id.pointsTV));

        screen.findViewById(R.id.usedBtn).performClick();
        ListView used = screen.findViewById(R.id.redeem_list);
        // The used row's title is the order number string followed by the purchase order number.
        assertEquals(screen.getString(R.string.order_number) + " A100", text(used.getAdapter().getView(0, null, used), R.id.titleTV));
        screen.findViewById(R.id.deadlineBtn).performClick();
        ListView expiring = screen.findViewById(R.id.EXPDate_list);
        View exp = expiring.getAdapter().getView(0, null, expiring);
        // Both earned entries share one expiry date, so the single expiring row shows the date
        // part of that stamp and 30 points.
        assertEquals(expires.substring(0, 10), text(exp, R.id.deadlineTV));
        assertEquals("30", text(exp, R.id.deadlinePointsTV));

        screen.onUseTermClick(null);
        Intent terms = shadowOf(screen).getNextStartedActivity();
        PointUseTermActivity rules = Robolectric.buildActivity(PointUseTermActivity.class, terms).setup().get();
        UrgeTestSupport.runServices();
        assertEquals("https://loyalty.health.example/rules.htm", shadowOf((WebView) rules.findViewById(R.id.wv_point_use_terms)).getLastLoadedUrl());
    }
}
