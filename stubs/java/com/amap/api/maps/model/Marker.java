/*
 * Stand-in for the AMap maps SDK (not served): a marker on the map. It lives in its map's list and
 * asks the map view to redraw when it changes.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public final class Marker {
    private static int count;

    private final String id = "Marker" + (++count);
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;
    private Object object;
    private boolean visible = true;

    /** Made by AMap.addMarker: the marker adds itself to the map's list {@code owner}. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options.copy();
        this.owner = owner;
        this.view = view;
        owner.add(this);
        view.postInvalidate();
    }

    public String getId() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** Options to add the same marker again (position as it is now). */
    public MarkerOptions getOptions() {
        return options.copy();
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        view.postInvalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    /** Markers here carry no title or snippet, so there is no info window to open. */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    public Bitmap getIcon() {
        return options.icon == null ? null : options.icon.getBitmap();
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }
}
