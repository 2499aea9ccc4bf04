/*
 * Shows one stop chosen by the caller. onCreate reads the stop id from the launching intent and
 * loads the stop, its district and the routes serving it through database helpers. It fills two
 * text views and a route list, and keeps the stop in a field for the later handlers. The options
 * menu opens the stop's coordinates in a map app, falling back to a web map URL, and tapping a
 * route row starts the route information screen with this stop's id. The inner adapter turns each
 * route into a row in the application's locale.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopInformationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Set once in onCreate and read again by the map action and by row clicks, so both handlers
     * rely on onCreate having loaded it.
     */
    private Stop stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_information);

        // Get stop id received from parent
        int stopId = getIntent().getIntExtra("stopId", -1);

        // Initialize gui
        TextView tv_stopName = findViewById(R.id.tv_stopName);
        TextView tv_remark = findViewById(R.id.tv_remark);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // Load stop data
        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
        stop = stopDatabaseHelper.get(stopId);
        // The helper is closed as soon as the stop is read; the rest of onCreate uses only the
        // returned object.
        stopDatabaseHelper.close();

        // Load gui with data
        Locale locale = ((MainApplication)getApplication()).getLocale();
        tv_stopName.setText(stop.getStopName(locale));
        StopDistrictDatabaseHelper stopDistrictDatabaseHelper = new StopDistrictDatabaseHelper(this);
        StopDistrict district = stopDistrictDatabaseHelper.get(stop.getStopDistrictId());
        stopDistrictDatabaseHelper.close();
        // Builds two labelled lines, for example "District: X" then "Location: Y", with the labels
        // taken from string resources.
        tv_remark.setText(getResources().getString(R.string.stop_district) + ": " + district.getDistrictName(locale) + "\n"
                + getResources().getString(R.string.stop_location) + ": " + stop.getStopLocation(locale));

        // Load routes serving this stop
        ArrayList<Route> arrayList = new ArrayList<>();
        RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(this);
        List<Route> list = routeDatabaseHelper.getAll(stop.getStopId());
        // Copies into an ArrayList because the adapter's constructor takes that type while the
        // helper returns a List.
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(list.get(i));
        }
        routeDatabaseHelper.close();

        // Set input data to list view
        CustomListAdapter listAdapter = new CustomListAdapter(StopInformationActivity.this, arrayList);
        listView.setAdapter(listAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the action bar's up button, handled here like a back press.
        if (id == android.R.id.home ) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_map) {
            Locale locale = ((MainApplication)getApplication()).getLocale();

            // Fall back to the web map when no map app handles geo URIs
            try {
                // With latitude 22.3, longitude 114.1 and name "Pier" this builds "geo:0,0?q=22.3,
                // 114.1(Pier)", a query asking a map app to show that point with the name as its
                // label.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + stop.getLatitude() + ", " + stop.getLongitude() + "(" + stop.getStopName(locale) + ")")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps?q=" + stop.getLatitude() + ", " + stop.getLongitude() + "(" + stop.getStopName(locale) + ")")));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Start route information activity
        // This cast holds because the adapter is only ever filled with Route objects.
        int routeId = ((Route) listView.getAdapter().getItem(position)).getRouteId();
        Intent intent = new Intent(StopInformationActivity.this, RouteInformationActivity.class);
        intent.putExtra("routeId", routeId);
        // The route screen receives this stop's id wrapped in a one-element array.
        intent.putExtra("stopIds", new int[] {stop.getStopId()});
        startActivity(intent);
    }

    private class CustomListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Route> list;

        public CustomListAdapter(Context context, ArrayList<Route> list) {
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
            // Every row reports id 0; onItemClick finds the route by position, not by this id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = layout.inflate(R.layout.listview_item_route, parent, false);

            // Load row data
            Route route = (Route) getItem(position);

            // Get locale
            Locale locale = ((MainApplication) getApplication()).getLocale();

            // Set objects
            TextView tv_routeNo = rowView.findViewById(R.id.tv_routeNo);
            TextView tv_routeName = rowView.findViewById(R.id.tv_routeName);
            TextView tv_routeDescription = rowView.findViewById(R.id.tv_routeDescription);

            // Set data to objects
            tv_routeNo.setText(route.getRouteNo());
            tv_routeName.setText(route.getRouteName(locale));
            // Screen readers announce this spoken form of the name instead of the displayed text.
            tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
            tv_routeDescription.setText(route.getRouteDescription(locale));

            return rowView;
        }
    }
}
