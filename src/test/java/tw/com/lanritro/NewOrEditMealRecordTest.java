/*
 * Runs the meal record screen end to end against a SOAP test server. It fills in a memo, picks two
 * portions of rice through the food picker, and saves through the save-and-upload dialog. It then
 * runs the upload service by hand and checks the server's Diet row and the local meal and food
 * rows. Robolectric does not deliver activity results or run services by itself. So the test
 * passes the picker's result back and builds the IntentService itself, in the order a device
 * would.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.service.NewMealRecordUploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;

@RunWith(RobolectricTestRunner.class)
public class NewOrEditMealRecordTest {
    @Rule public final SoapServerRule server = new SoapServerRule();

    @Test
    public void savesAMealWithItsFoodsAndUploadsIt() {
        // Creates the server account and logs in, so the screen and the upload service both act
        // for "amy".
        Store.Account amy = server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        Application app = RuntimeEnvironment.getApplication();
        // The screen class is taken from ClassNameInfo and the built activity is cast to
        // NewOrEditMealRecord. NewOrEdit true opens it for a new meal.
        Intent open = new Intent(app, ClassNameInfo.NewOrEditMealRecordClass).putExtra("NewOrEdit", true);
        NewOrEditMealRecord screen = (NewOrEditMealRecord) Robolectric.buildActivity(ClassNameInfo.NewOrEditMealRecordClass, open).setup().get();
        ((EditText) screen.findViewById(R.id.etMemo)).setText("after the run");

        // the food picker: two portions of rice
        screen.onClickFoodDataBase(null);
        // The food picker is started for a result, so the test takes the intent from the
        // started-for-result record and builds MealFoodDataBaseActivity with it.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        MealFoodDataBaseActivity picker = Robolectric.buildActivity(MealFoodDataBaseActivity.class, toPicker).setup().get();
        ListView foods = picker.findViewById(R.id.FoodSelectListView);
        // getView builds the adapter's first row directly, without a layout pass. The first food
        // in the list is rice, with item id 101.
        View rice = foods.getAdapter().getView(0, null, foods);
        rice.findViewById(R.id.checkbox).performClick();
        EditText portion = rice.findViewById(R.id.portion);
        // The portion is typed while the field has focus, and then focus leaves it, as a user
        // would type and move on.
        portion.requestFocus();
        portion.setText("2");
        portion.clearFocus();
        picker.findViewById(R.id.btn_save).performClick();
        // The picker's result intent is delivered to the meal screen by hand, with RESULT_OK.
        // After that the screen's food list must hold the one chosen food.
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_fooddata)).getAdapter().getCount());

        // save and upload
        screen.findViewById(R.id.btnTitle).performClick();
        // The title button opens a dialog, and its save-and-upload button starts
        // NewMealRecordUploadService. That start is only recorded, so the next line picks it up.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSaveAndUpload).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(NewMealRecordUploadService.class.getName(), upload.getComponent().getClassName());
        // The service's intent is handled at once on this thread. Idling the main looper
        // afterwards runs whatever the service posted back.
        Robolectric.buildIntentService(NewMealRecordUploadService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        Store.Row meal = amy.table("Diet").rows().get(0);
        assertEquals("after the run", meal.data.get("Remark"));
        // The foods go up as JSON inside the FoodDataBase field, with the amount written as a
        // float, "2.0".
        assertTrue(meal.data.get("FoodDataBase").contains("\"fooditemid\":\"101\",\"amount\":\"2.0\""));
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        MealRecord saved = db.getMealRecordByUserName(db.getUserIdByUserName("amy"))[0];
        assertEquals(meal.id, saved.getServerId());
        // An update flag of 0 means the local meal counts as uploaded, and its server id matches
        // the Diet row.
        assertEquals(0, saved.getUpdateFlag());
        DailyFoodInfoEntity food = new DailyFoodInfoDataSource(app).getDailyFoodInfo(saved.getMealRecordId()).get(0);
        assertEquals("Rice", food.getMealName());
        // Two portions give 560 calories, so one portion of rice counts as 280.
        assertEquals(560f, food.getMealCal(), 0f);
        // the screen opens itself again for the next meal, telling that the upload went through
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getString(R.string.mealRecord_upload), again.getStringExtra("upload_msg"));
    }
}
