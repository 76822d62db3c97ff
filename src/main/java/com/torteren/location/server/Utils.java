package com.torteren.location.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Utils {
    /**
     * Does nothing until service is assigned. After that it stops that service, and the system
     * then runs its onDestroy.
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {

        public Service service;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (service == null) {
                return;
            }
            service.stopSelf();
        }
    }
    public static String getDeviceManufacturer(Context service) {
        return Build.MANUFACTURER;
    }
}
