/*
 * Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK draws inside Google Play services,
 * which these machines lack): only the member the app calls.
 */
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
