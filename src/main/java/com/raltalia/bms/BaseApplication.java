/*
 * Holds one process-wide application Context: init stores it and getApp returns it, or null until
 * init has run.
 */
package com.raltalia.bms;

import android.content.Context;

public final class BaseApplication {
    private static Context sApp;

    public static void init(Context app) {
        sApp = app.getApplicationContext();
    }

    public static Context getApp() {
        return sApp;
    }
}
