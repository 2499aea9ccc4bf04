/*
 * Keeps a foreground notification that counts down the stops left before the passenger's chosen
 * alighting stop, using GPS and network location fixes. onCreate sets the locale, creates a high-
 * and a low-importance channel, posts a "positioning" notice and registers this service as the
 * listener for both providers. Each accepted fix in onLocationChanged updates the "currentStop"
 * and "alightStop" indices in the ALIGHT_REMINDER preferences, which also hold routeId and stopId.
 * updateNotification then reads those indices back to choose the text and the channel. Every
 * notice uses id 1, and reaching the stop posts a final alert and stops the service.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AlightReminderService extends Service implements LocationListener {

    /**
     * Reassigned from getSystemService in several methods; onLocationChanged uses the value set
     * during onCreate.
     */
    private LocationManager locationManager;

    /**
     * Stays 0 until the first fix is handled; that fix finds the nearest stop on the whole route,
     * and every later fix only moves forward from the stored current stop.
     */
    int locations = 0;
    /**
     * One-shot flags, one per instance, so each high-importance alert fires once. oneStopAlerted
     * covers the 1-stop alert, twoStopsAlerted the 2-stop alert, and observeOnlyAlerted the
     * observe-only alert. A restart of the service resets them all to 0.
     */
    int oneStopAlerted = 0;
    int twoStopsAlerted = 0;
    int observeOnlyAlerted = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: changeLanguage runs before any getString so channel names and texts use the
     * app's chosen locale, and the channels exist before the notification that names the low
     * channel is posted.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        changeLanguage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyMgr = getSystemService(NotificationManager.class);

            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_alight_reminder_high_id), getString(R.string.notification_channel_alight_reminder_high_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);

            notificationChannel = new NotificationChannel(getString(R.string.notification_channel_alight_reminder_low_id), getString(R.string.notification_channel_alight_reminder_low_name), NotificationManager.IMPORTANCE_LOW);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AlightReminderActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_low_id))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.positioning))));
        Notification notification = mBuilder.build();
        // Every later notification reuses id 1, so each update replaces this one instead of adding
        // another.
        startForeground(1, notification);

        // Both providers feed the same listener, and onLocationChanged decides which fix to use.
        setupLocationUpdateByGps();
        setupLocationUpdateByNetwork();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again, so the first-fix search and the alert flags start over.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();

        // One removeUpdates call drops both the GPS and the network registrations, since both were
        // made with this same listener.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);

    }

    /**
     * Maps the app locale onto one of three: zh with country HK gives zh-HK, any other zh (for
     * example zh-TW) gives zh-CN, and every other language gives en. The result is applied to this
     * service's resources, so getString here returns texts in that locale.
     */
    public void changeLanguage()
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Locale currentLocale = ((MainApplication) getApplication()).getLocale();
        switch (currentLocale.getLanguage())
        {
            case "zh":
                switch (currentLocale.getCountry())
                {
                    case "HK":
                        conf.setLocale(new Locale("zh", "HK"));
                        break;

                    default:
                        conf.setLocale(new Locale("zh", "CN"));
                        break;
                }
                break;

            default:
                conf.setLocale(new Locale("en"));
                break;
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Empty, so a provider turned on after onCreate adds no updates until the service is created
     * again.
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Registers only when GPS is enabled at that moment, asking for fixes at most every 1000 ms
     * and after at least 1 m of movement. Without location permission the SecurityException is
     * printed and no updates arrive from this provider.
     */
    public void setupLocationUpdateByGps() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same as the GPS setup, for the network provider with the same 1000 ms and 1 m limits.
     */
    public void setupLocationUpdateByNetwork() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            }
        }
        catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks a coordinate from the fix, then either places the passenger on the route for the first
     * time or advances the stored position, and finally refreshes the notification.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Every path below either sets both values or returns, so the 0 defaults are never used as
        // a position.
        double latitude = 0;
        double longitude = 0;

        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        else {
            // A non-GPS fix is only taken when the last GPS fix is older than 3 seconds
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                Calendar current = Calendar.getInstance();
                long differentInMillis = current.getTimeInMillis() - lastKnownLocation.getTime();
                // Whole seconds by integer division: a GPS fix 3999 ms old gives 3, which is not
                // above 3, so this network fix is dropped; at 4000 ms it gives 4 and the network
                // fix is used.
                if ((differentInMillis / 1000) > 3) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                else {
                    // Passed over for the fresher GPS fix, this fix is not used at all.
                    return;
                }
            }
            else {
                // With no GPS fix known at all, the network fix is used.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        // First pass, one scan over the route's stops. The index whose stopId matches the stored
        // one becomes alightStop, and the nearest stop becomes currentStop. With distances 0.5,
        // 0.2 and 0.3, currentStop ends as 1, and the strict comparison keeps the earlier index on
        // a tie. If no stop matches, alightStop is not written here.
        if (locations == 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
            int routeId = sharedPreferences.getInt("routeId", -1);
            int stopId = sharedPreferences.getInt("stopId", -1);

            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
            List<Stop> stops = stopDatabaseHelper.getAll(routeId);
            stopDatabaseHelper.close();

            sharedPreferences = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            double distance = Double.MAX_VALUE;
            for (int i = 0; i < stops.size(); i++) {
                double newDistance = GeoHelper.calculateDistance(latitude, longitude, stops.get(i).getLatitude(), stops.get(i).getLongitude());
                if (stops.get(i).getStopId() == stopId) {
                    editor.putInt("alightStop", i);
                    // Each commit writes synchronously, and because the same editor carries
                    // earlier puts, each commit also writes those again.
                    editor.commit();
                }
                if (distance > newDistance) {
                    distance = newDistance;
                    editor.putInt("currentStop", i);
                    editor.commit();
                }
            }
            // Set only after the scan, so later fixes take the forward-only branch below.
            locations = 1;
        }
        else {
            // Later passes never move the passenger backwards in list order.
            SharedPreferences sharedPreferences = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
            int routeId = sharedPreferences.getInt("routeId", -1);
            int stopId = sharedPreferences.getInt("stopId", -1);
            int alightIndex = sharedPreferences.getInt("alightStop", -1);
            int currentIndex = sharedPreferences.getInt("currentStop", -1);

            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
            List<Stop> stops = stopDatabaseHelper.getAll(routeId);
            stopDatabaseHelper.close();

            sharedPreferences = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The alighting index is worked out again from stopId on every fix, so a changed
            // stopId in the preferences takes effect at the next fix.
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).getStopId() == stopId) {
                    editor.putInt("alightStop", i);
                    editor.commit();
                    alightIndex = i;
                }
            }

            // Walks from the current index up to the alighting index inclusive, and each stop
            // closer than 0.12 becomes currentStop; because the walk ascends, the furthest such
            // stop wins. Example: current 3 and alight 6, with stops 4 and 5 in range, give
            // currentStop 5. The bounds check skips a -1 start or an index past the list.
            for (int i = currentIndex; i <= alightIndex; i++) {
                if ((i >= 0) && (i < stops.size())) {
                    double distance = GeoHelper.calculateDistance(latitude, longitude, stops.get(i).getLatitude(), stops.get(i).getLongitude());
                    if (distance < 0.12) {
                        editor.putInt("currentStop", i);
                        editor.commit();
                    }
                }
            }
        }

        // Runs after every fix that was not dropped, on both passes.
        updateNotification();
    }

    /**
     * Reads the two stored indices, takes the stops remaining as alightStop minus currentStop and
     * picks one of the branches below; every branch posts under id 1.
     */
    public void updateNotification() {
        NotificationManager notificationManager;
        PendingIntent pendingIntent;
        Intent intent;
        intent = new Intent(this, AlightReminderActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPreference = getSharedPreferences("ALIGHT_REMINDER", MODE_PRIVATE);
        int alightIndex = sharedPreference.getInt("alightStop", -1);
        int currentIndex = sharedPreference.getInt("currentStop", -1);
        int routeId = sharedPreference.getInt("routeId", -1);

        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(this);
        List<Stop> stops = stopDatabaseHelper.getAll(routeId);
        stopDatabaseHelper.close();

        // Wraps to 0 when the current stop is the last one, so stops.get(nextIndex) stays in
        // range.
        int nextIndex = currentIndex + 1;
        if (nextIndex >= stops.size()) {
            nextIndex = 0;
        }

        RouteStopDatabaseHelper routeStopDatabaseHelper = new RouteStopDatabaseHelper(this);
        // The route-stop record of the next stop supplies the observe-only flag used in the texts
        // below.
        RouteStop routeStop = routeStopDatabaseHelper.get(routeId, stops.get(nextIndex).getStopId());
        routeStopDatabaseHelper.close();

        Locale stopLocale;
        stopLocale = ((MainApplication)getApplication()).getLocale();

        // Example: alightStop 7 and currentStop 5 give 2, the two-stop branch. alightStop -1 and
        // currentStop 3 give -4, and no branch matches because of the -1 check.
        int remaining = alightIndex - currentIndex;
        // Arrival: the passenger is at or past the alighting stop and both indices are known.
        if ((remaining <= 0) && (currentIndex != -1) && (alightIndex != -1)) {
            Notification notification = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_high_id))
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.alight_reminder), stops.get(alightIndex).getStopName(stopLocale))))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();
            // Posted first as the foreground notice, then detached and posted again with notify
            // under the same id, so it stays, with auto-cancel, after the service stops.
            startForeground(1, notification);

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
            // Detached, the alert outlives the service instead of going with its foreground notice.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            // Stopping leads to onDestroy, which calls removeUpdates again on the same listener.
            stopService(new Intent(this, AlightReminderService.class));

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);
        }
        else if ((remaining == 1) && (oneStopAlerted == 0)) {
            if (routeStop.isSomeDepartureObserveOnly()) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_high_id))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)+" ["+getString(R.string.some_departure_observe_only)+"]") + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
                startForeground(1, mBuilder.build());
            }
            else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_high_id))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)) + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
                startForeground(1, mBuilder.build());
            }
            oneStopAlerted = 1;
        }
        else if (remaining >=2) {
            if ((remaining == 2) && (twoStopsAlerted == 0)) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_high_id))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)) + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
                startForeground(1, mBuilder.build());
                twoStopsAlerted = 1;
            }
            else if (routeStop.isSomeDepartureObserveOnly() && (observeOnlyAlerted == 0) && (remaining <= 5)) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_high_id))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)+" ["+getString(R.string.some_departure_observe_only)+"]") + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
                startForeground(1, mBuilder.build());
                observeOnlyAlerted = 1;
            }
            else {
                if (routeStop.isSomeDepartureObserveOnly()) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_low_id))
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)+" ["+getString(R.string.some_departure_observe_only)+"]") + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")));
                    startForeground(1, mBuilder.build());
                }
                else {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_alight_reminder_low_id))
                            .setSmallIcon(R.mipmap.ic_launcher_round)
                            .setContentTitle(getResources().getString(R.string.title_alight_reminder))
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getString(R.string.next_stop_1), stops.get(nextIndex).getStopName(stopLocale)) + " \n" + String.format(getString(R.string.alight_reminder_remaining_number_1), remaining + "")));
                    startForeground(1, mBuilder.build());
                }
            }
        }
    }
}
