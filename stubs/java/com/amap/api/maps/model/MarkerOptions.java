/* Stand-in for the AMap maps SDK (not served): what a marker looks like and where it sits. */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    MarkerOptions copy() {
        MarkerOptions o = new MarkerOptions().position(position).icon(icon).anchor(anchorU, anchorV);
        o.draggable = draggable;
        return o;
    }
}
