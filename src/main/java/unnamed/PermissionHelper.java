/*
 * shouldRequest checks each permission against the activity through ContextCompat and stops at the
 * first one that is not granted.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether runtime permissions still have to be requested.
 */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** True when any of the permissions is not granted yet. */
    public boolean shouldRequest(String[] permissions) {
        // An empty array returns false, meaning there is nothing to request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
