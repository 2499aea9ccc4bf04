/*
 * Covers the all-routes list, travel enquiries between two stops and the passenger information
 * page. Before each test the server is started and TestSupport.startApp runs the splash into
 * MainActivity, so the route tables are loaded, and the screen under test is then launched on its
 * own. Stops are picked the way a user does: clicking a field starts SelectStopActivity, whose
 * result goes back to the travel screen through receiveResult. search clears the result list's
 * adapter before each enquiry, so the wait sees that enquiry's answer and not an earlier one.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.startApp;
import static hk.com.seldenex.app.Passenger.TestSupport.rows;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // The server must be up before startApp, whose splash loads the route data.
        StubServer.start();
        main = TestSupport.startApp();
    }

    @Test
    public void allRoutesFiltersByNumberListsSpecialRoutesLastAndOpensRegularOnes() {
        // Keyword "1" keeps routes 1, 1R, 11, N1 and S1, listed in that order.
        AllRoutesActivity allRoutes = launch(AllRoutesActivity.class, new Intent());
        ((EditText) allRoutes.findViewById(R.id.et_keyword)).setText("1");
        ListView list = allRoutes.findViewById(R.id.listView);
        assertEquals("1 Mui Wo Ferry Pier > Tai O |1R Mui Wo Ferry Pier > Tai O (special departures) Holidays only |"
                + "11 Tai O > Tung Chung Station |N1 Mui Wo Ferry Pier > Tung Chung Station Overnight service |"
                + "S1 Tung Chung Station > Ngong Ping Race day service |", rows(list));
        // Row 4 is S1, which must start nothing, checked at once with no wait.
        list.performItemClick(null, 4, 0);
        assertNull(shadowOf(allRoutes).getNextStartedActivity());
        // Row 2 is route 11, which opens its route screen with routeId 4.
        list.performItemClick(null, 2, 0);
        assertEquals(4, nextStarted(allRoutes).getIntExtra("routeId", -1));
    }

    /** Picks a stop through SelectStopActivity, as the user does from the field it opens. */
    private void pickStop(TravelEnquiriesActivity travel, int field, int districtPosition, String keyword) {
        // The field's click starts the stop picker, whose request intent is relaunched so the
        // picker sees its extras.
        travel.findViewById(field).performClick();
        Intent request = nextStarted(travel);
        SelectStopActivity select = launch(SelectStopActivity.class, request);
        AutoCompleteTextView district = select.findViewById(R.id.actv_stopDistrict);
        // The district is chosen by calling the item listener directly with a list position; no
        // view or parent is needed.
        district.getOnItemClickListener().onItemClick(null, null, districtPosition, 0);
        ((EditText) select.findViewById(R.id.et_keyword)).setText(keyword);
        ListView stops = select.findViewById(R.id.listView);
        // District and keyword together must narrow the list to exactly one stop, which is then
        // clicked.
        assertEquals(1, stops.getAdapter().getCount());
        stops.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picker's result is handed back against the original request intent, as the system
        // would, so the travel screen fills its field.
        shadowOf(travel).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    private String search(TravelEnquiriesActivity travel) {
        ListView results = travel.findViewById(R.id.listView);
        // Setting the adapter to null first means the wait below can only end on this search's
        // results.
        results.setAdapter(null);
        travel.findViewById(R.id.btn_enquiries).performClick();
        waitUntil(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
        return rows(results);
    }

    @Test
    public void travelEnquiriesFindDirectRoutesElseOneInterchange() {
        TravelEnquiriesActivity travel = launch(TravelEnquiriesActivity.class, new Intent());
        // District 2 with "station" gives Tung Chung Station as origin; district 0 with "tai o"
        // gives the destination.
        pickStop(travel, R.id.actv_origin, 2, "station");
        pickStop(travel, R.id.actv_destination, 0, "tai o");
        assertEquals("Tung Chung Station", ((EditText) travel.findViewById(R.id.actv_origin)).getText().toString());

        String interchanges = search(travel);
        // For this pair the first result is an interchange: 3M from Tung Chung Station, then a
        // change.
        assertTrue(interchanges, interchanges.startsWith("Get on at Tung Chung Station 3M Tung Chung Station > Mui Wo Ferry Pier Change at "));
        ListView results = travel.findViewById(R.id.listView);
        // Row 0's view is built from the adapter so that its second-leg block, ll_route2, can be
        // clicked; it opens route 2 with destination stop 107.
        View row = results.getAdapter().getView(0, null, results);
        row.findViewById(R.id.ll_route2).performClick();
        Intent secondLeg = nextStarted(travel);
        assertEquals(2, secondLeg.getIntExtra("routeId", -1));
        assertEquals(107, secondLeg.getIntArrayExtra("destinationStopIds")[0]);

        // Reversing swaps the stops, and Tai O to Tung Chung Station then gives the single direct
        // route 11.
        travel.findViewById(R.id.btn_reverse).performClick();
        assertEquals("Get on at Tai O 11 Tai O > Tung Chung Station Get off at Tung Chung Station |", search(travel));
    }

    @Test
    public void travelEnquiriesListRegularRoutesBeforeSpecialOnesAndSayWhenNothingIsFound() {
        TravelEnquiriesActivity travel = launch(TravelEnquiriesActivity.class, new Intent());
        // Enquiring before any stop is picked must show no_data_found.
        travel.findViewById(R.id.btn_enquiries).performClick();
        waitUntil(() -> textOf(travel.getWindow().getDecorView()).contains(travel.getString(R.string.no_data_found)));

        pickStop(travel, R.id.actv_origin, 3, "ferry");
        pickStop(travel, R.id.actv_destination, 4, "tai o");
        String direct = search(travel);
        // From Mui Wo Ferry Pier to Tai O, regular route 1 must come before special route 1R.
        assertTrue(direct, direct.matches("Get on at Mui Wo Ferry Pier 1 .*\\|Get on at Mui Wo Ferry Pier 1R .*\\|"));

        AutoCompleteTextView routeMode = travel.findViewById(R.id.actv_routeMode);
        // Route mode position 1 leaves nothing: the list shows but has no rows, so search returns
        // "", and no_data_found appears.
        routeMode.getOnItemClickListener().onItemClick(null, null, 1, 0);
        assertEquals("", search(travel));
        waitUntil(() -> textOf(travel.getWindow().getDecorView()).contains(travel.getString(R.string.no_data_found)));
    }

    @Test
    public void passengerInformationLoadsTheInformationPage() {
        PassengerInfoActivity info = launch(PassengerInfoActivity.class, new Intent());
        // The page is loaded by URL with language=en.
        assertEquals(Config.SERVER_URL + "/api/passenger/info.php?action=get&language=en",
                shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
