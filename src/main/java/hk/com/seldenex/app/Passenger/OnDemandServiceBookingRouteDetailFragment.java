/*
 * Displays a route's detail HTML, fetched from the server, in a WebView inside a fragment. The
 * route id is kept in a static field set by the one-argument constructor, so the no-argument
 * constructor still loads the last route given. onViewCreated finds the WebView and starts the
 * request. The reply wraps the HTML in a device-width page and matches the WebView's dark
 * rendering to the app's night mode.
 */
package hk.com.seldenex.app.Passenger;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Locale;

import org.json.JSONObject;

public class OnDemandServiceBookingRouteDetailFragment extends Fragment {
    /**
     * Static, so it is shared by all instances: constructing another fragment with a different id
     * changes the route that every instance loads next.
     */
    private static int routeId;
    private WebView webView;

    /**
     * Used when the framework restores the fragment; the route id kept in the static field stays.
     */
    public OnDemandServiceBookingRouteDetailFragment() {
    }

    public OnDemandServiceBookingRouteDetailFragment(int routeId) {
        OnDemandServiceBookingRouteDetailFragment.routeId = routeId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_on_demand_service_booking_route_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.webView);

        loadRouteDetail();
    }

    private void loadRouteDetail() {
        try {
            final JSONObject param = new JSONObject();

            final MainApplication mainApplication = (MainApplication) requireActivity().getApplication();
            final Locale locale = mainApplication.getLocale();
            // Hong Kong Chinese requests tc, other Chinese sc, and any other language en.
            if (locale.getLanguage().equals("zh")) {
                if (locale.getCountry().equals("HK")) {
                    param.put("language", "tc");
                } else {
                    param.put("language", "sc");
                }
            } else {
                param.put("language", "en");
            }

            param.put("routeId", routeId);

            final HttpTask httpTask = new HttpTask(requireActivity(), Config.SERVER_URL + "/api/passenger/onDemandService.php?action=getRouteDetail", param,
                    false, new Handler(msg -> {
                try {
                    final String data = msg.getData().getString("data");

                    // No unauthorized check is made here; a body that is not JSON fails parsing
                    // and is only logged, leaving the WebView blank.
                    final JSONObject result = new JSONObject(data);

                    final JSONObject routeDetail = result.getJSONObject("routeDetail");
                    final String html = routeDetail.getString("html");

                    if (webView != null) {
                        // The viewport meta makes the HTML lay out at device width instead of a
                        // desktop width.
                        String custom_html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'></head><body>";
                        custom_html += html;
                        custom_html += "</body></html>";

                        final WebSettings webSetting = webView.getSettings();
                        webSetting.setJavaScriptEnabled(true);
                        // With no base URL, relative links or images in the HTML have nothing to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, custom_html, "text/html", "UTF-8", null);

                        // Night mode is read from the fragment's current configuration each time a
                        // response arrives.
                        final int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

                        // Tries algorithmic darkening first, then the older force-dark feature,
                        // then the platform force-dark setting on Android 10 and later; below that
                        // the page is rendered unchanged.
                        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSetting, isDarkMode);
                        } else if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                            WebSettingsCompat.setForceDark(webSetting, isDarkMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            webSetting.setForceDark(isDarkMode ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
