/*
 * Robolectric tests of the registration activity's SMS steps against SoapServerRule's server. That
 * server keeps each text it sends as a row of its "SMS" table, with the phone, the gateway and the
 * text. An intent with a "Fragment" extra opens the wanted step. After each click the test waits
 * with LoggedInServer.idleUntil for the view of the next step, since the answers arrive later. The
 * code is read from the last sent message and typed back, so the whole round trip is checked.
 */
package tw.com.meldarix.commonlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.lanritro.LoggedInServer;
import tw.com.meldarix.commonlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterMainActivityTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    /** The SMS screen as the settings page opens it for the number, with a code sent to it. */
    private RegisterMainActivity sendCode(String phone) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterMainActivity.class)
                .putExtra("RegisterPhone", phone)
                .putExtra("Fragment", "SMSVerificationFragment")
                .putExtra("AppName", "Health");
        RegisterMainActivity screen = Robolectric.buildActivity(RegisterMainActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_send_sms).performClick();
        View confirm = screen.findViewById(R.id.btn_confirm_verification_code);
        // The confirm button is expected to become visible only after the server has answered the
        // send, so its visibility marks that the text exists.
        LoggedInServer.idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The code in the last message the gateway delivered to the phone. */
    private String received(String phone, String gateway) {
        List<Store.Row> inbox = server.store().table("SMS").rows();
        // Only the newest row is looked at, so an earlier message to the same phone cannot satisfy
        // the check.
        Store.Row sms = inbox.get(inbox.size() - 1);
        assertEquals(phone, sms.data.get("Phone"));
        assertEquals(gateway, sms.data.get("Gateway"));
        // Without a Unicode flag, \d matches only ASCII 0 to 9. find() takes the first six-digit
        // run, so a text reading "code 123456" yields "123456".
        Matcher m = Pattern.compile("\\d{6}").matcher(sms.data.get("Text"));
        assertTrue(m.find());
        return m.group();
    }

    private static void confirm(RegisterMainActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edit_verification_code)).setText(code);
        screen.findViewById(R.id.btn_confirm_verification_code).performClick();
    }

    @Test
    public void forgottenPasswordIsResetAfterSmsCheck() throws Exception {
        // The account stores the cell number in local form with a leading 0, while the picker
        // below gets it in international form with +886, so the lookup behind btn_next has to
        // relate the two.
        server.createAccount("amy", "pw1234").fields.put("Cell", "0912345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterMainActivity.class)
                .putExtra("Fragment", "ForgotPasswordFragment");
        RegisterMainActivity screen = Robolectric.buildActivity(RegisterMainActivity.class, intent).setup().get();
        ((CountryCodePicker) screen.findViewById(R.id.countryPicker)).setFullNumber("+886912345678");
        screen.findViewById(R.id.btn_next).performClick();
        View verification = screen.findViewById(R.id.forgot_password_verification_layout);
        LoggedInServer.idleUntil(() -> verification.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_send_sms).performClick();
        View confirm = screen.findViewById(R.id.btn_confirm_verification_code);
        LoggedInServer.idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        confirm(screen, received("+886912345678", "Every8D"));
        // The account name shown once the code is accepted is the one found from the number.
        assertEquals("amy", ((TextView) screen.findViewById(R.id.account_set)).getText().toString());

        ((EditText) screen.findViewById(R.id.edit_new_password)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.edit_confirm_password)).setText("newpass1");
        screen.findViewById(R.id.confirm_the_change).performClick();
        // Success is judged on the server: the test ends once the store accepts the new password
        // for amy.
        LoggedInServer.idleUntil(() -> server.store().login("amy", "newpass1") != null);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegisterMainActivity screen = sendCode("+8613812345678");
        String code = received("+8613812345678", "Aliyun");

        // Whatever code was really sent, the one typed differs from it, so the check cannot pass
        // by chance.
        confirm(screen, code.equals("000000") ? "111111" : "000000");

        assertFalse(screen.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(screen.getString(R.string.common_verified_fail), message.getText().toString());
    }

    @Test
    public void codeGoesOutInAsciiDigitsOnAnArabicPhone() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            sendCode("+8613812345678");
            // Egyptian Arabic formats numbers with Arabic-Indic digits by default. Because
            // received() matches ASCII digits only, a code formatted with the default locale would
            // fail here.
            received("+8613812345678", "Aliyun");
        } finally {
            Locale.setDefault(before);
        }
    }
}
