/*
 * Wraps ContextCompat.getColor, which picks the right colour call for the running API level.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resource lookups that work on every API level.
 */
public class ResourceUtil {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
