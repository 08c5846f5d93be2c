package com.dorrevex.printerzips.scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.host.HostShadowActivity;
import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadowActivity.class)
public class PrinterScratchTest {
    @Test
    public void explore() throws Exception {
        com.dorrevex.printerzips.controller.helper.SharePreference.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
        com.dorrevex.printerzips.controller.helper.SharePreference.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "IS_ONBOARDING_COMPLETED", true);
        com.dorrevex.printerzips.controller.helper.SharePreference.putdata(org.robolectric.RuntimeEnvironment.getApplication(), "EventVersion", "1");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Phone phone = Phone.boot();
        phone.exec("wait 5100"); phone.exec("tap button1"); phone.exec("allow");
        System.out.println("BOOT:\n" + phone.output());
        String script = System.getProperty("scratch.script", "/tmp/scratch.txt");
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(script))) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("!start ")) {
                    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
                    app.startActivity(new android.content.Intent(app, Class.forName("com.dorrevex.printerzips.view.activity." + line.substring(7).trim())).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
                    line = "wait 100";
                }
                if (line.startsWith("!eval")) {
                    System.out.println("status=" + com.dorrevex.printerzips.controller.util.Global.printerStatus + " connected=" + com.dorrevex.printerzips.controller.printer.BluetoothConn.isConnectedToPrinter() + " discovering=" + android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering() + " btaccess=" + com.dorrevex.printerzips.controller.helper.SharePreference.getBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "IS_BT_ACCESS") + " postman=" + ((com.dorrevex.printerzips.view.activity.BaseActivity) phone.current()).postman + " gps=" + com.dorrevex.printerzips.controller.util.GpsUtils.checkGpsState(org.robolectric.RuntimeEnvironment.getApplication()));
                    continue;
                }
                System.out.println(phone.exec(line));
            } catch (RuntimeException e) {
                System.out.println("ERR " + e);
                System.out.println(phone.output());
            }
        }
    }
}
