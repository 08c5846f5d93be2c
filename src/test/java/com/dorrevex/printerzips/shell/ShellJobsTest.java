/*
 * Drives the app through a Phone host from a fresh boot and checks each screen reached by its
 * activity's simple class name through Shell.at. Most tests start from Shell.returningUser or
 * Shell.settings, which seed the agreement, tour and event preferences so that the splash leads
 * straight to MainActivity. The tour test instead boots without seeding them and taps through the
 * agreement and the tour itself. Commands are text lines such as "tap id", "item list index",
 * "wait ms", "allow" and "deny", and the screen dump is searched for view ids, labels and page
 * markers. Global.printerStatus is static and is set directly to choose between the printing alert
 * and the device info screen.
 */
package com.dorrevex.printerzips.shell;

import static com.dorrevex.printerzips.shell.Shell.at;
import static com.dorrevex.printerzips.shell.Shell.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.application.PolaroidApplication;
import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Phone;

/**
 * The application start, the tour, quick tips, the settings hub, about and the
 * permission screen, each driven through the host from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @Test
    public void applicationStartSetsUpTheDatabaseAndTheAppContext() {
        // With no wait, the splash is still the current screen, yet the application object, the
        // network check and both catalogue tables are already in place.
        Phone phone = Phone.boot();
        at(phone, "SplashActivity");
        assertTrue(Shell.app() instanceof PolaroidApplication);
        assertTrue(InternetManager.isNetworkAvailable());
        SQLiteDatabase db = Database.getInstance().openDatabase();
        // Both table names are looked up in sqlite_master, so a count of 2 means both tables
        // exist. The database is closed in finally, so it is closed even when the count assertion
        // fails.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?)",
                new String[]{Database.TABLE_NAME_DYNAMIC_STICKER, Database.TABLE_NAME_DYNAMIC_FRAME})) {
            assertEquals(2, c.getCount());
        } finally {
            Database.getInstance().closeDatabase();
        }
    }

    @Test
    public void tourPagesToStartThenTheNextStartGoesHome() {
        Phone phone = Phone.boot();
        // The wait moves past the splash, as Shell.returningUser does, before the agreement's
        // radio button and Agree are tapped.
        phone.exec("wait 5100");
        phone.exec("tap radioButton");
        phone.exec("tap btnAgree");
        at(phone, "QuickTipsViewPagerActivity");
        // On the first tour page btn_next is not on screen until the overlay has been tapped.
        assertFalse(phone.screen().contains("btn_next"));
        phone.exec("tap overlay_Linearlayout");
        // Pages 2 through 11: the Next label is checked before each tap, and afterwards the
        // counter must show the new page. For example, the first pass goes from 1/11 to 2/11.
        for (int page = 2; page <= 11; page++) {
            assertTrue(phone.exec("screen").contains("\"Next\""));
            phone.exec("tap btn_next");
            assertTrue(phone.screen().contains("page " + page + "/11"));
        }
        // On page 11 the same button reads Start and skip is gone. Tapping it finishes the tour
        // and stores IS_ONBOARDING_COMPLETED.
        assertTrue(phone.screen().contains("btn_next Button \"Start\""));
        assertFalse(phone.screen().contains("btn_skip"));
        phone.exec("tap btn_next");
        at(phone, "MainActivity");
        assertTrue(pref("IS_ONBOARDING_COMPLETED"));

        // A second boot in the same test reads the stored preferences and goes from the splash to
        // the gallery without the agreement or the tour.
        Phone again = Phone.boot();
        again.exec("wait 5100");
        at(again, "MainActivity");
    }

    @Test
    public void quickTipsExpandAnswersAndTheirTourReturnsToSettings() {
        Phone phone = Shell.settings();
        phone.exec("tap quicktips_linearlayout");
        at(phone, "QuickTipsActivity");
        String answer = Shell.app().getString(R.string.query_second_ans);
        assertFalse(phone.screen().contains(answer));
        // Expanding group 1 of the list must reveal query_second_ans, which the previous assertion
        // showed was absent.
        phone.exec("item quick_tips_expandable_list 1");
        assertTrue(phone.screen().contains(answer));

        // Opened from quick tips, the tour has neither the overlay nor skip. Jumping to index 10,
        // the last of the 11 pages, brings up the finish link, which returns to Settings rather
        // than the gallery.
        phone.exec("tap app_quickRelativeLayout");
        at(phone, "QuickTipsViewPagerActivity");
        assertFalse(phone.screen().contains("overlay_Linearlayout"));
        assertFalse(phone.screen().contains("btn_skip"));
        phone.exec("item viewPager 10");
        phone.exec("tap textViewFinishAppTour");
        at(phone, "SettingsActivity");
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        Phone phone = Shell.settings();
        // Each pair is a row id and the activity that row must open. Back must land on Settings
        // again before the next row is tried.
        String[][] rows = {{"quicktips_linearlayout", "QuickTipsActivity"},
                {"privacyPolicyLinearLayout", "PrivacyPolicyActivity"},
                {"legalLineaLayout", "TermsAndConditionsActivity"},
                {"orderpaperLineaLayout", "OrderPaperRefillActivity"},
                {"syncphotoLineaLayout", "SyncActivity"}};
        for (String[] row : rows) {
            phone.exec("wait 1000");
            phone.exec("tap " + row[0]);
            at(phone, row[1]);
            phone.exec("back");
            at(phone, "SettingsActivity");
        }
        // support mail goes to the phone's chooser, addressed to the support mailbox
        assertTrue(phone.exec("tap supportLinearLayout"), phone.output().contains("act=android.intent.action.CHOOSER"));
        phone.exec("back");
        // Without a connected printer the device info row is not on screen.
        assertFalse(phone.screen().contains("deviceInfoLineaLayout"));
        phone.exec("tap linearLayoutCross");
        at(phone, "MainActivity");

        // with the printer connected, its rows show
        phone.run("tap imageViewConnection", "tap relative_find_device_overlay", "tap button1",
                "allow", "wait 3000", "item recyclerViewDeviceList 0", "wait 3000", "tap linearLayoutSetting");
        at(phone, "SettingsActivity");
        phone.exec("tap deviceLineaLayout");
        at(phone, "DeviceFirmwareInfoActivity");
        phone.exec("back");
        // printerStatus is a static field: PRINTER_PRINTING makes the device info tap show the
        // in-progress alert and stay on Settings, while PRINTER_CONNECTED lets it open
        // DeviceInfoActivity.
        Global.printerStatus = Constants.PRINTER_PRINTING;
        assertTrue(phone.exec("tap deviceInfoLineaLayout").contains(Shell.app().getString(R.string.alert_printing_in_progress)));
        at(phone, "SettingsActivity");
        Global.printerStatus = Constants.PRINTER_CONNECTED;
        phone.exec("tap deviceInfoLineaLayout");
        at(phone, "DeviceInfoActivity");
    }

    @Test
    public void aboutShowsItsText() {
        Phone phone = Shell.settings();
        phone.exec("tap aboutLineaLayout");
        at(phone, "AboutUsActivity");
        TextView text = phone.current().findViewById(R.id.textview_settings);
        // The about screen's text must equal R.string.content1 in full, not merely contain it.
        assertEquals(Shell.app().getString(R.string.content1), text.getText().toString());
        phone.exec("tap close_imageview");
        at(phone, "SettingsActivity");
    }

    @Test
    public void permissionDeniedOpensItsSettingsScreenWhichReturnsOnceGranted() {
        Phone phone = Shell.returningUser();
        phone.exec("tap button1");
        // Denying storage from the gallery's button opens OpenSettingActivity naming the storage
        // permission. Its button's output must name APPLICATION_DETAILS_SETTINGS, and coming back
        // without granting stays on that screen.
        phone.exec("deny");
        at(phone, "OpenSettingActivity");
        assertTrue(phone.screen().contains(Shell.app().getString(R.string.storage_permission)));
        assertTrue(phone.exec("tap btnGotoSetting").contains("APPLICATION_DETAILS_SETTINGS"));
        phone.exec("back");
        at(phone, "OpenSettingActivity");
        // granted in the phone's settings: back carries on into the app
        phone.run("tap btnGotoSetting", "allow READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE", "back");
        at(phone, "MainActivity");
    }
}
