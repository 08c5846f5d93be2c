/*
 * Process-wide Application. On creation it stores its context in a static field, initializes
 * Database, has ApplicationManager save the context to CachingManager, and registers itself with
 * the process lifecycle. setAccessoryInfo packs a status into a three-byte array and broadcasts it
 * only while BluetoothConn reports a printer connection.
 */
package com.dorrevex.printerzips.controller.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Global;

public class PolaroidApplication extends Application implements LifecycleObserver {
    /**
     * Volatile so that the value set on the main thread in onCreate is seen by other threads; it
     * stays null until onCreate runs.
     */
    public static volatile Context applicationContext;
    private String TAG = "Global Application";

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        Database.initializeInstance(this);

        ApplicationManager.prepareApplication(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        integrateAppsee();

    }


    private void integrateAppsee() {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory() called with: level = [" + level + "]");
        System.gc();
    }

    public void setAccessoryInfo(int status) {
        byte[] accessoryInfo = new byte[3];
        accessoryInfo[0] = Bytes.toByte(0, 0);
        accessoryInfo[1] = Bytes.toByte(status, 8);
        accessoryInfo[2] = Bytes.toByte(1, 1);
        Log.e(TAG, "setAccessoryInfo: mainSocket = " + BluetoothConn.MainSocket);

        try {
            // MainSocket may be null here; the resulting exception is caught so the method still
            // reaches the connection check.
            Log.e(TAG, "setAccessoryInfo: mainSocket.isconnected = " + BluetoothConn.MainSocket.isConnected());
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Cleared on every call, whether or not a printer is connected.
        Global.deviceConnectedCheckFWUpgrade = false;
        if (BluetoothConn.isConnectedToPrinter()) {
            final Intent intent = new Intent("ACTION_UPDATE_ACCESSORY_INFO");
            intent.putExtra("extraByteArray", accessoryInfo);
            sendBroadcast(intent);
        } else {
            Log.d(TAG, "setAccessoryInfo: BluetoothConn.MainSocket is not connected");
        }

    }


}
