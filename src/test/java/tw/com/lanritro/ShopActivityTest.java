/*
 * Drives the main page's shop button end to end against the in-process server. A ShopActivity is
 * built from the intent the main page sent. The test checks that the portal session the server
 * created is kept both as a preference and as a web cookie, and that the shop page is then loaded.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.tianruihealth.R;
import tw.TR.TR_MyMainPage;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    @Test
    public void theShopLogsTheMemberInToThePortalAndKeepsItsCookies() throws Exception {
        TR_MyMainPage page = Robolectric.buildActivity(TR_MyMainPage.class).setup().get();
        // Runs the services the main page started during setup before the shop button is pressed.
        UrgeTestSupport.runServices();
        page.GoShop(null);
        Intent open = null;
        // Drains every started activity and keeps the last one aimed at ShopActivity. Other
        // screens started along the way are skipped, and open stays null if none matched.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; )
            if (ShopActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
                open = i;

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        UrgeTestSupport.runServices();
        // The first row the server stored in portalSessions holds the session the shop login
        // created, and both client stores below must carry that same value.
        String session = server.store().table("portalSessions").rows().get(0).data.get("session");
        assertEquals(".DOTNETNUKE=" + session, PreferenceManager.getDefaultSharedPreferences(shop).getString("Cookie_DOTNETNUKE", ""));
        assertTrue(CookieManager.getInstance().getCookie("https://shop.health.example/").contains(session));
        assertEquals("https://shop.health.example/", shadowOf((WebView) shop.findViewById(R.id.wvnews_content)).getLastLoadedUrl());
    }
}
