package com.dorrevex.printerzips.printer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.printer.BluetoothSocketConfig;
import com.dorrevex.printerzips.controller.util.Global;

import android.bluetooth.BluetoothSocket;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.host.Phone;

/**
 * Steps the printer tests share: the gallery of a returning user and the ways the app reaches the
 * printer from there.
 */
public final class PrinterSteps {

    private PrinterSteps() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The printer state as a new process of the app has it: Robolectric keeps the app's static
     * fields from one test to the next: a socket left open by an earlier test would pass for a
     * connected printer, and its link ending late would cut this test's print.
     */
    public static void newProcess() {
        for (BluetoothSocket socket : new ArrayList<>(BluetoothSocketConfig.getInstance().getConnectedSocketList())) {
            BluetoothSocketConfig.getInstance().unregisterSocket(socket);
        }
        BluetoothConn.MainSocket = null;
        BluetoothConn.MainConnectedBluetoothDeviceAddress = "";
        BluetoothConnController.OperationInProcess = null;
        BluetoothConnController.removeAllOperation();
        BluetoothConnController.resetCurrentPrintCount();
        BluetoothConnController.isSessionStarted = false;
        Global.mGlobalContext = null;
        Global.printerStatus = 0;
        Global.deviceConnectedCheckFWUpgrade = false;
        Global.isFWAvailableChecked = false;
        Global.isFWAvailable = false;
        Global.isTmdAvailable = false;
        Global.isForceFWAvailable = false;
        Global.isForceFWScreen = false;
        Global.fwDownloadUrl = "";
        Global.tmdDownloadUrl = "";
    }

    /** A user who accepted the agreement and saw the tour: the splash leads to the gallery. */
    static Phone gallery() {
        newProcess();
        SharePreference.putBoolean(app(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
        SharePreference.putBoolean(app(), "IS_ONBOARDING_COMPLETED", true);
        SharePreference.putdata(app(), "EventVersion", "1");
        Phone phone = Phone.boot();
        phone.run("wait 5100", "tap button1", "allow");
        at(phone, "MainActivity");
        return phone;
    }

    /** The gallery's printer icon: the search, with location allowed as the app asks. */
    static String search(Phone phone) {
        return phone.run("tap imageViewConnection", "tap relative_find_device_overlay", "tap button1", "allow", "wait 3000");
    }

    /** Finds the printer from the gallery and connects to it. */
    static String connect(Phone phone) {
        return search(phone) + phone.run("item recyclerViewDeviceList 0", "wait 1000");
    }

    static void at(Phone phone, String screen) {
        assertEquals(screen, phone.current() == null ? null : phone.current().getClass().getSimpleName());
    }

    /** The gallery's printer icon as it shows now: R.drawable.ic_connect or ic_not_connected. */
    static int icon(Phone phone) {
        ImageView icon = phone.current().findViewById(R.id.imageViewConnection);
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
