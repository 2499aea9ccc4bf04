/*
 * Draws one route's stops on a Google map. onCreateView inflates the layout and asks the child map
 * fragment for its map, and onMapReady later loads the stops for the host activity's "routeId" and
 * adds one numbered marker per stop before centring the camera. The host activity must implement
 * OnFragmentInteractionListener, which is held between onAttach and onDetach.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

/**
 * The route map page: the route's stops, in order, as markers on a map; the first stop green, the
 * last red.
 */
public class RouteInformationDetailFragment extends Fragment implements OnMapReadyCallback {
    private OnFragmentInteractionListener mListener;

    public static RouteInformationDetailFragment newInstance() {
        return new RouteInformationDetailFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_route_map, container, false);
        // The map fragment is looked up by R.id.map in the child fragment manager, so the inflated
        // layout must supply it there; a null result would throw at getMapAsync.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this fragment, so all marker work waits
        // until then.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The route comes from the host activity's intent rather than from fragment arguments, so
        // this page works only inside an activity started with "routeId"; a missing extra gives
        // -1.
        int routeId = requireActivity().getIntent().getIntExtra("routeId", -1);
        StopDatabaseHelper stopHelper = new StopDatabaseHelper(requireActivity());
        List<Stop> stops = stopHelper.getAll(routeId);
        // Closing right after the read is harmless to later queries, since DatabaseHelper.close()
        // leaves the shared connection open.
        stopHelper.close();
        // LatLngBounds.Builder.build() throws when no point was included, so an empty route draws
        // nothing and leaves the camera where it is.
        if (stops.isEmpty()) return;
        Locale locale = ((MainApplication) requireActivity().getApplication()).getLocale();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            LatLng position = new LatLng(stop.getLatitude(), stop.getLongitude());
            // With 3 stops, i=0 is green, i=2 is red and i=1 blue; with a single stop the first
            // test wins and it is green.
            float hue = i == 0 ? BitmapDescriptorFactory.HUE_GREEN : i == stops.size() - 1 ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_BLUE;
            // Titles are numbered from 1, so the third stop reads "3. " followed by its name in
            // the app's locale.
            googleMap.addMarker(new MarkerOptions().position(position).title((i + 1) + ". " + stop.getStopName(locale)).icon(BitmapDescriptorFactory.defaultMarker(hue)));
            bounds.include(position);
        }
        // Centred on the stops; bounds with padding would need the map laid out first.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getCenter(), 12));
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
        // Cleared so a detached fragment keeps no reference to its former activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
