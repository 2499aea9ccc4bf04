/*
 * Registers or unregisters this device's push token with the member API as background work.
 * enqueueWork packs the token, the register flag and the session token into WorkManager input data
 * and enqueues one request. WorkManager later builds the worker and calls doWork, which reads the
 * values back and posts them through registerOnServer. A false result from registerOnServer makes
 * WorkManager schedule another try.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public class MemberPushNotificationRegistrationWorker extends Worker {

    public MemberPushNotificationRegistrationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * isRegister picks the register or unregister action. sessionToken becomes the request's
     * Bearer credential.
     */
    public static void enqueueWork(Context context, String token, boolean isRegister, String sessionToken) {
        Data inputData = new Data.Builder()
                .putString("token", token)
                .putBoolean("register", isRegister)
                .putString("sessionToken", sessionToken)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MemberPushNotificationRegistrationWorker.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }

    @Override
    public Result doWork() {
        try {
            String token = getInputData().getString("token");
            // When the flag is absent, the work defaults to registering.
            boolean isRegister = getInputData().getBoolean("register", true);
            String sessionToken = getInputData().getString("sessionToken");
            // registerOnServer catches its own exceptions and reports them as false, and the work
            // is then tried again later.
            if (!registerOnServer(token, isRegister, sessionToken)) return Result.retry();
        }
        catch (Exception e) {
            e.printStackTrace();
            // An exception here, outside registerOnServer, ends the work for good instead of
            // retrying.
            return Result.failure();
        }
        return Result.success();
    }

    private boolean registerOnServer(String token, boolean isRegister, String sessionToken) {
        try {
            String url = Config.SERVER_URL + "/api/passenger/member.php?action=" + (isRegister ? "registerPushNotification" : "unregisterPushNotification");
            JSONObject json = new JSONObject();
            json.put("type", "A");
            json.put("token", token);

            Locale locale = ((MainApplication) getApplicationContext()).getLocale();
            // Maps the app locale to a language code. zh with HK gives TC, zh with any other
            // country gives SC (for example zh-TW), and every other language gives EN.
            if (locale.getLanguage().equals("zh")) {
                if (locale.getCountry().equals("HK")) {
                    json.put("language", "TC");
                } else {
                    json.put("language", "SC");
                }
            } else {
                json.put("language", "EN");
            }

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setUseCaches(false);
            con.addRequestProperty("Authorization", "Bearer " + sessionToken);

            // Write data
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), StandardCharsets.UTF_8));
            // The body must be written before the response code is read, because getResponseCode
            // completes the request.
            bw.write(json.toString());
            bw.flush();
            bw.close();

            // Read data
            StringBuilder sb = new StringBuilder();
            String line = "";

            // A 401 ends the job quietly without reading a body; trying again would not help.
            if (con.getResponseCode() == 401) {
                return true;
            }

            // For other error statuses (400 and above), getInputStream throws an IOException. That
            // returns false, which leads to a retry.
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
            while ((line = br.readLine()) != null)
                sb.append(line + "\n");
            br.close();

            // Parse the response
            json = new JSONObject(sb.toString());
            // The value is not used. A reply without an integer error field throws, which returns
            // false and so leads to a retry.
            json.getInt("error");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
