/*
 * Robolectric tests of group messaging against a fake SOAP server: posting a message, replying to
 * one, marking one "good", and loading a replier's photo. setUp creates two accounts, logs ann in,
 * and seeds a group owned by bob with both as active members plus one message from bob. Each test
 * drives an activity, calls runServices so the work it started completes, then checks the views or
 * the server store. The MainThreadRequests rule records every URL opened on the main thread, so
 * the photo test can prove the image download ran elsewhere.
 */
package tw.TR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.lanritro.UrgeTestSupport.runServices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Downloads;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import cn.com.tianruihealth.R;
import tw.com.lanritro.MainThreadRequests;
import tw.com.lanritro.UrgeNewMessage;
import tw.com.lanritro.UrgeTestSupport;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

@RunWith(RobolectricTestRunner.class)
public class TR_UrgeMessageReplyPageTest {
    @Rule
    public final SoapServerRule server = new SoapServerRule();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();
    /**
     * Text form of the seeded group's store id; every screen receives it as the "GroupIdF" extra.
     */
    private String groupId;
    /**
     * Bob's seeded message; its id is the messId that replies point at.
     */
    private Store.Row message;

    @Before
    public void setUp() throws Exception {
        server.createAccount("ann", "pw1234");
        server.createAccount("bob", "pw1234");
        // Ann is the logged-in user, so anything the app sends in these tests carries sender
        // "ann".
        server.loginUser("ann", "pw1234");
        // Shared ISO-style timestamp with a literal 'T'; it fills the creation, join and "updated"
        // fields of the seeded rows.
        String t = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        groupId = String.valueOf(server.store().table("groups").add(Map.of("groupName", "Walkers", "Pwd", "4321", "CreateDate", t, "owner", "bob", "updated", t)).id);
        // Both users join with JoinState "A", the same state the other tests use for members who
        // are in.
        for (String u : new String[] {"bob", "ann"})
            server.store().table("groupMembers").add(Map.of("groupIdF", groupId, "username", u, "JoinState", "A", "joinDate", t, "updated", t));
        // This message is row 0 of groupMessages, so a newly posted message lands at index 1.
        message = server.store().table("groupMessages").add(Map.of("groupIdF", groupId, "sender", "bob",
                "message", "Ten thousand steps today", "CreateDate", "2026-01-05 08:30:00.000", "updated", t));
    }

    /** Types the text into a compose screen started with that intent and sends it. */
    private UrgeNewMessage send(Intent compose, String text) throws Exception {
        // setup() takes the compose screen through create, start and resume, so its views exist
        // before the text is typed.
        UrgeNewMessage page = Robolectric.buildActivity(UrgeNewMessage.class, compose).setup().get();
        ((EditText) page.findViewById(R.id.etMessage)).setText(text);
        page.findViewById(R.id.btnTitle).performClick();
        runServices();
        // Sending must close the compose screen with RESULT_OK; the reply test passes that result
        // back to the page that opened it.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return page;
    }

    @Test
    public void postsANewMessageToTheGroup() throws Exception {
        // The intent carries an empty messId and no message data, and the sent text comes back as
        // a new groupMessages row.
        send(new Intent().putExtra("messId", "").putExtra("GroupIdF", groupId), "Let's walk at noon");
        // Index 1, because index 0 is the message seeded in setUp.
        Store.Row posted = server.store().table("groupMessages").rows().get(1);
        assertEquals("Let's walk at noon", posted.data.get("message"));
        // The server records the logged-in user as sender, not a name taken from the intent.
        assertEquals("ann", posted.data.get("sender"));
    }

    @Test
    public void aReplyShowsUnderItsMessage() throws Exception {
        UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();
        info.setMessId(message.id);
        info.setSenderName("bob");
        info.setMessage("Ten thousand steps today");
        info.setCreateDate("2026-01-05 08:30:00.000");
        // The reply page is given the seeded message as "msgData" and shows it in its header.
        Intent it = new Intent().putExtra("msgData", info).putExtra("GroupIdF", groupId);
        TR_UrgeMessageReplyPage page = Robolectric.buildActivity(TR_UrgeMessageReplyPage.class, it).setup().get();
        runServices();
        assertEquals("Ten thousand steps today", ((TextView) page.findViewById(R.id.tvContent)).getText().toString());

        page.findViewById(R.id.btnTitle).performClick();
        // The title button starts the compose screen for a result, so its intent is captured and
        // run through send.
        Intent compose = shadowOf(page).getNextStartedActivityForResult().intent;
        send(compose, "Well done!");
        // Hands RESULT_OK back to the reply page; the runServices after it lets the page reload
        // its replies.
        shadowOf(page).receiveResult(compose, Activity.RESULT_OK, null);
        runServices();

        ListView replies = page.findViewById(R.id.gvMsgReply);
        // populateItems lays out the list rows so getChildAt returns real row views.
        shadowOf(replies).populateItems();
        assertEquals("Well done!", ((TextView) replies.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // The reply was just made, so its age reads "(0 minutes ago)".
        assertEquals("(0 minutes ago)", ((TextView) replies.getChildAt(0).findViewById(R.id.tvMinutesAgo)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tvReplyCount)).getText().toString());
    }

    @Test
    public void goodOnAMessageCountsOnceAndCheersInTheAppsLanguage() throws Exception {
        // The group's main page is opened with its id, name and password, as it would be from the
        // group list.
        Intent it = new Intent().putExtra("GroupIdF", groupId).putExtra("GroupName", "Walkers").putExtra("Pwd", "4321");
        TR_UrgNewMainPage group = Robolectric.buildActivity(TR_UrgNewMainPage.class, it).setup().get();
        runServices();
        ListView messages = group.findViewById(R.id.listview_urge_list);
        shadowOf(messages).populateItems();
        messages.getChildAt(0).findViewById(R.id.ivGood).performClick();
        // The second click must add nothing: the count stays 1 and only one messageMarks row
        // exists.
        messages.getChildAt(0).findViewById(R.id.ivGood).performClick();
        runServices();
        assertEquals("1", ((TextView) messages.getChildAt(0).findViewById(R.id.tvGoodCount)).getText().toString());
        assertEquals(1, server.store().table("messageMarks").rows().size());
        // The mark is stored on the server with markType "40".
        assertEquals("40", server.store().table("messageMarks").rows().get(0).data.get("markType"));

        messages.getChildAt(0).findViewById(R.id.ivReply).performClick();
        Intent open = shadowOf(group).getNextStartedActivity();
        TR_UrgeMessageReplyPage page = Robolectric.buildActivity(TR_UrgeMessageReplyPage.class, open).setup().get();
        runServices();
        ListView replies = page.findViewById(R.id.gvMsgReply);
        shadowOf(replies).populateItems();
        // The good mark is also listed on the message's reply page as the reply "Great job!".
        assertEquals("Great job!", ((TextView) replies.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void aRepliersPhotoIsFetchedOffTheMainThreadAndThenShown() throws Exception {
        String photo = "https://cloud.service.example/ProfileImages/bob.png";
        // Publishes a small PNG at the photo's path on the fake server so the app can download it.
        Downloads.publish(server.store(), "/ProfileImages/bob.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYAkYfWXAAAAAElFTkSuQmCC");
        server.store().find("bob").fields.put("ProfileImgUrl", photo);
        // Seeds a reply from bob, so the page has a row whose avatar must be fetched.
        server.store().table("messageReplies").add(Map.of("messId", String.valueOf(message.id), "sender", "bob", "message", "Well done!",
                "CreateDate", "2026-01-05 09:00:00.000", "updated", message.data.get("updated")));
        DatabaseHelper db = DatabaseProvider.getInstance().getDatabaseHelper();
        // The local database's friend profile for bob gives the display name and the photo URL the
        // app downloads.
        db.updateUrgeFriendProfile(groupId, "bob", "Bob", photo, "A", "2026-01-01T00:00:00");
        UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();
        info.setMessId(message.id);
        info.setSenderName("bob");
        info.setMessage("Ten thousand steps today");
        info.setCreateDate("2026-01-05 08:30:00.000");
        TR_UrgeMessageReplyPage page = Robolectric.buildActivity(TR_UrgeMessageReplyPage.class,
                new Intent().putExtra("msgData", info).putExtra("GroupIdF", groupId)).setup().get();
        runServices();
        ListView replies = page.findViewById(R.id.gvMsgReply);
        shadowOf(replies).populateItems();
        assertEquals("Well done!", ((TextView) replies.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // Building the rows must not request the picture on the main thread.
        assertTrue(mainThread.urls.stream().noneMatch(u -> u.getPath().endsWith("/bob.png")));
        // Waits until the downloaded picture is stored locally under its file name.
        UrgeTestSupport.await(() -> db.CheckPicExist("bob.png"));
        // Rows are laid out again so the adapter binds the picture that is now stored.
        shadowOf(replies).populateItems();
        assertTrue(((ImageView) replies.getChildAt(0).findViewById(R.id.ivAvatar)).getDrawable() instanceof BitmapDrawable);
    }
}
