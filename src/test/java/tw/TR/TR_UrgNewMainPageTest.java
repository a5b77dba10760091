/*
 * Opens the group page for a group the logged-in user shares with one other member and checks
 * messages, partners, the leaderboard link and leaving the group. setUp seeds the SoapServerRule
 * store with the group, two accepted memberships and one message; open() starts the page with the
 * group's extras and runs the services it started. MainThreadRequests records the URLs requested
 * on the main thread, which two tests inspect, and await waits for a condition such as a dialog
 * text appearing after a request. List rows are laid out with populateItems before their views are
 * read.
 */
package tw.TR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.UrgeTestSupport.await;
import static tw.com.lanritro.UrgeTestSupport.dialogText;
import static tw.com.lanritro.UrgeTestSupport.runServices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.ServerAddress;
import org.tempuri.server.Downloads;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.UrgePartnerInfoAdapter;
import tw.com.lanritro.LoggedInServer;
import tw.com.lanritro.MainThreadRequests;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

@RunWith(RobolectricTestRunner.class)
public class TR_UrgNewMainPageTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();
    /**
     * The seeded group row; its id goes into the page's extras as a string.
     */
    private Store.Row group;

    @Before
    public void setUp() throws Exception {
        // Two accounts; the logged-in one becomes the second group member.
        server.createAccount("ann", "pw1234");
        server.createAccount("bob", "pw1234");
        server.loginUser("ann", "pw1234");
        String t = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        group = server.store().table("groups").add(Map.of("groupName", "Walkers", "Pwd", "4321", "CreateDate", t, "owner", "bob", "updated", t));
        // The owner's membership is added first, so rows().get(1) below is the logged-in user's.
        for (String u : new String[] {"bob", "ann"})
            server.store().table("groupMembers").add(Map.of("groupIdF", String.valueOf(group.id), "username", u, "JoinState", "A", "joinDate", t, "updated", t));
        // One message from the owner for the messages list.
        server.store().table("groupMessages").add(Map.of("groupIdF", String.valueOf(group.id), "sender", "bob",
                "message", "Ten thousand steps today", "CreateDate", "2026-01-05 08:30:00.000", "updated", t));
    }

    private TR_UrgNewMainPage open() throws Exception {
        Intent it = new Intent().putExtra("GroupIdF", String.valueOf(group.id)).putExtra("GroupName", "Walkers").putExtra("Pwd", "4321");
        // setup creates, starts and resumes the page; runServices then runs what it started, so
        // the list is loaded before the test looks.
        ActivityController<TR_UrgNewMainPage> c = Robolectric.buildActivity(TR_UrgNewMainPage.class, it).setup();
        runServices();
        return c.get();
    }

    @Test
    public void showsMessagesAndPartnersAndQuits() throws Exception {
        TR_UrgNewMainPage page = open();
        ListView messages = page.findViewById(R.id.listview_urge_list);
        // populateItems lays out the rows so getChildAt returns views.
        shadowOf(messages).populateItems();
        assertEquals("Ten thousand steps today", ((TextView) messages.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());

        page.findViewById(R.id.imgLeaderBoard).performClick();
        Intent board = shadowOf(page).getNextStartedActivity();
        // The leaderboard is opened by class name and receives the group id.
        assertEquals("tw.com.lanritro.LeaderBoardActivity", board.getComponent().getClassName());
        assertEquals(String.valueOf(group.id), board.getStringExtra("GroupIdF"));

        // bt_right switches to the partners tab; the main looper is idled so its click handling
        // runs, then the services it started.
        page.findViewById(R.id.bt_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runServices();
        ListView partners = page.findViewById(R.id.gvPartner);
        shadowOf(partners).populateItems();
        // Both members are listed, the logged-in user included.
        assertEquals(2, partners.getAdapter().getCount());

        // The title button asks to quit; the positive button confirms.
        page.findViewById(R.id.btnTitle).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> page.getString(R.string.success_out).equals(dialogText(R.id.cfmMsg)));
        // Quitting marks the logged-in user's membership D.
        assertEquals("D", server.store().table("groupMembers").rows().get(1).data.get("JoinState"));
        // The negative button on the result dialog finishes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void quittingOpensNoConnectionOnTheMainThread() throws Exception {
        TR_UrgNewMainPage page = open();
        // URLs from opening the page are cleared, so only the quit's requests are checked.
        mainThread.urls.clear();
        // onExitUrge is called with a null view instead of through a click.
        page.onExitUrge(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> page.getString(R.string.success_out).equals(dialogText(R.id.cfmMsg)));
        assertEquals("D", server.store().table("groupMembers").rows().get(1).data.get("JoinState"));
        // The URL list is the failure message, showing which requests ran on the main thread.
        assertTrue(mainThread.urls.toString(), mainThread.urls.isEmpty());
    }

    @Test
    public void aQuitThatCannotReachTheServerSaysSo() throws Exception {
        TR_UrgNewMainPage page = open();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(ServerAddress.KEY, "http://127.0.0.1:" + closed.getLocalPort());
        page.onExitUrge(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for any text, then requires the network error message rather than success.
        await(() -> dialogText(R.id.cfmMsg) != null);
        assertEquals(page.getString(R.string.internet_error_please_try_again), dialogText(R.id.cfmMsg));
    }

    /** Opens the page on its partners tab and lays out the rows. */
    private ListView partnersTab() throws Exception {
        TR_UrgNewMainPage page = open();
        page.findViewById(R.id.bt_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runServices();
        ListView partners = page.findViewById(R.id.gvPartner);
        shadowOf(partners).populateItems();
        return partners;
    }

    @Test
    public void partnersShowWeightLostAndThisWeeksMeasuringFromTheirRecords() throws Exception {
        Store.Account bob = server.store().find("bob");
        // A plan from 80 kg to 70 kg, a goal of 10 kg, with weekly targets of 4 blood pressure and
        // 2 glucose measurements.
        bob.table("MemberPlan").add(Map.of("startDate", "2026-01-01", "FtWeight", "80", "TgWeight", "70"));
        bob.fields.putAll(Map.of("bpMeasureTimes", "4", "bgMeasureTimes", "2"));
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        SoapProvider apis = SoapProvider.getInstance(RuntimeEnvironment.getApplication());
        List<String> results = new ArrayList<>();
        SoapRequestFinish done = (action, value, data) -> results.add(value);
        // One weight record is old and one is from now; the later, 77.5, is the one counted
        // against the start of 80.
        for (String[] w : new String[][] {{"2026/01/02 08:00", "78"}, {now, "77.5"}}) {
            WeightRecord r = new WeightRecord();
            r.setDate(w[0]);
            r.setWeight(w[1]);
            // Records are uploaded through the app's own APIs as the partner, so the partner row
            // reflects server data.
            apis.getMeasurementAPI().addRecordL10NV2("bob", "pw1234", r, done);
        }
        apis.getBloodPressureAPI().addRecordV4("bob", "pw1234", new BloodPressureData("bob", now, "118", "76", "70", "", 0, 0, 0, 0), done);
        apis.getBloodSugarAPI().addRecordV2("bob", "pw1234", new BloodGlucoseData("bob", now, "0", "95", "", 0, 0, 0), done);
        // Waits until all four uploads have answered; each must report 0.
        LoggedInServer.idleUntil(() -> results.size() == 4);
        assertEquals(List.of("0", "0", "0", "0"), results);

        ListView partners = partnersTab();
        String bobs = ((TextView) partners.getChildAt(0).findViewById(R.id.tvContent)).getText().toString();
        // 80 - 77.5 = 2.5 kg lost of a 10 kg goal, that is 25%.
        assertTrue(bobs, bobs.startsWith("Weight lost: 2.5 kg, goal reached: 25%"));
        // One blood pressure record of 4 wanted is 25.0%, one glucose record of 2 is 50.0%.
        assertTrue(bobs, bobs.contains("Blood pressure measuring goal reached: 25.0% this week")
                && bobs.contains("Glucose measuring goal reached: 50.0% this week"));
    }

    @Test
    public void noSpinnerStaysWhenThePageResumesBeforeTheMessagesArrive() throws Exception {
        Intent it = new Intent().putExtra("GroupIdF", String.valueOf(group.id)).putExtra("GroupName", "Walkers").putExtra("Pwd", "4321");
        // The page is paused and resumed before its services have run, so their replies arrive
        // after the second resume.
        Robolectric.buildActivity(TR_UrgNewMainPage.class, it).setup().pause().resume();
        runServices();
        // Every dialog shown must be gone once the replies are handled.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void aPartnersPhotoIsFetchedOffTheMainThreadAndThenShown() throws Exception {
        // Publishes an image at this path in the server store; the partner's profile URL set next
        // points at it.
        Downloads.publish(server.store(), "/ProfileImages/bob.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYAkYfWXAAAAAElFTkSuQmCC");
        server.store().find("bob").fields.put("ProfileImgUrl", "https://cloud.service.example/ProfileImages/bob.png");
        ListView partners = partnersTab();
        // No main-thread request may end in the photo's file name.
        assertTrue(mainThread.urls.stream().noneMatch(u -> u.getPath().endsWith("/bob.png")));
        // The photo counts as fetched once the database records the file.
        await(() -> DatabaseProvider.getInstance().getDatabaseHelper().CheckPicExist("bob.png"));
        // Laying the rows out again binds the photo now stored.
        shadowOf(partners).populateItems();
        assertTrue(((ImageView) partners.getChildAt(0).findViewById(R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRecycledPartnerRowDoesNotKeepThePreviousPartnersPhoto() throws Exception {
        // Saves a 4 × 4 bitmap as the first partner's photo file and records it, so the adapter
        // finds it locally.
        new CommonFunction().saveBitmap(RuntimeEnvironment.getApplication(), "bob.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper().InsertPic("bob.png");
        UrgePartnerInfo bob = new UrgePartnerInfo();
        bob.setProfileImgUrl("https://cloud.service.example/ProfileImages/bob.png");
        UrgePartnerInfo ann = new UrgePartnerInfo();
        ann.setProfileImgUrl("https://cloud.service.example/ProfileImages/ann.png");
        UrgePartnerInfoAdapter adapter = new UrgePartnerInfoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(bob, ann)));
        // A fresh row for the first partner shows the stored bitmap, so its drawable comes from no
        // resource (-1).
        View row = adapter.getView(0, null, null);
        assertEquals(-1, shadowOf(((ImageView) row.findViewById(R.id.ivAvatar)).getDrawable()).getCreatedFromResId());
        // The same row is reused for the second partner, whose photo is not stored; it must show
        // the default picture, not keep the first one.
        row = adapter.getView(1, row, null);
        assertEquals(R.drawable.pic_mug_shot2, shadowOf(((ImageView) row.findViewById(R.id.ivAvatar)).getDrawable()).getCreatedFromResId());
    }
}
