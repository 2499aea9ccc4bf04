/*
 * Runs the startup sequence before the main screen opens. It asks the server whether this app
 * version should update or show a notice. It then makes sure the local route data is at least as
 * new as the copy bundled in the raw resources, and asks the server for the current data version,
 * downloading the full data set when the server's is newer. Each step starts the next from a
 * response callback or a dialog button, so the order is fixed: app check, bundled load, server
 * version check, optional download. Paths that continue startup end by setting the launchApp flag,
 * which a handler-driven runnable polls before it opens MainActivity.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Carries the polling runnable. It is created in onCreate, so onResume depends on onCreate
     * having run first.
     */
    private Handler launchAppHandler;
    /**
     * Set true by launchApp() once startup work is done. The runnable opens MainActivity only
     * after this flips, and a later write of false holds the launch back until the next
     * launchApp() call.
     */
    private boolean launchApp;

    // Polls every second until launching is allowed, then opens the main screen
    private final Runnable runnable = new Runnable() {
        public void run() {
            // The flag is checked only on each tick, so MainActivity opens up to a second after
            // launchApp() runs, and never before the first 3 s delay from onResume has passed.
            if (launchApp) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // finish() takes the splash off the back stack, so Back from the main screen does
                // not return here.
                finish();
            } else launchAppHandler.postDelayed(runnable, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The no-argument Handler binds to the calling thread's looper, here the main thread. The
        // runnable and the response Handlers created later in these methods on that thread
        // therefore all run on the UI thread, and the flag and the dialogs are only touched from
        // there.
        launchAppHandler = new Handler();
        launchApp = false;
        // Starts the startup chain; every later step is triggered from the callbacks and dialog
        // buttons below.
        checkAppVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first check waits 3 s, so the splash stays visible at least that long; coming back
        // to the foreground arms the poll again.
        launchAppHandler.postDelayed(runnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the activity is hidden, so MainActivity is not started from a paused
        // splash; onResume posts the runnable again with the full 3 s delay.
        launchAppHandler.removeCallbacks(runnable);
    }

    /**
     * Only flips the flag; the polling runnable performs the actual screen change on its next
     * tick.
     */
    private void launchApp() {
        launchApp = true;
    }

    private void checkAppVersion() {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("type","A");
            requestData.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            // The reply is read from the message's "data" string inside a Handler callback created
            // here on the main thread.
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/app.php?action=launch", requestData, false, new Handler(msg -> {
                try {
                    JSONObject responseData = new JSONObject(msg.getData().getString("data"));
                    // optInt and optString return 0 and "" for missing keys, so a reply without
                    // mode or message goes straight to initializeDatabase. For example, mode 0
                    // with a non-empty message shows the notice first and continues when the user
                    // confirms.
                    int mode = responseData.optInt("mode");
                    String title = responseData.optString("title");
                    String message = responseData.optString("message");
                    // Mode -1 is the only value that offers an app update; every other value
                    // continues startup.
                    if (mode == -1) showUpdatePrompt(title, message);
                    else {
                        if (!message.isEmpty()) showLaunchMessage(title, message);
                        else initializeDatabase();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    initializeDatabase();
                    return false;
                }
            })).execute();
        } catch (Exception e) {
            // If building the request fails, for example on the package info lookup, the server
            // check is skipped rather than blocking startup.
            e.printStackTrace();
            initializeDatabase();
        }
    }

    /**
     * Reads the bundled JSON data set from the raw resources and loads it into the tables when its
     * version is newer than the stored DATABASE_VERSION. Whether or not that load happens, it then
     * hands over to the server version check.
     */
    private void initializeDatabase() {
        DatabaseOpenHelper.getDatabase(SplashActivity.this);
        InputStream inputStream = getResources().openRawResource(R.raw.database);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) writer.write(buffer, 0, n);
            inputStream.close();
            String jsonString = writer.toString();
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonString, JsonObject.class);
            // The top-level "version" is read as a string. If it is missing, get returns null and
            // this call throws, so the bundled load is skipped and only the server check runs.
            String versionCode = jsonObject.get("version").getAsString();
            // The stored version lives in the private "APP" preferences. overwriteDatabase writes
            // it only after all tables have been filled.
            SharedPreferences sharedPreferences = getSharedPreferences("APP", Context.MODE_PRIVATE);
            // Load the bundled data only if it is newer than what is stored
            if (sharedPreferences.getString("DATABASE_VERSION", "").compareTo(versionCode) < 0) {
                overwriteDatabase(jsonObject);
                // The bundled load does not end startup: the server's version check below decides
                // when the app launches, after any download it starts.
                launchApp = false;
            }
        } catch (Exception e) {
            // Read and parse errors are only logged; the method still falls through to
            // checkDatabaseVersion.
            e.printStackTrace();
        }
        // Reached in every case, so the server check runs even after a bundled load failed.
        checkDatabaseVersion();
    }

    /**
     * Asks the server for its current data version and downloads the full set only when that
     * version is greater than the stored one by String.compareTo. An equal or smaller version, or
     * any error, lets the app launch with the data already stored.
     */
    private void checkDatabaseVersion() {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("type","A");
            requestData.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/app.php?action=getDatabaseVersion", requestData, false, new Handler(msg -> {
                try {
                    JSONObject responseData = new JSONObject(msg.getData().getString("data"));
                    String versionCode = responseData.getString("version");
                    SharedPreferences sharedPreferences = getSharedPreferences("APP", Context.MODE_PRIVATE);
                    // With "3" stored and "4" from the server, "4".compareTo("3") > 0, so the
                    // download starts; with "4" stored, the result is 0 and the app launches.
                    if (versionCode.compareTo(sharedPreferences.getString("DATABASE_VERSION", "")) > 0) updateDatabase();
                    else launchApp();
                } catch (Exception e) {
                    e.printStackTrace();
                    launchApp();
                }
                // Returning true marks the message as handled in both the success and failure
                // branches.
                return true;
            })).execute();
        } catch (Exception e) {
            e.printStackTrace();
            launchApp();
        }
    }

    /**
     * Shows a blocking progress dialog, fetches the full data set and overwrites the local tables.
     * Neither Back nor outside taps can close the dialog, so it stays until the reply arrives.
     */
    private void updateDatabase() {
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_updating)
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("type","A");
            requestData.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/app.php?action=getDatabase", requestData, false, new Handler(msg -> {
                try {
                    // The dialog is dismissed before parsing, so a failed parse does not leave it
                    // under the error dialog.
                    alertDialog.dismiss();
                    Gson gson = new Gson();
                    // On success, overwriteDatabase stores the new version and calls launchApp();
                    // if parsing fails here, the error dialog's confirm button calls it instead.
                    JsonObject jsonObject = gson.fromJson(msg.getData().getString("data"), JsonObject.class);
                    overwriteDatabase(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    showUpdateDatabaseFailedDialog();
                }
                return true;
            })).execute();
        } catch (Exception e) {
            e.printStackTrace();
            alertDialog.dismiss();
        }
    }

    /**
     * Replaces all five tables from one JSON data set. It empties them, inserts the routes,
     * stop_districts, stops, route_stops and special_routes arrays in that order, and then records
     * the set's version.
     */
    private void overwriteDatabase(JsonObject jsonObject) {
        RouteDatabaseHelper routeDatabaseHelper = new RouteDatabaseHelper(this);
        StopDistrictDatabaseHelper stopDistrictDatabaseHelper = new StopDistrictDatabaseHelper(this);
        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
        RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(this);
        SpecialRouteDatabaseHelper specialRouteDatabaseHelper = new SpecialRouteDatabaseHelper(this);
        try {
            // Only the route helper opens a transaction. If anything throws, the endTransaction in
            // finally runs without setTransactionSuccessful, which rolls back whatever that
            // transaction covers.
            routeDatabaseHelper.beginTransaction();
            routeDatabaseHelper.truncate();
            stopDistrictDatabaseHelper.truncate();
            stopDatabaseHelper.truncate();
            routeStopDatabaseHelper.truncate();
            specialRouteDatabaseHelper.truncate();
            // Every key below is read with get(). A missing key returns null, and a JSON null
            // cannot be converted, so either case throws and sends the whole load to the catch.
            JsonArray routesList = jsonObject.getAsJsonArray("routes");
            for (int i=0;i<routesList.size();i++) {
                JsonObject routesJsonObject = routesList.get(i).getAsJsonObject();
                int routeId = routesJsonObject.get("route_id").getAsInt();
                String routeNo = routesJsonObject.get("route_no").getAsString();
                String routeNameC = routesJsonObject.get("route_name_c").getAsString();
                String routeNameS = routesJsonObject.get("route_name_s").getAsString();
                String routeNameE = routesJsonObject.get("route_name_e").getAsString();
                String additionalDescriptionC = routesJsonObject.get("additional_description_c").getAsString();
                String additionalDescriptionS = routesJsonObject.get("additional_description_s").getAsString();
                String additionalDescriptionE = routesJsonObject.get("additional_description_e").getAsString();
                String timetableC = routesJsonObject.get("time_table_c").getAsString();
                String timetableS = routesJsonObject.get("time_table_s").getAsString();
                String timetableE = routesJsonObject.get("time_table_e").getAsString();
                int tripTime = routesJsonObject.get("trip_time").getAsInt();
                float tripDistance = routesJsonObject.get("trip_distance").getAsFloat();
                // Integer flags map to booleans: 1 is true, and any other value, such as 0 or 2,
                // is false.
                boolean overnightRoute = routesJsonObject.get("overnight_route").getAsInt() == 1;
                boolean specialRoute = routesJsonObject.get("special_route").getAsInt() == 1;
                routeDatabaseHelper.insert(new Route(routeId, routeNo, routeNameC, routeNameS, routeNameE, additionalDescriptionC, additionalDescriptionS, additionalDescriptionE, timetableC, timetableS, timetableE, tripTime, tripDistance, overnightRoute, specialRoute));
            }
            JsonArray stopDistrictList = jsonObject.getAsJsonArray("stop_districts");
            for (int i=0;i<stopDistrictList.size();i++) {
                JsonObject stopDistrictJsonObject = stopDistrictList.get(i).getAsJsonObject();
                int stopDistrictId = stopDistrictJsonObject.get("stop_district_id").getAsInt();
                String districtNameC = stopDistrictJsonObject.get("district_name_c").getAsString();
                String districtNameS = stopDistrictJsonObject.get("district_name_s").getAsString();
                String districtNameE = stopDistrictJsonObject.get("district_name_e").getAsString();
                stopDistrictDatabaseHelper.insert(new StopDistrict(stopDistrictId, districtNameC, districtNameS, districtNameE));
            }
            JsonArray stopList = jsonObject.getAsJsonArray("stops");
            for (int i=0;i<stopList.size();i++) {
                JsonObject stopJsonObject = stopList.get(i).getAsJsonObject();
                int stopId = stopJsonObject.get("stop_id").getAsInt();
                int stopDistrictId = stopJsonObject.get("stop_district_id").getAsInt();
                String stopNameC = stopJsonObject.get("stop_name_c").getAsString();
                String stopNameS = stopJsonObject.get("stop_name_s").getAsString();
                String stopNameE = stopJsonObject.get("stop_name_e").getAsString();
                String stopLocationC = stopJsonObject.get("stop_location_c").getAsString();
                String stopLocationS = stopJsonObject.get("stop_location_s").getAsString();
                String stopLocationE = stopJsonObject.get("stop_location_e").getAsString();
                double latitude = stopJsonObject.get("latitude").getAsDouble();
                double longitude = stopJsonObject.get("longitude").getAsDouble();
                stopDatabaseHelper.insert(new Stop(stopId, stopDistrictId, stopNameC, stopNameS, stopNameE, stopLocationC, stopLocationS, stopLocationE, latitude, longitude));
            }
            JsonArray routeStopList = jsonObject.getAsJsonArray("route_stops");
            for (int i=0;i<routeStopList.size();i++) {
                JsonObject routeStopJsonObject = routeStopList.get(i).getAsJsonObject();
                int routeId = routeStopJsonObject.get("route_id").getAsInt();
                int stopSequence = routeStopJsonObject.get("stop_sequence").getAsInt();
                int stopId = routeStopJsonObject.get("stop_id").getAsInt();
                // Fares are parsed as double and narrowed to float, so 12.3 is stored as the
                // nearest float value.
                float fare = (float) routeStopJsonObject.get("fare").getAsDouble();
                float fareHoliday = (float) routeStopJsonObject.get("fare_holiday").getAsDouble();
                boolean someDepartureObserveOnly = (routeStopJsonObject.get("some_departure_observe_only").getAsInt() == 1);
                routeStopDatabaseHelper.insert(new RouteStop(routeId, stopSequence, stopId, fare, fareHoliday, someDepartureObserveOnly));
            }
            JsonArray specialRouteList = jsonObject.getAsJsonArray("special_routes");
            for (int i=0;i<specialRouteList.size();i++) {
                JsonObject specialRouteJsonObject = specialRouteList.get(i).getAsJsonObject();
                int specialRouteId = specialRouteJsonObject.get("special_route_id").getAsInt();
                String routeNo = specialRouteJsonObject.get("route_no").getAsString();
                String routeNameC = specialRouteJsonObject.get("route_name_c").getAsString();
                String routeNameS = specialRouteJsonObject.get("route_name_s").getAsString();
                String routeNameE = specialRouteJsonObject.get("route_name_e").getAsString();
                String additionalDescriptionC = specialRouteJsonObject.get("additional_description_c").getAsString();
                String additionalDescriptionS = specialRouteJsonObject.get("additional_description_s").getAsString();
                String additionalDescriptionE = specialRouteJsonObject.get("additional_description_e").getAsString();
                specialRouteDatabaseHelper.insert(new SpecialRoute(specialRouteId, routeNo, routeNameC, routeNameS, routeNameE, additionalDescriptionC, additionalDescriptionS, additionalDescriptionE));
            }
            SharedPreferences sharedPreferences = getSharedPreferences("APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The version is saved only after every insert has succeeded, so a failed load leaves
            // the previous stored version, and the comparisons above still see the data as
            // outdated.
            editor.putString("DATABASE_VERSION", jsonObject.get("version").getAsString());
            editor.apply();
            // Marks the transaction to be committed when endTransaction runs in finally.
            routeDatabaseHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            showUpdateDatabaseFailedDialog();
            // The finally block still runs before this return and closes all helpers. launchApp()
            // below is skipped, leaving that call to the error dialog's button.
            return;
        } finally {
            routeDatabaseHelper.endTransaction();
            routeDatabaseHelper.close();
            stopDistrictDatabaseHelper.close();
            stopDatabaseHelper.close();
            routeStopDatabaseHelper.close();
            specialRouteDatabaseHelper.close();
        }
        launchApp();
    }

    /**
     * Shows the error dialog, whose confirm button continues startup with whatever data is stored.
     */
    private void showUpdateDatabaseFailedDialog() {
        // Response callbacks can arrive after the activity has finished or been destroyed; the
        // dialog is skipped in that case.
        if (!isFinishing() && !isDestroyed()) {
            new MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_error)
                    .setTitle(R.string.error)
                    .setMessage(R.string.data_update_failed)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> launchApp())
                    .create()
                    .show();
        }
    }

    /**
     * Shows a blocking prompt for a newer app version; empty server texts are replaced with local
     * strings.
     */
    private void showUpdatePrompt(String title, String message) {
        title = title.isEmpty() ? getString(R.string.app_update) : title;
        message = message.isEmpty() ? getString(R.string.app_update_available) : message;
        // The dialog cannot be cancelled, so one of the two buttons must be chosen. Ignore
        // continues with the data checks as if no update had been offered.
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.app_update_ignore), (dialogInterface, i) -> initializeDatabase())
                .setPositiveButton(getString(R.string.app_update_check), (dialogInterface, i) -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shows a server notice before startup continues. Only the title falls back, to the app name,
     * because this is reached only with a non-empty message.
     */
    private void showLaunchMessage(String title, String message) {
        title = title.isEmpty() ? getString(R.string.app_name) : title;
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton(R.string.confirm, (dialogInterface, i) -> initializeDatabase())
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
