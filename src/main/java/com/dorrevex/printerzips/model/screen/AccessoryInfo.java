package com.dorrevex.printerzips.model.screen;

/**
 * The printer's accessory info reply (group 0x01, command 0x02), read from its payload, the bytes
 * from [8] of the frame (see BluetoothConn):
 * [0] error, [1] battery percent, [2..4] total prints (big-endian), [5..7] firmware version,
 * [8..10] TMD (hardware) version, [11] auto exposure, [12] auto power-off, [13] print mode,
 * [14..19] MAC address.
 * The battery and the two versions are kept in static fields: the last reply is what the app
 * knows of the connected printer.
 */
public class AccessoryInfo {

    public static final int PAYLOAD_LENGTH = 20;

    public static int batteryStatus;
    private static String fwVersion = "";
    private static String hwVersion = "";

    public int error;
    public int totalPrints;
    private int autoExposure;
    private int autoPowerOff;
    private int printMode;
    private final byte[] macAddress = new byte[6];

    /**
     * A payload shorter than PAYLOAD_LENGTH (or null) is not a reply: error becomes -1 and the
     * statics keep their values.
     */
    public AccessoryInfo(byte[] payload) {
        if (payload == null || payload.length < PAYLOAD_LENGTH) {
            error = -1;
            return;
        }
        error = payload[0];
        batteryStatus = payload[1] & 0xFF;
        totalPrints = ((payload[2] & 0xFF) << 16) | ((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF);
        fwVersion = version(payload, 5);
        hwVersion = version(payload, 8);
        autoExposure = payload[11] & 0xFF;
        autoPowerOff = payload[12] & 0xFF;
        printMode = payload[13] & 0xFF;
        System.arraycopy(payload, 14, macAddress, 0, 6);
    }

    private static String version(byte[] payload, int offset) {
        return (payload[offset] & 0xFF) + "." + (payload[offset + 1] & 0xFF) + "." + (payload[offset + 2] & 0xFF);
    }

    /**
     * "X.Y.Z", or "" before the first reply.
     */
    public static String getFWVersionString() {
        return fwVersion;
    }

    public static String getHWVersionString() {
        return hwVersion;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * The auto power-off code as "0x%02X": "0x00" always on, "0x04", "0x08", "0x0C".
     */
    public String getAutoPowerOff() {
        return String.format("0x%02X", autoPowerOff);
    }

    public String getMacAddress() {
        StringBuilder builder = new StringBuilder();
        for (byte b : macAddress) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * "EE:FF" of "AA:BB:CC:DD:EE:FF".
     */
    public String getMacAddressLastTwoByte() {
        return getMacAddress().substring(12);
    }

    @Override
    public String toString() {
        return "AccessoryInfo{error=" + error + ", battery=" + batteryStatus + ", totalPrints=" + totalPrints
                + ", fw=" + fwVersion + ", tmd=" + hwVersion + ", autoExposure=" + autoExposure
                + ", autoPowerOff=" + getAutoPowerOff() + ", printMode=" + printMode
                + ", mac=" + getMacAddress() + "}";
    }
}
