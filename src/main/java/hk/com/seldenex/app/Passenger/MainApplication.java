package hk.com.seldenex.app.Passenger;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.util.Locale;

/**
 * Holds the app's locale, one of the three that the data and the server speak: zh-HK for
 * traditional Chinese (the _C texts, "tc"), zh-CN for any other Chinese (_S, "sc") and English
 * (_E, "en") for everything else.
 */
public class MainApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel that received pushes are shown on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    getString(R.string.notification_channel_default_id), getString(R.string.notification_channel_default_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** WorkManager, which runs the push registrations, starts with its defaults when first used. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Follows the system locale. Chinese in traditional script (Hong Kong, Taiwan, Macau or Hant)
     * reads as zh-HK.
     */
    public Locale getLocale() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (!locale.getLanguage().equals("zh")) return new Locale("en");
        switch (locale.getCountry()) {
            case "HK":
            case "TW":
            case "MO":
                return new Locale("zh", "HK");
            default:
                return locale.getScript().equals("Hant") ? new Locale("zh", "HK") : new Locale("zh", "CN");
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }
}
