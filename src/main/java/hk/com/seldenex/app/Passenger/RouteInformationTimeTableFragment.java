/*
 * Shows a route's number, name and timetable. onCreateView does all of it synchronously: it reads
 * "routeId" from the host activity's intent, loads that Route, fills the header texts, sets the
 * WebView's dark mode to match the system night mode, and loads the route's timetable HTML for the
 * app's locale. The host activity must implement OnFragmentInteractionListener, held only while
 * attached.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Locale;

import hk.com.seldenex.app.Passenger.databinding.FragmentRouteInformationTimeTableBinding;

/**
 * The route's own timetable, kept as HTML with the route data, in the app's locale.
 */
public class RouteInformationTimeTableFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public static RouteInformationTimeTableFragment newInstance() {
        return new RouteInformationTimeTableFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentRouteInformationTimeTableBinding binding = FragmentRouteInformationTimeTableBinding.inflate(inflater, container, false);
        // A missing extra gives -1; the route is then used without a null check, so the helper
        // must return a route for whatever id arrives here.
        int routeId = requireActivity().getIntent().getIntExtra("routeId", -1);
        RouteDatabaseHelper routeHelper = new RouteDatabaseHelper(requireActivity());
        Route route = routeHelper.get(routeId);
        // close() leaves the shared connection open for the other helpers, so closing before using
        // the Route is harmless.
        routeHelper.close();
        Locale locale = ((MainApplication) requireActivity().getApplication()).getLocale();
        binding.tvRouteNo.setText(route.getRouteNo());
        binding.tvRouteName.setText(route.getRouteName(locale));
        // The content description is set to the spoken form of the name, so a screen reader reads
        // that instead of the displayed text.
        binding.tvRouteName.setContentDescription(route.getRouteNameSpeak(locale));

        // A transparent WebView lets the fragment's own background show behind the HTML in both
        // light and dark themes.
        binding.webView.setBackgroundColor(Color.TRANSPARENT);
        // Only the night bits of uiMode are compared: UI_MODE_NIGHT_YES gives true, while NIGHT_NO
        // or NIGHT_UNDEFINED give false.
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Dark mode as on the fare table page: algorithmic darkening, then the compat force-dark
        // setting, then the platform setting on API 29 and up.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            // Each branch also sets the light-mode value explicitly, so a page is never left
            // darkened when the system is in light mode.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), isDarkMode);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), isDarkMode ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.webView.getSettings().setForceDark(isDarkMode ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
        // The timetable is loaded from a string, not fetched; with a null base URL, relative links
        // inside the HTML have no server to resolve against.
        binding.webView.loadDataWithBaseURL(null, route.getTimeTable(locale), "text/html", "UTF-8", null);
        return binding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here means the fragment holds no activity reference once detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
