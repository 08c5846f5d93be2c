/*
 * Drives the app through a Phone with text commands to check the firmware flow end to end: the
 * dialog after an older printer connects, no dialog for a newer one, the forced-update screen, the
 * versions on the firmware screen, download and install, the battery threshold, and the byte-exact
 * transfer of a custom image. The helpers build on PrinterSteps.gallery and connect.
 * PrinterStandIn.get() exposes the printer's status and the last image it received, and
 * ServerStandIn.data() is the folder the firmware is offered from.
 */
package com.dorrevex.printerzips.printer;

import static com.dorrevex.printerzips.printer.PrinterSteps.at;
import static com.dorrevex.printerzips.printer.PrinterSteps.connect;
import static com.dorrevex.printerzips.printer.PrinterSteps.gallery;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Phone;
import standin.printer.PrinterStandIn;
import standin.server.ServerStandIn;

/**
 * The firmware check after connecting, the forced update, the firmware screen, download
 * and install. The server offers firmware 1.2.3 and TMD 1.1.0 to printers on firmware 1.x.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /** Connected to a printer on firmware 1.2.0: the update dialog shows. */
    private static Phone olderPrinterConnected(Phone phone, String... before) {
        // The firmware is set before connecting because the check runs after the connect; the
        // before steps, such as a battery level, run at the same point.
        phone.run("printer firmware 1.2.0");
        phone.run(before);
        connect(phone);
        // Gives the post-connect check time to show its dialog.
        phone.run("wait 1000");
        return phone;
    }

    private static Phone olderPrinterConnected() {
        return olderPrinterConnected(gallery());
    }

    /** From the firmware screen: download, then install on the printer. */
    private static String downloadAndInstall(Phone phone) {
        // the app sends the image in slices every 100 ms of real time
        return phone.run("tap btnDownloadFW", "wait 3000", "tap btnInstallFirmware", "tap button1", "wait 8000");
    }

    @Test
    public void anOlderPrinterIsOfferedTheUpdateAfterConnecting() {
        Phone phone = olderPrinterConnected();
        String dialog = phone.screen();
        assertTrue(dialog, dialog.contains("New firmware 1.2.3 is available for your printer."));
    }

    @Test
    public void aNewerPrinterIsLeftAlone() {
        Phone phone = gallery();
        // 1.2.10 is newer than 1.2.3 part by part, though it sorts before it as text
        String out = phone.run("printer firmware 1.2.10") + connect(phone) + phone.run("wait 1000");
        assertFalse(out, out.contains("Firmware Update"));
        at(phone, "MainActivity");
    }

    @Test
    public void aForcedUpdateHoldsTheScreenUntilUpgraded() {
        Phone phone = gallery();
        // The force_update entry in the 1.0 folder is what makes the update forced here; pressing
        // back then must not leave ForceFWUpdateActivity.
        phone.run("server cp firmware/1.0/tmd_1.1.0.bin firmware/1.0/force_update", "printer firmware 1.2.0");
        connect(phone);
        phone.run("wait 1000", "back");
        at(phone, "ForceFWUpdateActivity");

        // With the network off, the upgrade button shows an internet dialog instead of moving on.
        phone.run("network off", "tap btn_upgrade_firmware");
        String offline = phone.screen();
        assertTrue(offline, offline.contains("Please connect to the internet."));

        // button1 closes that dialog; with the network back, the same button opens
        // DeviceFirmwareInfoActivity.
        phone.run("network on", "tap button1", "tap btn_upgrade_firmware");
        at(phone, "DeviceFirmwareInfoActivity");
    }

    @Test
    public void theFirmwareScreenShowsTheVersions() {
        Phone phone = gallery();
        connect(phone);
        phone.run("tap linearLayoutSetting", "tap deviceLineaLayout");
        String current = phone.screen();
        // A printer already on the offered versions shows them in both rows and gets no download
        // button.
        assertTrue(current, current.contains("tvFirmwareVersion TextView \"v1.2.3\""));
        assertTrue(current, current.contains("tvTMDVersion TextView \"v1.1.0\""));
        assertFalse(current, current.contains("btnDownloadFW"));

        // The printer restarts on older firmware and TMD and reconnects. button2 dismisses the
        // dialog the reconnect brings up, so the screen is then opened from the settings and shows
        // the same versions with a Download button.
        phone.run("back", "back", "printer off", "printer firmware 1.1.9", "printer tmd 1.0.0", "printer on", "wait 3000",
                "tap button2", "tap linearLayoutSetting", "tap deviceLineaLayout");
        String offered = phone.screen();
        assertTrue(offered, offered.contains("tvFirmwareVersion TextView \"v1.2.3\""));
        assertTrue(offered, offered.contains("tvTMDVersion TextView \"v1.1.0\""));
        assertTrue(offered, offered.contains("btnDownloadFW Button \"Download\""));
    }

    @Test
    public void theUpdateDownloadsAndInstallsOnThePrinter() {
        Phone phone = olderPrinterConnected();
        // button1 accepts the dialog and leads to the firmware screen.
        phone.run("tap button1");
        at(phone, "DeviceFirmwareInfoActivity");
        String out = downloadAndInstall(phone);
        assertTrue(out, out.contains("The firmware update is complete."));
        at(phone, "MainActivity");
        assertTrue(PrinterStandIn.get().status().contains("firmware 1.2.3"));
        // the printer now reports the new version
        phone.run("tap linearLayoutSetting", "tap deviceInfoLineaLayout", "wait 500");
        assertTrue(phone.screen().contains("textViewFirmware TextView \"1.2.3\""));
    }

    @Test
    public void aLowBatteryIsRefused() {
        // 19 is one below the threshold of 20 that the refusal message names.
        Phone phone = olderPrinterConnected(gallery(), "printer battery 19");
        String refused = phone.run("tap button1");
        assertTrue(refused, refused.contains("Battery percentage should be 20 or more."));
        at(phone, "MainActivity");

        // at 20% the update screen takes it, as the update dialog does
        String out = phone.run("printer battery 20", "tap linearLayoutSetting", "tap deviceLineaLayout") + downloadAndInstall(phone);
        assertTrue(out, out.contains("The firmware update is complete."));
    }

    @Test
    public void theImageReachesThePrinterSliceBySlice() throws Exception {
        // exactly two slices of the printer's 800-byte packets (780 bytes of image each)
        byte[] image = new byte[1560];
        // The header names firmware 1.2.4, which the printer is expected to report after install.
        byte[] head = "ZIP firmware 1.2.4\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < image.length; i++) {
            // The cast of i * 31 + 7 to byte gives a varying pattern, so a lost, repeated or
            // reordered slice changes the bytes compared at the end.
            image[i] = (byte) (i * 31 + 7);
        }
        System.arraycopy(head, 0, image, 0, head.length);
        Phone phone = gallery();
        Path channel = ServerStandIn.data().resolve("firmware/1.0");
        // Replacing fw_1.2.3.bin with fw_1.2.4.bin makes the server offer this image instead.
        Files.delete(channel.resolve("fw_1.2.3.bin"));
        Files.write(channel.resolve("fw_1.2.4.bin"), image);

        olderPrinterConnected(phone);
        String out = phone.run("tap button1") + downloadAndInstall(phone);
        assertTrue(out, out.contains("The firmware update is complete."));
        // The whole image is compared, so both 780-byte slices must arrive complete and in order.
        assertTrue(Arrays.equals(image, PrinterStandIn.get().lastUpgradeImage()));
        assertTrue(PrinterStandIn.get().status().contains("firmware 1.2.4"));
    }
}
