/*
 * Runs the first step of booking an on-demand route: the passenger picks a pickup stop, a dropoff
 * stop, a date, a departure and a passenger count for each fare, then moves to the second booking
 * step. The choices cascade through server requests. Loaded stops preselect the first pickup stop.
 * That rebuilds the dropoff list and preselects its last stop, which fetches bookable dates,
 * enters the first date and fetches that day's departures. Choosing a departure draws one row of
 * quantity buttons per fare, and every change redraws the rows, the passenger count and the total
 * amount. When the second step returns success, the booking id goes back to the caller and this
 * screen closes.
 */
package hk.com.seldenex.app.Passenger;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two dialog callbacks report choices by position, and one onClick handles every clickable
 * view by comparing the view's identity.
 */
public class OnDemandServiceBookingCreate1Activity extends BaseActivity implements View.OnClickListener, DepartureSelectionDialogFragment.OnDepartureSelectedListener, StopSelectionDialogFragment.OnStopSelectedListener {

    /**
     * Static so the static ViewPagerAdapter can pass it to the route detail tab. It holds whatever
     * the most recent onCreate read, which is -1 when the extra is missing.
     */
    private static int routeId;
    private ImageButton btn_pickupStop, btn_dropoffStop;
    private AutoCompleteTextView actv_pickupStop, actv_dropoffStop, actv_departure;
    private EditText et_date;
    private TextInputLayout til_date, til_departure;
    private LinearProgressIndicator lpi_departure;
    private LinearLayout ll_fareContainer;
    private Button btn_nextStep;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private TextView tv_routeNo, tv_routeName, tv_totalNoOfPassengers, tv_totalAmount;
    private CalendarConstraints calendarConstraints;
    private Locale locale;
    /**
     * stops keeps the server's order. pickupStops and dropoffStops are subsets of it, and the
     * positions reported by the dropdowns and dialogs index those subsets, not stops.
     */
    private ArrayList<Stop> stops, pickupStops, dropoffStops;
    private Stop pickupStop, dropoffStop;
    /**
     * Each loadDepartures call takes the next value of this counter, and its response is used only
     * while the counter still equals that value.
     */
    private int departureRequest;
    private ArrayList<String> availableDates;
    private ArrayList<OnDemandServiceDeparture> departures;
    /**
     * Stays null until a departure is chosen and is reset to null whenever departures reload. Fare
     * quantities are stored in its own Fare objects.
     */
    private OnDemandServiceDeparture departure;
    /**
     * Copied from the chosen departure. The fare rows that read it are drawn only after a
     * departure has been chosen and this value set.
     */
    private int availableSeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_booking_create1);

        routeId = getIntent().getIntExtra("routeId",-1);

        locale = ((MainApplication) getApplication()).getLocale();
        // Every field below shares this watcher, so any text change, including setText calls made
        // in code, re-checks the next-step button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkFieldsForEmptyValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        LinearProgressIndicator lpi_loading = findViewById(R.id.lpi_loading);
        lpi_loading.setProgressCompat(33,true);

        tv_routeNo = findViewById(R.id.tv_routeNo);
        tv_routeName = findViewById(R.id.tv_routeName);

        actv_pickupStop = findViewById(R.id.actv_pickupStop);
        actv_pickupStop.addTextChangedListener(textWatcher);

        actv_dropoffStop = findViewById(R.id.actv_dropoffStop);
        actv_dropoffStop.addTextChangedListener(textWatcher);

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);
        et_date.addTextChangedListener(textWatcher);

        til_departure = findViewById(R.id.til_departure);
        til_departure.setEndIconOnClickListener(view -> {
            // Opens the same picker as tapping the field, marking the current departure by its id,
            // or -1 when there is none.
            DepartureSelectionDialogFragment.newInstance(departures, locale, departure == null ? -1: departure.getDepartureId()).show(getSupportFragmentManager(), "DepartureSelectionDialog");
        });
        actv_departure = findViewById(R.id.actv_departure);
        actv_departure.addTextChangedListener(textWatcher);
        actv_departure.setOnClickListener(this);

        til_date = findViewById(R.id.til_date);
        til_departure = findViewById(R.id.til_departure);
        lpi_departure = findViewById(R.id.lpi_departure);

        ll_fareContainer = findViewById(R.id.ll_fareContainer);
        tv_totalNoOfPassengers = findViewById(R.id.tv_totalNoOfPassengers);
        tv_totalAmount = findViewById(R.id.tv_totalAmount);

        btn_pickupStop = findViewById(R.id.btn_pickupStop);
        btn_pickupStop.setOnClickListener(this);
        btn_dropoffStop = findViewById(R.id.btn_dropoffStop);
        btn_dropoffStop.setOnClickListener(this);
        btn_nextStep = findViewById(R.id.btn_nextStep);
        btn_nextStep.setOnClickListener(this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.vp_content);

        stops = new ArrayList<>();
        pickupStops = new ArrayList<>();
        dropoffStops = new ArrayList<>();
        availableDates = new ArrayList<>();
        departures = new ArrayList<>();
        availableSeat = -1;

        // Before anything loads, this shows a count of zero with the plural label and builds date
        // constraints from the empty list.
        updateTotalNoOfPassenger();
        updateCalendarConstraints();

        // The two requests are independent. Only loadStops starts the cascade that ends in
        // departures being loaded.
        loadRoute();
        loadStops();

        setupViewPagerAndTabs();
    }

    /**
     * Tab labels and icons are set by position, so their order must match
     * ViewPagerAdapter.createFragment: 0 is route detail, 1 is the service description.
     */
    private void setupViewPagerAndTabs() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.overview);
                    tab.setIcon(R.drawable.ic_manage_search);
                    break;
                case 1:
                    tab.setText(R.string.good_to_know);
                    tab.setIcon(R.drawable.ic_help);
                    break;
            }
        });
        mediator.attach();
    }

    /**
     * Fetches the route header for routeId and shows its number, its name in the app locale, and a
     * spoken name as the content description. Route fields the header doesn't use are filled with
     * blanks, zeros and fixed flags. A failed parse is only printed, which leaves the header
     * empty.
     */
    private void loadRoute() {
        try {
            JSONObject data = new JSONObject();
            data.put("routeId",routeId);

            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=getRoute", data, false, new Handler(msg -> {
                try {
                    // The handler reads the response body from the "data" string in the message
                    // bundle. Returning true marks the message as handled.
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    Locale locale = ((MainApplication) getApplication()).getLocale();
                    JSONObject routeObject = response.getJSONObject("route");
                    int routeId = routeObject.getInt("routeId");
                    String routeNo = routeObject.getString("routeNo");
                    String routeName_c = routeObject.getString("routeName_c");
                    String routeName_s = routeObject.getString("routeName_s");
                    String routeName_e = routeObject.getString("routeName_e");
                    String additionalDescription_c = routeObject.getString("additionalDescription_c");
                    String additionalDescription_s = routeObject.getString("additionalDescription_s");
                    String additionalDescription_e = routeObject.getString("additionalDescription_e");
                    Route route = new Route(routeId, routeNo, routeName_c, routeName_s, routeName_e, additionalDescription_c, additionalDescription_s, additionalDescription_e, "", "", "", 0, 0, false,true);
                    tv_routeNo.setText(route.getRouteNo());
                    tv_routeName.setText(route.getRouteName(locale));
                    tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the route's stops in order, appends them to stops, then builds the pickup list.
     * stops is never cleared, and this method runs only once, from onCreate.
     */
    private void loadStops() {
        try {
            JSONObject data = new JSONObject();
            data.put("routeId", routeId);
            // This runs from onCreate before any date has been entered, so it sends the date
            // field's text as it stands at that moment.
            data.put("date", et_date.getText().toString().trim());

            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=listStop", data, false, new Handler(msg -> {
                try {
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    JSONArray stopsObject = response.getJSONArray("stops");
                    for (int i = 0; i < stopsObject.length(); i++) {
                        JSONObject stopObject = stopsObject.getJSONObject(i);
                        int stopId = stopsObject.getJSONObject(i).getInt("stopId");
                        int stopDistrictId = stopObject.getInt("stopDistrictId");
                        String stopName_c = stopObject.getString("stopName_c");
                        String stopName_s = stopObject.getString("stopName_s");
                        String stopName_e = stopObject.getString("stopName_e");
                        String stopLocation_c = stopObject.getString("stopLocation_c");
                        String stopLocation_s = stopObject.getString("stopLocation_s");
                        String stopLocation_e = stopObject.getString("stopLocation_e");
                        double latitude = stopObject.getDouble("latitude");
                        double longitude = stopObject.getDouble("longitude");
                        Stop stop = new Stop(stopId, stopDistrictId, stopName_c, stopName_s, stopName_e, stopLocation_c, stopLocation_s, stopLocation_e, latitude, longitude);
                        stops.add(stop);
                    }
                    // This also runs when the response has no stops. The pickup list is then empty
                    // and nothing is selected.
                    updatePickupStopList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests bookable dates for the chosen stop pair and replaces availableDates with them. Both
     * stops are always set here, because only selectDropoffStop calls this method.
     */
    private void loadDates() {
        try {
            JSONObject data = new JSONObject();
            data.put("routeId", routeId);
            data.put("pickupStopId", pickupStop.getStopId());
            data.put("dropoffStopId", dropoffStop.getStopId());

            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=listDate", data, false, new Handler(msg -> {
                try {
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    JSONArray dateObject = response.getJSONArray("dates");
                    availableDates = new ArrayList<>();
                    for (int i = 0; i < dateObject.length(); i++) {
                        availableDates.add(dateObject.getString(i));
                    }
                    updateAvailableDates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the chosen departure and the list, then redraws, before checking the date. Old
     * departures and fare rows therefore vanish at once, and an empty date stops here with the
     * departure field disabled.
     */
    private void loadDepartures() {
        departure = null;
        departures.clear();
        updateDepartures();
        String date = et_date.getText().toString().trim();
        if (date.isEmpty()) {
            return;
        }
        lpi_departure.setVisibility(View.VISIBLE);
        // Only the answer to the newest request fills the list; one for an earlier date or stop
        // pair that comes later is dropped.
        final int request = ++departureRequest;
        try {
            JSONObject data = new JSONObject();
            data.put("routeId",routeId);
            // A null pickupStop or dropoffStop, for example when a date is picked before the stops
            // have loaded, throws here. It lands in the outer catch, which hides the bar.
            data.put("pickupStopId", pickupStop.getStopId());
            data.put("dropoffStopId", dropoffStop.getStopId());
            data.put("date", date);

            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=listDeparture", data, false, new Handler(msg -> {
                // A stale response leaves the progress bar as it is. The newest request's handler
                // hides it.
                if (request != departureRequest) return true;
                try {
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    JSONArray departuresObject = response.getJSONArray("departures");

                    for (int i = 0; i < departuresObject.length(); i++) {
                        JSONObject departureObject = departuresObject.getJSONObject(i);
                        int departureId = departureObject.getInt("departureId");
                        int departureStopId = departureObject.getInt("departureStopId");
                        // The pattern is read with the app locale, and the times are parsed in the
                        // device's default time zone.
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                        Calendar time = Calendar.getInstance();
                        time.setTime(dateTimeFormat.parse(departureObject.getString("time")));
                        int availableSeat = departureObject.getInt("availableSeat");
                        // Only unconfirmed departures carry the minimum count, the booked count
                        // and the last confirm time. Confirmed ones keep 0, 0 and null.
                        boolean confirmed = departureObject.getInt("confirmed") == 1;
                        int minimumPassengerBooked = 0;
                        int passengerBooked = 0;
                        Calendar lastConfirmTime = null;
                        if (!confirmed) {
                            minimumPassengerBooked = departureObject.getInt("minimumPassengerBooked");
                            passengerBooked = departureObject.getInt("passengerBooked");
                            lastConfirmTime = Calendar.getInstance();
                            lastConfirmTime.setTime(dateTimeFormat.parse(departureObject.getString("lastConfirmTime")));
                        }
                        JSONArray faresObject = departureObject.getJSONArray("fares");
                        ArrayList<OnDemandServiceDeparture.Fare> fares = new ArrayList<>();
                        for (int j = 0; j < faresObject.length(); j++) {
                            JSONObject fareObject = faresObject.getJSONObject(j);
                            String type = fareObject.getString("type");
                            String typeName_c = fareObject.getString("typeName_c");
                            String typeName_s = fareObject.getString("typeName_s");
                            String typeName_e = fareObject.getString("typeName_e");
                            Double unitAmount = fareObject.getDouble("unitAmount");
                            // Every fare starts at quantity 0. These objects hold the counts that
                            // the +/- buttons change.
                            OnDemandServiceDeparture.Fare fare = new OnDemandServiceDeparture.Fare(type, typeName_c, typeName_s, typeName_e, unitAmount, 0);
                            fares.add(fare);
                        }
                        departures.add(new OnDemandServiceDeparture(departureId, departureStopId, time, confirmed, minimumPassengerBooked, passengerBooked, lastConfirmTime, availableSeat, fares));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lpi_departure.setVisibility(View.GONE);
                    updateDepartures();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            lpi_departure.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pickup names in the app locale and preselects the first stop. With n stops the
     * list holds n-1. With 0 or 1 stops it is empty, nothing is selected and no dates are
     * requested.
     */
    private void updatePickupStopList() {
        pickupStops.clear();
        // The last stop of the route cannot be a pickup stop
        for (int i = 0 ; i < stops.size()-1 ; i++) {
            pickupStops.add(stops.get(i));
        }

        String[] pickupStopNames = new String[pickupStops.size()];
        for (int i = 0; i < pickupStops.size(); i++) {
            pickupStopNames[i] = pickupStops.get(i).getStopName(locale);
        }

        ArrayAdapter<String> pickupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, pickupStopNames);
        actv_pickupStop.setAdapter(pickupAdapter);
        // Dropdown positions match pickupStops indexes because the names array is built in the
        // same order.
        actv_pickupStop.setOnItemClickListener((parent, view, position, id) -> {
            selectPickupStop(position);
        });

        if (!pickupStops.isEmpty()) {
            selectPickupStop(0);
        }
    }

    /**
     * Requires pickupStop to be set. Example: stops A, B, C, D with pickup B. At i=1 the ids
     * match, i moves to 2 and C is added, then D is added at i=3, giving C, D. The last one, D, is
     * preselected.
     */
    private void updateDropoffStopList() {
        dropoffStops.clear();

        // Only stops after the chosen pickup stop are offered for dropoff
        boolean startAdding = false;
        for (int i = 0 ; i < stops.size() ; i++) {
            if (stops.get(i).getStopId() == pickupStop.getStopId()) {
                startAdding = true;
                // Skipping past the pickup stop this way depends on the pickup never being the
                // route's last stop, which updatePickupStopList guarantees.
                i++;
            }
            if (startAdding) {
                dropoffStops.add(stops.get(i));
            }

        }

        String[] dropoffStopNames = new String[dropoffStops.size()];
        for (int i = 0; i < dropoffStops.size(); i++) {
            dropoffStopNames[i] = dropoffStops.get(i).getStopName(locale);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dropoffStopNames);
        actv_dropoffStop.setAdapter(adapter);
        actv_dropoffStop.setOnItemClickListener((parent, view, position, id) -> {
            selectDropoffStop(position);
        });

        if (!dropoffStops.isEmpty()) {
            // Preselecting the farthest stop sets dropoffStop, and that triggers loadDates.
            selectDropoffStop(dropoffStops.size() - 1);
        }
    }

    /**
     * An empty list blanks the date, disables the field and shows the no-dates helper. Otherwise
     * the first date is entered. The helper text is always set but shown only when the list is
     * empty. Setting the date fires the watcher, then departures reload for that date and the
     * picker's constraints are rebuilt from the new list.
     */
    private void updateAvailableDates() {
        et_date.setText(availableDates.isEmpty() ? "" : availableDates.get(0));
        til_date.setEnabled(!availableDates.isEmpty());
        til_date.setHelperText(getString(R.string.currently_no_dates_available_for_booking));
        til_date.setHelperTextEnabled(availableDates.isEmpty());
        loadDepartures();
        updateCalendarConstraints();
    }

    /**
     * Clearing the departure text fires the watcher, which disables next step. updateFare then
     * redraws using the current departure, which is null after a reload. The helper text shows
     * only when the list is empty.
     */
    private void updateDepartures() {
        actv_departure.setText("");
        til_departure.setEnabled(!departures.isEmpty());
        til_departure.setHelperText(getString(R.string.currently_no_departures_available_for_booking));
        til_departure.setHelperTextEnabled(departures.isEmpty());
        updateFare();
    }

    /**
     * The position indexes pickupStops. A new pickup always rebuilds the dropoff list, which
     * reselects a dropoff stop and so requests dates again.
     */
    private void selectPickupStop(int position) {
        pickupStop = pickupStops.get(position);
        // Passing false sets the text without filtering, so the dropdown doesn't open with
        // suggestions.
        actv_pickupStop.setText(pickupStop.getStopName(locale), false);
        updateDropoffStopList();
    }

    private void selectDropoffStop(int position) {
        dropoffStop = dropoffStops.get(position);
        actv_dropoffStop.setText(dropoffStop.getStopName(locale), false);
        loadDates();
    }


    /**
     * Enables next step only when all four fields have text. updateFare may override this
     * afterwards.
     */
    private void checkFieldsForEmptyValues() {
        String pickupStopText = actv_pickupStop.getText().toString();
        String dropoffStopText = actv_dropoffStop.getText().toString();
        String dateText = et_date.getText().toString();
        String departureText = actv_departure.getText().toString();
        boolean enabled = !pickupStopText.isEmpty() && !dropoffStopText.isEmpty() && !dateText.isEmpty() && !departureText.isEmpty();
        btn_nextStep.setEnabled(enabled);
    }

    /**
     * Rebuilds every fare row from scratch, so it is called after each change to a quantity or to
     * the departure. It updates the totals, then sets the button, overriding the watcher's result,
     * then announces the new passenger count for accessibility.
     */
    private void updateFare() {
        ll_fareContainer.removeAllViews();
        updateTotalAmount();
        // Runs after checkFieldsForEmptyValues, so a chosen departure also needs at least one
        // passenger.
        btn_nextStep.setEnabled(getTotalNoOfPassengers() > 0);
        tv_totalNoOfPassengers.announceForAccessibility(getString(R.string.total_number_of_passengers) + " " +getTotalNoOfPassengers());
        if (departure != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Quantities are read from and written to the departure's own Fare objects. Choosing
            // the same departure again from the same list therefore shows the counts set earlier.
            for (OnDemandServiceDeparture.Fare fare : departure.getFares()) {
                View fareItem = inflater.inflate(R.layout.item_on_demand_service_booking_create1, ll_fareContainer, false);

                TextView tv_fareTypeName = fareItem.findViewById(R.id.tv_fareTypeName);
                TextView tv_fareUnitAmount = fareItem.findViewById(R.id.tv_fareUnitAmount);
                TextView tv_quantity = fareItem.findViewById(R.id.tv_quantity);
                Button btn_quantityDecrease = fareItem.findViewById(R.id.btn_quantityDecrease);
                Button btn_quantityIncrease = fareItem.findViewById(R.id.btn_quantityIncrease);

                tv_fareTypeName.setText(fare.getTypeName(locale));
                // The amount is shown as the raw double: a unit amount of 12.5 shows as "$12.5",
                // followed by the per-person label.
                tv_fareUnitAmount.setText("$" + fare.getUnitAmount() + " / " + getString(R.string.person));
                tv_quantity.setText(String.valueOf(fare.getQuantity()));

                // Disabled at zero, so a quantity never goes below zero.
                btn_quantityDecrease.setEnabled(fare.getQuantity() > 0);
                btn_quantityDecrease.setOnClickListener(v -> {
                    // Each click changes one count and redraws all rows, which also rechecks
                    // whether increases are still allowed.
                    fare.setQuantity(fare.getQuantity() - 1);
                    updateFare();
                });

                // At most 10 passengers per booking, and no more than the seats left
                btn_quantityIncrease.setEnabled(getTotalNoOfPassengers() < 10 && getTotalNoOfPassengers() < availableSeat);
                // The check gives the same result on every row. With availableSeat 3 and
                // quantities 2 and 1, the total of 3 disables increase on all rows.
                btn_quantityIncrease.setOnClickListener(v -> {
                    fare.setQuantity(fare.getQuantity() + 1);
                    updateFare();
                });

                ll_fareContainer.addView(fareItem);
            }
        }
    }

    /**
     * Sums unit amount times quantity over the chosen departure's fares, giving 0 when none is
     * chosen. It then refreshes the passenger count as well.
     */
    private void updateTotalAmount() {
        double totalAmount = 0;
        if (departure != null) {
            for (OnDemandServiceDeparture.Fare fare : departure.getFares()) {
                totalAmount += fare.getUnitAmount() * fare.getQuantity();
            }
        }
        // Rounds to cents to drop floating-point noise. A quantity of 3 at 0.1 gives
        // 0.30000000000000004; times 100 this rounds to 30, and dividing by 100 gives 0.3. The
        // cast stops this from being whole-number division. The string keeps no trailing zeros, so
        // it shows "$0.3".
        totalAmount = (double) Math.round(totalAmount*100) / 100;
        String displayTotalAmount = "$" + totalAmount;
        tv_totalAmount.setText(displayTotalAmount);
        updateTotalNoOfPassenger();
    }

    private void updateTotalNoOfPassenger() {
        // The singular label is used only for exactly 1. Zero and counts of 2 or more use the
        // plural.
        String displayTotalNoOfPassengers = getTotalNoOfPassengers() + " " + getString(getTotalNoOfPassengers() == 1 ? R.string.person:R.string.people);
        tv_totalNoOfPassengers.setText(displayTotalNoOfPassengers);
    }

    /**
     * Returns 0 while no departure is chosen.
     */
    private int getTotalNoOfPassengers() {
        int totalNoOfPassengers = 0;
        if (departure != null) {
            for (OnDemandServiceDeparture.Fare fare : departure.getFares()) {
                totalNoOfPassengers += fare.getQuantity();
            }
        }
        return totalNoOfPassengers;
    }

    @Override
    public void onClick(View view) {
        if (view == et_date) {
            showDatePicker();
        }
        else if (view == actv_departure) {
            DepartureSelectionDialogFragment.newInstance(departures, locale, departure == null ? -1: departure.getDepartureId()).show(getSupportFragmentManager(), "DepartureSelectionDialog");
        }
        else if (view == btn_pickupStop) {
            // Until the stops have loaded there is no chosen stop, and -1 matches none.
            StopSelectionDialogFragment.newInstance(pickupStops, locale, pickupStop == null ? -1 : pickupStop.getStopId(), "PICKUP").show(getSupportFragmentManager(), "StopSelectionDialog");
        }
        else if (view == btn_dropoffStop) {
            StopSelectionDialogFragment.newInstance(dropoffStops, locale, dropoffStop == null ? -1 : dropoffStop.getStopId(), "DROPOFF").show(getSupportFragmentManager(), "StopSelectionDialog");
        }
        else if (view == btn_nextStep) {
            // This alert only explains that a departure is needed. Its button does nothing beyond
            // closing it.
            if (departure == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.on_demand_service);
                builder.setMessage(R.string.please_choose_departure);
                builder.setNeutralButton(getString(R.string.confirm), (dialogInterface, i) -> {

                });
                AlertDialog confirmDialog = builder.create();
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.show();
            }
            else {
                Locale locale = ((MainApplication) getApplication()).getLocale();
                // The next step receives display strings, stop and departure ids, and the fares
                // with the quantities chosen here.
                Intent intent = new Intent(this, OnDemandServiceBookingCreate2Activity.class);
                intent.putExtra("routeNo",tv_routeNo.getText());
                intent.putExtra("routeName",tv_routeName.getText());
                intent.putExtra("routeNameSpeak",tv_routeName.getContentDescription());
                intent.putExtra("pickupStopName",pickupStop.getStopName(locale));
                intent.putExtra("dropoffStopId",dropoffStop.getStopId());
                intent.putExtra("dropoffStopName",dropoffStop.getStopName(locale));
                // Finds the chosen departure in the list by id in order to format its time. If
                // nothing matches, the departureTime extra is left out.
                for (int i = 0 ; i < departures.size() ; i++) {
                    if (departures.get(i).getDepartureId() == departure.getDepartureId()) {
                        intent.putExtra("departureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale).format(departures.get(i).getTime().getTime()));
                        break;
                    }
                }
                intent.putExtra("departureStopId",departure.getDepartureStopId());
                intent.putExtra("fares",departure.getFares());
                // Request code 1 is the code that onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onStopSelected(int position, String type) {
        // The type is the tag passed when the dialog was opened in onClick. Anything other than
        // "PICKUP" counts as dropoff, and the position indexes the list that was passed with that
        // tag.
        if (type.equals("PICKUP")) {
            selectPickupStop(position);
        }
        else {
            selectDropoffStop(position);
        }
    }

    @Override
    public void onDepartureSelected(int position) {
        // The position indexes departures, which is the list given to the dialog.
        departure = departures.get(position);
        // Set before updateFare, because the increase buttons read it.
        availableSeat = departure.getAvailableSeat();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",locale);
        // Setting the text fires the watcher, which may enable next step. updateFare then applies
        // the passenger-count rule.
        actv_departure.setText(timeFormat.format(departure.getTime().getTime()));
        updateFare();
    }

    /**
     * Builds constraints under which only the dates in availableDates are valid. It runs after
     * every dates reload, so a picker opened later uses the newest list.
     */
    private void updateCalendarConstraints() {
        CalendarConstraints.Builder calendarConstraintsBuilder = new CalendarConstraints.Builder();
        calendarConstraintsBuilder.setValidator(new SpecificDatesValidator(availableDates));
        calendarConstraints = calendarConstraintsBuilder.build();
    }

    /**
     * MaterialDatePicker selections are milliseconds at UTC midnight. The current date text is
     * parsed in the default zone and rebuilt as the same year, month and day at UTC midnight, so
     * the picker opens on that day.
     */
    private void showDatePicker() {
        Calendar candidate;
        String dateString = et_date.getText().toString().trim();
        if (!dateString.isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date d = sdf.parse(dateString);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                candidate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // clear() resets every field first, so only the date remains set and the result is
                // exactly midnight.
                candidate.clear();
                candidate.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {
                e.printStackTrace();
                // If the text can't be parsed, the picker starts on today's UTC date at midnight.
                // Near midnight this can differ from the local date.
                candidate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                candidate.set(Calendar.HOUR_OF_DAY, 0);
                candidate.set(Calendar.MINUTE, 0);
                candidate.set(Calendar.SECOND, 0);
                candidate.set(Calendar.MILLISECOND, 0);
            }
        }
        else {
            candidate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            candidate.set(Calendar.HOUR_OF_DAY, 0);
            candidate.set(Calendar.MINUTE, 0);
            candidate.set(Calendar.SECOND, 0);
            candidate.set(Calendar.MILLISECOND, 0);
        }
        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.please_input) + " " + getString(R.string.date))
                .setSelection(candidate.getTimeInMillis())
                .setCalendarConstraints(calendarConstraints)
                .build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selection);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The selection is UTC midnight, so it is read in UTC to give the day picked.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = sdf.format(calendar.getTime());
                // Setting the text fires the watcher. Departures then reload for the new date,
                // while the stops and the date list stay as they are.
                et_date.setText(formattedDate);
                loadDepartures();
            }
        });
        datePicker.show(getSupportFragmentManager(), "DATE_PICKER");
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the second step, request code 1, closes this screen. Its
        // bookingId, or -1 when missing, becomes this screen's result.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("bookingId", data.getIntExtra("bookingId",-1));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Static, so it reads the static routeId rather than any activity field. Its two pages must
     * stay in the same order as the tabs set up in setupViewPagerAndTabs.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The plain Fragment default is replaced for both positions, 0 and 1, that
            // getItemCount allows.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = new OnDemandServiceBookingRouteDetailFragment(routeId);
                    break;
                case 1:
                    fragment = new OnDemandServiceBookingServiceDescriptionFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
