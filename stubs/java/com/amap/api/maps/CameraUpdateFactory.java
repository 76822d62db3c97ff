/* Stand-in for the AMap maps SDK (not served): makes camera changes (zoom, centre, position, fit to bounds). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    /** Centres on the bounds and, once the view has a size, zooms so they fit inside it less {@code padding} px a side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h) -> {
            LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double[] sw = MapView.world(bounds.southwest, 0), ne = MapView.world(bounds.northeast, 0);
            double scale = Math.min((w - 2.0 * padding) / Math.abs(ne[0] - sw[0]), (h - 2.0 * padding) / Math.abs(ne[1] - sw[1]));
            float zoom = c.zoom;
            if (w > 2 * padding && h > 2 * padding) {
                zoom = (float) Math.max(3, Math.min(20, Math.log(scale) / Math.log(2)));
            }
            return new CameraPosition(centre, zoom, c.tilt, c.bearing);
        });
    }
}
