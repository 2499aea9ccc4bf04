/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker's look, a coloured default marker or an
 * image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** The default marker's hue, or NaN for an image. */
    final float hue;
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(float hue, Bitmap bitmap, int resourceId) {
        this.hue = hue;
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
