/*
 * Opens Settings → sync after a first start and checks the sticker and frame sets the printer
 * reports. It also covers the choosers' limit of five items, sending a new set, and the behaviour
 * with no printer or when the printer goes away. openSync boots, removes the server's event file,
 * runs the first start and any home-screen steps, then goes to SyncActivity. chooserGets taps the
 * select row and reads the int array the chooser was started with. The printer's contents are
 * checked both through that extra and through the "printer status" text.
 */
package com.dorrevex.printerzips.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.printer.PrinterSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.host.Phone;

/** Settings → sync: the printer's five stickers and frames, choosing others and sending them. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    private Phone phone;

    /** From the app's start: connect the printer at home, then Settings → sync. */
    private void openSyncWithPrinter() {
        // Connects from home: the connection icon, the find-device hint, the dialog and the
        // permission, a scan wait, the first listed device, then a wait for the link.
        openSync("tap imageViewConnection", "tap relative_find_device_overlay", "tap button1", "allow", "wait 3000",
                "item recyclerViewDeviceList 0", "wait 3000");
    }

    private void openSync(String... atHome) {
        PrinterSteps.newProcess();
        phone = Phone.boot();
        // the event pop-up is another job's
        phone.run("server rm event/1.txt", "wait 6000", "tap radioButton", "tap btnAgree", "tap overlay_Linearlayout",
                "tap btn_skip", "tap button1", "allow", "wait 3000", "tap relative_overlay");
        // Home-screen steps run after the first start; with none given, no printer is connected.
        phone.run(atHome);
        // The 3000 ms wait lets the sync screen load the printer's set before the assertion.
        phone.run("tap linearLayoutSetting", "tap syncphotoLineaLayout", "wait 3000");
        assertTrue(phone.current() instanceof SyncActivity);
    }

    /** The printer's set as the sync screen hands it to the chooser. */
    private int[] chooserGets(String extra) {
        phone.run("tap linearLayoutSelect");
        // The extra is read from the chooser now on top, so the chooser stays open after this
        // call.
        return phone.current().getIntent().getIntArrayExtra(extra);
    }

    @Test
    public void chosenStickersGoToThePrinterWhichReportsTheNewSet() {
        openSyncWithPrinter();
        assertTrue(phone.screen().contains("\"5 Stickers\""));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, chooserGets("STICKERS_FROM_DEVICE"));
        // sticker 1 out, 6 in, and a sixth is refused
        assertTrue(phone.run("item recyclerViewSticker 0", "item recyclerViewSticker 5", "item recyclerViewSticker 6")
                .contains("You can choose up to 5 stickers."));
        // After Send and a 2000 ms wait for the printer, the app is back on SyncActivity.
        phone.run("tap linearLayoutSend", "wait 2000");

        assertTrue(phone.current() instanceof SyncActivity);
        assertTrue(phone.run("printer status").contains("stickers [2, 3, 4, 5, 6]"));
        // Reopening the chooser hands over the updated set, so the sync screen read it again from
        // the printer.
        assertArrayEquals(new int[]{2, 3, 4, 5, 6}, chooserGets("STICKERS_FROM_DEVICE"));
    }

    @Test
    public void chosenFramesGoToThePrinterWhichReportsTheNewSet() {
        openSyncWithPrinter();
        phone.run("tap linearLayoutFrames", "wait 2000");
        assertTrue(phone.screen().contains("5 frames are on your printer."));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, chooserGets("FRAMES_FROM_DEVICE"));
        // frame 2 out, 8 in, and a sixth is refused
        assertTrue(phone.run("item recyclerViewFrames 1", "item recyclerViewFrames 7", "item recyclerViewFrames 8")
                .contains("You can choose up to 5 frames."));
        phone.run("tap linearLayoutSend", "wait 2000");

        assertTrue(phone.current() instanceof SyncActivity);
        assertTrue(phone.run("printer status").contains("frames [1, 3, 4, 5, 8]"));
        assertArrayEquals(new int[]{1, 3, 4, 5, 8}, chooserGets("FRAMES_FROM_DEVICE"));
    }

    @Test
    public void withNoPrinterSendSaysSoAndTheScreenStaysUsable() {
        openSync();
        phone.run("tap linearLayoutSelect", "item recyclerViewSticker 0");
        String said = phone.run("tap linearLayoutSend", "wait 2000");
        // Without a printer, Send shows the not-connected toast and no dialog, and stays on the
        // chooser; back still returns to sync.
        assertTrue(said, said.contains("toast: " + phone.current().getString(R.string.print_error_not_connected)));
        assertFalse(said, said.contains("dialog"));
        assertTrue(phone.current() instanceof SelectSyncStickersActivity);
        phone.run("back");
        assertTrue(phone.current() instanceof SyncActivity);
    }

    @Test
    public void theSyncScreenClosesWhenThePrinterGoes() {
        openSyncWithPrinter();
        // Switching the printer off closes the sync screen within 3000 ms, leaving
        // SettingsActivity on top.
        String said = phone.run("printer off", "wait 3000");
        assertTrue(said + phone.screen(), phone.current() instanceof SettingsActivity);
    }
}
