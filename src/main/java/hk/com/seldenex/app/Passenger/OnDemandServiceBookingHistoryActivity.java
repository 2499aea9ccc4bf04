/*
 * Shows the signed-in passenger's on-demand service bookings as a status-filtered list that
 * refreshes itself. onCreate wires the views, the status chips and pull-to-refresh, then fetches
 * the member's contact line once. onResume starts a poll in which loadBookings sends the session
 * token, parses the bookings into allBookings and reschedules itself 30 seconds later on
 * refreshHandler. updateDisplayedList is the only path from allBookings to the adapter and applies
 * currentFilter, so the chip listener, a finished load and a failed parse all go through it. An
 * unauthorized reply to either request opens MainActivity with a re-login flag.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnDemandServiceBookingHistoryActivity extends BaseActivity {
    /**
     * Language used to parse server times, to pick the date pattern and to choose the localized
     * route and stop names in each row; read once in onCreate.
     */
    private Locale locale;
    private ListView listView;
    private TextView tv_noData, tv_contactInfo;
    private LinearProgressIndicator linearProgressIndicator;
    private ChipGroup chipGroup_statusFilter;
    private Button btn_logout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Runs the polling runnable. It is created lazily in onResume and replaced on each
     * pull-to-refresh, and loadBookings reschedules through whichever instance this field holds
     * when its reply arrives.
     */
    private Handler refreshHandler;

    /**
     * Every booking from the last parse, unfiltered; the adapter holds a filtered copy, so
     * clearing or filtering the adapter's list never touches this one.
     */
    private final ArrayList<OnDemandServiceBooking> allBookings = new ArrayList<>();
    /**
     * One of ALL, CONFIRMED, PENDING, NOT_PAID or CANCELLED; PENDING is a catch-all rather than an
     * exact status match (see updateDisplayedList).
     */
    private String currentFilter = "ALL";

    /**
     * A single instance, so removeCallbacks can find every queued poll by identity.
     */
    private final Runnable runnable = this::loadBookings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_booking_history);

        final MainApplication mainApplication = (MainApplication) getApplication();
        locale = mainApplication.getLocale();

        btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(view -> showConfirmLogoutDialog());

        listView = findViewById(R.id.listView);
        tv_noData = findViewById(R.id.tv_noData);
        tv_contactInfo = findViewById(R.id.tv_contactInfo);
        linearProgressIndicator = findViewById(R.id.linearProgressIndicator);
        chipGroup_statusFilter = findViewById(R.id.chipGroup_statusFilter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // The adapter starts empty and keeps this same list object for its whole life;
        // updateDisplayedList refills it in place rather than setting a new adapter.
        final CustomListAdapter customListAdapter = new CustomListAdapter(OnDemandServiceBookingHistoryActivity.this, new ArrayList<>());
        listView.setAdapter(customListAdapter);

        // A checked id outside the five chips, such as none being checked, keeps the previous
        // filter but still redraws the list.
        chipGroup_statusFilter.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.chip_all) {
                currentFilter = "ALL";
            } else if (checkedId == R.id.chip_confirmed) {
                currentFilter = "CONFIRMED";
            } else if (checkedId == R.id.chip_pending) {
                currentFilter = "PENDING";
            } else if (checkedId == R.id.chip_not_paid) {
                currentFilter = "NOT_PAID";
            } else if (checkedId == R.id.chip_cancelled) {
                currentFilter = "CANCELLED";
            }
            updateDisplayedList();
        });

        // The contact line is fetched once per creation, while bookings are loaded from onResume
        // so they refresh every time the screen returns.
        loadMember();
        setupSwipeRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        // Posting without delay reloads as soon as the screen comes to the foreground; the
        // response handler then keeps the 30-second cycle going.
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so the handler exists here; removing the runnable
        // stops a queued poll, but a request already sent still delivers its reply.
        refreshHandler.removeCallbacks(runnable);
    }

    private void loadBookings() {
        try {
            final JSONObject param = new JSONObject();
            final SharedPreferences preferences = getSharedPreferences("APP", MODE_PRIVATE);
            // An absent token is sent as an empty string and left to the server to reject.
            param.put("sessionToken", preferences.getString("SESSION_TOKEN", ""));

            final HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=listBooking", param,
                    true, new Handler(msg -> {
                try {
                    final String data = msg.getData().getString("data");
                    // The server signals an invalid session with this literal body instead of
                    // JSON.
                    if (!data.equals("UNAUTHORIZED")) {
                        final JSONObject result = new JSONObject(data);

                        // Server times are read in this fixed 24-hour pattern; a time part of
                        // 14:05:00 is later shown by the adapter as 14:05.
                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

                        final CustomListAdapter adapter = (CustomListAdapter) listView.getAdapter();
                        // Both lists are cleared before parsing. A single entry with a missing
                        // field aborts the loop, and the catch shows the entries read before it.
                        adapter.list.clear();
                        allBookings.clear();

                        final JSONArray bookings = result.getJSONArray("bookings");
                        for (int i = 0; i < bookings.length(); i++) {
                            final JSONObject booking = bookings.getJSONObject(i);
                            final int bookingId = booking.getInt("bookingId");
                            final String bookingNo = booking.getString("bookingNo");
                            {
                                final JSONObject route = booking.getJSONObject("route");
                                final int routeId = route.getInt("routeId");
                                final String routeNo = route.getString("routeNo");
                                final String routeName_c = route.getString("routeName_c"),
                                        routeName_s = route.getString("routeName_s"),
                                        routeName_e = route.getString("routeName_e");

                                {
                                    final JSONObject pickupStop = booking.getJSONObject("pickupStop");
                                    final Stop pickupStop2 = new Stop(pickupStop.getInt("stopId"), 0,
                                            pickupStop.getString("stopName_c"), pickupStop.getString("stopName_s"), pickupStop.getString("stopName_e"),
                                            pickupStop.getString("stopLocation_c"), pickupStop.getString("stopLocation_s"), pickupStop.getString("stopLocation_e"),
                                            pickupStop.getDouble("latitude"), pickupStop.getDouble("longitude"));

                                    final JSONObject dropoffStop = booking.getJSONObject("dropoffStop");
                                    final Stop dropoffStop2 = new Stop(dropoffStop.getInt("stopId"), 0,
                                            dropoffStop.getString("stopName_c"), dropoffStop.getString("stopName_s"), dropoffStop.getString("stopName_e"),
                                            dropoffStop.getString("stopLocation_c"), dropoffStop.getString("stopLocation_s"), dropoffStop.getString("stopLocation_e"),
                                            dropoffStop.getDouble("latitude"), dropoffStop.getDouble("longitude"));

                                    final JSONObject departure = booking.getJSONObject("departure");
                                    final int departureId = departure.getInt("departureId");
                                    final Calendar time = Calendar.getInstance();
                                    // A time not in the pattern throws ParseException, which ends
                                    // the parse at this booking just as a missing field does.
                                    time.setTime(dateFormat.parse(departure.getString("time")));
                                    boolean confirmed = departure.getInt("confirmed") == 1;
                                    int minimumPassengerBooked = 0, passengerBooked = 0;
                                    Calendar lastConfirmTime = null;
                                    // Passenger counts and the last confirm time are read only for
                                    // unconfirmed departures; for confirmed ones they stay 0, 0
                                    // and null, and the adapter shows the counts only when the
                                    // departure is unconfirmed.
                                    if (!confirmed) {
                                        minimumPassengerBooked = departure.getInt("minimumPassengerBooked");
                                        passengerBooked = departure.getInt("passengerBooked");
                                        lastConfirmTime = Calendar.getInstance();
                                        lastConfirmTime.setTime(dateFormat.parse(departure.getString("lastConfirmTime")));
                                    }
                                    final OnDemandServiceDeparture onDemandServiceDeparture = new OnDemandServiceDeparture(departureId, time, confirmed,
                                            minimumPassengerBooked, passengerBooked, lastConfirmTime);

                                    // The response carries only the route's id, number and three
                                    // names, so the remaining Route arguments are filled with
                                    // fixed empty strings and constants.
                                    allBookings.add(new OnDemandServiceBooking(bookingId, bookingNo, new Route(routeId, routeNo, routeName_c, routeName_s, routeName_e,
                                            "", "", "", "", "", "", 0, 0.0F, false, true),
                                            pickupStop2, dropoffStop2, onDemandServiceDeparture, booking.getDouble("totalAmount"), booking.getString("status")));
                                }
                            }
                        }
                        // Re-applies the current chip filter to the fresh list and toggles the
                        // empty-state text.
                        updateDisplayedList();
                    } else {
                        // RE_LOGIN is passed only as a flag; its value is empty.
                        final Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("RE_LOGIN", "");
                        startActivity(intent);
                        // No further refresh once the session is no longer valid
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The lists may have been cleared above, so the shown list is rebuilt from
                    // what was read.
                    updateDisplayedList();
                } finally {
                    // Runs after success, failure and the unauthorized return alike, so neither
                    // the progress bar nor the pull-to-refresh spinner stays on.
                    linearProgressIndicator.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A poll is rescheduled even when parsing failed, so a bad response is retried
                // after 30 seconds. It replaces any poll queued while this request was out, and is
                // left out while the screen is paused; onResume polls again.
                refreshHandler.removeCallbacks(runnable);
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) refreshHandler.postDelayed(runnable, 30000);
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If the request could not even be built or started, a retry is still queued 30
            // seconds out; unlike the reply path, this one does not check the lifecycle state.
            refreshHandler.postDelayed(runnable, 30000);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadMember() {
        try {
            final JSONObject param = new JSONObject();
            final HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=get", param,
                    true, new Handler(msg -> {
                try {
                    final String data = msg.getData().getString("data");
                    if (!data.equals("UNAUTHORIZED")) {
                        final JSONObject result = new JSONObject(data);

                        final JSONObject member = result.getJSONObject("member");
                        String contactInfo = member.getString("email");
                        member.getInt("emailVerified");
                        final String phoneNoAreaCode = member.getString("phoneNoAreaCode");
                        final String phoneNo = member.getString("phoneNo");
                        final boolean phoneNoVerified = member.getInt("phoneNoVerified") == 1;

                        int drawable = R.drawable.ic_mail;
                        // A phone number replaces the email only when area code and number are
                        // both non-empty and the number is verified; area code 852 with number N
                        // then shows as "+852 N" with the phone icon, otherwise the email shows
                        // with the mail icon.
                        if (!phoneNoAreaCode.isEmpty() && !phoneNo.isEmpty() && phoneNoVerified) {
                            contactInfo = "+" + phoneNoAreaCode + " " + phoneNo;
                            drawable = R.drawable.ic_phone_android;
                        }

                        tv_contactInfo.setText(contactInfo);
                        // Puts the icon on the left side only; the zeros leave the other three
                        // sides empty.
                        tv_contactInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
                    } else {
                        final Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("RE_LOGIN", "");
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // A failed parse leaves whatever contact text was already shown.
                    ex.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDisplayedList() {
        ArrayList<OnDemandServiceBooking> filteredList = new ArrayList<>();
        if (currentFilter.equals("ALL")) {
            // ALL takes a copy, so the clear on the adapter's list below cannot empty allBookings.
            filteredList = new ArrayList<>(allBookings);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filteredList = allBookings.stream().filter(b -> {
                    if (currentFilter.equals("PENDING")) {
                        // PENDING matches every status other than the three final ones, so a
                        // status string the chips don't name still appears under Pending, as it
                        // does in the adapter's pending branch.
                        return !b.getStatus().equals("CONFIRMED") && !b.getStatus().equals("CANCELLED") && !b.getStatus().equals("NOT_PAID");
                    } else {
                        // The other filters must match the status string exactly, e.g. CONFIRMED
                        // shows only bookings whose status is CONFIRMED.
                        return b.getStatus().equals(currentFilter);
                    }
                }).collect(Collectors.toCollection(ArrayList::new));
            }
        }

        final CustomListAdapter adapter = (CustomListAdapter) listView.getAdapter();
        // Clear then addAll keeps the adapter's own list instance, which its final field holds for
        // the adapter's lifetime.
        adapter.list.clear();
        adapter.list.addAll(filteredList);
        adapter.notifyDataSetChanged();

        // An empty result, from no bookings or from a filter with no matches, swaps the list for
        // the no-data text.
        tv_noData.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(filteredList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (refreshHandler != null) {
                // Drops any poll queued on the old handler before it is replaced, so only one
                // 30-second cycle stays alive.
                refreshHandler.removeCallbacks(runnable);
            }
            refreshHandler = new Handler();
            refreshHandler.post(runnable);
            swipeRefreshLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        });
        // Uses md_theme_primary for the refresh indicator
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.md_theme_primary));
    }

    /**
     * Renders one card per booking in list; updateDisplayedList rewrites that list and then calls
     * notifyDataSetChanged.
     */
    private class CustomListAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<OnDemandServiceBooking> list;

        public CustomListAdapter(Context context, ArrayList<OnDemandServiceBooking> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup viewGroup) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on each call; the view passed in is not reused.
            final View item = layoutInflater.inflate(R.layout.listview_item_booking, viewGroup, false);
            final TextView tv_bookingNo = item.findViewById(R.id.tv_bookingNo),
                    tv_routeNo = item.findViewById(R.id.tv_routeNo), tv_routeName = item.findViewById(R.id.tv_routeName),
                    tv_departureTime = item.findViewById(R.id.tv_departureTime),
                    tv_pickupStop = item.findViewById(R.id.tv_pickupStop), tv_dropoffStop = item.findViewById(R.id.tv_dropoffStop),
                    tv_status = item.findViewById(R.id.tv_status);
            final MaterialCardView cardView = item.findViewById(R.id.cardView);
            cardView.setOnClickListener(view1 -> {
                // The booking is looked up by position when the card is clicked, and only its id
                // is passed to the detail screen.
                final OnDemandServiceBooking onDemandServiceBooking = (OnDemandServiceBooking) getItem(position);
                final Intent intent = new Intent(OnDemandServiceBookingHistoryActivity.this, OnDemandServiceBookingDetailActivity.class);
                intent.putExtra("bookingId", onDemandServiceBooking.getBookingId());
                startActivity(intent);
            });

            // Chinese locales get a year-month-day pattern with Chinese unit characters, all
            // others a day, short-month, year pattern; the 24-hour time is appended after a space.
            final DateFormat dateFormat = locale.getLanguage().equals("zh") ? new SimpleDateFormat("yyyy年MM月dd日", locale) : new SimpleDateFormat("d MMM yyyy", locale);
            final DateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);
            final OnDemandServiceBooking onDemandServiceBooking = (OnDemandServiceBooking) getItem(position);
            tv_bookingNo.setText(onDemandServiceBooking.getBookingNo());
            tv_routeNo.setText(onDemandServiceBooking.getRoute().getRouteNo());
            tv_routeName.setText(onDemandServiceBooking.getRoute().getRouteName(locale));
            tv_departureTime.setText(dateFormat.format(onDemandServiceBooking.getDeparture().getTime().getTime()) + " " + timeFormat.format(onDemandServiceBooking.getDeparture().getTime().getTime()));
            tv_pickupStop.setText(onDemandServiceBooking.getPickupStop().getStopName(locale));
            tv_dropoffStop.setText(onDemandServiceBooking.getDropoffStop().getStopName(locale));

            // CANCELLED, NOT_PAID and CONFIRMED each get their own label and tint; any other
            // status is treated as pending and split by whether the departure itself is confirmed.
            if (onDemandServiceBooking.getStatus().equals("CANCELLED")) {
                tv_status.setText(getString(R.string.cancelled));
                tv_status.setBackgroundColor(ContextCompat.getColor(context, R.color.status_cancelled_tint));
                tv_status.setTextColor(Color.WHITE);
            } else if (onDemandServiceBooking.getStatus().equals("NOT_PAID")) {
                tv_status.setText(getString(R.string.not_paid));
                tv_status.setBackgroundColor(ContextCompat.getColor(context, R.color.status_not_paid_tint));
                tv_status.setTextColor(Color.BLACK);
            } else if (onDemandServiceBooking.getStatus().equals("CONFIRMED")) {
                tv_status.setText(getString(R.string.confirmed));
                tv_status.setBackgroundColor(ContextCompat.getColor(context, R.color.status_confirmed_tint));
                tv_status.setTextColor(Color.WHITE);
            } else {
                String statusText = getString(R.string.pending) + " - ";
                // The departure has reached its minimum but this booking is not yet confirmed, so
                // it shares the confirmed tint.
                if (onDemandServiceBooking.getDeparture().isConfirmed()) {
                    statusText += getString(R.string.wait_for_confirm);
                    tv_status.setText(statusText);
                    tv_status.setBackgroundColor(ContextCompat.getColor(context, R.color.status_confirmed_tint));
                    tv_status.setTextColor(Color.WHITE);
                } else {
                    // Shows booked against minimum; 3 booked of a minimum of 5 appends "(3/5)".
                    statusText += getString(R.string.minimum_booked_count_not_yet_reached) + " (" + onDemandServiceBooking.getDeparture().getPassengerBooked() + "/" + onDemandServiceBooking.getDeparture().getMinimumPassengerBooked() + ")";
                    tv_status.setText(statusText);
                    tv_status.setBackgroundColor(ContextCompat.getColor(context, R.color.status_pending_tint));
                    tv_status.setTextColor(Color.WHITE);
                }
            }
            return item;
        }
    }

    private void showConfirmLogoutDialog() {
        // Confirming hands logout to MainActivity through the LOGOUT extra; cancelling only
        // dismisses the dialog.
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.alert_confirm_logout))
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                    final Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("LOGOUT", "");
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                })
                .create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button behaves like back.
        if (id == android.R.id.home) { onBackPressed(); return true; }
        if (id == R.id.action_logout) {
            SharedPreferences.Editor editor = getSharedPreferences("APP", MODE_PRIVATE).edit();
            editor.remove("SESSION_TOKEN"); editor.remove("SESSION_TOKEN"); editor.remove("DISPLAY_NAME");
            // commit writes synchronously, so the session is removed before the activity finishes;
            // the call then still falls through to super.
            editor.commit(); finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
