/*
 * Robolectric tests of the login screen. Each test builds the login activity through its full
 * start and drives it with view clicks. The outcome is read from Robolectric's shadows (latest
 * dialog, latest toast, last permission request, next started service) and from the default shared
 * preferences. The "initialPrivacyPolicy" flag decides how the screen starts: if it is unset, the
 * privacy dialog appears over the form; if it is set before the activity is built, the form can be
 * used at once.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class loginTest {

    /** First start: the login form under the privacy dialog; agreeing asks for the app's permissions. */
    @Test
    public void firstStartShowsFormPrivacyDialogAndAsksPermissions() {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        for (int id : new int[]{R.id.etUserName, R.id.etPwd, R.id.tvLogin, R.id.tvRegister, R.id.tvGetAcdAndPwd})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(activity.getString(R.string.login_button), ((TextView) activity.findViewById(R.id.tvLogin)).getText().toString());

        // getLatestDialog returns the most recent dialog shown anywhere in the test, so this
        // assumes the privacy dialog is the last one the screen opened during setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(activity.getString(R.string.privacy_policy_title),
                ((TextView) privacy.findViewById(R.id.tvDialogTitle)).getText().toString());

        privacy.findViewById(R.id.tvDialogSend).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("initialPrivacyPolicy", false));
        // getLastRequestedPermission gives null if no request was made, and reading its field then
        // throws. containsAll lets the screen ask for more permissions than the three checked
        // here.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_SMS)));
    }

    /** Log in with an empty field: the code's message, and no login service is started. */
    @Test
    public void emptyFieldShowsMessageAndStartsNoService() {
        Application app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the activity built next already
        // sees the policy as agreed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("initialPrivacyPolicy", true).apply();
        login activity = Robolectric.buildActivity(login.class).setup().get();

        ((TextView) activity.findViewById(R.id.etUserName)).setText("mary");
        // Only the user name was filled in, so the password field is still empty when the button
        // is clicked.
        activity.findViewById(R.id.tvLogin).performClick();

        assertEquals(app.getString(R.string.enter_account_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
