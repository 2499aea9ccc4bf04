/*
 * Shows the tickets of one on-demand service booking as a boarding pass, one ticket at a time,
 * with a QR code for active tickets. The runnable posts the booking id and session token to the
 * getBooking endpoint. Its callback rebuilds the shared tickets list, fills the booking, route,
 * stop and departure views, and then shows the first ticket. onResume and a swipe refresh both
 * post the runnable, and onPause drops any post that has not run yet. displayTicket and onClick
 * share the tickets list and the current index, and any failure shows a dialog that closes the
 * screen.
 */
package hk.com.seldenex.app.Passenger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnDemandServiceBookingBoardingPassActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_bookingNo, tv_routeNo, tv_routeName, tv_pickupStop, tv_departure, tv_current, tv_fareType, tv_status;
    private Button btn_previous, btn_next;
    private TextView tv_token;
    private ImageView iv_qrcode;
    private LinearLayout linearLayout;
    private LinearProgressIndicator linearProgressIndicator;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in onCreate from the application locale and used only to render the departure date and
     * time.
     */
    private DateFormat dateFormat, timeFormat;

    /**
     * bookingId is -1 when the intent has no extra. current indexes tickets and is kept in range
     * by displayTicket, which resets it to 0 for an out-of-range index.
     */
    private int bookingId, current;
    // Each entry: token, qrcode, status, type name
    private ArrayList<String[]> tickets;

    /**
     * Created in onResume or replaced on swipe refresh; new Handler() binds to the looper of the
     * thread that creates it.
     */
    private Handler refreshHandler;
    /**
     * Performs one fetch per post and never reposts itself, so the data reloads only on resume or
     * swipe refresh.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject postData = new JSONObject();
                // Falls back to an empty string when no token is stored under "APP".
                postData.put("sessionToken", getSharedPreferences("APP", MODE_PRIVATE).getString("SESSION_TOKEN", ""));
                postData.put("bookingId", bookingId);

                // The callback reads the JSON body from the "data" string of the message bundle
                // and returns true so the message counts as handled.
                new HttpTask(OnDemandServiceBookingBoardingPassActivity.this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=getBooking", postData, true, new Handler(message -> {
                    try {
                        JSONObject jo = new JSONObject(message.getData().getString("data"));

                        tickets = new ArrayList<>();
                        // With the list just emptied, this takes displayTicket's else branch: it
                        // shows "0 / 0" and clears the QR code and token, so a refresh that fails
                        // partway leaves no stale ticket.
                        displayTicket(0);

                        Locale locale = ((MainApplication) getApplication()).getLocale();

                        JSONObject bookingFromJSON = jo.getJSONObject("booking");
                        tv_bookingNo.setText(bookingFromJSON.getString("bookingNo"));

                        // Only the route id, number and three names come from the response; the
                        // other constructor arguments are fixed, and only the number and localized
                        // name are displayed.
                        Route routeFromJSON = new Route(bookingFromJSON.getJSONObject("route").getInt("routeId"), bookingFromJSON.getJSONObject("route").getString("routeNo"), bookingFromJSON.getJSONObject("route").getString("routeName_c"), bookingFromJSON.getJSONObject("route").getString("routeName_s"), bookingFromJSON.getJSONObject("route").getString("routeName_e"), "", "", "", "", "", "", 0, 0, false, true);
                        tv_routeNo.setText(routeFromJSON.getRouteNo());
                        tv_routeName.setText(routeFromJSON.getRouteName(locale));
                        tv_routeName.setContentDescription(routeFromJSON.getRouteNameSpeak(locale));

                        // Only the localized stop name is shown, but a missing key such as
                        // latitude still throws and triggers the error dialog.
                        Stop stopFromJSON = new Stop(bookingFromJSON.getJSONObject("pickupStop").getInt("stopId"), 0,
                                bookingFromJSON.getJSONObject("pickupStop").getString("stopName_c"), bookingFromJSON.getJSONObject("pickupStop").getString("stopName_s"), bookingFromJSON.getJSONObject("pickupStop").getString("stopName_e"), bookingFromJSON.getJSONObject("pickupStop").getString("stopLocation_c"), bookingFromJSON.getJSONObject("pickupStop").getString("stopLocation_s"), bookingFromJSON.getJSONObject("pickupStop").getString("stopLocation_e"), bookingFromJSON.getJSONObject("pickupStop").getDouble("latitude"), bookingFromJSON.getJSONObject("pickupStop").getDouble("longitude"));
                        tv_pickupStop.setText(stopFromJSON.getStopName(locale));

                        OnDemandServiceDeparture departureFromJSON = null;

                        JSONObject departureFromJSONObject = bookingFromJSON.getJSONObject("departure");

                        int departureId = departureFromJSONObject.getInt("departureId");

                        // Parses server timestamps in the default locale and time zone; a time in
                        // any other format throws ParseException, which the catch below turns into
                        // the error dialog.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Calendar time = Calendar.getInstance();
                        time.setTime(df.parse(departureFromJSONObject.getString("time")));

                        boolean confirmed = departureFromJSONObject.getInt("confirmed") == 1;

                        int minimumPassengerBooked = 0, passengerBooked = 0;
                        Calendar lastConfirmTime = null;

                        // Booking counts and the last confirm time are read only for unconfirmed
                        // departures; confirmed ones keep 0, 0 and null.
                        if (!confirmed) {
                            minimumPassengerBooked = departureFromJSONObject.getInt("minimumPassengerBooked");
                            passengerBooked = departureFromJSONObject.getInt("passengerBooked");

                            lastConfirmTime = Calendar.getInstance();
                            lastConfirmTime.setTime(df.parse(departureFromJSONObject.getString("lastConfirmTime")));
                        }

                        departureFromJSON = new OnDemandServiceDeparture(departureId, time, confirmed, minimumPassengerBooked, passengerBooked, lastConfirmTime);

                        // In a zh locale this gives a yyyy年MM月dd日 date; in others it gives day,
                        // short month and year; either is followed by a 24-hour HH:mm time.
                        tv_departure.setText(dateFormat.format(departureFromJSON.getTime().getTime()) + " " + timeFormat.format(departureFromJSON.getTime().getTime()));

                        JSONArray ticketsArray = bookingFromJSON.getJSONArray("tickets");
                        String typeName;

                        for (int i = 0; i < ticketsArray.length(); i++) {
                            JSONObject ticket = ticketsArray.getJSONObject(i);

                            // zh with country HK picks typeName_c, any other zh locale such as
                            // zh_TW picks typeName_s, and every other language picks typeName_e.
                            if (locale.getLanguage().equals("zh")) {
                                if (locale.getCountry().equals("HK")) {
                                    typeName = ticket.getString("typeName_c");
                                } else {
                                    typeName = ticket.getString("typeName_s");
                                }
                            } else {
                                typeName = ticket.getString("typeName_e");
                            }

                            // Order must match the indexes displayTicket reads: 0 token, 1 QR
                            // payload, 2 status, 3 type name.
                            tickets.add(new String[]{ticket.getString("token"), ticket.getString("qrcode"), ticket.getString("status"), typeName});
                        }

                        // With no tickets, the earlier reset already shows "0 / 0".
                        if (!tickets.isEmpty()) {
                            displayTicket(0);
                        }

                        // The content is revealed and the loading bar hidden only after the whole
                        // response parsed without error.
                        linearLayout.setVisibility(View.VISIBLE);
                        linearProgressIndicator.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    return true;
                })).execute();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_booking_boarding_pass);

        bookingId = getIntent().getIntExtra("bookingId", -1);

        tv_bookingNo = findViewById(R.id.tv_bookingNo);
        tv_routeNo = findViewById(R.id.tv_routeNo);
        tv_routeName = findViewById(R.id.tv_routeName);
        tv_pickupStop = findViewById(R.id.tv_pickupStop);
        tv_departure = findViewById(R.id.tv_departure);
        tv_current = findViewById(R.id.tv_current);
        btn_previous = findViewById(R.id.btn_previous);
        btn_previous.setOnClickListener(this);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_fareType = findViewById(R.id.tv_fareType);
        tv_status = findViewById(R.id.tv_status);
        tv_token = findViewById(R.id.tv_token);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        linearLayout = findViewById(R.id.linearLayout);
        linearProgressIndicator = findViewById(R.id.lpi_loading);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // An empty list before the first fetch lets onClick and displayTicket run safely before
        // data arrives.
        tickets = new ArrayList<>();
        current = 0;

        tv_current.setText("0 / 0");

        Locale locale = ((MainApplication) getApplication()).getLocale();
        if (locale.getLanguage().equals("zh")) {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        } else {
            dateFormat = new SimpleDateFormat("d MMM yyyy", locale);
        }
        timeFormat = new SimpleDateFormat("HH:mm", locale);

        setupSwipeRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One handler is reused across resumes unless a swipe refresh has replaced it.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        // Posting on every resume refetches, so ticket statuses are current when the user returns
        // to the screen.
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes only a post that has not run yet; a request already sent still delivers its
        // callback.
        refreshHandler.removeCallbacks(runnable);
    }

    private void displayTicket(int i) {
        if ((i >= 0) && (i < tickets.size())) {
            current = i;
            tv_current.setText((current + 1) + " / " + tickets.size());
            tv_fareType.setText(tickets.get(current)[3]);

            // ACTIVE and USED are matched exactly; any other status shows the not-on-trip-day
            // text.
            boolean active = tickets.get(current)[2].equals("ACTIVE");
            if (active) {
                tv_status.setText(getString(R.string.boarding_pass_status_active));
            } else if (tickets.get(current)[2].equals("USED")) {
                tv_status.setText(getString(R.string.boarding_pass_status_used));
                // Cleared so the QR code of a previously shown active ticket does not stay on
                // screen.
                iv_qrcode.setImageDrawable(null);
            } else {
                tv_status.setText(getString(R.string.boarding_pass_status_not_on_trip_day));
                iv_qrcode.setImageDrawable(null);
            }

            // Only active tickets get a QR code
            if (active) {
                try {
                    Map<EncodeHintType, Object> hashMap = new HashMap();
                    hashMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hashMap.put(EncodeHintType.MARGIN, 0);

                    // Encodes the qrcode field, not the token, at 350 by 350 with no quiet zone
                    // and UTF-8 text.
                    BitMatrix bitMatrix = (new QRCodeWriter()).encode(tickets.get(current)[1], BarcodeFormat.QR_CODE, 350, 350, hashMap);
                    int width = bitMatrix.getWidth(), height = bitMatrix.getHeight();
                    // RGB_565 is enough for black and white; the loop copies each matrix cell
                    // using the matrix's own width and height.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, (bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE));
                        }
                    }

                    iv_qrcode.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tv_token.setText(tickets.get(current)[0]);
        } else {
            // Reached for an empty list or a bad index; it resets current and blanks the QR code
            // and token.
            current = 0;
            tv_current.setText("0 / " + tickets.size());
            iv_qrcode.setImageDrawable(null);
            tv_token.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing at the ends; for example, with three tickets at index 2, next is
        // ignored.
        if (v == btn_previous) {
            if (current - 1 >= 0) {
                displayTicket(current - 1);
            }
        } else if (v == btn_next) {
            if (current + 1 < tickets.size()) {
                displayTicket(current + 1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showErrorDialog() {
        // Confirming finishes the activity, so the user never stays on a half-filled pass.
        new MaterialAlertDialogBuilder(this).setIcon(R.drawable.ic_error).setTitle(R.string.error).setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again)).setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
            finish();
        }).create().show();
    }

    private void setupSwipeRefresh() {
        // Cancels any pending post on the old handler before posting on a new one; the spinner
        // stops in the fetch callback or its catch blocks.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(runnable);
            }
            refreshHandler = new Handler();
            refreshHandler.post(runnable);

            swipeRefreshLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        });

        // Tints the refresh spinner with the theme's primary color.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.md_theme_primary));
    }
}
