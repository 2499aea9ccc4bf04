/*
 * Shows one news item. Its id comes from the launching intent, a request to the news API fetches
 * it in the app's current language, and the reply fills the date and title views and renders the
 * HTML content in a WebView. The WebView's darkening follows the system night mode, using the
 * first of three mechanisms the device supports.
 */
package hk.com.seldenex.app.Passenger;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Locale;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
    private int newsId;
    private TextView tv_publishDate;
    private TextView tv_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // -1 when the intent carries no newsId; the request is still sent with that value.
        newsId = getIntent().getIntExtra("newsId", -1);

        tv_publishDate = findViewById(R.id.tv_publishDate);
        tv_title = findViewById(R.id.tv_title);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // True only when the configuration's night bits equal UI_MODE_NIGHT_YES.
        boolean darkModeEnabled = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Algorithmic darkening is tried first, then the AndroidX force-dark setting, then the
        // platform setting from API 29; an older device with neither feature gets no darkening
        // control.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), darkModeEnabled);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), darkModeEnabled ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(darkModeEnabled ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", newsId);
            Locale locale = ((MainApplication) getApplication()).getLocale();
            // Mapping: zh with country HK gives "tc", zh with any other country (for example zh_CN
            // or zh_TW) gives "sc", and every other language gives "en".
            switch (locale.getLanguage()) {
                case "zh": {
                    switch (locale.getCountry()) {
                        case "HK":
                            json.put("language", "tc");
                            break;
                        default:
                            json.put("language", "sc");
                            break;
                    }
                    break;
                }
                default:
                    json.put("language", "en");
                    break;
            }
            // The callback reads the reply from the message bundle under "data"; if parsing stops
            // midway, views set before the failing field keep their new text.
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/news.php?action=get", json, false, new Handler(msg -> {
                try {
                    JSONObject json1 = new JSONObject(msg.getData().getString("data"));
                    json1 = json1.getJSONObject("news");
                    tv_publishDate.setText(json1.getString("publishDate"));
                    tv_title.setText(json1.getString("title"));
                    String content = json1.getString("content");
                    // With a null base URL the HTML has no server origin, so relative URLs in the
                    // content have nothing to resolve against.
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            })).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button in the action bar behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
