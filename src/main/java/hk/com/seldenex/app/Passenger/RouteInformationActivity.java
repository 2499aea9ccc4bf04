/*
 * Shows one route's information as pages in a ViewPager2 driven by a bottom navigation bar; the
 * route id comes from the intent's "routeId" extra. On creation it also requests a route
 * advertisement from the server. When the intent's "action" is "STOP", it opens the stop
 * information screen on top of this one. The items list ties menu ids to page positions, and two
 * listeners use it in both directions to keep the bar and the pager in step.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RouteInformationActivity extends BaseActivity implements RouteInformationStopListFragment.OnFragmentInteractionListener, RouteInformationTimeTableFragment.OnFragmentInteractionListener, RouteInformationDetailFragment.OnFragmentInteractionListener, RouteInformationFareTableFragment.OnFragmentInteractionListener, RouteInformationNewsFragment.OnFragmentInteractionListener {
    /**
     * Position in this list is taken as the page index: items.indexOf maps a selected menu id to a
     * page, and items.get maps a selected page back to a menu id.
     */
    private final List<Integer> items = Arrays.asList(R.id.item_stop_list, R.id.item_time_table, R.id.item_fare_table, R.id.item_route_map, R.id.item_news);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_information);
        
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RouteInformationViewPagerAdapter(this));
        // With the five items above, a limit of 4 keeps every page created whichever page is
        // shown, so switching tabs does not recreate pages.
        viewPager.setOffscreenPageLimit(4);
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            viewPager.setCurrentItem(items.indexOf(itemId));
            return true;
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigation.setSelectedItemId(items.get(position));
            }
        });
        // Swiping is off, so the page changes only through the bottom bar or setCurrentItem.
        viewPager.setUserInputEnabled(false);
        viewPager.setCurrentItem(0);
    
        // A missing "routeId" gives -1, which is still passed to the advertisement request and the
        // stop screen.
        int routeId = getIntent().getIntExtra("routeId", -1);
        showRouteAdvertisement(routeId);
        
        // The stop screen opens only when stopIds is present and non-empty. Only the first id is
        // used.
        if (getIntent().hasExtra("action") && getIntent().getStringExtra("action").equals("STOP")) {
            routeId = getIntent().getIntExtra("routeId", -1);
            int[] stopIds = getIntent().getIntArrayExtra("stopIds");
            if (stopIds != null && stopIds.length > 0) {
                int stopId = stopIds[0];
                Intent intent = new Intent(this, RouteStopInformationActivity.class);
                intent.putExtra("routeId", routeId);
                intent.putExtra("stopId", stopId);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    private void showRouteAdvertisement(int routeId) {
        // Maps the locale to the server's language code. zh with country HK gives "tc", zh with
        // any other country (for example zh_CN) gives "sc", and every other language gives "en".
        Locale locale = ((MainApplication) getApplication()).getLocale();
        String language = "en";
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        language = "tc";
                        break;
                    default:
                        language = "sc";
                        break;
                }
                break;
            default:
                language = "en";
                break;
        }
        
        String url = Config.SERVER_URL + "/api/passenger/advertisement.php?action=get&place=route&routeId=" + routeId + "&language=" + language;
        // The handler parses the JSON in the message's "data" string and shows a dialog only when
        // advertisement.html is non-empty. Any parse or lookup failure, such as a missing
        // "advertisement" object, is printed and no dialog appears.
        new HttpTask(this, url, new JSONObject(), false, new Handler(msg -> {
            try {
                String data = msg.getData().getString("data");
                JSONObject jsonDataObject = new JSONObject(data);
                JSONObject jsonAdvertisementObject = jsonDataObject.getJSONObject("advertisement");
                String html = jsonAdvertisementObject.getString("html");
                if (!html.isEmpty()) {
                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_advertisement);
                    // The dialog takes 95% of the screen each way. For example, 1080 x 2400 pixels
                    // gives 1026 x 2280.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
                    dialog.getWindow().setLayout(width, height);
                    dialog.findViewById(R.id.btn_close).setOnClickListener((v) -> {
                        dialog.dismiss();
                    });
                    WebView webView = dialog.findViewById(R.id.webView);
                    // The page is rendered from the HTML string itself, with an empty base URL.
                    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8","");
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        })).execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items. Up presses are
        // still handled in onOptionsItemSelected.
        return true;
    }
    
    @Override
    public void onFragmentInteraction(Uri uri) {
    
    }
}
