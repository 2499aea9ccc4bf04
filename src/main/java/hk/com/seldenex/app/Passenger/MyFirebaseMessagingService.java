/*
 * Receives push messages and token changes from Firebase Cloud Messaging. When the token is
 * renewed, onNewToken fetches the current token and hands it to
 * AppPushNotificationRegistrationWorker. When a message carries a notification part,
 * onMessageReceived resolves its title, body, icon and sound, either as given or through this
 * package's resources. It then passes them, with the data payload's type and id, to
 * sendNotification, which posts a notification whose tap starts an activity in this package with
 * those two values as extras.
 */
package hk.com.seldenex.app.Passenger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token argument is not used; the current token is asked for again and passed on only
        // when that request succeeds, so a failed request registers nothing.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            AppPushNotificationRegistrationWorker.enqueueWork(MyFirebaseMessagingService.this, token, false);
                        }
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        RemoteMessage.Notification n = message.getNotification();
        // Messages with no notification part, such as data-only ones, post nothing here.
        if (n != null) {
            String title;
            // Literal text wins over a localization key, and the key must name a string resource
            // in this package, since it is looked up as a resource name and not used as text.
            if (n.getTitle() != null)
                title = n.getTitle();
            else if (n.getTitleLocalizationKey() != null)
                title = getString(getResources().getIdentifier(n.getTitleLocalizationKey(), "string", getPackageName()));
            else
                title = "";
            // Same order as the title: literal body, then localization key, else empty text.
            String body = "";
            if (n.getBody() != null)
                body = n.getBody();
            else if (n.getBodyLocalizationKey() != null)
                body = getString(getResources().getIdentifier(n.getBodyLocalizationKey(), "string", getPackageName()));
            // The icon name is looked up among this package's mipmap resources. Without one, or
            // with a name that is not there, the app's own icon is used.
            int iconResId = n.getIcon() == null ? 0 : getResources().getIdentifier(n.getIcon(), "mipmap", getPackageName());
            if (iconResId == 0) iconResId = R.mipmap.ic_launcher_round;
            String soundFile = n.getSound();
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundFile != null && !soundFile.equals("default"))
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + getResources().getIdentifier(soundFile, "raw", getPackageName()));
            String clickAction = n.getClickAction();
            Map<String, String> data = message.getData();
            // Only the data keys "type" and "id" are forwarded; either is null when the payload
            // lacks it.
            sendNotification(title, body, iconResId, soundUri, clickAction, data.get("type"), data.get("id"));
        }
    }

    private void sendNotification(String title, String body, int iconResId, Uri soundUri, String clickAction, String notificationType, String notificationItemId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The click action becomes the intent action, and setPackage keeps delivery inside this
        // app; the "type" and "id" extras are what NotificationClickHandlerActivity reads when the
        // action is "PUSH_NOTIFICATION".
        Intent i = new Intent(clickAction);
        i.setPackage(getPackageName());
        i.putExtra("type", notificationType);
        i.putExtra("id", notificationItemId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // The notification's own id as request code, so each notification keeps its own item.
        int notificationId = new Random().nextInt();
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.notification_channel_default_id))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(iconResId)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        // The same random id keys the notification, so each message adds a new one rather than
        // replacing an earlier one; auto-cancel removes it once tapped.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
