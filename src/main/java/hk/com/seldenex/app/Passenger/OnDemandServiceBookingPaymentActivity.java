/*
 * Shows the payment page for one booking in a WebView and closes itself once the page flow reaches
 * the server's payment-return address. The booking id comes from the launching intent and the app
 * locale picks the page language; the WebViewClient compares each finished URL, without its query,
 * against the return URL.
 */
package hk.com.seldenex.app.Passenger;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class OnDemandServiceBookingPaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_booking_payment);

        // A missing extra sends bookingId=-1 to the server.
        final int bookingId = getIntent().getIntExtra("bookingId", -1);

        final MainApplication mainApplication = (MainApplication) getApplication();
        final Locale locale = mainApplication.getLocale();
        String language = "en";
        if (locale.getLanguage().equals("zh")) {
            // Hong Kong Chinese maps to tc, other Chinese to sc, and everything else to en.
            language = locale.getCountry().equals("HK") ? "tc" : "sc";
        }

        final WebView webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The query string is stripped so the return page still matches whatever
                // parameters it carries.
                if (s.contains("?")) {
                    s = s.substring(0, s.indexOf("?"));
                }
                if (s.equals(Config.SERVER_URL + "/api/passenger/onDemandServicePaymentReturn.php")) {
                    finish();
                }
            }
        });
        webView.loadUrl(Config.SERVER_URL + "/api/passenger/onDemandServicePayment.php?bookingId=" + bookingId + "&language=" + language);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no menu entries appear.
        return true;
    }

}
