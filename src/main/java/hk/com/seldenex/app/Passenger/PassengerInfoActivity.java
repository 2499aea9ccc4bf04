/*
 * Shows passenger information from the server's info page in a WebView, darkened to match the
 * system night mode. The page language comes from the app locale: zh with country HK gives "tc",
 * any other zh gives "sc", and everything else gives "en". Link taps are intercepted: a URL with a
 * fragment scrolls the current page to the matching element through injected JavaScript, while
 * relative and http(s) links are handed to an external viewer with ACTION_VIEW.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Locale;

public class PassengerInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_info);

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load a blank page when there's an error
                view.loadUrl("about:blank");
            }
        });
        // Night mode is read by masking the configuration's uiMode and comparing with
        // UI_MODE_NIGHT_YES.
        boolean isDarkMode = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        // Algorithmic darkening is preferred, then the androidx force-dark setting, then the
        // platform setForceDark on Android 10 and later; earlier devices without either feature
        // get no darkening.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), isDarkMode);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), isDarkMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(isDarkMode ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
            }
        }

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Any URL holding "#" with a non-empty fragment is treated as in-page navigation,
                // e.g. ".../info#fares" scrolls to id "fares" and nothing loads; "page#" has an
                // empty fragment and falls through to the checks below.
                if (url.contains("#")) {
                    String targetId = url.substring(url.indexOf("#") + 1);
                    if (!targetId.isEmpty()) {
                        // Escape the id so it stays inside the JavaScript string literals
                        String escapedId = targetId.replace("\\", "\\\\").replace("'", "\\'");
                        String javascript = "var element = document.getElementById('" + escapedId + "'); if (element) { "
                                + "  element.scrollIntoView({behavior: 'smooth', block: 'start'}); "
                                + "} else { "
                                + "  console.log('Element with id \"' + '" + escapedId + "' + '\" not found'); "
                                + "}";

                        view.evaluateJavascript(javascript, null);
                        return true;
                    }
                }
                // A URL starting with "/" is joined to a fixed web host and opened outside the
                // app.
                if (url.startsWith("/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.transit-web.example" + url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Returning false lets the WebView load any other scheme itself.
                return false;
            }
        });

        Locale locale = ((MainApplication) getApplication()).getLocale();
        String language = locale.getLanguage();
        // Example: a zh-TW locale gives "sc", and fr-FR gives "en".
        if (language.equals("zh")) {
            if (locale.getCountry().equals("HK")) {
                language = "tc";
            } else {
                language = "sc";
            }
        } else {
            language = "en";
        }
        webView.loadUrl(Config.SERVER_URL + "/api/passenger/info.php?action=get&language=" + language);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any items lets the options menu show with nothing in
        // it.
        return true;
    }
}
