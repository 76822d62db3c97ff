/*
 * Implements the reporter contract without any upload. isEnabled always says yes and start only
 * logs. Both outcome callbacks turn their maps into one text line, which record logs and appends
 * to a bounded history.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reporter LocationService uses: logs each outcome and keeps the last MAX_OUTCOMES in memory.
 */
public class DefaultLocationReporter implements LocationReporter {

    public static final int MAX_OUTCOMES = 20;
    /**
     * Oldest entry first; the list is readable from outside, while writes go through the
     * synchronized record.
     */
    public final List<String> outcomes = new ArrayList<>();

    @Override
    public boolean isEnabled(Context context) {
        return true;
    }

    @Override
    public void start(Context context) {
        Log.d("LocationReporter", "start");
    }

    @Override
    public void onLocateSuccess(Context context, Map<String, String> deviceInfo, Map<String, String> locateInfo) {
        record("success " + deviceInfo + " " + locateInfo);
    }

    @Override
    public void onLocateFailure(Context context, int errorCode, Map<String, String> deviceInfo, Map<String, String> locateInfo) {
        record("failure " + errorCode + " " + deviceInfo + " " + locateInfo);
    }

    private synchronized void record(String outcome) {
        Log.d("LocationReporter", outcome);
        outcomes.add(outcome);
        // Keeps the newest 20: the 21st add makes the size 21, so the oldest entry at index 0 is
        // dropped.
        if (outcomes.size() > MAX_OUTCOMES) {
            outcomes.remove(0);
        }
    }
}
