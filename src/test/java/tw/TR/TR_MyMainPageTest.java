/*
 * Robolectric tests of TR_MyMainPage running against the SoapServerRule fake server. Without a
 * stored login, the page starts the login screen and finishes. With a logged-in account and every
 * permission granted, it registers the phone model and push tokens with the server and shows or
 * hides buttons. Each visible button then opens its own screen in layout order. The started helper
 * drains the shadow's queue of started intents, so each check sees only the starts made since the
 * previous drain.
 */
package tw.TR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.temperature.ui.TemperatureNewActivityV2;
import com.zendarel.dao.WristbandDatabaseHelper;
import com.zendarel.entity.ClassNameInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.tianruihealth.R;
import tw.CalneZa.NewCalneZaGSH420;
import tw.com.lanritro.NewCalneZaRecord;
import tw.com.lanritro.NewOrEditBloodPressure;
import tw.com.lanritro.NewOrEditBloodglucose2;
import tw.com.lanritro.NewOrEditMemberPlan;
import tw.com.lanritro.ProgramMessageActivity;
import tw.com.lanritro.SPNewMainPage;
import tw.com.lanritro.ShopActivity;
import tw.com.lanritro.UrgeSettingPage;
import tw.com.lanritro.UrgeTestSupport;
import tw.com.lanritro.me_main;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class TR_MyMainPageTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    /** The screens the activity has started, by class name, first first. */
    private static List<String> started(Activity screen) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes and returns the most recent start, so inserting each
        // intent at index 0 rebuilds the order the starts happened in. An implicit intent has no
        // component, so it is listed by its action.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; )
            names.add(0, i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return names;
    }

    @Test
    public void withoutAStoredUserTheMainPageGoesToLogin() {
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        // "tw.com.lanritro.login" appears here as an intent action, not a class name.
        assertTrue(started(page).contains("tw.com.lanritro.login"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void mainPageStartsItsServicesAndEachButtonOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account is created and logged in before the activity is built, so the page finds a
        // stored user when it is created.
        server.createAccount("amy", "pw1234");
        server.loginUser("amy", "pw1234");
        // The permissions are granted before setup, so they are already held when the activity is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CALL_LOG);
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        // Run before the server store is read, because the assertions below check what those calls
        // wrote.
        UrgeTestSupport.runServices();

        Store.Account amy = server.store().find("amy");
        assertEquals(View.VISIBLE, page.findViewById(R.id.button11).getVisibility());
        assertEquals("https://shop.health.example/", PreferenceManager.getDefaultSharedPreferences(app).getString("ShopUrl", ""));
        // The first row of the account's phones table holds the device model.
        assertEquals(android.os.Build.MODEL, amy.table("phones").rows().get(0).data.get("phoneModel"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, amy.fields.get("AndroidDeviceToken"));
        // The same push token must reach both the server account and the local database.
        assertEquals(token, DatabaseProvider.getInstance(app).getDatabaseHelper().GetC2DMRegId());
        // Only the length is checked: 32 characters.
        assertEquals(32, amy.fields.get("AndroidPNDeviceToken").length());
        assertEquals(View.GONE, page.findViewById(R.id.button13).getVisibility());
        // This drain also clears the startup intents, so the list built after the clicks holds
        // only screens opened by buttons.
        List<String> opened = started(page);
        assertTrue(opened.contains(NewOrEditMemberPlan.class.getName()));

        // The buttons are collected from the parent of mainWebView, in depth-first child order,
        // and that order fixes the order of the expected list below.
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.mainWebView).getParent();
        // button13 is GONE, so it is skipped and nothing is expected from it.
        for (View b : buttons(grid))
            if (b.getVisibility() == View.VISIBLE)
                b.performClick();
        assertEquals(Arrays.asList(ClassNameInfo.wgt_addClass.getName(), ClassNameInfo.NewOrEditSportRecordClass.getName(),
                ClassNameInfo.NewOrEditMealRecordClass.getName(), NewOrEditBloodPressure.class.getName(),
                NewOrEditBloodglucose2.class.getName(), NewCalneZaRecord.class.getName(), TemperatureNewActivityV2.class.getName(),
                HeartRhythmNewActivity.class.getName(), UrgeSettingPage.class.getName(), ClassNameInfo.SPNewMainPageClass.getName(),
                ProgramMessageActivity.class.getName(), me_main.class.getName(), ShopActivity.class.getName()), started(page));

        // A band with GSH420R firmware is stored so that GoCalneZa opens NewCalneZaGSH420. The
        // serial number and password only need to be present.
        LsDeviceInfo band = new LsDeviceInfo();
        band.setFirmwareVersion("GSH420R_V1");
        band.setDeviceSn("SN0001");
        band.setPassword("0A0B0C0D");
        new WristbandDatabaseHelper(app).insertUserWristbandInfo("", band);
        // The three calls are expected to start, in order, the GSH420 screen, the settings screen
        // and the weight-entry screen.
        page.GoCalneZa(null);
        page.onClickLeftBtn(null);
        ((View) page.findViewById(R.id.tab_image_measure).getParent()).performClick();
        assertEquals(Arrays.asList(NewCalneZaGSH420.class.getName(), ClassNameInfo.MySettingClass.getName(), ClassNameInfo.wgt_addClass.getName()), started(page));

        page.onClickTitleBarButton(null);
        // The QR dialog is expected to show the user name and a non-null QR drawable.
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("amy", ((TextView) qr.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.imageView_qr)).getDrawable() != null);

        assertEquals(View.INVISIBLE, page.findViewById(R.id.ivHealthNewsHint).getVisibility());
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so the
        // looper is idled before the hint icons are checked.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(ProgramMessageActivity.receiveProgramMsgService));
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(SPNewMainPage.receiveOnlineAdviceMsgService));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivHealthNewsHint).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivOnlineNewsHint).getVisibility());
    }

    /**
     * Collects Button views depth-first and recurses into nested groups, so buttons inside layouts
     * are found in visual tree order.
     */
    private static List<View> buttons(ViewGroup group) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button)
                list.add(v);
            else if (v instanceof ViewGroup)
                list.addAll(buttons((ViewGroup) v));
        }
        return list;
    }
}
