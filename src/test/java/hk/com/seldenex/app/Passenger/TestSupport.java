package hk.com.seldenex.app.Passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Helpers for tests that run the app against the stand-in server. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Lets the main looper run, with its clock moving on, until the condition holds; replies from
     * the stand-in server arrive on other threads meanwhile.
     */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives replies already on their way time to come in, and lets the main looper handle them. */
    static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests the server has had whose address contains the text. */
    static long requests(StubServer server, String address) {
        return server.requestLog.stream().filter(request -> request.contains(address)).count();
    }

    /**
     * Lets the screen's next poll, due within the interval, go out, pauses the screen while it is
     * out, and returns how many more polls the server gets over two intervals after its reply.
     */
    static long pollsAfterPausing(StubServer server, ActivityController<?> screen, String address, Duration interval) {
        long before = requests(server, address);
        shadowOf(Looper.getMainLooper()).idleFor(interval.plusSeconds(1));
        screen.pause();
        waitUntil(() -> requests(server, address) > before);
        settle();
        long sent = requests(server, address);
        shadowOf(Looper.getMainLooper()).idleFor(interval.multipliedBy(2));
        settle();
        return requests(server, address) - sent;
    }

    /** Waits for the activity to start another one, and returns that intent. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the app from its launcher activity, as a user does, and returns the main screen it
     * opens, with the route data loaded; what that screen started itself, such as its
     * permission request, is forgotten.
     */
    static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = launch(MainActivity.class, nextStarted(splash));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Posts a JSON body to the stand-in server as any client would, and returns its reply. */
    static JSONObject post(String file, String action, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.SERVER_URL + "/api/passenger/" + file + "?action=" + action).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(reply.next());
        }
    }

    /** Logs a member in with the code sent to the email, and stores the session as the app does. */
    static String logIn(StubServer server, String email) throws Exception {
        post("member.php", "sendVerificationCode", new JSONObject().put("email", email));
        String sessionToken = post("member.php", "login", new JSONObject().put("email", email)
                .put("verificationCode", server.member.lastCode(email))).getString("sessionToken");
        RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE).edit()
                .putString("SESSION_TOKEN", sessionToken).commit();
        return sessionToken;
    }

    /** The texts of a list's rows, each row's on one line, rows ended by "|". */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(textOf(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return rows.toString();
    }

    /** Waits until the activity's window shows the text. */
    static void waitForText(Activity activity, String text) {
        waitUntil(() -> textOf(activity.getWindow().getDecorView()).contains(text));
    }

    /** Waits for a dialog showing the message, and answers it with the button. */
    static void answerDialog(String message, int button) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        waitUntil(() -> !dialog.isShowing());
    }

    /** The view of the activity's page (a fragment) of the given class. */
    static View page(FragmentActivity activity, Class<? extends Fragment> pageClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    /** The texts that a view and the views inside it show, in order, one a line. */
    static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Starts the activity that the intent names, as the system would, and brings it to the front;
     * what other screens started before is forgotten.
     */
    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
