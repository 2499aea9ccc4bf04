/*
 * Registers or unregisters this device's push token with the passenger server, then keeps the
 * device subscribed to exactly one news topic that matches the app locale. onHandleWork runs on
 * the JobIntentService worker thread. It reads the "token" and "unregister" extras, POSTs a JSON
 * body to the matching server action, and then updates the topic subscriptions. Any exception from
 * the server call is printed and swallowed, so the topic update still runs after a network or
 * parse failure. The same locale mapping is used in both steps: zh-HK gives TC, any other zh gives
 * SC, and everything else gives EN.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class PushNotificationRegistrationIntentService extends JobIntentService {

    public static final int JOB_ID = 1;

    /**
     * Every request is queued under the single JOB_ID. The caller's Intent should carry a "token"
     * string and may carry an "unregister" boolean, which defaults to false.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PushNotificationRegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            String token = intent.getStringExtra("token");
            boolean unregister = intent.getBooleanExtra("unregister", false);
            registerOnServer(token, unregister);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs whether registration succeeded, failed or was an unregister, so the locale
        // topic is refreshed on every job.
        subscribeNewsTopic();
    }

    private void registerOnServer(String token, boolean unregister) {
        try {
            // The unregister flag only changes the action query parameter. Both branches post the
            // same "type" and "token" fields.
            final String URL_SERVICE = unregister ? Config.SERVER_URL + "/api/passenger/app.php?action=unregisterPushNotification" : Config.SERVER_URL + "/api/passenger/app.php?action=registerPushNotification";
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("type", "A");
            jsonInput.put("token", token);
            // The language field is sent only when registering. For example, a zh_TW locale falls
            // to the inner default and sends "SC", while fr_FR sends "EN".
            if (!unregister) {
                Locale locale = ((MainApplication) getApplication()).getLocale();
                switch (locale.getLanguage()) {
                    case "zh":
                        switch (locale.getCountry()) {
                            case "HK":
                                jsonInput.put("language", "TC");
                                break;
                            default:
                                jsonInput.put("language", "SC");
                                break;
                        }
                        break;
                    default:
                        jsonInput.put("language", "EN");
                        break;
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(URL_SERVICE).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);
            // The body is written and closed before getResponseCode, because reading the response
            // is what sends the request.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(jsonInput.toString());
            writer.flush();
            writer.close();
            StringBuilder stringBuilder = new StringBuilder();
            int responseCode = conn.getResponseCode();
            // For an error HTTP status, getInputStream throws an IOException, which lands in the
            // catch below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            reader.close();
            JSONObject jsonOutputAll = new JSONObject(stringBuilder.toString());
            // The reply must be a JSON object with an integer "error" field. Otherwise a
            // JSONException is thrown and caught below.
            int error = jsonOutputAll.getInt("error");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One topic is subscribed and the other two are unsubscribed, so a change of app language
     * moves the device from its old topic to the new one.
     */
    private void subscribeNewsTopic() {
        Locale locale = ((MainApplication) getApplication()).getLocale();
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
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
