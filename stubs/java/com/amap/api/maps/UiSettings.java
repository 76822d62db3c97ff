/* Stand-in for the AMap maps SDK (not served): which map controls are on (the plain map view draws none of them). */
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButton, zoomControls = true, compass;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
