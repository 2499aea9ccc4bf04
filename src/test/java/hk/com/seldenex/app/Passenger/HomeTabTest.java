/*
 * Robolectric tests of the main screen's home tab: its utility rows, a bookmarked route stop with
 * its next arrival, and the nearby list built from the device's location. Each test starts a
 * StubServer. standAt feeds one position through both the GPS and network providers of the shadow
 * LocationManager, so the screen gets it whichever provider it listens to. The last test walks the
 * nearby list through its empty reasons in order: no permission, then location services off, then
 * no route near the position.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.startApp;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    private static ShadowLocationManager locations(Context context) {
        // getSystemService returns Object, hence the cast; the shadow lets tests push positions
        // and switch providers.
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /** The device's position, from both its providers, reaches the screen's location requests. */
    static void standAt(Context context, double latitude, double longitude) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            locations(context).simulateLocation(location);
        }
    }

    @Test
    public void theUtilityRowsOpenAllRoutesTravelEnquiriesAndPassengerInformation() {
        MainActivity main = startApp();
        RecyclerView utilities = main.findViewById(R.id.rv_utilities);
        // The order must match the adapter's rows: child i must open screens[i].
        Class<?>[] screens = {AllRoutesActivity.class, TravelEnquiriesActivity.class, PassengerInfoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            utilities.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void aBookmarkedRouteStopShowsItsNextArrival() {
        // Stored before startApp, so the bookmarks list has the entry on its first load.
        application.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit()
                .putString("routeStops", "[{\"routeId\":1,\"stopId\":103}]").commit();
        MainActivity main = startApp();
        RecyclerView bookmarks = main.findViewById(R.id.rv_bookmarks);
        waitUntil(() -> textOf(bookmarks).contains("Pui O"));
        String row = textOf(bookmarks);
        // The expected text has one line per text view: route number, direction, stop, then the
        // minutes or '-' and 'min'.
        assertTrue(row, row.startsWith("3M\nTung Chung Station > Mui Wo Ferry Pier\nPui O\n"));
        // (?s) lets .* cross newlines, so only the last two lines, the minutes and 'min', are
        // pinned.
        assertTrue(row, row.matches("(?s).*\\n(\\d+|-)\\nmin\\n"));
    }

    @Test
    public void routesAtStopsWithin300MetresAreListedWithTheirNextArrivals() {
        // Granted before the screen starts; in the last test the list first reports that
        // permission is missing.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startApp();
        // A position within 300 metres of stops on three routes, so the list settles at three
        // rows.
        standAt(main, 22.28930, 113.94150);
        RecyclerView nearby = main.findViewById(R.id.rv_nearby);
        waitUntil(() -> nearby.getChildCount() == 3);
        String rows = textOf(nearby);
        assertTrue(rows, rows.matches("(?s)3M\\n.*\\n11\\n.*\\nN1\\n.*"));
        // The second row is route 11; its tap opens route information with route 4, stop 101 first
        // and action STOP.
        nearby.getChildAt(1).performClick();
        android.content.Intent routeInformation = nextStarted(main);
        assertEquals(4, routeInformation.getIntExtra("routeId", -1));
        assertEquals(101, routeInformation.getIntArrayExtra("stopIds")[0]);
        assertEquals("STOP", routeInformation.getStringExtra("action"));
    }

    @Test
    public void theNearbyListSaysWhyItIsEmpty() {
        MainActivity main = startApp();
        RecyclerView nearby = main.findViewById(R.id.rv_nearby);
        // Without the permission the list holds a single row, the no-permission message, so the
        // text is that string plus one newline.
        waitUntil(() -> textOf(nearby).equals(main.getString(R.string.no_permission_access_location) + "\n"));

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers off, then the permission result is delivered by hand with request code 1
        // and grant result 0, PERMISSION_GRANTED, as after a prompt.
        locations(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations(main).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        waitUntil(() -> textOf(nearby).equals(main.getString(R.string.location_service_not_enabled) + "\n"));

        // Turning the network provider back on is enough for the next request to succeed.
        locations(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        // A point away from the stops used above, so the list reports that no route is nearby.
        standAt(main, 22.30, 114.20);
        waitUntil(() -> textOf(nearby).equals(main.getString(R.string.no_route_nearby) + "\n"));
    }
}
