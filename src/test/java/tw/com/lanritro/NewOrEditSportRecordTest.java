/*
 * Tests the sport record screen against a SOAP test server. The first test chooses a walk and a
 * duration through the screen's wheel dialogs, checks the calorie figure, and saves and uploads
 * through the service chain. The second test stores two strength records for this week directly in
 * the local database, opens the BioFit page and reads the pie chart's shares by body part. pressOk
 * and the service loop stand in for the user's taps and the system's service starts.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.UrgeTestSupport.whiteGround;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.landaNix.picker.ItemPicker;
import com.landaNix.picker.TimePicker;
import com.zendarel.entity.ClassNameInfo;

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
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.SportClass;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewOrEditSportRecordTest {
    @Rule public final SoapServerRule server = new SoapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private void pressOk() {
        // Presses the positive button of the dialog shown last, then idles the main looper so its
        // click handling finishes before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsAWalkWithItsCaloriesAndUploadsIt() throws Exception {
        Store.Account amy = server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        // The wheel takes positions, not ids. So the positions of class 701 among all classes, and
        // of item 331 within that class, are looked up first. Both stay 0 if the id is not found.
        int cls = 0, item = 0;
        SportClass[] classes = db.getAllSportClass();
        for (int i = 0; i < classes.length; i++)
            if (classes[i].getClassId().equals("701"))
                cls = i;
        SportItem[] items = db.getSportItemByClassId("701");
        for (int i = 0; i < items.length; i++)
            if (items[i].getItemId().equals("331"))
                item = i;

        NewOrEditSportRecord screen = (NewOrEditSportRecord) Robolectric.buildActivity(ClassNameInfo.NewOrEditSportRecordClass,
                new Intent(app, ClassNameInfo.NewOrEditSportRecordClass).putExtra("NewOrEdit", true)).setup().get();
        // A null view is enough for the click handler. The dialog it opens must show a white
        // ground behind the class wheel.
        screen.onSportItemClick(null);
        assertTrue(whiteGround(R.id.wv_class));
        ((ItemPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setItem(cls, item);
        pressOk();
        screen.onExerciseTimeClick(null);
        assertTrue(whiteGround(R.id.hour));
        ((TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setTime(1, 30);
        pressOk();
        // weight 60 kg (none stored) x walking 0.0583 x 90 minutes
        assertEquals("315" + app.getString(R.string.calorie_unit), ((TextView) screen.findViewById(R.id.textView8)).getText().toString());

        screen.findViewById(R.id.btnTitle).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSaveAndUpload).performClick();
        Intent next;
        // Drains every recorded service start, building each IntentService by class name, so
        // services started while handling run as well.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildIntentService(type, next).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Store.Row walk = amy.table("Sport").rows().get(0);
        assertEquals("331", walk.data.get("Type"));
        assertEquals("90", walk.data.get("RunMinutes"));
        // The upload carries 314, the same 314.82 with its fraction dropped, while the screen
        // showed 315.
        assertEquals("314", walk.data.get("Calorie"));
        // No record for the user is left marked as not uploaded, and the screen reopens itself
        // with the upload message extra.
        assertEquals(0, db.getNotUploadSportRecordCountByUserId(db.getUserIdByUserName("amy")));
        assertEquals(app.getString(R.string.exerciseRecord_upload), shadowOf(screen).getNextStartedActivity().getStringExtra("upload_msg"));
    }

    @Test
    public void bioFitPageShowsTheWeeksCaloriesByBodyPart() {
        server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        DatabaseHelper db = DatabaseProvider.getInstance(app).getDatabaseHelper();
        int uid = db.getUserIdByUserName("amy");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        // a chest press (pectorals) and a leg curl (quadriceps and hamstrings, half each)
        db.addSportRecord(new SportRecord(uid, "2134", "", "{}", 40f, 10, now, null, 0, "Y",
                null, null, null, null, null, null, null, null, null, 1, 0));
        db.addSportRecord(new SportRecord(uid, "2119", "", "{}", 60f, 10, now, null, 0, "Y",
                null, null, null, null, null, null, null, null, null, 2, 0));

        NewOrEditSportRecord screen = (NewOrEditSportRecord) Robolectric.buildActivity(ClassNameInfo.NewOrEditSportRecordClass,
                new Intent(app, ClassNameInfo.NewOrEditSportRecordClass).putExtra("NewOrEdit", true)).setup().get();
        screen.findViewById(R.id.sportBioFitBtn).performClick();

        PieChart pie = screen.findViewById(R.id.summaryChart);
        List<PieEntry> parts = pie.getData().getDataSet().getEntries();
        // Three parts come out: pectorals from the chest press, and the two parts the leg curl is
        // split between. The pectoral share comes first at 0.4, and the next part gets 0.3.
        assertEquals(3, parts.size());
        assertEquals(app.getString(R.string.pectoral), parts.get(0).getLabel());
        assertEquals(0.4f, parts.get(0).getY(), 1e-6f);
        assertEquals(0.3f, parts.get(1).getY(), 1e-6f);
    }
}
