/*
 * Robolectric tests of two MainActivity tabs backed by a StubServer. The news tab's list, its
 * polling and its detail screen are checked, and the live chat tab's web page must carry the app's
 * language. openTab launches the screen and selects a bottom navigation item. The news test keeps
 * its ActivityController so it can pause the screen and confirm the list stops asking the server
 * while paused.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.page;
import static hk.com.seldenex.app.Passenger.TestSupport.pollsAfterPausing;
import static hk.com.seldenex.app.Passenger.TestSupport.settle;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    private MainActivity openTab(int itemId) {
        MainActivity main = launch(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        waitUntil(() -> true);
        return main;
    }

    @Test
    public void theNewsTabListsTheServersNewsAndOpensOne() throws Exception {
        // setup() runs create, start, resume and visible; the controller is kept so the screen can
        // be paused below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = screen.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_news);
        ListView list = page(main, NewsFragment.class).findViewById(R.id.listView);
        // The stub serves two news items.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        settle();
        // With the screen paused, five minutes must bring no further list requests.
        assertEquals(0, pollsAfterPausing(server, screen, "news.php?action=list", Duration.ofMinutes(5)));
        // Resumed before tapping, so the list acts as it does on a visible screen.
        screen.resume();
        // Each adapter item is an array whose element 1 is the title.
        assertEquals("Christmas special departures", ((Object[]) list.getAdapter().getItem(0))[1]);
        // Position 1, the second item, must open news id 1.
        list.performItemClick(null, 1, 0);
        Intent intent = nextStarted(main);
        assertEquals(1, intent.getIntExtra("newsId", -1));

        NewsDetailActivity detail = launch(NewsDetailActivity.class, intent);
        TextView title = detail.findViewById(R.id.tv_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Routes 3M and N1 diverted", title.getText().toString());
        assertEquals("2026-11-20", ((TextView) detail.findViewById(R.id.tv_publishDate)).getText().toString());
        // The article body goes into the WebView as data with a base URL, so the last such load
        // holds its text.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("South Lantau Road"));
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void theLiveChatTabLoadsTheChatPageInTheAppsLanguage() {
        MainActivity main = openTab(R.id.item_live_chat);
        WebView webView = page(main, LiveChatFragment.class).findViewById(R.id.webView);
        assertEquals(hk.com.seldenex.app.Passenger.Config.SERVER_URL + "/api/passenger/livechat.php?language=tc",
                shadowOf(webView).getLastLoadedUrl());
    }
}
