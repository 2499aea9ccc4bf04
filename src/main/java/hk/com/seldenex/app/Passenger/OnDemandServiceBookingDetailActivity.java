package hk.com.seldenex.app.Passenger;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OnDemandServiceBookingDetailActivity displays detailed information about a specific on-demand
 * service booking made by a passenger. It integrates with Google Maps to show pickup and drop-off
 * stop markers, a bus marker and real-time tracking data.
 *
 * The activity also provides functionality for canceling bookings and initiating payments for unpaid bookings.
 */
public class OnDemandServiceBookingDetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private TextView tv_bookingNo;
    private TextView tv_routeNo;
    private TextView tv_routeName;
    private TextView tv_pickupStop;
    private TextView tv_dropoffStop;
    private TextView tv_departureTime;
    private TextView tv_totalAmount;
    private TextView tv_busLocationStatus;
    private TextView tv_status;
    private TextView tv_cancellationFee;

    private LinearLayout ll_cancellationFee;
    private LinearProgressIndicator lpi_loading;
    private LinearProgressIndicator lpi_step;
    private LinearLayout ll_step;
    private NestedScrollView scrollView;
    private FloatingActionButton fab_bus;
    private GoogleMap map;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int bookingId;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Locale locale;
    private Handler refreshHandler;
    private ImageButton btn_copy;
    private Button btn_proceedPayment;
    private Button btn_boardingPass;
    private Button btn_cancelBooking;
    private boolean firstLoad;
    private Double cancellationFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout for this activity.
        setContentView(R.layout.activity_on_demand_service_booking_detail);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing. That value is sent unchanged in every request.
        bookingId = intent.getIntExtra("bookingId", -1);
        MainApplication mainApplication = (MainApplication) getApplication();
        locale = mainApplication.getLocale();

        // Initialize date format based on locale.
        if (locale.getLanguage().equals("zh")) {
            // Any zh locale uses the CJK date pattern. Other languages get a form such as "d MMM
            // yyyy" in their own month names.
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        } else {
            dateFormat = new SimpleDateFormat("d MMM yyyy", locale);
        }

        timeFormat = new SimpleDateFormat("HH:mm", locale);
        // Lets addStopMarkers fit the camera to the stops only on the first successful load.
        firstLoad = true;

        // Find and initialize your views.
        tv_bookingNo = findViewById(R.id.tv_bookingNo);
        tv_routeNo = findViewById(R.id.tv_routeNo);
        tv_routeName = findViewById(R.id.tv_routeName);
        tv_pickupStop = findViewById(R.id.tv_pickupStop);
        tv_dropoffStop = findViewById(R.id.tv_dropoffStop);
        tv_departureTime = findViewById(R.id.tv_departureTime);
        tv_totalAmount = findViewById(R.id.tv_totalAmount);
        tv_busLocationStatus = findViewById(R.id.tv_busLocationStatus);
        tv_status = findViewById(R.id.tv_status);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);

        // Find and initialize the proceed payment button.
        btn_proceedPayment = findViewById(R.id.btn_proceedPayment);
        btn_proceedPayment.setOnClickListener(this);

        // Add a blinking shadow effect to the proceed payment button.
        addBlinkingShadow(btn_proceedPayment);

        btn_boardingPass = findViewById(R.id.btn_boardingPass);
        btn_boardingPass.setOnClickListener(this);

        btn_cancelBooking = findViewById(R.id.btn_cancelBooking);
        btn_cancelBooking.setOnClickListener(this);

        ll_cancellationFee = findViewById(R.id.ll_cancellationFee);
        tv_cancellationFee = findViewById(R.id.tv_cancellation_fee);

        scrollView = findViewById(R.id.scrollView);
        lpi_loading = findViewById(R.id.lpi_loading);

        // Initialize the custom progress indicator for the first step.
        lpi_step = findViewById(R.id.lpi_step);
        // The step bar is always set full. Only its visibility changes with booking status.
        lpi_step.setProgressCompat(100, true);
        ll_step = findViewById(R.id.ll_step);
        fab_bus = findViewById(R.id.fab_bus);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Load the Google Map fragment asynchronously.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady sets map. Until then the refresh runnable only reschedules itself.
        mapFragment.getMapAsync(this);

        // Initially, hide both the proceed payment and boarding pass buttons.
        btn_proceedPayment.setVisibility(View.GONE);
        // The buttons stay hidden until the first response's status makes one of them visible.
        btn_boardingPass.setVisibility(View.GONE);

        // Set up swipe refresh.
        setupSwipeRefresh();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        setupMap();
        // The layout's map fragment must be a WorkaroundMapFragment, or this cast throws.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the scroll view from taking the touch, so drags on the map pan the map
                // instead of scrolling the page.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // A run that came before the map only waited, so the first load starts now.
        if (refreshHandler != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            refreshHandler.removeCallbacks(runnable);
            refreshHandler.post(runnable);
        }
    }

    /**
     * Sets up the map with initial camera position and traffic layer.
     */
    private void setupMap() {
        // Rotation is off and traffic is on. The fixed center at zoom 10 stays until the stop
        // bounds are applied on the first load.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setTrafficEnabled(true);
        LatLng center = new LatLng(22.39694061, 114.13347955);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start periodic booking record updates.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }

        // onResume always posts an immediate run, and onPause removes pending ones. A return to
        // the screen therefore reloads at once rather than waiting out the 30 s delay.
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshHandler is always created in onResume, which runs before any onPause, so it is
        // non-null here.
        refreshHandler.removeCallbacks(runnable);
    }

    /**
     * Loads and displays booking details from an API server and sets up map markers and tracking information.
     *
     * This method retrieves booking details for a specific booking ID from a remote API server, processes the
     * JSON response, and updates the UI with the retrieved information. It sets up markers for the pickup and
     * drop-off stops, handles the bus's location if available, and manages the booking's status display.
     */
    private void loadBookingRecord() {
        try {
            JSONObject json = new JSONObject();
            json.put("bookingId", bookingId);

            // The request is asynchronous, and the callback runs on the main thread. Every path
            // through the callback reschedules the 30 s refresh while the screen is shown, except
            // the UNAUTHORIZED redirect.
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=getBooking", json, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull android.os.Message msg) {
                    // Any failure below lands in the catch, and the code after the catch still
                    // queues the next run 30 s later. A bad or empty response therefore never ends
                    // the polling loop.
                    try {
                        // Clear the map.
                        map.clear();

                        // Parse the JSON response.
                        String response = msg.getData().getString("data");

                        // Returning here skips the postDelayed at the end of the callback. Polling
                        // stops once the re-login screen is opened, and the loading bar and hidden
                        // scroll view stay as they are.
                        if (response.equals("UNAUTHORIZED")) {
                            Intent intent = new Intent(OnDemandServiceBookingDetailActivity.this, MainActivity.class);
                            intent.putExtra("RE_LOGIN", "");
                            startActivity(intent);
                            return true;
                        }

                        JSONObject responseJson = new JSONObject(response);
                        JSONObject bookingRecord = responseJson.getJSONObject("booking");

                        // Get bookingNo.
                        String bookingNo = bookingRecord.getString("bookingNo");
                        tv_bookingNo.setText(bookingNo);

                        // Get route.
                        JSONObject routeRecord = bookingRecord.getJSONObject("route");
                        int routeId = routeRecord.getInt("routeId");
                        String routeNo = routeRecord.getString("routeNo");
                        String routeName_c = routeRecord.getString("routeName_c");
                        String routeName_s = routeRecord.getString("routeName_s");
                        String routeName_e = routeRecord.getString("routeName_e");
                        // Only the route number and names are used here, so the remaining Route
                        // fields are filled with blanks and defaults.
                        Route route = new Route(routeId, routeNo, routeName_c, routeName_s, routeName_e, "", "", "", "", "", "", 0, 0, false, true);
                        tv_routeNo.setText(route.getRouteNo());

                        // Set route name and accessibility content description accordingly.
                        tv_routeName.setText(route.getRouteName(locale));
                        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));

                        // Get pickup stop.
                        JSONObject pickupStopRecord = bookingRecord.getJSONObject("pickupStop");
                        int pickupStopId = pickupStopRecord.getInt("stopId");
                        String pickupStopName_c = pickupStopRecord.getString("stopName_c");
                        String pickupStopName_s = pickupStopRecord.getString("stopName_s");
                        String pickupStopName_e = pickupStopRecord.getString("stopName_e");
                        String pickupStopLocation_c = pickupStopRecord.getString("stopLocation_c");
                        String pickupStopLocation_s = pickupStopRecord.getString("stopLocation_s");
                        String pickupStopLocation_e = pickupStopRecord.getString("stopLocation_e");
                        double pickupStopLatitude = pickupStopRecord.getDouble("latitude");
                        double pickupStopLongitude = pickupStopRecord.getDouble("longitude");
                        // The second argument is 0 for both stops. Only names and coordinates are
                        // used on this screen.
                        Stop pickupStop = new Stop(pickupStopId, 0, pickupStopName_c, pickupStopName_s, pickupStopName_e, pickupStopLocation_c, pickupStopLocation_s, pickupStopLocation_e, pickupStopLatitude, pickupStopLongitude);
                        tv_pickupStop.setText(pickupStop.getStopName(locale));

                        // Get dropoff stop.
                        JSONObject dropoffStopRecord = bookingRecord.getJSONObject("dropoffStop");
                        int dropoffStopId = dropoffStopRecord.getInt("stopId");
                        String dropoffStopName_c = dropoffStopRecord.getString("stopName_c");
                        String dropoffStopName_s = dropoffStopRecord.getString("stopName_s");
                        String dropoffStopName_e = dropoffStopRecord.getString("stopName_e");
                        String dropoffStopLocation_c = dropoffStopRecord.getString("stopLocation_c");
                        String dropoffStopLocation_s = dropoffStopRecord.getString("stopLocation_s");
                        String dropoffStopLocation_e = dropoffStopRecord.getString("stopLocation_e");
                        double dropoffStopLatitude = dropoffStopRecord.getDouble("latitude");
                        double dropoffStopLongitude = dropoffStopRecord.getDouble("longitude");
                        Stop dropoffStop = new Stop(dropoffStopId, 0, dropoffStopName_c, dropoffStopName_s, dropoffStopName_e, dropoffStopLocation_c, dropoffStopLocation_s, dropoffStopLocation_e, dropoffStopLatitude, dropoffStopLongitude);
                        tv_dropoffStop.setText(dropoffStop.getStopName(locale));

                        // Add the stop markers.
                        addStopMarkers(pickupStop, dropoffStop);

                        // Setup GoToGoogleMap.
                        setupExternalMap(pickupStop, dropoffStop);

                        // Get departure.
                        JSONObject departureRecord = bookingRecord.getJSONObject("departure");
                        int departureId = departureRecord.getInt("departureId");
                        // Uses the default locale. The server string must match "yyyy-MM-dd
                        // HH:mm:ss" exactly, or parse throws and the whole refresh falls into the
                        // catch.
                        DateFormat dateFormatApi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar time = Calendar.getInstance();
                        time.setTime(dateFormatApi.parse(departureRecord.getString("time")));
                        boolean confirmed = (departureRecord.getInt("confirmed") == 1);
                        int minimumPassengerBooked = 0;
                        int passengerBooked = 0;
                        Calendar lastConfirmTime = null;

                        // minimumPassengerBooked, passengerBooked and lastConfirmTime are read
                        // only for unconfirmed departures. For confirmed ones they stay 0, 0 and
                        // null.
                        if (confirmed == false) {
                            minimumPassengerBooked = departureRecord.getInt("minimumPassengerBooked");
                            passengerBooked = departureRecord.getInt("passengerBooked");
                            lastConfirmTime = Calendar.getInstance();
                            lastConfirmTime.setTime(dateFormatApi.parse(departureRecord.getString("lastConfirmTime")));
                        }

                        OnDemandServiceDeparture departure = new OnDemandServiceDeparture(departureId, time, confirmed, minimumPassengerBooked, passengerBooked, lastConfirmTime);
                        // The shown value is the locale date pattern, a space, then 24-hour
                        // "HH:mm".
                        String displayTime = dateFormat.format(departure.getTime().getTime()) + " " + timeFormat.format(departure.getTime().getTime());
                        tv_departureTime.setText(displayTime);

                        // Get fare type with quantity larger than zero.
                        LinearLayout ll_fareTypesContainer = findViewById(R.id.ll_fareTypesContainer);
                        // The container is emptied first, so each 30 s refresh rebuilds the rows
                        // instead of appending duplicates.
                        ll_fareTypesContainer.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(OnDemandServiceBookingDetailActivity.this);
                        JSONArray fareTypeArray = bookingRecord.getJSONArray("fares");

                        for (int i = 0; i < fareTypeArray.length(); i++) {
                            JSONObject fareTypeRecord = fareTypeArray.getJSONObject(i);
                            Double unitAmount = fareTypeRecord.getDouble("unitAmount");
                            Double totalAmount = fareTypeRecord.getDouble("totalAmount");
                            int quantity = fareTypeRecord.getInt("quantity");

                            // Fares with quantity 0 get no row. Amounts are shown with one decimal
                            // in the default locale, so 8 becomes "$8.0".
                            if (quantity > 0) {
                                View item = inflater.inflate(R.layout.item_fare_type, ll_fareTypesContainer, false);
                                TextView tv_typeName = item.findViewById(R.id.tv_typeName);
                                TextView tv_unitAmount = item.findViewById(R.id.tv_unitAmount);
                                TextView tv_quantity = item.findViewById(R.id.tv_quantity);
                                TextView tv_totalAmount = item.findViewById(R.id.tv_totalAmount);

                                // Set fare type name based on locale.
                                if (locale.getLanguage().equals("zh")) {
                                    // Only zh with country HK picks typeName_c. Any other zh
                                    // locale picks typeName_s, and every other language picks
                                    // typeName_e.
                                    if (locale.getCountry().equals("HK")) {
                                        tv_typeName.setText(fareTypeRecord.getString("typeName_c"));
                                    } else {
                                        tv_typeName.setText(fareTypeRecord.getString("typeName_s"));
                                    }
                                } else {
                                    tv_typeName.setText(fareTypeRecord.getString("typeName_e"));
                                }

                                // Set unit amount.
                                tv_unitAmount.setText("$" + String.format(Locale.getDefault(), "%.1f", unitAmount));

                                // Set quantity.
                                tv_quantity.setText(String.valueOf(quantity));

                                // Set total amount.
                                tv_totalAmount.setText("$" + String.format(Locale.getDefault(), "%.1f", totalAmount));

                                // Add item to container.
                                ll_fareTypesContainer.addView(item);
                            }
                        }

                        // Get total amount.
                        String totalAmountStr = "$" + bookingRecord.getDouble("totalAmount");
                        // Plain double concatenation, not the one-decimal format used for fare
                        // rows. 20 shows as "$20.0" and 12.25 as "$12.25".
                        tv_totalAmount.setText(totalAmountStr);

                        // Update pending/confirmed/cancelled booking layout.
                        String status = bookingRecord.getString("status");

                        // An unknown status leaves the views exactly as the previous refresh set
                        // them.
                        switch (status) {
                            case "NOT_PAID":
                                lpi_step.setVisibility(View.VISIBLE);
                                ll_step.setVisibility(View.VISIBLE);
                                tv_status.setText(getString(R.string.not_paid));
                                tv_status.setBackgroundColor(ContextCompat.getColor(OnDemandServiceBookingDetailActivity.this, R.color.status_not_paid_tint));
                                tv_status.setTextColor(Color.BLACK);
                                btn_proceedPayment.setVisibility(View.VISIBLE);
                                btn_boardingPass.setVisibility(View.GONE);
                                btn_cancelBooking.setVisibility(View.VISIBLE);
                                ll_cancellationFee.setVisibility(View.GONE);
                                break;
                            case "PAID":
                                lpi_step.setVisibility(View.GONE);
                                ll_step.setVisibility(View.GONE);
                                btn_boardingPass.setVisibility(View.GONE);
                                btn_proceedPayment.setVisibility(View.GONE);
                                String result = getString(R.string.pending) + " - ";

                                // Both branches show "pending" first, then the detail. For an
                                // unconfirmed departure the detail is a booked/minimum count such
                                // as "(3/10)".
                                if (departure.isConfirmed()) {
                                    // The departure has been confirmed.
                                    result += getString(R.string.wait_for_confirm);
                                    tv_status.setText(result);
                                    tv_status.setBackgroundColor(ContextCompat.getColor(OnDemandServiceBookingDetailActivity.this, R.color.status_confirmed_tint));
                                    tv_status.setTextColor(Color.WHITE);
                                } else {
                                    // The departure has not yet been confirmed.
                                    result += (getString(R.string.minimum_booked_count_not_yet_reached) + " (" + departure.getPassengerBooked() + "/" + departure.getMinimumPassengerBooked() + ")");
                                    tv_status.setText(result);
                                    tv_status.setBackgroundColor(ContextCompat.getColor(OnDemandServiceBookingDetailActivity.this, R.color.status_pending_tint));
                                    tv_status.setTextColor(Color.WHITE);
                                }

                                btn_cancelBooking.setVisibility(View.VISIBLE);
                                ll_cancellationFee.setVisibility(View.GONE);
                                break;
                            case "CONFIRMED":
                                lpi_step.setVisibility(View.GONE);
                                ll_step.setVisibility(View.GONE);
                                tv_status.setText(getString(R.string.confirmed));
                                tv_status.setBackgroundColor(ContextCompat.getColor(OnDemandServiceBookingDetailActivity.this, R.color.status_confirmed_tint));
                                tv_status.setTextColor(Color.WHITE);
                                btn_boardingPass.setVisibility(View.VISIBLE);
                                btn_proceedPayment.setVisibility(View.GONE);
                                btn_cancelBooking.setVisibility(View.VISIBLE);
                                ll_cancellationFee.setVisibility(View.GONE);
                                break;
                            case "CANCELLED":
                                lpi_step.setVisibility(View.GONE);
                                ll_step.setVisibility(View.GONE);
                                tv_status.setText(getString(R.string.cancelled));
                                tv_status.setBackgroundColor(ContextCompat.getColor(OnDemandServiceBookingDetailActivity.this, R.color.status_cancelled_tint));
                                tv_status.setTextColor(Color.WHITE);
                                btn_proceedPayment.setVisibility(View.GONE);
                                btn_boardingPass.setVisibility(View.GONE);
                                tv_busLocationStatus.setText(R.string.bus_location_service_not_available);
                                btn_cancelBooking.setVisibility(View.GONE);

                                // Get cancellation fee.
                                cancellationFee = bookingRecord.getDouble("cancellationFee");
                                // cancellationFee is read only for CANCELLED bookings. A cancelled
                                // booking without it throws and is handled by the catch.
                                ll_cancellationFee.setVisibility(View.VISIBLE);
                                String cancellationFeeStr = "$" + cancellationFee;
                                tv_cancellationFee.setText(cancellationFeeStr);
                                break;
                            default:
                                break;
                        }

                        // Hide the FloatingActionButton by default.
                        fab_bus.setVisibility(View.GONE);

                        // Check if bus record exists.
                        if (bookingRecord.has("bus")) {
                            // The bus block runs after the status switch, so its text and
                            // visibility changes override those set by the status.
                            JSONObject busRecord = bookingRecord.getJSONObject("bus");

                            // Get bus status.
                            status = busRecord.getString("status");

                            switch (status) {
                                case "NOT_DEPARTED":
                                    tv_busLocationStatus.setText(R.string.bus_location_available_before);
                                    break;
                                case "ON_THE_WAY":
                                    // Get position.
                                    if (busRecord.has("position")) {
                                        // For ON_THE_WAY without a position, the status text and
                                        // map keep no bus marker. The FAB stays hidden because it
                                        // is reset to GONE on every refresh.
                                        JSONObject positionRecord = busRecord.getJSONObject("position");
                                        Calendar updateTime = Calendar.getInstance();
                                        String updateDateTimeStr = positionRecord.getString("updateTime");
                                        // The raw server string is shown in the status text. It is
                                        // also parsed so that the marker title can be reformatted
                                        // from the Calendar.
                                        updateTime.setTime(dateFormatApi.parse(updateDateTimeStr));
                                        String text = getString(R.string.last_updated_time) + updateDateTimeStr + "\n" + getString(R.string.location_auto_refresh);
                                        tv_busLocationStatus.setText(text);
                                        LatLng position = new LatLng(positionRecord.getDouble("latitude"), positionRecord.getDouble("longitude"));
                                        // A negative direction is passed through and means no
                                        // heading in addBusMarkers.
                                        float direction = (float) positionRecord.getDouble("direction");

                                        // Add the bus markers.
                                        addBusMarkers(position, direction, updateTime);

                                        // Set the FloatingActionButton to display.
                                        fab_bus.setVisibility(View.VISIBLE);
                                    }

                                    break;
                                case "TRIP_ENDED":
                                    // A finished trip hides the cancel button even when the status
                                    // switch above had shown it.
                                    btn_cancelBooking.setVisibility(View.GONE);
                                    tv_busLocationStatus.setText(R.string.the_bus_service_has_concluded);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Clears any markers added before the failure, so a half-drawn refresh
                        // never stays on the map. The status card keeps whatever the last good
                        // load set.
                        e.printStackTrace();
                        tv_busLocationStatus.setText(R.string.bus_location_service_not_available);
                        map.clear();
                        fab_bus.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // Schedule the next update, in place of any run queued while this request
                    // was out, and only while the screen is shown; onResume starts it again.
                    refreshHandler.removeCallbacks(runnable);
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) refreshHandler.postDelayed(runnable, 30000);
                    lpi_loading.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    return true;
                }
            })).execute();
        } catch (Exception e) {
            // Reached when building the request fails before it is sent. The retry is scheduled
            // here because no callback will run to do it.
            e.printStackTrace();
            tv_busLocationStatus.setText(R.string.bus_location_service_not_available);
            refreshHandler.postDelayed(runnable, 30000);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Add pickup and dropoff stop markers to the Google Map.
     *
     * @param pickupStop  The pickup stop associated with the booking.
     * @param dropoffStop The dropoff stop associated with the booking.
     */
    private void addStopMarkers(Stop pickupStop, Stop dropoffStop) {
        // Add a marker for the pickup stop.
        LatLng pickupLatLng = new LatLng(pickupStop.getLatitude(), pickupStop.getLongitude());

        MarkerOptions pickupStopMarkerOptions = new MarkerOptions()
                .position(pickupLatLng)
                .title(pickupStop.getStopName(locale))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

        map.addMarker(pickupStopMarkerOptions);

        // Set a click listener for the pickup stop container.
        LinearLayout ll_pickupStop = findViewById(R.id.ll_pickupStop);
        // This listener is replaced on every refresh, so it always zooms to the latest pickup
        // coordinates at zoom 15.
        ll_pickupStop.setOnClickListener(v -> {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, 15));

            // Find the rlMap element using its ID.
            RelativeLayout rlMap = findViewById(R.id.rl_map);

            // Calculate the bottom Y position of rlMap.
            int rlMapBottom = rlMap.getBottom();

            // Scroll NestedScrollView to the bottom position of rlMap.
            scrollView.scrollTo(0, rlMapBottom);
        });

        // Add a marker for the dropoff stop.
        LatLng dropoffLatLng = new LatLng(dropoffStop.getLatitude(), dropoffStop.getLongitude());

        MarkerOptions dropoffStopMarkerOptions = new MarkerOptions()
                .position(new LatLng(dropoffStop.getLatitude(), dropoffStop.getLongitude()))
                .title(dropoffStop.getStopName(locale))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        map.addMarker(dropoffStopMarkerOptions);

        // Set a click listener for the dropoff stop container.
        LinearLayout ll_dropoffStop = findViewById(R.id.ll_dropoffStop);
        // Same rule as the pickup container, here using the dropoff coordinates.
        ll_dropoffStop.setOnClickListener(v -> {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(dropoffLatLng, 15));

            // Find the rlMap element using its ID.
            RelativeLayout rlMap = findViewById(R.id.rl_map);

            // Calculate the bottom Y position of rlMap.
            int rlMapBottom = rlMap.getBottom();

            // Scroll NestedScrollView to the bottom position of rlMap.
            scrollView.scrollTo(0, rlMapBottom);
        });

        // Adjust the map's camera to center between the pickup and dropoff stops.
        if (firstLoad == true) {
            // Only the first successful load fits the camera to both stops. Later 30 s refreshes
            // leave the camera where the user moved it. The flag is cleared even when the fit
            // falls back to the midpoint.
            firstLoad = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pickupLatLng);
            builder.include(dropoffLatLng);
            LatLngBounds bounds = builder.build();
            View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

            // newLatLngBounds with padding needs a laid-out map view. Before layout the width or
            // height is 0, so the update is deferred to a post on the view.
            if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                // If the view has already been laid out.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } else {
                // Wait for the view to be laid out and then apply the camera update.
                mapView.post(() -> {
                    // If the map still has no size, the camera centers on the stop midpoint at
                    // zoom 12. For stops at latitudes 22.30 and 22.40 the center latitude is
                    // 22.35. Longitude is averaged the same way.
                    try {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    } catch (Exception e) {
                        // Handle the case where map view dimensions are still zero.
                        LatLng center = new LatLng((pickupLatLng.latitude + dropoffLatLng.latitude) / 2, (pickupLatLng.longitude + dropoffLatLng.longitude) / 2);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
                    }
                });
            }
        }
    }

    /**
     * Add bus marker to the Google Map.
     *
     * @param position  The position of the marker.
     * @param direction The direction of the marker in degrees.
     * @param time      The time associated with the marker.
     */
    private void addBusMarkers(LatLng position, float direction, Calendar time) {
        // Catching OutOfMemoryError keeps the bus visible as the plain icon, without heading or
        // title, instead of failing the refresh.
        MarkerOptions markerOptions;

        try {
            // Load the arrow icon from your resources.
            Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow);
            // A negative direction means no heading, so a blank bitmap of the same size is used instead of the arrow.
            Bitmap baseBitmap;

            // The blank bitmap keeps the same width and height as the arrow. The bus icon then
            // sits at the same offset whether or not a heading is known.
            if (direction < 0) {
                baseBitmap = Bitmap.createBitmap(arrowBitmap.getWidth(), arrowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                baseBitmap = arrowBitmap;
            }

            int originalBitmapWidth = baseBitmap.getWidth();
            int originalBitmapHeight = baseBitmap.getHeight();

            // Rotate the bitmap according to the direction value.
            Matrix matrix = new Matrix();
            matrix.postRotate(direction);
            // For angles that are not multiples of 90 degrees the rotated bitmap is larger than
            // the source. At 45 degrees a 48x48 arrow becomes about 68x68.
            Bitmap rotatedArrowBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);

            // Create a new bitmap with the width and height of the unrotated bitmap.
            Bitmap combinedBitmap = Bitmap.createBitmap(originalBitmapWidth, originalBitmapHeight, Bitmap.Config.ARGB_8888);
            // The rotated arrow is centered on a canvas the size of the original, so overhanging
            // corners are cropped. In the 48x48 example the offset is 24 - 34 = -10 on each axis.
            Canvas canvas = new Canvas(combinedBitmap);

            // Draw the rotatedArrowBitmap at the center of the combinedBitmap.
            canvas.drawBitmap(
                    rotatedArrowBitmap,
                    originalBitmapWidth / 2 - rotatedArrowBitmap.getWidth() / 2,
                    originalBitmapHeight / 2 - rotatedArrowBitmap.getHeight() / 2,
                    null
            );

            // Load the bus icon from resources.
            Bitmap busIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bus);

            // Create a paint object for drawing text.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            int textSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    18, // Set the desired text size in DP
                    getResources().getDisplayMetrics()
            );
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);

            // Get the text bounds.
            Rect textBounds = new Rect();
            // The final bitmap stacks a label band, then a 5dp gap, then the arrow with the bus
            // icon to its right. Its width adds the wider of the icon and label plus 10dp.
            paint.getTextBounds("", 0, 0, textBounds);

            // Calculate the new width.
            int newWidth = combinedBitmap.getWidth() + Math.max(busIconBitmap.getWidth(), textBounds.width()) + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            // Calculate the new height.
            int newHeight = textBounds.height() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()) + Math.max(combinedBitmap.getHeight(), busIconBitmap.getHeight());
            // Create a new bitmap with the new width and height.
            Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            // Create a canvas to draw on the new bitmap.
            canvas = new Canvas(newBitmap);

            // Draw the text at the top of the new bitmap.
            canvas.drawText("", combinedBitmap.getWidth(), textBounds.height(), paint);
            // Draw the original bitmap at the bottom of the new bitmap.
            canvas.drawBitmap(combinedBitmap, 0, textBounds.height() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), null);
            // Draw the bus icon to the right of the arrow.
            canvas.drawBitmap(busIconBitmap, combinedBitmap.getWidth(), textBounds.height() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), null);

            // Recycle the bitmaps to free up memory.
            baseBitmap.recycle();
            // Only intermediate bitmaps are released. newBitmap must stay alive because the marker
            // descriptor is built from it below.
            rotatedArrowBitmap.recycle();
            combinedBitmap.recycle();
            busIconBitmap.recycle();

            // Create a custom marker icon.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The title uses the same pattern as the API time, so the marker shows the update time
            // as the server sent it.
            String title = formatter.format(time.getTime());
            BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(newBitmap);

            // Create the marker options.
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(customMarkerIcon)
                    .title(title);

            // Add a click listener to the fab.
            FloatingActionButton fab_bus = findViewById(R.id.fab_bus);
            // The FAB listener is only refreshed on the full-icon path. After an OutOfMemoryError
            // it keeps the previous bus position.
            fab_bus.setOnClickListener(v -> {
                // When the FloatingActionButton is clicked, center the map on the bus location.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
            });
        } catch (OutOfMemoryError e) {
            // Handle OutOfMemoryError by falling back to the plain bus icon.
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus));
        }

        // Add the custom marker to the map.
        map.addMarker(markerOptions);
    }

    /**
     * Setup the buttons that open the stops in Google Maps.
     *
     * @param pickupStop  The pickup stop associated with the booking.
     * @param dropoffStop The dropoff stop associated with the booking.
     */
    private void setupExternalMap(Stop pickupStop, Stop dropoffStop) {
        ImageButton btn_pickupStop = findViewById(R.id.btn_pickupStop);

        btn_pickupStop.setOnClickListener((v) -> {
            goToGoogleMap(pickupStop);
        });

        ImageButton btn_dropoffStop = findViewById(R.id.btn_dropoffStop);

        btn_dropoffStop.setOnClickListener((v) -> {
            goToGoogleMap(dropoffStop);
        });
    }

    /**
     * Go Google Map.
     *
     * @param stop The stop associated with the booking.
     */
    private void goToGoogleMap(Stop stop) {
        String lat = String.valueOf(stop.getLatitude());
        String lon = String.valueOf(stop.getLongitude());
        String label = "Location";

        try {
            // The stop name is URL-encoded because the geo query's label must not contain raw
            // spaces or non-ASCII text. If encoding fails, the label stays "Location".
            label = URLEncoder.encode(stop.getStopName(locale), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        // "geo:0,0?q=lat,lon(label)" puts a labelled pin at the stop. The 0,0 is the placeholder
        // center the geo scheme expects before q.
        String query = String.format("geo:0,0?q=%s,%s(%s)", lat, lon, label);
        Uri uri = Uri.parse(query);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting to the Maps package means resolveActivity returns null when that app is
        // absent, which triggers the store fallback.
        intent.setPackage("com.google.android.apps.maps");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // Tries the store app first, then the store web page. startActivity on the web intent
            // is not guarded, so it throws if no browser exists.
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                startActivity(webIntent);
            }
        }
    }

    /**
     * Cancel the current booking.
     */
    private void cancelBooking() {
        JSONObject json = new JSONObject();

        // If building the body fails, the request is still sent, without a bookingId.
        try {
            json.put("bookingId", bookingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Apart from a rejected session, this handler only shows a dialog. Only the success
        // dialog's confirm button closes the activity.
        new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=cancelBooking", json, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull android.os.Message msg) {
                try {
                    // A rejected session goes to the re-login screen, as the booking load does.
                    if ("UNAUTHORIZED".equals(msg.getData().getString("data"))) {
                        Intent intent = new Intent(OnDemandServiceBookingDetailActivity.this, MainActivity.class);
                        intent.putExtra("RE_LOGIN", "");
                        startActivity(intent);
                        return true;
                    }
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    int error = response.getInt("error");

                    if (error == 0) {
                        // Show success dialog.
                        showSuccessDialog();
                    } else if (error == -1) {
                        // Passengers cannot cancel bookings if they are within X minutes of departure.
                        int minutes = response.getInt("minutes");
                        // error -1 means cancellation is refused as too late. minutes comes from
                        // the server and is placed between the two message parts.
                        String title = getString(R.string.on_demand_service);
                        String message = getString(R.string.message_ods_cancel_late_1) + " " + minutes + " " + getString(R.string.message_ods_cancel_late_2);
                        showMessageDialog(title, message);
                    } else {
                        // Show error dialog.
                        showErrorDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                }

                return true;
            }
        })).execute();
    }

    /**
     * Set up swipe-to-refresh functionality.
     * When the user swipes down, the booking record will be reloaded.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Reload the booking record.
            if (refreshHandler != null) {
                // Drops the queued 30 s run so the manual reload doesn't add a second pending run
                // on top of it. A request already in flight still answers, and its follow-up
                // replaces whatever run is queued then.
                refreshHandler.removeCallbacks(runnable);
            }

            // A fresh handler is bound to the main thread, since this listener runs there.
            refreshHandler = new Handler();
            refreshHandler.post(runnable);
            swipeRefreshLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        });

        // Set the color scheme for the refreshing circle.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.md_theme_primary));
    }

    /**
     * Show an error dialog.
     */
    private void showErrorDialog() {
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_error)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again))
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Show the success dialog.
     */
    public void showSuccessDialog() {
        String title = getString(R.string.on_demand_service);
        String message = getString(R.string.your_booking_has_been_cancelled);

        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    finish();
                })
                .create()
                .show();
    }

    /**
     * Show a confirmation dialog before canceling a booking.
     */
    private void showCancelBookingDialog() {
        String message = getString(R.string.are_you_sure_you_want_to_cancel_booking);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.cancel_booking)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    cancelBooking();
                })
                .setNeutralButton(R.string.no, (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Show a message dialog.
     *
     * @param title   The title to be displayed.
     * @param message The message to be displayed.
     */
    private void showMessageDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Add a blinking shadow effect to a button.
     *
     * @param button The button to which the effect will be applied.
     */
    public static void addBlinkingShadow(Button button) {
        // Elevation moves 0 to 50 px in 500 ms and back, so one full pulse lasts 1 s and repeats
        // until the button is gone.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 50f);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                button.setTranslationZ((Float) animation.getAnimatedValue());

                // Shadow colors exist only from API 28. Older devices pulse with the default
                // shadow color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    button.setOutlineAmbientShadowColor(0xFFFFFF00);  // Yellow
                    button.setOutlineSpotShadowColor(0xFFFFFF00);  // Yellow
                }
            }
        });

        animator.start();
        // The pulse ends with the button's window, so it does not outlive the screen.
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                animator.cancel();
            }
        });
    }

    /**
     * Handles button click events within the activity.
     *
     * @param view The clicked button View.
     */
    @Override
    public void onClick(View view) {
        if (view == btn_copy) {
            // Copy the current booking number to the Clipboard.
            if (tv_bookingNo != null) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the label currently shows. That text is the layout default until
                // the first load succeeds.
                ClipData clip = ClipData.newPlainText("bookingNo", tv_bookingNo.getText().toString());
                clipboard.setPrimaryClip(clip);
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.booking_no_copied_to_clipboard, Snackbar.LENGTH_LONG).show();
            }
        } else if (view == btn_proceedPayment) {
            // Start the OnDemandServiceBookingPaymentActivity.
            Intent intent = new Intent(this, OnDemandServiceBookingPaymentActivity.class);
            intent.putExtra("bookingId", bookingId);
            startActivity(intent);
        } else if (view == btn_boardingPass) {
            // Start the OnDemandServiceBookingBoardingPassActivity.
            Intent intent = new Intent(this, OnDemandServiceBookingBoardingPassActivity.class);
            intent.putExtra("bookingId", bookingId);
            startActivity(intent);
        } else if (view == btn_cancelBooking) {
            showCancelBookingDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The map check must come first. loadBookingRecord is the only path that schedules the
            // next run after a load is started.
            if (map == null) {
                refreshHandler.postDelayed(runnable, 30000);
            } else {
                // If the map is not ready yet, the runnable retries every 30 s instead of loading.
                // The callback calls map.clear() and adds markers, which would fail on a null map.
                loadBookingRecord(); // Schedules the next run when the response arrives.
            }
        }
    };
}
