/*
 * Drives the passenger app's on-demand booking screens under Robolectric against a local stub
 * server, covering login, booking history, polling, booking detail, payment and boarding pass.
 * Each test starts a fresh server with its on-demand clock at 06:00 today, then launches the main
 * activity. Bookings are made straight through the server API with book(), and screens are opened
 * with launch or detail() and driven by clicks and dialog answers from TestSupport. Several tests
 * move the server clock between detail launches so one booking falls inside or outside
 * time-dependent windows. Screens hand off through started intents, which the test reads with
 * nextStarted and feeds back, as to main.onNewIntent.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.answerDialog;
import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.pollsAfterPausing;
import static hk.com.seldenex.app.Passenger.TestSupport.post;
import static hk.com.seldenex.app.Passenger.TestSupport.requests;
import static hk.com.seldenex.app.Passenger.TestSupport.settle;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitForText;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;

import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnDemandBookingsTest {
    /**
     * Every login in these tests uses this address, and the login test reads the server's last
     * code sent to it.
     */
    private static final String EMAIL = "rider@example.com";
    private StubServer server;
    private MainActivity main;

    /**
     * The server starts and its clock is set before the main activity launches, so the app only
     * ever talks to a server already at 06:00.
     */
    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        serverTime(6, 0);
        main = TestSupport.startApp();
    }

    /** Sets the server's clock to a time of today. */
    private void serverTime(int hour, int minute) {
        // Stored as the difference between the real now and today's target time; for example, at a
        // real 14:30, serverTime(6, 0) stores minus 8 h 30 min.
        server.onDemand.clockOffset = Duration.between(LocalDateTime.now(), LocalDate.now().atTime(hour, minute));
    }

    /** Books today's departure (0: 08:00, 1: 10:00, 2: 15:00) from the first to the last stop, as any client could. */
    private int book(String sessionToken, int departure, int adults) throws Exception {
        // Lists today's departures for route 501 from stop 601 to stop 604. The departure index
        // picks one by position, so the server's order must match the 08:00, 10:00, 15:00 in the
        // doc comment.
        JSONArray departures = post("onDemandService.php", "listDeparture", new JSONObject().put("routeId", 501)
                .put("pickupStopId", 601).put("dropoffStopId", 604).put("date", LocalDate.now().toString())).getJSONArray("departures");
        // Books the chosen departure's stop with ADULT fares only and returns the server's
        // bookingId; book(session, 1, 2) takes the 10:00 departure for two adults, which the
        // detail test shows as $60.0.
        return post("onDemandService.php", "createBooking", new JSONObject().put("sessionToken", sessionToken)
                .put("departureStopId", departures.getJSONObject(departure).getInt("departureStopId")).put("dropoffStopId", 604)
                .put("fares", new JSONArray().put(new JSONObject().put("type", "ADULT").put("quantity", adults)))).getInt("bookingId");
    }

    /**
     * Returns only after the loading indicator is GONE, so later assertions read the loaded
     * booking and not the empty layout.
     */
    private OnDemandServiceBookingDetailActivity detail(int bookingId) {
        OnDemandServiceBookingDetailActivity detail = launch(OnDemandServiceBookingDetailActivity.class, new Intent().putExtra("bookingId", bookingId));
        waitUntil(() -> detail.findViewById(R.id.lpi_loading).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Gives "" when no token is stored, which is what the logout test expects after logging out.
     */
    private static String sessionToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE).getString("SESSION_TOKEN", "");
    }

    @Test
    public void theOnDemandLoginStoresTheSessionAndOpensTheBookingHistory() throws Exception {
        OnDemandServiceLoginActivity login = launch(OnDemandServiceLoginActivity.class, new Intent());
        // Asking for a code with the email still empty must raise the "Please enter Email" dialog;
        // answering it clears the way for the real request.
        login.findViewById(R.id.btn_verificationCode).performClick();
        answerDialog("Please enter Email", AlertDialog.BUTTON_POSITIVE);
        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        login.findViewById(R.id.btn_verificationCode).performClick();
        // ll_next turning visible marks that a code was sent, and only then can the server's last
        // code for the email be read.
        waitUntil(() -> login.findViewById(R.id.ll_next).getVisibility() == View.VISIBLE);
        String code = server.member.lastCode(EMAIL);
        int[] boxes = {R.id.et_verificationCode1, R.id.et_verificationCode2, R.id.et_verificationCode3,
                R.id.et_verificationCode4, R.id.et_verificationCode5, R.id.et_verificationCode6};
        // Fills every box with one digit that cannot spell the real code: "111111" when the code
        // is "000000", otherwise "000000". This makes the first login fail with the login_failed
        // dialog.
        for (int i = 0; i < 6; i++) ((EditText) login.findViewById(boxes[i])).setText(code.equals("000000") ? "1" : "0");
        login.findViewById(R.id.btn_login).performClick();
        answerDialog(login.getString(R.string.login_failed), AlertDialog.BUTTON_POSITIVE);
        // Then enters the real code, one digit per box.
        for (int i = 0; i < 6; i++) ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        login.findViewById(R.id.btn_login).performClick();

        // A good login must store a non-empty session token and start main with
        // GO_TO_ODS_BOOKING_HISTORY. Feeding that intent back to main must open the history screen
        // and show MemberMainFragment.
        Intent toMain = nextStarted(login);
        assertTrue(toMain.hasExtra("GO_TO_ODS_BOOKING_HISTORY"));
        assertTrue(!sessionToken().isEmpty());
        main.onNewIntent(toMain);
        assertEquals(OnDemandServiceBookingHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MemberMainFragment));
    }

    @Test
    public void theHistoryListsTheBookingsFiltersThemOpensOneAndLogsOut() throws Exception {
        // kept is the 10:00 booking for two adults. cancelled is the 15:00 booking for one adult,
        // cancelled through the API, so the history holds one booking of each status.
        String session = TestSupport.logIn(server, EMAIL);
        int kept = book(session, 1, 2);
        int cancelled = book(session, 2, 1);
        post("onDemandService.php", "cancelBooking", new JSONObject().put("sessionToken", session).put("bookingId", cancelled));
        OnDemandServiceBookingHistoryActivity history = launch(OnDemandServiceBookingHistoryActivity.class, new Intent());
        ListView bookings = history.findViewById(R.id.listView);
        waitUntil(() -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 2);
        waitForText(history, EMAIL);
        // Row 1 holds the 10:00 booking, so the 15:00 one is listed first.
        assertTrue(textOf(bookings.getAdapter().getView(1, null, bookings)).contains("10:00\nMui Wo Ferry Pier\nPui O Beach\nNot paid\n"));

        ((ChipGroup) history.findViewById(R.id.chipGroup_statusFilter)).check(R.id.chip_cancelled);
        // Each status filter narrows the two bookings to the single one of that status.
        assertEquals(1, bookings.getAdapter().getCount());
        ((ChipGroup) history.findViewById(R.id.chipGroup_statusFilter)).check(R.id.chip_not_paid);
        assertEquals(1, bookings.getAdapter().getCount());
        // Counting requests before the pull lets the wait below tell that the refresh sent a new
        // one.
        int asked = server.requestLog.size();
        // A pull on the list reaches its refresh listener.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(history.findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        waitUntil(() -> server.requestLog.size() > asked);
        // With the not-paid filter still on, row 0 is the kept booking, and tapping its card must
        // start the detail with its bookingId.
        bookings.getAdapter().getView(0, null, bookings).findViewById(R.id.cardView).performClick();
        assertEquals(kept, nextStarted(history).getIntExtra("bookingId", -1));

        // Logout asks for confirmation and then starts main with LOGOUT. Main handling that intent
        // must clear the stored token to "".
        history.findViewById(R.id.btn_logout).performClick();
        answerDialog(history.getString(R.string.alert_confirm_logout), AlertDialog.BUTTON_POSITIVE);
        Intent toMain = nextStarted(history);
        assertTrue(toMain.hasExtra("LOGOUT"));
        main.onNewIntent(toMain);
        assertEquals("", sessionToken());
    }

    @Test
    public void theHistoryAndTheDetailPollInOneChainAndOnlyWhileShown() throws Exception {
        String session = TestSupport.logIn(server, EMAIL);
        int bookingId = book(session, 1, 2);
        // Built with a controller instead of launch, so pollsAfterPausing can pause the activity
        // later.
        ActivityController<OnDemandServiceBookingHistoryActivity> history = Robolectric.buildActivity(OnDemandServiceBookingHistoryActivity.class, new Intent()).setup();
        // Setting up the screen sends exactly one listBooking request.
        waitUntil(() -> requests(server, "action=listBooking") == 1);
        settle();
        // Two pulls, the second while the first load is still out, leave one poll every 30 s.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(history.get().findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Each pull sends its own load, so 1 + 2 = 3 requests. The 31 s idle must then add exactly
        // one more, making 4, which shows the pulls left one 30 s poll chain and not two.
        waitUntil(() -> requests(server, "action=listBooking") == 3);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertEquals(4, requests(server, "action=listBooking"));
        // Once the history is paused, no listBooking request may follow for 30 s. The same is
        // asserted for getBooking after the detail is paused.
        assertEquals(0, pollsAfterPausing(server, history, "action=listBooking", Duration.ofSeconds(30)));

        ActivityController<OnDemandServiceBookingDetailActivity> detail = Robolectric.buildActivity(OnDemandServiceBookingDetailActivity.class, new Intent().putExtra("bookingId", bookingId)).setup();
        waitUntil(() -> detail.get().findViewById(R.id.lpi_loading).getVisibility() == View.GONE);
        assertEquals(0, pollsAfterPausing(server, detail, "action=getBooking", Duration.ofSeconds(30)));
    }

    @Test
    public void aRejectedSessionInTheHistorySendsTheMemberToLogInAgain() {
        // A token the server does not accept is stored before the history opens, so its first load
        // is rejected and it must start a screen with RE_LOGIN.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putString("SESSION_TOKEN", "expired").commit();
        OnDemandServiceBookingHistoryActivity history = launch(OnDemandServiceBookingHistoryActivity.class, new Intent());
        assertTrue(nextStarted(history).hasExtra("RE_LOGIN"));
    }

    @Test
    public void theDetailShowsTheBookingAndItsBusAndCancelsOutsideTheWindowOnly() throws Exception {
        String session = TestSupport.logIn(server, EMAIL);
        int bookingId = book(session, 1, 2);
        OnDemandServiceBookingDetailActivity detail = detail(bookingId);
        String shown = textOf(detail.findViewById(R.id.scrollView));
        // The booking number is "ODS", eight digits and "0001". Two adults at 10:00 show $60.0,
        // and the booking is Not paid, so payment is offered and the boarding pass is hidden.
        assertTrue(shown, shown.matches("(?s)ODS\\d{8}0001\\nD1\\nMui Wo Ferry Pier > Pui O Beach\\nMui Wo Ferry Pier\\nPui O Beach\\n.*10:00\\n.*\\$60\\.0\\n.*Not paid\\n.*"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_proceedPayment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_boardingPass).getVisibility());
        assertTrue(textOf(detail.findViewById(R.id.map)).contains("Mui Wo Ferry Pier\nPui O Beach\n"));
        // Copying puts the booking number on the clipboard, and its "0001" ending matches the
        // number shown.
        detail.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("0001"));

        // At 10:05, just after the 10:00 departure, the detail must show the bus button and a bus
        // status that starts with the last-updated label.
        serverTime(10, 5);
        detail = detail(bookingId);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab_bus).getVisibility());
        assertTrue(textOf(detail.findViewById(R.id.tv_busLocationStatus)).startsWith(detail.getString(R.string.last_updated_time)));

        // At 09:00 the departure is 60 minutes away, inside the window, so after confirming, the
        // cancel is refused with a dialog naming the 120-minute limit.
        serverTime(9, 0);
        detail = detail(bookingId);
        detail.findViewById(R.id.btn_cancelBooking).performClick();
        answerDialog(detail.getString(R.string.are_you_sure_you_want_to_cancel_booking), AlertDialog.BUTTON_POSITIVE);
        answerDialog("within 120 minutes", AlertDialog.BUTTON_POSITIVE);

        // At 06:00 the departure is four hours away, so the cancel goes through, the detail
        // closes, and a fresh load shows Cancelled.
        serverTime(6, 0);
        OnDemandServiceBookingDetailActivity early = detail(bookingId);
        early.findViewById(R.id.btn_cancelBooking).performClick();
        answerDialog(early.getString(R.string.are_you_sure_you_want_to_cancel_booking), AlertDialog.BUTTON_POSITIVE);
        answerDialog(early.getString(R.string.your_booking_has_been_cancelled), AlertDialog.BUTTON_POSITIVE);
        assertTrue(early.isFinishing());
        waitForText(detail(bookingId), "Cancelled");
    }

    @Test
    public void thePaymentPageClosesOnItsReturnPageAndLeavesTheBookingUnpaid() throws Exception {
        String session = TestSupport.logIn(server, EMAIL);
        int bookingId = book(session, 1, 2);
        OnDemandServiceBookingDetailActivity detail = detail(bookingId);
        detail.findViewById(R.id.btn_proceedPayment).performClick();
        // The detail's started intent opens the payment screen, which must load the server's
        // payment page for this booking in English.
        OnDemandServiceBookingPaymentActivity payment = launch(OnDemandServiceBookingPaymentActivity.class, nextStarted(detail));
        WebView webView = payment.findViewById(R.id.webView);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(Config.SERVER_URL + "/api/passenger/onDemandServicePayment.php?bookingId=" + bookingId + "&language=en", pageUrl);
        // The user reads the page in a browser's stead and follows its link back.
        String page = new Scanner(new URL(pageUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Keeps the value of the last href on the page, since the leading greedy .* skips past any
        // earlier ones.
        String link = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Resolves the link against the page URL and reports it as a finished page. Reaching that
        // return page must close the payment screen and leave the booking Not paid.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, new URL(new URL(pageUrl), link).toString());
        assertTrue(payment.isFinishing());
        waitForText(detail(bookingId), "Not paid");
    }

    @Test
    public void aConfirmedBookingShowsItsBoardingPassWithOneQrCodeForEachTicket() throws Exception {
        String session = TestSupport.logIn(server, EMAIL);
        int bookingId = book(session, 1, 2);
        // Payment is a billing service the stand-in does not provide: the test marks it paid.
        server.onDemand.bookings.get(0).put("paid", true);
        OnDemandServiceBookingDetailActivity detail = detail(bookingId);
        waitForText(detail, "Confirmed");
        detail.findViewById(R.id.btn_boardingPass).performClick();
        OnDemandServiceBookingBoardingPassActivity pass = launch(OnDemandServiceBookingBoardingPassActivity.class, nextStarted(detail));
        waitUntil(() -> pass.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        // Two adults give two tickets, so the pass opens on 1 / 2 with a QR code, and Next moves
        // it to 2 / 2.
        assertTrue(textOf(pass.findViewById(R.id.linearLayout)).contains("1 / 2\nNext\nAdult\nValid\n"));
        assertNotNull(((ImageView) pass.findViewById(R.id.iv_qrcode)).getDrawable());
        pass.findViewById(R.id.btn_next).performClick();
        assertTrue(textOf(pass.findViewById(R.id.linearLayout)).contains("2 / 2\n"));
    }
}
