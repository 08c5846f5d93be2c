/*
 * Exercises how the app finds, pairs with and connects to the printer from the gallery, and how it
 * reacts when location is off, pairing stalls, Bluetooth or the printer goes away, or another
 * phone holds the printer. Each test starts from PrinterSteps.gallery, which resets the static
 * connection state, then drives the Phone with text commands. The checks cover the screen text,
 * the current activity, the connection icon, Global.printerStatus and the printer's own view
 * through PrinterStandIn.get(). Location, Bluetooth and printer power are switched by commands,
 * and ShadowBluetoothDevice sets the bond state directly.
 */
package com.dorrevex.printerzips.printer;

import static com.dorrevex.printerzips.printer.PrinterSteps.app;
import static com.dorrevex.printerzips.printer.PrinterSteps.at;
import static com.dorrevex.printerzips.printer.PrinterSteps.connect;
import static com.dorrevex.printerzips.printer.PrinterSteps.gallery;
import static com.dorrevex.printerzips.printer.PrinterSteps.icon;
import static com.dorrevex.printerzips.printer.PrinterSteps.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.database.BluetoothDb;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.bluetooth.FoundBluetooth;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.host.Phone;
import standin.printer.PrinterStandIn;

/**
 * Finding, pairing and connecting the printer, auto-connect, disconnect, device info.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterConnectionTest {

    @Test
    public void findListsTheZipPrinterAndConnectsToIt() {
        Phone phone = gallery();
        search(phone);
        String list = phone.screen();
        // The list keeps NAME and leaves out OTHER_NAME, and the count line shows exactly one
        // printer.
        assertTrue(list, list.contains("\"" + PrinterStandIn.NAME + "\""));
        assertFalse(list, list.contains(PrinterStandIn.OTHER_NAME));
        assertTrue(list, list.contains("1 printer(s) found"));

        // Tapping the first row connects and returns the app to MainActivity.
        String out = phone.run("item recyclerViewDeviceList 0", "wait 1000");
        assertTrue(out, out.contains("Connected to " + PrinterStandIn.NAME));
        at(phone, "MainActivity");
        assertTrue(PrinterStandIn.get().isConnected());
        assertEquals(R.drawable.ic_connect, icon(phone));
        // The connection leaves exactly one BluetoothDb row, and that row holds the printer's
        // address.
        ArrayList<FoundBluetooth> stored = new BluetoothDb(app()).getAllBluetoothData();
        assertEquals(1, stored.size());
        assertEquals(PrinterStandIn.ADDRESS, stored.get(0).getBluetoothMacAdd());
    }

    @Test
    public void withLocationOffTheSearchAsksOnceToTurnItOnAndGoesOnWhenItIs() {
        Phone phone = gallery();
        phone.run("location off");
        search(phone);
        // the search and the auto-connect both ask: one request shows
        String request = app().getString(R.string.gps_turn_on_message);
        // split with limit -1 keeps trailing empty pieces, so the count is one more than the
        // number of occurrences: 2 means the request shows exactly once.
        assertEquals(2, phone.screen().split(request, -1).length);
        String out = phone.run("tap button1");
        // Accepting opens the system location settings, which shows in the output as that intent
        // action.
        assertTrue(out, out.contains("LOCATION_SOURCE_SETTINGS"));
        // the search goes on once the screen is back: no loader is left over the list
        phone.run("location on", "wait 3000", "back", "wait 3000");
        String list = phone.screen();
        assertFalse(list, list.contains("imageViewLoader"));
        assertTrue(list, list.contains("\"" + PrinterStandIn.NAME + "\""));
        out = phone.run("item recyclerViewDeviceList 0", "wait 1000");
        assertTrue(out, out.contains("Connected to " + PrinterStandIn.NAME));
        assertTrue(PrinterStandIn.get().isConnected());

        // declined: with location off the radio hears of no printer, and none connects
        phone.run("location off", "printer off", "printer on", "tap imageViewConnection");
        assertEquals(2, phone.screen().split(request, -1).length);
        phone.run("tap button2", "wait 3000");
        assertFalse(phone.screen().contains(PrinterStandIn.NAME));
        assertFalse(PrinterStandIn.get().isConnected());
    }

    @Test
    public void theSearchHearsTheRadioAgainOnceTheScreenIsBack() {
        Phone phone = gallery();
        phone.run("location off");
        search(phone);
        // the phone's location settings cover the search; the user comes back without turning it on
        phone.run("tap button1", "back", "wait 3000");
        // and turns it on from the phone's quick settings: the search goes on and finds the printer
        phone.run("location on", "wait 3000");
        assertTrue(phone.screen(), phone.screen().contains("\"" + PrinterStandIn.NAME + "\""));
    }

    @Test
    public void aPairingThatTakesLongOffersARetryThatWaitsForTheBond() {
        Phone phone = gallery();
        search(phone);
        // the printer's pairing is under way and does not end
        ShadowBluetoothDevice printer = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterStandIn.ADDRESS));
        printer.setBondState(BluetoothDevice.BOND_BONDING);
        phone.run("item recyclerViewDeviceList 0");
        // the app counts 30 s of real time on a thread of its own before it offers a retry
        for (int i = 0; i < 300 && !phone.screen().contains("Retry Connection"); i++) {
            phone.run("wait 1000");
        }
        assertTrue(phone.screen(), phone.screen().contains("Retry Connection"));
        // textViewOk starts the retry; setting BOND_BONDED only afterwards shows that the retry
        // waits for the bond and then connects.
        phone.run("tap textViewOk", "wait 1000");
        printer.setBondState(BluetoothDevice.BOND_BONDED);
        String out = phone.run("wait 1000");
        assertTrue(out, out.contains("Connected to " + PrinterStandIn.NAME));
        assertTrue(PrinterStandIn.get().isConnected());
    }

    @Test
    public void aBondedPrinterInRangeConnectsOnItsOwn() {
        Phone phone = gallery();
        connect(phone);
        // the link drops with Bluetooth; the app turns Bluetooth on again and scans
        phone.run("bluetooth off", "wait 200");
        // Within 200 ms the icon already shows the link as gone.
        assertEquals(R.drawable.ic_not_connected, icon(phone));

        // Three seconds let the app turn Bluetooth on, scan and reconnect the bonded printer
        // without any tap.
        phone.run("wait 3000");
        assertTrue(PrinterStandIn.get().isConnected());
        // The printer side and BluetoothConn must both report the link.
        assertTrue(BluetoothConn.isConnectedToPrinter());
        assertEquals(R.drawable.ic_connect, icon(phone));
    }

    @Test
    public void turningThePrinterOffDisconnectsAndScanningResumes() {
        Phone phone = gallery();
        connect(phone);
        // Once the printer is off, the status falls to 0, the icon switches and discovery runs
        // again.
        phone.run("printer off", "wait 500");
        assertFalse(BluetoothConn.isConnectedToPrinter());
        assertEquals(0, Global.printerStatus);
        assertEquals(R.drawable.ic_not_connected, icon(phone));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void deviceInfoShowsThePrinterAndKeepsTheAutoPowerOff() {
        Phone phone = gallery();
        connect(phone);
        at(phone, "MainActivity");
        phone.run("tap linearLayoutSetting", "tap deviceInfoLineaLayout", "wait 500");
        String info = phone.screen();
        assertTrue(info, info.contains("textViewDeviceName TextView \"" + PrinterStandIn.NAME + "\""));
        // The values come from the printer: battery 80, 25 prints, firmware 1.2.3 and the last two
        // bytes of its address.
        assertTrue(info, info.contains("textViewBattery TextView \"80\""));
        assertTrue(info, info.contains("textViewPhotoPrinted TextView \"25\""));
        assertTrue(info, info.contains("textViewFirmware TextView \"1.2.3\""));
        assertTrue(info, info.contains("textViewAddress TextView \"4E:2F\""));
        assertTrue(info, info.contains("radioButtonAlwaysOn RadioButton \"Always on\" [x]"));

        // Choosing five minutes reaches the printer as auto power-off 0x08, and the screen keeps
        // the choice when it is opened again.
        phone.run("tap radioButtonFiveMin", "wait 2000");
        assertTrue(PrinterStandIn.get().status().contains("auto power-off 0x08"));
        phone.run("back", "tap deviceInfoLineaLayout", "wait 500");
        assertTrue(phone.screen().contains("radioButtonFiveMin RadioButton \"5 minutes\" [x]"));

        // the printer restarts: at the next connect the app sets the kept choice again
        phone.run("printer off", "printer on", "wait 3000");
        // The reconnect happens without a tap; reopening the screen right after it must still show
        // the kept choice.
        assertTrue(PrinterStandIn.get().isConnected());
        phone.run("tap deviceInfoLineaLayout", "wait 500");
        assertTrue(phone.screen().contains("radioButtonFiveMin RadioButton \"5 minutes\" [x]"));
    }

    @Test
    public void withNoPrinterTheSearchEndsAndAFailedConnectIsReported() {
        Phone phone = gallery();
        // With the printer off before the search, the list ends empty and offers a Search again
        // button.
        phone.run("printer off");
        search(phone);
        String empty = phone.screen();
        assertTrue(empty, empty.contains("No printer found"));
        assertTrue(empty, empty.contains("button_next Button \"Search again\""));

        // Search again reuses the same screen, and three seconds are enough to find the printer
        // now that it is on.
        phone.run("printer on", "tap button_next", "wait 3000");
        assertTrue(phone.screen().contains("\"" + PrinterStandIn.NAME + "\""));

        // another phone holds the printer: the link is refused
        String out = phone.run("printer busy", "item recyclerViewDeviceList 0", "wait 1000");
        // The refusal shows in the output and on screen, and printerStatus stays 0, as it does
        // with no printer at all.
        assertTrue(out, out.contains("Unable to connect"));
        assertTrue(phone.screen().contains("Also check if printer is not connected to any other phone."));
        assertEquals(0, Global.printerStatus);
    }
}
