/*
 * Checks the meal history flow end to end against a fake SOAP server: a meal and a nurse comment
 * are seeded for "amy", the history screen downloads them after the user confirms, and the test
 * then checks the saved database record, the grid rows and the calorie breakdown screen.
 * runServices is called after each screen step because screens only start IntentServices; nothing
 * runs until the test drains the queue. The screen restarts itself after the download, so the test
 * rebuilds it from the started Intent before reading views.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

@RunWith(RobolectricTestRunner.class)
public class ViewMealRecordTest {
    /**
     * The rule gives each test its own server store, accounts and login; the test seeds data
     * through it before any screen opens.
     */
    @Rule public final SoapServerRule server = new SoapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the services the screens started, in order, delivering their broadcasts. */
    @SuppressWarnings("unchecked")
    private void runServices() throws ClassNotFoundException {
        // Services can start more services or post broadcasts that start them, so the loop repeats
        // until the queue is empty rather than running one pass.
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // The started Intent only carries a class name, so the class is loaded by name; the
            // cast is unchecked because every service these screens start is run as an
            // IntentService.
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            // handleIntent runs the service body synchronously on the test thread, so its work is
            // done before the looper is idled.
            Robolectric.buildIntentService(type, next).create().handleIntent();
            // Idling the main looper delivers the broadcasts and posted tasks the service
            // produced, which is how the screens learn the work finished.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsMealsWithCaloriesAndCommentsAndShowsTheBreakdown() throws Exception {
        Store.Account amy = server.createAccount("amy", "pw1234");
        Map<String, String> meal = new HashMap<>();
        meal.put("Type", "2");
        // Locale.US keeps the digits and separators ASCII whatever the default locale, matching
        // the yyyy/MM/dd text the server rows hold.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        meal.put("Date", today);
        meal.put("Time", "12:10:00");
        meal.put("Remark", "lunch\nat work");
        meal.put("UpdateTime", "");
        meal.put("CommentId", "0");
        // Two eatfoods entries, so two daily food info rows are expected after the download.
        meal.put("FoodDataBase", "{\"eatfoods\":[{\"fooditemid\":\"101\",\"amount\":\"2\"},{\"fooditemid\":\"402\",\"amount\":\"1\"}]}");
        int dietId = amy.table("Diet").add(meal).id;
        Map<String, String> comment = new HashMap<>();
        comment.put("UserId", String.valueOf(amy.userId));
        comment.put("CommentDate", today);
        comment.put("DisplayName", "Nurse Lee");
        comment.put("Comment", "More vegetables");
        // The comment is tied to the meal by its server id, which is why the Diet row is added
        // first to obtain dietId.
        comment.put("DetailDietIdList", String.valueOf(dietId));
        server.store().table("DietComment").add(comment);
        server.loginUser("amy", "pw1234");

        ViewMealRecord history = Robolectric.buildActivity(ViewMealRecord.class,
                new Intent(app, ViewMealRecord.class).putExtra("NewOrEdit", true)).setup().get();
        runServices();
        // one meal on the server: the screen asks before downloading it
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        // After the download the screen starts a fresh copy of itself; building that Intent is
        // what shows the downloaded data.
        Intent reopened = shadowOf(history).getNextStartedActivity();
        history = Robolectric.buildActivity(ViewMealRecord.class, reopened).setup().get();
        runServices();

        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        // Index 0 is the only meal this user has, since the database starts empty in each
        // Robolectric test.
        MealRecord saved = db.getMealRecordByUserName(db.getUserIdByUserName("amy"))[0];
        assertEquals(dietId, saved.getServerId());
        assertEquals(650, saved.getHeat(), 0);
        assertEquals(2, new DailyFoodInfoDataSource(app).getDailyFoodInfo(saved.getMealRecordId()).size());

        GridView grid = history.findViewById(R.id.gvMealRecord);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is the entry carrying the day's comment text, and position 1 is the meal row
        // with its memo and heat.
        View date = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) date.findViewById(R.id.tvComment)).getText().toString().contains("More vegetables"));
        View row = grid.getAdapter().getView(1, null, grid);
        // The newline in the remark must survive the round trip unchanged.
        assertEquals("lunch\nat work", ((TextView) row.findViewById(R.id.tvMemo)).getText().toString());
        TextView heat = row.findViewById(R.id.tvHeat);
        assertTrue(heat.getText().toString().startsWith("650"));

        // Tapping the heat value is what opens the calorie breakdown; the started Intent carries
        // the record to CalorieDetailActivity.
        heat.performClick();
        Intent toDetail = shadowOf(history).getNextStartedActivity();
        CalorieDetailActivity detail = Robolectric.buildActivity(CalorieDetailActivity.class, toDetail).setup().get();
        runServices();
        ListView parts = detail.findViewById(R.id.listView);
        View heatRow = parts.getAdapter().getView(0, null, parts);
        // Values are shown as floats, so the integer 650 reads "650.0" followed by the unit
        // string.
        assertEquals("650.0 " + app.getString(R.string.kcal), ((TextView) heatRow.findViewById(R.id.tvValue)).getText().toString());
        View grains = parts.getAdapter().getView(1, null, parts);
        assertEquals("2.0 " + app.getString(R.string.meal_history_calorie_share), ((TextView) grains.findViewById(R.id.tvValue)).getText().toString());
    }
}
