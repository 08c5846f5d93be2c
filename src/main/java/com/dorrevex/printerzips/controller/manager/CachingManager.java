package com.dorrevex.printerzips.controller.manager;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static helpers that take none.
 */
public class CachingManager {

    private static Context appContext;

    public static void saveAppContext(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
