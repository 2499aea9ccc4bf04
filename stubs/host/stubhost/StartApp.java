/*
 * The start command's host: runs the app under Robolectric as a user starts it, from the launcher
 * activity (SplashActivity) against the stand-in server, lets it open the main screen, and prints
 * what that screen shows. Run it with the command in the README.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.seldenex.app.Passenger.MainActivity;
import hk.com.seldenex.app.Passenger.R;
import hk.com.seldenex.app.Passenger.SplashActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        while (next == null) next = shadowOf(run(splash)).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives the main screen a few seconds of its clock to load what it shows, then, as a user
        // would, taps the News tab.
        for (int i = 0; i < 30; i++) run(main);
        System.out.println("\n===== " + main.getClass().getSimpleName() + " =====");
        print(main.getWindow().getDecorView(), "");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_news);
        for (int i = 0; i < 30; i++) run(main);
        System.out.println("\n===== " + main.getClass().getSimpleName() + ", News tab =====");
        print(main.getWindow().getDecorView(), "");
        System.out.println("===== requests to the stand-in server: " + server.requestLog + "\n");
    }

    private static Activity run(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        return activity;
    }

    /** Prints the texts that a view shows, its lists item by item, and only a pager's current page. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof BottomNavigationView) {
            Menu menu = ((BottomNavigationView) view).getMenu();
            StringBuilder tabs = new StringBuilder(indent + "tabs:");
            for (int i = 0; i < menu.size(); i++) {
                tabs.append(menu.getItem(i).isChecked() ? " [" + menu.getItem(i).getTitle() + "]" : " " + menu.getItem(i).getTitle());
            }
            System.out.println(tabs);
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println(indent + "- item " + (i + 1));
                print(adapter.getView(i, null, (ViewGroup) view), indent + "    ");
            }
        } else if (view instanceof ViewPager2) {
            ViewPager2 pager = (ViewPager2) view;
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            if (page != null) print(page.itemView, indent);
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                System.out.println(indent + "- item " + (i + 1));
                print(recyclerView.getChildAt(i), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
