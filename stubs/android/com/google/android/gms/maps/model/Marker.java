/*
 * Stand-in for Google Maps' Marker: a marker on the stand-in map, shown as a label in its colour
 * (or with its image) that can be tapped.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

public final class Marker {
    private final TextView view;
    private final LatLng position;
    private Object tag;

    public Marker(Context context, MarkerOptions options) {
        position = options.position;
        view = new TextView(context);
        view.setText(options.title == null ? "\u25CF" : options.title);
        view.setContentDescription(view.getText());
        view.setPadding(16, 8, 16, 8);
        setIcon(options.icon);
    }

    /** The label that stands for the marker on the map surface. */
    public TextView getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (!Float.isNaN(icon.hue)) {
            view.setBackgroundColor(Color.HSVToColor(new float[]{icon.hue, 0.6f, 1f}));
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (icon.bitmap != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getResources(), icon.bitmap), null, null, null);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setCompoundDrawablesWithIntrinsicBounds(icon.resourceId, 0, 0, 0);
        }
    }
}
