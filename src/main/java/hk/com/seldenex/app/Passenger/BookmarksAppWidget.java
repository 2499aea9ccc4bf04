/*
 * Drives a home-screen widget that lists the user's bookmarked route-stop pairs with the minutes
 * until each next arrival. Every refresh reaches updateAppWidget for each instance, whether it
 * comes from the system update broadcast, the refresh button or updateAllWidgets. updateAppWidget
 * reads the bookmarks, shows a progress bar and sends one estimated-arrivals request per bookmark.
 * When the last request of an instance's round finishes, the round's list is published in the
 * static bookmarksList. updateWidgetListView then binds the list view to BookmarksWidgetService,
 * whose factory reads that static list.
 */
package hk.com.seldenex.app.Passenger;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of My Bookmarks App Widget functionality.
 */
public class BookmarksAppWidget extends AppWidgetProvider {

    /**
     * Custom broadcast action sent by the refresh button; onReceive matches it to redraw every
     * instance.
     */
    private static final String ACTION_REFRESH = "hk.com.seldenex.app.Passenger.ACTION_REFRESH";
    /**
     * Shared with BookmarksWidgetService, whose factory reads it in onDataSetChanged. A round that
     * has finished assigns its own list here just before drawing, rather than clearing this one.
     */
    private static ArrayList<NextArrival> bookmarksList = new ArrayList<>();

    /**
     * Builds one instance in two stages: an immediate update that shows either the no-bookmarks
     * message or a progress bar, then a redraw from updateWidgetListView once all arrival requests
     * finish. With zero bookmarks no request is sent, so this first update is final and carries
     * the last-updated time.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();
        Context localizedContext = getLocalizedContext(context, locale);
        RemoteViews views = new RemoteViews(localizedContext.getPackageName(), R.layout.bookmarks_app_widget);

        // Refresh button
        Intent refreshIntent = new Intent(localizedContext, BookmarksAppWidget.class);
        refreshIntent.setAction(ACTION_REFRESH);
        // The update-current flag reuses any existing matching PendingIntent and replaces its
        // extras, so re-attaching it on every update does not create new ones.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(localizedContext, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_refresh, refreshPendingIntent);
        views.setContentDescription(R.id.btn_refresh, localizedContext.getString(R.string.refresh));

        // Load bookmarks
        ArrayList<NextArrival> bookmarks = getBookmarks(localizedContext);

        // Click event for widget frame background
        Intent launchAppIntent = new Intent(localizedContext, MainActivity.class);
        // Tapping the widget background opens the main screen; the same PendingIntent is also
        // attached to the empty-list message below.
        PendingIntent launchAppPendingIntent = PendingIntent.getActivity(localizedContext, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ll_bookmarks, launchAppPendingIntent);

        if (bookmarks.isEmpty()) {
            views.setViewVisibility(R.id.listView, View.GONE);
            views.setViewVisibility(R.id.tv_noBookmarks, View.VISIBLE);
            views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);
            views.setViewVisibility(R.id.progressBar, View.GONE);

            // Launch app
            views.setOnClickPendingIntent(R.id.tv_noBookmarks, launchAppPendingIntent);

            // Only the empty case stamps the time here; the non-empty case stamps it when the list
            // is drawn.
            updateLastUpdatedTime(views, localizedContext, locale);
        }
        else {
            views.setViewVisibility(R.id.listView, View.VISIBLE);
            views.setViewVisibility(R.id.tv_noBookmarks, View.GONE);
            // The refresh button stays hidden while requests are in flight and is only shown again
            // by updateWidgetListView, so it is not offered until this round's list is drawn.
            views.setViewVisibility(R.id.btn_refresh, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.VISIBLE);

            // Load next arrivals. Each round, one per instance, counts its own finished requests,
            // whether they succeeded or failed, so a round started meanwhile for another instance
            // neither resets nor completes it. The list view is drawn once all have finished.
            int[] loadedCount = {0};
            for (NextArrival nextArrival : bookmarks) {
                // Responses are handled by a Handler on the main looper, so the increments of
                // loadedCount run one at a time on that thread.
                loadNextArrivals(nextArrival, bookmarks, loadedCount, localizedContext, appWidgetManager, appWidgetId, views);
            }
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns a context whose resources resolve in the given locale. On API 24 and above it also
     * sets the process-wide default LocaleList as a side effect.
     */
    private static Context getLocalizedContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        Context contextToUse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            contextToUse = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
            contextToUse = context.createConfigurationContext(configuration);
        }

        // Wrap the context to ensure it retains the locale
        return new ContextWrapper(contextToUse);
    }

    /**
     * Called by the base onReceive for the system update broadcast, including the one sent by
     * updateAllWidgets, and directly by onReceive for ACTION_REFRESH.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate and the other
        // callbacks; only the custom refresh action is handled below.
        super.onReceive(context, intent);

        if (ACTION_REFRESH.equals(intent.getAction())) {
            Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();
            Context localizedContext = getLocalizedContext(context, locale);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(localizedContext);
            ComponentName componentName = new ComponentName(localizedContext, BookmarksAppWidget.class);
            // A tap on any one instance's button redraws every instance of this provider, and each
            // instance starts its own round.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            onUpdate(localizedContext, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(getLocalizedContext(context, ((MainApplication) context.getApplicationContext()).getLocale()));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(getLocalizedContext(context, ((MainApplication) context.getApplicationContext()).getLocale()));
    }

    /**
     * Fetches the next arrival for one bookmark of the round and writes it into nextArrival. Every
     * path, including JSON and date-parse failures, increments the round's loadedCount exactly
     * once, so the list still gets drawn.
     */
    private static void loadNextArrivals(final NextArrival nextArrival, ArrayList<NextArrival> round, int[] loadedCount, Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();
        Context localizedContext = getLocalizedContext(context, locale);
        try {
            JSONObject params = new JSONObject();
            params.put("routeId", nextArrival.getRoute().getRouteId());
            params.put("stopId", nextArrival.getStop().getStopId());
            // Maps the locale to the server's language code: zh with country HK sends zh, zh with
            // any other country sends cn, and every other language sends en.
            if (locale.getLanguage().equals("zh")) {
                if (locale.getCountry().equals("HK")) {
                    params.put("language", "zh");
                }
                else {
                    params.put("language", "cn");
                }
            }
            else {
                params.put("language", "en");
            }
            params.put("mode", "S");
            // Queries the stop's estimated arrivals; the callback reads the response body from the
            // message data under the key data.
            new HttpTask(localizedContext, Config.SERVER_URL + "/api/passenger/stop.php?action=estimatedArrivals", params, false, new Handler(Looper.getMainLooper(), (msg) -> {
                try {
                    // A missing or malformed body throws here and lands in the catch below, which
                    // still counts the request.
                    JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                    if (jsonObject.has("estimatedArrivals")) {
                        JSONArray estimatedArrivals = jsonObject.getJSONArray("estimatedArrivals");
                        if (estimatedArrivals.length() > 0) {
                            JSONObject estimatedArrival = (JSONObject) estimatedArrivals.get(0);
                            Calendar estimatedArrivalTime = Calendar.getInstance();
                            // Both timestamps are parsed with this one pattern in the device's
                            // default time zone; a value that doesn't match throws and is caught
                            // below.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                            estimatedArrivalTime.setTime(dateFormat.parse(estimatedArrival.getString("estimatedArrivalTime")));
                            Calendar generateTime = Calendar.getInstance();
                            generateTime.setTime(dateFormat.parse(estimatedArrival.getString("generateTime")));
                            // Minutes from when the estimate was generated to the arrival, not
                            // from now. The long division truncates toward zero before the floor,
                            // so 150000 ms gives 2, 59000 ms gives 0 and -30000 ms also gives 0.
                            int expectedMinutes = (int) Math.floor((estimatedArrivalTime.getTimeInMillis() - generateTime.getTimeInMillis()) / 1000 / 60);
                            // Anything under one minute is shown as a dash, including any arrival
                            // earlier than the generate time.
                            if (expectedMinutes < 1) {
                                nextArrival.setArrivalTime("-");
                            }
                            else {
                                nextArrival.setArrivalTime("" + expectedMinutes);
                            }
                            nextArrival.setRouteVariant(estimatedArrival.getString("routeVariantName"));
                        }
                        else {
                            // No more service
                            nextArrival.setArrivalTime("!");
                            // With the arrival time set to !, BookmarksWidgetService shows the
                            // exclamation icon and hides the minutes; the variant is cleared so no
                            // earlier name remains.
                            nextArrival.setRouteVariant("");
                        }
                    }
                    else {
                        // Not in service
                        nextArrival.setArrivalTime("!");
                        nextArrival.setRouteVariant("");
                    }

                    nextArrival.setArrivalTimeLastUpdate(Calendar.getInstance().getTimeInMillis());

                    // Check if all next arrivals are loaded
                    if (++ loadedCount[0] >= round.size()) {
                        // The finished round's list is published before drawing, so the factory's
                        // onDataSetChanged, triggered by updateWidgetListView, reads this list.
                        // With three bookmarks, the third request to finish, whether it succeeded
                        // or not, brings the count to 3 and draws; earlier ones only count.
                        bookmarksList = round;
                        updateWidgetListView(localizedContext, appWidgetManager, appWidgetId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (++ loadedCount[0] >= round.size()) {
                        bookmarksList = round;
                        updateWidgetListView(localizedContext, appWidgetManager, appWidgetId);
                    }
                    return false;
                }
                return true;
            })).execute();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The request body could not be built, so no request was sent; counting the bookmark
            // here still lets the round complete.
            if (++ loadedCount[0] >= round.size()) {
                bookmarksList = round;
                updateWidgetListView(localizedContext, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Second stage of the update: binds the list view to BookmarksWidgetService, restores the
     * refresh button and hides the progress bar.
     */
    private static void updateWidgetListView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();
        Context localizedContext = getLocalizedContext(context, locale);
        RemoteViews views = new RemoteViews(localizedContext.getPackageName(), R.layout.bookmarks_app_widget);

        updateLastUpdatedTime(views, localizedContext, locale);

        // Set up the intent that starts the BookmarksWidgetService, which will
        // provide the views for this collection
        Intent serviceIntent = new Intent(localizedContext, BookmarksWidgetService.class);
        // Add the app widget ID to the intent extras
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The locale travels as extras so the factory can rebuild it; the factory falls back to
        // the application locale when either extra is missing.
        serviceIntent.putExtra("locale_language", locale.getLanguage());
        serviceIntent.putExtra("locale_country", locale.getCountry());
        // Intent equality ignores extras, so writing the intent's own URI into its data makes each
        // widget id give a distinct intent, and the system binds a separate factory per instance
        // instead of reusing one.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.listView, serviceIntent);

        Intent viewIntent = new Intent(localizedContext, RouteStopInformationActivity.class);
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the widget id as the request code gives each instance its own template; it is
        // mutable so each row's fill-in intent can add its stopId and routeId extras before
        // launch.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(localizedContext, appWidgetId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Set up the collection
        views.setPendingIntentTemplate(R.id.listView, viewPendingIntent);

        views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);
        views.setViewVisibility(R.id.progressBar, View.GONE);
        views.setViewVisibility(R.id.listView, View.VISIBLE);
        views.setViewVisibility(R.id.tv_noBookmarks, View.GONE);

        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Triggers the factory's onDataSetChanged so it reloads the just-published bookmarksList
        // even when the adapter was already bound.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
    }

    /**
     * Sets the current time, formatted as year-month-day hours:minutes:seconds, and the localized
     * label and empty-list texts.
     */
    private static void updateLastUpdatedTime(RemoteViews views, Context context, Locale locale) {
        views.setTextViewText(R.id.tv_lastUpdateTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(Calendar.getInstance().getTime()));

        Context localizedContext = getLocalizedContext(context, locale);
        views.setTextViewText(R.id.tv_lastUpdateTimeLabel, localizedContext.getString(R.string.last_updated_time));
        views.setTextViewText(R.id.tv_noBookmarks, localizedContext.getString(R.string.no_bookmarked));
    }

    /**
     * Reads the saved bookmarks from the BOOKMARK preferences as a JSON array of objects with
     * integer stopId and routeId, and resolves each one against the local stop and route tables.
     * Stored text that is not a JSON array yields an empty list. An entry that fails to parse, or
     * whose stop or route is not found, is skipped. Each NextArrival starts with empty strings and
     * a zero timestamp.
     */
    private static ArrayList<NextArrival> getBookmarks(Context context) {
        ArrayList<NextArrival> bookmarks = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("BOOKMARK", Context.MODE_PRIVATE);
        JSONArray localRouteStopList;
        try {
            localRouteStopList = new JSONArray(sp.getString("routeStops", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            localRouteStopList = new JSONArray();
        }
        for (int i = 0; i < localRouteStopList.length(); i ++) {
            try {
                JSONObject localRouteStop = localRouteStopList.getJSONObject(i);
                StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(context);
                Stop stop = stopDatabaseHelper.get(localRouteStop.getInt("stopId"));
                stopDatabaseHelper.close();
                if (stop != null) {
                    RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(context);
                    Route route = routeDatabaseHelper.get(localRouteStop.getInt("routeId"));
                    routeDatabaseHelper.close();
                    if (route != null) {
                        bookmarks.add(new NextArrival(stop, route, "", "", 0L));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bookmarks;
    }

    /**
     * Returns the shared list itself, not a copy; the widget factory keeps this reference.
     */
    public static ArrayList<NextArrival> getBookmarksList() {
        return bookmarksList;
    }

    /**
     * Asks the system to redraw all placed instances by sending the standard update broadcast,
     * which the base onReceive routes to onUpdate. Nothing is sent when no instance exists.
     */
    public static void updateAllWidgets(Context context) {
        Locale locale = ((MainApplication) context.getApplicationContext()).getLocale();
        Context localizedContext = getLocalizedContext(context, locale);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(localizedContext);
        ComponentName componentName = new ComponentName(localizedContext, BookmarksAppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            Intent intent = new Intent(localizedContext, BookmarksAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            localizedContext.sendBroadcast(intent);
        }
    }
}
