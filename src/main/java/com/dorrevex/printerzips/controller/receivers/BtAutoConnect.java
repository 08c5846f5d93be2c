/*
 * Background service that finds and requests a connection to a bonded printer over Bluetooth.
 * startDeviceScanning, a static method, starts discovery only when the "IS_BT_ACCESS" preference
 * is set, the printer is not connected and, on Android Q and later, location is on. The receiver
 * registered in onCreate filters found devices down to bonded, named imaging devices whose name
 * contains the R.string.zip text. connectDevice then broadcasts a connect request with that
 * device's address. When discovery finishes it restarts unless a printer is connected or
 * connecting. The static adapter, Global.printerStatus, lastConnectedDevice and the BluetoothConn
 * address and name fields are the state shared with the rest of the app.
 */
package com.dorrevex.printerzips.controller.receivers;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.printer.BluetoothSocketConfig;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.GpsUtils;
import com.dorrevex.printerzips.view.activity.BaseActivity;

import java.util.Set;

public class BtAutoConnect extends Service {

    // Debug
    static String TAG = BtAutoConnect.class.getSimpleName();
    /**
     * Set by connectDevice when a request is sent and cleared in onTaskRemoved.
     */
    public static BluetoothDevice lastConnectedDevice;
    public Context context = this;
    private ImpulseBroadcastReceiver mReceiver;
    /**
     * Shared by the static scanning helpers and the service instance; onCreate assigns it, and
     * startDeviceScanning and checkGpsStatus fetch it when it is still null.
     */
    private static BluetoothAdapter BTAdapter;
    private boolean startSticky = false;
    private boolean isGPSPermission = false;
    /**
     * Blocks a second connect request within the same discovery round; it is set just before
     * connectDevice and cleared whenever discovery finishes.
     */
    private boolean isInToConnect = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startDeviceScanning(Context context, boolean isGpsRequestEnable) {
        if (BTAdapter == null) {
            // Get the device's Bluetooth adapter
            BTAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!BTAdapter.enable()) {
                BTAdapter.enable();
            }
        } else {
            if (!BTAdapter.enable())
                BTAdapter.enable();
        }

        // Scanning goes on only if the preference flag is true, the adapter is not already
        // discovering and Global.printerStatus is PRINTER_NOT_CONNECTED.
        boolean isPrinterAutoAccessBT = SharePreference.getBoolean(context, "IS_BT_ACCESS");
        if (isPrinterAutoAccessBT) {
            if (BTAdapter != null && !BTAdapter.isDiscovering()) {
                if (Global.printerStatus == Constants.PRINTER_NOT_CONNECTED) {
                    // On Q and later, location decides the outcome. With GPS off and fine-location
                    // permission granted, IS_GPS_CHECKED is set, and the user is asked to turn GPS
                    // on only when isGpsRequestEnable is true. With GPS on, discovery starts. With
                    // GPS off and no permission, nothing happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!GpsUtils.checkGpsState(context) && checkRequestPermission()) {
                            AppConstant.IS_GPS_CHECKED = true;
                            Log.d(TAG, "startDeviceScanning: isGPSPermission");

                            if (isGpsRequestEnable) {
                                checkGpsStatus(context, isGpsRequestEnable);
                            }
                        } else if (GpsUtils.checkGpsState(context)) {
                            AppConstant.IS_GPS_POPUP_HANDLE = true;
                            BTAdapter.startDiscovery();
                        }
                    } else {
                        BTAdapter.startDiscovery();
                    }

                }
            }
        }
    }

    /**
     * Checks against Global.mGlobalContext rather than a context passed in by the caller.
     */
    private static boolean checkRequestPermission() {
        return ActivityCompat.checkSelfPermission(Global.mGlobalContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void cancelDeviceScanning() {
        if (BTAdapter != null) {
            BTAdapter.cancelDiscovery();
        }
    }

    /**
     * Asks GpsUtils to turn GPS on; in the callback, discovery starts whenever fine-location
     * permission is granted, after the adapter is fetched again if it is null.
     */
    protected static void checkGpsStatus(Context context, boolean isGpsRequestEnable) {
        GpsUtils gpsUtils = new GpsUtils(context);
        gpsUtils.turnGPSOn(isGpsRequestEnable, new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                if (checkRequestPermission()) {
                    AppConstant.IS_GPS_CHECKED = true;
                    if (BTAdapter == null) {
                        // Get the device's Bluetooth adapter
                        BTAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (!BTAdapter.enable()) {
                            BTAdapter.enable();
                        }
                    } else {
                        if (!BTAdapter.enable())
                            BTAdapter.enable();
                    }
                    BTAdapter.startDiscovery();
                }

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: BtAutoConnect");
        if (startSticky) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: BtAutoConnect");

        // Get the device's Bluetooth adapter
        BTAdapter = BluetoothAdapter.getDefaultAdapter();
        mReceiver = new ImpulseBroadcastReceiver();
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        try {
            registerReceiver(mReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved: BtAutoConnect");
        lastConnectedDevice = null;
        Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: BtAutoConnect destroyed ");

        // Exceptions here, for example from unregistering a receiver that never registered, are
        // printed and ignored.
        try {
            cancelDeviceScanning();
            if(mReceiver!= null){
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ImpulseBroadcastReceiver extends BroadcastReceiver {
        private final String LOG_TAG = ImpulseBroadcastReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ImpulseBroadcastReceiver: " +
                    "onReceive: intent = " + intent);

            String action = intent.getAction();
            Log.d(TAG, action);
            // A found device goes through these checks in turn: imaging major class, a non-blank
            // name, a name containing the R.string.zip text, no socket in BluetoothSocketConfig
            // and no pending attempt, a bonded state, a status other than connecting, and no
            // printer connected per BaseActivity.
            if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                Log.d(TAG, "ImpulseBroadcastReceiver: onReceive: BluetoothDevice.ACTION_FOUND");
                try {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(TAG, "ImpulseBroadcastReceiver: onReceive: ACTION_FOUND: " + device.getName());
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        Log.d(TAG, "ImpulseBroadcastReceiver: onReceive: " +
                                "Imaging Device: ");
                        try {
                            if (device.getName() != null && !device.getName().trim().isEmpty()) {
                                if (device.getName().contains(getString(R.string.zip))) {
                                    int bondingState = device.getBondState();
                                    Set<BluetoothSocket> connSockets = BluetoothSocketConfig.getInstance().getConnectedSocketList();
                                    Log.d(TAG, "ImpulseBroadcastReceiver: " +
                                            "isAlreadyConnectedDeviceActive: size = " + connSockets.size());
                                    Log.d(TAG, "ImpulseBroadcastReceiver: " +
                                            "PrinterStatus = " + Global.printerStatus);
                                    // Any socket registered in BluetoothSocketConfig, or a request
                                    // already made this round, blocks a new request.
                                    if (connSockets.size() > 0 || isInToConnect) {
                                        Log.d(TAG, "onReceive: there is already connected device");
                                    } else {
                                        Log.d(TAG, "ImpulseBroadcastReceiver: onReceive: lastConnectedDevice = " + lastConnectedDevice);
                                        if (bondingState == BluetoothDevice.BOND_BONDED) {
                                            // Always cancel discovery because it will slow down a connection
                                            if (Global.printerStatus != Constants.PRINTER_CONNECTING) {
                                                // The cancel comes before
                                                // BaseActivity.isPrinterConnected is checked, so
                                                // discovery stops even when no request follows.
                                                cancelDeviceScanning();
                                                if (!BaseActivity.isPrinterConnected()) {
                                                    isInToConnect = true;
                                                    connectDevice(device);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "onReceive: " + device.getAddress() + " has not name");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.d(TAG, "onReceive: Discovery Finished, start it again: BluetoothConn.isConnectedToPrinter() = " + BluetoothConn.isConnectedToPrinter() +
                        "  Global.printerStatus = " + Global.printerStatus);

                if (!BluetoothConn.isConnectedToPrinter() &&
                        Global.printerStatus != Constants.PRINTER_CONNECTING) {
                    startDeviceScanning(context, false);
                }
                isInToConnect = false;
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)) {
            }
        }
    }

    /**
     * Checks again that the device is bonded, marks the status as connecting and records the
     * device's address and name in BluetoothConn before it broadcasts "CONNECT_REQUEST_ACTION"
     * with "device_address". No socket is opened here. If any step throws, the status goes back to
     * PRINTER_NOT_CONNECTED.
     */
    public void connectDevice(BluetoothDevice device) {
        try {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                Global.printerStatus = Constants.PRINTER_CONNECTING;
                BluetoothConn.MainConnectedBluetoothDeviceAddress = device.getAddress();
                BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();
                // Ask the connection service to connect to the device
                Intent cnnIntent = new Intent("CONNECT_REQUEST_ACTION");
                cnnIntent.putExtra("device_address", device.getAddress());
                sendBroadcast(cnnIntent);
                BtAutoConnect.lastConnectedDevice = device;
                Log.d(TAG, "connectDevice: Connection Request sent");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
        }
    }
}
