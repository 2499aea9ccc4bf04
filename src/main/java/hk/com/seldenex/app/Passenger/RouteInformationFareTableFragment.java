/*
 * Shows the fare table for the route in the hosting activity's "routeId" extra by loading a server
 * page, in the app's language, into a WebView. Dark rendering of the page follows the system night
 * setting. onAttach requires the host to implement the empty OnFragmentInteractionListener, and
 * onDetach clears that reference.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Locale;

public class RouteInformationFareTableFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    
    public static RouteInformationFareTableFragment newInstance() {
        RouteInformationFareTableFragment fragment = new RouteInformationFareTableFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_information_fare_table, container, false);
        // Reads the extra from the activity's intent, not from fragment arguments, so newInstance
        // takes no parameters. A missing extra gives -1, which still goes into the URL.
        int routeId = requireActivity().getIntent().getIntExtra("routeId", -1);
        WebView webView = view.findViewById(R.id.webView);
        // A transparent background lets the fragment's own background show where the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Uses the first darkening mechanism the installed WebView supports. Algorithmic darkening
        // comes first, then the compat force-dark setting, then the platform setting on API 29 (Q)
        // and above. On older devices with neither feature, the page is shown as served.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), isDarkMode);
        } else {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.getSettings(), (isDarkMode) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    webView.getSettings().setForceDark((isDarkMode) ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
                }
            }
        }
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        Locale locale = ((MainApplication) requireActivity().getApplication()).getLocale();
        String language = "en";
        // Uses the same locale mapping as the activity's advertisement request: zh with HK gives
        // "tc", other zh gives "sc", and anything else gives "en".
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
        webView.loadUrl(Config.SERVER_URL + "/api/passenger/route.php?action=getFareTable&routeId=" + routeId + "&language=" + language);
        return view;
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once with a RuntimeException naming
        // that context.
        if (context instanceof RouteInformationFareTableFragment.OnFragmentInteractionListener) {
            mListener = (RouteInformationFareTableFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    public interface OnFragmentInteractionListener {
    }
}
