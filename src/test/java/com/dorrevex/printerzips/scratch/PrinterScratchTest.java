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
        Phone phone = Phone.boot();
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
                    System.out.println("status=" + com.dorrevex.printerzips.controller.util.Global.printerStatus + " connected=" + com.dorrevex.printerzips.controller.printer.BluetoothConn.isConnectedToPrinter() + " discovering=" + android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());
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
