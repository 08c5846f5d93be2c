/*
 * Collects the app's shared numeric codes and string keys as static fields in one class. Operation
 * request codes sit in the 500s. Device responses and acknowledgements sit mostly in the 400s.
 * Operation states sit in the 600s, and printer connection states use small values from 0 to 12.
 * Most fields are final. The folder names, intent keys, selection ids, image capture request code
 * and URL prefix are plain static fields that any code may reassign at run time.
 */
package com.dorrevex.printerzips.controller.util;

public class Constants {
    public static final String BATTERY_STATUS_KEY = "battery_status";
    public static final int IMAGE = 1;
    public static final int VIDEO = 3;
    /**
     * Request codes run consecutively from 501 to 514 with no gaps.
     */
    public static final int OPERATION_SEND_DEVICE_NAME = 501;
    public static final int OPERATION_GET_BATTERY_LEVEL = 502;
    public static final int OPERATION_GET_FIRMWARE_TMD_VERSION = 503;
    public static final int OPERATION_GET_STICKER = 504;
    public static final int OPERATION_ADD_STICKER = 505;
    public static final int OPERATION_FIRMWARE_UPDATE = 506;
    public static final int OPERATION_TMD_UPDATE = 507;
    public static final int OPERATION_BOTH_UPDATE = 508;
    public static final int OPERATION_GET_PRINT_COUNT = 509;
    public static final int OPERATION_PRINT = 510;
    public static final int OPERATION_GET_BORDER = 511;
    public static final int OPERATION_ADD_BORDER = 512;

    public static final int OPERATION_GET_AUTO_POWER_OFF = 513;
    public static final int OPERATION_GET_PAPER_TYPE = 514;
    public static final int OPERATION_COMPLETED = 603;
    public static final int OPERATION_INPROCESS = 602;
    public static final int OPERATION_NOT_STARTED = 601;
    public static final int FIRMWARE_UPGRADE_COMPLETE = 403;
    public static final int FIRMWARE_TMD_RESPONSE = 402;

    public static final int OPERATION_GET_ACCESSORY_INFO = 604;
    public static final int OPERATION_SET_DEVICE_INFO = 605;


    /**
     * Response codes fill 404 to 414 with no value reused; Bluetooth disconnection sits apart at
     * 420.
     */
    public static final int RESPONSE_GET_STICKER = 404;
    public static final int RESPONSE_GET_BATTERY_LEVEL = 405;

    public static final int RESPONSE_GET_PRINT_COUNT = 406;
    public static final int RESPONSE_GET_BORDER = 407;
    public static final int RESPONSE_AUTO_POWER_OFF = 414;

    public static final int RESPONSE_PAGE_TYPE = 408;

    public static final int RESPONSE_GET_IMAGE_FROM_SNAP = 409;
    public static final int RESPONSE_PRINT_PERCENTAGE = 410;
    public static final int RESPONSE_PRINT_FINISH = 411;
    public static final int RESPONSE_ADD_STICKER = 412;
    public static final int RESPONSE_ADD_BORDER = 413;
    public static final int RESPONSE_BLUE_TOOTH_DISCONNECTED = 420;

    public static final int ERROR_MESSAGE_ACKNOWLEDGEMENT = 401;
    public static final int PRINT_REQUEST = 101;
    public static final int PRINT_RESPONSE = 102;
    /**
     * Print progress states reuse 0 to 2, the same values as the printer states below, so only
     * context tells which group a value belongs to.
     */
    public static final int PRINT_RUNNING = 0;
    public static final int PRINT_COMPLETE = 1;
    public static final int PRINT_PREPARED = 2;
    public static final String EXTRA_BYTE_ARRAY = "extraByteArray";
    /**
     * Not final, so it starts at 0 and holds whatever album id was last assigned.
     */
    public static int SELECTED_ALBUM_ID;
    /**
     * Global reads these folder names when it builds storage paths. getOutputMediaFile writes its
     * DCIM names as literals, so reassigning these fields does not change where it saves.
     */
    public static String VIDEO_DIRECTORY = "ZIPVideo";
    public static String IMAGE_DIRECTORY = "ZIPImages";
    public static String LIVE_IMAGE_DIRECTORY = "LiveImages";
    public static String SECRET_IMAGE_DIRECTORY = "SnapSecrets";
    public static final int GO_HOME = 9291;
    public static final int FW = 2;
    public static final int TMD = 1;

    public static String IMAGE_FOR_PRINT = "ImageForPrint";

    public static String INTENT_DATA = "INTENT_DATA";
    public static String INTENT_PER_DATA = "INTENT_PER_DATA";


    public static String urlSchema = "http://203.0.113.10/";
    public static int REQUEST_IMAGE_CAPTURE = 145;
    public static final int FIRMWARE_UPDATE_CANCEL = 1010;

    public static int SELECTED_FRAME_ID = 700;
    public static int REPLACEMENT_ID = 234;

    /**
     * Printer states 0 to 6 cover the normal cycle; 11 and 12 are the automatic and failed
     * connection outcomes.
     */
    public static final int PRINTER_NOT_CONNECTED = 0;
    public static final int PRINTER_CONNECTED = 1;
    public static final int PRINTER_PRINTING = 2;
    public static final int PRINTING_ERROR = 3;
    public static final int PRINTER_CONNECTING = 4;
    public static final int PRINTER_START = 5;
    public static final int PRINTER_FINISH = 6;
    public static final int PRINTER_AUTO_CONNECTED = 11;
    public static final int PRINTER_CONNECTION_FAILED = 12;


    public static final String PRINTER_BROADCAST = "printer-status-change";

    /**
     * 120 seconds, that is two minutes of scanning.
     */
    public static final int SCANNING_TIME_OUT_IN_SECONDS = 120;

}
