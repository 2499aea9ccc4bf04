/*
 * Shows one route at one stop and its next arrivals, refreshing them from the server every 30 s
 * while the screen is in front. onCreate reads the route, stop and district through database
 * helpers and fills the header views. onResume starts the loop: loadETA posts a JSON request, its
 * reply rebuilds the shared estimatedArrivals list that the adapter reads, and scheduleRefresh
 * queues the next run. The options menu adds or removes a bookmark in the "BOOKMARK" preferences,
 * which hold a JSON array of routeId/stopId pairs. It can also open the stop on a map, or save the
 * pair as an alight reminder and open AlightReminderActivity.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteStopInformationActivity extends BaseActivity {

    /**
     * The adapter holds this same list object, so rows change only by clearing or filling it here
     * and then calling notifyDataSetChanged; the field is never reassigned.
     */
    private final ArrayList<NextArrival> estimatedArrivals = new ArrayList<>();
    private RecyclerView rv_estimatedArrivals;
    private Route route;
    private Stop stop;
    private TextView tv_message;
    private Handler refreshHandler;
    /**
     * A single Runnable instance, so the removeCallbacks calls in onPause and scheduleRefresh can
     * find and cancel the queued refresh.
     */
    private final Runnable runnable = this::loadETA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_stop_information);

        // Both ids default to -1 when the launching intent lacks the extra.
        int routeId = getIntent().getIntExtra("routeId", -1);
        int stopId = getIntent().getIntExtra("stopId", -1);

        TextView tv_routeNo = findViewById(R.id.tv_routeNo);
        TextView tv_routeName = findViewById(R.id.tv_routeName);
        TextView tv_stopName = findViewById(R.id.tv_stopName);
        TextView tv_remark = findViewById(R.id.tv_remark);
        tv_message = findViewById(R.id.tv_message);
        rv_estimatedArrivals = findViewById(R.id.rv_estimatedArrivals);

        rv_estimatedArrivals.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_estimatedArrivals.setAdapter(new EstimatedArrivalAdapter(estimatedArrivals));
        // Each helper is closed right after its single lookup; only the returned model objects are
        // kept.
        RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(this);
        route = routeDatabaseHelper.get(routeId);
        routeDatabaseHelper.close();
        Locale locale = ((MainApplication) getApplication()).getLocale();
        tv_routeNo.setText(route.getRouteNo());
        tv_routeName.setText(route.getRouteName(locale));
        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));
        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
        stop = stopDatabaseHelper.get(stopId);
        stopDatabaseHelper.close();
        tv_stopName.setText(stop.getStopName(locale));
        StopDistrictDatabaseHelper stopDistrictDatabaseHelper = new StopDistrictDatabaseHelper(this);
        StopDistrict stopDistrict = stopDistrictDatabaseHelper.get(stop.getStopDistrictId());
        stopDistrictDatabaseHelper.close();
        // The remark holds two labelled lines: the stop's district, then its location text.
        tv_remark.setText(getResources().getString(R.string.stop_district) + ": " + stopDistrict.getDistrictName(locale) + "\n" +
                getResources().getString(R.string.stop_location) + ": " + stop.getStopLocation(locale));

        // Created on the main thread, so the refresh runnable and its view updates run there too.
        refreshHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts with no delay, so arrivals load as soon as the screen shows; later runs are
        // chained by scheduleRefresh.
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only a queued refresh; a request already in flight still ends in
        // scheduleRefresh, which checks the lifecycle state before queuing again.
        refreshHandler.removeCallbacks(runnable);
    }

    private void loadETA() {
        try {
            // Request body: {"routeStops":[{"routeId":r,"stopId":s}],"language":l}, with a single
            // pair.
            JSONObject post = new JSONObject();
            JSONArray routeStops = new JSONArray();
            JSONObject routeStop = new JSONObject();
            routeStop.put("routeId", route.getRouteId());
            routeStop.put("stopId", stop.getStopId());
            routeStops.put(routeStop);
            post.put("routeStops", routeStops);
            Locale locale = ((MainApplication) getApplication()).getLocale();
            // zh-HK sends "zh", any other Chinese locale (e.g. zh-CN or zh-TW) sends "cn", and
            // every other language sends "en".
            if (locale.getLanguage().equals("zh")) {
                if (locale.getCountry().equals("HK")) {
                    post.put("language", "zh");
                } else {
                    post.put("language", "cn");
                }
            } else {
                post.put("language", "en");
            }
            // Every outcome of this request re-posts the runnable with a 30000 ms delay, so the
            // refresh loop keeps running while the screen is shown.
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/stop.php?action=estimatedArrivals", post, false, new Handler(msg -> {
                try {
                    // A missing or malformed "data" string throws here and ends in the catch,
                    // which empties the list.
                    JSONObject obj = new JSONObject(msg.getData().getString("data"));
                    estimatedArrivals.clear();
                    // Shown at once, so no old row outlives a reply without arrivals.
                    rv_estimatedArrivals.getAdapter().notifyDataSetChanged();
                    tv_message.setText("");
                    // Early exits still call scheduleRefresh, so an empty reply does not stop the
                    // polling.
                    if (!obj.has("routeStops")) { scheduleRefresh(); return true; }
                    JSONArray dataRouteStops = obj.getJSONArray("routeStops");
                    if (dataRouteStops.length() == 0) { scheduleRefresh(); return true; }
                    // Only the first entry is read, matching the single pair sent in the request.
                    JSONObject dataRouteStop = dataRouteStops.getJSONObject(0);
                    // Turns "<br>", "<br/>" and "<br />" into newlines for the TextView.
                    String message = dataRouteStop.has("message") ? dataRouteStop.getString("message").replaceAll("<br\\s*/?>","\n") : "";
                    tv_message.setText(message);
                    // getJSONArray throws when "estimatedArrivals" is absent, which sends the
                    // handler to the catch branch.
                    JSONArray dataRouteStopEstimatedArrivals = dataRouteStop.getJSONArray("estimatedArrivals");
                    for (int i = 0; i < dataRouteStopEstimatedArrivals.length(); i++) {
                        JSONObject estimatedArrival = dataRouteStopEstimatedArrivals.getJSONObject(i);
                        Calendar estimatedArrivalTime = Calendar.getInstance();
                        // Both timestamps use the same pattern and default time zone, so their
                        // difference does not depend on the zone.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        estimatedArrivalTime.setTime(Objects.requireNonNull(dateFormat.parse(estimatedArrival.getString("estimatedArrivalTime"))));
                        Calendar generateTime = Calendar.getInstance();
                        generateTime.setTime(Objects.requireNonNull(dateFormat.parse(estimatedArrival.getString("generateTime"))));
                        // Whole minutes until arrival, measured from the server's generation time
                        int min = (int) Math.floor((estimatedArrivalTime.getTimeInMillis() - generateTime.getTimeInMillis()) / 1000 / 60d);
                        // Fewer than one minute, negatives included, is stored as an empty string,
                        // which the adapter shows as the departing label; each flag is true only
                        // when the server sends exactly 1.
                        estimatedArrivals.add(new NextArrival(stop, route, estimatedArrival.getString("routeVariantName"), min < 1 ? "" : String.valueOf(min), Calendar.getInstance().getTimeInMillis(), estimatedArrival.getInt("departed") == 1, estimatedArrival.getInt("noGPS") == 1, estimatedArrival.getInt("wheelChair") == 1));
                    }
                    rv_estimatedArrivals.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    estimatedArrivals.clear();
                    rv_estimatedArrivals.getAdapter().notifyDataSetChanged();
                    scheduleRefresh();
                    return false;
                }
                scheduleRefresh();
                return true;
            })).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            scheduleRefresh();
        }
    }

    /**
     * Queues the next refresh 30 s on, in place of any run already queued, and only while the
     * screen is shown; onResume starts the refresh again.
     */
    private void scheduleRefresh() {
        refreshHandler.removeCallbacks(runnable);
        // The RESUMED check keeps a reply that lands after onPause from queuing another refresh
        // while the screen is hidden.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) refreshHandler.postDelayed(runnable, 30000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_stop_information, menu);
        // An unparsable stored value is treated as an empty bookmark list.
        SharedPreferences sharedPref = getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);
        JSONArray routeStops;
        try {
            routeStops = new JSONArray(sharedPref.getString("routeStops", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            routeStops = new JSONArray();
        }
        boolean bookmarked = false;
        // Checks every entry; an entry without integer ids is logged and skipped, not treated as a
        // match.
        for (int i = 0; i < routeStops.length(); i++) {
            try {
                JSONObject routeStop = routeStops.getJSONObject(i);
                if (routeStop.getInt("routeId") == route.getRouteId() && routeStop.getInt("stopId") == stop.getStopId())
                    bookmarked = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Exactly one of the add and remove items is visible, based on whether the pair is stored.
        if (!bookmarked) {
            menu.findItem(R.id.action_add_bookmark).setVisible(true);
            menu.findItem(R.id.action_remove_bookmark).setVisible(false);
        } else {
            menu.findItem(R.id.action_add_bookmark).setVisible(false);
            menu.findItem(R.id.action_remove_bookmark).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_add_bookmark) {
            addToBookmark();
        } else if (id == R.id.action_remove_bookmark) {
            // The Snackbar shows before the removal is written; its undo calls addToBookmark,
            // which appends the pair again at the end of the array.
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.you_have_removed_this_bookmark, Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo, v -> addToBookmark())
                    .show();
            SharedPreferences sharedPref = getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);
            JSONArray routeStops;
            try {
                routeStops = new JSONArray(sharedPref.getString("routeStops", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
                routeStops = new JSONArray();
            }
            try {
                JSONArray updatedRouteStops = new JSONArray();
                // Rebuilds the array keeping only routeId and stopId from each other entry, and
                // drops every entry matching this pair, duplicates included.
                for (int i = 0; i < routeStops.length(); i++) {
                    JSONObject routeStop = routeStops.getJSONObject(i);
                    if (routeStop.getInt("routeId") == route.getRouteId() && routeStop.getInt("stopId") == stop.getStopId()) continue;
                    JSONObject newRouteStop = new JSONObject();
                    newRouteStop.put("routeId", routeStop.getInt("routeId"));
                    newRouteStop.put("stopId", routeStop.getInt("stopId"));
                    updatedRouteStops.put(newRouteStop);
                }
                SharedPreferences.Editor editor = getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit();
                editor.putString("routeStops", updatedRouteStops.toString());
                // commit writes synchronously, so the stored list is updated before the widgets
                // are told to refresh.
                editor.commit();
                BookmarksAppWidget.updateAllWidgets(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Makes the menu run onCreateOptionsMenu again, which swaps which bookmark item is
            // visible.
            invalidateOptionsMenu();
        } else if (id == R.id.action_map) {
            Locale locale = ((MainApplication) getApplication()).getLocale();
            try {
                // Uses a geo: URI with the stop name as its label; when no app handles it, the
                // same query goes to a web map URL instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + stop.getLatitude() + ", " + stop.getLongitude() + "(" + stop.getStopName(locale) + ")")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps?q=" + stop.getLatitude() + ", " + stop.getLongitude() + "(" + stop.getStopName(locale) + ")")));
            }
            return true;
        } else if (id == R.id.action_arrival_notification) {
            // Stores a single reminder pair and replaces any earlier one.
            SharedPreferences sharedPref = getSharedPreferences("ALIGHT_REMINDER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("routeId", route.getRouteId());
            editor.putInt("stopId", stop.getStopId());
            editor.commit();
            RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(this);
            RouteStop routeStop = routeStopDatabaseHelper.get(route.getRouteId(), stop.getStopId());
            routeStopDatabaseHelper.close();
            // When the route stop is flagged, the reminder screen opens, and this one finishes,
            // only after the user taps the single neutral button.
            if (routeStop.isSomeDepartureObserveOnly()) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getResources().getString(R.string.title_alight_reminder))
                        .setMessage(getResources().getString(R.string.alert_is_some_departure_observe_only))
                        .setNeutralButton(getResources().getString(R.string.confirm), (dialogInterface, i) -> {
                            startActivity(new Intent(this, AlightReminderActivity.class));
                            finish();
                        })
                        .show();
            } else {
                startActivity(new Intent(this, AlightReminderActivity.class));
                finish();
            }
            return true;
        }
        // The add and remove bookmark branches also reach this call, since they do not return
        // early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the pair to the end of the stored array, then the menu is rebuilt so the remove item
     * shows.
     */
    private void addToBookmark() {
        SharedPreferences sharedPref = getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);
        JSONArray routeStops;
        try {
            routeStops = new JSONArray(sharedPref.getString("routeStops", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            routeStops = new JSONArray();
        }
        try {
            JSONObject newRouteStop = new JSONObject();
            newRouteStop.put("routeId", route.getRouteId());
            newRouteStop.put("stopId", stop.getStopId());
            routeStops.put(newRouteStop);
            SharedPreferences.Editor editor = getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE).edit();
            editor.putString("routeStops", routeStops.toString());
            editor.commit();
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.added_to_bookmarks, Snackbar.LENGTH_LONG)
                    .show();
            BookmarksAppWidget.updateAllWidgets(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidateOptionsMenu();
    }

    /**
     * Reads the activity's list by reference, so it needs no setter; the caller changes the list
     * and then calls notifyDataSetChanged.
     */
    public static class EstimatedArrivalAdapter extends RecyclerView.Adapter<EstimatedArrivalAdapter.ArrivalViewHolder> {
        private final ArrayList<NextArrival> arrivals;

        public EstimatedArrivalAdapter(ArrayList<NextArrival> arrivals) {
            this.arrivals = arrivals;
        }

        @Override
        public ArrivalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_route_stop_info, parent, false);
            return new ArrivalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ArrivalViewHolder holder, int position) {
            NextArrival nextArrival = arrivals.get(position);
            // An empty arrival time means under a minute, so the minutes block is hidden and the
            // departing label is shown instead.
            if (nextArrival.getArrivalTime().isEmpty()) {
                holder.llMin.setVisibility(View.GONE);
                holder.tvArrivalDepart.setVisibility(View.VISIBLE);
            } else {
                holder.llMin.setVisibility(View.VISIBLE);
                holder.tvArrivalDepart.setVisibility(View.GONE);
                holder.tvArrivalTime.setText(nextArrival.getArrivalTime());
            }
            // A not-departed arrival is marked scheduled; a departed one without GPS is marked as
            // an estimated time; a departed one with GPS has no label.
            if (!nextArrival.isDeparted()) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.scheduled);
            } else if (nextArrival.isNoGPS()) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(R.string.estimated_time);
            } else {
                holder.tvType.setVisibility(View.GONE);
            }
            holder.ivWheelChair.setVisibility(nextArrival.isWheelChair() ? View.VISIBLE : View.GONE);
            holder.tvRouteVariantName.setText(nextArrival.getRouteVariant());
            // The divider is hidden on the last row only, so no line trails the list.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            // Rows are display-only and take neither clicks nor focus.
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
        }

        @Override
        public int getItemCount() {
            return arrivals.size();
        }

        /**
         * Holds each row's views, looked up once when the row is inflated, so binding does not
         * search the view tree again.
         */
        public class ArrivalViewHolder extends RecyclerView.ViewHolder {
            TextView tvArrivalTime;
            TextView tvArrivalDepart;
            TextView tvType;
            TextView tvRouteVariantName;
            ImageView ivWheelChair;
            View divider;
            LinearLayout llMin;

            public ArrivalViewHolder(View view) {
                super(view);
                llMin = view.findViewById(R.id.ll_min);
                tvArrivalTime = view.findViewById(R.id.tv_arrivalTime);
                tvArrivalDepart = view.findViewById(R.id.tv_arrivalDepart);
                tvType = view.findViewById(R.id.tv_type);
                tvRouteVariantName = view.findViewById(R.id.tv_routeVariantName);
                ivWheelChair = view.findViewById(R.id.iv_wheelChair);
                divider = view.findViewById(R.id.divider);
            }
        }
    }
}
