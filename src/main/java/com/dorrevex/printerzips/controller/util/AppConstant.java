package com.dorrevex.printerzips.controller.util;

/**
 * App-wide values shared between screens and services.
 */
public class AppConstant {

    /**
     * The app flavour, "china" once the splash has run.
     */
    public static String strActivity = "";

    /**
     * Name of the printer chosen on the find-device screen.
     */
    public static String DEVICE_NAME;

    /**
     * Set once the auto-connect service has checked whether location is on.
     */
    public static boolean IS_GPS_CHECKED;

    /**
     * Set while the turn-on-location prompt is being handled, so it is not asked twice.
     */
    public static boolean IS_GPS_POPUP_HANDLE;
}
