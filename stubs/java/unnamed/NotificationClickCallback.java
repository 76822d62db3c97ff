/* Stand-in for the KeepLive library (not served): called when the keep-alive notification is tapped. */
package unnamed;

import android.content.Context;
import android.content.Intent;

public interface NotificationClickCallback {
    void onNotificationClick(Context context, Intent intent);
}
