/*
 * Stand-in for Google Maps' BitmapDescriptorFactory: the marker looks the app asks for.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works at any time here, whereas the Maps SDK's factory throws until maps are initialized.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;
    public static final float HUE_GREEN = 120.0F;
    public static final float HUE_BLUE = 240.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue, null, 0);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(Float.NaN, image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(Float.NaN, null, resourceId);
    }
}
