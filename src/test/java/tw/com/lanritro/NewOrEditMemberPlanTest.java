/*
 * Tests the member plan screen: setting up a new plan, editing one, BMI labels and daily calories,
 * and dropping a calorie reduction that would leave too little. open() creates and logs in amy,
 * calls CommonFunction.goAndSetMemberPlan from a blank activity, builds the plan screen from the
 * intent it started, and runs pending services so the screen holds loaded data. runServices must
 * follow every action that starts a service, or the server and local database are not yet updated
 * when they are checked.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landaNix.picker.OneItemPicker;
import com.zendarel.entity.CommonFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class NewOrEditMemberPlanTest {
    @Rule public final SoapServerRule server = new SoapServerRule();
    /**
     * The application is where started services are queued and where the database and strings are
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Class.forName returns Class<?>, so the cast to an IntentService class is unchecked.
     */
    @SuppressWarnings("unchecked")
    private void runServices() throws ClassNotFoundException {
        Intent next;
        // Drains the queue of started services; a service started while another is handled is
        // picked up by a later pass.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            // Runs the service's work synchronously on the test thread.
            Robolectric.buildIntentService(type, next).create().handleIntent();
            // Idles the main looper so results the service posted are applied before the next
            // service runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private NewOrEditMemberPlan open() throws Exception {
        server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        // A blank activity serves as the launch point, so the intent it starts can be captured.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new CommonFunction().goAndSetMemberPlan(from, true, "true");
        NewOrEditMemberPlan plan = Robolectric.buildActivity(NewOrEditMemberPlan.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        runServices();
        return plan;
    }

    @Test
    public void aNewMemberSetsUpAPlan() throws Exception {
        NewOrEditMemberPlan plan = open();
        Store.Account amy = server.store().find("amy");
        // The age shown is the age for a 1990/01/01 birthday, which the test expects the new
        // account to have.
        assertEquals(String.valueOf(CommonFunction.birthdayToAge("1990/01/01")), ((TextView) plan.findViewById(R.id.etAge)).getText().toString());
        ((EditText) plan.findViewById(R.id.etHeight)).setText("170");
        ((EditText) plan.findViewById(R.id.etInitWeight)).setText("80");
        ((EditText) plan.findViewById(R.id.etTargetWeight)).setText("70");
        // BMI is 80 / 1.70² ≈ 27.68, shown as 27.7.
        assertTrue(((TextView) plan.findViewById(R.id.tvBMIdescr1)).getText().toString().contains("27.7"));

        plan.findViewById(R.id.btnTitle).performClick();
        runServices();

        Map<String, String> saved = amy.table("MemberPlan").rows().get(0).data;
        assertEquals("170", saved.get("height"));
        // Weights are stored as decimals ("80.0") while height stays "170".
        assertEquals("80.0", saved.get("FtWeight"));
        assertEquals("70.0", saved.get("TgWeight"));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        assertEquals("170", db.getUserHeight("amy"));
        // a new member's first settings went up too (glucose in mg/dL)
        assertEquals("1", amy.fields.get("SetGlucose"));
    }

    @Test
    public void savingAnEditedPlanKeepsTheUsersCurrentWeight() throws Exception {
        NewOrEditMemberPlan plan = open();
        ((EditText) plan.findViewById(R.id.etHeight)).setText("170");
        ((EditText) plan.findViewById(R.id.etInitWeight)).setText("80");
        ((EditText) plan.findViewById(R.id.etTargetWeight)).setText("70");
        plan.findViewById(R.id.btnTitle).performClick();
        runServices();

        // Reopened with a plain intent and no extras, the screen edits the plan saved above.
        NewOrEditMemberPlan edit = Robolectric.buildActivity(NewOrEditMemberPlan.class, new Intent(app, NewOrEditMemberPlan.class)).setup().get();
        runServices();
        ((EditText) edit.findViewById(R.id.etTargetWeight)).setText("72");
        edit.findViewById(R.id.btnTitle).performClick();
        runServices();
        assertEquals("72.0", server.store().find("amy").table("MemberPlan").rows().get(0).data.get("TgWeight"));
        // Raising the target to 72 leaves the user's stored weight at 80.
        assertEquals(80.0, Double.parseDouble(DatabaseProvider.getInstance(app).getDatabaseHelper().getUserWeight("amy")), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bmiLabelsAndDailyCaloriesFollowTheInitialWeight() throws Exception {
        NewOrEditMemberPlan plan = open();
        assertEquals(1, ((TextView) plan.findViewById(R.id.etBreakfastStart)).getLineCount()); // "06:00" whole, not "06:0" over "0"
        plan.showDayReduceKalWithWheel(null); // the calorie wheel's dark items stand on a light ground
        assertTrue(UrgeTestSupport.whiteGround(R.id.wv_class));
        EditText weight = plan.findViewById(R.id.etInitWeight);
        TextView bmi = plan.findViewById(R.id.tvBMIdescr1);
        TextView kcal = plan.findViewById(R.id.tvdayneedkal2);
        ((EditText) plan.findViewById(R.id.etHeight)).setText("170");
        // light activity: under 35, normal 30, over or obese 25 kcal a kilogram, rounded to 100, at least 1200
        String[][] cases = {{"50", "17.3", "weight_under", "1800"}, {"65", "22.5", "weight_good", "2000"},
                {"70", "24.2", "weight_over", "1800"}, {"90", "31.1", "obesity", "2300"}, {"30", "10.4", "weight_under", "1200"}};
        // Worked cases at 170 cm: 65 kg gives BMI 22.5, normal, 30×65 = 1950, which rounds to
        // 2000; 90 kg gives 31.1, 25×90 = 2250, which rounds to 2300; 30 kg gives 35×30 = 1050,
        // which rounds to 1100 and is raised to the 1200 floor.
        for (String[] c : cases) {
            // Each new weight updates both the BMI label and the calorie text without a save.
            weight.setText(c[0]);
            String label = bmi.getText().toString();
            assertTrue(label, label.contains(c[1]));
            // The expected label is looked up by resource name, so the check follows the app's
            // language.
            assertTrue(label, label.contains(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName()))));
            assertEquals(c[3], kcal.getText().toString());
        }
        assertEquals(22.5, NewOrEditMemberPlan.getBMI("170", "65"), 0);
        // An empty height gives a BMI of 0.0 rather than an error.
        assertEquals(0.0, NewOrEditMemberPlan.getBMI("", "65"), 0);
    }

    @Test
    public void aLowerInitialWeightDropsAReductionThatWouldLeaveUnder1200() throws Exception {
        NewOrEditMemberPlan plan = open();
        ((EditText) plan.findViewById(R.id.etHeight)).setText("170");
        EditText weight = plan.findViewById(R.id.etInitWeight);
        weight.setText("65"); // 2000 kcal
        plan.showDayReduceKalWithWheel(null);
        // The reduction wheel opened above is the latest dialog.
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        ((OneItemPicker) shadowOf(wheel).getView()).setItem(5); // 500 less
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback update the plan.
        shadowOf(Looper.getMainLooper()).idle();
        // 2000 − 500 leaves 1500 kcal a day.
        assertEquals("1500", ((TextView) plan.findViewById(R.id.tvdayneedkal4)).getText().toString());

        weight.setText("40"); // 1400 kcal, so 500 less would leave 900
        assertEquals("0", ((TextView) plan.findViewById(R.id.etdayreducekal1)).getText().toString());
        // 40 kg gives BMI 13.8, underweight, so 35×40 = 1400; 1400 − 500 would be 900, under 1200,
        // so the reduction resets to 0 and the need stays 1400.
        assertEquals("1400", ((TextView) plan.findViewById(R.id.tvdayneedkal4)).getText().toString());
    }
}
