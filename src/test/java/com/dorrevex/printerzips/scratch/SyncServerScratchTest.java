package com.dorrevex.printerzips.scratch;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncServerScratchTest {
    @Test
    public void tls() throws Exception {
        System.out.println("providers " + java.util.Arrays.toString(java.security.Security.getProviders()));
        ServerStandIn.start();
        for (String u : new String[]{"https://firmware.example/zip/get_firmware_v2/1.0", "https://updates.example/files/firmware/1.0/fw_1.2.3.bin"}) {
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            System.out.println("SCRATCH " + u + " -> " + c.getResponseCode() + " len " + c.getContentLength() + " " + new String(c.getInputStream().readAllBytes()).length());
        }
    }
}
