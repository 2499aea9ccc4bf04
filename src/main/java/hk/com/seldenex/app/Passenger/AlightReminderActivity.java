/*
 * Shows an alight reminder for one bus route: a list of its stops, the next stop and how many
 * stops remain before the passenger's chosen alighting stop. Shared state lives in the
 * "ALIGHT_REMINDER" preferences. "routeId" picks the route, and "alightStop" and "currentStop"
 * hold indexes into that route's stop list, or -1 when unset. onResume checks location access,
 * which may start AlightReminderService, and builds the list. It then starts a one-second polling
 * loop through refreshHandler and locationInfo, which reads those indexes back and updates the
 * screen. onPause stops the loop.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlightReminderActivity extends BaseActivity {
    private ListView listView;
    private CustomListAdapter adapter;

    private TextView tv_routeNo;
    private TextView tv_routeName;
    private TextView tv_nextStop;
    private TextView tv_isSomeDepartureObserveOnly;
    private TextView tv_distanceStop;
    /**
     * Last current-stop index the list was drawn for; locationInfo compares it with the stored
     * index to decide whether to scroll and redraw the rows.
     */
    int currentStopOld = 0;
    int currentStopNew = 0;
    /**
     * Acts as a flag: 0 until the arrival dialog has been shown once, then 1, so later ticks don't
     * stack more dialogs.
     */
    int ifShowDialog = 0;
    private Handler refreshHandler;
    /**
     * Each run calls locationInfo, which posts this same runnable again after 1000 ms, so one post
     * keeps the refresh going until onPause removes it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            locationInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alight_reminder);

        this.tv_routeNo = findViewById(R.id.tv_routeNo);
        this.tv_routeName = findViewById(R.id.tv_routeName);
        this.tv_nextStop = findViewById(R.id.tv_nextStop);
        this.tv_isSomeDepartureObserveOnly = findViewById(R.id.tv_isSomeDepartureObserveOnly);
        this.tv_distanceStop = findViewById(R.id.tv_distanceStop);
        this.listView = findViewById(R.id.listView);

        // Clears both stop indexes before the screen shows. This also lets checkLocationAccessible
        // see them as unset and start the service; "routeId" is kept.
        SharedPreferences alightReminder = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
        // 頁面顯示前, 先初始化頁面資料
        SharedPreferences.Editor editor = alightReminder.edit();
        editor.remove("alightStop");
        editor.remove("currentStop");
        editor.commit();

        // Stops any reminder service already running, so a fresh one can be started by onResume
        // with the cleared state.
        if (MainApplication.isServiceRunning(this, AlightReminderService.class)) {
            Intent alightReminderService = new Intent(this, AlightReminderService.class);
            stopService(alightReminderService);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkLocationAccessible();
        routeListView();

        // A new Handler is made on every resume; the previous one's callbacks were already removed
        // in onPause.
        refreshHandler = new Handler();
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Has three outcomes. With fine location granted, it either shows a dialog to turn on location
     * providers or starts the service. If the system says a rationale should be shown, it offers
     * the app's settings page. Otherwise it asks for the permission with request code 1, whose
     * result is handled in onRequestPermissionsResult.
     */
    public void checkLocationAccessible() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Either the network or the GPS provider being on is enough.
            boolean isLocationServiceAccessible = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isLocationServiceAccessible) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.current_position)
                        .setMessage(getString(R.string.location_service_not_enabled))
                        .setNeutralButton(R.string.cancel, (dialog, which) -> onBackPressed())
                        .setPositiveButton(R.string.go_to_settings_page, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1);
                        })
                        .create()
                        .show();
            } else {
                SharedPreferences alightReminder = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
                int alightStopIndex = alightReminder.getInt("alightStop", -1);
                int currentStopIndex = alightReminder.getInt("currentStop", -1);
                // 目標站及現在目站皆未定義
                if (alightStopIndex == -1 && currentStopIndex == -1) {
                    Intent alightReminderService = new Intent(this, AlightReminderService.class);
                    ContextCompat.startForegroundService(this, alightReminderService);
                }
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.current_position)
                    .setMessage(getString(R.string.no_permission_access_location))
                    .setNeutralButton(R.string.cancel, (dialog, which) -> onBackPressed())
                    .setPositiveButton(R.string.go_to_settings_page, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Loads the route and its stops from the local databases and fills the header and list. The
     * adapter's list order is the order returned by getAll(routeId), which getView relies on when
     * it reloads stops by position.
     */
    public void routeListView() {
        Locale locale = ((MainApplication) getApplication()).getLocale();

        SharedPreferences alightReminder = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
        int routeId = alightReminder.getInt("routeId", -1);
        // Seeds currentStopOld so the first locationInfo tick only scrolls if the index has moved
        // since this load.
        currentStopOld = alightReminder.getInt("currentStop", -1);

        RouteDatabaseHelper databaseHelper = new RouteDatabaseHelper(this);
        Route route = databaseHelper.get(routeId);
        databaseHelper.close();

        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
        List<Stop> stops = stopDatabaseHelper.getAll(routeId);
        stopDatabaseHelper.close();

        ArrayList<Stop> list = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            // Each stop is copied field by field into a new Stop for the adapter's list.
            list.add(new Stop(stop.getStopId(), stop.getStopDistrictId(), stop.getStopName_C(), stop.getStopName_S(), stop.getStopName_E(), stop.getStopLocation_C(), stop.getStopLocation_S(), stop.getStopLocation_E(), stop.getLatitude(), stop.getLongitude()));
        }
        adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setSelection(currentStopOld);

        tv_routeNo.setText(route.getRouteNo());
        tv_routeName.setText(route.getRouteName(locale));
        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
    }

    /**
     * Runs once per second and reloads the stop indexes on each tick. Example: with alightStop 7
     * and currentStop 4, distanceStop is 3. The next stop shown is index 5, and "3" appears as the
     * distance.
     */
    public void locationInfo() {
        SharedPreferences alightReminder = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
        int routeId = alightReminder.getInt("routeId", -1);
        int alightStopIndex = alightReminder.getInt("alightStop", -1);
        int currentStopIndex = alightReminder.getInt("currentStop", -1);
        Locale locale = ((MainApplication) getApplication()).getLocale();

        StopDatabaseHelper databaseHelper = new StopDatabaseHelper(this);
        List<Stop> stops = databaseHelper.getAll(routeId);
        databaseHelper.close();

        int distanceStop = alightStopIndex - currentStopIndex;
        currentStopNew = currentStopIndex;

        // The reminder fires when the current index has reached or passed the alighting index, but
        // only if both are set. If only one is set, the -1 still takes part in the subtraction.
        // For example, alightStop 5 with currentStop -1 gives a distance of 6.
        if (distanceStop <= 0 && alightStopIndex != -1 && currentStopIndex != -1) {
            // A dialog is built on every tick in this state. Only the first is shown, because of
            // ifShowDialog.
            AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.title_alight_reminder))
                    .setMessage(String.format(getString(R.string.alight_reminder), stops.get(alightStopIndex).getStopName(locale)))
                    .setNeutralButton(getResources().getString(R.string.confirm), (dialogInterface, which) -> {
                        Intent alightReminderService = new Intent(this, AlightReminderService.class);
                        stopService(alightReminderService);

                        // CLEAR_TOP brings back an existing MainActivity and removes the
                        // activities above it before this one finishes.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    })
                    .create();

            if (ifShowDialog == 0) {
                dialog.show();
                ifShowDialog = 1;
            } else {
                dialog.dismiss();
            }
            tv_nextStop.setText("- - -");
            tv_distanceStop.setText("- - -");
        } else {
            // Scrolls and redraws only when the current index changes. notifyDataSetChanged makes
            // getView re-read the preferences and recolour the current and alighting rows.
            if (currentStopOld != currentStopIndex) {
                currentStopOld = currentStopIndex;
                listView.smoothScrollToPosition(currentStopIndex);
                adapter.notifyDataSetChanged();
            }
            if (alightStopIndex == -1 && currentStopIndex == -1) {
                tv_nextStop.setText("- - -");
                tv_distanceStop.setText("- - -");
            } else {
                // Wraps to the first stop after the last. With 10 stops and currentStop 9, the
                // next stop is index 0; with currentStop -1 it is index 0 too.
                int nextStopIndex = currentStopIndex + 1;
                if (nextStopIndex >= stops.size()) {
                    nextStopIndex = 0;
                }
                RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(this);
                // Looks up the route-stop link for the next stop to learn whether it is served
                // only by some departures, which adds the bracketed label.
                RouteStop routeStop = routeStopDatabaseHelper.get(routeId, stops.get(nextStopIndex).getStopId());
                routeStopDatabaseHelper.close();
                if (routeStop.isSomeDepartureObserveOnly()) {
                    tv_nextStop.setText(stops.get(nextStopIndex).getStopName(locale));
                    tv_isSomeDepartureObserveOnly.setVisibility(View.VISIBLE);
                    tv_isSomeDepartureObserveOnly.setText(" [" + getString(R.string.some_departure_observe_only) + "]");
                } else {
                    tv_nextStop.setText(stops.get(nextStopIndex).getStopName(locale));
                    tv_isSomeDepartureObserveOnly.setVisibility(View.GONE);
                }
                tv_distanceStop.setText(distanceStop + "");
            }
        }
        // Reschedules itself in every branch, including after the arrival dialog, so polling goes
        // on until onPause.
        refreshHandler.postDelayed(runnable, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alight_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_stop) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.title_alight_reminder))
                    .setMessage(getResources().getString(R.string.cancel_alight_reminder))
                    .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                        Intent alightReminderService = new Intent(this, AlightReminderService.class);
                        stopService(alightReminderService);

                        onBackPressed();
                    })
                    .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {

                    })
                    .create()
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Codes 1 and 2 are treated alike. Any denied permission sends the user back out of
            // this screen, since the reminder needs location.
            case 1:
            case 2: {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        onBackPressed();
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds one row per stop and marks the alighting stop and the current stop using the indexes
     * stored in preferences.
     */
    private class CustomListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Stop> list;

        public CustomListAdapter(Context context, ArrayList<Stop> list) {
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated each time; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listview_item_alight_reminder_stop, parent, false);

            Stop stop = (Stop) getItem(position);
            // The indexes are read fresh for each row, so rows drawn after a preference change
            // show the new state without the adapter being rebuilt.
            SharedPreferences alightReminder = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
            int routeId = alightReminder.getInt("routeId", -1);
            int alightStop = alightReminder.getInt("alightStop", -1);
            int currentStop = alightReminder.getInt("currentStop", -1);

            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(AlightReminderActivity.this);
            // Reloads the route's stops for each row and indexes them by the same position as this
            // adapter's list. This holds only while both lists come from getAll(routeId) in the
            // same order.
            List<Stop> stops = stopDatabaseHelper.getAll(routeId);
            stopDatabaseHelper.close();

            RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(AlightReminderActivity.this);
            RouteStop routeStop = routeStopDatabaseHelper.get(routeId, stops.get(position).getStopId());
            routeStopDatabaseHelper.close();

            Locale locale = ((MainApplication) getApplication()).getLocale();
            TextView tv_stopName = view.findViewById(R.id.tv_stopName);
            ImageView iv_action = view.findViewById(R.id.iv_action);
            if (routeStop.isSomeDepartureObserveOnly()) {
                tv_stopName.setText(stop.getStopName(locale) + " [" + getString(R.string.some_departure_observe_only) + "]");
            } else {
                tv_stopName.setText(stop.getStopName(locale));
            }
            // Rows are matched by comparing stop ids with the item at the stored index. The
            // alighting stop is checked first, so if it is also the current stop it gets the red
            // get-off style, not the blue one.
            if (alightStop != -1 && ((Stop) getItem(alightStop)).getStopId() == stop.getStopId()) {
                tv_stopName.setTextColor(getColor(R.color.md_theme_error));
                iv_action.setBackgroundResource(R.drawable.ic_get_off);
                iv_action.setContentDescription(getResources().getString(R.string.contentDescription_get_off_stop));
            } else if (currentStop != -1 && ((Stop) getItem(currentStop)).getStopId() == stop.getStopId()) {
                ((TextView) view.findViewById(R.id.tv_stopName)).setTextColor(getColor(R.color.colorBlue));
                iv_action.setBackgroundResource(R.drawable.ic_current_stop);
                iv_action.setContentDescription(getResources().getString(R.string.contentDescription_current_stop));
            } else {
                iv_action.setBackgroundResource(R.drawable.ic_stop);
                // Plain stops get an empty content description, so the icon adds nothing when read
                // aloud.
                iv_action.setContentDescription("");
            }

            return view;
        }
    }
}
