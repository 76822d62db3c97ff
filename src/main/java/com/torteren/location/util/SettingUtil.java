/*
 * One static helper that starts the system app-details screen for the package named by the given
 * context.
 */
package com.torteren.location.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings (permissions and the like).
 */
public class SettingUtil {

    /** Starts ACTION_APPLICATION_DETAILS_SETTINGS for package:&lt;this app&gt;. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Started without FLAG_ACTIVITY_NEW_TASK, so callers must pass an Activity context.
        context.startActivity(intent);
    }
}
