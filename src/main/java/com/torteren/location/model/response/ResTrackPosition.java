/*
 * Bean for one track point; time is a long count of seconds, so multiply by 1000 for Java APIs
 * taking milliseconds, e.g. 1000 becomes 1000000.
 */
package com.torteren.location.model.response;

/**
 * One position of a track (track/position): coordinates and the time in Unix seconds.
 */
public class ResTrackPosition {

    private double lat;
    private double lng;
    private long time;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
