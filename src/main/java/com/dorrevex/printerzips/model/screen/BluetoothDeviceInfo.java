package com.dorrevex.printerzips.model.screen;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the find-device list: the device, whether it is the row chosen and whether it is
 * connected.
 */
public class BluetoothDeviceInfo {

    private BluetoothDevice bluetoothDevice;
    private boolean selected;
    private boolean connected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
