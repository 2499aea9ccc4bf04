package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts a JSON body to a URL off the main thread and hands the reply text to the handler as the
 * message's "data" string. With auth set, the member's session (prefs "APP"/"SESSION_TOKEN") goes
 * along as a bearer token, and a rejected session arrives as the text "UNAUTHORIZED". A failed
 * request hands on null, which every caller's parsing treats as an error.
 */
public class HttpTask {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final JSONObject body;
    private final String sessionToken;
    private final Handler handler;

    public HttpTask(Context context, String url, JSONObject body, boolean auth, Handler handler) {
        this.url = url;
        this.body = body;
        this.sessionToken = auth ? context.getSharedPreferences("APP", Context.MODE_PRIVATE).getString("SESSION_TOKEN", "") : "";
        this.handler = handler;
    }

    public void execute() {
        executor.execute(() -> {
            String data = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (!sessionToken.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + sessionToken);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    data = "UNAUTHORIZED";
                } else {
                    try (InputStream inputStream = connection.getInputStream()) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int n;
                        while ((n = inputStream.read(chunk)) != -1) buffer.write(chunk, 0, n);
                        data = buffer.toString("UTF-8");
                    }
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            message.setData(bundle);
            handler.sendMessage(message);
        });
    }
}
