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
     * Name of the last named imaging device that the find-device search reported; it need not be
     * the printer chosen, and no screen shows it.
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
