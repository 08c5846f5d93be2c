package com.dorrevex.printerzips.controller.manager;

import com.dorrevex.printerzips.controller.util.NetworkUtils;

/**
 * Network check over the application context that CachingManager keeps.
 */
public class InternetManager {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isInternetAvailable(CachingManager.getAppContext());
    }
}
