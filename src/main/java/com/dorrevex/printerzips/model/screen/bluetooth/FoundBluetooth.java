/*
 * A plain holder for one discovered Bluetooth device: its address, name and status, all kept as
 * strings. It does no checks or formatting, so every field stays null until its setter is called.
 */
package com.dorrevex.printerzips.model.screen.bluetooth;

public class FoundBluetooth {

    private String bluetoothMacAdd;
    private String bluetoothName;
    private String bluetoothStatus;

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }

    public void setBluetoothStatus(String bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothMacAdd() {
        return bluetoothMacAdd;
    }

    public void setBluetoothMacAdd(String bluetoothMacAdd) {
        this.bluetoothMacAdd = bluetoothMacAdd;
    }
}
