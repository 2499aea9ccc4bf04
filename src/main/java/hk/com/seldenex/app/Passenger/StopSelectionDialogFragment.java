/*
 * Full-screen dialog that shows a list of stops as map markers and lets the user move the pickup
 * or dropoff choice between them. newInstance stores the stops, locale, chosen stop id and type in
 * the arguments bundle, and onCreate reads them back. onCreateView fills the toolbar and labels,
 * then asks for the map asynchronously. Once onMapReady runs, markers keyed by stop id let
 * updateSelectedStop recolour the old and new choice, and confirming reports the chosen stop's
 * list index to the host through OnStopSelectedListener.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StopSelectionDialogFragment extends DialogFragment implements OnMapReadyCallback {
    private OnStopSelectedListener listener;

    private MaterialToolbar toolbar;
    private TextView tv_stop1;
    private TextView tv_stop2;

    private ArrayList<Stop> stops;
    private Locale locale;
    /**
     * Id of the chosen stop; it starts from the argument and is replaced each time another marker
     * is tapped.
     */
    private int stopId;
    /**
     * Compared only with "PICKUP": that value gives pickup texts and red markers, and any other
     * value gives dropoff texts and blue markers.
     */
    private String type;

    private GoogleMap map;
    /**
     * One marker per stop id, filled by addStopMarkers, so that updateSelectedStop can reach the
     * old and new markers directly.
     */
    private final Map<Integer, Marker> markers = new HashMap<>();

    public interface OnStopSelectedListener {
        /**
         * index is the chosen stop's position in the stops list passed to newInstance, not its
         * stop id.
         */
        void onStopSelected(int index, String type);
    }

    public StopSelectionDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle because the framework recreates fragments through the
     * empty constructor and restores only their arguments.
     */
    public static StopSelectionDialogFragment newInstance(ArrayList<Stop> stops, Locale locale, int stopId, String type) {
        StopSelectionDialogFragment fragment = new StopSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("stops", stops);
        args.putSerializable("locale", locale);
        args.putInt("stopId", stopId);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply the style
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        if (getArguments() != null) {
            stops = (ArrayList<Stop>) getArguments().getSerializable("stops");
            locale = (Locale) getArguments().getSerializable("locale");
            stopId = getArguments().getInt("stopId");
            type = getArguments().getString("type");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise the ClassCastException is
            // rethrown with a message naming the context.
            listener = (OnStopSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnStopSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_stop_selection, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        tv_stop1 = v.findViewById(R.id.tv_stop1);
        tv_stop2 = v.findViewById(R.id.tv_stop2);

        // Both calls read type and stops, which onCreate has already loaded from the arguments.
        setupToolBar();
        setupView();

        // Setup Google Map on a Nested Fragment Layout
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives later in onMapReady, so markers and marker clicks exist only after
            // that callback.
            mapFragment.getMapAsync(this);
            mapFragment.setListener(() -> {
                // Do Nothing
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog's window exists by then; this stretches the
            // dialog to fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        // setupMap sets the default camera first, and addStopMarkers then animates away from it
        // when there are stops.
        setupMap();
        addStopMarkers();
    }

    private void setupView() {
        tv_stop1.setText(type.equals("PICKUP") ? R.string.currently_selected_pickup_stop : R.string.currently_selected_dropoff_stop);
        // If stopId matches no stop, tv_stop2 keeps the text from the layout.
        for (Stop stop: stops) {
            if (stop.getStopId() == stopId) {
                tv_stop2.setText(stop.getStopName(locale));
                break;
            }
        }
    }

    private void setupToolBar() {
        toolbar.setTitle(type.equals("PICKUP") ? R.string.pickup_stop : R.string.dropoff_stop);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_confirm) {
                // Confirm looks up the current stopId's position in the list and reports it. If no
                // stop has that id, nothing is reported and the dialog stays open.
                for (int i = 0; i < stops.size(); i++) {
                    if (stops.get(i).getStopId() == stopId) {
                        listener.onStopSelected(i, type);
                        dismiss();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private void setupMap() {
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setTrafficEnabled(true);
        map.setOnMarkerClickListener(marker -> {
            // The tag is the stop id set in addStopMarkers; returning false keeps the map's
            // default click behaviour of showing the title and centring on the marker.
            int id = (int) marker.getTag();
            updateSelectedStop(id);
            return false;
        });
        // Move the map camera to the default location (Hong Kong)
        LatLng defaultLocation = new LatLng(22.39694061, 114.13347955);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 10));
    }

    private void addStopMarkers() {
        if (stops == null || stops.isEmpty()) {
            return;
        }

        LatLng stopLocation = null;
        for (Stop stop: stops) {
            LatLng location = new LatLng(stop.getLatitude(), stop.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(location)
                    .title(stop.getStopName(locale));
            // The chosen stop gets the pickup or dropoff colour and every other stop gets green;
            // e.g. with type "DROPOFF" the chosen marker is blue.
            if (stop.getStopId() == stopId) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(type.equals("PICKUP") ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_BLUE));
                stopLocation = location;
            }
            else {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            }
            Marker marker = map.addMarker(markerOptions);
            marker.setTag(stop.getStopId());
            markers.put(stop.getStopId(), marker);
        }

        // Zooms to level 15 on the chosen stop, or on the first stop when stopId matches none.
        if (stopLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(stopLocation, 15));
        }
        else if (!stops.isEmpty()) {
            Stop stop = stops.get(0);
            LatLng location = new LatLng(stop.getLatitude(), stop.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        }
    }

    private void updateSelectedStop(int id) {
        // Tapping the marker that is already chosen changes nothing.
        if (stopId == id) {
            return;
        }

        Marker marker;

        // The old marker is looked up before stopId is overwritten at the end; in the other order
        // the new marker would be recoloured green.
        marker = markers.get(stopId);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        }

        marker = markers.get(id);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(type.equals("PICKUP") ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_BLUE));
            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }

        for (Stop stop: stops) {
            if (stop.getStopId() == id) {
                tv_stop2.setText(stop.getStopName(locale));
                break;
            }
        }

        stopId = id;
    }
}
