package com.dorrevex.printerzips.controller.util;

import java.util.Arrays;

/**
 * Byte helpers for the printer packets (see BluetoothConn for the layout).
 */
public class Bytes {

    /**
     * Offset of the payload in a 34-byte printer frame: the 6-byte header, the group and the
     * command come first.
     */
    public static final int PAYLOAD_OFFSET = 8;

    /**
     * The value as one byte, unchanged (4 stays 0x04, 12 stays 0x0C); defaultValue is used when
     * value is null.
     */
    public static byte toByte(Integer value, int defaultValue) {
        return (byte) (value != null ? value : defaultValue);
    }

    /**
     * Bytes 8..33 of a frame, or an empty array for null or a frame too short to hold a payload.
     */
    public static byte[] getPayloadBytes(byte[] frame) {
        if (frame == null || frame.length <= PAYLOAD_OFFSET) {
            return new byte[0];
        }
        return Arrays.copyOfRange(frame, PAYLOAD_OFFSET, frame.length);
    }

    public static String toHex(byte[] bytes) {
        return bytes == null ? "null" : toHex(bytes, 0, bytes.length);
    }

    /**
     * Upper-case hex pairs separated by spaces, e.g. {0x1B, 0x0C} gives "1B 0C".
     */
    public static String toHex(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
