/*
 * Shows a bus screen with three lists: fixed links to other screens, bookmarked route-stop pairs
 * with their next arrival times, and routes near the device with their next arrival times. While
 * the fragment is resumed, two self-reposting runnables refresh the bookmarks and the nearby list
 * every 30 seconds. Bookmarks are read from shared preferences and the local databases on a
 * background thread, then sent to the server from the UI thread. The nearby list starts from a
 * location result, finds nearby stops and routes in the local databases, then asks the same server
 * endpoint for estimates. The locationStatus field picks the message shown when the nearby list is
 * empty.
 */
package hk.com.seldenex.app.Passenger;

import android.Manifest;
import android.app.Activity;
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
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreateView builds the views and handlers, onResume starts both
 * refresh loops, and onPause stops them and cancels any pending location request.
 */
public class RouteBusFragment extends Fragment {

    /**
     * Set in onCreateView from the application's locale, or the device default when no activity is
     * attached. Used for route and stop names and for the language field of the bookmark request.
     */
    private Locale locale;
    /**
     * rv_bookmarks starts with a SkeletonAdapter and is switched to a BookmarkAdapter by the first
     * server response. rv_nearby always holds a NearbyAdapter, which the casts in
     * getCurrentPosition and loadNearbyETA rely on.
     */
    private RecyclerView rv_bookmarks;
    private RecyclerView rv_nearby;
    /**
     * A background thread in loadBookmarks replaces this reference with a new list, and
     * loadBookmarkETA reads it later on the UI thread. The list is swapped whole and never changed
     * in place.
     */
    private ArrayList<NextArrival> bookmarks = new ArrayList<>();
    /**
     * Only read when the nearby list is empty. It then selects the text, icon and click action of
     * the single message row.
     */
    private LocationStatus locationStatus;
    /**
     * Created in onCreateView with the no-argument constructor. That ties them to the looper of
     * the creating thread, the main thread, so both runnables run on the UI thread.
     */
    private Handler bookmarksRefreshHandler;
    private Handler nearbyRefreshHandler;
    /**
     * Kept so that a pending single update can be cancelled when a new position request starts and
     * in onPause.
     */
    private LocationListener locationListener;
    /**
     * Reloads the bookmarks, then schedules itself again 30 seconds later. The chain is started by
     * the post in onResume and ends only when onPause removes the pending callback.
     */
    private final Runnable refreshBookmarksRunnable = new Runnable() {

        @Override
        public void run() {
            loadBookmarks();

            bookmarksRefreshHandler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * Starts a new position request, then schedules itself again 30 seconds later. Each tick that
     * reaches a location triggers a new nearby ETA request.
     */
    private final Runnable refreshNearbyRunnable = new Runnable() {

        @Override
        public void run() {
            getCurrentPosition();

            nearbyRefreshHandler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * Each value maps to one message and icon in NearbyAdapter's empty row. Only NO_PERMISSION and
     * LOCATION_SERVICE make that row clickable.
     */
    private enum LocationStatus {

        NO_PERMISSION,
        LOCATION_SERVICE,
        POSITIONING,
        NO_ROUTE_NEARBY
    }

    /**
     * Shows a single message row while its list is empty and one arrival row per entry otherwise.
     * What the message row says is read from the fragment's locationStatus at bind time.
     */
    public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_EMPTY = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * The list passed to the constructor is kept, not copied. updateList changes this same
         * list in place.
         */
        private final ArrayList<NextArrival> nextArrivals;

        public NearbyAdapter(ArrayList<NextArrival> nextArrivals) {
            this.nextArrivals = nextArrivals;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so all rows in one state share
            // the same type.
            return nextArrivals.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_fragment_route_bus_message, parent, false);
                return new NearbyAdapter.EmptyViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_next_arrival, parent, false);
            return new NearbyAdapter.ArrivalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

                // The message row is rebound on every updateList call, so setting locationStatus
                // before calling updateList is how a status change reaches the screen.
                switch (locationStatus) {

                    case NO_PERMISSION:
                        emptyViewHolder.textView.setText(R.string.no_permission_access_location);
                        emptyViewHolder.imageView.setImageResource(R.drawable.ic_location_disabled);
                        // Opens this app's system settings page. Request code 1 returns through
                        // onActivityResult, which runs getCurrentPosition again so a newly granted
                        // permission takes effect.
                        emptyViewHolder.itemView.setOnClickListener(view -> {
                            Activity activity = getActivity();

                            if (activity != null) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                startActivityForResult(intent, 1);
                            }
                        });
                        break;

                    case LOCATION_SERVICE:
                        emptyViewHolder.textView.setText(R.string.location_service_not_enabled);
                        emptyViewHolder.imageView.setImageResource(R.drawable.ic_location_disabled);
                        emptyViewHolder.itemView.setOnClickListener(view -> {
                            Activity activity = getActivity();

                            if (activity != null) {
                                // Opens the system location settings. On return, request code 1
                                // makes onActivityResult check the providers again.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 1);
                            }
                        });
                        break;
                    case POSITIONING:
                        emptyViewHolder.textView.setText(R.string.positioning);
                        emptyViewHolder.imageView.setImageResource(R.drawable.ic_location_searching);
                        // Holders are recycled, so the listener is cleared explicitly. Otherwise a
                        // row that earlier showed a settings message would keep opening settings.
                        emptyViewHolder.itemView.setOnClickListener(null);
                        break;

                    case NO_ROUTE_NEARBY:
                        emptyViewHolder.textView.setText(R.string.no_route_nearby);
                        emptyViewHolder.imageView.setImageResource(R.drawable.ic_near_me);
                        emptyViewHolder.itemView.setOnClickListener(null);
                        break;
                }

                // An empty list reports a count of 1, and the row sits at position 0, so the
                // divider is always hidden on this row.
                emptyViewHolder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
            } else if (holder instanceof ArrivalViewHolder) {
                ArrivalViewHolder arrivalViewHolder = (ArrivalViewHolder) holder;
                NextArrival nextArrival = nextArrivals.get(position);

                arrivalViewHolder.tvRouteNo.setText(nextArrival.getRoute().getRouteNo());
                arrivalViewHolder.tvRouteName.setText(nextArrival.getRoute().getRouteName(locale));
                arrivalViewHolder.tvRouteName.setContentDescription(nextArrival.getRoute().getRouteNameSpeak(locale));
                arrivalViewHolder.tvStopName.setText(nextArrival.getStop().getStopName(locale));
                arrivalViewHolder.tvArrivalTime.setText(nextArrival.getArrivalTime());
                // "!" marks an entry without an estimate. The warning icon replaces the time and
                // its label; any other value, including "-", shows as text.
                arrivalViewHolder.ivExclamationMark.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.VISIBLE : View.GONE);
                arrivalViewHolder.tvArrivalTime.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.GONE : View.VISIBLE);
                arrivalViewHolder.tvArrivalTimeText.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.GONE : View.VISIBLE);
                // Hides the divider only under the last row. With 3 arrivals, rows 0 and 1 show it
                // and row 2 hides it.
                arrivalViewHolder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
                // Opens the route information screen focused on this single stop. The stop id is
                // wrapped in a one-element array under "stopIds", with action "STOP".
                arrivalViewHolder.itemView.setOnClickListener(view -> {
                    Stop stop = nextArrival.getStop();
                    Route route = nextArrival.getRoute();

                    if (stop != null && route != null) {
                        int routeId = route.getRouteId();
                        int stopId = stop.getStopId();

                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, RouteInformationActivity.class);
                            intent.putExtra("routeId", routeId);
                            intent.putExtra("stopIds", new int[] { stopId });
                            intent.putExtra("action", "STOP");
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 1 for an empty list so the message row has a slot. Otherwise it returns the
            // real size.
            return (nextArrivals.isEmpty()) ? 1 : nextArrivals.size();
        }

        /**
         * Copies the given elements into the internal list and rebinds every row. Passing an empty
         * list is how callers show the current status message.
         */
        public void updateList(ArrayList<NextArrival> nextArrivals) {
            this.nextArrivals.clear();
            this.nextArrivals.addAll(nextArrivals);
            notifyDataSetChanged();
        }

        /**
         * Returns the live internal list, not a copy. getCurrentPosition uses it only to test
         * whether the list is empty.
         */
        public ArrayList<NextArrival> getItems() {
            return this.nextArrivals;
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textView;
            View divider;

            public EmptyViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
                divider = view.findViewById(R.id.divider);
            }
        }

        public class ArrivalViewHolder extends RecyclerView.ViewHolder {

            TextView tvRouteNo;
            TextView tvRouteName;
            TextView tvStopName;
            TextView tvArrivalTime;
            TextView tvArrivalTimeText;
            ImageView ivExclamationMark;
            View divider;

            public ArrivalViewHolder(View view) {
                super(view);

                tvRouteNo = view.findViewById(R.id.tv_routeNo);
                tvRouteName = view.findViewById(R.id.tv_routeName);
                tvStopName = view.findViewById(R.id.tv_stopName);
                tvArrivalTime = view.findViewById(R.id.tv_arrivalTime);
                tvArrivalTimeText = view.findViewById(R.id.tv_arrivalTimeText);
                ivExclamationMark = view.findViewById(R.id.iv_exclamationMark);
                divider = view.findViewById(R.id.divider);
            }
        }
    }

    /**
     * Uses the same row logic as NearbyAdapter, but its message row always shows the fixed "no
     * bookmarks" text and icon. It also has no status field and no click action.
     */
    public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_EMPTY = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private final ArrayList<NextArrival> nextArrivals;

        public BookmarkAdapter(ArrayList<NextArrival> nextArrivals) {
            this.nextArrivals = nextArrivals;
        }

        @Override
        public int getItemViewType(int position) {
            return nextArrivals.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_fragment_route_bus_message, parent, false);
                return new BookmarkAdapter.EmptyViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_next_arrival, parent, false);
            return new BookmarkAdapter.ArrivalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

                // The same message is shown whether no bookmarks are stored or the server response
                // had no routeStops key.
                emptyViewHolder.imageView.setImageResource(R.drawable.ic_bookmark_add);
                emptyViewHolder.textView.setText(R.string.no_bookmarked);
                emptyViewHolder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
            } else if (holder instanceof ArrivalViewHolder) {
                ArrivalViewHolder arrivalViewHolder = (ArrivalViewHolder) holder;
                NextArrival nextArrival = nextArrivals.get(position);

                arrivalViewHolder.tvRouteNo.setText(nextArrival.getRoute().getRouteNo());
                arrivalViewHolder.tvRouteName.setText(nextArrival.getRoute().getRouteName(locale));
                arrivalViewHolder.tvRouteName.setContentDescription(nextArrival.getRoute().getRouteNameSpeak(locale));
                arrivalViewHolder.tvStopName.setText(nextArrival.getStop().getStopName(locale));
                arrivalViewHolder.tvArrivalTime.setText(nextArrival.getArrivalTime());
                arrivalViewHolder.ivExclamationMark.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.VISIBLE : View.GONE);
                arrivalViewHolder.tvArrivalTime.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.GONE : View.VISIBLE);
                arrivalViewHolder.tvArrivalTimeText.setVisibility(nextArrival.getArrivalTime().equals("!") ? View.GONE : View.VISIBLE);
                arrivalViewHolder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
                arrivalViewHolder.itemView.setOnClickListener(view -> {
                    Stop stop = nextArrival.getStop();
                    Route route = nextArrival.getRoute();

                    if (stop != null && route != null) {
                        int routeId = route.getRouteId();
                        int stopId = stop.getStopId();

                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, RouteInformationActivity.class);
                            intent.putExtra("routeId", routeId);
                            intent.putExtra("stopIds", new int[] { stopId });
                            intent.putExtra("action", "STOP");
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return (nextArrivals.isEmpty()) ? 1 : nextArrivals.size();
        }

        public void updateList(ArrayList<NextArrival> nextArrivals) {
            this.nextArrivals.clear();
            this.nextArrivals.addAll(nextArrivals);
            notifyDataSetChanged();
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textView;
            View divider;

            public EmptyViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
                divider = view.findViewById(R.id.divider);
            }
        }

        public class ArrivalViewHolder extends RecyclerView.ViewHolder {

            TextView tvRouteNo;
            TextView tvRouteName;
            TextView tvStopName;
            TextView tvArrivalTime;
            TextView tvArrivalTimeText;
            ImageView ivExclamationMark;
            View divider;

            public ArrivalViewHolder(View view) {
                super(view);

                tvRouteNo = view.findViewById(R.id.tv_routeNo);
                tvRouteName = view.findViewById(R.id.tv_routeName);
                tvStopName = view.findViewById(R.id.tv_stopName);
                tvArrivalTime = view.findViewById(R.id.tv_arrivalTime);
                tvArrivalTimeText = view.findViewById(R.id.tv_arrivalTimeText);
                ivExclamationMark = view.findViewById(R.id.iv_exclamationMark);
                divider = view.findViewById(R.id.divider);
            }
        }
    }

    /**
     * Always shows exactly three link rows. Positions 0, 1 and 2 open the all-routes,
     * travel-enquiries and passenger-info screens.
     */
    public class UtilitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_fragment_route_bus_message, parent, false);
            return new UtilitiesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UtilitiesViewHolder utilitiesViewHolder = (UtilitiesViewHolder) holder;

            if (position == 0) {
                utilitiesViewHolder.textView.setText(getString(R.string.tab_all_routes));
                utilitiesViewHolder.textView.setContentDescription(getString(R.string.tab_all_routes));
                utilitiesViewHolder.imageView.setImageResource(R.drawable.ic_all_routes);
                utilitiesViewHolder.itemView.setOnClickListener(view -> {
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.startActivity(new Intent(activity, AllRoutesActivity.class));
                    }
                });
            } else if (position == 1) {
                utilitiesViewHolder.textView.setText(getString(R.string.tab_travel_enquiries));
                utilitiesViewHolder.textView.setContentDescription(getString(R.string.tab_travel_enquiries));
                utilitiesViewHolder.imageView.setImageResource(R.drawable.ic_travel_enquiries);
                utilitiesViewHolder.itemView.setOnClickListener(view -> {
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.startActivity(new Intent(activity, TravelEnquiriesActivity.class));
                    }
                });
            } else if (position == 2) {
                utilitiesViewHolder.textView.setText(getString(R.string.passenger_info));
                utilitiesViewHolder.textView.setContentDescription(getString(R.string.passenger_info));
                utilitiesViewHolder.imageView.setImageResource(R.drawable.ic_info);
                utilitiesViewHolder.itemView.setOnClickListener(view -> {
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.startActivity(new Intent(activity, PassengerInfoActivity.class));
                    }
                });
            }

            // Hides the divider only on position 2, the last of the three rows.
            utilitiesViewHolder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Must stay in step with the three position branches in onBindViewHolder. A larger
            // count would bind rows with leftover text and listeners.
            return 3;
        }

        class UtilitiesViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textView;
            View divider;

            UtilitiesViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.imageView);
                textView = view.findViewById(R.id.textView);
                divider = view.findViewById(R.id.divider);
            }
        }
    }

    /**
     * Orders route numbers by their text before the first digit, then by the integer value of the
     * digit span, then by the text after the last digit. For example, "2" sorts before "10", and
     * "10" before "A1".
     */
    static class NextArrivalComparator implements Comparator<NextArrival> {

        @Override
        public int compare(NextArrival o1, NextArrival o2) {
            String routeNo1 = o1.getRoute().getRouteNo();
            String routeNo2 = o2.getRoute().getRouteNo();

            // Identical route numbers return 0 right away and skip parsing.
            if (routeNo1.equals(routeNo2)) {
                return 0;
            }

            // A route number without digits is compared as a whole prefix
            String prefix1 = routeNo1;
            String num1 = "";
            String suffix1 = "";
            String prefix2 = routeNo2;
            String num2 = "";
            String suffix2 = "";
            int numStart1 = -1;
            int numEnd1 = -1;
            int numStart2 = -1;
            int numEnd2 = -1;

            // Finds the first digit. The span used as the number runs from this digit to the last
            // digit found by the backward scan below.
            for (int i = 0; i < routeNo1.length(); i++) {
                if (Character.isDigit(routeNo1.charAt(i))) {
                    numStart1 = i;
                    break;
                }
            }

            if (numStart1 != -1) {
                // Scanning from the end means letters between digits end up inside the span. For
                // "1A2", num is "1A2", which parseInt rejects, so the number stays -1.
                for (int i = routeNo1.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo1.charAt(i))) {
                        numEnd1 = i + 1;
                        break;
                    }
                }

                prefix1 = routeNo1.substring(0, numStart1);
                num1 = routeNo1.substring(numStart1, numEnd1);
                suffix1 = routeNo1.substring(numEnd1);
            }

            for (int i = 0; i < routeNo2.length(); i++) {
                if (Character.isDigit(routeNo2.charAt(i))) {
                    numStart2 = i;
                    break;
                }
            }

            if (numStart2 != -1) {
                for (int i = routeNo2.length() - 1; i >= 0; i--) {
                    if (Character.isDigit(routeNo2.charAt(i))) {
                        numEnd2 = i + 1;
                        break;
                    }
                }

                prefix2 = routeNo2.substring(0, numStart2);
                num2 = routeNo2.substring(numStart2, numEnd2);
                suffix2 = routeNo2.substring(numEnd2);
            }

            // -1 stands for an empty or unparsable span. So with the same prefix, "N" (no digits)
            // sorts before "N1", since -1 is less than 1.
            int number1 = -1;
            int number2 = -1;

            try {
                number1 = Integer.parseInt(num1);
            } catch (NumberFormatException e) {
                // Do nothing
            }

            try {
                number2 = Integer.parseInt(num2);
            } catch (NumberFormatException e) {
                // Do nothing
            }

            // Prefixes compare as plain strings, and an empty prefix comes first. For "10" against
            // "A1", the prefix "" is less than "A", so the result is -1.
            if (prefix1.compareTo(prefix2) < 0) {
                return -1;
            } else if (prefix1.compareTo(prefix2) > 0) {
                return 1;
            }

            // Numbers compare by value, not as text. For "9" against "12", 9 < 12 gives -1, where
            // a plain string comparison would put "12" first.
            if (number1 < number2) {
                return -1;
            } else if (number1 > number2) {
                return 1;
            }

            // Reduces the suffix comparison to -1, 0 or 1. For "1A" against "1B" the result is -1.
            // "01" and "1" have the same prefix, number and suffix, so they give 0.
            return Integer.compare(suffix1.compareTo(suffix2), 0);
        }
    }

    /**
     * Shows a fixed number of placeholder rows while the first bookmark response is pending.
     */
    public static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int itemCount;

        public SkeletonAdapter(int itemCount) {
            this.itemCount = itemCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_next_arrival_skeleton, parent, false);
            return new SkeletonViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Placeholder rows carry no data, so there is nothing to set on bind.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // No data to bind for skeletons
        }

        public static class SkeletonViewHolder extends RecyclerView.ViewHolder {

            public SkeletonViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Takes no arguments; all state is set up in onCreateView.
     */
    public static RouteBusFragment newInstance() {
        return new RouteBusFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the three lists and the two handlers. The refresh loops are not started here but in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_bus, container, false);

        Activity activity = getActivity();

        if (activity != null) {
            locale = ((MainApplication) activity.getApplication()).getLocale();
        } else {
            locale = Locale.getDefault();
        }

        // Set before the nearby adapter is attached, so its first message row reads "positioning".
        locationStatus = LocationStatus.POSITIONING;

        RecyclerView rv_utilities = view.findViewById(R.id.rv_utilities);
        rv_utilities.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_utilities.setAdapter(new UtilitiesAdapter());

        rv_bookmarks = view.findViewById(R.id.rv_bookmarks);
        // One placeholder row stays until loadBookmarkETA installs a BookmarkAdapter. A failed
        // response keeps the placeholder.
        rv_bookmarks.setAdapter(new SkeletonAdapter(1));
        rv_bookmarks.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        rv_nearby = view.findViewById(R.id.rv_nearby);
        // Starts with an empty list, which shows the single status message row.
        rv_nearby.setAdapter(new NearbyAdapter(new ArrayList<>()));
        rv_nearby.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        bookmarksRefreshHandler = new Handler();
        nearbyRefreshHandler = new Handler();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posts both runnables for immediate execution. Each then reposts itself every 30 seconds.
        bookmarksRefreshHandler.post(refreshBookmarksRunnable);
        nearbyRefreshHandler.post(refreshNearbyRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the pending callbacks breaks both self-reposting chains, so no refresh runs
        // while paused.
        bookmarksRefreshHandler.removeCallbacks(refreshBookmarksRunnable);
        nearbyRefreshHandler.removeCallbacks(refreshNearbyRunnable);
        // A fix still awaited is not wanted; the refresh on resume asks again.
        if (locationListener != null) ((LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the stored bookmark pairs and resolves each one against the local stop and route
     * databases. Runs on the background thread started by loadBookmarks.
     */
    private ArrayList<NextArrival> getBookmarks() {
        ArrayList<NextArrival> bookmarks = new ArrayList<>();

        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences bookmark = activity.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);

            JSONArray jsonArray;
            try {
                // A missing key reads as "[]", and unparsable stored text is logged and treated as
                // an empty array. Either way the result is an empty list.
                jsonArray = new JSONArray(bookmark.getString("routeStops", "[]"));
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), e.toString());
                jsonArray = new JSONArray();
            }

            // Each entry is parsed in its own try block, so an entry without a valid stopId or
            // routeId is logged and skipped, and the rest still load.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A helper is opened and closed around each single lookup. The route is looked
                    // up only after the stop is found.
                    StopDatabaseHelper databaseHelper = new StopDatabaseHelper(activity);
                    Stop stop = databaseHelper.get(jsonObject.getInt("stopId"));
                    databaseHelper.close();

                    if (stop != null) {
                        RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(activity);
                        Route route = routeDatabaseHelper.get(jsonObject.getInt("routeId"));
                        routeDatabaseHelper.close();

                        if (route != null) {
                            // Entries whose stop or route is missing from the local databases are
                            // dropped. Only the stop and route of these entries are used later, to
                            // build the request.
                            bookmarks.add(new NextArrival(stop, route, "", "", 0L));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }
            }
        }

        return bookmarks;
    }

    /**
     * Updates locationStatus and the nearby list according to permission and provider state. When
     * it can, it uses the last known location at once and also asks for one fresh location. It
     * must run on a thread with a looper, because that looper receives the update.
     */
    private void getCurrentPosition() {
        Activity activity = getActivity();

        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                // Neither network nor GPS positioning is on, so no request is made and the list
                // shows the location-service message.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The status is set before updateList, because the rebind reads it.
                    locationStatus = LocationStatus.LOCATION_SERVICE;
                    ((NearbyAdapter) Objects.requireNonNull(rv_nearby.getAdapter())).updateList(new ArrayList<>());
                } else {
                    locationStatus = LocationStatus.POSITIONING;
                    NearbyAdapter adapter = ((NearbyAdapter) rv_nearby.getAdapter());

                    if (adapter != null) {
                        // Existing results stay visible during a refresh. Only an empty list is
                        // rebound, to switch its message to "positioning".
                        if (adapter.getItems().isEmpty()) {
                            adapter.updateList(new ArrayList<>());
                        }
                    }

                    // A request from an earlier tick that got no fix is dropped, so none pile up.
                    if (locationListener != null) locationManager.removeUpdates(locationListener);
                    // A fresh listener is made on each call. It only forwards a new location to
                    // loadNearbyETA; provider changes are ignored.
                    locationListener = new LocationListener() {

                        @Override
                        public void onLocationChanged(@NonNull Location location) {
                            loadNearbyETA(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(@NonNull String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    };

                    String provider;
                    // Network positioning is preferred when both are enabled. The earlier check
                    // ensures at least one is on, so the null case is not expected.
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        provider = LocationManager.NETWORK_PROVIDER;
                    } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        provider = LocationManager.GPS_PROVIDER;
                    } else {
                        // Should not go here
                        provider = null;
                    }

                    if (provider != null) {
                        // Any cached location is used at once so results appear without waiting.
                        // The fresh update that follows can trigger a second request with a newer
                        // position.
                        Location location = locationManager.getLastKnownLocation(provider);

                        if (location != null) {
                            loadNearbyETA(location);
                        }

                        // Asks for a single update, delivered on this thread's looper. The
                        // 30-second refresh asks again rather than keeping a continuous
                        // subscription.
                        locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
                    }
                }
            } else {
                // Shows the permission message, whose row opens the app settings.
                locationStatus = LocationStatus.NO_PERMISSION;
                ((NearbyAdapter) Objects.requireNonNull(rv_nearby.getAdapter())).updateList(new ArrayList<>());

                // Requests the permission only when no rationale is needed. Otherwise the
                // clickable message row is the only path to granting it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        }
    }

    /**
     * Sends the routes near the given location to the server and fills the nearby list with the
     * returned estimates. Runs on the UI thread, both from the cached location and from the
     * listener.
     */
    private void loadNearbyETA(Location location) {
        Context context = getContext();

        if (context != null && isAdded()) {
            if (rv_nearby != null) {
                ArrayList<NextArrival> nextArrivals = new ArrayList<>();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                try {
                    // Runs the local database queries on the calling thread. If it throws, the
                    // request body has no routeStops key, but the request is still sent.
                    ArrayList<RouteStop> routeStops = getNearbyRoutes(location);
                    for (RouteStop routeStop : routeStops) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("routeId", routeStop.getRouteId());
                        jsonObject1.put("stopId", routeStop.getStopId());
                        jsonArray.put(jsonObject1);
                    }

                    jsonObject.put("routeStops", jsonArray);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }

                // The handler runs when the request completes. The response JSON string is read
                // from the "data" entry of the message bundle.
                HttpTask httpTask = new HttpTask(context, Config.SERVER_URL + "/api/passenger/stop.php?action=estimatedArrivals", jsonObject, true, new Handler(msg -> {
                    // The fragment may be detached by the time the response arrives. In that case
                    // the response is ignored and true is returned.
                    if (isAdded() && rv_nearby != null) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(msg.getData().getString("data"));
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("routeStops");

                            // An empty routeStops array means no nearby routes. The status is set
                            // first so the rebind shows that message.
                            if (jsonArray1.length() == 0) {
                                locationStatus = LocationStatus.NO_ROUTE_NEARBY;
                                ((NearbyAdapter) Objects.requireNonNull(rv_nearby.getAdapter())).updateList(new ArrayList<>());
                            } else {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject2 = (JSONObject) jsonArray1.get(i);
                                    int routeId = jsonObject2.getInt("routeId");
                                    RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
                                    Route route = routeDatabaseHelper.get(routeId);
                                    routeDatabaseHelper.close();
                                    int stopId = jsonObject2.getInt("stopId");
                                    StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);
                                    Stop stop = stopDatabaseHelper.get(stopId);
                                    stopDatabaseHelper.close();

                                    // Each entry starts as "!" and keeps that marker unless it has
                                    // at least one estimate.
                                    NextArrival nextArrival = new NextArrival(stop, route, "", "!", 0L);

                                    // Only the first element of estimatedArrivals is used.
                                    if (jsonObject2.has("estimatedArrivals") && jsonObject2.getJSONArray("estimatedArrivals").length() != 0) {
                                        JSONObject estimatedArrival = (JSONObject) jsonObject2.getJSONArray("estimatedArrivals").get(0);
                                        Calendar estimatedArrivalTime = Calendar.getInstance();
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        estimatedArrivalTime.setTime(df.parse(estimatedArrival.getString("estimatedArrivalTime")));
                                        Calendar generateTime = Calendar.getInstance();
                                        generateTime.setTime(df.parse(estimatedArrival.getString("generateTime")));
                                        // Minutes between the server's generation time and the
                                        // estimated arrival, rounded down, not measured against
                                        // the device clock. For 10:00:00 to 10:05:30, 330000 ms
                                        // becomes 330 s, then 5.5 min, then 5.
                                        int eta = (int) Math.floor((estimatedArrivalTime.getTimeInMillis() - generateTime.getTimeInMillis()) / 1000L / 60.0);
                                        // Anything under one minute, including negative gaps,
                                        // shows as "-". For example, a 40-second gap gives
                                        // floor(0.67) = 0.
                                        nextArrival.setArrivalTime(eta < 1 ? "-" : String.valueOf(eta));
                                        nextArrival.setRouteVariant(estimatedArrival.getString("routeVariantName"));
                                        nextArrival.setArrivalTimeLastUpdate(Calendar.getInstance().getTimeInMillis());
                                        nextArrivals.add(nextArrival);
                                    } else {
                                        nextArrival.setArrivalTime("!");
                                        nextArrivals.add(nextArrival);
                                    }
                                }

                                // Nearby results are sorted by route number. Bookmark results keep
                                // the server's order.
                                Collections.sort(nextArrivals, new NextArrivalComparator());

                                if (rv_nearby != null && rv_nearby.getAdapter() != null) {
                                    ((NearbyAdapter) rv_nearby.getAdapter()).updateList(nextArrivals);
                                }
                            }

                            return true;
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), e.toString());
                            return false;
                        }
                    }

                    return true;
                }));

                httpTask.execute();
            }
        }
    }

    /**
     * Builds one route-stop pair per distinct route that serves any stop near the user. The local
     * stop, route and route-stop tables are queried many times in nested loops.
     */
    private ArrayList<RouteStop> getNearbyRoutes(Location userLocation) {
        ArrayList<RouteStop> routeStops = new ArrayList<>();
        Context context = getContext();

        if (context != null) {
            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);
            List<Stop> allStops = stopDatabaseHelper.getAll();
            stopDatabaseHelper.close();
            // GeoHelper decides which stops count as near. The loops below follow the order of the
            // list it returns.
            List<Stop> nearbyStops = GeoHelper.getNearStops(allStops, userLocation.getLatitude(), userLocation.getLongitude());

            for (int i = 0; i < nearbyStops.size(); i++) {
                Stop stop = nearbyStops.get(i);

                RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
                List<Route> routes = routeDatabaseHelper.getAll(stop.getStopId());
                routeDatabaseHelper.close();

                for (int j = 0; j < routes.size(); j++) {
                    // A route already paired with an earlier nearby stop is skipped, so each route
                    // id appears once.
                    boolean hasRoute = false;

                    for (int k = 0; k < routeStops.size(); k++) {
                        if (routes.get(j).getRouteId() == routeStops.get(k).getRouteId()) {
                            hasRoute = true;
                            break;
                        }
                    }

                    if (!hasRoute) {
                        RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(context);
                        // Loads the route's stops so the pair can use the route's own stop near
                        // the current nearby stop.
                        List<RouteStop> routeStopList = routeStopDatabaseHelper.getAll(routes.get(j).getRouteId());
                        routeStopDatabaseHelper.close();

                        // Take the first stop of the route that is nearby and close to the current stop
                        boolean isSameStopName = false;
                        // Walks the route's stops in list order and checks each against every
                        // nearby stop. The search ends after the first route stop that matched
                        // within the distance limit.
                        for (int k = 0; k < routeStopList.size(); k++) {
                            for (int l = 0; l < nearbyStops.size(); l++) {
                                if (routeStopList.get(k).getStopId() == nearbyStops.get(l).getStopId()) {
                                    StopDatabaseHelper stopHelper = new StopDatabaseHelper(context);
                                    Stop rStop = stopHelper.get(routeStopList.get(k).getStopId());
                                    stopHelper.close();

                                    double distance = GeoHelper.calculateDistance(stop.getLatitude(), stop.getLongitude(), rStop.getLatitude(), rStop.getLongitude());

                                    // The limit is 0.03 in whatever unit
                                    // GeoHelper.calculateDistance returns. Only within it does the
                                    // stop used for the pair become the route's own stop.
                                    if (distance <= 0.03) {
                                        isSameStopName = true;
                                        stop = rStop;
                                    }
                                }
                            }

                            if (isSameStopName) {
                                break;
                            }
                        }

                        // With no match within the limit, the pair uses the current nearby stop.
                        RouteStop routeStop = new RouteStop(routes.get(j).getRouteId(), stop.getStopId());
                        routeStops.add(routeStop);
                    }
                }
            }
        }
        return routeStops;
    }

    /**
     * Request code 1 is the location permission request made in getCurrentPosition. A grant starts
     * positioning immediately instead of waiting for the next 30-second tick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentPosition();
            }
        }
    }

    /**
     * Request code 1 marks a return from either settings screen. The result code is ignored, and
     * positioning is checked again either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            getCurrentPosition();
        }
    }

    /**
     * Runs the preference and database reads off the UI thread, then hands over to loadBookmarkETA
     * on the UI thread through the bookmarks field.
     */
    private void loadBookmarks() {
        new Thread(() -> {
            bookmarks = getBookmarks();

            Activity activity = getActivity();
            if (activity != null) {
                // Skipped when the fragment has no activity by the time the read finishes, so no
                // request is sent in that case.
                activity.runOnUiThread(this::loadBookmarkETA);
            }
        }).start();
    }

    /**
     * Sends the current bookmarks to the server and shows the returned estimates. With no stored
     * bookmarks, the request carries an empty routeStops array.
     */
    private void loadBookmarkETA() {
        if (isAdded()) {
            if (rv_bookmarks != null) {
                ArrayList<NextArrival> nextArrivals = new ArrayList<>();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                String language = locale.getLanguage();

                try {
                    // The server language code is "tc" for any Chinese locale and "en" for
                    // everything else.
                    if (language.equals("zh")) {
                        jsonObject.put("language", "tc");
                    } else {
                        jsonObject.put("language", "en");
                    }

                    for (NextArrival nextArrival : bookmarks) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("routeId", nextArrival.getRoute().getRouteId());
                        jsonObject1.put("stopId", nextArrival.getStop().getStopId());
                        jsonArray.put(jsonObject1);
                    }

                    jsonObject.put("routeStops", jsonArray);

                    // Sent only with the bookmark request; the nearby request omits both mode and
                    // language.
                    jsonObject.put("mode", "S");
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }

                Context context = getContext();
                if (context != null) {
                    HttpTask httpTask = new HttpTask(context, Config.SERVER_URL + "/api/passenger/stop.php?action=estimatedArrivals", jsonObject, true, new Handler(msg -> {
                        if (isAdded() && rv_bookmarks != null) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(msg.getData().getString("data"));

                                // A response without routeStops installs an empty BookmarkAdapter,
                                // which shows the "no bookmarks" row in place of the placeholder.
                                if (!jsonObject1.has("routeStops")) {
                                    rv_bookmarks.setAdapter(new BookmarkAdapter(new ArrayList<>()));
                                    return true;
                                }

                                JSONArray jsonArray1 = jsonObject1.getJSONArray("routeStops");

                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject2 = (JSONObject) jsonArray1.get(i);
                                    int routeId = jsonObject2.getInt("routeId");
                                    RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
                                    Route route = routeDatabaseHelper.get(routeId);
                                    routeDatabaseHelper.close();
                                    int stopId = jsonObject2.getInt("stopId");
                                    StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);
                                    Stop stop = stopDatabaseHelper.get(stopId);
                                    stopDatabaseHelper.close();

                                    // Built the same way as the nearby entries: "!" unless an
                                    // estimate exists, with the minutes derived from the first
                                    // estimate.
                                    NextArrival nextArrival = new NextArrival(stop, route, "", "!", 0L);

                                    if (jsonObject2.has("estimatedArrivals") && jsonObject2.getJSONArray("estimatedArrivals").length() != 0) {
                                        JSONObject estimatedArrival = (JSONObject) jsonObject2.getJSONArray("estimatedArrivals").get(0);
                                        Calendar estimatedArrivalTime = Calendar.getInstance();
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        estimatedArrivalTime.setTime(df.parse(estimatedArrival.getString("estimatedArrivalTime")));
                                        Calendar generateTime = Calendar.getInstance();
                                        generateTime.setTime(df.parse(estimatedArrival.getString("generateTime")));
                                        // Same rule as the nearby list. A gap of 2 min 59 s
                                        // becomes 179 s, then 2.98 min, then 2, shown as "2".
                                        int eta = (int) Math.floor((estimatedArrivalTime.getTimeInMillis() - generateTime.getTimeInMillis()) / 1000L / 60.0);
                                        nextArrival.setArrivalTime(eta < 1 ? "-" : String.valueOf(eta));
                                        nextArrival.setRouteVariant(estimatedArrival.getString("routeVariantName"));
                                        nextArrival.setArrivalTimeLastUpdate(Calendar.getInstance().getTimeInMillis());
                                        nextArrivals.add(nextArrival);
                                    } else {
                                        nextArrival.setArrivalTime("!");
                                        nextArrivals.add(nextArrival);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(getClass().getSimpleName(), e.toString());
                                // On any parse or database error, the adapter is left as it was,
                                // so a first failure keeps the skeleton row.
                                return false;
                            }

                            // After the first successful response the adapter is already a
                            // BookmarkAdapter, and later refreshes update it in place.
                            if (rv_bookmarks != null && rv_bookmarks.getAdapter() != null && rv_bookmarks.getAdapter() instanceof RouteBusFragment.BookmarkAdapter) {
                                ((BookmarkAdapter) rv_bookmarks.getAdapter()).updateList(nextArrivals);
                            } else {
                                // The first successful response replaces the skeleton. The new
                                // adapter keeps this nextArrivals list as its own.
                                rv_bookmarks.setAdapter(new BookmarkAdapter(nextArrivals));
                            }

                            return true;
                        }

                        // A response that arrives after the fragment is detached is ignored.
                        return true;
                    }));

                    httpTask.execute();
                }
            }
        }
    }
}
