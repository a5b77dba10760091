/*
 * Checks the service-provider page. A list request fills its grid, and the provider's photo is
 * downloaded off the main thread and kept in the local database. An unreachable server leads to an
 * alert dialog instead. Each test starts the activity, drains the started services with
 * UrgeTestSupport.runServices, then polls with await until the grid adapter or the dialog appears.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.zendarel.utility.SPMainInfoAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tempuri.ServerAddress;
import org.tempuri.server.Downloads;

import java.util.Map;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.entity.SPMainInfo;

@RunWith(RobolectricTestRunner.class)
public class SPMainPageTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();
    @Rule
    public final MainThreadRequests mainThread = new MainThreadRequests();

    @Test
    public void theProvidersPhotoIsFetchedOffTheMainThread() throws Exception {
        // Publishes the encoded image under the path that the provider row's ProfileImgUrl ends
        // in, so the page can fetch it by that file name.
        Downloads.publish(server.store(), "/ProfileImages/sp1.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYAkYfWXAAAAAElFTkSuQmCC");
        server.store().table("ServiceProviders").add(Map.of("SPName", "Health Co", "SPServiceLevel", "Gold", "SPDescription", "about:blank",
                "Phone", "02-1234", "CustomerID", "227", "ProfileImgUrl", "https://cloud.service.example/ProfileImages/sp1.png", "OpenReg", "true"));
        SPMainPage page = Robolectric.buildActivity(SPMainPage.class).setup().get();
        // The provider list is fetched by a started service, which only runs when the test drains
        // it here.
        UrgeTestSupport.runServices();
        GridView grid = page.findViewById(R.id.gvSPMain);
        UrgeTestSupport.await(() -> grid.getAdapter() != null);
        // The service's own request runs on the test's main thread; the photo's must not.
        assertTrue(mainThread.urls.stream().noneMatch(u -> u.getPath().endsWith("/sp1.png")));
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(((SPMainInfo) grid.getAdapter().getItem(0)).getAvatar());
        // Besides being shown, the photo must be stored locally under its file name.
        assertTrue(server.db.CheckPicExist("sp1.png"));
    }

    @Test
    public void aFailedProviderListRequestShowsAnError() throws Exception {
        // Points the service address at a local port where the test expects the list request to
        // fail.
        System.setProperty(ServerAddress.KEY, "http://127.0.0.1:9");
        Robolectric.buildActivity(SPMainPage.class).setup();
        UrgeTestSupport.runServices();
        UrgeTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
