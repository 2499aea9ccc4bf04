/*
 * Registers or unregisters this device's push token with the app server in the background through
 * WorkManager, then sets the news topic subscription to match the app language. enqueueWork packs
 * the token and the flag into input data. doWork posts them through registerOnServer, and only a
 * reply with error 0 lets it go on to subscribeNewsTopic. Any other server or network outcome
 * makes WorkManager try the work again later.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public class AppPushNotificationRegistrationWorker extends Worker {
    public AppPushNotificationRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each call enqueues a separate one-time request; nothing here chains or merges repeated
     * calls.
     */
    public static void enqueueWork(Context context, String token, boolean unregister) {
        // put some params as Data
        Data data = new Data.Builder().putString("token", token).putBoolean("unregister", unregister).build();

        // put params on the new One time Work Request via setInputData()
        final OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(AppPushNotificationRegistrationWorker.class).setInputData(data).build();
        WorkManager.getInstance(context).enqueue(req);
    }

    @Override
    public @NonNull
    Result doWork() {

        try {
            // registerOnServer catches its own exceptions and reports them as false, and the work
            // is then tried again later. Result.failure is reached only if reading the input or
            // subscribing throws, and a failed result is not retried.
            if (!registerOnServer(getInputData().getString("token"), getInputData().getBoolean("unregister", false))) return Result.retry();
            // Runs after a successful unregister as well as after a successful register.
            subscribeNewsTopic();
            return Result.success();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Result.failure();
    }

    /**
     * Returns true only when the server replies with error 0. The body always holds type "A" and
     * the token. Registering also sends the language, mapped the same way changeLanguage maps the
     * locale: zh with HK gives TC, any other zh gives SC, and every other language gives EN.
     */
    private boolean registerOnServer(String token, boolean unregister) {
        try {
            String urlString;
            if (unregister) {
                urlString = Config.SERVER_URL + "/api/passenger/app.php?action=unregisterPushNotification";
            }
            else {
                urlString = Config.SERVER_URL + "/api/passenger/app.php?action=registerPushNotification";
            }

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("type", "A");
            jsonParam.put("token", token);

            if (!unregister) {
                Locale currentLocale = ((MainApplication)getApplicationContext()).getLocale();
                if (currentLocale.getLanguage().equals("zh")) {
                    if (currentLocale.getCountry().equals("HK")) {
                        jsonParam.put("language", "TC");
                    }
                    else {
                        jsonParam.put("language", "SC");
                    }
                }
                else {
                    jsonParam.put("language", "EN");
                }
            }

            // Any exception from here on, including a malformed URL or no network, is printed and
            // reported as false, which makes doWork retry.
            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
            writer.write(jsonParam.toString());
            writer.flush();
            // Closing the writer finishes the request body before the response is read.
            writer.close();

            BufferedReader reader;
            String chunk;
            StringBuilder buffer = new StringBuilder();
            // Forces the request to be sent. For an error status, getInputStream below throws, and
            // the exception is logged and reported as a failure.
            conn.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

            // readLine strips line breaks, so each line is joined again with "\n" to rebuild the
            // body for parsing.
            while ((chunk = reader.readLine()) != null) {
                buffer.append(chunk).append("\n");
            }

            reader.close();

            jsonParam = new JSONObject(buffer.toString());
            // Throws if the reply is not JSON or has no "error" key. Only 0 is a success.
            return jsonParam.getInt("error") == 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Subscribes to exactly one of three topics and unsubscribes from the other two, so a change
     * of language moves the device to the new topic. The locale mapping is the same as in
     * registerOnServer. The returned tasks are not awaited, so doWork can report success before
     * they finish.
     */
    private void subscribeNewsTopic() {
        Locale currentLocale = ((MainApplication)getApplicationContext()).getLocale();
        switch (currentLocale.getLanguage())
        {
            case "zh":
                switch (currentLocale.getCountry())
                {
                    case "HK":
                        FirebaseMessaging.getInstance().subscribeToTopic("NEWS_TC");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_SC");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_EN");
                        break;

                    default:
                        FirebaseMessaging.getInstance().subscribeToTopic("NEWS_SC");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_TC");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_EN");
                        break;
                }
                break;

            default:
                FirebaseMessaging.getInstance().subscribeToTopic("NEWS_EN");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_TC");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS_SC");
                break;
        }
    }
}
