/*
 * Lets a passenger pick an origin stop and a destination stop, choose a daytime or overnight route
 * mode, and list journeys between them. Stop picks come back from SelectStopActivity through two
 * result launchers registered in onCreate. Each pick, swap or mode selection replaces the list
 * with an empty one, so shown rows never belong to an older pair of stops. The search button
 * starts TravelEnquiriesTask, which widens both stops to nearby stops, gathers direct routes, adds
 * one-transfer journeys when there are no direct routes or only special ones, and sorts the rows.
 * The rows return through a Handler on the UI thread, and CustomListAdapter shows them with taps
 * that open RouteInformationActivity for one leg.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The host context must implement OnFragmentInteractionListener, otherwise onAttach throws before
 * any view is built.
 */
public class TravelEnquiriesFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private Button btn_origin, btn_destination, btn_reverse;
    private AutoCompleteTextView actv_routeMode;
    private Button btn_enquiries;
    private ListView listView;
    /**
     * -1 means no stop chosen yet; the search button refuses to query while either id is -1 or
     * both ids are equal.
     */
    private int originStopId;
    private int destinationStopId;

    /**
     * Holds an index into routeModes, not the mode key itself; the key at
     * routeModes.get(routeMode)[0] is what the task receives.
     */
    private int routeMode;
    /**
     * Each entry is a pair: [0] the key passed to the route queries, [1] the localized label shown
     * in the dropdown.
     */
    private ArrayList<String[]> routeModes;

    private OnFragmentInteractionListener mListener;

    public TravelEnquiriesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores no arguments, so it returns the same thing as the empty constructor.
     */
    public static TravelEnquiriesFragment newInstance() {
        TravelEnquiriesFragment fragment = new TravelEnquiriesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to run during initialization, before the fragment is
        // started, so both launchers are registered here and not in the click handlers that use
        // them.
        activityResultLauncher(); //Init activityResultLauncher
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_travel_enquiries, container, false);
        btn_origin = view.findViewById(R.id.btn_origin);
        btn_origin.setOnClickListener(this);
        btn_destination = view.findViewById(R.id.btn_destination);
        btn_destination.setOnClickListener(this);
        btn_reverse = view.findViewById(R.id.btn_reverse);
        btn_reverse.setOnClickListener(this);
        actv_routeMode = view.findViewById(R.id.actv_routeMode);
        btn_enquiries = view.findViewById(R.id.btn_enquiries);
        btn_enquiries.setOnClickListener(this);
        listView = view.findViewById(R.id.listView);

        // Resetting here means a rebuilt view starts with no stops selected, which matches the
        // freshly inflated button text.
        this.originStopId = -1;
        this.destinationStopId = -1;

        // 0 points at the first entry, which loadChoicesOfRouteMode also writes into the text box,
        // so the shown label and the stored index agree.
        this.routeMode = 0;
        this.routeModes = new ArrayList<>();
        loadChoicesOfRouteMode();
        return view;
    }

    /**
     * Builds the label array from column [1] of routeModes in list order, so a dropdown position
     * equals a routeModes index.
     */
    public void loadChoicesOfRouteMode() {
        // Clearing first keeps repeated calls from appending the two modes again.
        this.routeModes.clear();
        this.routeModes.add(new String[]{"DAYTIME_ROUTE",getString(R.string.daytime_route)});
        this.routeModes.add(new String[]{"OVERNIGHT_ROUTE",getString(R.string.overnight_route)});
        String[] array_choicesOfRouteMode = new String[this.routeModes.size()];
        for (int i = 0; i < this.routeModes.size(); i++) {
            array_choicesOfRouteMode[i] = this.routeModes.get(i)[1];
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, array_choicesOfRouteMode);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        actv_routeMode.setAdapter(adapter);
        // Passing false as the filter flag shows the first label without filtering the dropdown
        // down to entries matching that text.
        actv_routeMode.setText(this.routeModes.get(0)[1], false);
        actv_routeMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to routeModes because the adapter's labels were built
                // in the same order; e.g. choosing the second label sets routeMode to 1, so the
                // next search sends "OVERNIGHT_ROUTE".
                routeMode = position;
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view's identity against the four buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == btn_origin) {
            // Both stop buttons open the same picker; which launcher receives the result decides
            // whether the origin or the destination is updated.
            Intent intent = new Intent(getActivity(), SelectStopActivity.class);
            originActivityResultLauncher.launch(intent);

        } else if (view == btn_destination) {
            Intent intent = new Intent(getActivity(), SelectStopActivity.class);
            destinationActivityResultLauncher.launch(intent);

        } else if (view == btn_reverse) {
            // Ids and button labels are swapped together so each label keeps matching its id; e.g.
            // origin 12 "A" and destination 30 "B" become origin 30 "B" and destination 12 "A",
            // and an unset -1 moves across as well.
            int temp_originStopId = originStopId;
            String temp_originStopName = btn_origin.getText().toString();
            originStopId = destinationStopId;
            btn_origin.setText(btn_destination.getText().toString());
            destinationStopId = temp_originStopId;
            btn_destination.setText(temp_originStopName);
            //Clear/Update the List View
            ArrayList<Object[]> resultsList = new ArrayList<>();
            // An adapter over an empty list is how this fragment clears the results, since the old
            // rows describe the opposite direction.
            CustomListAdapter adapter = new CustomListAdapter(getActivity(), resultsList);
            listView.setAdapter(adapter);

        } else if (view == btn_enquiries) {
            // The dialog is built before validation but shown only when a search really starts.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(
                    getActivity());
            AlertDialog searchingDialog = dialogBuilder.create();
            searchingDialog.setIcon(android.R.drawable.ic_menu_search);
            searchingDialog.setTitle(R.string.searching);
            // Not cancelable and not dismissible by touch, so it stays until the handler callback
            // dismisses it.
            searchingDialog.setCancelable(false);
            searchingDialog.setCanceledOnTouchOutside(false);

            // Searching is skipped for an unset stop or the same stop at both ends; e.g. origin 5
            // and destination 5 gives an empty list and the no-data toast.
            if (this.originStopId == this.destinationStopId ||
                    this.originStopId == -1 ||
                    this.destinationStopId == -1) {
                //ListView
                ArrayList<Object[]> resultsList = new ArrayList<>();
                CustomListAdapter adapter = new CustomListAdapter(getActivity(), resultsList);
                listView.setAdapter(adapter);
                Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_SHORT).show();

            } else {
                // The task gets the mode key from column [0], not the label, and reports back
                // through the Handler below.
                searchingDialog.show();

                //Make the enquiries
                new TravelEnquiriesTask(getActivity(), this.originStopId,
                        this.destinationStopId, this.routeModes.get(this.routeMode)[0],
                        new Handler(new Handler.Callback() {
                            // A Handler built on the main thread with a callback delivers its
                            // messages on that thread, so this callback may touch the dialog and
                            // the ListView.
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    // msg.obj is the row list the task posted from onPostExecute;
                                    // each row follows the layout documented on
                                    // TravelEnquiriesTask.
                                    ArrayList<Object[]> resultsList = (ArrayList<Object[]>) msg.obj;
                                    // Dismissed before the adapter is built so the dialog closes
                                    // whether rows or the empty toast follow.
                                    searchingDialog.dismiss();
                                    CustomListAdapter adapter = new CustomListAdapter(getActivity(),
                                            resultsList);
                                    listView.setAdapter(adapter);
                                    if (resultsList.size() < 1) {
                                        Toast.makeText(getActivity(), R.string.no_data_found,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // The non-cancelable dialog would otherwise stay on screen if
                                    // building the list throws.
                                    searchingDialog.dismiss();
                                    e.printStackTrace();
                                }
                                // Returning true marks the message as handled by this callback.
                                return true;
                            }
                        })).execute();
            }
        }
    }

    /**
     * Any selection change empties the result list, the same way a stop change does.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Clear/Update the List View
        ArrayList<Object[]> resultsList = new ArrayList<>();
        CustomListAdapter adapter = new CustomListAdapter(getActivity(), resultsList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not kept by this fragment.
        mListener = null;
    }

    /**
     * Non-static inner class so getView can call the fragment's getActivity, getString and
     * startActivity; each list item is an Object[] row produced by TravelEnquiriesTask.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Object[]> list;

        public CustomListAdapter(Context context, ArrayList<Object[]> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // An empty list gives zero rows, which is what the clearing code elsewhere relies on.
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated from the layout on each call, with parent passed only for
            // layout parameters.
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listItemView = inflater.inflate(R.layout.listview_item_travel_enquiries,
                    parent,
                    false);
            Object[] data = (Object[]) getItem(position);
            // The application's locale decides which language each stop and route name is shown
            // in.
            final Locale locale = ((MainApplication)getActivity().getApplication()).getLocale();
            LinearLayout ll_route = listItemView.findViewById(R.id.ll_route);
            TextView tv_fromStop = listItemView.findViewById(R.id.tv_fromStop);
            TextView tv_routeNo = listItemView.findViewById(R.id.tv_routeNo);
            TextView tv_routeName = listItemView.findViewById(R.id.tv_routeName);
            TextView tv_routeDescription = listItemView.findViewById(R.id.tv_routeDescription);
            LinearLayout ll_route2 = listItemView.findViewById(R.id.ll_route2);
            TextView tv_interchangeStop = listItemView.findViewById(R.id.tv_interchangeStop);
            TextView tv_routeNo2 = listItemView.findViewById(R.id.tv_routeNo2);
            TextView tv_routeName2 = listItemView.findViewById(R.id.tv_routeName2);
            TextView tv_routeDescription2 = listItemView.findViewById(R.id.tv_routeDescription2);
            TextView tv_toStop = listItemView.findViewById(R.id.tv_toStop);
            // Slot 0 picks the layout: 0 is a direct row with 7 slots, any other value is read as
            // a transfer row with 12 slots.
            if ((Integer) data[0] == 0) { //Option 0
                final Stop stop = (Stop) data[1];
                final double stopDistance = (double) data[2];
                final Route route = (Route) data[3];
                final int stopCount = (int) data[4];
                final Stop toStop = (Stop) data[5];
                final double toStopDistance = (double) data[6];

                tv_fromStop.setText(getString(R.string.get_on_at,
                        stop.getStopName(locale)));

                tv_routeNo.setText(route.getRouteNo());
                tv_routeName.setText(route.getRouteName(locale));
                tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
                tv_routeDescription.setText(route.getRouteDescription(locale));
                // Tapping the route block or the alight label opens RouteInformationActivity for
                // this route, with one-element arrays holding the boarding and alighting stop ids.
                ll_route.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                RouteInformationActivity.class);
                        intent.putExtra("routeId", route.getRouteId());
                        intent.putExtra("originStopIds", new int[]{stop.getStopId()});
                        intent.putExtra("destinationStopIds", new int[]{toStop.getStopId()});
                        startActivity(intent);
                    }
                });

                tv_toStop.setText(getString(R.string.get_off_at,
                        toStop.getStopName(locale)));
                tv_toStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                RouteInformationActivity.class);
                        intent.putExtra("routeId", route.getRouteId());
                        intent.putExtra("originStopIds", new int[]{stop.getStopId()});
                        intent.putExtra("destinationStopIds", new int[]{toStop.getStopId()});
                        startActivity(intent);
                    }
                });

                // Direct journeys have no second leg, so that block is hidden.
                ll_route2.setVisibility(View.GONE);

            } else { //Option 1
                final Stop stop = (Stop) data[1];
                final double stopDistance = (double) data[2];
                final Route route = (Route) data[3];
                final int stopCount = (int) data[4];

                // The first leg's alighting stop and the second leg's boarding stop can differ;
                // slot 6 holds the walking distance between them.
                final Stop interchangeStop = (Stop) data[5]; //Alight's Stop (Route)
                final double interchangeStopDistance = (double) data[6];
                final Stop stop2 = (Stop) data[7]; //Board's Stop (Route2)
                final Route route2 = (Route) data[8];
                final int stopCount2 = (int) data[9];
                final Stop toStop = (Stop) data[10]; //Alight's Stop (Route2)
                final double toStopDistance = (double) data[11];

                tv_fromStop.setText(getString(R.string.get_on_at,
                        stop.getStopName(locale)));

                tv_routeNo.setText(route.getRouteNo());
                tv_routeName.setText(route.getRouteName(locale));
                tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
                tv_routeDescription.setText(route.getRouteDescription(locale));
                // The first leg runs from the boarding stop to interchangeStop, so that is the
                // destination passed for this route.
                ll_route.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                RouteInformationActivity.class);
                        intent.putExtra("routeId", route.getRouteId());
                        intent.putExtra("originStopIds", new int[]{stop.getStopId()});
                        intent.putExtra("destinationStopIds", new int[]{interchangeStop.getStopId()});
                        startActivity(intent);
                    }
                });

                ll_route2.setVisibility(View.VISIBLE);
                // The interchange label names stop2, the stop where the second route is boarded,
                // not where the first route is left.
                tv_interchangeStop.setText(String.format(getString(R.string.interchange_at),
                        stop2.getStopName(locale)));

                tv_routeNo2.setText(route2.getRouteNo());
                tv_routeName2.setText(route2.getRouteName(locale));
                tv_routeName2.setContentDescription(route2.getRouteNameSpeak(locale));
                tv_routeDescription2.setText(route2.getRouteDescription(locale));
                // The second leg block and the final alight label both open route2 from stop2 to
                // toStop.
                ll_route2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                RouteInformationActivity.class);
                        intent.putExtra("routeId", route2.getRouteId());
                        intent.putExtra("originStopIds", new int[]{stop2.getStopId()});
                        intent.putExtra("destinationStopIds", new int[]{toStop.getStopId()});
                        startActivity(intent);
                    }
                });

                tv_toStop.setText(getString(R.string.get_off_at,
                        toStop.getStopName(locale)));
                tv_toStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                RouteInformationActivity.class);
                        intent.putExtra("routeId", route2.getRouteId());
                        intent.putExtra("originStopIds", new int[]{stop2.getStopId()});
                        intent.putExtra("destinationStopIds", new int[]{toStop.getStopId()});
                        startActivity(intent);
                    }
                });
            }

            return listItemView;
        }
    }

    /**
     * Both are assigned in onCreate by activityResultLauncher and used by the two stop buttons.
     */
    private ActivityResultLauncher<Intent> originActivityResultLauncher;
    private ActivityResultLauncher<Intent> destinationActivityResultLauncher;

    /**
     * Registers one callback per stop button; the two differ only in which id field and which
     * button they update.
     */
    public void activityResultLauncher() {
        this.originActivityResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Any other result code, such as the picker being closed with back, leaves the
                    // current id and label unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        //There are no request codes
                        Intent data = result.getData();
                        // If the result lacks a "stopId" extra, the current origin id is kept as
                        // the default.
                        this.originStopId = data.getIntExtra("stopId", this.originStopId);
                        //Update location label's and button's text
                        final Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
                        // The chosen stop is read back from the stop database to show its name in
                        // the current locale.
                        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                        Stop stop = stopDatabaseHelper.get(this.originStopId);

                        btn_origin.setText(stop.getStopName(locale));

                        //Clear/Update the List View
                        ArrayList<Object[]> resultsList = new ArrayList<>();
                        // A new origin invalidates the shown journeys, so the list is emptied.
                        CustomListAdapter adapter = new CustomListAdapter(getActivity(), resultsList);
                        listView.setAdapter(adapter);
                    }
                });

        this.destinationActivityResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        //There are no request codes
                        Intent data = result.getData();
                        // Same rule as the origin: a missing extra keeps the current destination
                        // id.
                        this.destinationStopId = data.getIntExtra(
                                "stopId", this.destinationStopId);
                        //Update location label's and button's text
                        final Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
                        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                        // Looks up the picked stop to show its localized name on the destination
                        // button.
                        Stop stop = stopDatabaseHelper.get(this.destinationStopId);

                        btn_destination.setText(stop.getStopName(locale));
                        //Clear/Update
                        ArrayList<Object[]> resultsList = new ArrayList<>();
                        CustomListAdapter adapter = new CustomListAdapter(getActivity(), resultsList);
                        listView.setAdapter(adapter);
                    }
                });

    }

    /**
     * Runs the search off the main thread and hands the sorted rows back through the handler. Each
     * row is an Object[] whose slot 0 is the option. Option 0 rows hold 7 slots: board stop, walk
     * distance, route, stopCount, alight stop, walk distance. Option 1 rows hold 12 slots, with a
     * second leg in slots 7 to 11.
     */
    private static class TravelEnquiriesTask extends AsyncTask<Void, Void, ArrayList<Object[]>> {
        /**
         * All values are captured at construction, so later changes in the fragment do not affect
         * a running search.
         */
        private Context context;
        private int originStopId;
        private int destinationStopId;
        private String routeMode;
        private Handler handler;

        private TravelEnquiriesTask(Context context, int originStopId, int destinationStopId,
                                    String routeMode, Handler handler) {
            this.context = context;
            this.originStopId = originStopId;
            this.destinationStopId = destinationStopId;
            this.routeMode = routeMode;
            this.handler = handler;
        }

        /**
         * Runs on a worker thread: expands both stops to nearby candidates, queries direct then
         * transfer journeys, keeps the shortest-walk row per route or route pair, and sorts before
         * returning.
         */
        @Override
        protected ArrayList<Object[]> doInBackground(Void... voids) {
            // Both helpers stay open for the whole search and are closed after sorting.
            RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);


            // All stops are loaded once and reused for name matching and for every nearby-stop
            // search.
            List<Stop> allStops = stopDatabaseHelper.getAll();

            // These two stops are the reference points for every walking distance computed below.
            Stop originStop = stopDatabaseHelper.get(originStopId);
            Stop destinationStop = stopDatabaseHelper.get(destinationStopId);

            //Find out the get-on stops and get-off stops after searching by stop names
            List<Stop> stops_origin = new ArrayList<>();
            List<Stop> stops_destination = new ArrayList<>();
            //Find out identical names
            for (int i = 0; i < allStops.size(); i++) {
                // Each stop whose getStopName_C equals the origin's joins stops_origin, and
                // likewise for the destination, in a single pass; e.g. three stops sharing the
                // origin's name give three seeds for the nearby search.
                if (allStops.get(i).getStopName_C().equals(originStop.getStopName_C())) {
                    stops_origin.add(allStops.get(i));
                }
                if (allStops.get(i).getStopName_C().equals(destinationStop.getStopName_C())) {
                    stops_destination.add(allStops.get(i));
                }
            }

            //Find out the nearest stops from Origin and Destination location
            List<Stop> nearestStops_origin = new ArrayList<>();
            List<Stop> nearestStops_destination = new ArrayList<>();
            //Origin
            for (int i = 0; i < stops_origin.size(); i++) {
                // For each same-name seed, the stops GeoHelper.getNearStops returns around its
                // coordinates are merged into one candidate list.
                List<Stop> nearestStops = GeoHelper.getNearStops(
                        allStops, stops_origin.get(i).getLatitude(),
                        stops_origin.get(i).getLongitude());
                for (int j = 0; j < nearestStops.size(); j++) {
                    // Deduplicates by stop id with a linear scan, so each candidate appears once,
                    // in order of first appearance.
                    boolean found = false;
                    for (int k = 0; k < nearestStops_origin.size(); k++) {
                        //If the nearest stop from the stop is already included, skip
                        if (nearestStops.get(j).getStopId() ==
                                nearestStops_origin.get(k).getStopId()) {
                            found = true;
                            break;
                        }
                    }
                    //If not, the add it to the nearest stops list
                    if (!found) {
                        nearestStops_origin.add(nearestStops.get(j));
                    }
                }
            }
            //Destination
            for (int i = 0; i < stops_destination.size(); i++) {
                // Same merge as for the origin, around each stop sharing the destination's name.
                List<Stop> nearestStops = GeoHelper.getNearStops(
                        allStops, stops_destination.get(i).getLatitude(),
                        stops_destination.get(i).getLongitude());
                for (int j = 0; j < nearestStops.size(); j++) {
                    boolean found = false;
                    for (int k = 0; k < nearestStops_destination.size(); k++) {
                        //If the nearest stop from the stop is already included, skip
                        if (nearestStops.get(j).getStopId() ==
                                nearestStops_destination.get(k).getStopId()) {
                            found = true;
                            break;
                        }
                    }
                    //If not, the add it to the nearest stops list
                    if (!found) {
                        nearestStops_destination.add(nearestStops.get(j));
                    }
                }
            }

            //Go through the origin and destination stops and search for possible travel plans...
            ArrayList<Object[]> resultsList = new ArrayList<>();
            //Option 0: By 1 Route Only
            //Origin + Destination
            for (int i = 0; i < nearestStops_origin.size(); i++) {
                for (int j = 0; j < nearestStops_destination.size(); j++) {
                    List<Object[]> results = routeDatabaseHelper.travelEnquiries_0(
                            nearestStops_origin.get(i).getStopId(),
                            nearestStops_destination.get(j).getStopId(),
                            this.routeMode);
                    //Add the new results - Route with lowest distance of accessing the origin and
                    //destination stops
                    for (int k = 0; k < results.size(); k++) {
                        // Row layout as cast here: [0] board stop id, [1] route id, [2] stopCount,
                        // [3] alight stop id.
                        Stop stop = stopDatabaseHelper.get((int) results.get(k)[0]);
                        // Walking distance is measured from the selected origin stop, not from the
                        // nearby candidate that produced the query.
                        double distance = GeoHelper.calculateDistance(
                                originStop.getLatitude(),
                                originStop.getLongitude(),
                                stop.getLatitude(), stop.getLongitude());

                        // The query row is read as: [0] board stop id, [1] route id, [2] stop
                        // count, [3] alight stop id.
                        Route route = routeDatabaseHelper.get((int) results.get(k)[1]);
                        int stopCount = (int) results.get(k)[2];
                        Stop toStop = stopDatabaseHelper.get((int) results.get(k)[3]);
                        // Walking distance from the alighting stop to the selected destination,
                        // stored in slot 6.
                        double toDistance = GeoHelper.calculateDistance(
                                toStop.getLatitude(), toStop.getLongitude(),
                                destinationStop.getLatitude(), destinationStop.getLongitude());
                        //option, boarding's stop, distance, route, stopCount, alighting's stop,
                        //distance
                        Object[] result = new Object[]{
                                0, stop, distance, route, stopCount, toStop, toDistance};

                        //Only the shortest-distance route will be store for the same route with
                        //different stops
                        double originToDestinationDistance = (double) result[2] + (double) result[6];
                        // Rows are keyed by route id; the score is walk to board plus walk from
                        // alight, e.g. 120 + 80 = 200 replaces an existing 150 + 90 = 240, while
                        // an equal score keeps the existing row because the test is strict.
                        boolean added = false;
                        for (int l = 0; l < resultsList.size(); l++) {
                            Route route2 = (Route) resultsList.get(l)[3]; //Route of result
                            //If the same route is found...
                            if (route2.getRouteId() == route.getRouteId()) {
                                // During this phase resultsList holds only direct rows, so slot 3
                                // is the single route of each.
                                added = true;
                                //Check and replace the result with lowest distance
                                double originToDestinationDistance2 =
                                        (double) resultsList.get(l)[2] +
                                                (double) resultsList.get(l)[6];
                                if (originToDestinationDistance2 > originToDestinationDistance) {
                                    resultsList.set(l, result);
                                }
                                break;
                            }
                        }
                        // First row seen for this route, so it is appended.
                        if (!added) {
                            //Ready to add record
                            resultsList.add(result);
                        }
                    }
                }
            }
            //Check if all routes are special routes
            boolean specialRoutesOnly = true;
            // Starts true and stays true for an empty list, since the loop does not run; the next
            // condition therefore covers both no results and only special routes.
            for (int i = 0; i < resultsList.size(); i++) {
                Route route = (Route) resultsList.get(i)[3];
                if (!route.isSpecialRoute()) {
                    specialRoutesOnly = false;
                    break;
                }
            }

            //Option 1: By 2 Routes (One Transfer at One of the Nearest 'Transfer' Stop)
            //Only going to calculate when there is no results or only special routes available
            if (resultsList.size() < 1 || specialRoutesOnly) {
                // Transfer rows are appended next to any direct rows, so when only special direct
                // routes exist the list ends up with both kinds.
                for (int i = 0; i < nearestStops_origin.size(); i++) {
                    for (int j = 0; j < nearestStops_destination.size(); j++) {
                        // The transfer query row is read as: [0] first board stop, [1] first
                        // route, [2] its stop count, [3] first alight stop, [4] second board stop,
                        // [5] second route, [6] its stop count, [7] final alight stop.
                        List<Object[]> results = routeDatabaseHelper.travelEnquiries_1(
                                nearestStops_origin.get(i).getStopId(),
                                nearestStops_destination.get(j).getStopId(),
                                this.routeMode);
                        //Add the new results - Route with lowest distance of accessing the origin and
                        //destination stops
                        for (int k = 0; k < results.size(); k++) {
                            //Get-on stop in Route 1
                            Stop stop1 = stopDatabaseHelper.get((int) results.get(k)[0]);
                            // Walk from the selected origin to the first boarding stop, stored in
                            // slot 2.
                            double stop1Distance = GeoHelper.calculateDistance(
                                    originStop.getLatitude(),
                                    originStop.getLongitude(),
                                    stop1.getLatitude(), stop1.getLongitude());
                            //Route 1
                            Route route1 = routeDatabaseHelper.get((int) results.get(k)[1]);
                            int route1StopCount = (int) results.get(k)[2];
                            //Alight-Stop in Route 1
                            Stop toStop1 = stopDatabaseHelper.get((int) results.get(k)[3]);
                            //Get-on stop in Route 2
                            Stop fromStop2 = stopDatabaseHelper.get((int) results.get(k)[4]);
                            // For transfer rows slot 6 holds the walk between the two interchange
                            // stops, not a walk to the destination.
                            double toStopDistance1 = GeoHelper.calculateDistance(
                                    toStop1.getLatitude(), toStop1.getLongitude(),
                                    fromStop2.getLatitude(), fromStop2.getLongitude());
                            //Route 2
                            Route route2 = routeDatabaseHelper.get((int) results.get(k)[5]);
                            int route2StopCount = (int) results.get(k)[6];
                            //Alight Stop in Route 2
                            Stop toStop2 = stopDatabaseHelper.get((int) results.get(k)[7]);
                            // Walk from the final alighting stop to the selected destination,
                            // stored in slot 11.
                            double toStopDistance2 = GeoHelper.calculateDistance(
                                    toStop2.getLatitude(), toStop2.getLongitude(),
                                    destinationStop.getLatitude(), destinationStop.getLongitude());
                            //option, boarding's stop, distance, route, stopCount,
                            //alighting's stop, distance, 2nd boarding's stop, route, stopCount,
                            //alighting's stop, distance
                            Object[] result = new Object[]{
                                    1, stop1, stop1Distance, route1, route1StopCount,
                                    toStop1, toStopDistance1, fromStop2, route2, route2StopCount,
                                    toStop2, toStopDistance2};

                            //Only the shortest-distance route will be store for the same route with
                            //different stops
                            double originToDestinationDistance = (double) result[2] +
                                    (double) result[6] + (double) result[11];
                            // The score adds all three walks, e.g. 100 + 50 + 200 = 350; a lower
                            // score replaces the stored row for the same route pair.
                            boolean added = false;
                            for (int l = 0; l < resultsList.size(); l++) {
                                // The option test comes first, so the short-circuit keeps slot 8
                                // from being read on 7-slot direct rows.
                                int option = (int) resultsList.get(l)[0]; //Options of result
                                Route route1_ = (Route) resultsList.get(l)[3]; //Route of result
                                //Options 1, Same Routes, Same Routes2
                                if (option == 1 && route1_.getRouteId() == route1.getRouteId()
                                        && ((Route) resultsList.get(l)[8]).getRouteId() == route2.getRouteId()) {
                                    // Rows match only when both the first and second route ids
                                    // agree; a different pair gets its own row.
                                    added = true;
                                    //Check and replace the result with lowest distance
                                    double originToDestinationDistance2 =
                                            (double) resultsList.get(l)[2] +
                                                    (double) resultsList.get(l)[6] +
                                                    (double) resultsList.get(l)[11];
                                    // A strictly lower total walk wins, so ties keep the earlier
                                    // row.
                                    if (originToDestinationDistance2 > originToDestinationDistance) {
                                        resultsList.set(l, result);
                                    }
                                    break;
                                }
                            }
                            // First row for this route pair, so it is appended.
                            if (!added) {
                                //Ready to add record
                                resultsList.add(result);
                            }
                        }
                    }
                }
            }

            //Sort the resultsList
            //Step 1: By Options
            //1.1: Priority to Option 0 - By 1 Route
            //1.1.1: If more than 1 routes to select, priority to the non-special route.
            //1.2: Priority to Option 1 - By 2 Routes
            //1.2.1: For both Routes - priority to the non-special route, and then select the least of
            //       the number of special routes
            Collections.sort(resultsList, new Comparator<Object[]>() {
                // Orders by option (direct before transfer), then among direct rows a non-special
                // route before a special one, then among transfer rows fewer special routes first;
                // e.g. counts 1 and 0 return 1, placing t1 after t2.
                @Override
                public int compare(Object[] t1, Object[] t2) {
                    int o1 = (int) t1[0];
                    int o2 = (int) t2[0];
                    if (o1 < o2) {
                        return -1;
                    } else if (o1 > o2) {
                        return  1;
                    } else { //Same options: Option 0, Option 1
                        // Two direct rows with the same special flag fall through to 0.
                        if (o1 == 0) { //Priority to the non-special route
                            Route route1 = (Route) t1[3];
                            Route route2 = (Route) t2[3];
                            if (route1.isSpecialRoute() && !route2.isSpecialRoute()) {
                                return 1;
                            } else if (!route1.isSpecialRoute() && route2.isSpecialRoute()) {
                                return -1;
                            }
                        } else { //Priority to non-special routes and least number of special routes
                            Route route1a = (Route) t1[3];
                            Route route1b = (Route) t1[8];
                            Route route2a = (Route) t2[3];
                            Route route2b = (Route) t2[8];
                            // Counts special routes over both legs, from 0 to 2, for each row.
                            int specialRoutes1 = 0;
                            if (route1a.isSpecialRoute()) {
                                specialRoutes1++;
                            }
                            if (route1b.isSpecialRoute()) {
                                specialRoutes1++;
                            } //If equals 2, then both routes are special routes
                            int specialRoutes2 = 0;
                            if (route2a.isSpecialRoute()) {
                                specialRoutes2++;
                            }
                            if (route2b.isSpecialRoute()) {
                                specialRoutes2++;
                            } //If equals 2, then both routes are special routes
                            if (specialRoutes1 > specialRoutes2) { //More is inferior
                                return 1 ;
                            } else if (specialRoutes1 < specialRoutes2) {
                                return -1;
                            }
                        }
                    }
                    // Equal rows keep their insertion order because Collections.sort is stable.
                    return 0;
                }
            });

            // The rows already hold loaded Stop and Route objects, so the helpers can be closed
            // before returning.
            routeDatabaseHelper.close();
            stopDatabaseHelper.close();

            return resultsList;
        }

        /**
         * Runs on the UI thread after the search and forwards the list through the handler to the
         * fragment's callback.
         */
        @Override
        protected void onPostExecute(ArrayList<Object[]> resultList) {
            super.onPostExecute(resultList);
            // The list rides in obj; the callback casts it back to ArrayList<Object[]>.
            Message msg = new Message();
            msg.obj = resultList;
            this.handler.sendMessage(msg);
        }

    }

    /**
     * Hosts must implement this; onAttach enforces it and keeps the reference in mListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
