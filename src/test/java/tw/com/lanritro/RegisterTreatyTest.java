/*
 * Opens the RegisterTreaty screen once for each value of its "type" extra. For each one it checks
 * that the screen's web view loads the matching English page from the app's assets, and that the
 * asset file itself contains the expected heading.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterTreatyTest {
    @Test
    public void termsAndPolicyPagesShow() throws Exception {
        // Each row holds the type extra, the asset file that type must load, and a heading that
        // file must contain.
        String[][] cases = {{"terms", "terms_en-us.htm", "Terms of Service"}, {"policy", "policy_en-us.htm", "Privacy Policy"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterTreaty.class).putExtra("type", c[0]);
            RegisterTreaty screen = Robolectric.buildActivity(RegisterTreaty.class, intent).setup().get();
            // The shadow records the URL the web view was asked to load but renders nothing, so
            // the page content is checked separately below from the asset itself.
            String url = shadowOf((WebView) screen.findViewById(R.id.wvMyContract)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + c[1], url);
            try (InputStream in = screen.getAssets().open(c[1])) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(c[2]));
            }
        }
    }
}
