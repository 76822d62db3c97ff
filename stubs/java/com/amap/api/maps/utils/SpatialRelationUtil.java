/* Stand-in for the AMap maps SDK (not served): geometry between a point and a line of points. */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {

    /**
     * The point of the line {@code points} nearest to {@code point}, with the index of the segment
     * start it lies after (planar over the short distances of a track). Null for an empty line.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) return null;
        Pair<Integer, LatLng> nearest = new Pair<>(0, points.get(0));
        double kx = Math.cos(Math.toRadians(point.latitude));
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double dx = (b.longitude - a.longitude) * kx, dy = b.latitude - a.latitude;
            double px = (point.longitude - a.longitude) * kx, py = point.latitude - a.latitude;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len2));
            double d = (px - t * dx) * (px - t * dx) + (py - t * dy) * (py - t * dy);
            if (d < best) {
                best = d;
                nearest = new Pair<>(i, new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude)));
            }
        }
        return nearest;
    }
}
