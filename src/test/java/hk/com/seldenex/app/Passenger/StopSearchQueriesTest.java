/*
 * Runs StopDatabaseHelper.searchByName directly on the tables that TestSupport.startApp loads,
 * without opening a screen. ids turns the returned stops into their ids in returned order, so each
 * assertion checks both which stops match and their order. Searches are tried by keyword alone and
 * within a district taken from StopDistrictDatabaseHelper.
 */
package hk.com.seldenex.app.Passenger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stop-name searches that the stop search page (an older version's screen) runs. */
@RunWith(RobolectricTestRunner.class)
public class StopSearchQueriesTest {
    private StopDatabaseHelper stops;

    @Before
    public void loadRouteData() throws Exception {
        StubServer.start();
        TestSupport.startApp();
        stops = new StopDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps the helper's order so assertions compare ordered lists.
     */
    private static List<Integer> ids(List<Stop> found) {
        List<Integer> ids = new ArrayList<>();
        for (Stop stop : found) ids.add(stop.getStopId());
        return ids;
    }

    @Test
    public void aKeywordMatchesTheNameInAnyLanguageWhateverItsCaseAndLiterally() {
        // Upper-case FERRY matches stops 104 and 105, and both Chinese keywords find the same two;
        // "%" matches nothing, so it is not treated as a wildcard.
        assertEquals(List.of(104, 105), ids(stops.searchByName("FERRY")));
        assertEquals(List.of(104, 105), ids(stops.searchByName("梅窩")));
        assertEquals(List.of(104, 105), ids(stops.searchByName("梅窝码头")));
        assertEquals(List.of(), ids(stops.searchByName("%")));
    }

    @Test
    public void aDistrictKeepsTheSearchToItsStopsAndAnEmptyKeywordListsThemAll() {
        StopDistrict tungChung = new StopDistrictDatabaseHelper(RuntimeEnvironment.getApplication()).get(1);
        // An empty keyword lists all of district 1's stops; "station" keeps only 101, and in
        // district 2 finds none.
        assertEquals(List.of(101, 102, 108), ids(stops.searchByName("", tungChung)));
        assertEquals(List.of(101), ids(stops.searchByName("station", tungChung)));
        StopDistrict muiWo = new StopDistrictDatabaseHelper(RuntimeEnvironment.getApplication()).get(2);
        assertEquals(List.of(), ids(stops.searchByName("station", muiWo)));
    }
}
