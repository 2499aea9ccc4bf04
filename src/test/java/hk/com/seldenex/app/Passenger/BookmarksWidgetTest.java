/*
 * Robolectric tests of the bookmarks home-screen widget. Bookmarks are stored as a JSON array
 * under "routeStops" in the BOOKMARK preferences, and a widget is placed through the shadow
 * AppWidgetManager. showList then drives BookmarksWidgetService's factory by hand to turn the
 * widget's list into real rows. Each test starts a StubServer and the app first, so the widget's
 * loading has a server to ask. loaded treats a visible refresh button as the sign that a load has
 * finished. The tests check row text, what a tapped row opens, the empty state, and that both a
 * new bookmark and the refresh button reach the placed widget.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.rows;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarksWidgetTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AppWidgetManager; it places widgets and hands back each widget's
     * inflated view, taking the home screen's part.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(application));
    /**
     * Set anew in each test's setup; its requestLog is what the refresh test counts.
     */
    private StubServer server;

    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        TestSupport.startApp();
    }

    private void bookmark(String routeStops) {
        // commit, not apply, writes synchronously, so the value is stored before a widget is
        // created and reads it.
        application.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit().putString("routeStops", routeStops).commit();
    }

    /**
     * Fills the widget's list from BookmarksWidgetService, as the home screen does, and returns the
     * list with its rows' texts.
     */
    private ListView showList(int widgetId) {
        Intent intent = new Intent(application, BookmarksWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(BookmarksWidgetService.class).create().get().onGetViewFactory(intent);
        // onCreate and then onDataSetChanged must run before getCount or getViewAt have any data
        // to return.
        factory.onCreate();
        factory.onDataSetChanged();
        // The rows go into the list taken from the widget's placed view, so a tap on a row reaches
        // whatever the widget set on that list.
        ListView list = home.getViewFor(widgetId).findViewById(R.id.listView);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marks the row as a collection item, as the home screen's list adapter does.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                // apply inflates the row's RemoteViews into a real view under the list, so its
                // text can be read and its clicks handled.
                return row.apply(application, parent);
            }
        });
        return list;
    }

    private boolean loaded(int widgetId) {
        return home.getViewFor(widgetId).findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thePlacedWidgetListsTheBookmarksWithTheirNextArrivalsAndOpensOne() {
        // Two bookmarks in this order; the pattern below expects the rows in the same order.
        bookmark("[{\"routeId\":1,\"stopId\":103},{\"routeId\":4,\"stopId\":101}]");
        int widgetId = home.createWidget(BookmarksAppWidget.class, R.layout.bookmarks_app_widget);
        // The widget loads asynchronously, so its list is read only after the refresh button shows
        // again.
        waitUntil(() -> loaded(widgetId));
        ListView list = showList(widgetId);
        String rows = rows(list);
        // Minutes may be digits or '-', so the check does not depend on the exact arrival time the
        // stub gives.
        assertTrue(rows, rows.matches("3M Tung Chung Station > Mui Wo Ferry Pier Pui O (\\d+|-) min \\|"
                + "11 Tai O > Tung Chung Station Tung Chung Station (\\d+|-) min \\|"));

        // ListView creates child views only after a measure and layout pass, so getChildAt(1)
        // would be null without these 800 by 800 calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        // Taps the second row, the route 4 / stop 101 bookmark, whose ids the started activity
        // must carry.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(RouteStopInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("routeId", -1));
        assertEquals(101, opened.getIntExtra("stopId", -1));
    }

    @Test
    public void withoutBookmarksTheWidgetSaysSoAndOpensTheApp() {
        // No bookmark is stored in this test, so the widget shows its empty text and hides its
        // list.
        int widgetId = home.createWidget(BookmarksAppWidget.class, R.layout.bookmarks_app_widget);
        View widget = home.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_noBookmarks).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.listView).getVisibility());
        widget.findViewById(R.id.tv_noBookmarks).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRefreshButtonReloadsAndABookmarkAddedInTheAppShowsUp() {
        int widgetId = home.createWidget(BookmarksAppWidget.class, R.layout.bookmarks_app_widget);
        // A bookmark added from a route stop screen must reach the placed widget without the test
        // touching the widget.
        RouteStopInformationActivity routeStop = launch(RouteStopInformationActivity.class,
                new Intent().putExtra("routeId", 2).putExtra("stopId", 107));
        shadowOf(routeStop).clickMenuItem(R.id.action_add_bookmark);
        // Waits for the list to become visible as well as for loading to end, since the widget
        // began with no bookmarks and its list hidden.
        waitUntil(() -> loaded(widgetId) && home.getViewFor(widgetId).findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        assertTrue(rows(showList(widgetId)).startsWith("1 Mui Wo Ferry Pier > Tai O Tai O"));

        // Requests counted so far; the refresh tap must add at least one more and end loaded
        // again.
        int asked = server.requestLog.size();
        home.getViewFor(widgetId).findViewById(R.id.btn_refresh).performClick();
        waitUntil(() -> server.requestLog.size() > asked && loaded(widgetId));
    }
}
