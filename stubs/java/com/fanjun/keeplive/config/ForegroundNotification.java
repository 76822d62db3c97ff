/* Stand-in for the KeepLive library (not served): title, text, icon and tap callback of the keep-alive notification. */
package com.fanjun.keeplive.config;

import unnamed.NotificationClickCallback;

public class ForegroundNotification {
    private final String title;
    private final String description;
    private final int iconRes;
    private final NotificationClickCallback clickCallback;

    public ForegroundNotification(String title, String description, int iconRes, NotificationClickCallback clickCallback) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.clickCallback = clickCallback;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public NotificationClickCallback getClickCallback() {
        return clickCallback;
    }
}
