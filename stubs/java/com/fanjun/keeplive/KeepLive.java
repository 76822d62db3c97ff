/*
 * Stand-in for the KeepLive library (not served): startWork(...) shows the ongoing keep-alive
 * notification (its own channel), hands a tap on it to the notification's click callback, and then
 * calls onWorking on the main looper. No extra processes or services are started.
 */
package com.fanjun.keeplive;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.fanjun.keeplive.config.ForegroundNotification;

import unnamed.KeepLiveCallback;

public final class KeepLive {
    private static final String CHANNEL = "keeplive";
    private static final int NOTIFICATION_ID = 13691;

    private static Application registeredOn;
    private static ForegroundNotification shown;

    /**
     * Only ENERGY is declared here, while KeepLive also has a ROGUE mode.
     */
    public enum RunMode {
        ENERGY
    }

    /** Starts keeping the app alive with {@code notification} showing. */
    public static void startWork(Application app, RunMode mode, ForegroundNotification notification, KeepLiveCallback callback) {
        // In this stub, mode is never read and callback.onStop is never called, while KeepLive
        // uses the mode to choose how it keeps the app alive.
        String clickAction = app.getPackageName() + ".keeplive.CLICK";
        if (registeredOn != app) {
            registeredOn = app;
            // One receiver for the one notification; a later call only replaces what it shows.
            BroadcastReceiver clicks = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (shown.getClickCallback() != null) shown.getClickCallback().onNotificationClick(context, new Intent());
                }
            };
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(clicks, new IntentFilter(clickAction), Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(clicks, new IntentFilter(clickAction));
            }
        }
        shown = notification;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, notification.getTitle(), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent tap = PendingIntent.getBroadcast(app, 0, new Intent(clickAction).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(app, CHANNEL)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setSmallIcon(notification.getIconRes())
                .setOngoing(true)
                .setContentIntent(tap)
                .build());
        new Handler(Looper.getMainLooper()).post(callback::onWorking);
    }
}
