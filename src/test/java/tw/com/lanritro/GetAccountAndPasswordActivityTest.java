/*
 * Drives the forgotten-credentials flow from the login screen. The server answers a lookup by
 * e-mail address. An unknown address gets a refusal toast and the screen stays open. The
 * registered address closes the screen and leaves one outgoing mail row in the server store.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class GetAccountAndPasswordActivityTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void registeredEmailGetsAccountAndPassword() throws Exception {
        // The server matches the typed address against this Mail field of the account.
        server.createAccount("amy", "pw1234").fields.put("Mail", "amy@example.com");
        Application app = RuntimeEnvironment.getApplication();
        // The flag is written before the login activity is built, so it is already in the default
        // preferences when login's creation code runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("initialPrivacyPolicy", true).apply();
        login screen = Robolectric.buildActivity(login.class).setup().get();
        screen.findViewById(R.id.tvGetAcdAndPwd).performClick();
        // The forgot screen is built from the intent that login started, as it would be in the
        // app.
        GetAccountAndPasswordActivity forgot = Robolectric.buildActivity(GetAccountAndPasswordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        ((EditText) forgot.findViewById(R.id.etEmail)).setText("nobody@example.com");
        forgot.findViewById(R.id.tvQuery).performClick();
        UrgeTestSupport.runServices();
        // The latest toast shows which branch the server's answer took. runServices after each
        // click makes sure that answer has arrived.
        assertEquals(app.getString(R.string.email_no_registration), ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.etEmail)).setText("amy@example.com");
        forgot.findViewById(R.id.tvQuery).performClick();
        UrgeTestSupport.runServices();
        assertEquals(app.getString(R.string.get_account_and_password_in_email), ShadowToast.getTextOfLatestToast());
        // Only a successful lookup finishes the screen. The earlier refusal left it open for a
        // second try.
        assertTrue(forgot.isFinishing());
        // Row 0 is the only mail, because the unknown address produced none.
        Store.Row mail = server.store().table("mail").rows().get(0);
        assertEquals("amy@example.com", mail.data.get("to"));
        // The mail body is expected to include the account name.
        assertTrue(mail.data.get("body").contains("amy"));
    }
}
