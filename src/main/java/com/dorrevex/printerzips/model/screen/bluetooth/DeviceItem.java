package com.dorrevex.printerzips.model.screen.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A found printer: the name, address and status of FoundBluetooth with the device itself.
 */
public class DeviceItem extends FoundBluetooth {

    private final BluetoothDevice device;

    /**
     * condition is "Connected" (bonded) or "Disconnected".
     */
    public DeviceItem(String name, String address, String condition, BluetoothDevice device) {
        setBluetoothName(name);
        setBluetoothMacAdd(address);
        setBluetoothStatus(condition);
        this.device = device;
    }

    public String getAddress() {
        return getBluetoothMacAdd();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDeviceName(String name) {
        setBluetoothName(name);
    }
}
