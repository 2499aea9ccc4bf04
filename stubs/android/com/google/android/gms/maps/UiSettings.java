/*
 * Stand-in for Google Maps' UiSettings: keeps the one setting the app makes.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean rotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
