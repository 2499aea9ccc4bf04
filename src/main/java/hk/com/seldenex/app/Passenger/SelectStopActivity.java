/*
 * Lets the passenger pick a stop and returns its id to the calling activity. The district dropdown
 * chooses where candidate stops come from: every stop, stops near the device's current position,
 * or one district's stops. That source fills the shared stops list, and each keyword edit then
 * filters it, drops repeated Chinese names, sorts by localized name and rebinds the list view. The
 * current-position branch runs permission and location-service checks, and each check may leave
 * the screen and come back through the request code 1 callbacks before a single location fix
 * refills stops. Tapping a row puts its stop id in the result with RESULT_OK and finishes.
 */
package hk.com.seldenex.app.Passenger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SelectStopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Dropdown positions map as 0 for all stops, 1 for the current position, and 2 onward for
     * stopDistricts entries.
     */
    private AutoCompleteTextView actv_stopDistrict;
    private EditText et_keyword;
    private ListView listView;
    /**
     * Kept parallel to the dropdown choices: choices[i + 2] is the name of stopDistricts.get(i).
     */
    private ArrayList<StopDistrict> stopDistricts;
    /**
     * Unfiltered candidates for the current dropdown choice; updateList and the location listener
     * replace it, and filterList only reads it.
     */
    private ArrayList<Stop> stops;
    /**
     * Holds the dropdown position, not a database value; updateList and filterList both branch on
     * it.
     */
    private int stopDistrictId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stop);
        // Keeps the soft keyboard hidden on entry, so the dropdown and list are seen first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        actv_stopDistrict = findViewById(R.id.actv_stopDistrict);
        et_keyword = findViewById(R.id.et_keyword);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        stopDistricts = new ArrayList<StopDistrict>();
        // Must come after stopDistricts is created, since loading clears and refills it.
        loadChoicesOfStopDistrict();

        stops = new ArrayList<Stop>();
        // Matches the "all" label the dropdown starts with, so the first list agrees with what it
        // shows.
        stopDistrictId = 0;
        // With position 0 and an empty keyword, filterList() shows nothing, so the list stays
        // empty until a keyword is typed.
        updateList();

        // Every edit re-filters the stops already loaded; the database is read again only when the
        // dropdown changes.
        et_keyword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                filterList();
            }
        });
    }

    /**
     * Reads all districts, then builds the labels with two fixed entries ahead of them; for
     * example, three districts give five choices, with the first district at position 2.
     */
    public void loadChoicesOfStopDistrict() {
        StopDistrictDatabaseHelper databaseHelper = new StopDistrictDatabaseHelper(this);
        List<StopDistrict> allStopDistricts = databaseHelper.getAll();
        databaseHelper.close();

        // The locale decides which name variant each district shows.
        Locale locale = ((MainApplication) getApplication()).getLocale();
        String[] choices = new String[allStopDistricts.size() + 2];
        choices[0] = getString(R.string.all);
        choices[1] = "[" + getString(R.string.current_position) + "]";

        stopDistricts.clear();
        for (int i = 0; i < allStopDistricts.size(); i ++) {
            stopDistricts.add(allStopDistricts.get(i));
            choices[i + 2] = allStopDistricts.get(i).getDistrictName(locale);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, choices);
        actv_stopDistrict.setAdapter(adapter);
        // Passing false sets the text without starting filtering, so no suggestion popup appears.
        actv_stopDistrict.setText(choices[0], false);
        // A selection stores the position and reloads stops from the chosen source.
        actv_stopDistrict.setOnItemClickListener((parent, view, position, id) -> {
            stopDistrictId = position;
            updateList();
        });
    }

    /**
     * Position 1 starts positioning. Any other position reads the database: 0 loads every stop,
     * and n of 2 or more loads stopDistricts.get(n - 2), so position 4 reads the third district.
     */
    private void updateList() {
        if (stopDistrictId == 1) {
            // Stops of an earlier district must not pass for nearby ones while the fix is pending.
            stops.clear();
            ArrayList<Stop> list = new ArrayList<Stop>();
            // An empty adapter clears the rows on screen at once, before any location result
            // arrives.
            CustomListAdapter customListAdapter = new CustomListAdapter(this, list);
            listView.setAdapter(customListAdapter);

            getCurrentPositionAndFindNearbyStops();
        } else {
            stops.clear();

            // Each load opens its own helper and closes it once the rows are copied into stops.
            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);

            if (stopDistrictId == 0) {
                stops.addAll(stopDatabaseHelper.getAll());
            } else {
                stops.addAll(stopDatabaseHelper.getAll(stopDistricts.get(stopDistrictId - 2)));
            }

            stopDatabaseHelper.close();

            filterList();
        }
    }

    /**
     * Builds the rows shown. With a keyword, a stop matches when any of its three names contains
     * it, compared in upper case. With no keyword, all stops show except under position 0, so
     * "all" with an empty box shows nothing. Matches are then cut to the first stop of each
     * Chinese name and sorted by the name for the app's locale.
     */
    private void filterList() {
        ArrayList<Stop> distinctStops = new ArrayList<Stop>();
        ArrayList<Stop> matchingStops = new ArrayList<Stop>();
        String keyword = et_keyword.getEditableText().toString().toUpperCase();

        if (!keyword.isEmpty()) {
            for (int i = 0; i < stops.size(); i ++) {
                if (stops.get(i).getStopName_C().toUpperCase().contains(keyword) ||
                        stops.get(i).getStopName_S().toUpperCase().contains(keyword) ||
                        stops.get(i).getStopName_E().toUpperCase().contains(keyword)) {
                    matchingStops.add(stops.get(i));
                }
            }
        } else {
            // Covers positions 1 and above, so nearby stops or a whole district list show in full.
            if (stopDistrictId > 0) {
                matchingStops.addAll(stops);
            }
        }

        // Keeps the first stop of each Chinese name; when two matches share a name, only the
        // earlier one in stops is shown, so its id is the one returned.
        for (int i = 0; i < matchingStops.size(); i ++) {
            boolean found = false;

            for (int j = 0; j < distinctStops.size(); j ++) {
                if (matchingStops.get(i).getStopName_C().equals(distinctStops.get(j).getStopName_C())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                distinctStops.add(matchingStops.get(i));
            }
        }

        // String.compareTo orders by character values, not by locale collation.
        Collections.sort(distinctStops, (stop1, stop2) -> {
            Locale locale = ((MainApplication) getApplication()).getLocale();
            return stop1.getStopName(locale).compareTo(stop2.getStopName(locale));
        });

        CustomListAdapter customListAdapter = new CustomListAdapter(this, distinctStops);
        // A new adapter on each call replaces the previous rows.
        listView.setAdapter(customListAdapter);
    }

    /**
     * Needs location permission and an enabled network or GPS provider. Missing either leads to a
     * dialog or a permission request. The settings dialogs and the permission request all use
     * request code 1, so both callbacks call this method again to repeat the checks.
     */
    private void getCurrentPositionAndFindNearbyStops() {
        // Check if we have the ACCESS_FINE_LOCATION permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Check if location service is enabled
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Neither provider is on: offer the location settings and return without
                // requesting a fix.
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(SelectStopActivity.this);
                dialogBuilder.setTitle(R.string.current_position);
                dialogBuilder.setMessage(getString(R.string.location_service_not_enabled));
                dialogBuilder.setNeutralButton(R.string.cancel, (dialog, which) -> {});
                dialogBuilder.setPositiveButton(R.string.go_to_settings_page, (dialog, which) -> {
                    // Returning from settings reaches onActivityResult, which runs the checks
                    // again.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                return;
            }

            // Created before the listener so the listener can dismiss it when the fix arrives.
            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            AlertDialog alertDialog = alertDialogBuilder.create();

            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    // Replaces stops with the nearby ones, then reapplies the current keyword
                    // through filterList().
                    stops.clear();

                    // Nearby stops are picked from every stop in the database, not from the
                    // district last chosen.
                    StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(SelectStopActivity.this);
                    List<Stop> nearbyStops = GeoHelper.getNearStops(stopDatabaseHelper.getAll(),
                            location.getLatitude(), location.getLongitude());
                    stopDatabaseHelper.close();

                    for (int i = 0; i < nearbyStops.size(); i ++) {
                        stops.add(nearbyStops.get(i));
                    }

                    filterList();

                    // Dismissed only after the list is rebuilt.
                    alertDialog.dismiss();
                }

                // The provider callbacks do nothing; only the one fix requested below is used.
                @Override
                public void onProviderEnabled(@NonNull String provider) {

                }

                @Override
                public void onProviderDisabled(@NonNull String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };

            String provider = null;
            // The network provider is preferred whenever both are enabled.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }

            if (provider != null) {
                alertDialog.setIcon(android.R.drawable.ic_menu_mylocation);
                alertDialog.setTitle(R.string.positioning);
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                // Cancelling the dialog removes the listener, so a fix that arrives later no
                // longer replaces stops.
                alertDialog.setOnCancelListener(dialog -> {
                    locationManager.removeUpdates(locationListener);
                });
                alertDialog.show();

                // One update is delivered on this thread's looper, and then the request ends.
                locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
            }
        } else {
            // Check if we should show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Explain the missing permission and offer to open the app's settings page
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(SelectStopActivity.this);
                dialogBuilder.setTitle(R.string.current_position);
                dialogBuilder.setMessage(getString(R.string.no_permission_access_location));
                dialogBuilder.setNeutralButton(R.string.cancel, (dialog, which) -> {});
                dialogBuilder.setPositiveButton(R.string.go_to_settings_page, (dialog, which) -> {
                    // Opens this app's own details page, where the permission can be granted.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));

                    // Uses code 1 like the location settings dialog, so returning reruns the whole
                    // check.
                    startActivityForResult(intent, 1);
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the location permission request made above; on grant, positioning starts
        // again, while a denial or cancel leaves the list empty.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentPositionAndFindNearbyStops();
            }
        }
    }

    /**
     * Runs the checks again whatever resultCode is, since only the current permission and provider
     * state decide what happens next.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getCurrentPositionAndFindNearbyStops();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key, closing the screen without setting a result.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the current adapter, so position indexes the filtered, sorted rows rather
        // than stops.
        int stopId = ((Stop) listView.getAdapter().getItem(position)).getStopId();

        Intent intent = new Intent();
        intent.putExtra("stopId", stopId);

        // The caller receives the chosen id under the "stopId" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }

    /**
     * Row adapter over the list it is given; it keeps that list rather than copying it, and shows
     * only each stop's name.
     */
    private class CustomListAdapter extends BaseAdapter {
        private final Context context; //context
        private final ArrayList<Stop> list; //data source of the list adapter

        //public constructor
        public CustomListAdapter(Context context, ArrayList<Stop> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size(); //returns total of items in the list
        }

        @Override
        public Object getItem(int position) {
            return list.get(position); //returns list item at the specified position
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call.
            View view = inflater.inflate(R.layout.listview_item_stop, parent, false);

            // get current item to be displayed
            Stop currentItem = (Stop) getItem(position);

            String stopName;
            Locale locale = ((MainApplication) getApplication()).getLocale();
            stopName = currentItem.getStopName(locale);

            // get the TextView for the stop name
            TextView textViewItemName = view.findViewById(R.id.tv_stopName);

            //sets the stop name from the current item object
            textViewItemName.setText(stopName);

            // The action icon and fare are hidden because this screen only picks a stop.
            view.findViewById(R.id.iv_action).setVisibility(View.GONE);
            view.findViewById(R.id.tv_fare).setVisibility(View.GONE);

            // returns the view for the current row
            return view;
        }
    }
}
