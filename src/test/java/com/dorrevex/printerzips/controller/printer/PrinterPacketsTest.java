/*
 * Checks the byte layout of the request packets BluetoothConn builds, how AccessoryInfo reads a
 * reply, that getPrintError gives distinct messages, and how ConnectedThread regroups a split
 * input stream into whole frames. The frame helper builds each expected 34-byte packet: a fixed
 * six-byte header, a group byte, a command byte, then the given fields, with the rest left zero.
 * Every expected array is compared whole, so a single stray byte anywhere fails. The reader test
 * runs a real thread on a shadowed socket and polls the main looper until the thread's messages
 * arrive.
 */
package com.dorrevex.printerzips.controller.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

/**
 * The printer packets as BluetoothConn lays them out, the accessory info reply, the error messages
 * and the reader that cuts the printer's stream into frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrinterPacketsTest {

    /**
     * Fields start at offset 8, so at most 26 fit before the array overflows; the longest call
     * here passes 20. Each int is cast to byte, so 0xB8 is stored as -72.
     */
    private static byte[] frame(int group, int command, int... fields) {
        byte[] f = new byte[34];
        System.arraycopy(new byte[]{0x1B, 0x2A, 0x43, 0x41, 0, 0}, 0, f, 0, 6);
        f[6] = (byte) group;
        f[7] = (byte) command;
        for (int i = 0; i < fields.length; i++) {
            f[8 + i] = (byte) fields[i];
        }
        return f;
    }

    @Test
    public void requestsFollowTheLayout() {
        assertArrayEquals(frame(0x01, 0x00), BluetoothConn.getAccessoryInfoRequestPacket());
        assertArrayEquals(frame(0x01, 0x01, 1, 8, 0), BluetoothConn.getUpdateAccessoryInfoRequestPacket(new byte[]{1, 8, 0}));
        // a 74,565-byte JPEG (0x012345), 3 copies
        assertArrayEquals(frame(0x00, 0x00, 0x01, 0x23, 0x45, 3), BluetoothConn.getPrintReadyRequestPacket(0x012345, 3));
        assertArrayEquals(frame(0x00, 0x01), BluetoothConn.cancelPrintingRequestPacket());
        // The upgrade-ready bytes are copied as given into fields 8 to 11.
        assertArrayEquals(frame(0x03, 0x00, 0, 0x0B, 0xB8, 2), BluetoothConn.getUpgradeReadyRequestPacket(new byte[]{0, 0x0B, (byte) 0xB8, 2}));
        assertArrayEquals(frame(0x03, 0x03, 1), BluetoothConn.enterFirmwareUpdatePage((byte) 1));
        assertArrayEquals(frame(0x04, 0x01, 0x10), BluetoothConn.getErrorMessageAckPacket((byte) 0x10));
        assertArrayEquals(frame(0x11, 0x01), BluetoothConn.getUploadProcessCompleteRequestPacket());
        // With false the sync request carries no fields; the update request places its five given
        // bytes from offset 8.
        assertArrayEquals(frame(0x05, 0x00), BluetoothConn.getSyncItemsRequestPacket(false));
        assertArrayEquals(frame(0x05, 0x03, 12, 40, 3, 0, 0), BluetoothConn.getUpdateSyncItemsRequestPacket(true, new byte[]{12, 40, 3, 0, 0}));

        // a bulk packet is 10 bytes and the slice: 5 bytes make 15
        byte[] bulk = BluetoothConn.getBulkTransferFWRequestPacket(15, new byte[]{0, 5}, new byte[]{9, 8, 7, 6, 5});
        assertEquals(15, bulk.length);
        // Unlike the fixed frames, the bulk packet has group 0x02 and command 0x02, then the two
        // given bytes, then the slice with no padding; the first argument, 15, equals the total
        // length.
        assertArrayEquals(new byte[]{0x1B, 0x2A, 0x43, 0x41, 0, 0, 0x02, 0x02, 0, 5, 9, 8, 7, 6, 5}, bulk);
    }

    @Test
    public void accessoryInfoReadsTheReply() {
        // Field order as the asserts below read it: 0 is the error, 65 the battery, 0x01 0x00 0x2C
        // the total prints (big-endian 0x01002C = 65580), 1 2 3 the firmware, 1 1 0 the hardware,
        // 0x0C the auto power-off, and the last six bytes the address.
        byte[] reply = frame(0x01, 0x02, 0, 65, 0x01, 0x00, 0x2C, 1, 2, 3, 1, 1, 0, 1, 0x0C, 0,
                0x7C, 0x2E, 0x0D, 0x10, 0x4E, 0x2F);
        AccessoryInfo info = new AccessoryInfo(Bytes.getPayloadBytes(reply));
        assertEquals(0, info.error);
        // batteryStatus and the version strings are read statically, so their values outlive this
        // instance; the null-reply checks below rely on that.
        assertEquals(65, AccessoryInfo.batteryStatus);
        assertEquals(65580, info.totalPrints);
        assertEquals("1.2.3", AccessoryInfo.getFWVersionString());
        assertEquals("1.1.0", AccessoryInfo.getHWVersionString());
        assertEquals("0x0C", info.getAutoPowerOff());
        assertEquals("7C:2E:0D:10:4E:2F", info.getMacAddress());
        assertEquals("4E:2F", info.getMacAddressLastTwoByte());

        // no reply (a missing extra): an error, and what is known of the printer stays
        AccessoryInfo none = new AccessoryInfo(Bytes.getPayloadBytes(null));
        assertEquals(-1, none.error);
        assertEquals(65, AccessoryInfo.batteryStatus);
        assertEquals("1.2.3", AccessoryInfo.getFWVersionString());
    }

    @Test
    public void eachErrorCodeHasItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Adding the messages to a HashSet and comparing its size with the array proves that all
        // six are pairwise distinct.
        int[] codes = {-2, -1, 3, 4, 8, 14};
        HashSet<String> messages = new HashSet<>();
        for (int code : codes) {
            messages.add(BluetoothConn.getPrintError(code, app));
        }
        assertEquals(codes.length, messages.size());
        // 0xFE, sent when the queue finds no printer, arrives as the byte -2
        assertEquals(BluetoothConn.getPrintError((byte) 0xFE, app), BluetoothConn.getPrintError(-2, app));
        // A code without its own message still gets one, and that message embeds the number, so 42
        // and 43 give different texts.
        assertTrue(BluetoothConn.getPrintError(42, app).contains("42"));
        assertNotEquals(BluetoothConn.getPrintError(42, app), BluetoothConn.getPrintError(43, app));
    }

    @Test
    public void readerHandsOnWholeFrames() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        // The handler runs on the main looper, so the reader thread's messages are handled only
        // when the test idles that looper below, and frames is filled on the test thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BluetoothConnController.MESSAGE_READ) {
                    // arg1 carries the byte count, which must be one whole 34-byte frame for every
                    // message.
                    assertEquals(34, msg.arg1);
                    frames.add((byte[]) msg.obj);
                }
            }
        };
        // The shadow supplies a socket without a device; its feeder stream provides what the
        // socket's input stream reads.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        BluetoothConnModel model = new BluetoothConnModel(RuntimeEnvironment.getApplication(), handler);
        // ConnectedThread is an inner class, so it is created through the model and reports to the
        // handler given to the model.
        BluetoothConnModel.ConnectedThread reader = model.new ConnectedThread(socket);
        reader.start();

        byte[] start = frame(0x00, 0x02, 1), finish = frame(0x00, 0x03, 0);
        byte[] stream = new byte[68];
        System.arraycopy(start, 0, stream, 0, 34);
        System.arraycopy(finish, 0, stream, 34, 34);
        // the link delivers the two frames in pieces that do not match them
        OutputStream printer = Shadow.<ShadowBluetoothSocket>extract(socket).getInputStreamFeeder();
        // The pieces are 10, 40 and 18 bytes. The second piece crosses the frame boundary at 34,
        // so the reader must hold partial data and cut at 34.
        printer.write(Arrays.copyOfRange(stream, 0, 10));
        printer.write(Arrays.copyOfRange(stream, 10, 50));
        printer.write(Arrays.copyOfRange(stream, 50, 68));
        printer.flush();

        // Polls up to 200 times at 5 ms each, about a second in all, idling the looper every time,
        // and stops as soon as both frames are in.
        for (int i = 0; i < 200 && frames.size() < 2; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, frames.size());
        assertArrayEquals(start, frames.get(0));
        assertArrayEquals(finish, frames.get(1));
        // Every byte read is counted: 10 + 40 + 18 = 68.
        assertEquals(68, model.getRxBytes());
        // Closes the feeder, ending the socket's input stream once the checks are done.
        printer.close();
    }
}
