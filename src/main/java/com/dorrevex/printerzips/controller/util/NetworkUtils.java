/*
 * Asks the system connectivity service on every call and answers from the active network alone;
 * nothing is kept between calls.
 */
package com.dorrevex.printerzips.controller.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class NetworkUtils {

    public static Boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and so does an active one that is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
