/*
 * Checks that the news screen loads its list through the started services and shows only the
 * matching item. Clicking that item opens App_news_content, which loads the item's newsUrl in its
 * WebView.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public final LoggedInServer server = new LoggedInServer();

    @Test
    public void listsTheNewsAndOpensOne() throws Exception {
        server.store().table("news").add(Map.of("time", "2026/01/02", "title", "Walk more", "subtitle", "Ten minutes a day", "newsUrl", "https://news.health.example/walk.htm"));
        // This row carries a zh-tw language and must not be listed, so the list holds only the
        // first row.
        server.store().table("news").add(Map.of("time", "2026/01/03", "title", "Other language", "subtitle", "", "newsUrl", "x", "language", "zh-tw"));

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        UrgeTestSupport.runServices();
        ListView list = news.findViewById(R.id.listView);
        // The ListView has no size under Robolectric. populateItems lays out its rows so
        // getChildAt(0) returns the first one.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Walk more", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        // The click goes through the list's item click listener. The intent it starts is used to
        // build the content page.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(news).getNextStartedActivity();
        App_news_content page = Robolectric.buildActivity(App_news_content.class, open).setup().get();
        assertEquals("https://news.health.example/walk.htm", shadowOf((WebView) page.findViewById(R.id.wvnews_content)).getLastLoadedUrl());
    }
}
