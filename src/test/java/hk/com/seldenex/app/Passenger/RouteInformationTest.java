/*
 * Drives the route, route-stop and stop screens under Robolectric against the server that
 * StubServer.start() brings up before each test. Each test opens one screen with intent extras
 * such as routeId and stop id arrays, then uses waitUntil, because replies arrive on other
 * threads, before checking views, started intents or the server's request log. Setup runs
 * SplashActivity so the route tables are filled, and takes the intent it starts without opening
 * MainActivity, which polls by itself. Polling checks count logged requests before and after
 * pausing a screen, and bookmarks are read straight from the BOOKMARK shared preferences.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.page;
import static hk.com.seldenex.app.Passenger.TestSupport.pollsAfterPausing;
import static hk.com.seldenex.app.Passenger.TestSupport.rows;
import static hk.com.seldenex.app.Passenger.TestSupport.settle;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteInformationTest {
    /**
     * Kept so tests can read requestLog and hand the server to pollsAfterPausing.
     */
    private StubServer server;

    @Before
    public void startApp() throws Exception {
        // Started before the splash, whose data loading needs an answering server.
        server = StubServer.start();
        // The splash loads the route data; the main screen, which polls on its own, stays closed.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * The intent returns itself from putExtra, so callers chain more extras onto this one.
     */
    private static Intent route(int routeId) {
        return new Intent().putExtra("routeId", routeId);
    }

    @Test
    public void aRouteWithAnAdvertisementShowsItFirst() {
        // Route 2 is the route whose advertisement is expected; the dialog appears only after a
        // reply, so the latest dialog is polled for.
        launch(RouteInformationActivity.class, route(2));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog advertisement = ShadowDialog.getLatestDialog();
        // The advertisement reaches the WebView through loadDataWithBaseURL, so its last loaded
        // data is searched for the text.
        assertTrue(shadowOf((WebView) advertisement.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("A day out in Tai O"));
        // Pressing btn_close must dismiss the dialog.
        advertisement.findViewById(R.id.btn_close).performClick();
        assertFalse(advertisement.isShowing());
    }

    @Test
    public void theRoutePagesShowItsStopsTimetableFaresMapAndNews() {
        // With an origin and a destination stop id given, the expected stop rows carry a fare and
        // a holiday fare on every stop except the last, Mui Wo Ferry Pier.
        Intent intent = route(1).putExtra("originStopIds", new int[]{102}).putExtra("destinationStopIds", new int[]{104});
        // Built here instead of through launch so the controller is kept for pausing the screen at
        // the end.
        ActivityController<RouteInformationActivity> screen = Robolectric.buildActivity(RouteInformationActivity.class, intent).setup();
        RouteInformationActivity activity = screen.get();

        // The route message shows only after its reply, so the test waits for ll_routeMessage to
        // become visible before reading the page text.
        View stopList = page(activity, RouteInformationStopListFragment.class);
        waitUntil(() -> stopList.findViewById(R.id.ll_routeMessage).getVisibility() == View.VISIBLE);
        assertTrue(textOf(stopList).contains("this route runs via South Lantau Road"));
        // rows puts each row's text on one line and closes it with "|".
        assertEquals("Tung Chung Station Fare: $13.4, Holiday fare: $20.1 |Pak Kung Au Fare: $11.2, Holiday fare: $16.8 |"
                + "Pui O [some departures only] Fare: $6.8, Holiday fare: $10.2 |Mui Wo Ferry Pier |", rows(stopList.findViewById(R.id.listView)));

        WebView timetable = page(activity, RouteInformationTimeTableFragment.class).findViewById(R.id.webView);
        // The timetable's HTML is loaded as data; the fare table below is loaded by URL, with
        // routeId=1 and language=en.
        assertTrue(shadowOf(timetable).getLastLoadDataWithBaseURL().data.contains("Every 30 minutes"));
        WebView fares = page(activity, RouteInformationFareTableFragment.class).findViewById(R.id.webView);
        assertEquals(Config.SERVER_URL + "/api/passenger/route.php?action=getFareTable&routeId=1&language=en", shadowOf(fares).getLastLoadedUrl());
        View map = page(activity, RouteInformationDetailFragment.class);
        // Waits for the exact numbered list of the four stops, in route order.
        waitUntil(() -> textOf(map).equals("1. Tung Chung Station\n2. Pak Kung Au\n3. Pui O\n4. Mui Wo Ferry Pier\n"));

        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_news);
        // The news page is looked up only after the news tab has been selected.
        ListView news = page(activity, RouteInformationNewsFragment.class).findViewById(R.id.listView);
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
        // Clicking row 0 must start the news detail with newsId 1.
        news.performItemClick(null, 0, 0);
        assertEquals(1, nextStarted(activity).getIntExtra("newsId", -1));
        // The next news poll, due within five minutes, is let out, the screen is paused, and no
        // further list polls may come over the next ten simulated minutes.
        assertEquals(0, pollsAfterPausing(server, screen, "news.php?action=list", Duration.ofMinutes(5)));
    }

    @Test
    public void theStopActionOpensTheRouteStopScreenOnTop() {
        // Action "STOP" makes the route screen open the route-stop screen at once, passing 101 as
        // the single stopId and keeping routeId 4.
        RouteInformationActivity activity = launch(RouteInformationActivity.class,
                route(4).putExtra("stopIds", new int[]{101}).putExtra("action", "STOP"));
        Intent routeStop = nextStarted(activity);
        assertEquals(RouteStopInformationActivity.class.getName(), routeStop.getComponent().getClassName());
        assertEquals(101, routeStop.getIntExtra("stopId", -1));
        assertEquals(4, routeStop.getIntExtra("routeId", -1));
    }

    @Test
    public void theRouteStopScreenListsArrivalsEvery30SecondsAndKeepsBookmarks() {
        // Route 1 at stop 103 is expected to list three arrivals.
        ActivityController<RouteStopInformationActivity> screen = Robolectric.buildActivity(RouteStopInformationActivity.class,
                route(1).putExtra("stopId", 103)).setup();
        RouteStopInformationActivity activity = screen.get();
        RecyclerView arrivals = activity.findViewById(R.id.rv_estimatedArrivals);
        waitUntil(() -> arrivals.getAdapter().getItemCount() == 3);
        assertTrue(textOf(arrivals.getChildAt(0)).endsWith("Tung Chung Station > Mui Wo Ferry Pier\n"));
        assertTrue(textOf(activity.findViewById(R.id.tv_message)).contains("Some departures do not call here.\nPlease ask the captain."));
        // The log size is noted so that, after 30 simulated seconds move the looper clock, at
        // least one refresh request is seen.
        int asked = server.requestLog.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> server.requestLog.size() > asked);
        // Lets that refresh reply be handled before the pause, so it is not counted as a poll
        // after pausing.
        settle();
        // Over 60 paused seconds no estimatedArrivals poll may go out; the screen is then resumed
        // for the bookmark steps.
        assertEquals(0, pollsAfterPausing(server, screen, "stop.php?action=estimatedArrivals", Duration.ofSeconds(30)));
        screen.resume();

        // The bookmark is stored as a JSON array of routeId and stopId pairs under routeStops.
        shadowOf(activity).clickMenuItem(R.id.action_add_bookmark);
        assertEquals("[{\"routeId\":1,\"stopId\":103}]", bookmarks(activity));
        // A fresh menu from a PopupMenu is filled by onCreateOptionsMenu to check that the remove
        // item shows once the stop is bookmarked.
        Menu menu = new PopupMenu(activity, arrivals).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_remove_bookmark).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_remove_bookmark);
        assertEquals("[]", bookmarks(activity));
        // Removing shows a snackbar; its action must put the same entry back.
        waitUntil(() -> textOf(activity.getWindow().getDecorView()).contains(activity.getString(R.string.you_have_removed_this_bookmark)));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("[{\"routeId\":1,\"stopId\":103}]", bookmarks(activity));
    }

    /**
     * Returns "" when no bookmark has been stored yet.
     */
    private static String bookmarks(Context context) {
        return context.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).getString("routeStops", "");
    }

    @Test
    public void theStopScreenListsTheRoutesServingItAndOpensOne() {
        // Stop 101 is expected to be served by 3M, 11 and N1, in that order.
        StopInformationActivity activity = launch(StopInformationActivity.class, new Intent().putExtra("stopId", 101));
        ListView routes = activity.findViewById(R.id.listView);
        assertEquals("3M Tung Chung Station > Mui Wo Ferry Pier |11 Tai O > Tung Chung Station |"
                + "N1 Mui Wo Ferry Pier > Tung Chung Station Overnight service |", rows(routes));
        // Row 2 is N1, whose route screen must open with routeId 3 and stopIds starting with 101.
        routes.performItemClick(null, 2, 0);
        Intent intent = nextStarted(activity);
        assertEquals(3, intent.getIntExtra("routeId", -1));
        assertEquals(101, intent.getIntArrayExtra("stopIds")[0]);
    }
}
