/*
 * Stand-in for the AMap maps SDK (not served): moves a marker along a line of points at even speed
 * over the total duration, frame by frame on the main looper, and tells its listener the distance
 * left in metres after each step (0 when it arrives).
 */
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long FRAME_MS = 40;

    public interface MoveListener {
        void move(double distance);
    }

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private final Runnable frame = this::step;
    private MoveListener listener;
    private long durationMs = 5000;
    private long startedAt;

    /** The marker already belongs to {@code map}; moving it redraws that map. */
    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    public void setPoints(List<LatLng> points) {
        handler.removeCallbacks(frame);
        this.points.clear();
        this.points.addAll(points);
        if (!points.isEmpty()) marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        durationMs = seconds * 1000L;
    }

    public void startSmoothMove() {
        handler.removeCallbacks(frame);
        if (points.isEmpty()) return;
        startedAt = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void destroy() {
        handler.removeCallbacks(frame);
        listener = null;
    }

    private void step() {
        double total = 0;
        for (int i = 0; i + 1 < points.size(); i++) total += AMapUtils.calculateLineDistance(points.get(i), points.get(i + 1));
        double f = durationMs <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startedAt) / (double) durationMs);
        double along = f * total, left = along;
        LatLng position = points.get(points.size() - 1);
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLng a = points.get(i), b = points.get(i + 1);
            double d = AMapUtils.calculateLineDistance(a, b);
            if (left < d) {
                double t = left / d;
                position = new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
                break;
            }
            left -= d;
        }
        marker.setPosition(position);
        if (listener != null) listener.move(total - along);
        if (f < 1) handler.postDelayed(frame, FRAME_MS);
    }
}
