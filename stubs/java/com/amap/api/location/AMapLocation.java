/* Stand-in for the AMap location SDK (not served): a fix from the device's LocationManager, with the SDK's error code (0 = located). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Code of a fix that failed because the app may not read the location. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;

    public AMapLocation(Location fix, int errorCode) {
        super(fix);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
