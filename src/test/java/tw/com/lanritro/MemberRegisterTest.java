/*
 * Drives member registration end to end under Robolectric against a SOAP server rule, starting
 * from the login screen's register link. startLogin marks the privacy terms as accepted so login
 * opens directly, openForm clicks the register link and builds the activity that click started,
 * and fill types a complete profile, confirms the birthday dialog and clicks the agreement. The
 * first test adds a camera photo through capture and crop and submits the form. It then checks the
 * account in the server store and follows the hand-off back to login, which logs the new member in
 * and opens the main page. The other tests check the validation messages and that gender starts
 * unset on every new form.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
import tw.TR.TR_MemberRegister;
import tw.TR.TR_MyMainPage;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class MemberRegisterTest {
    /**
     * Each test gets its own server rule, and its store is where the registration lands and where
     * login(...) reads it back.
     */
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The login screen (privacy terms accepted before). */
    private login startLogin(Intent intent) {
        // The flag is written before the activity is built, so setup already sees the terms as
        // accepted and does not stop on them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("initialPrivacyPolicy", true).apply();
        return Robolectric.buildActivity(login.class, intent).setup().get();
    }

    /** Login's register link opens the form. */
    private TR_MemberRegister openForm() {
        login screen = startLogin(null);
        screen.findViewById(R.id.tvRegister).performClick();
        // The click only records the next intent, so the form is built from that intent and gets
        // whatever extras login put on it.
        return Robolectric.buildActivity(TR_MemberRegister.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void clickPositive() {
        // Confirms the latest dialog, then idles the main looper so work posted by the button's
        // handler runs before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes MemberRegister, so both a TR_MemberRegister and a plain MemberRegister can be filled.
     * The password and its confirmation are separate arguments so a test can make them differ.
     */
    private static void fill(MemberRegister form, String pwd, String pwdCfm) {
        ((EditText) form.findViewById(R.id.etSN)).setText("TR000001");
        ((EditText) form.findViewById(R.id.etAccount)).setText("bob");
        ((EditText) form.findViewById(R.id.etNickname)).setText("Bob");
        ((EditText) form.findViewById(R.id.etPhone)).setText("0912345678");
        ((EditText) form.findViewById(R.id.etEmail)).setText("bob@example.com");
        ((EditText) form.findViewById(R.id.etPwd)).setText(pwd);
        ((EditText) form.findViewById(R.id.etPwdCfm)).setText(pwdCfm);
        // The birthday is set only through its dialog, so the dialog is opened and confirmed here.
        form.findViewById(R.id.etBirDay).performClick();
        clickPositive();
        // The agreement image is clicked only after the dialog is closed, so the click reaches the
        // form.
        form.findViewById(R.id.ivAgreement).performClick();
    }

    /**
     * Writes a real 40×40 JPEG at the path, because the screen reads back the files it expects the
     * camera and crop steps to produce.
     */
    private static void jpeg(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void newMemberWithPhotoIsRegisteredAndLoggedIn() throws Exception {
        TR_MemberRegister form = openForm();
        // Checks that the prefix lookup for the serial fill will type gives "tr" before the form
        // is used.
        assertEquals("tr", DatabaseProvider.getInstance().getDatabaseHelper().getPrefix("TR000001"));
        fill(form, "secret12", "secret12");

        // avatar from the camera, through the app's FileProvider, then cropped
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Storage and camera are both granted so the avatar dialog can start the camera without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.findViewById(R.id.tvSetAvatar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSnapshot).performClick();
        // The camera intent must carry its EXTRA_OUTPUT as a uri under the app's FileProvider
        // authority.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("cn.com.tianruihealth.fileprovider", ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The JPEG is written to the form's temp path before the OK result arrives, because the
        // form reads that file when the result comes in and then starts a crop.
        jpeg(MemberRegister.mTempImagePath);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The crop output is written the same way before its result, and an empty Intent rather
        // than null is returned as the crop data.
        jpeg(MemberRegister.mCropImageUri.getPath());
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
        UrgeTestSupport.runServices();

        // Submitting shows a confirmation dialog. The account reaches the server only after its
        // positive button is clicked and the started work is run.
        form.findViewById(R.id.btnTitle).performClick();
        clickPositive();
        UrgeTestSupport.runServices();

        // A successful login with the typed password shows the account exists with that password.
        // The field checks then compare what the store holds with what fill typed.
        Store.Account bob = server.store().login("bob", "secret12");
        assertNotNull(bob);
        assertEquals("Bob", bob.fields.get("DisplayName"));
        assertEquals("0912345678", bob.fields.get("Cell"));
        // Only the .jpg ending of the profile image name is checked, since the rest of the name is
        // not set by the test.
        assertTrue(bob.fields.get("imgProfileFile").endsWith(".jpg"));
        assertTrue(form.isFinishing());

        // back to login with the new account, which logs in by itself
        login back = startLogin(shadowOf(form).getNextStartedActivity());
        UrgeTestSupport.runServices();
        assertEquals("bob", DatabaseProvider.getInstance().getDatabaseHelper().getLoginUserInfo().getUserName());
        Intent main = shadowOf(back).getNextStartedActivity();
        assertEquals(TR_MyMainPage.class.getName(), main.getComponent().getClassName());
        // isRegister arrives as the string "true", not a boolean extra.
        assertEquals("true", main.getStringExtra("isRegister"));
    }

    @Test
    public void mismatchedPasswordsAndBadEmailAreRefused() {
        TR_MemberRegister form = openForm();
        fill(form, "secret12", "secret13");
        assertEquals(R.drawable.btn_title_background, shadowOf(form.findViewById(R.id.btnTitle).getBackground()).getCreatedFromResId()); // dark ground for its white text
        form.findViewById(R.id.btnTitle).performClick();
        assertTrue(UrgeTestSupport.dialogText(R.id.tvMessage).contains(form.getString(R.string.second_password_format_error)));
        // No started service shows the mismatch stopped the submit before anything was sent.
        assertNull(shadowOf(app).getNextStartedService());

        // A plain MemberRegister built without an intent is used to check the email rule
        // separately.
        MemberRegister plain = Robolectric.buildActivity(MemberRegister.class).setup().get();
        fill(plain, "secret12", "secret12");
        ((EditText) plain.findViewById(R.id.etEmail)).setText("bob@example");
        plain.findViewById(R.id.btnTitle).performClick();
        assertTrue(UrgeTestSupport.dialogText(R.id.tvMessage).contains(plain.getString(R.string.please_input_correct_email)));
    }

    @Test
    public void aNewFormStartsWithNoGenderChosen() {
        // A gender chosen on one form must not carry over into the next one.
        openForm().findViewById(R.id.ivMale).performClick();

        TR_MemberRegister next = openForm();
        // Gender is kept as the strings "false" and "true". A new form starts at "false" and the
        // male button sets "true".
        assertEquals("false", next.getMemberData().getGender());
        next.findViewById(R.id.ivMale).performClick();
        assertEquals("true", next.getMemberData().getGender());
    }
}
