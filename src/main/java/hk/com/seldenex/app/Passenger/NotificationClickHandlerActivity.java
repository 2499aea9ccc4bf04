/*
 * Handles the tap on a push notification: for the action "PUSH_NOTIFICATION" it forwards to
 * MainActivity, putting the id extra under newsId or bookingId according to the type extra. Any
 * other action or type only closes this activity.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationClickHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getAction() != null && getIntent().getAction().equals("PUSH_NOTIFICATION")) {
            if ("NEWS".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back a MainActivity already in the task and drops the
                // activities above it, instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id extra arrives as a string; a missing or non-numeric id makes parseInt
                // throw.
                intent.putExtra("newsId", Integer.parseInt(getIntent().getStringExtra("id")));
                startActivity(intent);
            } else if ("ON_DEMAND_SERVICE_BOOKING".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bookingId", Integer.parseInt(getIntent().getStringExtra("id")));
                startActivity(intent);
            }
        }
        // Runs in every case, so this activity never stays on screen.
        finish();
    }
}
