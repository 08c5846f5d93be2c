package com.dorrevex.printerzips.controller.util;

/**
 * Server addresses of the sticker, frame and event catalogues and of the settings pages. Not
 * final: a setting can point them at another server.
 */
public class AppUrl {
    public static String BASE_URL_STICKER = "https://zipapp.example/dev/app-new/zip/";
    public static String STICKER_END_POINT = "stickers";
    public static String FRAME_END_POINT = "frames";
    public static String EVENT_END_POINT = "event_message";
    /**
     * Ends with "/"; the settings screen appends "link.php".
     */
    public static String urlsettings = Constants.urlSchema;
}
