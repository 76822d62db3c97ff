/*
 * Stand-in for the AMap location SDK (not served): takes fixes from Android's LocationManager (GPS
 * provider, on the main looper, at the option's interval) and hands them to its listener as
 * AMapLocation. Without location permission the listener gets one failed fix (error code 12).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.onceLocation) stopLocation();
            if (listener != null) listener.onLocationChanged(new AMapLocation(fix, 0));
        }
    };

    public AMapLocationClient(Context context) {
        manager = context.getSystemService(LocationManager.class);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        manager.removeUpdates(fixes);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(new Location(LocationManager.GPS_PROVIDER), AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
            }
        }
    }

    public void stopLocation() {
        manager.removeUpdates(fixes);
    }
}
