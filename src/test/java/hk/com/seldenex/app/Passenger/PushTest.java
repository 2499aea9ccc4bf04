/*
 * Checks push handling in the passenger app under Robolectric, with a fresh stub server for each
 * test. It covers device token registration and language topic subscription, member token
 * registration on login and removal on logout, and showing and tapping notifications. The token
 * comes from FirebaseMessaging in setup, and each test hands it, or a built RemoteMessage, to a
 * newly created MyFirebaseMessagingService. Failed registrations are checked by shutting the
 * server down and waiting for the matching WorkManager worker to be queued again after a run
 * attempt.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;
    private MainActivity main;
    private String token;

    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        main = TestSupport.startApp();
        token = FirebaseMessaging.getInstance().getToken().getResult();
    }

    /**
     * Builds and creates a new service instance on every call.
     */
    private static MyFirebaseMessagingService pushService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void aNewTokenRegistersTheDeviceAndSubscribesToTheNewsOfItsLanguage() {
        pushService().onNewToken(token);
        // Under the zh-rHK locale, the server must store the token with language TC, and NEWS_TC
        // must be the only subscribed topic.
        waitUntil(() -> "TC".equals(server.app.pushTokens.get(token)) && FirebaseMessaging.getInstance().topics().contains("NEWS_TC"));
        assertEquals(new TreeSet<>(Arrays.asList("NEWS_TC")), FirebaseMessaging.getInstance().topics());
        // With the server out of reach, the registration waits for another try.
        server.shutDown();
        pushService().onNewToken(token);
        waitUntil(() -> retrying(AppPushNotificationRegistrationWorker.class));
    }

    /** Whether a registration made by the worker has failed and waits for another try. */
    private boolean retrying(Class<?> worker) {
        try {
            // Work is looked up with the worker's class name as its tag. ENQUEUED with a run count
            // above zero means the work ran at least once and now waits for a retry, not just its
            // first run. Checked exceptions from the future become assertion errors, so the method
            // can be called inside waitUntil lambdas.
            return WorkManager.getInstance(main).getWorkInfosByTag(worker.getName()).get().stream()
                    .anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED && work.getRunAttemptCount() > 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loggingInRegistersTheMembersPushTokenAndLoggingOutUnregistersIt() throws Exception {
        String session = TestSupport.logIn(server, "rider@example.com");
        // Login must store the token on the server under 1001, and logout must remove it. With the
        // server down, a later login must leave the member worker retrying.
        main.onLoginSuccess(session);
        waitUntil(() -> Integer.valueOf(1001).equals(server.member.pushTokens.get(token)));
        main.logout();
        waitUntil(() -> !server.member.pushTokens.containsKey(token));
        server.shutDown();
        main.onLoginSuccess(session);
        waitUntil(() -> retrying(MemberPushNotificationRegistrationWorker.class));
    }

    /** A push as FCM hands it over: its notification and its data. */
    private static RemoteMessage push(String title, String type, String id) {
        // Keys under gcm.notification. carry the notification part, while type and id are the data
        // that the tap handling turns into a screen.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", "Details inside");
        bundle.putString("gcm.notification.icon", "ic_launcher");
        bundle.putString("gcm.notification.click_action", "PUSH_NOTIFICATION");
        bundle.putString("type", type);
        bundle.putString("id", id);
        return new RemoteMessage(bundle);
    }

    /** Shows a push, and returns its notification, which is on the app's channel. */
    private Notification show(RemoteMessage message) {
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already shown are taken first and removed from the later list, so exactly
        // one new notification must come from this message.
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        pushService().onMessageReceived(message);
        List<Notification> all = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        all.removeAll(shown);
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals(main.getString(R.string.notification_channel_default_id), notification.getChannelId());
        return notification;
    }

    /** Taps the notification, and returns what the main screen opens for it. */
    private Intent tap(Notification notification) throws Exception {
        // Sends the content intent, checks that it resolves to NotificationClickHandlerActivity,
        // runs that handler and passes its started intent to main. The method returns whatever
        // main starts next.
        notification.contentIntent.send();
        Intent tapped = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(NotificationClickHandlerActivity.class.getName(), main.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        NotificationClickHandlerActivity handler = launch(NotificationClickHandlerActivity.class, tapped);
        main.onNewIntent(nextStarted(handler));
        return nextStarted(main);
    }

    @Test
    public void tappingANewsOrBookingPushOpensItsItem() throws Exception {
        Notification news = show(push("Routes 3M and N1 diverted", "NEWS", "1"));
        Notification booking = show(push("Your booking is confirmed", "ON_DEMAND_SERVICE_BOOKING", "7"));
        // A push that names no icon shows the app's own.
        Bundle plain = new Bundle();
        plain.putString("gcm.notification.title", "Timetable changes");
        assertEquals(R.mipmap.ic_launcher_round, show(new RemoteMessage(plain)).getSmallIcon().getResId());

        // A booking push with id "7" must open the detail with the int bookingId 7, and a news
        // push with id "1" must open the news detail with newsId 1. Tapping in the reverse order
        // of showing checks that each notification keeps its own data.
        Intent bookingDetail = tap(booking);
        assertEquals(OnDemandServiceBookingDetailActivity.class.getName(), bookingDetail.getComponent().getClassName());
        assertEquals(7, bookingDetail.getIntExtra("bookingId", -1));
        Intent newsDetail = tap(news);
        assertEquals(NewsDetailActivity.class.getName(), newsDetail.getComponent().getClassName());
        assertEquals(1, newsDetail.getIntExtra("newsId", -1));
    }
}
