/*
 * Shows one route's details and its ordered stop list, marking the stops a journey boards at or
 * leaves from. The route id and three stop-id arrays come from the hosting activity's intent. The
 * route header comes from RouteDatabaseHelper, the stops from StopDatabaseHelper and each stop's
 * fares from RouteStopDatabaseHelper. Each stop becomes an Object[] row whose slot order is shared
 * by the building loop, CustomListAdapter.getView and onItemClick. After the adapter is set, the
 * list scrolls to the first marked stop, and tapping a row opens RouteStopInformationActivity for
 * that route and stop.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RouteInformationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RouteInformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RouteInformationFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach; this fragment never calls it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Route whose details are shown. It is read from the intent in onCreateView and forwarded by
     * onItemClick, and it is -1 when the extra is missing.
     */
    private int routeId;

    private TextView tv_routeNo;
    private TextView tv_routeName;
    private TextView tv_remark;
    private ListView listView;

    public RouteInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RouteInformationFragment.
     */
    public static RouteInformationFragment newInstance() {
        return new RouteInformationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route_information, container, false);

        // Read before any database lookup, because the route, its stops and every fare row are
        // keyed by this id.
        routeId = getActivity().getIntent().getIntExtra("routeId", -1);
        tv_routeNo = view.findViewById(R.id.tv_routeNo);
        tv_routeName = view.findViewById(R.id.tv_routeName);
        tv_remark = view.findViewById(R.id.tv_remark);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(getActivity());
        Route route = routeDatabaseHelper.get(routeId);
        // The helper is closed right after the single lookup; everything below uses the returned
        // Route object.
        routeDatabaseHelper.close();
        Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
        tv_routeNo.setText(route.getRouteNo());
        tv_routeName.setText(route.getRouteName(locale));
        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
        // The trip time is turned into text by concatenation and put into the journey_time format
        // string.
        tv_remark.setText(String.format(getString(R.string.journey_time), route.getTripTime() + ""));

        int[] activeStopIds = getActivity().getIntent().getIntArrayExtra("stopIds");
        // Missing extras become empty arrays, so the matching loops below find nothing instead of
        // failing on null.
        if (activeStopIds == null) activeStopIds = new int[0];
        int[] originStopIds = getActivity().getIntent().getIntArrayExtra("originStopIds");
        if (originStopIds == null) originStopIds = new int[0];
        int[] destinationStopIds = getActivity().getIntent().getIntArrayExtra("destinationStopIds");
        if (destinationStopIds == null) destinationStopIds = new int[0];

        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
        List<Stop> stops = stopDatabaseHelper.getAll(routeId);
        stopDatabaseHelper.close();
        ArrayList<Object[]> dataList = new ArrayList<>();
        // Index of the first stop, in route order, that matches any of the three arrays. It stays
        // -1 when none match, and then the scroll below is skipped.
        int interchangeStopIndex = -1;
        for (int i = 0; i < stops.size(); i++) {
            int textColour = Color.BLACK;
            int imageId = R.drawable.ic_stop_search;
            // Unmatched stops keep black text, the search icon and an empty content description.
            String contentDescription = "";
            // The three loops run in order and each match overwrites the style set before it, so
            // the destination style wins. A stop id present in both stopIds and destinationStopIds
            // ends up red with the get-off icon and description.
            for (int j = 0; j < activeStopIds.length; j++) {
                if (stops.get(i).getStopId() == activeStopIds[j]) {
                    textColour = Color.BLUE;
                    imageId = R.drawable.ic_get_on;
                    contentDescription = getResources().getString(R.string.contentDescription_get_on_stop);
                    if (interchangeStopIndex == -1) interchangeStopIndex = i;
                    break;
                }
            }
            for (int j = 0; j < originStopIds.length; j++) {
                if (stops.get(i).getStopId() == originStopIds[j]) {
                    textColour = Color.BLUE;
                    imageId = R.drawable.ic_get_on;
                    contentDescription = getResources().getString(R.string.contentDescription_get_on_stop);
                    if (interchangeStopIndex == -1) interchangeStopIndex = i;
                    break;
                }
            }
            for (int j = 0; j < destinationStopIds.length; j++) {
                if (stops.get(i).getStopId() == destinationStopIds[j]) {
                    textColour = Color.RED;
                    imageId = R.drawable.ic_get_off;
                    contentDescription = getResources().getString(R.string.contentDescription_get_off_stop);
                    if (interchangeStopIndex == -1) interchangeStopIndex = i;
                    break;
                }
            }

            // Each stop's fares and observe-only flag come from a separate lookup keyed by route
            // id and stop id. The helper is opened and closed for each stop.
            RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(getActivity());
            RouteStop routeStop = routeStopDatabaseHelper.get(routeId, stops.get(i).getStopId());
            routeStopDatabaseHelper.close();
            // Row slots are: 0 Stop, 1 text colour, 2 icon resource, 3 weekday fare, 4 holiday
            // fare, 5 some-departure-observe-only flag, 6 icon content description. getView and
            // onItemClick read them by these indices.
            dataList.add(new Object[] {stops.get(i), textColour, imageId, routeStop.getFare(), routeStop.getFareHoliday(), routeStop.isSomeDepartureObserveOnly(), contentDescription});
        }

        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), dataList);
        listView.setAdapter(customListAdapter);
        if (interchangeStopIndex > -1) {
            // Copied to a final local so the anonymous Runnable can capture it.
            final int position = interchangeStopIndex;
            // The selection is posted to the list with a 500 ms delay instead of being applied
            // straight after setAdapter. For example, if the third stop is the first marked one,
            // position 2 is selected.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            }, 500);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at once with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * Callback for when an item has been selected.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long l) {
        // Rows are the Object[] arrays built in onCreateView, so slot 0 holds the Stop.
        Object[] rowObjects = (Object[]) listView.getAdapter().getItem(position);
        Stop stop = (Stop) rowObjects[0];

        Intent intent = new Intent(getActivity(), RouteStopInformationActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("stopId", stop.getStopId());
        startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Adapter over the Object[] rows. getItem returns the whole row, and getItemId returns 0 for
     * every position.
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
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_stop, viewGroup, false);

            Object[] rowObjects = (Object[]) getItem(position);
            Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
            TextView tv_stopName = rowView.findViewById(R.id.tv_stopName);
            tv_stopName.setText(((Stop) rowObjects[0]).getStopName(locale));
            // Slot 5 is unboxed. When it is true, the localized observe-only note is appended in
            // brackets after the stop name.
            if ((Boolean) rowObjects[5] == true) { //Some departure observe only
                tv_stopName.setText(tv_stopName.getText() + " [" + getString(R.string.some_departure_observe_only) + "]");
            }
            tv_stopName.setTextColor((Integer) rowObjects[1]);

            ImageView iv_action = rowView.findViewById(R.id.iv_action);
            iv_action.setImageResource((Integer) rowObjects[2]);
            iv_action.setContentDescription((String) rowObjects[6]);
            // An icon resource id of 0 hides the image view entirely instead of leaving an empty
            // image.
            if ((Integer) rowObjects[2] == 0) {
                iv_action.setVisibility(View.GONE);
            }

            TextView tv_fare = rowView.findViewById(R.id.tv_fare);
            String farePrompt = "";
            // Only positive fares are shown, weekday first and then holiday, joined by ", ". With
            // a weekday fare of 4.5 and a holiday fare of 0, the text is the weekday label
            // followed by ": $4.5". When both fares are zero, the text is empty.
            if ((Float) rowObjects[3] > 0) farePrompt += getString(R.string.fare_weekday) + ": $" + rowObjects[3];
            if ((Float) rowObjects[4] > 0) {
                if (!farePrompt.equals("")) farePrompt += ", ";
                farePrompt += getString(R.string.fare_holiday) + ": $" + rowObjects[4];
            }
            tv_fare.setText(farePrompt);
            // replaceAll takes a regular expression, so the dollar sign is escaped. Every "$"
            // becomes the hk_dollar string in the spoken description.
            String contentDescription = farePrompt.replaceAll("\\$", getString(R.string.hk_dollar));
            tv_fare.setContentDescription(contentDescription);

            return rowView;
        }
    }
}
