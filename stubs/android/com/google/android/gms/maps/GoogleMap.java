/*
 * Stand-in for Google Maps' GoogleMap: no map is drawn. It keeps the markers, the camera and the
 * listeners the app sets, and shows each marker as a tappable label on the map surface, so that a
 * tap on it reaches the app's marker listener as a tap on a real marker does.
 */
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final LinearLayout surface;
    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget = new LatLng(0, 0);
    float zoom = 2;
    boolean trafficEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(ViewGroup mapView) {
        surface = new LinearLayout(mapView.getContext());
        surface.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(surface);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
    }

    /** Moves at once: without a renderer there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
        surface.removeAllViews();
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(surface.getContext(), options);
        marker.getView().setOnClickListener(v -> {
            // As on a real map, a listener returning false leaves the default: centre the marker.
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                cameraTarget = marker.getPosition();
            }
        });
        markers.add(marker);
        surface.addView(marker.getView());
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
