package com.dorrevex.printerzips.controller.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.dorrevex.printerzips.R;

/**
 * The printer connection shared by the whole app and the packets sent to the printer.
 * <p>
 * Packet layout. Every packet, both ways, starts with the 6-byte HEADER, then [6] group and
 * [7] command, then the fields from [8]. Command packets and every printer reply are 34 bytes,
 * the unused fields zero. A bulk packet carries [8..9] the slice length (big-endian) and the
 * slice from [10], so it is 10 + slice bytes long. After a print-ready ack the JPEG follows raw,
 * exactly the announced number of bytes.
 * <pre>
 * app to printer              group/cmd  fields
 *   accessory info              01/00    -
 *   update accessory info       01/01    [8] auto exposure, [9] auto power-off (0 always on,
 *                                        4, 8, 12 = 3, 5, 10 minutes), [10] print mode
 *   print ready                 00/00    [8..10] JPEG length (24-bit big-endian), [11] copies
 *   cancel printing             00/01    -
 *   bulk transfer               02/02    [8..9] slice length, [10..] slice
 *   upgrade ready               03/00    [8..10] image length (24-bit), [11] type (1 TMD, 2 FW)
 *   enter firmware update page  03/03    [8] type
 *   error message ack           04/01    [8] error code
 *   get stickers / frames       05/00, 05/02   -
 *   set stickers / frames       05/01, 05/03   [8..12] five ids, 0 for an empty slot
 *   upload process complete     11/01    -
 * printer to app
 *   print start                 00/02    [8] copy number
 *   print finish                00/03    [8] 0 printed, 1 printed but check the status,
 *                                        else an error code
 *   accessory info              01/02    [8..33] the AccessoryInfo payload, [8] error
 *   start of send ack           02/00    [8] type (0 image, 1 TMD, 2 FW), [9] error,
 *                                        [10..11] max payload (big-endian)
 *   end of send ack             02/01    [8] type, [9] error
 *   upgrade cancel              03/01    -
 *   upgrade ack                 03/02    [8] 0 installing, 1 installed ([9] status), 2 failed
 *   print ready ack             04/00    [8] 0 send the JPEG, else an error code
 *   stickers / frames           05/00..03  [8..12] the five ids stored after the request
 * </pre>
 * Error codes (print ready ack, print finish, accessory info): see getPrintError.
 */
public class BluetoothConn {

    private static final String TAG = "BluetoothConn";

    public static final byte[] HEADER = {0x1B, 0x2A, 0x43, 0x41, 0x00, 0x00};
    public static final int PACKET_LENGTH = 34;

    public static BluetoothSocket MainSocket;
    public static String MainConnectedBluetoothDeviceAddress = "";
    public static String MainConnectedBluetoothDeviceName = "";
    public static String DeviceName = "";

    /**
     * True while MainSocket is open and registered in BluetoothSocketConfig.
     */
    public static boolean isConnectedToPrinter() {
        BluetoothSocket socket = MainSocket;
        return socket != null && socket.isConnected()
                && BluetoothSocketConfig.getInstance().isSocketConnected(socket);
    }

    public static void pairDevice(BluetoothDevice device) {
        boolean started = device.createBond();
        Log.d(TAG, "pairDevice: " + device.getAddress() + " bonding started = " + started);
    }

    /**
     * The message for an error code from the printer, or -2 (0xFE) when the queue found no
     * connection and -1 when no code came with the error.
     */
    public static String getPrintError(int code, Context ctx) {
        switch (code) {
            case -2:
                return ctx.getString(R.string.print_error_not_connected);
            case 3:
                return ctx.getString(R.string.print_error_paper);
            case 4:
                return ctx.getString(R.string.print_error_out_of_paper);
            case 8:
                return ctx.getString(R.string.print_error_battery_low);
            case 14:
                return ctx.getString(R.string.print_error_still_printing);
            case -1:
                return ctx.getString(R.string.print_error_unknown);
            default:
                return String.format(ctx.getString(R.string.print_error_code), code);
        }
    }

    private static byte[] packet(int group, int command, byte... fields) {
        byte[] packet = new byte[PACKET_LENGTH];
        System.arraycopy(HEADER, 0, packet, 0, HEADER.length);
        packet[6] = (byte) group;
        packet[7] = (byte) command;
        System.arraycopy(fields, 0, packet, 8, Math.min(fields.length, PACKET_LENGTH - 8));
        return packet;
    }

    private static byte[] length24(int length, int last) {
        return new byte[]{(byte) (length >> 16), (byte) (length >> 8), (byte) length, (byte) last};
    }

    public static byte[] getAccessoryInfoRequestPacket() {
        return packet(0x01, 0x00);
    }

    /**
     * payload: auto exposure, auto power-off, print mode.
     */
    public static byte[] getUpdateAccessoryInfoRequestPacket(byte[] payload) {
        return packet(0x01, 0x01, payload);
    }

    public static byte[] getPrintReadyRequestPacket(int length, int copies) {
        return packet(0x00, 0x00, length24(length, copies));
    }

    public static byte[] cancelPrintingRequestPacket() {
        return packet(0x00, 0x01);
    }

    /**
     * payload: the image length in three bytes (big-endian) and the type.
     */
    public static byte[] getUpgradeReadyRequestPacket(byte[] payload) {
        return packet(0x03, 0x00, payload);
    }

    /**
     * packetSize is the whole packet, 10 + slice length; length holds the slice length.
     */
    public static byte[] getBulkTransferFWRequestPacket(int packetSize, byte[] length, byte[] payload) {
        byte[] packet = new byte[packetSize];
        System.arraycopy(HEADER, 0, packet, 0, HEADER.length);
        packet[6] = 0x02;
        packet[7] = 0x02;
        packet[8] = length[0];
        packet[9] = length[1];
        System.arraycopy(payload, 0, packet, 10, Math.min(payload.length, packetSize - 10));
        return packet;
    }

    public static byte[] enterFirmwareUpdatePage(byte type) {
        return packet(0x03, 0x03, type);
    }

    public static byte[] getErrorMessageAckPacket(byte code) {
        return packet(0x04, 0x01, code);
    }

    public static byte[] getUploadProcessCompleteRequestPacket() {
        return packet(0x11, 0x01);
    }

    /**
     * Asks for the five stickers, or the five frames, stored on the printer.
     */
    public static byte[] getSyncItemsRequestPacket(boolean frames) {
        return packet(0x05, frames ? 0x02 : 0x00);
    }

    /**
     * Stores five sticker, or frame, ids on the printer.
     */
    public static byte[] getUpdateSyncItemsRequestPacket(boolean frames, byte[] ids) {
        return packet(0x05, frames ? 0x03 : 0x01, ids);
    }
}
