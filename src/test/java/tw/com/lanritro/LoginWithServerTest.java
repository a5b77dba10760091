/*
 * Tests the login screen against the server rule. These cover a normal login that stores the user
 * and opens the main page, a wrong password, an unactivated account asking for a new activation
 * mail, and having no network. The logIn helper sets the privacy-policy flag first, fills in the
 * fields, clicks login and runs the started services. Each test then reads the resulting dialog,
 * the started activity or the server store.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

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
import tw.TR.TR_MyMainPage;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class LoginWithServerTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    private static login logIn(String user, String pwd) throws Exception {
        // The flag is written before the activity is built, so login's start-up reads it as
        // already set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("initialPrivacyPolicy", true).apply();
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.etUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.etPwd)).setText(pwd);
        screen.findViewById(R.id.tvLogin).performClick();
        // The login check runs in services, so the helper returns only after they have run and
        // their answers have reached the screen.
        UrgeTestSupport.runServices();
        return screen;
    }

    @Test
    public void loginStoresTheUserRunsTheStartUpServicesAndOpensTheMainPage() throws Exception {
        server.createAccount("amy", "pw1234");
        // The name is typed as "Amy". The stored login user below is "amy", so the stored name is
        // the server's spelling, not what was typed.
        login screen = logIn("Amy", "pw1234");

        assertEquals("amy", DatabaseProvider.getInstance().getDatabaseHelper().getLoginUserInfo().getUserName());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(TR_MyMainPage.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Building the main page from the started intent checks that it accepts the freshly stored
        // login and does not finish right away.
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class, main).setup().get();
        assertTrue(!page.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        server.createAccount("amy", "pw1234");
        login screen = logIn("amy", "wrong1");
        // dialogText reads the latest dialog's message view. The refusal also clears the password
        // field and opens nothing.
        assertEquals(screen.getString(R.string.login_result_error_code_2), UrgeTestSupport.dialogText(R.id.tvMessage));
        assertEquals("", ((EditText) screen.findViewById(R.id.etPwd)).getText().toString());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    @Test
    public void unactivatedAccountCanHaveTheActivationMailSentAgain() throws Exception {
        Store.Account bob = server.createAccount("bob", "pw1234");
        // An Activated value of "false" makes login show the not-activated dialog. Mail is where
        // the server sends the activation mail again.
        bob.fields.put("Activated", "false");
        bob.fields.put("Mail", "bob@example.com");
        login screen = logIn("bob", "pw1234");
        assertEquals(screen.getString(R.string.account_not_activated_title), UrgeTestSupport.dialogText(R.id.tvTitle));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work that the button posted there, before the services
        // it started are run.
        shadowOf(Looper.getMainLooper()).idle();
        UrgeTestSupport.runServices();
        assertEquals(screen.getString(R.string.account_activate_email_resend), UrgeTestSupport.dialogText(R.id.tvMessage));
        assertEquals("bob@example.com", server.store().table("mail").rows().get(0).data.get("to"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        server.createAccount("amy", "pw1234");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. Both login and register then stop
        // at a dialog without contacting the server or starting a screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        login screen = logIn("amy", "pw1234");
        assertEquals(screen.getString(R.string.no_connect_to_internet), UrgeTestSupport.dialogText(R.id.tvMessage));
        screen.findViewById(R.id.tvRegister).performClick();
        assertEquals(screen.getString(R.string.network_not_stable), UrgeTestSupport.dialogText(R.id.tvMessage));
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
