/*
 * Sends print counts through UpdatePrintCountAPI to the server that ServerStandIn starts, then
 * reads the rank through getGlobalRankAPI. The server already holds counts of 250, 120 and 35. So
 * 130 prints rank 2, 300 prints rank 1, and an unknown device gets 404 with an empty message.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dorrevex.printerzips.controller.util.Constants;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.server.ServerStandIn;

/** UpdatePrintCountAPI and getGlobalRankAPI (nothing in the app calls them), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PrintCountRankTest {
    private static final String MAC = "00:11:22:AA:BB:99";

    @Test
    public void theCountIsStoredAndTheRankComesFromTheStoredCounts() throws Exception {
        // urlSchema is set from the started server before either API is called.
        Constants.urlSchema = ServerStandIn.start(); // others: 250, 120 and 35 prints
        Path counts = ServerStandIn.data().resolve("print_counts.properties");

        UpdatePrintCountAPI.updatePrintCount(MAC, "130");
        // updatePrintCount takes no callback, so the test polls the stored file for the new count,
        // up to 100 times 50 ms apart.
        for (int i = 0; i < 100 && !Files.readString(counts).contains("130"); i++) {
            Thread.sleep(50);
        }
        // Properties files escape colons in keys, hence the backslash before the last colon.
        assertTrue(Files.readString(counts).contains("BB\\:99=130"));
        assertEquals("200 2", rank(MAC));

        UpdatePrintCountAPI.updatePrintCount(MAC, "300");
        for (int i = 0; i < 100 && !Files.readString(counts).contains("300"); i++) {
            Thread.sleep(50);
        }
        // 300 passes the leading 250, so the rank moves from 2 to 1.
        assertEquals("200 1", rank(MAC));
        // An unknown device yields code 404 and an empty text, hence the trailing space.
        assertEquals("404 ", rank("00:11:22:AA:BB:77"));
    }

    private static String rank(String mac) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its result out.
        String[] result = {null};
        getGlobalRankAPI.getRank(mac, new getGlobalRankAPI.ResultCallBack() {
            @Override
            public void onGlobalRankSuccess(int responseCode, String rank) {
                result[0] = responseCode + " " + rank;
            }

            @Override
            public void onGlobalRankError(int errorCode, String errorMessage) {
                result[0] = errorCode + " " + errorMessage;
            }
        });
        // The main looper is idled each round so that callbacks posted to it run. The loop gives
        // up after 200 rounds of 25 ms, about 5 s, and then returns null.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
