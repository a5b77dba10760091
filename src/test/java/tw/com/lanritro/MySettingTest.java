/*
 * Exercises the settings screen reached from the main page as amy, with a diet plan and a phone
 * number placed in the server store before each test. open builds the main page, runs its started
 * work, clicks the left title button, and builds the settings screen from the intent that click
 * started. The tests save profile, plan and reminder changes and check them in the store, and take
 * the SMS phone check through RegisterMainActivity and feed its result back. Others inspect the
 * account QR dialog and the blood pressure info popup, and log out, after which a newly created
 * settings screen sends the user to login.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import tw.TR.TR_MyMainPage;
import tw.TR.TR_MySetting;
import tw.com.meldarix.commonlibrary.activity.RegisterMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
    /**
     * The rule provides amy's account in the server store and the phone database as db.
     */
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    /** amy's plan as UpdateMemberPlan keeps it (170 cm, 80 to 70 kg). */
    @Before
    public void plan() {
        // A LinkedHashMap keeps the fields in the listed order when the row is added.
        Map<String, String> p = new LinkedHashMap<>();
        // Every time field shares one day and differs only in the hour, so day + hour + end gives
        // a full UTC timestamp such as the 07 breakfast start.
        String day = "2024-01-01T", end = ":00:00.000Z";
        // The plan is 170 cm, weight from 80 to 70 kg and body fat from 0.25 to 0.2, with
        // waistline, buttocks and sport fields left at 0.
        String[][] v = {{"age", "34"}, {"gender", "true"}, {"height", "170"}, {"startDate", day + "00" + end},
                {"endDate", "2124-01-01T00" + end}, {"FtWeight", "80.0"}, {"TgWeight", "70.0"}, {"FtBodyFat", "0.25"},
                {"TgBodyFat", "0.2"}, {"FtWaistline", "0"}, {"TgWaistline", "0"}, {"FtButtocks", "0"}, {"TgButtocks", "0"},
                {"sportCount", "0"}, {"sportOneMin", "0"}, {"activity", "60"}, {"reducingCalorie", "0"},
                {"breakfristST", day + "07" + end}, {"breakfristET", day + "09" + end}, {"lunchST", day + "11" + end},
                {"lunchET", day + "13" + end}, {"dinnerST", day + "17" + end}, {"dinnerET", day + "19" + end},
                {"forbiddenST1", day + "21" + end}, {"forbiddenET2", day + "06" + end}};
        for (String[] kv : v)
            p.put(kv[0], kv[1]);
        // The plan goes in as the first row of amy's MemberPlan table, which savedPlan reads back
        // after the plan is saved.
        server.store().find("amy").table("MemberPlan").add(p);
        // A Cell number is stored so the settings screen loads with a phone number for amy.
        server.store().find("amy").fields.put("Cell", "0912345678");
    }

    /** The settings, opened from the main page's left title button. */
    private static TR_MySetting open() throws Exception {
        TR_MyMainPage main = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        // The main page's started work is run before the title button is clicked.
        UrgeTestSupport.runServices();
        main.findViewById(R.id.button_left).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the intent the main page started, and its own started
        // work is then run as well.
        TR_MySetting screen = Robolectric.buildActivity(TR_MySetting.class, settings).setup().get();
        UrgeTestSupport.runServices();
        return screen;
    }

    private static void clickPositive() {
        // Confirms the latest dialog and idles the main looper so the button's posted work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void text(TR_MySetting screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void profileWithPhotoPlanAndRemindersAreSaved() throws Exception {
        TR_MySetting screen = open();
        Store.Account amy = server.store().find("amy");

        // profile: nickname, password, and a photo from the gallery, cropped
        text(screen, R.id.etNickname, "Amy L");
        text(screen, R.id.etPwd, "secret12");
        text(screen, R.id.etPwdCfm, "secret12");
        // DCIM is created and storage and camera are granted before the avatar dialog opens.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screen.findViewById(R.id.tvSetAvatar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAlbum).performClick();
        // The gallery result hands back a file uri to a JPEG in the cache dir, and the screen
        // answers by starting a crop.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        jpeg(picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop output file is taken from its EXTRA_OUTPUT uri and written before the OK result
        // arrives, because the screen reads it then.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        UrgeTestSupport.runServices();
        screen.findViewById(R.id.btnTitle).performClick();
        // The save's started work runs before the store is read.
        UrgeTestSupport.runServices();
        assertEquals("Amy L", amy.fields.get("DisplayName"));
        // The password is compared as plain text on the stored account.
        assertEquals("secret12", amy.password);
        assertTrue(amy.fields.get("imgProfileFile").endsWith(".jpg"));
        // the profile read back after the save brought the photo down from the server
        assertTrue(new File(screen.getFilesDir(), amy.fields.get("imgProfileFile")).isFile());
        // the offer to verify the phone by SMS, declined
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the SMS offer is declined, idling lets the final update_complete message appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.update_complete), UrgeTestSupport.dialogText(R.id.tvMessage));

        // diet plan
        screen.findViewById(R.id.bt_plan).performClick();
        screen.findViewById(R.id.etPlanEnd).performClick(); // the end-date wheels' dark items stand on a light ground
        assertTrue(UrgeTestSupport.whiteGround(R.id.wv_year));
        // A target weight typed as 68 is expected to be saved as "68.0".
        text(screen, R.id.etTargetWeight, "68");
        screen.findViewById(R.id.btnTitle).performClick();
        UrgeTestSupport.runServices();
        assertEquals("68.0", savedPlan(amy).get("TgWeight"));

        // measurement reminders and units
        screen.findViewById(R.id.bt_measure).performClick();
        text(screen, R.id.editText_bp, "2");
        text(screen, R.id.editText_bg, "3");
        // Choosing pounds is stored on the account as SetWeight "1".
        screen.findViewById(R.id.btn_wgt_lb).performClick();
        screen.findViewById(R.id.btnTitle).performClick();
        UrgeTestSupport.runServices();
        // The reminder counts reach the account as the typed strings.
        assertEquals("2", amy.fields.get("bpMeasureTimes"));
        assertEquals("3", amy.fields.get("bgMeasureTimes"));
        assertEquals("1", amy.fields.get("SetWeight"));
        assertEquals(screen.getString(R.string.update_complete), UrgeTestSupport.dialogText(R.id.tvMessage));
    }

    private static Map<String, String> savedPlan(Store.Account a) {
        return a.table("MemberPlan").rows().get(0).data;
    }

    @Test
    public void phoneIsVerifiedBySmsFromTheSettings() throws Exception {
        TR_MySetting screen = open();
        // Saving with the password filled in brings up the SMS offer, which this test accepts.
        text(screen, R.id.etPwd, "secret12");
        text(screen, R.id.etPwdCfm, "secret12");
        screen.findViewById(R.id.btnTitle).performClick();
        UrgeTestSupport.runServices();
        // Accepting the offer starts RegisterMainActivity for a result, with the Fragment extra
        // naming SMSVerificationFragment.
        clickPositive();

        Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("SMSVerificationFragment", sms.getStringExtra("Fragment"));
        RegisterMainActivity verify = Robolectric.buildActivity(RegisterMainActivity.class, sms).setup().get();
        ((CountryCodePicker) verify.findViewById(R.id.countryPicker)).setFullNumber("+886912345678");
        // The number is the stored Cell written with a country code in place of its leading 0.
        verify.findViewById(R.id.btn_send_sms).performClick();
        View confirm = verify.findViewById(R.id.btn_confirm_verification_code);
        // Idles until the confirm button becomes visible, which marks that sending has finished.
        LoggedInServer.idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        // The code is taken from the first SMS row in the server store, as the first run of six
        // digits in its text.
        String text = server.store().table("SMS").rows().get(0).data.get("Text");
        Matcher code = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(code.find());
        ((EditText) verify.findViewById(R.id.edit_verification_code)).setText(code.group());
        confirm.performClick();
        // Confirming the right code finishes the verification screen.
        assertTrue(verify.isFinishing());

        // The verification screen's result code and intent are handed back to settings by hand, in
        // place of the system returning them.
        shadowOf(screen).receiveResult(sms, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        UrgeTestSupport.runServices();
        // The verification must be recorded both on the server account and in the phone's login
        // user info.
        assertEquals("1", server.store().find("amy").fields.get("MobileVerification"));
        assertEquals("1", server.db.getLoginUserInfo().getMobileVerification());
    }

    @Test
    public void accountQrCodeShowsTheUserName() throws Exception {
        TR_MySetting screen = open();
        screen.findViewById(R.id.btnAccountQrCode).performClick();
        // The dialog's message text must be exactly the user name.
        assertEquals("amy", UrgeTestSupport.dialogText(R.id.tvMessage));
        assertNotNull(((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView_qr)).getDrawable());
        // Idling lets the dialog lay out, so the heights read below are real values.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage);
        // The name view must be at least one line tall, so the QR image above it has not taken all
        // the space.
        assertTrue(name.getHeight() >= name.getLineHeight()); // under the picture, not squeezed out by it
    }

    @Test
    public void bloodPressureInfoPopupShowsItsPage() throws Exception {
        TR_MySetting screen = open();
        screen.findViewById(R.id.ivinfobp).performClick();
        // The popup is found through the application shadow, and the page url is read from its
        // WebView.
        WebView page = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wvpopwindows);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/bp_01.htm", url);
        // Opening the asset shows the page the popup loads is packaged with the app, not only that
        // the url is right.
        screen.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void logoutClearsTheUserSoTheNextStartShowsLogin() throws Exception {
        // The same token is set on the phone and on the server account so logout can be seen to
        // clear the server's copy.
        server.db.InsertC2DMRegId("token-1");
        server.store().find("amy").fields.put("AndroidDeviceToken", "token-1");
        TR_MySetting screen = open();

        screen.findViewById(R.id.btnLogout).performClick();
        clickPositive();
        UrgeTestSupport.runServices();

        assertNull(server.store().find("amy").fields.get("AndroidDeviceToken"));
        // The user name counts as cleared whether it comes back null or empty.
        assertEquals("", String.valueOf(server.db.getLoginUserInfo().getUserName()).replace("null", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        // Login is started with the old user name in the name extra.
        assertEquals("amy", next.getStringExtra("name"));
        assertTrue(screen.isFinishing());

        // A settings screen that is only created, not fully set up, must start login at once now
        // that no user is saved.
        TR_MySetting again = Robolectric.buildActivity(TR_MySetting.class).create().get();
        assertEquals(login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
