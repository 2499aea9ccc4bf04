/*
 * Robolectric tests of on-demand booking: the on-demand tab's list, step 1, where the rider picks
 * stops on a map, a date, a departure and passengers, and step 2, where they verify by code,
 * accept the terms and book. Setup starts a StubServer and the app and selects the on-demand tab.
 * openRoute taps the route row and launches step 1 with the intent the tab started, keeping it in
 * routeIntent so the booking result can be handed back to main later. Results between screens are
 * passed on by hand with receiveResult. Helpers wait on server.requestLog, so choices are read
 * only after the departures they caused have arrived.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.page;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnDemandBookingTest {
    private StubServer server;
    /**
     * The main screen set up for each test, already on the on-demand tab.
     */
    private MainActivity main;
    /**
     * Set by openRoute; step one relaunches screens with it, and main receives the booking result
     * for it.
     */
    private Intent routeIntent;

    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        main = TestSupport.startApp();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_on_demand);
    }

    private ListView onDemandList() {
        return page(main, OnDemandServiceFragment.class).findViewById(R.id.listView);
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // A dialog fragment is added by a transaction, so its tag is waited on before its view is
        // read.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static void confirm(View dialog) {
        ((MaterialToolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_confirm, 0);
        waitUntil(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens booking step 1 for the on-demand route from the tab, as the user does. */
    private OnDemandServiceBookingCreate1Activity openRoute() {
        ListView list = onDemandList();
        // The tab's list holds four rows; row 3 is the bookable route, route id 501.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 3, 0);
        routeIntent = nextStarted(main);
        assertEquals(501, routeIntent.getIntExtra("routeId", -1));
        // Requests are counted before launch, so only departures this screen asks for count.
        int asked = server.requestLog.size();
        OnDemandServiceBookingCreate1Activity create1 = launch(OnDemandServiceBookingCreate1Activity.class, routeIntent);
        waitForDepartures(create1, asked);
        return create1;
    }

    /** Waits until departures asked for after the server's first requests have come in. */
    private void waitForDepartures(OnDemandServiceBookingCreate1Activity create1, int asked) {
        // Only requests after index asked are searched, so a departure list fetched for an earlier
        // choice cannot end the wait; the departure progress indicator must also be gone.
        waitUntil(() -> server.requestLog.subList(asked, server.requestLog.size()).contains("/api/passenger/onDemandService.php?action=listDeparture")
                && create1.findViewById(R.id.lpi_departure).getVisibility() == View.GONE);
    }

    /** Taps tomorrow in the open date picker, turning to the next month when tomorrow falls in it, and confirms it. */
    private void chooseTomorrow(OnDemandServiceBookingCreate1Activity create1) {
        // Tomorrow in the device's time zone; tapDay compares it with the picker's items as UTC
        // midnight.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        View picker = dialogView(create1, "DATE_PICKER");
        // Each failed tapDay turns the picker one month on, so the next check looks at the
        // following month.
        waitUntil(() -> tapDay(picker, tomorrow));
        int asked = server.requestLog.size();
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // The date field shows the ISO form LocalDate.toString gives, year-month-day.
        assertEquals(tomorrow.toString(), text(create1, R.id.et_date));
        waitForDepartures(create1, asked);
    }

    private static boolean tapDay(View picker, LocalDate day) {
        ArrayList<View> cells = new ArrayList<>();
        // findViewsWithText matches text that contains the number, so day 1 also finds 11 or 21;
        // the check below keeps only the real cell.
        picker.findViewsWithText(cells, String.valueOf(day.getDayOfMonth()), View.FIND_VIEWS_WITH_TEXT);
        for (View cell : cells) {
            // Only cells placed directly in a month GridView are day cells.
            GridView month = cell.getParent() instanceof GridView ? (GridView) cell.getParent() : null;
            int position = month == null ? -1 : month.getPositionForView(cell);
            // A day cell's adapter item is its date as UTC-midnight epoch milliseconds in a Long,
            // that is, its day count since the epoch times 86400000.
            if (month != null && Long.valueOf(day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()).equals(month.getAdapter().getItem(position))) {
                return month.performItemClick(cell, position, 0);
            }
        }
        // Tomorrow is not in the month shown, so the picker turns to the next month and false
        // keeps the caller's waitUntil checking.
        picker.findViewById(com.google.android.material.R.id.month_navigation_next).performClick();
        return false;
    }

    /** Chooses the departure at the given time in the departure dialog. */
    private static void chooseDeparture(OnDemandServiceBookingCreate1Activity create1, int row) {
        create1.findViewById(R.id.actv_departure).performClick();
        View dialog = dialogView(create1, "DepartureSelectionDialog");
        ListView departures = dialog.findViewById(R.id.listView);
        // Builds the row's view from the adapter and clicks its card, which selects that departure
        // in the dialog.
        departures.getAdapter().getView(row, null, departures).findViewById(R.id.cardView).performClick();
        confirm(dialog);
    }

    /** Taps a fare's + button, which, as on a screen, does nothing while it is disabled. */
    private static void add(OnDemandServiceBookingCreate1Activity create1, int fareRow, int times) {
        for (int i = 0; i < times; i++) {
            View increase = ((ViewGroup) create1.findViewById(R.id.ll_fareContainer)).getChildAt(fareRow).findViewById(R.id.btn_quantityIncrease);
            // Disabled taps are skipped, so asking for more than the limit stops at it: in step
            // one, eight more adds end at 7 people.
            if (increase.isEnabled()) increase.performClick();
        }
    }

    @Test
    public void theOnDemandTabListsTheRoutesAndOpensTheLoginOrTheHistory() throws Exception {
        ListView list = onDemandList();
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Row 3 is the route and row 2 the new-booking header; row 1 opens log-in with no session
        // and booking history once logged in.
        assertEquals("D1\nMui Wo Ferry Pier > Pui O Beach\nBook ahead\n", textOf(list.getAdapter().getView(3, null, list)));
        assertEquals("NEW BOOKING\n", textOf(list.getAdapter().getView(2, null, list)));
        list.performItemClick(null, 1, 0);
        assertEquals(OnDemandServiceLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        TestSupport.logIn(server, "rider@example.com");
        list.performItemClick(null, 1, 0);
        assertEquals(OnDemandServiceBookingHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void stepOneChoosesStopsDateDepartureAndPassengers() {
        OnDemandServiceBookingCreate1Activity create1 = openRoute();
        // Before its stops have come in, the stop buttons open an empty choice; turned, the screen
        // shows the route's details again.
        ActivityController<OnDemandServiceBookingCreate1Activity> early = Robolectric.buildActivity(OnDemandServiceBookingCreate1Activity.class, routeIntent).create();
        early.get().findViewById(R.id.btn_pickupStop).performClick();
        early.get().findViewById(R.id.btn_dropoffStop).performClick();
        // Made visible only after the taps, so the route detail page loads from here.
        early.start().resume().visible();
        waitUntil(() -> webData(early.get(), OnDemandServiceBookingRouteDetailFragment.class).contains("Silvermine Bay"));
        // recreate rebuilds the activity as on a rotation; the route detail must load again in the
        // new instance.
        early.recreate();
        waitUntil(() -> webData(early.get(), OnDemandServiceBookingRouteDetailFragment.class).contains("Silvermine Bay"));

        assertEquals("D1", text(create1, R.id.tv_routeNo));
        assertEquals("Mui Wo Ferry Pier", text(create1, R.id.actv_pickupStop));
        assertEquals("Pui O Beach", text(create1, R.id.actv_dropoffStop));

        create1.findViewById(R.id.btn_dropoffStop).performClick();
        View map = dialogView(create1, "StopSelectionDialog");
        waitUntil(() -> textOf(map).contains("Silvermine Bay"));
        ArrayList<View> markers = new ArrayList<>();
        // Map markers are found by their content description, the stop name.
        map.findViewsWithText(markers, "Pui O", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        markers.get(0).performClick();
        assertEquals("Pui O", ((TextView) map.findViewById(R.id.tv_stop2)).getText().toString());
        // Confirming a new drop-off stop asks for departures again.
        int asked = server.requestLog.size();
        confirm(map);
        assertEquals("Pui O", text(create1, R.id.actv_dropoffStop));
        waitForDepartures(create1, asked);

        create1.findViewById(R.id.et_date).performClick();
        CalendarConstraints constraints = dialogFragmentArgument(create1);
        // Tomorrow as UTC-midnight milliseconds, the form the date validator takes.
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        assertTrue(constraints.getDateValidator().isValid(tomorrow));
        // Seven days after tomorrow, 7 × 86400000 ms later, must already be refused.
        assertFalse(constraints.getDateValidator().isValid(tomorrow + 7 * 86400000L));
        chooseTomorrow(create1);

        create1.findViewById(R.id.actv_departure).performClick();
        View dialog = dialogView(create1, "DepartureSelectionDialog");
        ListView departures = dialog.findViewById(R.id.listView);
        // Three departures, the first of them full with 0 seats.
        assertEquals(3, departures.getAdapter().getCount());
        View full = departures.getAdapter().getView(0, null, departures);
        assertTrue(textOf(full).contains("Seats left: 0"));
        // Reusing row 0's view for row 1 must undo what the full row changed: the checkbox shows
        // and the seat text takes the same colour as in a fresh row 1 view.
        View recycled = departures.getAdapter().getView(1, departures.getAdapter().getView(0, null, departures), departures);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.checkbox).getVisibility());
        assertEquals(((TextView) departures.getAdapter().getView(1, null, departures).findViewById(R.id.tv_availableSeat)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.tv_availableSeat)).getCurrentTextColor());
        full.findViewById(R.id.cardView).performClick();
        ((ChipGroup) dialog.findViewById(R.id.chipGroup_statusFilter)).check(R.id.chip_confirmed);
        // Filtering to confirmed departures leaves two; row 1 of those is the 10:00 departure.
        assertEquals(2, departures.getAdapter().getCount());
        departures.getAdapter().getView(1, null, departures).findViewById(R.id.cardView).performClick();
        confirm(dialog);
        assertTrue(text(create1, R.id.actv_departure).endsWith("10:00"));
        // Next stays disabled until at least one passenger is added.
        assertFalse(create1.findViewById(R.id.btn_nextStep).isEnabled());
        add(create1, 0, 1);
        assertTrue(create1.findViewById(R.id.btn_nextStep).isEnabled());

        add(create1, 0, 8);
        // Eight more adds on fare 0 stop at 7 people in total, where the second fare's + is
        // disabled as well; 7 at $30 comes to $210.0.
        assertEquals("7 people", text(create1, R.id.tv_totalNoOfPassengers));
        assertFalse(((ViewGroup) create1.findViewById(R.id.ll_fareContainer)).getChildAt(1).findViewById(R.id.btn_quantityIncrease).isEnabled());
        assertEquals("$210.0", text(create1, R.id.tv_totalAmount));

        // The route detail page loads first; selecting tab 1 must move the pager and load the
        // service description.
        ViewPager2 pages = create1.findViewById(R.id.vp_content);
        waitUntil(() -> webData(create1, OnDemandServiceBookingRouteDetailFragment.class).contains("Silvermine Bay"));
        ((TabLayout) create1.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitUntil(() -> pages.getCurrentItem() == 1 && webData(create1, OnDemandServiceBookingServiceDescriptionFragment.class).contains("two hours"));

        create1.findViewById(R.id.btn_nextStep).performClick();
        Intent step2 = nextStarted(create1);
        assertEquals(OnDemandServiceBookingCreate2Activity.class.getName(), step2.getComponent().getClassName());
        // Step 2 gets the changed drop-off stop, id 603 for Pui O.
        assertEquals(603, step2.getIntExtra("dropoffStopId", -1));
    }

    private static CalendarConstraints dialogFragmentArgument(OnDemandServiceBookingCreate1Activity create1) {
        waitUntil(() -> create1.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null);
        // The date picker's constraints are read from its arguments under the key
        // MaterialDatePicker stores them with.
        return create1.getSupportFragmentManager().findFragmentByTag("DATE_PICKER").requireArguments().getParcelable("CALENDAR_CONSTRAINTS_KEY");
    }

    private static String webData(OnDemandServiceBookingCreate1Activity create1, Class<? extends Fragment> page) {
        for (Fragment fragment : create1.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is not created yet yields "", so a waiting condition simply
            // stays false.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
                // null until the web view has been given data.
                return data == null ? "" : data.data;
            }
        }
        return "";
    }

    @Test
    public void stepTwoLogsInAgreesToTheTermsAndBooksThenTheTabOpensTheBooking() throws Exception {
        OnDemandServiceBookingCreate1Activity create1 = openRoute();
        create1.findViewById(R.id.et_date).performClick();
        chooseTomorrow(create1);
        chooseDeparture(create1, 1);
        // Two on fare 0 and one on fare 1: 2 × $30 + $15 = $75, the total step 2 must show.
        add(create1, 0, 2);
        add(create1, 1, 1);
        create1.findViewById(R.id.btn_nextStep).performClick();
        Intent step2 = nextStarted(create1);
        // A session kept from before that the server no longer accepts: the member logs in again.
        main.getSharedPreferences("APP", Activity.MODE_PRIVATE).edit().putString("SESSION_TOKEN", "expired").commit();
        OnDemandServiceBookingCreate2Activity create2 = launch(OnDemandServiceBookingCreate2Activity.class, step2);
        // Also waits for the contact section, shown because the stored session is not accepted.
        waitUntil(() -> textOf(create2.findViewById(R.id.scrollView)).contains("Child\n$15.0\n1\n$15.0\n$75.0\n")
                && create2.findViewById(R.id.ll_contactInformation).getVisibility() == View.VISIBLE);

        // The terms link is a ClickableSpan in the text; calling its onClick does what a tap on it
        // does.
        TextView terms = create2.findViewById(R.id.tv_agreeToTermsAndConditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent termsIntent = nextStarted(create2);
        TermsAndConditionsActivity termsScreen = launch(TermsAndConditionsActivity.class, termsIntent);
        // With no locale qualifier the terms page is asked for in English.
        assertEquals(Config.SERVER_URL + "/api/passenger/termsAndConditions.php?language=en", shadowOf((WebView) termsScreen.findViewById(R.id.webView)).getLastLoadedUrl());

        ((EditText) create2.findViewById(R.id.et_email)).setText("rider@example.com");
        create2.findViewById(R.id.btn_verificationCode).performClick();
        waitUntil(() -> create2.findViewById(R.id.ll_next).getVisibility() == View.VISIBLE);
        // A code sure to be wrong, so the first booking attempt fails with the log-in message.
        typeCode(create2, "000000".equals(server.member.lastCode("rider@example.com")) ? "111111" : "000000");
        create2.findViewById(R.id.cb_agreeToTermsAndConditions).performClick();
        assertTrue(create2.findViewById(R.id.btn_nextStep).isEnabled());
        create2.findViewById(R.id.btn_nextStep).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(create2.getString(R.string.login_failed)));
        // Dismissed here so the next wait does not find this dialog again.
        ShadowDialog.getLatestDialog().dismiss();

        typeCode(create2, server.member.lastCode("rider@example.com"));
        create2.findViewById(R.id.btn_nextStep).performClick();
        // Results go up the chain by hand: step 2 to step 1, which then finishes, then step 1's
        // result to main for routeIntent, after which main opens the booking's detail.
        waitUntil(create2::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create2).getResultCode());
        shadowOf(create1).receiveResult(step2, Activity.RESULT_OK, shadowOf(create2).getResultIntent());
        assertTrue(create1.isFinishing());
        shadowOf(main).receiveResult(routeIntent, Activity.RESULT_OK, shadowOf(create1).getResultIntent());
        Intent detail = nextStarted(main);
        assertEquals(OnDemandServiceBookingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("bookingId", -1));

        // The three passengers booked above leave 4 seats on the 10:00 departure, and the list
        // must show the new count.
        OnDemandServiceBookingCreate1Activity again = openRoute();
        again.findViewById(R.id.et_date).performClick();
        chooseTomorrow(again);
        again.findViewById(R.id.actv_departure).performClick();
        ListView departures = dialogView(again, "DepartureSelectionDialog").findViewById(R.id.listView);
        assertTrue(textOf(departures.getAdapter().getView(1, null, departures)).contains("Seats left: 4"));
    }

    private static void typeCode(OnDemandServiceBookingCreate2Activity create2, String code) {
        int[] boxes = {R.id.et_booking_verificationCode1, R.id.et_booking_verificationCode2, R.id.et_booking_verificationCode3,
                R.id.et_booking_verificationCode4, R.id.et_booking_verificationCode5, R.id.et_booking_verificationCode6};
        // substring(i, i + 1) puts one character in each box; a code shorter than six characters
        // throws StringIndexOutOfBoundsException.
        for (int i = 0; i < boxes.length; i++) ((EditText) create2.findViewById(boxes[i])).setText(code.substring(i, i + 1));
    }
}
