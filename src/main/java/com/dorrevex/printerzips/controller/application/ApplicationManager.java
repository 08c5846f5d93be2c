/*
 * Startup hook that passes the Application to CachingManager so that its context is saved for
 * later use.
 */
package com.dorrevex.printerzips.controller.application;

import android.app.Application;

import com.dorrevex.printerzips.controller.manager.CachingManager;

public class ApplicationManager {

    public static void prepareApplication(Application application) {
        CachingManager.saveAppContext(application);
    }

}
