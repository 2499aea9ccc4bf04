/*
 * Shows one list with two sections: bookmarked route-stop pairs and routes near the device, each
 * row carrying a next-arrival time from the server. onResume reloads bookmarks from shared
 * preferences and starts a five-minute location cycle. Each location fix rebuilds the nearby rows
 * in findNearbyRoutes, which restarts a thirty-second arrival cycle. That cycle blanks times older
 * than three minutes and requests fresh ones for the rows on screen. The adapter maps flat
 * positions onto headers, message rows and entries, and the same position arithmetic recurs in the
 * refresh, fetch and click code. onPause cancels both cycles and any pending location request.
 */
package hk.com.seldenex.app.Passenger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;
    private ListView listView;
    /**
     * Status code shown in the single nearby message row while there are no nearby arrivals. It is
     * one of "NO_PERMISSION", "LOCATION_SERVICE", "POSITIONING" or "NO_ROUTE_NEARBY", each mapped
     * to a text and an icon in getView and to a tap action in onItemClick.
     */
    private String nearbyMessage;
    /**
     * Replaced in each onResume; the adapter reads this field directly, so its size decides where
     * the nearby header and entries fall.
     */
    private ArrayList<NextArrival> bookmarks = new ArrayList<>();
    /**
     * Both handlers are created in onCreateView on the thread inflating the view, so their
     * runnables run there too and can touch the list.
     */
    private Handler nearbyHandler;
    private LocationListener locationListener;
    private Handler arrivalHandler;
    /**
     * Location cycle: asks for a position, then reposts itself. onResume posts it and onPause
     * removes it, so it only runs while the fragment is resumed.
     */
    private Runnable refreshNearbyRunnable = new Runnable() {
        @Override
        public void run() {
            getCurrentPosition();

            //Manually refresh nearby section, refresh every 300 seconds.
            nearbyHandler.postDelayed(refreshNearbyRunnable, 300000);
        }
    };
    /**
     * Arrival cycle: blanks stale times, redraws, requests new times for visible rows and reposts
     * itself after 30 s. It also reposts after an exception, so one failure does not stop the
     * cycle. Every caller removes pending posts before posting, so only one instance stays queued.
     */
    private Runnable refreshArrivalRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long curTime = Calendar.getInstance().getTimeInMillis();

                // Walks every adapter position, not just the visible ones, so stale rows off
                // screen are blanked too.
                for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                    // Keeps only positions holding a NextArrival. It skips the bookmark header at
                    // 0, the nearby header at max(bookmarks,1)+1, the no-bookmark message at 1
                    // when there are no bookmarks, and the nearby message row when there are no
                    // arrivals. With 2 bookmarks and 3 arrivals, positions 1, 2, 4, 5 and 6 pass,
                    // while 0 and 3 are skipped.
                    if (i != 0 && i != (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1 && (bookmarks.size() == 0 && i == 1) == false && (((CustomListAdapter)listView.getAdapter()).getList().size() != 0 || i <= (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1)) {
                        NextArrival nextArrival = (NextArrival)listView.getAdapter().getItem(i);

                        //If time interval exceeds 3 minutes, clear information, which means no available information.
                        if (curTime - nextArrival.getArrivalTimeLastUpdate() >= 180000) {
                            // A row never answered has timestamp 0, so curTime minus it always
                            // exceeds 180000 ms and it is reset as well. getView draws a blanked
                            // row with no time at all.
                            nextArrival.setRouteVariant("");
                            nextArrival.setArrivalTime("");
                            nextArrival.setArrivalTimeLastUpdate(0);
                        }
                    }
                }

                ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                // Requests are issued only for rows on screen. Their answers arrive later through
                // HttpTask callbacks, each writing into its own row object and redrawing.
                loadNextArrivalTime();

                //Automatically refresh section, refresh every 30 seconds.
                arrivalHandler.postDelayed(refreshArrivalRunnable, 30000);
            } catch (Exception ex) {
                ex.printStackTrace();

                //Automatically refresh section, refresh every 30 seconds.
                arrivalHandler.postDelayed(refreshArrivalRunnable, 30000);
            }
        }
    };

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the list with an empty nearby list and both handlers. Neither cycle is started here;
     * onResume and findNearbyRoutes start them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        listView = view.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Once scrolling stops, rows now on screen may never have been fetched, so the
                // cycle runs at once instead of waiting up to 30 s. Removing first keeps a single
                // instance queued.
                if (i == SCROLL_STATE_IDLE) {
                    //Remove pending refresh call.
                    arrivalHandler.removeCallbacks(refreshArrivalRunnable);

                    //Immediately run runnable.
                    arrivalHandler.post(refreshArrivalRunnable);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        listView.setOnItemClickListener(this);

        // Cleared on each view creation; until getCurrentPosition sets a status code, the switch
        // in getView matches none of its cases for the message row.
        nearbyMessage = "";

        // The adapter keeps this very list. findNearbyRoutes later clears and refills it in place,
        // so the adapter's reference stays valid.
        ArrayList<NextArrival> mainArrivals = new ArrayList<>();
        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), mainArrivals);
        listView.setAdapter(customListAdapter);

        // Handler() binds to the looper of the creating thread; both cycles therefore run on the
        // same thread as the list.
        nearbyHandler = new Handler();
        arrivalHandler = new Handler();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Reload bookmarks every time the fragment is resumed.
        bookmarks = getBookmarkeds();

        // New bookmark rows start without times and get them at the next arrival cycle. Posting
        // rather than calling runs the first location round after onResume returns; the runnable
        // then reschedules itself.
        nearbyHandler.post(refreshNearbyRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels both cycles so that neither touches the list or starts network or location work
        // while the fragment is paused.
        nearbyHandler.removeCallbacks(refreshNearbyRunnable);
        arrivalHandler.removeCallbacks(refreshArrivalRunnable);
        // A fix still awaited is not wanted; onResume asks again.
        if (locationListener != null) ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; attaching to any other host fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Reads bookmarks from the private "BOOKMARK" preferences as a JSON array of objects with
     * "stopId" and "routeId". A missing key gives an empty array, and unparsable text gives an
     * empty list. Only entries whose stop and route both still exist in the local databases are
     * kept, in stored order. An entry lacking either key is skipped by the JSONException catch
     * without affecting the others.
     */
    private ArrayList<NextArrival> getBookmarkeds() {
        ArrayList<NextArrival> bookmarks = new ArrayList<>();

        SharedPreferences bookmarkSharedPreferences = getActivity().getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);

        JSONArray routeStops;
        try {
            routeStops = new JSONArray(bookmarkSharedPreferences.getString("routeStops", "[]"));
        } catch (JSONException ex) {
            ex.printStackTrace();
            routeStops = new JSONArray();
        }

        for (int i = 0; i < routeStops.length(); i++) {
            try {
                JSONObject jsonObject = routeStops.getJSONObject(i);

                //Check and verify if stop exists.
                StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                Stop stop = stopDatabaseHelper.get(jsonObject.getInt("stopId"));
                stopDatabaseHelper.close();

                if (stop != null) {
                    //Check and verify if route exists.
                    RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(getActivity());
                    Route route = routeDatabaseHelper.get(jsonObject.getInt("routeId"));
                    routeDatabaseHelper.close();

                    if (route != null) {
                        // Times start blank with timestamp 0, so the arrival cycle treats these
                        // rows as stale until a response arrives.
                        bookmarks.add(new NextArrival(stop, route, "", "", 0));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return bookmarks;
    }

    /**
     * Sets the nearby status and redraws each time so the message row follows it. NO_PERMISSION
     * means fine location is not granted, and LOCATION_SERVICE means neither the network nor the
     * GPS provider is on. Otherwise the status is POSITIONING while a fix is awaited.
     */
    private void getCurrentPosition() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                nearbyMessage = "LOCATION_SERVICE";
                ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
            } else {
                nearbyMessage = "POSITIONING";
                ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                // A request from an earlier round that got no fix is dropped, so none pile up.
                if (locationListener != null) locationManager.removeUpdates(locationListener);
                // A fresh listener is made each round, and the field keeps it so the next round
                // and onPause can cancel it. Its fix sets NO_ROUTE_NEARBY before searching, so
                // that text shows only if the search leaves the nearby list empty.
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        nearbyMessage = "NO_ROUTE_NEARBY";
                        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                        findNearbyRoutes(location);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };

                // Network is preferred when both providers are on. provider stays null only if
                // both were switched off between the check above and here.
                String provider = null;
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
                if (provider != null) {
                    //Use the cached location first, then request a single fresh update.
                    Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                    // The cached fix fills the list at once, and the single update then rebuilds
                    // it. findNearbyRoutes carries times over for unchanged route-stop pairs, so
                    // the second rebuild keeps them.
                    if (lastKnownLocation != null) {
                        findNearbyRoutes(lastKnownLocation);
                    }

                    // The fix is delivered on the looper of the thread calling this method.
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
                }
            }
        } else {
            nearbyMessage = "NO_PERMISSION";
            ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

            // Requests the permission with code 1, which onRequestPermissionsResult matches. When
            // the platform says a rationale should be shown, no request is made and only the
            // message row remains; tapping it opens the app's settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            }
        }
    }

    /**
     * Rebuilds the nearby section for a location. Each stop that GeoHelper reports as near
     * contributes every route serving it, each route once. The rows are sorted by route number and
     * carry over arrival data from matching old rows. They then replace the adapter's list in
     * place, and the arrival cycle restarts so new rows get times at once.
     */
    private void findNearbyRoutes(Location location) {
        ArrayList<NextArrival> mainArrivals = ((CustomListAdapter)listView.getAdapter()).arrivals;

        ArrayList<NextArrival> nextArrivals = new ArrayList<>();

        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
        // All stops are loaded; GeoHelper.getNearStops does the filtering.
        List<Stop> stops = stopDatabaseHelper.getAll();
        stopDatabaseHelper.close();

        List<Stop> nearStops = GeoHelper.getNearStops(stops, location.getLatitude(), location.getLongitude());
        for (int i = 0; i < nearStops.size(); i++) {
            Stop nearStop = nearStops.get(i);

            RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(getActivity());
            // Routes that serve this near stop.
            List<Route> routes = routeDatabaseHelper.getAll(nearStop.getStopId());
            routeDatabaseHelper.close();

            for (int j = 0; j < routes.size(); j++) {
                // Only the first near stop reached for a route gets a row; later near stops of the
                // same route are skipped.
                boolean found = false;

                //Check if route information has been added into nextArrivals.
                for (int k = 0; k < nextArrivals.size(); k++) {
                    if (routes.get(j).getRouteId() == nextArrivals.get(k).getRoute().getRouteId()) {
                        found = true;


                        break;
                    }
                }
                if (found == false) {
                    //Replace the stop by a stop of this route that is also near and close to it.
                    RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(getActivity());
                    // Walks the route's stops in the order returned. It picks the first one that
                    // is also a near stop and within 0.03 of the current near stop by
                    // GeoHelper.calculateDistance. Example: route stops A, B, C, near stops C and
                    // B, and B within the cap of C; starting from C, B is met first and replaces
                    // C.
                    List<RouteStop> routeStops = routeStopDatabaseHelper.getAll(routes.get(j).getRouteId());
                    routeStopDatabaseHelper.close();
                    for (int k = 0; k < routeStops.size(); k++) {
                        int found2 = 0;
                        for (int l = 0; l < nearStops.size(); l++) {
                            if (routeStops.get(k).getStopId() == nearStops.get(l).getStopId()) {
                                //Setting a cap on the distance between the near stop and found stop.
                                stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                                Stop routeStop = stopDatabaseHelper.get(routeStops.get(k).getStopId());
                                stopDatabaseHelper.close();

                                if (GeoHelper.calculateDistance(nearStop.getLatitude(), nearStop.getLongitude(), routeStop.getLatitude(), routeStop.getLongitude()) <= 0.03) {
                                    found2 = 1;

                                    // The replacement is written to nearStop itself, so the
                                    // remaining routes of this outer iteration are compared
                                    // against, and may be assigned, the replaced stop.
                                    nearStop = routeStop;
                                }
                            }
                        }
                        if (found2 == 1) {
                            break;
                        }
                    }

                    // If no route stop qualifies, the row keeps the near stop being processed.
                    nextArrivals.add(new NextArrival(nearStop, routes.get(j), "", "", 0));
                }
            }
        }

        //Sort based on route no.
        Collections.sort(nextArrivals, new NextArrivalComparator());

        //Restore previous arrival time.
        for (int i = 0; i < nextArrivals.size(); i++) {
            // Copies the route variant, time and timestamp from the old row with the same route
            // and stop ids, so a location update does not blank known times. A row whose stop
            // changed starts blank.
            NextArrival nextArrival1 = nextArrivals.get(i);

            for (int j = 0; j < mainArrivals.size(); j++) {
                NextArrival nextArrival2 = mainArrivals.get(j);

                if (nextArrival1.getRoute().getRouteId() == nextArrival2.getRoute().getRouteId() && nextArrival1.getStop().getStopId() == nextArrival2.getStop().getStopId()) {
                    nextArrival1.setRouteVariant(nextArrival2.getRouteVariant());
                    nextArrival1.setArrivalTime(nextArrival2.getArrivalTime());
                    nextArrival1.setArrivalTimeLastUpdate(nextArrival2.getArrivalTimeLastUpdate());

                    break;
                }
            }
        }

        // Refilling the adapter's own list keeps CustomListAdapter.arrivals and mainArrivals the
        // same object.
        mainArrivals.clear();
        mainArrivals.addAll(nextArrivals);

        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

        //Manually start automatically refresh section.
        arrivalHandler.removeCallbacks(refreshArrivalRunnable);
        // Queues one cycle to run next on the handler, which also fetches times for the rebuilt
        // rows.
        arrivalHandler.post(refreshArrivalRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 is the request made in getCurrentPosition. On grant, the location round
                // reruns at once instead of waiting up to 300 s. An empty grantResults counts as
                // not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentPosition();
                }

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Code 1 is used by both settings screens opened in onItemClick. On return,
                // positioning reruns regardless of resultCode, so a change made there shows at
                // once.
                getCurrentPosition();

                break;
        }
    }

    /**
     * Presents the bookmarks, a nearby header and the nearby arrivals as one flat list; an empty
     * section gets one message row instead.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NextArrival> arrivals;

        public CustomListAdapter(Context context, ArrayList<NextArrival> arrivals) {
            this.context = context;
            this.arrivals = arrivals;
        }

        @Override
        public int getCount() {
            // Two headers, plus each section with at least one row. Example: 0 bookmarks and 4
            // arrivals give 2 + 1 + 4 = 7 positions: header 0, message 1, header 2 and arrivals 3
            // to 6.
            return 2 + (bookmarks.size() == 0 ? 1 : bookmarks.size()) + (arrivals.size() == 0 ? 1 : arrivals.size());
        }

        @Override
        public Object getItem(int i) {
            // Returns a String for header and message rows and a NextArrival for entries, so
            // callers must check the position before casting.
            if (i == 0) {
                return getString(R.string.bookmarked).toUpperCase();
            } else {
                if (bookmarks.size() == 0) {
                    if (i == 1) {
                        return getString(R.string.no_bookmarked);
                    } else if (i == 2) {
                        return getString(R.string.nearby).toUpperCase();
                    } else {
                        if (arrivals.size() == 0) {
                            return nearbyMessage;
                        } else {
                            // With no bookmarks, nearby entries start at position 3.
                            return arrivals.get(i - 3);
                        }
                    }
                } else {
                    if (i < bookmarks.size() + 1) {
                        return bookmarks.get(i - 1);
                    } else if (i == bookmarks.size() + 1) {
                        return getString(R.string.nearby).toUpperCase();
                    } else {
                        if (arrivals.size() == 0) {
                            return nearbyMessage;
                        } else {
                            // Subtracts the bookmark header, the bookmarks and the nearby header.
                            // Example: with 2 bookmarks, position 4 gives index 0.
                            return arrivals.get(i - 1 - bookmarks.size() - 1);
                        }
                    }
                }
            }
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public ArrayList<NextArrival> getList() {
            return arrivals;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // If any step throws, the exception is printed and whatever view holds at that moment
            // is returned.
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Header positions are 0 and the nearby header, which sits at 2 with no bookmarks
                // and at bookmarks+1 otherwise.
                if (i == 0 || i == (bookmarks.size() == 0 ? 2 : bookmarks.size() + 1)) {
                    view = inflater.inflate(R.layout.listview_item_fragment_main_section_header, viewGroup, false);
                    TextView textView = view.findViewById(R.id.textView);
                    textView.setText((String) getItem(i));
                } else if (bookmarks.size() == 0 && i == 1) {
                    view = inflater.inflate(R.layout.listview_item_fragment_main_message, viewGroup, false);
                    TextView textView = view.findViewById(R.id.textView);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    textView.setText((String) getItem(i));
                    // The spoken description is the displayed text with each ":" and ">" changed
                    // to a line break.
                    textView.setContentDescription(textView.getText().toString().replace(":", "\n").replace(">", "\n"));
                    imageView.setImageResource(R.drawable.ic_bookmark_add);
                } else if (arrivals.size() == 0 && i > (bookmarks.size() == 0 ? 2 : bookmarks.size() + 1)) {
                    // With no arrivals, any position past the nearby header is the single message
                    // row, and nearbyMessage picks its text and icon.
                    view = inflater.inflate(R.layout.listview_item_fragment_main_message, viewGroup, false);
                    TextView textView = view.findViewById(R.id.textView);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    // A value outside the four codes matches no case, leaving the text and image
                    // as inflated.
                    switch ((String) getItem(i)) {
                        case "NO_PERMISSION":
                            textView.setText(R.string.no_permission_access_location);
                            imageView.setImageResource(R.drawable.ic_positioning_failed);
                            break;
                        case "LOCATION_SERVICE":
                            textView.setText(R.string.location_service_not_enabled);
                            imageView.setImageResource(R.drawable.ic_positioning_failed);
                            break;
                        case "POSITIONING":
                            textView.setText(R.string.positioning);
                            imageView.setImageResource(R.drawable.ic_positioning);
                            break;
                        case "NO_ROUTE_NEARBY":
                            textView.setText(R.string.no_route_nearby);
                            imageView.setImageResource(R.drawable.ic_no_route_nearby);
                            break;
                    }
                } else {
                    view = inflater.inflate(R.layout.listview_item_next_arrival, viewGroup, false);
                    NextArrival nextArrival = (NextArrival) getItem(i);
                    Locale locale = ((MainApplication)getActivity().getApplication()).getLocale();
                    TextView textView_routeNo = view.findViewById(R.id.tv_routeNo);
                    textView_routeNo.setText(nextArrival.getRoute().getRouteNo());
                    TextView textView_routeName = view.findViewById(R.id.tv_routeName);
                    textView_routeName.setText(nextArrival.getRoute().getRouteName(locale));
                    textView_routeName.setContentDescription(nextArrival.getRoute().getRouteNameSpeak(locale));
                    TextView textView_stopName = view.findViewById(R.id.tv_stopName);
                    textView_stopName.setText(nextArrival.getStop().getStopName(locale));
                    TextView textView_arrivalTime = view.findViewById(R.id.tv_arrivalTime);
                    TextView textView_arrivalTimeText = view.findViewById(R.id.tv_arrivalTimeText);
                    ImageView imageView_exclamationMark = view.findViewById(R.id.iv_exclamationMark);
                    // arrivalTime is "" when unknown or stale, which hides all time views. It is
                    // "!" when the server gave no estimate, which shows only the warning icon.
                    // Otherwise it is a minute count or "-" set by loadNextArrivalTime, shown
                    // together with its label.
                    if (nextArrival.getArrivalTime().equals("") == false) {
                        if (nextArrival.getArrivalTime().equals("!") == true) {
                            textView_arrivalTime.setText("!");
                            textView_arrivalTime.setVisibility(View.GONE);
                            textView_arrivalTimeText.setVisibility(View.GONE);
                            imageView_exclamationMark.setVisibility(View.VISIBLE);
                        } else {
                            textView_arrivalTime.setText(nextArrival.getArrivalTime());
                            textView_arrivalTime.setVisibility(View.VISIBLE);
                            textView_arrivalTimeText.setVisibility(View.VISIBLE);
                            imageView_exclamationMark.setVisibility(View.GONE);
                        }
                    } else {
                        textView_arrivalTime.setText("");
                        textView_arrivalTime.setVisibility(View.GONE);
                        textView_arrivalTimeText.setVisibility(View.GONE);
                        imageView_exclamationMark.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Posts one request per visible entry row, carrying routeId, stopId, language and mode "S", to
     * the estimatedArrivals endpoint. Each response handler writes the first estimate into its own
     * row object, stamps the update time and redraws.
     */
    private void loadNextArrivalTime() {
        Locale locale = ((MainApplication)getActivity().getApplication()).getLocale();

        // Uses the same position filter as the arrival cycle, but only over the visible range.
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            if (i != 0 && i != (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1 && (bookmarks.size() == 0 && i == 1) == false && (((CustomListAdapter)listView.getAdapter()).getList().size() != 0 || i <= (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1)) {
                NextArrival listViewNextArrival = (NextArrival)((CustomListAdapter)listView.getAdapter()).getItem(i);

                try {
                    JSONObject json = new JSONObject();
                    json.put("routeId", listViewNextArrival.getRoute().getRouteId());
                    json.put("stopId", listViewNextArrival.getStop().getStopId());
                    // Maps the locale to a language: zh-HK sends "zh", any other Chinese locale
                    // sends "cn", and all others send "en".
                    switch (locale.getLanguage()) {
                        case "zh":
                            switch (locale.getCountry()) {
                                case "HK":
                                    json.put("language", "zh");

                                    break;
                                default:
                                    json.put("language", "cn");

                                    break;
                            }

                            break;
                        default:
                            json.put("language", "en");

                            break;
                    }
                    json.put("mode", "S");

                    new HttpTask(getActivity(), Config.SERVER_URL + "/api/passenger/stop.php?action=estimatedArrivals", json, false, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            try {
                                // Any parsing failure lands in the catch and leaves the row
                                // unchanged, so the three-minute check later blanks it.
                                JSONObject response = new JSONObject(message.getData().getString("data"));
                                if (response.has("estimatedArrivals")) {
                                    JSONArray estimatedArrivals = response.getJSONArray("estimatedArrivals");
                                    if (estimatedArrivals.length() > 0) {
                                        // Only the first estimate in the array is used.
                                        JSONObject estimatedArrival = (JSONObject)estimatedArrivals.get(0);

                                        Calendar estimatedArrivalTime = Calendar.getInstance();
                                        // Both timestamps are parsed in the device's default zone,
                                        // and only their difference is used.
                                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        estimatedArrivalTime.setTime(simpleDateFormat.parse(estimatedArrival.getString("estimatedArrivalTime")));

                                        Calendar generateTime = Calendar.getInstance();
                                        generateTime.setTime(simpleDateFormat.parse(estimatedArrival.getString("generateTime")));

                                        // Gives whole minutes between the estimate and the
                                        // generation time, not the device clock. Example:
                                        // generated 10:00:00 and estimated 10:05:30 give 330 s, so
                                        // 5 min and "5". Any difference under a full minute,
                                        // including a negative one, yields less than 1 and shows
                                        // "-".
                                        int timeInterval = (int) Math.floor(((estimatedArrivalTime.getTimeInMillis() - generateTime.getTimeInMillis()) / 1000) / 60);

                                        if (timeInterval < 1) {
                                            listViewNextArrival.setArrivalTime("-");
                                        } else {
                                            listViewNextArrival.setArrivalTime(timeInterval + "");
                                        }
                                        listViewNextArrival.setRouteVariant(estimatedArrival.getString("routeVariantName"));
                                    } else {
                                        // An empty estimates array and a missing key both show
                                        // "!", the warning icon.
                                        listViewNextArrival.setArrivalTime("!");
                                        listViewNextArrival.setRouteVariant("");
                                    }
                                } else {
                                    listViewNextArrival.setArrivalTime("!");
                                    listViewNextArrival.setRouteVariant("");
                                }

                                // Stamped with device time so the three-minute check in the
                                // arrival cycle counts from this response.
                                listViewNextArrival.setArrivalTimeLastUpdate(Calendar.getInstance().getTimeInMillis());

                                ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                                return true;
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                return false;
                            }
                        }
                    })).execute();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores taps on headers and on the no-bookmark message. Any remaining position is either
        // the nearby message row or an entry.
        if (i != 0 && i != (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1 && (bookmarks.size() == 0 && i == 1) == false) {
            // This is the nearby message row. NO_PERMISSION and LOCATION_SERVICE open settings
            // with request code 1, so onActivityResult reruns positioning on return; the other two
            // codes do nothing.
            if (((CustomListAdapter)listView.getAdapter()).getList().size() == 0 && i > (bookmarks.size() == 0 ? 1 : bookmarks.size()) + 1) {
                switch ((String)listView.getAdapter().getItem(i)) {
                    case "NO_PERMISSION":
                        Intent applicationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        applicationIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(applicationIntent, 1);

                        break;
                    case "LOCATION_SERVICE":
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);

                        break;
                    case "NO_ROUTE_NEARBY":
                        break;
                    case "POSITIONING":
                        break;
                }
            } else {
                int routeId;
                // RouteInformationActivity receives the row's route id, a one-element stopIds
                // array and action "STOP".
                int[] stopIds = new int[1];

                NextArrival nextArrival = (NextArrival) listView.getAdapter().getItem(i);
                routeId = nextArrival.getRoute().getRouteId();
                stopIds[0] = nextArrival.getStop().getStopId();

                Intent intent = new Intent(getActivity(), RouteInformationActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("stopIds", stopIds);
                intent.putExtra("action", "STOP");
                startActivity(intent);
            }
        }
    }

    /**
     * Orders route numbers by the text before the first digit, then by the span from the first to
     * the last digit as an integer, then by the text after the last digit. Examples: "2" comes
     * before "10" since 2 < 10, "8" before "N8" since "" sorts first, and "1" before "1A" by
     * suffix. A span holding a letter, as in "1A2", or no digits at all, parses as -1 and sorts
     * before every number with the same prefix.
     */
    class NextArrivalComparator implements Comparator<NextArrival> {
        @Override
        public int compare(NextArrival nextArrival1, NextArrival nextArrival2) {
            String routeNo1 = nextArrival1.getRoute().getRouteNo();
            String routeNo2 = nextArrival2.getRoute().getRouteNo();

            if (routeNo1.equals(routeNo2)) {
                return 0;
            }

            //Search index of first digit from left.
            int startDigitIndex1 = -1;
            for (int i = 0; i < routeNo1.length(); i++) {
                if (Character.isDigit(routeNo1.charAt(i))) {
                    startDigitIndex1 = i;

                    break;
                }
            }

            // With no digit, the whole string is the prefix and the number part stays empty.
            String non_startPart1 = routeNo1;
            String numberPart1 = "";
            String non_endPart1 = "";
            if (startDigitIndex1 != -1) {
                //Search index of first digit from right.
                int lastDigitIndex1 = -1;
                for (int i = routeNo1.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo1.charAt(i))) {
                        // Stores the index one past the last digit, so it serves directly as the
                        // exclusive end for substring.
                        lastDigitIndex1 = i + 1;

                        break;
                    }
                }

                non_startPart1 = routeNo1.substring(0, startDigitIndex1);
                numberPart1 = routeNo1.substring(startDigitIndex1, lastDigitIndex1);
                non_endPart1 = routeNo1.substring(lastDigitIndex1);
            }

            //Search index of first digit from left.
            int startDigitIndex2 = -1;
            for (int i = 0; i < routeNo2.length(); i++) {
                if (Character.isDigit(routeNo2.charAt(i))) {
                    startDigitIndex2 = i;

                    break;
                }
            }

            String non_startPart2 = routeNo2;
            String numberPart2 = "";
            String non_endPart2 = "";
            if (startDigitIndex2 != -1) {
                //Search index of first digit from right.
                int lastDigitIndex2 = -1;
                for (int i = routeNo2.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo2.charAt(i))) {
                        lastDigitIndex2 = i + 1;

                        break;
                    }
                }

                non_startPart2 = routeNo2.substring(0, startDigitIndex2);
                numberPart2 = routeNo2.substring(startDigitIndex2, lastDigitIndex2);
                non_endPart2 = routeNo2.substring(lastDigitIndex2);
            }

            int iNumberPart1;
            try {
                iNumberPart1 = Integer.parseInt(numberPart1);
            } catch (NumberFormatException ex) {
                iNumberPart1 = -1;
            }
            int iNumberPart2;
            try {
                iNumberPart2 = Integer.parseInt(numberPart2);
            } catch (NumberFormatException ex) {
                iNumberPart2 = -1;
            }

            // Prefixes are compared with String.compareTo, so the order is case-sensitive by
            // character code.
            if (non_startPart1.compareTo(non_startPart2) < 0) {
                return -1;
            }
            if (non_startPart1.compareTo(non_startPart2) > 0) {
                return 1;
            }
            if (iNumberPart1 < iNumberPart2) {
                return -1;
            }
            if (iNumberPart1 > iNumberPart2) {
                return 1;
            }
            if (non_endPart1.compareTo(non_endPart2) < 0) {
                return -1;
            }
            if (non_endPart1.compareTo(non_endPart2) > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * onAttach requires the host activity to implement this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
