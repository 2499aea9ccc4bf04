/*
 * Shows one route's header, its stops in order with fares, and a banner of server short messages.
 * onCreateView reads the route and its stops from local databases and builds one Object[] row per
 * stop. Stops named in the host intent's stopIds and originStopIds are marked as boarding points
 * and those in destinationStopIds as alighting points, with fares and the observe-only flag taken
 * from RouteStopDatabaseHelper. It then sets the adapter, scrolls to the first marked stop after a
 * delay and calls loadRouteMessage, which reveals the banner only when some message has non-blank
 * content. Tapping a stop opens RouteStopInformationActivity with the route and stop ids.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteInformationStopListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private int routeId;
    private TextView tv_routeNo;
    private TextView tv_routeName;
    private TextView tv_remark;
    private TextView tv_routeMessage;
    private View ll_routeMessage;
    private OnFragmentInteractionListener mListener;

    public RouteInformationStopListFragment() {
        // Required empty public constructor
    }

    public static RouteInformationStopListFragment newInstance() {
        return new RouteInformationStopListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_information_stop_list, container, false);
        routeId = getActivity().getIntent().getIntExtra("routeId", -1);

        tv_routeNo = view.findViewById(R.id.tv_routeNo);
        tv_routeName = view.findViewById(R.id.tv_routeName);
        tv_remark = view.findViewById(R.id.tv_remark);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        tv_routeMessage = view.findViewById(R.id.tv_routeMessage);
        ll_routeMessage = view.findViewById(R.id.ll_routeMessage);

        RouteDatabaseHelper routeHelper = new RouteDatabaseHelper(getActivity());
        Route route = routeHelper.get(routeId);
        routeHelper.close();

        Locale locale = ((MainApplication)requireActivity().getApplication()).getLocale();
        tv_routeNo.setText(route.getRouteNo());
        tv_routeName.setText(route.getRouteName(locale));
        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
        // Trip time is turned into a String with + "" before it fills the journey_time format, so
        // that placeholder receives a String.
        tv_remark.setText(String.format(getString(R.string.journey_time), route.getTripTime() + ""));

        // Kept hidden until loadRouteMessage finds at least one non-blank message.
        ll_routeMessage.setVisibility(View.GONE);

        // A missing extra becomes an empty array, so the matching loops below simply find nothing
        // for it.
        int[] stopIds = getActivity().getIntent().getIntArrayExtra("stopIds");
        if (stopIds == null) {
            stopIds = new int [0];
        }
        int[] originStopIds = getActivity().getIntent().getIntArrayExtra("originStopIds");
        if (originStopIds == null) {
            originStopIds = new int [0];
        }
        int[] destinationStopIds = getActivity().getIntent().getIntArrayExtra("destinationStopIds");
        if (destinationStopIds == null) {
            destinationStopIds = new int [0];
        }

        StopDatabaseHelper stopHelper = new StopDatabaseHelper(getActivity());
        List<Stop> stops = stopHelper.getAll(routeId);
        stopHelper.close();

        ArrayList<Object[]> list = new ArrayList<>();

        // Index of the first stop, in route order, that any of the three id arrays marks; -1 when
        // none does, which skips the scroll.
        int scrollIndex = -1;

        for (int i = 0; i < stops.size(); ++i) {
            String contentDescription = "";
            int color = R.color.textColorPrimary;
            int icon = R.drawable.ic_stop;
            // The three loops run in this order and each match overwrites the one before, so a
            // stop in both originStopIds and destinationStopIds ends as a get-off stop in the
            // error colour with ic_get_off. Each loop stops at its first match, so duplicate ids
            // change nothing.
            for (int j = 0; j < stopIds.length; ++j) {
                if (stops.get(i).getStopId() == stopIds[j]) {
                    contentDescription = getResources().getString(R.string.contentDescription_get_on_stop);
                    color = R.color.colorBlue;
                    icon = R.drawable.ic_get_on;
                    if (scrollIndex==-1) {
                        scrollIndex = i;
                    }
                    break;
                }
            }
            for (int j = 0; j < originStopIds.length; ++j) {
                if (stops.get(i).getStopId() == originStopIds[j]) {
                    contentDescription = getResources().getString(R.string.contentDescription_get_on_stop);
                    color = R.color.colorBlue;
                    icon = R.drawable.ic_get_on;
                    if (scrollIndex==-1) {
                        scrollIndex = i;
                    }
                    break;
                }
            }
            for (int j = 0; j < destinationStopIds.length; ++j) {
                if (stops.get(i).getStopId() == destinationStopIds[j]) {
                    contentDescription = getResources().getString(R.string.contentDescription_get_off_stop);
                    color = R.color.md_theme_error;
                    icon = R.drawable.ic_get_off;
                    if (scrollIndex==-1) {
                        scrollIndex = i;
                    }
                    break;
                }
            }
            // One helper is opened and closed per stop, so building the list costs one route_stop
            // query for each stop of the route.
            RouteStopDatabaseHelper helper = new RouteStopDatabaseHelper(getActivity());
            RouteStop rs = helper.get(routeId, stops.get(i).getStopId());
            helper.close();
            // Row layout read by getView and onItemClick: 0 Stop, 1 colour resource, 2 icon
            // resource, 3 weekday fare, 4 holiday fare, 5 observe-only flag, 6 icon content
            // description.
            list.add(new Object[] {stops.get(i), color, icon, rs.getFare(), rs.getFareHoliday(), rs.isSomeDepartureObserveOnly(), contentDescription});
        }
        CustomListAdapter adapter = new CustomListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // A final copy is needed because the anonymous Runnable may only capture effectively final
        // locals, and scrollIndex is reassigned above.
        final int selectedPosition = scrollIndex;
        if (selectedPosition > -1) {
            // The selection is applied 500 ms later through the list view's queue rather than
            // straight after setAdapter.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(selectedPosition);
                }
            }, 500);
        }

        loadRouteMessage();

        return view;
    }

    private void loadRouteMessage() {
        try {
            JSONObject post = new JSONObject();
            Locale locale = ((MainApplication)requireActivity().getApplication()).getLocale();
            // Same mapping as the news list: zh with country HK sends tc, other zh sends sc,
            // anything else sends en.
            switch (locale.getLanguage()) {
                case "zh":
                    switch (locale.getCountry()) {
                        case "HK":
                            post.put("language", "tc");
                            break;
                        default:
                            post.put("language", "sc");
                    }
                    break;
                default:
                    post.put("language", "en");
            }
            post.put("routeId", routeId);
            new HttpTask(getActivity(), Config.SERVER_URL + "/api/passenger/route.php?action=listShortMessage", post, false, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject result = new JSONObject(msg.getData().getString("data"));

                        JSONArray messages = result.getJSONArray("messages");
                        // Shown text and spoken text are built side by side from the same
                        // messages; blank ones are skipped in both, and spoken entries are joined
                        // with no separator between them.
                        StringBuilder displayTexts = new StringBuilder();
                        StringBuilder contentDescription = new StringBuilder();
                        for (int i = 0; i < messages.length(); ++i) {
                            JSONObject message = messages.getJSONObject(i);
                            String content = message.getString("content");
                            if (!content.trim().isEmpty()) {
                                // Each kept message is preceded by ten spaces and a symbol, so
                                // messages A and B display as one string with a gap and the symbol
                                // before each.
                                displayTexts.append("          ").append("\uD83D\uDD09").append(" ").append(content);
                                contentDescription.append(getString(R.string.short_message)).append(": ").append(content);
                            }
                        }
                        // An empty list, all-blank messages or a parse failure leave the banner
                        // hidden as set in onCreateView.
                        if (!displayTexts.toString().trim().isEmpty()) {
                            tv_routeMessage.setText(displayTexts.toString());
                            tv_routeMessage.setSelected(true);
                            tv_routeMessage.setContentDescription(contentDescription.toString());
                            ll_routeMessage.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            })).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object[] data = (Object[]) listView.getAdapter().getItem(position);
        // Slot 0 of the row array holds the Stop, set in onCreateView.
        Stop stop = (Stop)data[0];
        int stopId = stop.getStopId();

        Intent intent = new Intent(getActivity(), RouteStopInformationActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("stopId", stopId);
        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class CustomListAdapter extends BaseAdapter {

        private final ArrayList<Object[]> list;

        private final Context context;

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
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_stop, parent, false);

            Object[] data = (Object[]) getItem(index);
            // The locale is read again for every row, so stop names follow the application's
            // current locale each time a row is built.
            Locale locale = ((MainApplication)requireActivity().getApplication()).getLocale();

            TextView tv_stopName = rowView.findViewById(R.id.tv_stopName);
            tv_stopName.setText(((Stop) data[0]).getStopName(locale));
            // A true flag in slot 5 appends the bracketed some_departure_observe_only label to the
            // stop name.
            if ((boolean)data[5]) {
                tv_stopName.setText(tv_stopName.getText() + " [" + getString(R.string.some_departure_observe_only) + "]");
            }
            // Slot 1 is a colour resource id, resolved here through the fragment's resources.
            tv_stopName.setTextColor(getResources().getColor((Integer)data[1]));

            ImageView iv_action = rowView.findViewById(R.id.iv_action);
            iv_action.setImageResource((Integer)data[2]);
            iv_action.setContentDescription((String)data[6]);
            if ((Integer)data[2] == 0) {
                iv_action.setVisibility(View.GONE);
            }

            TextView tv_fare = rowView.findViewById(R.id.tv_fare);
            // Only positive fares are shown, so 0 and the -1 from the id-only RouteStop
            // constructor print nothing. Weekday 5.5 and holiday 6 give "label: $5.5, label:
            // $6.0", since floats print through Float.toString; with one positive value no comma
            // is added.
            String fare = "";
            if ((float)data[3] > 0f) {
                fare += getString(R.string.fare_weekday) + ": $" + data[3];
            }
            if ((float)data[4] > 0f) {
                if (!fare.isEmpty()) {
                    fare += ", ";
                }
                fare += getString(R.string.fare_holiday) + ": $" + data[4];
            }
            tv_fare.setText(fare);
            // replaceAll takes a regular expression, so the dollar sign is escaped; each $ becomes
            // the hk_dollar word for the spoken version.
            tv_fare.setContentDescription(fare.replaceAll("\\$", getString(R.string.hk_dollar)));

            return rowView;
        }
    }
}
