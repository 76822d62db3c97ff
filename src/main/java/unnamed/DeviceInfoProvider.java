/*
 * A single shared instance builds a fresh map of build facts and the app version on every call, so
 * each outcome carries its own map.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's description attached to each locate outcome.
 */
public class DeviceInfoProvider {
    private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();

    public static DeviceInfoProvider getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getDeviceInfo(Context context) {
        // Keys are manufacturer, model, sdk (the API level as text) and app.
        Map<String, String> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("app", AnalyticsParams.getVersionName(context));
        return info;
    }
}
