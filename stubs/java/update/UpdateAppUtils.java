/* Stand-in for the app-update library (not served): init(context) only keeps the application context it is set up with. */
package update;

import android.content.Context;

public class UpdateAppUtils {
    public static Context context;

    public static void init(Context context) {
        UpdateAppUtils.context = context.getApplicationContext();
    }
}
