/*
 * Holds the fixed string identifiers for analytics, grouped into public static nested classes:
 * screen names, user-action events, two parallel spellings of printer failure reasons, permission
 * outcomes and menu item keys. Nothing here keeps state or runs logic, so there is no call order
 * to respect; callers read the constants directly, for example
 * AppAnalyticsConstants.Screens.SCREEN_LOGIN yields "login". The values are compile-time
 * constants, so Java copies them into each class that uses them, and a changed value only reaches
 * callers once they are recompiled.
 */
package com.dorrevex.printerzips.controller.util;

/**
 * The outer class only namespaces the groups below; each nested class is static, so no instance of
 * anything is needed to read a constant.
 */
public class AppAnalyticsConstants {
    /**
     * Screen identifiers are lowercase snake_case strings, and a few end in _screen (frames,
     * stickers, event popup) while most do not, so the exact value must be copied rather than
     * built from a pattern.
     */
    public static class Screens {
        public static final String SCREEN_ON_START_BOARDING = "onboarding_started";
        public static final String SCREEN_ON_SKIP_BOARDING = "onboarding_skipped";
        /**
         * The value here is onboarding_ended, not a tutorial string; anything matching on the sent
         * text must use onboarding_ended.
         */
        public static final String SCREEN_TUTORIAL = "onboarding_ended";
        public static final String SCREEN_QUICK_TIPS_START = "quicktips_started";
        public static final String SCREEN_QUICK_TIPS_ENDED = "quicktips_ended";
        /**
         * The value is thing_connected, which shares no words with the constant name, so searches
         * by name and by value lead to different places.
         */
        public static final String SCREEN_TAP_FIND_DEVICE = "thing_connected";
        public static final String SCREEN_TERMS_CONDITION = "terms_conditions";
        public static final String SCREEN_SIGNUP = "sign_up";
        public static final String SCREEN_LOGIN = "login";
        public static final String SCREEN_GALLERY = "gallery";
        public static final String SCREEN_CAMERA = "camera";
        public static final String SCREEN_PHOTO = "photo";
        public static final String SCREEN_EDIT_PHOTO = "edit_photo";
        public static final String SCREEN_PRINT_PREVIEW = "print_preview";
        public static final String SCREEN_ADJUST_COLOR = "adjust_colors";
        public static final String SCREEN_FRAME = "frames_screen";
        public static final String SCREEN_STICKER = "stickers_screen";
        public static final String SCREEN_CREATE_COLLAGE = "create_collage";
        public static final String SCREEN_EDIT_COLLAGE = "edit_collage";
        public static final String SCREEN_CREATE_COLLAGE_SELECT_LAYOUT = "create_collage_select_layout";
        public static final String SCREEN_PRINT_AREA = "select_print_area";
        public static final String SCREEN_DEVICE_INFO = "device_info";
        public static final String SCREEN_SETTINGS = "settings";
        public static final String SCREEN_FIND_DEVICE = "find_device";
        public static final String SCREEN_EVENT_POPUP = "event_popup_screen";

        /**
         * SCREEN_TAP_MENU is grouped with screens, yet its value begins with tap_ like the entries
         * in Events.
         */
        public static final String SCREEN_TAP_MENU = "tap_menu";


    }

    /**
     * Event identifiers share one string space with Screens; see SCREEN_EDIT_PHOTO and
     * EVENT_EDIT_PHOTO, which hold the identical text.
     */
    public static class Events {
        public static final String EVENT_TAP_CREATE_ACCOUNT = "tap_create_account";
        public static final String EVENT_TAP_LOGIN = "tap_login";
        public static final String EVENT_SORT_GALLERY = "sort_gallery";
        /**
         * The name mentions edit photo, but the stored value is tap_print_preview.
         */
        public static final String EVENT_TAP_EDIT_PHOTO = "tap_print_preview";
        /**
         * Equal to Screens.SCREEN_EDIT_PHOTO ("edit_photo"), so code that tells screens from
         * events by string value alone cannot separate these two.
         */
        public static final String EVENT_EDIT_PHOTO = "edit_photo";
        public static final String EVENT_TAP_SHARE_PHOTO = "tap_share_photo";
        public static final String EVENT_TAP_PHOTO = "tap_photo";
        public static final String EVENT_FORGET_PASSWORD = "forgot_password";
        public static final String EVENT_TAP_CREATE_COLLAGE = "tap_create_collage";
        public static final String EVENT_SAVE_COLLAGE = "save_collage";
        public static final String EVENT_TAP_PRINT = "tap_print";
        public static final String EVENT_TUTORIAL_STARTED = "tutorial_started";
        public static final String EVENT_TUTORIAL_SKIP = "tutorial_skip";
        public static final String EVENT_TUTORIAL_ENDED = "tutorial_ended";
        public static final String EVENT_TAP_FRAME = "tap_frame";
        public static final String EVENT_TAP_STICKER = "tap_sticker";
        public static final String EVENT_ALBUM_CONNECTED = "album_connected";
        public static final String EVENT_CONNECT_ALBUM = "connect_album";
        public static final String EVENT_BATTERY_LEVEL = "battery_level";
        /**
         * The values in this group are plain labels; nothing here says what parameters go with
         * each event.
         */
        public static final String EVENT_THING_ID_MAPPING = "thing_id_mapping";
        public static final String EVENT_USER_ENRICHMENT = "user_enrichment";
        public static final String EVENT_ERROR_REPORT = "error_report";
        public static final String EVENT_PRINT_FAILED = "print_failed";
        public static final String EVENT_PRINT_COUNT = "print_count";
        public static final String EVENT_LOGIN_FAILED = "login_failed";
        public static final String EVENT_TAKE_PHOTO = "take_photo";
        public static final String EVENT_GALLERY_LAYOUT = "gallery_layout";
        /**
         * Pairs by name with Screens.SCREEN_EVENT_POPUP, but that screen value is
         * event_popup_screen while this event is tap_event_popup.
         */
        public static final String EVENT_TAP_EVENT_POPUP = "tap_event_popup";

    }

    /**
     * Fourteen printer failure labels written with underscores in place of spaces; each has a
     * space-separated counterpart in CopilotErrorReason, for example Paper_Jam here and Paper Jam
     * there.
     */
    public static class PrintFailError {
        public static final String NO_PAPER_ERROR = "Paper_Empty";
        public static final String PAPER_JAM = "Paper_Jam";
        public static final String COVER_OPEN = "Cover_open";
        public static final String LOW_TEMPERATURE = "Low_Temperature";
        public static final String HIGH_TEMPERATURE = "High_Temperature";
        public static final String BATTERY_LOW = "Battery_Low";
        public static final String BATTERY_FAULT = "Battery_Fault";
        public static final String PRINTER_IS_BUSY = "Printer_is_Busy";
        /**
         * Unlike its CopilotErrorReason counterpart "Data Error", this value carries extra words,
         * as SYSTEM_ERROR does beside "System Error".
         */
        public static final String DATA_ERROR = "Data_Error_Please_Resend_again";
        public static final String SYSTEM_ERROR = "System_Error_Please_reboot";
        public static final String PAPER_MISMATCH = "Paper_Mismatch";
        public static final String WRONG_CUSTOMER = "Wrong_Customer";
        public static final String COOLING_MODE = "Cooling_Mode";
        public static final String TRANSFER_CANCEL = "Transfer_Cancel";

    }

    /**
     * The same failure reasons as PrintFailError in space-separated title form, plus one more, so
     * this group holds fifteen values against fourteen.
     */
    public static class CopilotErrorReason {
        public static final String COPILOT_ERROR_REASON_NO_PAPER_ERROR = "Paper Empty";
        public static final String COPILOT_ERROR_REASON_PAPER_JAM = "Paper Jam";
        public static final String COPILOT_ERROR_REASON_COVER_OPEN = "Cover Open";
        public static final String COPILOT_ERROR_REASON_LOW_TEMPERATURE = "Low Temperature";
        public static final String COPILOT_ERROR_REASON_HIGH_TEMPERATURE = "High Temperature";
        public static final String COPILOT_ERROR_REASON_BATTERY_LOW = "Battery Low";
        public static final String COPILOT_ERROR_REASON_BATTERY_FAULT = "Battery Fault";
        public static final String COPILOT_ERROR_REASON_PRINTER_IS_BUSY = "Printer is Busy";
        public static final String COPILOT_ERROR_REASON_DATA_ERROR = "Data Error";
        public static final String COPILOT_ERROR_REASON_SYSTEM_ERROR = "System Error";
        public static final String COPILOT_ERROR_REASON_PAPER_MISMATCH = "Paper Mismatch";
        public static final String COPILOT_ERROR_REASON_WRONG_CUSTOMER = "Wrong Customer";
        public static final String COPILOT_ERROR_REASON_COOLING_MODE = "Cooling Mode";
        public static final String COPILOT_ERROR_REASON_TRANSFER_CANCEL = "Transfer Cancel";
        /**
         * MISFEED is the one reason with no PrintFailError entry, so any mapping that goes from
         * PrintFailError to this group never yields it.
         */
        public static final String COPILOT_ERROR_REASON_MISFEED = "Misfeed";
    }

    /**
     * Despite the class name, only the first two values concern Bluetooth; photo and camera
     * permissions follow, each as an access and denied pair.
     */
    public static class BtPermissionEvent {
        public static final String BT_PERMISSION_ACCESS = "bt_permission_access";
        public static final String BT_PERMISSION_DENIED = "bt_permission_denied";
        public static final String PHOTO_PERMISSION_ACCESS = "photo_permission_access";
        public static final String PHOTO_PERMISSION_DENIED = "photo_permission_denied";
        public static final String CAMERA_PERMISSION_ACCESS = "camera_permission_access";
        public static final String CAMERA_PERMISSION_DENIED = "camera_permission_denied";

    }

    /**
     * Menu item keys in lowercase snake_case; they only name the item and carry no screen or event
     * prefix.
     */
    public static class MenuItems {
        public static final String ABOUT = "about";
        public static final String TIPS = "tips";
        public static final String ORDER_PAPER = "order_paper";
        public static final String SUPPORT = "support";
        public static final String JOIN_ZIP = "join_zip";
        public static final String LEGAL = "legal";
        public static final String LOGOUT = "logout";
        public static final String SAVE = "save";
        public static final String SHARE = "share";
        public static final String FIRMWARE = "firmware";
    }
}
