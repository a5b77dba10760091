package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.tianruihealth.R;
import tw.TR.TR_MySetting;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    /** amy's plan as UpdateMemberPlan keeps it (170 cm, 80 to 70 kg). */
    @Before
    public void plan() {
        Map<String, String> p = new LinkedHashMap<>();
        String day = "2024-01-01T", end = ":00:00.000Z";
        String[][] v = {{"age", "34"}, {"gender", "true"}, {"height", "170"}, {"startDate", day + "00" + end},
                {"endDate", "2124-01-01T00" + end}, {"FtWeight", "80.0"}, {"TgWeight", "70.0"}, {"FtBodyFat", "0.25"},
                {"TgBodyFat", "0.2"}, {"FtWaistline", "0"}, {"TgWaistline", "0"}, {"FtButtocks", "0"}, {"TgButtocks", "0"},
                {"sportCount", "0"}, {"sportOneMin", "0"}, {"activity", "60"}, {"reducingCalorie", "0"},
                {"breakfristST", day + "07" + end}, {"breakfristET", day + "09" + end}, {"lunchST", day + "11" + end},
                {"lunchET", day + "13" + end}, {"dinnerST", day + "17" + end}, {"dinnerET", day + "19" + end},
                {"forbiddenST1", day + "21" + end}, {"forbiddenET2", day + "06" + end}};
        for (String[] kv : v)
            p.put(kv[0], kv[1]);
        server.store().find("amy").table("MemberPlan").add(p);
        server.store().find("amy").fields.put("Cell", "0912345678");
    }

    private static TR_MySetting open() throws Exception {
        TR_MySetting screen = Robolectric.buildActivity(TR_MySetting.class).setup().get();
        UrgeTestSupport.runServices();
        return screen;
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountQrCodeShowsTheUserName() throws Exception {
        TR_MySetting screen = open();
        screen.findViewById(R.id.btnAccountQrCode).performClick();
        assertEquals("amy", UrgeTestSupport.dialogText(R.id.tvMessage));
        assertNotNull(((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView_qr)).getDrawable());
    }

    @Test
    public void logoutClearsTheUserSoTheNextStartShowsLogin() throws Exception {
        server.db.InsertC2DMRegId("token-1");
        server.store().find("amy").fields.put("AndroidDeviceToken", "token-1");
        TR_MySetting screen = open();

        screen.findViewById(R.id.btnLogout).performClick();
        clickPositive();
        UrgeTestSupport.runServices();

        assertNull(server.store().find("amy").fields.get("AndroidDeviceToken"));
        assertEquals("", String.valueOf(server.db.getLoginUserInfo().getUserName()).replace("null", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        assertEquals("amy", next.getStringExtra("name"));
        assertTrue(screen.isFinishing());

        TR_MySetting again = Robolectric.buildActivity(TR_MySetting.class).create().get();
        assertEquals(login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
