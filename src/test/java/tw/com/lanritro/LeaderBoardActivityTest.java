/*
 * Tests LeaderBoardActivity: it ranks a group's members by the steps they recorded on one day,
 * shows each member's name and photo, and button_left moves back a day. Step records and photos
 * are seeded on the fake server, while display names and photo URLs go into the local database
 * through updateUrgeFriendProfile. LoggedInServer provides the store, the local database and the
 * account amy, which is never created here. The photo test checks that the picture is fetched off
 * the main thread and then shown.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tempuri.server.Downloads;
import org.tempuri.server.Store;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardActivityTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();

    /**
     * Builds the row for a position straight from the adapter, with no recycled view, so no list
     * layout is needed; returns "name count".
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvCount)).getText();
    }

    @Test
    public void ranksTheGroupsStepsByDayWithTheirPhotos() throws Exception {
        server.createAccount("bob", "pw5678");
        Store.Row group = server.store().table("groups").add(Map.of("groupName", "Walkers", "Pwd", "1234"));
        String id = String.valueOf(group.id);
        for (String member : new String[] {"amy", "bob"})
            server.store().table("groupMembers").add(Map.of("groupIdF", id, "username", member, "JoinState", "A"));
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Calendar day = Calendar.getInstance();
        // Today amy has 5000 steps and bob has 8000.
        server.store().find("amy").table("Sport").add(Map.of("RecordTime", time.format(day.getTime()), "FootSteps", "5000"));
        server.store().find("bob").table("Sport").add(Map.of("RecordTime", time.format(day.getTime()), "FootSteps", "8000"));
        day.add(Calendar.DATE, -1);
        // Yesterday only amy has a record: 9000 steps.
        server.store().find("amy").table("Sport").add(Map.of("RecordTime", time.format(day.getTime()), "FootSteps", "9000"));

        Downloads.publish(server.store(), "/ProfileImages/bob.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYAkYfWXAAAAAElFTkSuQmCC");
        // Bob gets the display name "Bob" and a photo URL; amy has no profile, so her row shows
        // her user name.
        server.db.updateUrgeFriendProfile(id, "bob", "Bob", "https://cloud.service.example/ProfileImages/bob.png", "A", "2026-01-01T00:00:00");

        Intent open = new Intent().putExtra("GroupIdF", id);
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, open).setup().get();
        UrgeTestSupport.runServices();
        ListView ranks = board.findViewById(R.id.listView);
        // The count column ends with the step unit string, so the expected texts append it.
        String steps = board.getString(R.string.step);
        assertEquals(2, ranks.getCount());
        // Bob's 8000 outranks amy's 5000, so he is row 0.
        assertEquals("Bob 8000" + steps, name(ranks, 0));
        // The photo download runs in the background; the test waits until the picture is stored.
        UrgeTestSupport.await(() -> server.db.CheckPicExist("bob.png"));
        assertTrue(server.db.CheckPicExist("bob.png"));
        assertEquals("amy 5000" + steps, name(ranks, 1));

        // One step back to yesterday, where amy's 9000 is the only entry.
        board.findViewById(R.id.button_left).performClick();
        UrgeTestSupport.runServices();
        assertEquals("amy 9000" + steps, name(ranks, 0));
        // After that single step back the previous-day button is hidden.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.button_left).getVisibility());
    }

    @Test
    public void aMembersPhotoIsFetchedOffTheMainThreadAndThenShown() throws Exception {
        Store.Row group = server.store().table("groups").add(Map.of("groupName", "Walkers", "Pwd", "1234"));
        String id = String.valueOf(group.id);
        server.store().table("groupMembers").add(Map.of("groupIdF", id, "username", "amy", "JoinState", "A"));
        server.store().find("amy").table("Sport").add(Map.of("RecordTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()), "FootSteps", "5000"));
        Downloads.publish(server.store(), "/ProfileImages/amy.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYAkYfWXAAAAAElFTkSuQmCC");
        server.db.updateUrgeFriendProfile(id, "amy", "Amy", "https://cloud.service.example/ProfileImages/amy.png", "A", "2026-01-01T00:00:00");

        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, new Intent().putExtra("GroupIdF", id)).setup().get();
        UrgeTestSupport.runServices();
        ListView ranks = board.findViewById(R.id.listView);
        // Binding the row starts the photo fetch.
        ranks.getAdapter().getView(0, null, ranks);
        // That fetch must not run on the main thread.
        assertTrue(mainThread.urls.stream().noneMatch(u -> u.getPath().endsWith("/amy.png")));
        UrgeTestSupport.await(() -> server.db.CheckPicExist("amy.png"));
        // A freshly bound row, made once the picture is stored, shows it as a bitmap.
        ImageView photo = ranks.getAdapter().getView(0, null, ranks).findViewById(R.id.imgPhoto);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }
}
