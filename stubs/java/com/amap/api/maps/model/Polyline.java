/* Stand-in for the AMap maps SDK (not served): a line on the map, kept in its map's list. */
package com.amap.api.maps.model;

import android.graphics.Color;
import android.view.View;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final View view;
    private int color = Color.BLACK;

    /** Made by AMap.addPolyline: the line adds itself to the map's list {@code owner}. */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
        owner.add(this);
        view.postInvalidate();
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public float getWidth() {
        return options.width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
