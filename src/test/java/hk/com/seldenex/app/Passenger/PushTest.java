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

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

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

    private static MyFirebaseMessagingService pushService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void aNewTokenRegistersTheDeviceAndSubscribesToTheNewsOfItsLanguage() {
        pushService().onNewToken(token);
        waitUntil(() -> "TC".equals(server.app.pushTokens.get(token)) && FirebaseMessaging.getInstance().topics().contains("NEWS_TC"));
        assertEquals(new TreeSet<>(Arrays.asList("NEWS_TC")), FirebaseMessaging.getInstance().topics());
    }

    @Test
    public void loggingInRegistersTheMembersPushTokenAndLoggingOutUnregistersIt() throws Exception {
        String session = TestSupport.logIn(server, "rider@example.com");
        main.onLoginSuccess(session);
        waitUntil(() -> Integer.valueOf(1001).equals(server.member.pushTokens.get(token)));
        main.logout();
        waitUntil(() -> !server.member.pushTokens.containsKey(token));
    }

    /** A push as FCM hands it over: its notification and its data. */
    private static RemoteMessage push(String title, String type, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", "Details inside");
        bundle.putString("gcm.notification.icon", "ic_launcher");
        bundle.putString("gcm.notification.click_action", "PUSH_NOTIFICATION");
        bundle.putString("type", type);
        bundle.putString("id", id);
        return new RemoteMessage(bundle);
    }

    /** Shows the push, taps its notification, and returns what the main screen opens for it. */
    private Intent tap(RemoteMessage message) throws Exception {
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        int shown = shadowOf(notifications).getAllNotifications().size();
        pushService().onMessageReceived(message);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(shown + 1, all.size());
        Notification notification = all.get(all.size() - 1);
        assertEquals(main.getString(R.string.notification_channel_default_id), notification.getChannelId());
        notification.contentIntent.send();
        Intent tapped = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(NotificationClickHandlerActivity.class.getName(), main.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        NotificationClickHandlerActivity handler = launch(NotificationClickHandlerActivity.class, tapped);
        main.onNewIntent(nextStarted(handler));
        return nextStarted(main);
    }

    @Test
    public void tappingANewsOrBookingPushOpensItsItem() throws Exception {
        Intent news = tap(push("Routes 3M and N1 diverted", "NEWS", "1"));
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("newsId", -1));

        Intent booking = tap(push("Your booking is confirmed", "ON_DEMAND_SERVICE_BOOKING", "7"));
        assertEquals(OnDemandServiceBookingDetailActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(7, booking.getIntExtra("bookingId", -1));
    }
}
