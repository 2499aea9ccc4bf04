/*
 * Shows on-demand service routes below fixed rows and starts the history, login or booking screens
 * from taps. onCreateView installs an adapter over an empty list. loadRoutes then fetches the
 * routes, refills that same list in place and notifies the adapter. Adapter positions are 0 and 2
 * for section headers, 1 for booking history, and 3 onward for routes, offset by 3. Route taps go
 * through a launcher registered in onCreate. On RESULT_OK with data, its callback opens the
 * booking detail screen for the returned bookingId.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnDemandServiceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the fragment
     * reaches the started state.
     */
    private ActivityResultLauncher<Intent> bookingActivityResultLauncher;

    public OnDemandServiceFragment() {
    }

    public static OnDemandServiceFragment newInstance() {
        return new OnDemandServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivityResultLauncher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_on_demand_service, container, false);
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Until the reply arrives, the list shows only the three fixed rows, since getCount is the
        // route count plus 3.
        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), new ArrayList<Route>());
        listView.setAdapter(customListAdapter);
        // Called from onCreateView, so routes are fetched again each time the view is recreated.
        loadRoutes();
        return rootView;
    }

    private void setupActivityResultLauncher() {
        bookingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Intent intent = new Intent(getActivity(), OnDemandServiceBookingDetailActivity.class);
                        // A missing extra yields -1, which is passed on to the detail screen
                        // unchanged.
                        int bookingId = data.getIntExtra("bookingId", -1);
                        intent.putExtra("bookingId", bookingId);
                        startActivity(intent);
                    }
                }
            }
        );
    }

    private void loadRoutes() {
        JSONObject kcbhData = new JSONObject();
        Handler kcbhResponseHandler = new Handler(msg -> {
            try {
                JSONObject data = new JSONObject(msg.getData().getString("data"));
                // Takes the adapter's own list and edits it in place, so the adapter keeps the
                // same list object and only needs notifyDataSetChanged.
                ArrayList<Route> routes = ((CustomListAdapter) listView.getAdapter()).list;
                // Clearing first keeps repeated loads from duplicating routes. If parsing fails
                // partway, the routes added before the failure stay and the rest are dropped.
                routes.clear();
                JSONArray jsonArray = data.getJSONArray("routes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only id, number, names and descriptions come from the reply. The remaining
                    // arguments are fixed values ("", "", "", 0, 0f, false, true) whose meaning is
                    // defined by Route.
                    Route route = new Route(
                        jsonObject.getInt("routeId"),
                        jsonObject.getString("routeNo"),
                        jsonObject.getString("routeName_c"),
                        jsonObject.getString("routeName_s"),
                        jsonObject.getString("routeName_e"),
                        jsonObject.getString("additionalDescription_c"),
                        jsonObject.getString("additionalDescription_s"),
                        jsonObject.getString("additionalDescription_e"),
                        "",
                        "",
                        "",
                        0,
                        0f,
                        false,
                        true
                    );
                    routes.add(route);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
            return true;
        });
        HttpTask httpTask = new HttpTask(getActivity(), Config.SERVER_URL + "/api/passenger/onDemandService.php?action=listRoute", kcbhData, false, kcbhResponseHandler);
        httpTask.execute();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header rows do nothing. isEnabled in the adapter already marks them as not
        // clickable.
        if( position == 0 || position == 2 ) {
            // header
        }
        else if( position == 1 ) {
            SharedPreferences prefs = requireContext().getSharedPreferences("APP", Context.MODE_PRIVATE);
            // A missing token reads as the empty string, so a user without a stored token is sent
            // to login.
            String sessionToken = prefs.getString("SESSION_TOKEN", "");
            if (sessionToken.isEmpty()) {
                // 用户未登录，跳转到登录页面
                startActivity(new Intent(requireActivity(), OnDemandServiceLoginActivity.class));
            } else {
                // 用户已登录，跳转到预约历史页面
                startActivity(new Intent(requireActivity(), OnDemandServiceBookingHistoryActivity.class));
            }
        }
        else {
            // getItem maps a list position to route index position minus 3. For example, position
            // 3 gives the first route and position 5 the third.
            Route route = (Route) listView.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), OnDemandServiceBookingCreate1Activity.class);
            intent.putExtra("routeId", route.getRouteId());
            // Started through the launcher rather than startActivity so that a successful booking
            // returns to the callback set up in setupActivityResultLauncher.
            bookingActivityResultLauncher.launch(intent);
        }
    }

    private static class CustomListAdapter extends BaseAdapter {
        private final ArrayList<Route> list;
        private final Context context;

        public CustomListAdapter(Context context, ArrayList<Route> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // The 3 covers the two header rows and the booking-history row. With no routes the
            // count is 3.
            return list.size() + 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // Positions 0 and 2 are section headers, so they are neither selectable nor clickable.
            return position != 0 && position != 2;
        }

        @Override
        public Object getItem(int position) {
            if( position == 0 ) {
                return context.getString(R.string.booking_history).toUpperCase();
            }
            else if( position == 1 ) {
                return context.getString(R.string.booking_history);
            }
            else if( position == 2 ) {
                return context.getString(R.string.new_booking).toUpperCase();
            }
            else {
                // Positions from 3 onward index the route list. A position at or past getCount
                // would throw IndexOutOfBoundsException.
                return list.get(position-3);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot tell rows apart by id and onItemClick
            // relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Every call inflates a new view and ignores convertView, so a recycled row built
                // from one layout is never filled as a different kind of row.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                if( position == 0 ) {
                    convertView = inflater.inflate(R.layout.listview_item_fragment_route_bus_section_header, parent, false);
                    TextView tv_text = convertView.findViewById(R.id.textView);
                    tv_text.setText((String) getItem(position));
                }
                else if( position == 1 ) {
                    convertView = inflater.inflate(R.layout.listview_item_fragment_route_bus_message, parent, false);
                    TextView tv_text = convertView.findViewById(R.id.textView);
                    ImageView imageView = convertView.findViewById(R.id.imageView);
                    tv_text.setText((String) getItem(position));
                    tv_text.setContentDescription(tv_text.getText().toString());
                    imageView.setImageResource(R.drawable.ic_stop);
                }
                else if( position == 2 ) {
                    convertView = inflater.inflate(R.layout.listview_item_fragment_route_bus_section_header, parent, false);
                    TextView tv_text = convertView.findViewById(R.id.textView);
                    tv_text.setText((String) getItem(position));
                }
                else {
                    convertView = inflater.inflate(R.layout.listview_item_route, parent, false);

                    Route route = (Route) getItem(position);
                    // Route texts are chosen with the locale held by MainApplication, reached
                    // through the application context.
                    Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();

                    TextView tv_routeNo = convertView.findViewById(R.id.tv_routeNo);
                    TextView tv_routeName = convertView.findViewById(R.id.tv_routeName);
                    TextView tv_routeDescription = convertView.findViewById(R.id.tv_routeDescription);
                    ImageView iv_next = convertView.findViewById(R.id.iv_next);

                    tv_routeNo.setText(route.getRouteNo());
                    tv_routeName.setText(route.getRouteName(locale));
                    tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
                    tv_routeDescription.setText(route.getRouteDescription(locale));
                    // The arrow is shown only for a route id above -1.
                    iv_next.setVisibility(route.getRouteId() > -1 ? View.VISIBLE : View.GONE);
                }
                return convertView;
            } catch (Exception e) {e.printStackTrace();}
            // On an exception, this returns whatever view was assigned before the failure, which
            // may be partly filled or, if inflation failed, the convertView that was passed in.
            return convertView;
        }
    }
}
