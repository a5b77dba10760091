/*
 * Drives the blood pressure entry screen under Robolectric against a logged-in test server, for
 * three cases: typing a reading in by hand, editing a stored one, and a high reading. Each test
 * sets the readings on the screen's picker and presses the title button to save. It then waits for
 * the background upload and checks the server's rows, the local database and the warning text. The
 * first test also follows the screen's history intent into BP_list. The last test checks the mail
 * row and the SMS sent to the registered contact.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landaNix.picker.ThreeItemPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Store;


import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

@RunWith(RobolectricTestRunner.class)
public class NewOrEditBloodPressureTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    /**
     * Builds the activity through setup, sets the three picker items and presses the title button
     * to save. The picker takes indices rather than values: systolic counts from 60 and diastolic
     * and pulse from 30, so 118/76/70 becomes items 58, 46 and 40.
     */
    private static NewOrEditBloodPressure enter(int sbp, int dbp, int pulse) {
        NewOrEditBloodPressure screen = Robolectric.buildActivity(NewOrEditBloodPressure.class).setup().get();
        ((ThreeItemPicker) screen.findViewById(R.id.DatePicker_bp)).setItem(sbp - 60, dbp - 30, pulse - 30);
        screen.findViewById(R.id.btnTitle).performClick();
        return screen;
    }

    @Test
    public void handEntryIsSavedUploadedAndListed() throws Exception {
        NewOrEditBloodPressure screen = enter(118, 76, 70);
        View title = screen.findViewById(R.id.textView1);
        // Layout checks: the title must sit between the left chart button's right edge and the
        // right-hand group's left edge, so it does not overlap either.
        assertTrue(title.getLeft() >= screen.findViewById(R.id.rl_btnchart).getRight()); // the title beside the title bar's buttons
        assertTrue(title.getRight() <= screen.findViewById(R.id.ll_right).getLeft());
        assertTrue(screen.findViewById(R.id.rl_btnshare).isShown()); // the screen has goToShare and shows its Share

        // The server table is looked up before waiting. idleUntil then keeps running background
        // work until no local reading is left marked as not uploaded, and only then are the
        // server's rows checked.
        Store.Table onServer = server.store().find("amy").table("bloodPressure");
        LoggedInServer.idleUntil(() -> server.db.getNotUploadBPRecordCountByUserName("amy") == 0);
        assertEquals(1, onServer.rows().size());
        assertEquals("118", onServer.rows().get(0).data.get("systolic"));
        // The first local record must carry the id the server gave its row, which shows the upload
        // wrote the server id back.
        BloodPressureData saved = server.db.getBpRecordArrayByUserName("amy", false)[0];
        assertEquals(onServer.rows().get(0).id, saved.getServerId());
        assertEquals(screen.getString(R.string.BP_normal), ((TextView) screen.findViewById(R.id.tx_bpWarningMessage)).getText().toString());

        // A null view is passed because the handler does not need one. The intent the screen
        // started is handed to BP_list, so the list opens with whatever extras the screen set.
        screen.goToHistoryList(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        BP_list list = Robolectric.buildActivity(BP_list.class, next).setup().get();
        // The list holds two entries for the one saved reading, and the reading itself is at
        // position 1. The wait lasts until both are there, because the list may fill after setup
        // returns.
        LoggedInServer.idleUntil(() -> ((ListView) list.findViewById(R.id.llallGroupItems)).getCount() == 2);
        BloodPressureData row = (BloodPressureData) ((ListView) list.findViewById(R.id.llallGroupItems)).getItemAtPosition(1);
        assertEquals("118", row.getSBP());
    }

    @Test
    public void editingAnIrregularPulseReadingKeepsItsFlag() throws Exception {
        // This reading is put straight into the local database, not entered through the screen, so
        // the edit starts from a record that already carries its flags.
        server.db.addBloodPressure(new BloodPressureData("amy", "2026/01/05 08:30:00", "128", "82", "96", "", 0, 1, 0, 1, "A", "N", "NULL", "NP", ""));
        BloodPressureData stored = server.db.getBpRecordArrayByUserName("amy", false)[0];
        // NewOrEdit false opens the screen in edit mode, with the stored record passed under the
        // "date" key and autoMeasure "N". Saving without touching the pickers must leave the
        // irregular pulse flag at 1.
        Intent edit = new Intent().putExtra("NewOrEdit", false).putExtra("date", stored).putExtra("autoMeasure", "N");
        NewOrEditBloodPressure screen = Robolectric.buildActivity(NewOrEditBloodPressure.class, edit).setup().get();
        screen.findViewById(R.id.btnTitle).performClick();

        assertEquals(1, server.db.getBpRecordArrayByUserName("amy", false)[0].getIRPDFlag());
    }

    @Test
    public void highReadingWarnsAndTellsTheContacts() throws Exception {
        // Every constructor field is left blank or zero. Only the account, the first notice phone
        // and the high blood pressure flag are set, so the contact is told about high readings
        // only.
        MemberData contacts = new MemberData("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, 0);
        contacts.setAccount("amy");
        contacts.setNoticePhone_1("0911222333");
        contacts.setNoticePhone_2("");
        contacts.setBpHighFlag(1);
        contacts.setBpDay("");
        contacts.setBsDay("");
        server.db.addConcernList(contacts);

        // 150/95/80 becomes picker items 90, 65 and 50. The reading is high enough for the
        // BP_too_high warning.
        NewOrEditBloodPressure screen = enter(150, 95, 80);

        assertEquals(screen.getString(R.string.BP_too_high), ((TextView) screen.findViewById(R.id.tx_bpWarningMessage)).getText().toString());
        // The notice goes out as a row in the server's shared mail table with itemType "2", and
        // the reading written as systolic/diastolic in its body.
        LoggedInServer.idleUntil(() -> server.store().table("mail").rows().size() == 1);
        Store.Row notice = server.store().table("mail").rows().get(0);
        assertEquals("2", notice.data.get("itemType"));
        assertTrue(notice.data.get("body").contains("150/95"));
        // The text message is read from Robolectric's shadow SmsManager. It must contain the
        // warning string and start with a greeting to the account name.
        String sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms.contains(screen.getString(R.string.BP_too_high)));
        assertTrue(sms, sms.startsWith("Hello, amy at "));
    }
}
