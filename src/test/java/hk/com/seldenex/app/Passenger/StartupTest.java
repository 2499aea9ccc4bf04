/*
 * Checks SplashActivity's startup path as the server's data version, latest app version code and
 * launch message change. Each test sets server.app before starting the splash, then follows its
 * dialogs and the intent it starts to MainActivity. Results are read from the DATABASE_VERSION
 * entry of the APP shared preferences and from the tables through the database helpers. A failed
 * or broken download must leave both the stored version and the tables as the bundled data left
 * them.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    private SplashActivity startSplash() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String storedVersion(Context context) {
        // Returns "" when no data version has been stored.
        return context.getSharedPreferences("APP", Context.MODE_PRIVATE).getString("DATABASE_VERSION", "");
    }

    private AlertDialog waitForDialog() {
        // Returns once any dialog shows; the cast expects an AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the dialog's text from the android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunLoadsTheBundledDataAndOpensTheMainScreen() throws Exception {
        // On a first run the bundled data gives five routes and stop 103 named Pui O.
        SplashActivity splash = startSplash();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20260101", storedVersion(splash));
        assertEquals(5, new RouteDatabaseHelper(splash).getAll().size());
        assertEquals("Pui O", new StopDatabaseHelper(splash).get(103).getStopName_E());
    }

    @Test
    public void aNewerServerDataVersionIsDownloadedAndReplacesTheTables() throws Exception {
        // Parsing the toString output gives a separate copy, so the edits reach the server only
        // through publishDatabase.
        JSONObject newer = new JSONObject(server.app.database().toString()).put("version", "20261201");
        // Renaming the first route shows the download replaced the tables: route 1 must then read
        // 3X.
        newer.getJSONArray("routes").getJSONObject(0).put("route_no", "3X");
        server.app.publishDatabase(newer);
        SplashActivity splash = startSplash();
        nextStarted(splash);
        assertEquals("20261201", storedVersion(splash));
        assertEquals("3X", new RouteDatabaseHelper(splash).get(1).getRouteNo());
    }

    @Test
    public void anOutdatedAppIsOfferedTheUpdateAndIgnoringItContinues() throws Exception {
        // latestVersionCode 2 makes the running app outdated; the negative button skips the update
        // and startup goes on.
        server.app.latestVersionCode = 2;
        SplashActivity splash = startSplash();
        AlertDialog prompt = waitForDialog();
        assertEquals(splash.getString(R.string.app_update_available), message(prompt));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aLaunchMessageIsShownBeforeStartupGoesOn() throws Exception {
        // The message dialog holds startup back: no activity may start until its neutral button is
        // pressed.
        server.app.launchMessage = "Services are suspended on 24 December.";
        SplashActivity splash = startSplash();
        AlertDialog notice = waitForDialog();
        assertEquals("Services are suspended on 24 December.", message(notice));
        assertNull(shadowOf(splash).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadSaysSoAndTheAppStillOpens() throws Exception {
        // A newer version is published but its download fails.
        server.app.publishDatabase(new JSONObject(server.app.database().toString()).put("version", "20261201"));
        server.app.databaseUnavailable = true;
        SplashActivity splash = startSplash();
        AlertDialog failure = waitForDialog();
        // waitForDialog can return on an earlier dialog, so the message is polled until the
        // failure dialog shows, and that dialog is read again.
        waitUntil(() -> message(ShadowDialog.getLatestDialog()).equals(splash.getString(R.string.data_update_failed)));
        failure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The main screen waits for the answer, on a first run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five simulated seconds pass without the main screen being started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // After the positive button the app opens, keeping the bundled data version.
        assertEquals("20260101", storedVersion(splash));
    }

    @Test
    public void aBrokenDataSetIsRolledBackAcrossAllTables() throws Exception {
        JSONObject broken = new JSONObject(server.app.database().toString()).put("version", "20261201");
        broken.getJSONArray("routes").getJSONObject(0).put("route_no", "3X");
        // Stop index 2 loses its latitude, so loading fails after the route rename, and the whole
        // download must be undone.
        broken.getJSONArray("stops").getJSONObject(2).remove("latitude");
        server.app.publishDatabase(broken);
        SplashActivity splash = startSplash();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).equals(splash.getString(R.string.data_update_failed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(splash);
        assertEquals("20260101", storedVersion(splash));
        // Route 1 keeps 3M and all eight stops remain.
        assertEquals("3M", new RouteDatabaseHelper(splash).get(1).getRouteNo());
        assertEquals(8, new StopDatabaseHelper(splash).getAll().size());
    }
}
