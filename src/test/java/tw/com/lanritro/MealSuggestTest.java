/*
 * Checks the meal suggestion page built from the logged-in account's server-side plan. The plan
 * row is added before login so it can be fetched. After building the screen, the test runs every
 * IntentService the app starts, in order, then checks the HTML the page loaded for the daily
 * calorie need and the food-group portions.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.HashMap;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class MealSuggestTest {
    @Rule public final SoapServerRule server = new SoapServerRule();

    @Test
    public void showsTheDailyPortionsForThePlansCalories() throws Exception {
        Store.Account amy = server.createAccount("amy", "pw1234");
        Map<String, String> plan = new HashMap<>();
        // Every plan value is a string, as the server table stores them. Keys are copied exactly
        // as the server names them.
        String[][] fields = {{"age", "36"}, {"gender", "1"}, {"height", "170"}, {"startDate", "2026/01/01"},
                {"endDate", "2026/12/31"}, {"FtWeight", "65"}, {"TgWeight", "60"}, {"FtBodyFat", "0.25"},
                {"TgBodyFat", "0.2"}, {"FtWaistline", "80"}, {"TgWaistline", "75"}, {"FtButtocks", "95"},
                {"TgButtocks", "90"}, {"sportCount", "3"}, {"sportOneMin", "30"}, {"activity", "60"},
                {"reducingCalorie", "0"}, {"breakfristST", "07:00"}, {"breakfristET", "09:00"},
                {"lunchST", "11:30"}, {"lunchET", "13:30"}, {"dinnerST", "17:30"}, {"dinnerET", "19:30"},
                {"forbiddenST1", "22:00"}, {"forbiddenET2", "06:00"}};
        for (String[] f : fields)
            plan.put(f[0], f[1]);
        amy.table("MemberPlan").add(plan);
        server.loginUser("amy", "pw1234");
        Application app = RuntimeEnvironment.getApplication();

        MealSuggest screen = Robolectric.buildActivity(MealSuggest.class).setup().get();
        Intent next;
        // Services can start further services, so the queue is drained until none is left.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            // handleIntent runs the service's work on this thread. The idle that follows runs what
            // the service posted to the main looper.
            Robolectric.buildIntentService(type, next).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // BMI 22.5 is normal, light activity: 65 kg x 30 = 2000 kcal, and its row of the six food groups
        String page = shadowOf((WebView) screen.findViewById(R.id.wvmealsuggest)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Your daily need: 2000 kcal"));
        assertTrue(page.contains("<td>Grains and starches</td><td>3</td>"));
        assertTrue(page.contains("<td>Oils and nuts</td><td>6</td>"));
        assertFalse(page.contains("___"));
    }
}
