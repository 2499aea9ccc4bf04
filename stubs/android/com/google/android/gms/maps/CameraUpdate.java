/*
 * Stand-in for Google Maps' CameraUpdate: where to move the camera, to a point (with a zoom, or
 * keeping the current one) or to the middle of bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    /** The zoom to take, or NaN to keep the current one. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
