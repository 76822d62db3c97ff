/*
 * A single shared instance builds each map. The two public methods differ only in the result
 * value, and every call reads battery and network afresh through DeviceUtil into a new map.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The circumstances of a locate attempt (result, time, battery, network) attached to its outcome.
 */
public class LocateInfoProvider {
    private static final LocateInfoProvider INSTANCE = new LocateInfoProvider();

    public static LocateInfoProvider getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getSuccessInfo(Context context) {
        return info(context, "success");
    }

    public Map<String, String> getFailureInfo(Context context) {
        return info(context, "failure");
    }

    private Map<String, String> info(Context context, String result) {
        Map<String, String> info = new HashMap<>();
        info.put("result", result);
        // Wall-clock milliseconds since the epoch, written as text.
        info.put("time", String.valueOf(System.currentTimeMillis()));
        info.put("battery", String.valueOf(DeviceUtil.getBatteryLevel(context)));
        info.put("network", DeviceUtil.getNetworkType(context));
        return info;
    }
}
