/*
 * Keeps the last position in static fields shared by the whole app and turns a point into an
 * address. reverseGeocode sends one point to GeoCodeHelper and reduces the reply to a code, a
 * message and the first parsed address. Callers must pass a non-null point and callback.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.torteren.location.model.response.ResRegeocode;
import com.torteren.location.util.GeoCodeHelper;

import java.util.Collections;
import java.util.List;

/**
 * The device's last known position (filled by FindMainActivity from LocationService's broadcast)
 * and the address lookup of a point.
 */
public class LocationSearch {

    public static double latitude;
    public static double longitude;
    public static LatLonPoint point;
    public static boolean locationReady;

    public interface ReverseGeocodeCallback {
        /**
         * @param code    0 when the address was found
         * @param message the service's info text or the failure message
         * @param address the address, or the fallback passed in when none was found
         */
        void onResult(int code, String message, String address);
    }

    public static void setLocationReady(boolean ready) {
        locationReady = ready;
    }

    /**
     * Looks up the address of point; the callback gets fallback when the lookup fails.
     */
    public static void reverseGeocode(Context context, LatLonPoint point, final String fallback, final ReverseGeocodeCallback callback) {
        // The geocoder string puts longitude first: latitude 30.5 and longitude 114.3 give
        // 114.3,30.5.
        String location = point.getLongitude() + "," + point.getLatitude();
        GeoCodeHelper.reverseGeocode(context, Collections.singletonList(location), new GeoCodeHelper.RegeoCallback() {
            @Override
            public void onResult(int flag, String info, String data) {
                // The data is parsed only when the helper's flag is 0; any other flag leaves the
                // list null.
                List<ResRegeocode> list = flag == 0 ? JSON.parseArray(data, ResRegeocode.class) : null;
                if (list != null && list.size() > 0) {
                    callback.onResult(0, info, list.get(0).getFormatted_address());
                } else {
                    // Flag 0 with no entries becomes -1 and any other flag passes through
                    // unchanged, so code 0 only ever means an address was found.
                    callback.onResult(flag == 0 ? -1 : flag, info, fallback);
                }
            }
        });
    }
}
