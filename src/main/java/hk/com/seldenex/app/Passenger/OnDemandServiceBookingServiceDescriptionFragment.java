/*
 * Fetches an HTML service description from the server in the app's current language and shows it
 * in a WebView whose darkening follows the system night mode. onViewCreated finds the WebView and
 * then calls loadServiceDescription. That method builds a JSON request carrying a language code
 * and hands it to HttpTask. It handles the reply in a Handler callback, which wraps the returned
 * HTML in a minimal page with a viewport meta tag. The webView field is shared between view setup
 * and that callback, which checks it for null first.
 */
package hk.com.seldenex.app.Passenger;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.json.JSONObject;

public class OnDemandServiceBookingServiceDescriptionFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_on_demand_service_booking_service_description, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field must be assigned before the request starts, because the reply callback reads
        // it to render the HTML.
        webView = view.findViewById(R.id.webView);
        loadServiceDescription();
    }

    private void loadServiceDescription() {
        try {
            JSONObject kcbhData = new JSONObject();
            // The language comes from the locale held by MainApplication.
            Locale locale = ((MainApplication) requireActivity().getApplication()).getLocale();
            
            // 根據當前語言設置傳遞相應的參數
            if (locale.getLanguage().equals("zh")) {
                // Mapping: zh_HK gives "tc", any other Chinese locale such as zh_CN or zh_TW gives
                // "sc", and every other language gives "en".
                if (locale.getCountry().equals("HK")) {
                    // 繁體中文（香港）
                    kcbhData.put("language", "tc");
                } else {
                    // 簡體中文
                    kcbhData.put("language", "sc");
                }
            } else {
                // 英文或其他語言使用英文版本
                kcbhData.put("language", "en");
            }
            
            // The reply must arrive in the message bundle under "data" as a JSON string containing
            // serviceDescription.html. A missing key throws JSONException, which is caught below,
            // so the WebView stays blank.
            Handler handler = new Handler(msg -> {
                try {
                    JSONObject resp = new JSONObject(msg.getData().getString("data"));
                    JSONObject serviceDescription = resp.getJSONObject("serviceDescription");
                    String html = serviceDescription.getString("html");
                    if (webView != null) {
                        String content = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head><body>"
                                + html + "</body></html>";
                        webView.getSettings().setJavaScriptEnabled(true);
                        // A null base URL means relative links or images in the returned HTML have
                        // no base to resolve against.
                        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

                        // 跟隨系統深色模式設置WebView
                        int uiMode = getResources().getConfiguration().uiMode;
                        // Masking keeps only the night-mode bits of uiMode, so other UI mode flags
                        // do not affect the test.
                        boolean isDarkMode = (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
                        // Checks run in order: algorithmic darkening first, then the androidx
                        // FORCE_DARK setting, then the platform setForceDark on API 29 and up.
                        // When none is available, no darkening is applied.
                        if (androidx.webkit.WebViewFeature.isFeatureSupported(androidx.webkit.WebViewFeature.ALGORITHMIC_DARKENING)) {
                            // 使用算法暗色模式
                            androidx.webkit.WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), isDarkMode);
                        } else if (androidx.webkit.WebViewFeature.isFeatureSupported(androidx.webkit.WebViewFeature.FORCE_DARK)) {
                            // 使用 forceDark
                            androidx.webkit.WebSettingsCompat.setForceDark(webView.getSettings(),
                                isDarkMode ? androidx.webkit.WebSettingsCompat.FORCE_DARK_ON : androidx.webkit.WebSettingsCompat.FORCE_DARK_OFF);
                        }
                        // 原生 API 29+ 使用 setForceDark
                        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            webView.getSettings().setForceDark(isDarkMode ? android.webkit.WebSettings.FORCE_DARK_ON : android.webkit.WebSettings.FORCE_DARK_OFF);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the message as handled.
                return true;
            });
            new HttpTask(requireActivity(), Config.SERVER_URL + "/api/passenger/onDemandService.php?action=getServiceDescription", kcbhData, false, handler).execute();
        } catch (Exception e) {
            // Catches JSONException from building the request and the IllegalStateException that
            // requireActivity throws when the fragment is not attached.
            e.printStackTrace();
        }
    }
}
