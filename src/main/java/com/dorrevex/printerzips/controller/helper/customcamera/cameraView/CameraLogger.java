/*
 * Static log filter shared by the camera classes. setLogLevel sets a threshold, log drops any
 * message whose level is below it, and the rest go to the Android log under the "CameraView" tag.
 */
package com.dorrevex.printerzips.controller.helper.customcamera.cameraView;

import android.util.Log;

/**
 * Log output of the camera classes: messages below the chosen level are dropped.
 */
public class CameraLogger {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_ERROR = 3;

    private static final String TAG = "CameraView";
    /**
     * Only error messages pass until setLogLevel lowers the threshold.
     */
    private static int level = LEVEL_ERROR;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    static void log(int messageLevel, String message) {
        if (messageLevel < level) {
            return;
        }
        switch (messageLevel) {
            case LEVEL_VERBOSE:
                Log.v(TAG, message);
                break;
            case LEVEL_INFO:
                Log.i(TAG, message);
                break;
            case LEVEL_WARNING:
                Log.w(TAG, message);
                break;
            // LEVEL_ERROR and any level not matched above are logged as errors.
            default:
                Log.e(TAG, message);
                break;
        }
    }
}
