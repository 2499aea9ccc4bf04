/*
 * Stand-in for Google Maps' SupportMapFragment (the Maps SDK draws inside Google Play services,
 * which these machines lack): its view is a plain map surface, and it hands its GoogleMap to
 * getMapAsync callers on the main thread once that view exists, as the real fragment does.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(0xFFE8EAD8);
        map = new GoogleMap(mapView);
        handOutMap();
        return mapView;
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        callbacks.add(callback);
        handOutMap();
    }

    private void handOutMap() {
        if (map == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnMapReadyCallback> waiting = new ArrayList<>(callbacks);
            callbacks.clear();
            for (OnMapReadyCallback callback : waiting) callback.onMapReady(map);
        });
    }
}
