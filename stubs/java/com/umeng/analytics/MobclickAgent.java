/* Stand-in for the Umeng analytics SDK (not served): records the event ids reported, in order; nothing is sent. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only the scan step is declared here, while the WeChat SDK's OAuthListener also has callbacks for
 * the QR code being received and for the login finishing.
 */
public class MobclickAgent {
    public static final List<String> events = new ArrayList<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        // Only the id is kept here, and context and params are ignored, while Umeng sends the
        // event together with its params.
        events.add(eventId);
    }
}
