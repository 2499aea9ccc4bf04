/*
 * Lets the user pick an origin and a destination stop and a daytime or overnight route mode, then
 * lists the bus routes between them, either direct or with one interchange. Two result launchers
 * open SelectStopActivity and write the chosen ids into originStopId and destinationStopId, using
 * -1 for no stop. Any change to the stops clears the result list. The enquiry button checks the
 * ids and starts TravelEnquiriesTask, which queries the stop and route databases off the main
 * thread and posts sorted result rows back through a Handler. CustomListAdapter draws those rows,
 * reading them by the fixed Object[] index layout that the task writes.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds the selection state in fields that the click listeners, the result callbacks and the
 * enquiry handler all read and write on the main thread.
 */
public class TravelEnquiriesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private TextInputLayout til_origin, til_destination;
    private AutoCompleteTextView actv_origin, actv_destination, actv_routeMode;
    private Button btn_enquiries;
    private ImageButton btn_reverse;
    private ListView listView;
    private CircularProgressIndicator circularProgressIndicator;

    /**
     * A value of -1 means no stop is chosen yet. handleEnquiriesClick refuses to search while
     * either id is -1 or while both ids are equal.
     */
    private int destinationStopId, originStopId;
    /**
     * Position in routeModes set by the dropdown's item click. It starts at 0, the first entry
     * added in loadChoicesOfRouteMode.
     */
    private int routeMode;
    /**
     * Each entry is {query key, display name}. The key is passed to the route queries and the name
     * is shown in the dropdown, so both use the same index.
     */
    private ArrayList<String[]> routeModes;
    private ActivityResultLauncher<Intent> originActivityResultLauncher, destinationActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_enquiries);

        // Launchers are registered in onCreate, before the activity is started, as the Activity
        // Result API requires. setupView must run before setupClickListeners because the listeners
        // are attached to the views it looks up.
        setupActivityResultLaunchers();
        setupView();
        setupClickListeners();

        destinationStopId = -1;
        originStopId = -1;
        routeMode = 0;
        routeModes = new ArrayList<>();

        // Must come after routeModes is created and after setupView, since it fills routeModes and
        // writes to actv_routeMode.
        loadChoicesOfRouteMode();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears focus from whatever view holds it each time the screen returns to the foreground,
        // so no field is left focused.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    private void setupView() {
        til_origin = findViewById(R.id.til_origin);
        actv_origin = findViewById(R.id.actv_origin);
        til_destination = findViewById(R.id.til_destination);
        actv_destination = findViewById(R.id.actv_destination);
        btn_reverse = findViewById(R.id.btn_reverse);
        actv_routeMode = findViewById(R.id.actv_routeMode);
        btn_enquiries = findViewById(R.id.btn_enquiries);
        listView = findViewById(R.id.listView);
        circularProgressIndicator = findViewById(R.id.cpi_loading);
    }

    private void setupClickListeners() {
        // Set an OnClickListener on the end icon ImageButton
        til_origin.setEndIconOnClickListener(v -> {
            Intent intent = new Intent(this, SelectStopActivity.class);
            originActivityResultLauncher.launch(intent);
        });
        actv_origin.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectStopActivity.class);
            originActivityResultLauncher.launch(intent);
        });

        // Set an OnClickListener on the end icon ImageButton
        til_destination.setEndIconOnClickListener(v -> {
            Intent intent = new Intent(this, SelectStopActivity.class);
            destinationActivityResultLauncher.launch(intent);
        });
        actv_destination.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectStopActivity.class);
            destinationActivityResultLauncher.launch(intent);
        });

        // Set an OnClickListener on the reverse button
        btn_reverse.setOnClickListener(v -> {
            // Saves the origin id before it is overwritten so the two ids can be swapped. The
            // guard only blocks the swap when neither stop is chosen. With origin 12 and
            // destination -1, the swap gives origin -1 and destination 12.
            int stopId = originStopId;
            if (originStopId == -1 && destinationStopId == -1) {
                // Display a Snackbar with the error message
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.please_select_a_stop_first, Snackbar.LENGTH_LONG).show();
                return;
            }
            String stopName = actv_origin.getText().toString();
            originStopId = destinationStopId;
            actv_origin.setText(actv_destination.getText().toString());
            destinationStopId = stopId;
            actv_destination.setText(stopName);

            // Clears earlier results, because they no longer match the swapped stops.
            listView.setAdapter(new CustomListAdapter(this, new ArrayList<>()));
        });

        // Set an OnClickListener on the get enquiries button
        btn_enquiries.setOnClickListener(v -> handleEnquiriesClick());
    }

    private void setupActivityResultLaunchers() {
        originActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Read the stop selected in SelectStopActivity
                        Intent data = result.getData();
                        // Keeps the current id if the result carries no "stopId" extra. The id is
                        // then resolved to a Stop so its name can be shown in the app's chosen
                        // locale.
                        originStopId = data.getIntExtra("stopId", originStopId);
                        Locale locale = ((MainApplication) getApplication()).getLocale();
                        Stop stop = new StopDatabaseHelper(TravelEnquiriesActivity.this).get(originStopId);
                        actv_origin.setText(stop.getStopName(locale));
                        // A new stop invalidates any listed routes, so the list is emptied until
                        // the next enquiry.
                        listView.setAdapter(new CustomListAdapter(TravelEnquiriesActivity.this, new ArrayList<>()));
                    }
                }
        );
        destinationActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Read the stop selected in SelectStopActivity
                        Intent data = result.getData();
                        // Mirrors the origin callback. It falls back to the current destination id
                        // when the extra is missing, and it also clears the result list.
                        destinationStopId = data.getIntExtra("stopId", destinationStopId);
                        Locale locale = ((MainApplication) getApplication()).getLocale();
                        Stop stop = new StopDatabaseHelper(TravelEnquiriesActivity.this).get(destinationStopId);
                        actv_destination.setText(stop.getStopName(locale));
                        listView.setAdapter(new CustomListAdapter(TravelEnquiriesActivity.this, new ArrayList<>()));
                    }
                }
        );
    }

    /**
     * Rebuilds the dropdown from scratch. Clearing routeModes first keeps repeated calls from
     * appending duplicate entries.
     */
    public void loadChoicesOfRouteMode() {
        routeModes.clear();

        // Each entry holds the route mode key and its display name
        routeModes.add(new String[]{"DAYTIME_ROUTE", getString(R.string.daytime_route)});
        routeModes.add(new String[]{"OVERNIGHT_ROUTE", getString(R.string.overnight_route)});

        // Extracts only the display names, in the same order as routeModes, so a dropdown position
        // indexes routeModes directly.
        String[] items = new String[routeModes.size()];
        for (int i = 0; i < routeModes.size(); i++) {
            items[i] = routeModes.get(i)[1];
        }
        // Create an ArrayAdapter using the display names and the default spinner dropdown layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        actv_routeMode.setAdapter(adapter);
        // Shows the first mode as the initial choice. Passing false sets the text without
        // filtering, so the dropdown still offers every mode. routeMode itself is not reset here.
        actv_routeMode.setText(routeModes.get(0)[1], false);
        // Remember the position of the selected route mode
        actv_routeMode.setOnItemClickListener((parent, view, position, id) -> routeMode = position);
    }

    /**
     * Validates the selection, shows the spinner and launches the background search. The Handler
     * callback restores the list once results arrive.
     */
    private void handleEnquiriesClick() {
        // Rejects a search when a stop is missing or both ends are the same stop. The list is
        // cleared and the user is told no data was found.
        if (originStopId == destinationStopId || originStopId == -1 || destinationStopId == -1) {
            listView.setAdapter(new CustomListAdapter(this, new ArrayList<>()));

            // Display a Snackbar with the error message
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.no_data_found, Snackbar.LENGTH_LONG).show();
            return;
        }
        // The list stays hidden behind the progress indicator until the Handler callback runs.
        // That callback's finally block swaps them back even if reading the result fails.
        circularProgressIndicator.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // Passes the query key rather than the display name. With routeMode 1 the task receives
        // "OVERNIGHT_ROUTE". The Handler is built here on the main thread, so its callback runs on
        // that thread and may touch the views.
        TravelEnquiriesTask travelEnquiriesTask = new TravelEnquiriesTask(this, originStopId, destinationStopId, routeModes.get(routeMode)[0], new Handler(msg -> {
            try {
                // Get the result from the message
                ArrayList<Object[]> list = (ArrayList<Object[]>) msg.obj;

                // Populate the ListView with the found routes
                listView.setAdapter(new CustomListAdapter(TravelEnquiriesActivity.this, list));
                if (list.isEmpty()) {
                    // Display a Snackbar with the error message
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.no_data_found, Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                circularProgressIndicator.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            return true;
        }));
        // The AsyncTask runs doInBackground off the main thread and then onPostExecute on the main
        // thread, which forwards the result to the Handler above.
        travelEnquiriesTask.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection through this listener empties the result list, the same way a stop change
        // does.
        listView.setAdapter(new CustomListAdapter(this, new ArrayList<>()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A static nested class, so everything it needs is copied in through the constructor. The rows
     * it returns follow the index layouts documented in doInBackground.
     */
    private static class TravelEnquiriesTask extends AsyncTask<Void, Void, ArrayList<Object[]>> {

        private final Context context;
        private final int originStopId, destinationStopId;
        private final String routeMode;
        private final Handler handler;

        private TravelEnquiriesTask(Context context, int originStopId, int destinationStopId, String routeMode, Handler handler) {
            this.context = context;
            this.originStopId = originStopId;
            this.destinationStopId = destinationStopId;
            this.routeMode = routeMode;
            this.handler = handler;
        }


        @Override
        protected ArrayList<Object[]> doInBackground(Void... voids) {
            // Create helpers to fetch data from the Routes and Stops databases
            RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);

            // Read value from database
            List<Stop> stopList = stopDatabaseHelper.getAll();
            // The full stop list is loaded once and reused both for name matching and as the
            // candidate set for GeoHelper.getNearStops.
            Stop originStop = stopDatabaseHelper.get(originStopId);
            Stop destinationStop = stopDatabaseHelper.get(destinationStopId);

            // Find stop(s) with the same Chinese name as the selected stop
            List<Stop> originStopListC = new ArrayList<>();
            List<Stop> destinationStopListC = new ArrayList<>();
            // Collects every stop record whose Chinese name equals the selected origin's or
            // destination's. Several stop ids sharing one name are all searched from.
            for (int i = 0; i < stopList.size(); i++) {
                if (stopList.get(i).getStopName_C().equals(originStop.getStopName_C())) {
                    originStopListC.add(stopList.get(i));
                }
                if (stopList.get(i).getStopName_C().equals(destinationStop.getStopName_C())) {
                    destinationStopListC.add(stopList.get(i));
                }
            }

            // Find all origin stops in nearby
            List<Stop> originNearStopList = new ArrayList<>();
            // Merges the nearby stops of every same-named origin stop. A stop id already in the
            // list is skipped, so each id appears once, in first-seen order.
            for (int i = 0; i < originStopListC.size(); i++) {
                List<Stop> nearList = GeoHelper.getNearStops(stopList, originStopListC.get(i).getLatitude(), originStopListC.get(i).getLongitude());
                for (int j = 0; j < nearList.size(); j++) {
                    boolean isExist = false;
                    for (int k = 0; k < originNearStopList.size(); k++) {
                        if (nearList.get(j).getStopId() == originNearStopList.get(k).getStopId()) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        originNearStopList.add(nearList.get(j));
                    }
                }
            }

            // Find all destination stops in nearby
            List<Stop> destinationNearStopList = new ArrayList<>();
            // Same merge for the destination side, giving the candidate alighting stops.
            for (int i = 0; i < destinationStopListC.size(); i++) {
                List<Stop> nearList = GeoHelper.getNearStops(stopList, destinationStopListC.get(i).getLatitude(), destinationStopListC.get(i).getLongitude());
                for (int j = 0; j < nearList.size(); j++) {
                    boolean isExist = false;
                    for (int k = 0; k < destinationNearStopList.size(); k++) {
                        if (nearList.get(j).getStopId() == destinationNearStopList.get(k).getStopId()) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        destinationNearStopList.add(nearList.get(j));
                    }
                }
            }

            // Result rows. A direct search fills it first, and an interchange search may append to
            // it later.
            ArrayList<Object[]> list = new ArrayList<>();
            // Get direct routes between origin and destination stops
            for (int i = 0; i < originNearStopList.size(); i++) {
                // Queries every pair of origin and destination candidates. For example, 3 origin
                // candidates and 4 destination candidates make 12 travelEnquiries_0 calls.
                for (int j = 0; j < destinationNearStopList.size(); j++) {
                    // Read data from the Routes database
                    List<Object[]> results = routeDatabaseHelper.travelEnquiries_0(originNearStopList.get(i).getStopId(), destinationNearStopList.get(j).getStopId(), routeMode);

                    // Parse the results into the list
                    for (int k = 0; k < results.size(); k++) {
                        // A direct result holds boarding stop id, route id, stop count and
                        // alighting stop id at [0] to [3]. Walking distances are measured from the
                        // stop the user picked, not from the candidate stop that was queried.
                        Stop stop_A = stopDatabaseHelper.get((int) results.get(k)[0]);
                        double ab = GeoHelper.calculateDistance(originStop.getLatitude(), originStop.getLongitude(), stop_A.getLatitude(), stop_A.getLongitude());
                        Route boardingRoute = routeDatabaseHelper.get((int) results.get(k)[1]);
                        int stopCount = (int) results.get(k)[2];
                        Stop stop_B = stopDatabaseHelper.get((int) results.get(k)[3]);
                        double bc = GeoHelper.calculateDistance(stop_B.getLatitude(), stop_B.getLongitude(), destinationStop.getLatitude(), destinationStop.getLongitude());

                        // Direct row layout: [0] mode 0, [1] boarding stop, [2] walk from the
                        // selected origin to it, [3] route, [4] stop count, [5] alighting stop, [6]
                        // walk from it to the selected destination. The dedup loop, the comparator
                        // and the adapter all read these fixed indexes, so a change to the layout
                        // must be made in all of them.
                        Object[] row = new Object[]{0, stop_A, ab, boardingRoute, stopCount, stop_B, bc};
                        // Total walking for the trip: to the boarding stop plus from the alighting
                        // stop. The duplicate check below compares rows by this value.
                        double distance = (double) row[2] + (double) row[6];

                        boolean isExist = false;
                        // Keeps one row per route id. If route 5 is first found with 120 + 80 =
                        // 200 of walking and later with 50 + 60 = 110, the later row replaces it.
                        // A later row with 300 is dropped.
                        for (int l = 0; l < list.size(); l++) {
                            // Remove duplicated routes
                            if (((Route) list.get(l)[3]).getRouteId() == ((Route) row[3]).getRouteId()) {
                                // Keep the one with the shorter walking distance
                                if (((double) list.get(l)[2] + (double) list.get(l)[6]) > distance) {
                                    list.set(l, row);
                                }
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            list.add(row);
                        }
                    }
                }
            }

            // Starts true, so an empty list also counts as all special. The size check below
            // covers that case as well.
            boolean allSpecialRoute = true;
            for (int i = 0; i < list.size(); i++) {
                if (!((Route) list.get(i)[3]).isSpecialRoute()) {
                    allSpecialRoute = false;
                    break;
                }
            }

            // The interchange search runs only when no direct row exists or every direct row is on
            // a special route. Direct rows are kept, so the list can hold both modes.
            if (list.size() < 1 || allSpecialRoute) {
                // Incase no direct routes found, or all the found routes are special routes
                // Get connected (1 interchange) routes between origin and destination stops
                for (int i = 0; i < originNearStopList.size(); i++) {
                    for (int j = 0; j < destinationNearStopList.size(); j++) {
                        // Read data from the Routes database
                        List<Object[]> results = routeDatabaseHelper.travelEnquiries_1(originNearStopList.get(i).getStopId(), destinationNearStopList.get(j).getStopId(), routeMode);

                        // Parse the results into the list
                        for (int k = 0; k < results.size(); k++) {
                            // An interchange result holds, at [0] to [7]: boarding stop, first
                            // route, its stop count, alighting stop, second boarding stop, second
                            // route, its stop count and final stop.
                            Stop stop_A = stopDatabaseHelper.get((int) results.get(k)[0]);
                            double ab = GeoHelper.calculateDistance(originStop.getLatitude(), originStop.getLongitude(), stop_A.getLatitude(), stop_A.getLongitude());
                            Route boardingRoute = routeDatabaseHelper.get((int) results.get(k)[1]);
                            int stopCount_1 = (int) results.get(k)[2];
                            Stop stopB = stopDatabaseHelper.get((int) results.get(k)[3]);
                            Stop stopC = stopDatabaseHelper.get((int) results.get(k)[4]);
                            // The walk between getting off the first route and boarding the
                            // second. This is 0 when both ids name the same stop.
                            double bc = GeoHelper.calculateDistance(stopB.getLatitude(), stopB.getLongitude(), stopC.getLatitude(), stopC.getLongitude());
                            Route transferRoute = routeDatabaseHelper.get((int) results.get(k)[5]);
                            int stopCount_2 = (int) results.get(k)[6];
                            Stop stop_D = stopDatabaseHelper.get((int) results.get(k)[7]);
                            double cd = GeoHelper.calculateDistance(stop_D.getLatitude(), stop_D.getLongitude(), destinationStop.getLatitude(), destinationStop.getLongitude());

                            // Interchange row layout: [0] mode 1, [1] boarding stop, [2] walk to
                            // it, [3] first route, [4] its stop count, [5] alighting stop, [6] walk
                            // from there to [7], the stop where the second route is boarded, [8]
                            // second route, [9] its stop count, [10] final stop, [11] walk from it
                            // to the selected destination.
                            Object[] row = new Object[]{1, stop_A, ab, boardingRoute, stopCount_1, stopB, bc, stopC, transferRoute, stopCount_2, stop_D, cd};
                            // Total walking over three legs: to the first stop, between the
                            // routes, and from the final stop.
                            double distance = (double) row[2] + (double) row[6] + (double) row[11];

                            boolean isExist = false;
                            for (int l = 0; l < list.size(); l++) {
                                // Remove duplicated routes
                                if ((int) list.get(l)[0] == 1) {
                                    if (((Route) list.get(l)[3]).getRouteId() == ((Route) row[3]).getRouteId() &&
                                            ((Route) list.get(l)[8]).getRouteId() == ((Route) row[8]).getRouteId()) {
                                        // Keep the one with the shorter walking distance
                                        if (((double) list.get(l)[2] + (double) list.get(l)[6] + (double) list.get(l)[11]) > distance) {
                                            list.set(l, row);
                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                            if (!isExist) {
                                list.add(row);
                            }
                        }
                    }
                }
            }

            // Orders direct rows before interchange rows. Among direct rows, regular routes come
            // before special ones. Among interchange rows, fewer special legs come first. For
            // example, rows with 2, 0 and 1 special legs sort as 0, 1, 2. Ties return 0, and
            // Collections.sort is stable, so tied rows keep their insertion order.
            Collections.sort(list, (a, b) -> {
                // Compare the "mode" values of a and b and return the appropriate comparison result
                int modeA = (Integer) a[0];
                int modeB = (Integer) b[0];
                if (modeA < modeB) {
                    return -1;
                } else if (modeA > modeB) {
                    return 1;
                } else {
                    if (modeA == 0) {
                        Route route1 = (Route) a[3];
                        Route route2 = (Route) b[3];

                        if (route1.isSpecialRoute() && !route2.isSpecialRoute()) {
                            // Route1 is a special route, and route2 is not
                            // Place route2 before route1 in the sorted order
                            return 1;
                        } else if (!route1.isSpecialRoute() && route2.isSpecialRoute()) {
                            // Route1 is a regular route, and route2 is a special one
                            return -1;
                        }
                    } else {
                        Route route1 = (Route) a[3];
                        Route route2 = (Route) a[8];
                        Route route3 = (Route) b[3];
                        Route route4 = (Route) b[8];

                        // Counts the special legs of each interchange row, from 0 to 2.
                        int count1 = 0;
                        if (route1.isSpecialRoute()) count1++;
                        if (route2.isSpecialRoute()) count1++;

                        int count2 = 0;
                        if (route3.isSpecialRoute()) count2++;
                        if (route4.isSpecialRoute()) count2++;

                        if (count1 > count2) {
                            // a has more special routes than b
                            // Place b before a in the sorted order
                            return 1;
                        } else if (count1 < count2) {
                            // b has more special routes than a
                            // Place a before b in the sorted order
                            return -1;
                        }
                    }

                    // Default value if both arrays have the same mode value
                    return 0;
                }
            });

            // Both helpers stay open for the whole search, because lookups happen inside every
            // loop above. They are closed only once the list is complete.
            routeDatabaseHelper.close();
            stopDatabaseHelper.close();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Object[]> result) {
            super.onPostExecute(result);
            Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }


    /**
     * An inner class, so it can use the activity's getString, getApplication and startActivity. It
     * reads rows only by the index layouts written in TravelEnquiriesTask.
     */
    private class CustomListAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<Object[]> list;

        public CustomListAdapter(Context context, ArrayList<Object[]> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns 0 for every row.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflate the layout of the list item
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated on each call and the recycled view argument is ignored.
            // That is why each branch below sets the visibility of ll_route2 itself.
            view = inflater.inflate(R.layout.listview_item_travel_enquiries, viewGroup, false);

            // Get the data from the given index
            Object[] item = (Object[]) getItem(i);

            // Get the preferred language locale
            Locale locale = ((MainApplication) getApplication()).getLocale();

            // Find the views in the list item layout
            LinearLayout ll_route = view.findViewById(R.id.ll_route);
            TextView tv_fromStop = view.findViewById(R.id.tv_fromStop);
            TextView tv_routeNo = view.findViewById(R.id.tv_routeNo);
            TextView tv_routeName = view.findViewById(R.id.tv_routeName);
            TextView tv_routeDescription = view.findViewById(R.id.tv_routeDescription);
            LinearLayout ll_route2 = view.findViewById(R.id.ll_route2);
            TextView tv_interchangeStop = view.findViewById(R.id.tv_interchangeStop);
            TextView tv_routeNo2 = view.findViewById(R.id.tv_routeNo2);
            TextView tv_routeName2 = view.findViewById(R.id.tv_routeName2);
            TextView tv_routeDescription2 = view.findViewById(R.id.tv_routeDescription2);
            TextView tv_toStop = view.findViewById(R.id.tv_toStop);

            // Mode 0 is a direct row of 7 entries. Any other mode is read as an interchange row of
            // 12 entries.
            if ((int) item[0] == 0) {
                // Get the data from the list item
                Stop originStop = (Stop) item[1];
                double originDistance = (double) item[2];

                Route route1 = (Route) item[3];
                int stopCount_1 = (int) item[4];
                Stop destinationStop_1 = (Stop) item[5];
                double destinationDistance_1 = (double) item[6];

                tv_fromStop.setText(getString(R.string.get_on_at, originStop.getStopName(locale)));

                tv_routeNo.setText(route1.getRouteNo());
                String routeName1 = route1.getRouteName(locale);
                tv_routeName.setText(routeName1);
                tv_routeName.setContentDescription(route1.getRouteNameSpeak(locale));
                tv_routeDescription.setText(route1.getRouteDescription(locale));
                // Tapping the route block or the "get off" line opens RouteInformationActivity for
                // the same leg. It passes the route id and one-element arrays for the boarding and
                // alighting stop ids.
                ll_route.setOnClickListener(v -> {
                    Intent intent = new Intent(TravelEnquiriesActivity.this, RouteInformationActivity.class);
                    intent.putExtra("routeId", route1.getRouteId());
                    intent.putExtra("originStopIds", new int[]{originStop.getStopId()});
                    intent.putExtra("destinationStopIds", new int[]{destinationStop_1.getStopId()});
                    startActivity(intent);
                });

                tv_toStop.setText(getString(R.string.get_off_at, destinationStop_1.getStopName(locale)));
                tv_toStop.setOnClickListener(v -> {
                    Intent intent = new Intent(TravelEnquiriesActivity.this, RouteInformationActivity.class);
                    intent.putExtra("routeId", route1.getRouteId());
                    intent.putExtra("originStopIds", new int[]{originStop.getStopId()});
                    intent.putExtra("destinationStopIds", new int[]{destinationStop_1.getStopId()});
                    startActivity(intent);
                });
                // A direct trip has no second leg, so its block is hidden.
                ll_route2.setVisibility(View.GONE);
            } else {
                // Get the data from the list item
                Stop originStop = (Stop) item[1];
                double originDistance = (double) item[2];

                Route route1 = (Route) item[3];
                int stopCount_1 = (int) item[4];
                Stop destinationStop_1 = (Stop) item[5];
                double destinationDistance_1 = (double) item[6];

                Stop destinationStop_2 = (Stop) item[7];
                Route route2 = (Route) item[8];
                int stopCount_2 = (int) item[9];
                Stop finalStop = (Stop) item[10];
                double stopDistance_2 = (double) item[11];

                tv_fromStop.setText(getString(R.string.get_on_at, originStop.getStopName(locale)));

                tv_routeNo.setText(route1.getRouteNo());
                String routeName1 = route1.getRouteName(locale);
                tv_routeName.setText(routeName1);
                tv_routeName.setContentDescription(route1.getRouteNameSpeak(locale));
                tv_routeDescription.setText(route1.getRouteDescription(locale));
                // The first leg links from the boarding stop to where the first route is left,
                // item[5].
                ll_route.setOnClickListener(v -> {
                    Intent intent = new Intent(TravelEnquiriesActivity.this, RouteInformationActivity.class);
                    intent.putExtra("routeId", route1.getRouteId());
                    intent.putExtra("originStopIds", new int[]{originStop.getStopId()});
                    intent.putExtra("destinationStopIds", new int[]{destinationStop_1.getStopId()});
                    startActivity(intent);
                });

                ll_route2.setVisibility(View.VISIBLE);
                // The interchange label names item[7], the stop where the second route is boarded.
                // This can differ from item[5] when the row includes a walk between the two
                // routes.
                tv_interchangeStop.setText(String.format(getString(R.string.interchange_at), destinationStop_2.getStopName(locale)));
                tv_routeNo2.setText(route2.getRouteNo());
                String routeName2 = route2.getRouteName(locale);
                tv_routeName2.setText(routeName2);
                tv_routeName2.setContentDescription(route2.getRouteNameSpeak(locale));
                tv_routeDescription2.setText(route2.getRouteDescription(locale));
                // The second leg and the final "get off" line both open the second route, from
                // item[7] to the final stop.
                ll_route2.setOnClickListener(v -> {
                    Intent intent = new Intent(TravelEnquiriesActivity.this, RouteInformationActivity.class);
                    intent.putExtra("routeId", route2.getRouteId());
                    intent.putExtra("originStopIds", new int[]{destinationStop_2.getStopId()});
                    intent.putExtra("destinationStopIds", new int[]{finalStop.getStopId()});
                    startActivity(intent);
                });

                tv_toStop.setText(getString(R.string.get_off_at, finalStop.getStopName(locale)));
                tv_toStop.setOnClickListener(v -> {
                    Intent intent = new Intent(TravelEnquiriesActivity.this, RouteInformationActivity.class);
                    intent.putExtra("routeId", route2.getRouteId());
                    intent.putExtra("originStopIds", new int[]{destinationStop_2.getStopId()});
                    intent.putExtra("destinationStopIds", new int[]{finalStop.getStopId()});
                    startActivity(intent);
                });
            }

            return view;
        }
    }

}
