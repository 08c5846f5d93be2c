/*
 * Lists nearby Bluetooth printers and connects to the one the user taps, returning the result to
 * the calling screen. Rows come from two sources: sockets already held by BluetoothSocketConfig,
 * which are placed at the top as connected, and discovery broadcasts handled by mReceiver, which
 * are filtered to imaging-class devices whose name contains the R.string.zip text. Scanning starts
 * only after fine-location permission and GPS are granted, through RequestPermissionUtil callbacks
 * into checkGpsSetting and syncDevices. A tap runs DeviceConnectionAsyncTask, which pairs if
 * needed and then polls bond state through connectDevice every 100 ms until bonded, then
 * broadcasts a connect request. The outcome comes back through onMessageReceived, which finishes
 * with RESULT_OK and the device address. The static isAlertDialogShowing flag and the
 * isConnectedListEmpty flag are shared by the loaders, the scan and the list-clearing steps.
 */
package com.dorrevex.printerzips.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.adapter.FindDeviceAdapter;
import com.dorrevex.printerzips.controller.common.DeviceManager;
import com.dorrevex.printerzips.controller.database.BluetoothDb;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.printer.BluetoothSocketConfig;
import com.dorrevex.printerzips.controller.receivers.BtAutoConnect;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.GpsUtils;
import com.dorrevex.printerzips.controller.util.RequestPermissionUtil;
import com.dorrevex.printerzips.controller.util.UIUtil;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;
import com.dorrevex.printerzips.model.screen.BluetoothDeviceInfo;
import com.dorrevex.printerzips.model.screen.bluetooth.DeviceItem;
import com.dorrevex.printerzips.model.screen.bluetooth.FoundBluetooth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Searches for nearby printers over Bluetooth and connects to the selected one.
 *
 * @property bluetoothDb is Instance object of {@link BluetoothDb} which helps to store, remove and retrieve a data.
 * @method onCreate is used to declare your variables and used to initialize the component.
 * @method onStop is used to unregister the Bluetooth broadcast receiver.
 * @method onDestroy unregisters the firmware update receiver and stops the pairing counter when the activity is destroyed.
 * @BroadcastReceiver mReceiver is notified when the Bluetooth state, discovery or location providers change.
 */
public class FindDeviceActivity extends BaseActivity implements FindDeviceAdapter.FindDeviceItemClickListener, View.OnClickListener, BaseActivity.Messanger, RequestPermissionUtil.OnPermissionListener {

    private static final String TAG = "FindDeviceActivity";

    /**
     * Static, so its value survives between instances of this screen in the same process. While
     * true, showLoader shows nothing; handleOverlay sets it true to suppress the scan loader when
     * a connected printer is already listed, and hideLoader, hideConnectingLoader, the Next button
     * and PRINTER_NOT_CONNECTED set it back to false.
     */
    public static boolean isAlertDialogShowing = false;
    /**
     * Request code for the fine-location request; onRequestPermissionsResult only handles results
     * carrying this code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 121;

    private ImageView imageViewCancel;
    private TextView textViewFindYourDevice;
    private TextView textViewSearch;
    private TextView textViewBluetoothConnectionAlert;
    private Button button_next;
    private RecyclerView recyclerViewDeviceList;
    private RelativeLayout relative_find_device_overlay;
    private TextView textViewOverlayBluetoothOn;
    private TextView textViewOverlayBluetoothSettingMessage;
    LinearLayout linearLayoutBTConnected;

    LinearLayout linearConnectedDeviceRow;
    LinearLayout linearLayoutConnectedDevice;
    /**
     * The same list object is handed to FindDeviceAdapter in initializeView, so it must be changed
     * in place and followed by notifyAdapter; assigning a new list would leave the adapter showing
     * the old one. Its size is the count shown in textViewSearch.
     */
    ArrayList<BluetoothDeviceInfo> bluetoothDeviceList = new ArrayList<>();
    ArrayList<BluetoothDeviceInfo> bluetoothConnectedDeviceList = new ArrayList<>();
    /**
     * Remote devices of the currently held sockets, rebuilt by getBlueToothConnectedDevice and
     * walked by unPairAllDevice.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();

    FindDeviceAdapter adapter;
    /**
     * Loader shown while scanning; connectingLoader below is the one shown while a tapped device
     * connects. Both are shown under the fragment tag "dialog".
     */
    LoaderDialog applicationAlertDialog;
    LoaderDialog connectingLoader;
    /**
     * Pairing-time counter; created in onCreate but only started by the first BOND_BONDING check
     * in connectDevice, and replaced there once it has terminated.
     */
    Thread thread;

    /**
     * Seconds counted by the counter thread; reset to 0 only when connectDevice replaces a
     * terminated counter, and compared against 30 to end the bonding wait.
     */
    int paringSecCount = 0;
    /**
     * Set once isAlreadyConnectedDeviceActive() marks a row; it makes later calls no-ops until
     * resetConnectedVariables clears it.
     */
    boolean isConnectedActive = false;
    boolean isLastConnectedActive = false;
    /**
     * When true, findDevice and syncDevices clear the lists before a new scan. handleOverlay sets
     * it false after placing bonded connected printers at the top, so the first scan keeps them;
     * hideLoader and the connect paths set it true again.
     */
    boolean isConnectedListEmpty = true;
    /**
     * Becomes true after the first BOND_BONDING poll; a later BOND_NONE with this set is taken as
     * pairing having ended without a bond, and connectDevice marks the row disconnected and
     * finishes.
     */
    boolean checkBonding = false;

    private TextView textViewDeviceName;
    private TextView textViewDeviceIdCount;

    /**
     * Row index of the device being connected, reused by the retry dialog and the automatic retry
     * in onMessageReceived.
     */
    int position;
    private RequestPermissionUtil requestPermissionUtil;
    private BluetoothDb bluetoothDb;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Raw devices already taken into the list; ACTION_FOUND skips any device contained here, so
     * each discovered printer is added once per scan.
     */
    private ArrayList<BluetoothDevice> mAvailableBTDeviceList = new ArrayList<>();
    private int deviceCount = 0;
    /**
     * Set after PRINTER_CONNECTED; a later PRINTER_AUTO_CONNECTED then leaves the connecting
     * loader alone.
     */
    private boolean isDeviceAlreadyConnected = false;
    /**
     * Set in onDestroy; the BOND_NONE and BOND_BONDING branches of connectDevice check it so no
     * further 100 ms retries are scheduled after the screen is destroyed.
     */
    private boolean isActivityFinish = false;
    private int REQ_CONN_CAMERA = 7365;
    /**
     * PRINTER_NOT_CONNECTED retries the connection automatically only while this is true, then
     * clears it; later failures show the retry dialog instead.
     */
    private boolean isFristTime = true;
    private boolean isFirstCount = true;
    private ArrayList<FoundBluetooth> localDbList = new ArrayList<>();
    /**
     * Keeps at most one showCustomDialog dialog on screen; cleared when its button is pressed or
     * it is dismissed.
     */
    private boolean isCustomDialogShow = false;
    private boolean isSecondClick = false;
    /**
     * Set by onStop after mReceiver is unregistered so onStart registers it again exactly once.
     */
    private boolean isReceiverStopped = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for firmware broadcasts
     * for the whole life of the screen, including while stopped.
     */
    private ForceUpdateReceiver forceUpdateReceiver = new ForceUpdateReceiver();

    private void showFwDialog() {
        Log.i(TAG, "showFwDialog: FORCE_FIRMWARE_UPDATE_AVAILABLE");
        Intent alertDialogBox = new Intent(FindDeviceActivity.this, ForceFWUpdateActivity.class);
        // NEW_TASK with CLEAR_TOP launches the firmware screen as the front task entry, and finish
        // removes this screen so back does not return to the device list.
        alertDialogBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(alertDialogBox);
        finish();
    }

    /**
     * Handles the two buttons of the UIUtil permission box; request code 101 matches the one used
     * for settings elsewhere in this class.
     */
    private class OnPermissionRationaleClickListener implements UIUtil.AlertDialogPermissionBoxClickInterface {
        /**
         * <p>
         * On permission rationale button click
         * </p>
         *
         * @param buttonClickFlag true opens the app settings, false closes the app
         **/
        @Override
        public void onButtonClicked(boolean buttonClickFlag) {
            if (buttonClickFlag) {
                DeviceManager.openSettings(FindDeviceActivity.this, 101);

            } else {
                // finishAffinity finishes this activity together with every activity below it in
                // the current task that shares its affinity.
                ActivityCompat.finishAffinity(FindDeviceActivity.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stops the background auto-connect scan before this screen starts its own discovery
        // through mReceiver.
        BtAutoConnect.cancelDeviceScanning();
        super.onCreate(savedInstanceState);
        // Points the app-wide context at this screen; onResume sets it again after returning from
        // another screen.
        Global.mGlobalContext = FindDeviceActivity.this;
        Log.d(TAG, "onCreate: Global.printerStatus = " + Global.printerStatus);
        setContentView(R.layout.activity_find_device);
        // initializeView must run first: fontStyle, registerEvent and handleOverlay all
        // dereference the view fields, and handleOverlay adds rows to the adapter created there.
        initializeView();
        fontStyle();
        registerEvent();
        registerBroadcastEvents();
        requestPermissionUtil = new RequestPermissionUtil();
        // This activity is the OnPermissionListener, so the utility's callbacks arrive in
        // onSyncDevices and onGpsSettingCalled, which start the GPS check and the scan.
        requestPermissionUtil.requestPermission(FindDeviceActivity.this, this);
        handleOverlay();
        // Registers this screen as the BaseActivity messenger so printer events reach
        // onMessageReceived; connectDevice registers it again before each attempt.
        super.setPostman(this);


        // autoConnectIntent is held by BaseActivity; stopping that service keeps automatic
        // connection from running while the user chooses a printer here.
        if (autoConnectIntent != null) {
            stopService(autoConnectIntent);
        }

        // These action strings must match what the firmware senders broadcast character for
        // character; ForceUpdateReceiver branches on the same strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("FORCE_FIRMWARE_UPDATE_AVAILABLE");
        filter.addAction("FIRMWARE_UPDATE_AVAIALBLE");
        filter.addAction("FIRMWARE_UPDATED_ALREADY");
        filter.addAction("DISMISS_DIALOG");
        try {
            registerReceiver(forceUpdateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts the seconds spent waiting for pairing to finish
        thread = new Thread() {
            public void run() {
                try {
                    // The loop exits only when sleep is interrupted, so the counter rises by one
                    // roughly every second until then.
                    while (true) {
                        Thread.sleep(1000);
                        paringSecCount++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

    }


    private void registerBroadcastEvents() {
        Log.e(TAG, "registerBroadcastEvents: ");
        // syncDevices later replaces this registration with filters that omit the location action,
        // so PROVIDERS_CHANGED reaches mReceiver only while this registration is the active one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction("android.location.PROVIDERS_CHANGED");
        // mReceiver is registered here and again in syncDevices, and unregistered in onStop.
        // onStart registers it here again after a stop.
        registerReceiver(mReceiver, filter);
    }

    private ArrayList<BluetoothDevice> getAleradyConnectedDeviceList() {
        // Maps each held socket to its remote device, in the iteration order of the socket set.
        ArrayList<BluetoothDevice> alreadyConnectedDevicesList = new ArrayList<>();

        for (BluetoothSocket alreadyConnectedDeviceSocket : BluetoothSocketConfig.getInstance().getConnectedSocketList()) {
            alreadyConnectedDevicesList.add(alreadyConnectedDeviceSocket.getRemoteDevice());

        }
        return alreadyConnectedDevicesList;
    }

    /**
     * Marks the first row whose address matches a held socket as selected and connected, then
     * stops; once isConnectedActive is true the call does nothing until resetConnectedVariables
     * runs.
     */
    private void isAlreadyConnectedDeviceActive() {

        if (!isConnectedActive) {
            ArrayList<BluetoothDevice> alreadyConnectedDevicesList = new ArrayList<>();
            for (BluetoothSocket alreadyConnectedDeviceSocket : BluetoothSocketConfig.getInstance().getConnectedSocketList()) {
                alreadyConnectedDevicesList.add(alreadyConnectedDeviceSocket.getRemoteDevice());
                Log.d(TAG, "isAlreadyConnectedDeviceActive: alreadyConnectedDeviceSocket = " + alreadyConnectedDeviceSocket.getRemoteDevice().getAddress());

                // Inner loop compares by address string against every listed row; the break here
                // only leaves this loop, so the check below ends the outer one.
                for (int i = 0; i < bluetoothDeviceList.size(); i++) {

                    BluetoothDeviceInfo discoverdDevice = bluetoothDeviceList.get(i);
                    Log.d(TAG, "isAlreadyConnectedDeviceActive: discoverdDevice = " + discoverdDevice.getBluetoothDevice().getAddress());
                    if (alreadyConnectedDeviceSocket.getRemoteDevice().getAddress().equals(discoverdDevice.getBluetoothDevice().getAddress())) {
                        discoverdDevice.setSelected(true);
                        discoverdDevice.setConnected(true);
                        isConnectedActive = true;
                        Log.i(TAG, "isLastConnectedDeviceActive: one of connected device is active");
                        break;
                    }
                }

                if (isConnectedActive) {
                    break;
                }
            }

        }
    }

    /**
     * findDevice calls this when it clears the list, so the connected row can be marked again in
     * the new scan.
     */
    private void resetConnectedVariables() {
        isLastConnectedActive = false;
        isConnectedActive = false;
    }

    /**
     * Puts a discovered device at the top as connected when it matches a held socket, is bonded
     * and is not yet listed, returning the new row or null. Example: a found printer with the same
     * address as a held socket, bonded, with an empty list, becomes row 0; the caller's
     * isContainDevice check then finds it and does not append a second row.
     */
    private BluetoothDeviceInfo isAlreadyConnectedDeviceActive(DeviceItem activeBluetoothDevice) {
        ArrayList<BluetoothDevice> alreadyConnectedDevicesList = new ArrayList<>();
        Set<BluetoothSocket> alreadyConnectedSockets = BluetoothSocketConfig.getInstance().getConnectedSocketList();
        Log.d(TAG, "isAlreadyConnectedDeviceActive: size = " + alreadyConnectedSockets.size());
        for (BluetoothSocket alreadyConnectedDeviceSocket : alreadyConnectedSockets) {
            alreadyConnectedDevicesList.add(alreadyConnectedDeviceSocket.getRemoteDevice());
            Log.d(TAG, "isAlreadyConnectedDeviceActive: activeBluetoothDevice = " + activeBluetoothDevice.getAddress() + " alreadyConnectedDevice = " + alreadyConnectedDeviceSocket.getRemoteDevice().getAddress());


            if (activeBluetoothDevice.getDevice().getAddress().equals(alreadyConnectedDeviceSocket.getRemoteDevice().getAddress())
                    && activeBluetoothDevice.getDevice().getBondState() == BluetoothDevice.BOND_BONDED
                    && !isContainDevice(bluetoothDeviceList, activeBluetoothDevice)) {
                // The name is taken from the socket's device rather than the discovery result.
                activeBluetoothDevice.setDeviceName(alreadyConnectedDeviceSocket.getRemoteDevice().getName());
                BluetoothDeviceInfo deviceDetailInfo = new BluetoothDeviceInfo();
                deviceDetailInfo.setBluetoothDevice(activeBluetoothDevice.getDevice());
                deviceDetailInfo.setSelected(true);
                deviceDetailInfo.setConnected(true);
                // Both lists get the device at index 0 so the connected printer stays first on
                // screen and in the raw list.
                bluetoothDeviceList.add(0, deviceDetailInfo);
                mAvailableBTDeviceList.add(0, activeBluetoothDevice.getDevice());
                notifyAdapter();
                Log.i(TAG, "isLastConnectedDeviceActive: LastConnectedDevice is active");
                return deviceDetailInfo;
            }
        }
        return null;
    }


    /**
     * Linear search by address string; returns false for an empty list and stops at the first
     * match.
     */
    public boolean isContainDevice(ArrayList<BluetoothDeviceInfo> bluetoothDeviceList, DeviceItem activeBluetoothDevice) {
        boolean isContain = false;
        for (int i = 0; i < bluetoothDeviceList.size(); i++) {
            if (bluetoothDeviceList.get(i).getBluetoothDevice().getAddress().equals(activeBluetoothDevice.getDevice().getAddress())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Treats the first row of the Bluetooth table as the last connected printer; connectDevice
     * empties the table and inserts only the device it just bonded, so after a connection there is
     * one row.
     */
    private BluetoothDeviceInfo isLastConnectedDeviceActive(DeviceItem discoverdDevice) {
        ArrayList<FoundBluetooth> dbList = bluetoothDb.getAllBluetoothData();
        FoundBluetooth lastConnectedDevice = null;
        if (dbList.size() > 0) {
            lastConnectedDevice = dbList.get(0);
        }

        // The match needs both the same address and a completed bond; unlike the overload above,
        // this does not check whether the device is already listed.
        if (lastConnectedDevice != null
                && lastConnectedDevice.getBluetoothMacAdd().equals(discoverdDevice.getDevice().getAddress())
                && discoverdDevice.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            // The saved name replaces the discovered name on the DeviceItem.
            discoverdDevice.setDeviceName(lastConnectedDevice.getBluetoothName());
            BluetoothDeviceInfo deviceDetailInfo = new BluetoothDeviceInfo();
            deviceDetailInfo.setBluetoothDevice(discoverdDevice.getDevice());
            deviceDetailInfo.setSelected(true);
            deviceDetailInfo.setConnected(true);
            bluetoothDeviceList.add(0, deviceDetailInfo);
            mAvailableBTDeviceList.add(0, discoverdDevice.getDevice());
            Log.i(TAG, "isLastConnectedDeviceActive: LastConnectedDevice is active");
            isLastConnectedActive = true;
            return deviceDetailInfo;
        }

        return null;
    }


    /**
     * Rebuilds devices from the held sockets and fills the single connected-device row; with
     * several sockets the loop writes the row once per device, so the last one in iteration order
     * is what remains shown.
     */
    private void getBlueToothConnectedDevice() {
        devices.clear();
        bluetoothConnectedDeviceList.clear();
        Set<BluetoothSocket> bluetoothSocketSet = BluetoothSocketConfig.getInstance().getConnectedSocketList();
        if (bluetoothSocketSet.size() > 0) {

            for (BluetoothSocket bluetoothSocket : bluetoothSocketSet) {
                BluetoothDevice device = bluetoothSocket.getRemoteDevice();
                devices.add(device);
            }

            if (devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    BluetoothDevice device = devices.get(i);
                    Log.d(TAG, "getBlueToothConnectedDevice: name = " + device.getName() + " address = " + device.getAddress());
                    // Adding the device here makes later ACTION_FOUND events skip it, so a
                    // connected printer is not listed twice.
                    if (!mAvailableBTDeviceList.contains(device)) {
                        mAvailableBTDeviceList.add(device);
                    }
                    linearConnectedDeviceRow.setVisibility(View.VISIBLE);
                    linearLayoutConnectedDevice.setBackground(getResources().getDrawable(R.drawable.drawable_album_selected));
                    linearLayoutBTConnected.setVisibility(View.VISIBLE);
                    textViewDeviceName.setText(device.getName());
                    // Only the tail of the address is shown, through getEncryptedMacAddress.
                    textViewDeviceIdCount.setText(getEncryptedMacAddress(device.getAddress()));
                }
            }
        } else {
            linearConnectedDeviceRow.setVisibility(View.GONE);
            linearLayoutBTConnected.setVisibility(View.GONE);
        }
        // The header count here is the number of held sockets, e.g. 2 sockets gives "2 " plus the
        // deviceFound text and hides the connection alert; 0 leaves the alert visible.
        deviceCount = bluetoothSocketSet.size();
        if (deviceCount > 0) {
            textViewSearch.setText(deviceCount + " " + getString(R.string.deviceFound));
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
        } else {
            textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        }

    }

    // Keeps only the last characters of the MAC address for display
    private String getEncryptedMacAddress(String macAddress) {
        StringBuilder builder = new StringBuilder();
        char[] macAddCharArray = macAddress.toCharArray();
        for (int i = 0; i < macAddCharArray.length; i++) {
            char c = macAddCharArray[i];
            // Keeps indices greater than length minus 6, i.e. the last five characters. Example:
            // "AA:BB:CC:DD:EE:FF" has length 17, so indices 12 to 16 are kept and the result is
            // "EE:FF". An empty string gives "", and a string of five or fewer characters is
            // returned whole.
            if (i > macAddCharArray.length - 6) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private void findDevice(String calledBy) {
        // The permission utility decides whether scanning can start and reports back through
        // onSyncDevices or onGpsSettingCalled.
        requestPermissionUtil.findDevice(this);
        // Rows are cleared only when isConnectedListEmpty is true, so the connected printers
        // placed by handleOverlay survive the first scan.
        if (isConnectedListEmpty) {
            bluetoothDeviceList.clear();
            resetConnectedVariables();
            notifyAdapter();
        }
    }

    private void registerEvent() {
        // The overlay, Next button and cancel icon are handled by the switch in onClick.
        relative_find_device_overlay.setOnClickListener(this);
        button_next.setOnClickListener(this);
        imageViewCancel.setOnClickListener(this);
        linearConnectedDeviceRow.setOnClickListener(this);
    }

    private void notifyAdapter() {
        // The adapter is null until initializeView runs; the header text is refreshed either way.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        notifyCount();
    }

    private void checkGpsSetting(boolean isCalledFromSettingActivity) {
        GpsUtils gpsUtils = new GpsUtils(this);
        // The listener only acts when GPS ends up enabled: it refreshes bluetoothAdapter and
        // starts syncDevices; when GPS stays off nothing is scanned from here.
        gpsUtils.turnGPSOn(isCalledFromSettingActivity, new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                if (isGPSEnable) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    syncDevices();
                }
            }
        });
    }

    /**
     * Runs on the main thread for every registered action; the outer try catches any exception
     * from one broadcast so it cannot stop the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public static final String TAG = "mReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // BluetoothAdapter.ACTION_STATE_CHANGED:- When the Bluetooth state (on or off) has changed.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Missing state defaults to ERROR, which matches neither branch; turning
                    // Bluetooth on starts a new scan, turning it off only logs.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "onReceive: State: ON");
                        findDevice("");
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        Log.d(TAG, "onReceive: State: OFF");
                    }
                    // BluetoothAdapter.ACTION_DISCOVERY_STARTED:- When the device is start Discovery Scanning.
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Log.w(TAG, "onReceive: ACTION_DISCOVERY_STARTED");
                    // Snapshot of the stored devices taken each time discovery starts.
                    localDbList = bluetoothDb.getAllBluetoothData();

                    // BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:- Action Connection Changed.
                } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    Log.d(TAG, "onReceive: ACTION_CONNECTION_STATE_CHANGED");

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // hideLoader also sets isConnectedListEmpty true, so the next scan starts from
                    // an empty list; the Next button becomes visible to allow a rescan.
                    hideLoader();
                    Log.w(TAG, "onReceive: ACTION_DISCOVERY_FINISHED");
                    button_next.setVisibility(View.VISIBLE);
                    notifyAdapter();

                    // BluetoothDevice.ACTION_ACL_CONNECTED:- A Remote Device Has Been Connected.
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    Log.d(TAG, "onReceive: ACTION_ACL_CONNECTED");

                    // BluetoothDevice.ACTION_FOUND:- When The Device Is Start Found.
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    try {
                        final BluetoothDevice discoverdDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        Log.d(TAG, "onReceive: ACTION_FOUND: " + discoverdDevice.getName());

                        BluetoothClass btClass = discoverdDevice.getBluetoothClass();
                        // Only devices of the imaging major class are considered; any other class
                        // is ignored without a log of its name.
                        if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                            Log.d(TAG, "onReceive: Imaging Device: ");
                            try {
                                if (discoverdDevice.getName() != null && !discoverdDevice.getName().trim().isEmpty()) {
                                    // Updated for every named imaging device, including ones the
                                    // name filter below then rejects.
                                    AppConstant.DEVICE_NAME = discoverdDevice.getName();
                                    // Accepts only unseen devices whose name contains the
                                    // R.string.zip text.
                                    if (!mAvailableBTDeviceList.contains(discoverdDevice) && discoverdDevice.getName().contains(getString(R.string.zip))) {
                                        int state = discoverdDevice.getBondState();
                                        // The DeviceItem status text is "Connected" for a bonded
                                        // device and "Disconnected" for any other bond state.
                                        String condition = "Connected";

                                        if (state != BluetoothDevice.BOND_BONDED) {
                                            condition = "Disconnected";
                                        }
                                        Log.d(TAG, "onReceive: Device state = " + state + " status = " + condition);

                                        DeviceItem deviceItem = new DeviceItem(discoverdDevice.getName(), discoverdDevice.getAddress(), condition, discoverdDevice);

                                        // May insert the device at the top as connected; the
                                        // containment check below then stops it from being
                                        // appended again.
                                        isAlreadyConnectedDeviceActive(deviceItem);


                                        // Otherwise the device is appended at the end as neither
                                        // selected nor connected.
                                        if (!isContainDevice(bluetoothDeviceList, deviceItem)) {
                                            BluetoothDeviceInfo deviceDetailInfo = new BluetoothDeviceInfo();
                                            deviceDetailInfo.setBluetoothDevice(discoverdDevice);
                                            deviceDetailInfo.setSelected(false);
                                            deviceDetailInfo.setConnected(false);
                                            bluetoothDeviceList.add(deviceDetailInfo);
                                            mAvailableBTDeviceList.add(discoverdDevice);
                                            notifyAdapter();

                                        }
                                        // The scan loader is hidden as soon as the first matching
                                        // printer is accepted, not only when discovery finishes.
                                        hideLoader();
                                        Log.e(TAG, "onReceive: FOUND: before calling check for other connected devices: isLastConnectedActive = " + isLastConnectedActive);

                                    }

                                } else {
                                    Log.e(TAG, "onReceive: " + discoverdDevice.getAddress() + " has not name");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onReceive: on device found" + e);
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "onReceive: ACTION_FOUND error :" + e);
                    }


                } else if (intent.getAction().equals("GET_ACCESSARY_INFO_RESPONSE")) {
                    Log.i(TAG, "onReceive: GET_ACCESSOY_INFO_RESPONSE");
                    // The byte array is stripped to its payload by Bytes.getPayloadBytes and
                    // parsed into AccessoryInfo, which is only logged here.
                    byte[] bytes = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                    Log.i(TAG, "onReceive: bytes = " + bytes);
                    AccessoryInfo accessoryInfo = new AccessoryInfo(Bytes.getPayloadBytes(bytes));
                    Log.i(TAG, "onReceive: accessoryInfo = " + accessoryInfo.toString());
                } else if (action.equals("ALERT_DEVICE_DISCONNECTED")) {
                    // A disconnect alert is logged with its address; the list is left as it is.
                    Log.i(TAG, "onReceive: Device disconnected! remove the device from list");
                    Log.d(TAG, "onReceive: remvove device = " + intent.getStringExtra("device_address"));
                } else if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                    // Discovery is cancelled before deciding whether to rescan; with GPS on the
                    // scan restarts, otherwise the header shows the no-device text.
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    if (GpsUtils.checkGpsState(FindDeviceActivity.this)) {
                        findDevice("");
                    } else {
                        textViewSearch.setText(getString(R.string.noDeviceFound));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a fresh discovery: shows the scan loader, clears the lists when isConnectedListEmpty
     * is true, makes sure the adapter exists and is on, re-registers mReceiver and calls
     * startDiscovery. Results then arrive as ACTION_FOUND and ACTION_DISCOVERY_FINISHED
     * broadcasts.
     */
    private void syncDevices() {
        showLoader(true);
        if (isConnectedListEmpty) {
            mAvailableBTDeviceList.clear();
            bluetoothDeviceList.clear();
            textViewSearch.setText(R.string.searching);
            Log.d(TAG, "syncDevices: Searching For Printers");
        }

        textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter = mBluetoothAdapter;
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(FindDeviceActivity.this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            hideLoader();
            return;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable returns before the radio is on; the STATE_ON broadcast then reaches
                // mReceiver, which calls findDevice again.
                mBluetoothAdapter.enable();
            }
        }

        try {
            if (mReceiver != null) {
                // Unregistering first keeps the receiver from being registered on top of the
                // registration made by registerBroadcastEvents; the exception when it was not
                // registered is swallowed.
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
        IntentFilter accessoryInfoFilter = new IntentFilter("GET_ACCESSARY_INFO_RESPONSE");
        // The same receiver object also receives the accessory-info responses and the
        // device-disconnected alerts.
        registerReceiver(mReceiver, accessoryInfoFilter);
        IntentFilter filter1 = new IntentFilter("ALERT_DEVICE_DISCONNECTED");
        registerReceiver(mReceiver, filter1);
        bluetoothAdapter.startDiscovery();
    }


    private void startDiscovery() {
        Log.d(TAG, "startDiscovery: start : bluetoothAdapter.isDiscovering() " + bluetoothAdapter.isDiscovering());

        // When no scan is running this asks the user to make the phone discoverable through
        // ACTION_REQUEST_DISCOVERABLE, which is a visibility request rather than a scan.
        if (!bluetoothAdapter.isDiscovering()) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 21);
            startActivity(discoverableIntent);
        }
        Log.d(TAG, "startDiscovery: end: bluetoothAdapter.isDiscovering() = " + bluetoothAdapter.isDiscovering());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isActivityFinish stops the pending connectDevice retries and the interrupt ends the
        // pairing counter; mReceiver was already unregistered in onStop, which runs before
        // onDestroy.
        isConnectedListEmpty = true;

        Log.d(TAG, "onDestroy: BaseActivity.autoConnectIntent = " + autoConnectIntent);
        isActivityFinish = true;
        thread.interrupt();
        if (forceUpdateReceiver != null) {
            unregisterReceiver(forceUpdateReceiver);
        }
    }

    private void fontStyle() {
        // createFromAsset throws if either font file is missing from assets; the bold face is used
        // for the title and the overlay heading, the regular face for the rest.
        Typeface unCodeMedium = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface unCodeBook = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        textViewFindYourDevice.setTypeface(unCodeMedium);
        textViewSearch.setTypeface(unCodeBook);
        button_next.setTypeface(unCodeBook);
        textViewBluetoothConnectionAlert.setTypeface(unCodeBook);
        textViewOverlayBluetoothOn.setTypeface(unCodeMedium);
        textViewOverlayBluetoothSettingMessage.setTypeface(unCodeBook);
    }

    private void initializeView() {

        imageViewCancel = (ImageView) findViewById(R.id.imageViewCancel);
        textViewFindYourDevice = (TextView) findViewById(R.id.textViewFindYourDevice);
        textViewBluetoothConnectionAlert = (TextView) findViewById(R.id.textViewBluetoothConnectionAlert);
        textViewSearch = (TextView) findViewById(R.id.textViewSearch);
        textViewOverlayBluetoothOn = (TextView) findViewById(R.id.textViewOverlayBluetoothOn);
        textViewOverlayBluetoothSettingMessage = (TextView) findViewById(R.id.textViewOverlayBluetoothSettingMessage);
        textViewDeviceName = (TextView) findViewById(R.id.textViewDeviceName);
        textViewDeviceIdCount = (TextView) findViewById(R.id.textViewDeviceIdCount);
        button_next = (Button) findViewById(R.id.button_next);
        recyclerViewDeviceList = (RecyclerView) findViewById(R.id.recyclerViewDeviceList);
        linearConnectedDeviceRow = (LinearLayout) findViewById(R.id.linearConnectedDeviceRow);
        linearLayoutConnectedDevice = (LinearLayout) findViewById(R.id.linearLayoutAlbum);
        linearLayoutBTConnected = (LinearLayout) findViewById(R.id.linearLayoutConnected);
        relative_find_device_overlay = (RelativeLayout) findViewById(R.id.relative_find_device_overlay);

        // The adapter is bound to bluetoothDeviceList here, and bluetoothDb is created here
        // because mReceiver and isLastConnectedDeviceActive read it.
        adapter = new FindDeviceAdapter(FindDeviceActivity.this, bluetoothDeviceList, this);
        recyclerViewDeviceList.setLayoutManager(new LinearLayoutManager(FindDeviceActivity.this));
        recyclerViewDeviceList.setAdapter(adapter);
        bluetoothDb = new BluetoothDb(FindDeviceActivity.this);
    }


    /**
     * <p>
     * Hides the overlay and starts searching for devices.
     * </p>
     **/
    private void showOverlay() {
        relative_find_device_overlay.setVisibility(View.GONE);
        // Persisting this flag makes handleOverlay skip the overlay on every later launch.
        SharePreference.putBoolean(FindDeviceActivity.this, "find_device_overlay", true);
        textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        findDevice("overlay");
    }


    /**
     * Without the saved overlay flag the overlay is shown and nothing is listed until it is
     * tapped. With it, each bonded held socket is inserted at index 0 as selected and connected;
     * e.g. sockets A then B give the list [B, A]. isConnectedListEmpty false keeps these rows
     * through the first scan and isAlertDialogShowing true suppresses the scan loader.
     */
    private void handleOverlay() {
        linearConnectedDeviceRow.setVisibility(View.GONE);
        if (SharePreference.getBoolean(FindDeviceActivity.this, "find_device_overlay")) {
            relative_find_device_overlay.setVisibility(View.GONE);
            Set<BluetoothSocket> bluetoothSocketSet = BluetoothSocketConfig.getInstance().getConnectedSocketList();
            Log.d(TAG, "handleOverlay: bluetoothSocketSet = " + bluetoothSocketSet);
            Log.d(TAG, "handleOverlay: bluetoothSocketSet size = " + bluetoothSocketSet.size());
            if (BluetoothSocketConfig.getInstance().getConnectedSocketList().size() > 0) {
                for (BluetoothSocket bluetoothSocket : BluetoothSocketConfig.getInstance().getConnectedSocketList()) {
                    try {
                        BluetoothDevice bluetoothDevice = bluetoothSocket.getRemoteDevice();
                        Log.d(TAG, "handleOverlay: connectedDevice state = " + bluetoothDevice.getBondState());
                        // Only sockets whose device is still bonded are listed; an exception for
                        // one socket is printed and the loop continues with the next.
                        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            isAlertDialogShowing = true;
                            isConnectedListEmpty = false;
                            BluetoothDeviceInfo deviceDetailInfo = new BluetoothDeviceInfo();

                            deviceDetailInfo.setBluetoothDevice(bluetoothSocket.getRemoteDevice());
                            deviceDetailInfo.setSelected(true);
                            deviceDetailInfo.setConnected(true);
                            bluetoothDeviceList.add(0, deviceDetailInfo);
                            mAvailableBTDeviceList.add(0, bluetoothSocket.getRemoteDevice());
                            Log.d(TAG, "handleOverlay: bluetoothDeviceList.size " + bluetoothDeviceList.size());
                            Log.d(TAG, "handleOverlay: mAvailableBTDeviceList.size " + mAvailableBTDeviceList.size());
                            notifyAdapter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            relative_find_device_overlay.setVisibility(View.VISIBLE);
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: ");
        // bluetoothAdapter is null on the first start until checkGpsSetting or syncDevices sets
        // it, so the service is only started on later starts with Bluetooth on and no session
        // running.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (!BluetoothConnController.isSessionStarted)
                startBluetoothService();
        }
        // Re-registers mReceiver after onStop removed it, using the location-aware filter from
        // registerBroadcastEvents.
        if (isReceiverStopped) {
            isReceiverStopped = false;
            registerBroadcastEvents();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirstCount = true;
        Log.i(TAG, "onStop: ");
        try {
            if (mReceiver != null) {
                // The receiver is removed while the screen is not visible; isReceiverStopped tells
                // onStart to register it again.
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isReceiverStopped = true;
        // Dismisses the adapter's dialog so it is not left showing over a stopped screen.
        if (adapter.alertDialog != null) {
            adapter.alertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageViewCancel:
                // Cancel clears PRINT_CMD_ISSUED, as back does, and plays the backward slide
                // animation for the exit.
                finish();
                SharePreference.putBoolean(FindDeviceActivity.this, "PRINT_CMD_ISSUED", false);
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
            case R.id.button_next:
                // Resetting both flags lets the scan loader show again and makes findDevice clear
                // the list before rescanning.
                isAlertDialogShowing = false;
                isConnectedListEmpty = true;
                findDevice("");
                break;
            case R.id.relative_find_device_overlay:
                showOverlay();
                break;
        }
    }

    public void restartBT() {
        // If Bluetooth is off it is turned on; if it is on it is turned off and straight back on.
        // Both calls return before the state change completes.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
            Log.i(TAG, "FindDeviceActivity:- BT is ON ");
        } else {
            BluetoothAdapter.getDefaultAdapter().disable();
            Log.i(TAG, "FindDeviceActivity:- BT is OFF ");
            BluetoothAdapter.getDefaultAdapter().enable();
            Log.i(TAG, "FindDeviceActivity:- BT is ON ");
        }
    }

    private boolean checkAndRequestPermissions() {
        // Until IS_LOCATION_SETTING_DIALOG_SHOWN is set, a denied permission gets the explanatory
        // dialog first; once set, the system request is made directly. Returns false until the
        // permission is granted.
        boolean isLocationSettingDialogShow = SharePreference.getBoolean(FindDeviceActivity.this, "IS_LOCATION_SETTING_DIALOG_SHOWN");
        int coarse = ContextCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarse != PackageManager.PERMISSION_GRANTED) {
            if (!isLocationSettingDialogShow) {
                showPermissionAlertDialog();
            } else {
                ActivityCompat.requestPermissions(FindDeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
            }

            return false;
        }

        return true;
    }

    private boolean checkAndRequestPermissions(String callBy) {
        boolean isLocationSettingDialogShow = SharePreference.getBoolean(FindDeviceActivity.this, "IS_LOCATION_SETTING_DIALOG_SHOWN");
        int coarse = ContextCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarse != PackageManager.PERMISSION_GRANTED) {
            if (!isLocationSettingDialogShow) {
                // Any caller other than "overlay" clears IS_BT_ACCESS before asking again.
                if (!callBy.equals("overlay")) {
                    SharePreference.putBoolean(FindDeviceActivity.this, "IS_BT_ACCESS", false);
                }
                if (callBy.equals("overlay")) {
                    showPermissionAlertDialog();
                } else {
                    int permissionFindDevice = ContextCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionFindDevice == PackageManager.PERMISSION_DENIED) {
                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

                        // shouldShowRequestPermissionRationale is false both before the first
                        // request and after the user chose not to be asked again; in that case the
                        // app settings are opened with request code 101.
                        if (!shouldShowRationale) {
                            DeviceManager.openSettings(FindDeviceActivity.this, 101);
                        } else {
                            showPermissionAlertDialog();
                        }
                    } else {
                        showPermissionAlertDialog();
                    }
                }
            } else {
                ActivityCompat.requestPermissions(FindDeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
            }

            return false;
        } else {
            // Once the permission is granted IS_BT_ACCESS is set to true.
            if (!SharePreference.getBoolean(FindDeviceActivity.this, "IS_BT_ACCESS")) {
                SharePreference.putBoolean(FindDeviceActivity.this, "IS_BT_ACCESS", true);
            }
        }

        return true;
    }

    private void showPermissionAlertDialog() {
        // IS_LOCATION_MSG_NEED_CHANGE chooses between the two location messages.
        Boolean isAlertMsgChanged = SharePreference.getBoolean(FindDeviceActivity.this, "IS_LOCATION_MSG_NEED_CHANGE");
        String msg;
        if (!isAlertMsgChanged) {
            msg = getString(R.string.location_permissionOne);
        } else {
            msg = getString(R.string.location_permissionTwo);
        }
        showDialogOK(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Pressing OK also hides the overlay and saves its flag before the system
                        // permission request.
                        relative_find_device_overlay.setVisibility(View.GONE);
                        SharePreference.putBoolean(FindDeviceActivity.this, "find_device_overlay", true);
                        ActivityCompat.requestPermissions(FindDeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
                        break;

                }
            }
        });
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Not cancelable, so only the OK button closes it.
        final AlertDialog alertDialog = new AlertDialog.Builder(FindDeviceActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setCancelable(false)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button is coloured in the show listener because AlertDialog.getButton
                // returns null until the dialog has been shown.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // An empty result array, which the platform sends when the request is interrupted,
                // is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granting permission goes on to the GPS check, which starts syncDevices when
                    // GPS is on.
                    checkGpsSetting(false);
                } else {
                    isPermissionDenied = true;
                    // isPermissionDeniedCount counts denials during this activity instance only.
                    isPermissionDeniedCount++;

                    int coarse = ContextCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (coarse == PackageManager.PERMISSION_DENIED) {
                        SharePreference.putBoolean(FindDeviceActivity.this, "IS_BT_ACCESS", false);
                        // With location denied no discovery is started; bonded printers are listed
                        // from getPairedDeviceList instead, then OpenSettingActivity is opened.
                        getPairedDeviceList();
                        if (!checkRequestPermission() && isPermissionDeniedCount > 2) {
                            openSettingActivity();
                        } else {
                            openSettingActivity();
                        }


                    }
                }
                break;

        }
    }

    private boolean checkRequestPermission() {
        int accessPermission = ActivityCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        return accessPermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isPermissionDenied = false;
    private int isPermissionDeniedCount = 0;

    private void getPairedDeviceList() {
        bluetoothDeviceList.clear();
        // Lists bonded printers without scanning: each must be of the imaging class and have a
        // name containing the R.string.zip text, and duplicates by address are skipped. The list
        // is cleared first, and the adapter is only notified when at least one bonded device
        // exists.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {

                BluetoothClass btClass = device.getBluetoothClass();
                if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    Log.i(TAG, "onReceive: Imaging Device: ");
                    if (!device.getName().equals("") && device.getName().contains(getString(R.string.zip))) {
                        if (!isContainDevice(bluetoothDeviceList, new DeviceItem(device.getName(), device.getAddress(), "", device))) {

                            BluetoothDeviceInfo deviceDetailInfo = new BluetoothDeviceInfo();

                            deviceDetailInfo.setBluetoothDevice(device);

                            String macAdd = device.getAddress();
                            if (!AppUtil.isStringEmpty(macAdd)) {
                                macAdd = macAdd.replace(":", "");
                            }

                            bluetoothDeviceList.add(deviceDetailInfo);
                        }
                    }
                }

            }
            notifyAdapter();
            Log.i(TAG, "Paired Number of Devices : " + pairedDevices.size());
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
    }

    private void openSettingActivity() {
        // Request code 222 is matched in onActivityResult; the extra tells OpenSettingActivity
        // which permission to explain.
        Intent openSettingIntent = new Intent(FindDeviceActivity.this, OpenSettingActivity.class);
        openSettingIntent.putExtra("PERMISSION_TYPE", "location");
        startActivityForResult(openSettingIntent, 222);
    }


    /**
     * <p>
     * Will show the  loader using FragmentDialog .
     * </p>
     **/
    public void showLoader(boolean isCancelable) {
        try {
            Log.d(TAG, "showLoader: isAlertDialogShowing = " + isAlertDialogShowing);
            // Shows nothing while the flag is already true; the argument is passed to LoaderDialog
            // under "isCancelable". Exceptions from show, such as showing after the activity state
            // was saved, are printed and ignored.
            if (!isAlertDialogShowing) {
                applicationAlertDialog = new LoaderDialog();
                isAlertDialogShowing = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCancelable", isCancelable);
                applicationAlertDialog.setArguments(bundle);
                applicationAlertDialog.show(getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * Will close the  loader.
     * </p>
     **/
    public void hideLoader() {
        Log.d(TAG, "hideLoader: applicationAlertDialog = " + applicationAlertDialog);
        // Besides dismissing, this sets isConnectedListEmpty true, so the next scan clears the
        // list. Nothing happens if the scan loader was never shown.
        if (applicationAlertDialog != null) {
            isAlertDialogShowing = false;
            isConnectedListEmpty = true;
            applicationAlertDialog.dismiss();
        }

    }


    public void showConnectingLoader(boolean isCancelable) {
        Log.d(TAG, "showLoader: isAlertDialogShowing = " + isAlertDialogShowing);
        // Unlike showLoader this ignores isAlertDialogShowing and always creates a new dialog,
        // overwriting connectingLoader, so only the latest one can be closed by
        // hideConnectingLoader.
        connectingLoader = new LoaderDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCancelable", isCancelable);
        connectingLoader.setArguments(bundle);
        connectingLoader.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * <p>
     * Will close the connecting loader.
     * </p>
     **/
    public void hideConnectingLoader() {
        try {
            // Also resets isAlertDialogShowing and isConnectedListEmpty; exceptions from dismiss
            // are swallowed.
            if (connectingLoader != null) {
                isAlertDialogShowing = false;
                isConnectedListEmpty = true;
                connectingLoader.dismiss();
            }
        } catch (Exception e) {

        }

    }

    public void notifyAlreadyConnected() {
        // Returns RESULT_OK without data, unlike the PRINTER_CONNECTED path, which adds
        // device_address.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class DeviceConnectionAsyncTask extends AsyncTask<BluetoothDevice, Void, Void> {

        int position;

        public DeviceConnectionAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(BluetoothDevice... device) {
            try {
                // Only an unbonded device is paired; a device that is bonding or bonded goes
                // straight to connectDevice.
                if (device[0].getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d(TAG, "DeviceConnection onItemClick: PAiring Device");
                    BluetoothConn.pairDevice(device[0]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // deviceAddress is kept for the retry dialog, the automatic retry in onMessageReceived
            // and the result intent.
            deviceAddress = device[0].getAddress();
            connectDevice(device[0].getAddress(), position);

            return null;
        }
    }

    private String deviceAddress = "";

    @Override
    public void ConnectivityDeviceInfo(final BluetoothDevice device, int position) {
        // Order matters: the row position is stored and the loader shown before the task starts,
        // and discovery and the auto-connect scan are cancelled so they are not running while the
        // connection is made.
        this.position = position;
        Log.d(TAG, "ConnectivityDeviceInfo: Connecting....");
        showConnectingLoader(true);
        if (bluetoothAdapter != null)
            bluetoothAdapter.cancelDiscovery();
        BtAutoConnect.cancelDeviceScanning();
        adapter.setSelected(position);
        DeviceConnectionAsyncTask connectionAsyncTask = new DeviceConnectionAsyncTask(position);
        connectionAsyncTask.execute(device);


    }

    public void connectDevice(final String devAddr, final int position) {
        // Polls the bond state until it settles. BOND_NONE before any bonding is re-checked every
        // 100 ms; BOND_NONE after bonding was seen ends the screen. BOND_BONDING starts the
        // counter and re-checks every 100 ms. BOND_BONDED records the device and broadcasts
        // CONNECT_REQUEST_ACTION, and the result returns through onMessageReceived.
        setPostman(this);
        // A null or empty address goes to the else at the end, which resets isConnectedListEmpty
        // and finishes.
        if (devAddr != null && !devAddr.equals("")) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                // getRemoteDevice throws for an address that is not a valid Bluetooth address; the
                // outer catch then stops the counter and finishes.
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(devAddr);
                Log.d(TAG, "connectDevice: deviceState = " + device.getBondState());
                if (device.getBondState() == (BluetoothDevice.BOND_NONE) && !isActivityFinish) {
                    Log.d(TAG, "ConnectDevice: BOND_NONE " + device.getBondState());
                    // checkBonding true means a bond was in progress earlier and has now gone back
                    // to none, so the row is marked disconnected and the screen closes.
                    if (checkBonding) {
                        isConnectedListEmpty = true;
                        adapter.setDisconnected(position);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without that history the state is checked again after 100 ms,
                                // repeating until it changes or isActivityFinish is set.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectDevice(devAddr, position);
                                    }
                                }, 100L);
                            }
                        });

                    }
                } else if (device.getBondState() == (BluetoothDevice.BOND_BONDING) && !isActivityFinish) {
                    Log.d(TAG, "ConnectDevice: BOND_BONDING " + device.getBondState());
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!thread.isAlive()) {
                                            // A counter that has ended (a retry, a later bond)
                                            // cannot start again: a new one runs its count from 0.
                                            if (thread.getState() == Thread.State.TERMINATED) {
                                                thread = new Thread(thread);
                                                paringSecCount = 0;
                                            }
                                            thread.start();
                                        }
                                        // Keep retrying while pairing takes no more than 30 seconds
                                        if (thread.isAlive() && paringSecCount <= 30) {
                                            connectDevice(devAddr, position);
                                            // Set after the next check is scheduled; that check
                                            // runs 100 ms later, so it sees the flag. Example:
                                            // with the counter at 31 the else branch runs, stops
                                            // the counter and shows the Retry dialog.
                                            checkBonding = true;
                                        } else {
                                            if (thread.isAlive()) {
                                                thread.interrupt();
                                            }
                                            Log.d(TAG, "FindDeviceActivity :- Paring popup not shown");
                                            showCustomDialog("Something Problem with BT Please click on Retry Button", "Retry Connection", "Retry", false);
                                        }

                                    }
                                }, 100L);
                            }
                        });
                    } catch (Exception e) {
                        if (thread.isAlive()) {
                            thread.interrupt();
                        }
                    }

                } else if (device.getBondState() == (BluetoothDevice.BOND_BONDED)) {
                    // Bonding finished, so the counter is stopped before the connect request.
                    if (thread.isAlive()) {
                        thread.interrupt();
                    }
                    runOnUiThread(new Runnable() {
                        String deviceAddr = devAddr;

                        @Override
                        public void run() {
                            // The BluetoothConn statics keep the colon form of the address and the
                            // device name.
                            BluetoothConn.MainConnectedBluetoothDeviceAddress = deviceAddr;
                            BluetoothConn.MainConnectedBluetoothDeviceName = device.getName();

                            if (!AppUtil.isStringEmpty(deviceAddr)) {
                                // Global.macAddressToMap gets the address without colons, e.g.
                                // "00:11:22:33:44:55" becomes "001122334455".
                                deviceAddr = deviceAddr.replace(":", "");

                                Global.macAddressToMap = deviceAddr;
                            }


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (bluetoothDb != null) {
                                            // Emptying the table before inserting leaves this
                                            // device as row 0, which isLastConnectedDeviceActive
                                            // reads as the last connected printer.
                                            bluetoothDb.deleteAll();
                                            bluetoothDb.insertBluetoothDevice(device.getAddress(), device.getName());
                                        }
                                        Log.d(TAG, "run: make a connect request");
                                        Intent broadcast = new Intent("CONNECT_REQUEST_ACTION");
                                        // The broadcast carries the address in colon form under
                                        // device_address; the outcome comes back as a printer code
                                        // in onMessageReceived.
                                        broadcast.putExtra("device_address", devAddr);
                                        sendBroadcast(broadcast);
                                    } catch (Exception e) {
                                        Log.d(TAG, "ConnectDevice Unable to connect");
                                        // On failure the list is rescanned, the row is marked
                                        // disconnected and a toast is shown.
                                        findDevice("");
                                        isConnectedListEmpty = true;
                                        adapter.setDisconnected(position);
                                        Toast.makeText(FindDeviceActivity.this, "Unable to connect", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 100L);
                        }

                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (thread.isAlive()) {
                    thread.interrupt();
                }
                isConnectedListEmpty = true;
                finish();
            }
            Log.d(TAG, "ConnectDevice: onCreate: got deviceAddress" + devAddr);
        } else {
            isConnectedListEmpty = true;
            finish();
        }
    }

    public void updateLastSelectedPosition(int position) {
        // Clears both flags of the row and redraws the list; position must be a valid index of
        // bluetoothDeviceList, or ArrayList.get throws.
        bluetoothDeviceList.get(position).setSelected(false);
        bluetoothDeviceList.get(position).setConnected(false);
        adapter.notifyDataSetChanged();

    }

    private void notifyCount() {
        if (bluetoothDeviceList.size() > 0) {
            // The header is built from the row count, e.g. 3 rows give "3 " plus the deviceFound
            // text and hide the connection alert; 0 rows show the no-device text and the alert.
            textViewSearch.setText(bluetoothDeviceList.size() + " " + getString(R.string.deviceFound));
            textViewBluetoothConnectionAlert.setVisibility(View.GONE);
        } else {
            textViewSearch.setText(getString(R.string.noDeviceFound));
            textViewBluetoothConnectionAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code from openSettingActivity; success goes on to the GPS check and
        // scan, anything else shows the permission utility's dialog.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                checkGpsSetting(false);
            } else {
                requestPermissionUtil.showCustomDialog();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Global.mGlobalContext = FindDeviceActivity.this;
        // Once the overlay has been passed, a permission granted elsewhere while this screen was
        // away is recorded as IS_BT_ACCESS true.
        if (SharePreference.getBoolean(FindDeviceActivity.this, "find_device_overlay")) {
            if (ContextCompat.checkSelfPermission(FindDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!SharePreference.getBoolean(FindDeviceActivity.this, "IS_BT_ACCESS"))
                    SharePreference.putBoolean(FindDeviceActivity.this, "IS_BT_ACCESS", true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back clears PRINT_CMD_ISSUED in the same way as the cancel icon.
        SharePreference.putBoolean(FindDeviceActivity.this, "PRINT_CMD_ISSUED", false);
    }

    @SuppressLint("SetTextI18n")
    public void showCustomDialog(String eventText, String headingText, String btnText, Boolean isActive) {

        // Only one dialog is shown at a time and opening it stops the pairing counter. With
        // isActive false the button retries connectDevice with the stored deviceAddress and
        // position; with isActive true it closes the dialog and finishes. Callers use false for
        // the bonding timeout and the second communication error, and true for a failed
        // connection.
        if (!isCustomDialogShow) {
            isCustomDialogShow = true;
            Log.i(TAG, "showCustomDialog: errorCode Context ");
            if (thread.isAlive()) {
                thread.interrupt();
            }
            final Dialog dialog = new Dialog(FindDeviceActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.print_alert_dialog);
            dialog.setCancelable(false);
            dialog.show();
            TextView mOk = dialog.findViewById(R.id.textViewOk);
            TextView tvHeading = dialog.findViewById(R.id.textViewTitle);
            TextView tvEventName = dialog.findViewById(R.id.textViewMsg);
            tvHeading.setText(headingText);
            tvEventName.setText(eventText);
            mOk.setText(btnText);
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCustomDialogShow = false;
                    if (!isActive) {
                        connectDevice(deviceAddress, position);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            // Clearing the flag on dismiss as well lets a later call show a new dialog whichever
            // way this one closed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isCustomDialogShow = false;
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                }
            });
        }

    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // createBond is called through reflection on the device; any exception is logged and
            // the bond is not started.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is called through reflection, then the connected-device row is rebuilt
            // from the held sockets.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            getBlueToothConnectedDevice();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void unPairAllDevice() {
        // Removes the bond of each device collected by the last getBlueToothConnectedDevice call;
        // errors for single devices are ignored so the loop goes on.
        if (devices.size() > 0) {

            for (BluetoothDevice device : devices) {


                try {
                    Method method = device.getClass().getMethod("removeBond", (Class[]) null);
                    method.invoke(device, (Object[]) null);
                } catch (Exception e) {

                }
            }


        }
    }

    @Override
    public void onMessageReceived(int code, byte[] buffer) {
        Log.d(TAG, "onMessageReceived: " + code);

        // A completed connection closes the loader and returns RESULT_OK with device_address;
        // isDeviceAlreadyConnected then keeps a later auto-connect event from touching the loader.
        if (code == Constants.PRINTER_CONNECTED) {
            hideConnectingLoader();
            Intent intent = new Intent();
            intent.putExtra("device_address", deviceAddress);
            setResult(RESULT_OK, intent);
            finish();
            isDeviceAlreadyConnected = true;
        } else if (code == Constants.PRINTER_CONNECTION_FAILED) {
            Log.i(TAG, "onMessageReceived: Device Connection is failed!");
            hideConnectingLoader();
            notifyAdapter();
            // A failed connection shows a dialog whose button closes this screen.
            showCustomDialog("Please check your bluetooth settings. Also check if printer is not connected to any other phone.", "Unable to connect", "OK", true);
        } else if (code == Constants.PRINTER_NOT_CONNECTED) {
            Log.i(TAG, "onMessageReceived: printer disconnected = bytes = " + buffer);
            hideConnectingLoader();
            // A dropped connection resets the loader and list flags and rescans; the first time it
            // also retries the last device automatically, after that it asks the user.
            isConnectedListEmpty = true;
            isAlertDialogShowing = false;
            findDevice("");
            if (isFristTime) {
                connectDevice(deviceAddress, position);
                isFristTime = false;
            } else {
                Log.i(TAG, "onMessageReceived: Unable to connect due to communication error");
                showCustomDialog("Unable to connect due to communication error, Please try again", "Alert Message", "Try again", false);
            }
        } else if (code == Constants.PRINTER_AUTO_CONNECTED) {
            Log.i(TAG, "onMessageReceived: code = Constants.PRINTER_AUTO_CONNECTED  = " + code + " isDeviceAlreadyConnected = " + isDeviceAlreadyConnected);
            // An automatic connection marks the printer as connected for the whole app.
            Global.printerStatus = Constants.PRINTER_CONNECTED;
            if (!isDeviceAlreadyConnected) {
                hideConnectingLoader();
            }
        }
    }

    @Override
    public void onMessageBTDisconnected() {

    }

    @Override
    public void onSyncDevices() {
        // Called by the permission utility once scanning may start.
        syncDevices();
    }

    @Override
    public void onGpsSettingCalled(boolean isGpsCall) {
        // Forwards whether the GPS check was started from the settings screen.
        checkGpsSetting(isGpsCall);
    }

    @Override
    public void onPermissionEnable(boolean isPermisionEnabled) {

    }


    public class ForceUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mcontext, Intent intent) {
            if (intent.getAction().equals("FORCE_FIRMWARE_UPDATE_AVAILABLE")) {
                System.out.println("FIRMWARE_SERVICE STARTED");
                if (Global.isFWAvailable && BluetoothConn.isConnectedToPrinter()) {
                    Log.i(TAG, "onReceive: FORCE_FIRMWARE_UPDATE_AVAILABLE");
                    showFwDialog();
                }
            } else if (intent.getAction().equals("FIRMWARE_UPDATE_AVAIALBLE") || intent.getAction().equals("FIRMWARE_UPDATED_ALREADY")) {
                finish();
            }

        }
    }
}
