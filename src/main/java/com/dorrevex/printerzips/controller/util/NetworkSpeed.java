package com.dorrevex.printerzips.controller.util;

import android.content.Context;

/**
 * One instance per process for the screens that download over the network; a screen that wants
 * to hear whether the network is good enough implements NetworkSpeedListener.
 */
public class NetworkSpeed {

    private static NetworkSpeed instance;

    public interface NetworkSpeedListener {
        void onOkNetworkSpeedClick(boolean quality);
    }

    private NetworkSpeed() {
    }

    public static synchronized NetworkSpeed getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSpeed();
        }
        return instance;
    }
}
