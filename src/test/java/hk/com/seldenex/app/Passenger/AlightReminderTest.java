/*
 * Robolectric tests of the alight reminder against a stub server. Each test opens the route-stop
 * screen and picks the arrival-reminder menu item, launches the reminder screen from the intent
 * that was started, then builds AlightReminderService itself from the recorded start intent. GPS
 * fixes are fed in through the shadow LocationManager, and the tests check the notification's text
 * and channel, the reminder screen and each time the service is stopped.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlightReminderTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        // The stub server starts before the app; fine location is then granted and GPS enabled so
        // that the reminder has a location source to use.
        StubServer.start();
        TestSupport.startApp();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Opens the route-stop screen and starts an alight reminder from its menu, as the user does. */
    private AlightReminderActivity startReminder(int routeId, int stopId) {
        RouteStopInformationActivity routeStop = launch(RouteStopInformationActivity.class,
                new Intent().putExtra("routeId", routeId).putExtra("stopId", stopId));
        // The menu click makes the route-stop screen start the reminder screen; nextStarted hands
        // over that intent, which is then launched.
        shadowOf(routeStop).clickMenuItem(R.id.action_arrival_notification);
        return launch(AlightReminderActivity.class, nextStarted(routeStop));
    }

    /** Starts the service from the intent the screen sent, as the system does. */
    private AlightReminderService runService() {
        // Robolectric records but does not run started services, so the service is built from the
        // recorded intent after checking that it names AlightReminderService.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(AlightReminderService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as the first start
        // of a service would be.
        return Robolectric.buildService(AlightReminderService.class, started).create().startCommand(0, 1).get();
    }

    /** A GPS fix a couple of seconds after the last one reaches the service. */
    private static void moveTo(AlightReminderService service, double latitude, double longitude) {
        // Advancing the main looper's clock by two seconds places each fix later than the one
        // before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Elapsed realtime and wall time are both set to now, so the service sees a current fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the posted callbacks, so the service has handled the fix before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // The service's notification is read back under id 1.
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private String notificationText() {
        // String.valueOf turns a missing big text into "null", so a failed assertion shows a
        // readable value.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void theReminderFollowsTheBusAndAlertsAtTheAlightingStop() {
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Only this test enables the network provider, so that the service can receive a network
        // fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AlightReminderActivity reminder = startReminder(1, 104);
        AlightReminderService service = runService();
        // Before any fix arrives, the notification shows the positioning text and opens the
        // reminder screen when tapped.
        assertEquals(application.getString(R.string.positioning), notificationText());
        assertEquals(AlightReminderActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // A network fix that comes while the last GPS fix is fresh is passed over.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(22.26447);
        network.setLongitude(113.93488);
        network.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(service, 22.28905, 113.94136);
        // The assertion follows the GPS fix, so the network fix from Mui Wo has not moved the
        // count; at three stops to go the low-priority channel is used.
        assertEquals("Next stop: Pak Kung Au \n3 stops to go", notificationText());
        assertEquals(application.getString(R.string.notification_channel_alight_reminder_low_id), notification().getChannelId());

        moveTo(service, 22.24220, 113.97550);
        assertEquals("Next stop: Mui Wo Ferry Pier \n1 stops to go", notificationText());
        // At one stop to go, the notification moves to the high-priority channel.
        assertEquals(application.getString(R.string.notification_channel_alight_reminder_high_id), notification().getChannelId());
        // The screen's count is polled until it matches, rather than read at once.
        waitUntil(() -> ((TextView) reminder.findViewById(R.id.tv_distanceStop)).getText().toString().equals("1"));
        assertEquals("Mui Wo Ferry Pier", ((TextView) reminder.findViewById(R.id.tv_nextStop)).getText().toString());

        moveTo(service, 22.26504, 114.00059);
        // Reaching the alighting stop shows the final text, stops the service and raises a dialog
        // whose neutral button returns to MainActivity.
        assertEquals("Please get off at Mui Wo Ferry Pier.", notificationText());
        assertEquals(AlightReminderService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(reminder).getComponent().getClassName());
    }

    @Test
    public void aNewReminderWhileOneRunsRestartsItForTheNewStop() {
        startReminder(1, 104);
        runService();
        // A faked running-service entry makes MainApplication.isServiceRunning, which compares
        // class names, find a reminder already running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, AlightReminderService.class);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        startReminder(4, 108);
        // Starting a second reminder first stops the running service, then starts it again for
        // route 4.
        assertEquals(AlightReminderService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        AlightReminderService service = runService();
        // The new stop id is kept in the "ALIGHT_REMINDER" preferences, and the next fix counts
        // stops toward it.
        assertEquals(108, application.getSharedPreferences("ALIGHT_REMINDER", Context.MODE_PRIVATE).getInt("stopId", -1));
        moveTo(service, 22.25353, 113.86286);
        assertEquals("Next stop: Sham Wat Road \n1 stops to go", notificationText());
    }

    @Test
    public void stoppingTheReminderFromItsMenuAsksThenStopsTheService() {
        AlightReminderActivity reminder = startReminder(1, 104);
        runService();
        // The stop menu item asks for confirmation first; only the positive button finishes the
        // screen and stops the service.
        shadowOf(reminder).clickMenuItem(R.id.action_stop);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.cancel_alight_reminder), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(reminder::isFinishing);
        assertEquals(AlightReminderService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }
}
