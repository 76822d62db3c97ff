/*
 * Contract between the location service and whatever records fix outcomes: an enable check, a
 * start hook, and separate callbacks for a fix that worked and for one that failed with an error
 * code.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Receives the outcome of each location fix of LocationService, with the device's and the
 * locate attempt's information.
 */
public interface LocationReporter {

    boolean isEnabled(Context context);

    void start(Context context);

    void onLocateSuccess(Context context, Map<String, String> deviceInfo, Map<String, String> locateInfo);

    void onLocateFailure(Context context, int errorCode, Map<String, String> deviceInfo, Map<String, String> locateInfo);
}
