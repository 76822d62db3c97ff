/* Stand-in for the Umeng push SDK (not served): counts the app starts reported; no push connection is made. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    public static int appStarts;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
        appStarts++;
    }
}
