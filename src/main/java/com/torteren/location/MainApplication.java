/*
 * Stores the running Application in a static field during onCreate so code without a Context can
 * reach it; getInstance returns null and getContext throws before onCreate has run.
 */
package com.torteren.location;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps itself reachable for the helpers that have no context of their own
 * (SessionManager, the keep-alive).
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
