/*
 * Ties the app's screens to a Bluetooth printer. It starts the printer connection and auto-connect
 * services, binds the firmware-upgrade service, and listens for system Bluetooth and connectivity
 * broadcasts as well as app-internal printer broadcasts. The handlers update the static print
 * state held in Global and BluetoothConnController, redraw a print-progress overlay through
 * changePrinterStatus, and pass events as integer codes to the current postman listener. Requests
 * to the connection service go out as broadcasts that carry small byte payloads. The class also
 * shows the app-rating and version-update dialogs and stores the user's choices in
 * SharePreference.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.database.SQLiteHelper;
import com.dorrevex.printerzips.controller.dialog.ApplicationAlertDialog;
import com.dorrevex.printerzips.controller.dialog.VersionAlertDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.printer.BluetoothConnController;
import com.dorrevex.printerzips.controller.printer.BluetoothSocketConfig;
import com.dorrevex.printerzips.controller.receivers.BtAutoConnect;
import com.dorrevex.printerzips.controller.receivers.FirmwareUpgradeBoundService;
import com.dorrevex.printerzips.controller.util.AppConstant;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.GpsUtils;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;
import com.dorrevex.printerzips.view.fragment.MainGalleryFragment;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity for printer screens. It is the callback target for the rating dialog, the version
 * dialog and the application alert dialog, so their button methods further down run on whichever
 * subclass instance showed the dialog.
 */
public class BaseActivity extends FragmentActivity implements RatingDialogListener, VersionAlertDialog.VersionAlertDialogActionListener, ApplicationAlertDialog.AlertDialogActionListener {
    public static final int SNAP_NOT_CONNECTED = 796;
    public static final String BATTERY_CHECK_PARAM = "batteryCheck";
    /**
     * Static, so every activity instance starts the same service intents; they are created lazily
     * in checkServiceStatus or startBluetoothService and then reused.
     */
    public static Intent startIntent, autoConnectIntent;
    public static Activity clearBackStack;
    /**
     * Reassigned in every onCreate, so it holds an intent built with the most recently created
     * activity as its context.
     */
    public static Intent fwBoundServiceIntent;
    private static String imageId;
    /**
     * Filled from the SELECTED_IMAGE_LIST extra when a print starts.
     */
    private static String printFilePath;
    /**
     * Set true on an ACL connect or a device-connected alert, and false on the disconnect paths of
     * both receivers.
     */
    public boolean isDeviceConnected = false;
    public int printingpercentage = 0;
    public SQLiteHelper sqLiteHelper;
    public FrameLayout flProgressBack;
    public TextView tvPrinterName, tvNumPrintOverlay, tvNumPrintStatus;
    public ProgressBar progressBar, progressBarStatus;
    public LinearLayout layoutPrintProgress;
    /**
     * Listener that receives forwarded events; it stays null until setPostman is called and every
     * forward checks for null. Several handlers also check its runtime type to decide whether to
     * restart scanning or show an error popup.
     */
    public Messanger postman;
    public View printingStatusOverlay;
    protected ProgressDialog progressDialog;
    LinearLayout llPrinterConnected, llPrinterConnecting, llPrintingError, llPrinterNotConnected, llMultipleSelect, llProgressBar;
    /**
     * printerFW and printerTMD are filled by getFwAndTmdVersion when an accessory-info reply
     * arrives.
     */
    String printerFW, printerTMD, serverAvailableFW, serverAvailableTMD;
    /**
     * Stays null until the bound service connects; the firmware wrapper methods below do nothing
     * while it is null.
     */
    FirmwareUpgradeBoundService.BtServiceBinder btServiceBinder;
    private boolean isFirmwarePopVisible;
    /**
     * Derived in setThingId from the firmware version prefix; it keeps its previous value when
     * neither prefix matches.
     */
    String fwCode = "";
    /**
     * Rating counter, cached from PRINT_COUNT by showRatingPopup and incremented by the rating
     * button callbacks before being written back.
     */
    private int count;
    private int mosaicPrintCount = 0;
    private NetworkStateReceiver mNetworkReceiver;
    private String TAG = "BaseActivity";
    private int type = -1;
    private int[] intArrayFirmwareToSend = {-1, -1, -1};
    private int numFirmware = -1;
    String deviceAddress;
    /**
     * On connect it keeps the binder and registers this activity with the service. On disconnect
     * it only logs, so btServiceBinder keeps its old value.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected: Service Connected");
            btServiceBinder = ((FirmwareUpgradeBoundService.BtServiceBinder) service);
            FirmwareUpgradeBoundService btService = btServiceBinder.getService();
            // Gives the service a reference to this activity so the service can act on it later.
            btService.setBoundActivity(BaseActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected: Service Disconnected");
        }
    };
    private ApplicationAlertDialog applicationAlertDialog = new ApplicationAlertDialog();
    /**
     * Discovered printers. An entry is added only if it is not already in the list, and nothing
     * here removes entries.
     */
    private ArrayList<BluetoothDevice> mAvailableBTDeviceList = new ArrayList<BluetoothDevice>();
    private float tmdVersion, fwVersion, newTmdVersion, newFwVersion, newCnxVersion;
    private int cnxVersion;
    private int hardwareversion;
    private String firmware_url, tmd_url, cnx_urls;
    private String firmware_fileName, tmd_fileName;
    private String firmware_type;
    private boolean isFWAvailable;
    private boolean isTMDAvaialble, isCNXAvalable;
    /**
     * One receiver for adapter state, ACL and discovery events, registered once per action in
     * registerReceivers. After the state switch the code falls through to the device checks; for a
     * state-change intent the device extra is null and no device branch matches that action.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "onReceive: bluetoothReceiver");
                final String action = intent.getAction();
                // A null action throws here, and the catch at the end absorbs it.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_OFF");
                            // When Bluetooth turns off or begins turning off, any open
                            // firmware-upgrade dialog is dismissed through the bound service.
                            dismissFWDialog();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_TURNING_OFF");
                            dismissFWDialog();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_ON");
                            // Turning Bluetooth back on restarts the connection service. Scanning
                            // is restarted only for the gallery fragment or the settings screen,
                            // and it is cancelled first so a single scan runs.
                            startBluetoothService();
                            if (postman instanceof MainGalleryFragment || postman instanceof SettingsActivity) {
                                BtAutoConnect.cancelDeviceScanning();
                                BtAutoConnect.startDeviceScanning(context,false);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e(TAG, "onReceive: bluetoothReceiver : STATE_TURNING_ON");
                            break;
                    }
                }

                // Null for adapter-state intents; only the found, connected and disconnected
                // branches read it.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Log.e(TAG, "onReceive: device = " + device);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    Log.d("Found", "Found");
                    // Keeps only imaging-class devices whose name is non-empty and contains the
                    // marker string checked on the next line.
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        Log.d(TAG, "onReceive: Imaging Device: ");
                        if (!(device.getName().equals("")) && device.getName().contains("ZIP")) {
                            if (!mAvailableBTDeviceList.contains(device)) {
                                mAvailableBTDeviceList.add(device);
                                Log.d(TAG, "BTList: " + mAvailableBTDeviceList + " DeviceAddress : " + device.getAddress());
                            }
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_CONNECTED");
                    // Clearing CHECKING_FW_UPDATE here lets the next accessory-info reply start a
                    // fresh firmware check, because that reply handler only starts one while the
                    // flag is false.
                    isDeviceConnected = true;
                    SharePreference.putBoolean(BaseActivity.this, "CHECKING_FW_UPDATE", false);
                    if (device != null) {
                        Log.d(TAG, "onReceive: device name = " + device.getName());
                        Log.d(TAG, "onReceive: device address = " + device.getAddress());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                    isDeviceConnected = false;
                    Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // Disconnect handling runs only while the socket config still lists at least
                    // one connected socket; with an empty list the event changes nothing here.
                    if (BluetoothSocketConfig.getInstance().getConnectedSocketList().size() > 0) {
                        isDeviceConnected = false;
                        dismissFWDialog();
                        Log.e(TAG, "onReceive: BluetoothDevice.ACTION_ACL_DISCONNECTED");
                        // FindDeviceActivity is excluded, so a disconnect while that screen is
                        // showing does not start background scanning.
                        if (!(postman instanceof FindDeviceActivity)) {
                        BtAutoConnect.startDeviceScanning(context,false);
                    }
                        SharePreference.putBoolean(BaseActivity.this, "CHECKING_FW_UPDATE", false);
                    }
                } else if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // When the location provider state changes and GpsUtils reports GPS off,
                    // scanning is cancelled and restarted for the gallery fragment or settings
                    // screen.
                    if (postman instanceof MainGalleryFragment || postman instanceof SettingsActivity) {
                        if (!GpsUtils.checkGpsState(BaseActivity.this)) {
                            BtAutoConnect.cancelDeviceScanning();
                            BtAutoConnect.startDeviceScanning(context,false);
                        }
                    }
                }

            } catch (Exception e) {
                // Every exception in the handler is only printed, so a malformed intent cannot
                // crash the receiver.
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered with LocalBroadcastManager for printer-status-change and unregistered in
     * onDestroy; its onReceive has no body, so those broadcasts cause no action here.
     */
    private BroadcastReceiver printerStatusChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * The bold face is applied to the overlay's print-count text in changePrinterStatus.
     */
    private Typeface typeFaceBold, typeFaceRegular;
    /**
     * One timer per activity; startTimerToRefreshUI cancels and replaces it each time.
     */
    private Timer refreshTimer;
    private NotificationReceiver mNotiReceiver;

    /**
     * True only when the adapter is enabled, BluetoothConn reports a printer connection and the
     * global status is not PRINTER_CONNECTING. A printer that is still connecting counts as not
     * connected.
     */
    public static boolean isPrinterConnected() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled() && BluetoothConn.isConnectedToPrinter() && Global.printerStatus != Constants.PRINTER_CONNECTING;
    }

    /**
     * Plays the backward slide animation on back presses; the startActivity override below plays
     * the forward one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * Every startActivity call from subclasses gets the forward slide animation, including the
     * store intents the dialog callbacks open.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * The order matters. Typefaces, receivers and the progress dialog must exist before
     * registerReceivers and the broadcasts it enables use them. Only NullPointerException is
     * caught; any other exception propagates out of onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: BaseActivity ");
        try {
            typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
            typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

            mNotiReceiver = new NotificationReceiver();
            mNetworkReceiver = new NetworkStateReceiver();
            sqLiteHelper = new SQLiteHelper(this);
            enableImmersive();
            progressDialog = new ProgressDialog(this);
            fwBoundServiceIntent = new Intent(BaseActivity.this, FirmwareUpgradeBoundService.class);

            // Also calls changePrinterStatus. If the subclass has not set its layout yet, the
            // overlay lookup finds nothing and is retried on later calls.
            registerReceivers();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper that closes the service's upgrade dialog; it does nothing until the service is
     * bound.
     */
    public void dismissFWDialog() {
        Log.e(TAG, "cancelFwUpgrade: BaseActivity: btServiceBinder = " + btServiceBinder);
        if (btServiceBinder != null) {
            btServiceBinder.getService().dismissUpgardeDialog();
        }
    }

    /**
     * Asks the bound service to cancel its upgrade check; it does nothing while unbound.
     */
    public void cancelFwUpgrade() {
        Log.e(TAG, "cancelFwUpgrade: BaseActivity: btServiceBinder = " + btServiceBinder);
        if (btServiceBinder != null) {
            btServiceBinder.getService().cancelUpgradeCheck();
        }
    }

    /**
     * Starts the service's upgrade check with this activity as its context. It is reached from the
     * accessory-info reply and the network receiver, both gated by the CHECKING_FW_UPDATE flag.
     */
    public void checkFwUpgradable() {
        Log.e(TAG, "checkFwUpgradable: BaseActivity: btServiceBinder = " + btServiceBinder);
        if (btServiceBinder != null) {
            btServiceBinder.getService().executeUpgradeCheck(BaseActivity.this);
        }
    }

    /**
     * Asks the bound service for download URLs, passing true; it does nothing while unbound.
     */
    public void getDownloadableUrls() {
        Log.e(TAG, "checkFwUpgradable: BaseActivity: btServiceBinder = " + btServiceBinder);
        if (btServiceBinder != null) {
            btServiceBinder.getService().getDownloadableUrls(true);
        }
    }

    /**
     * Creates the shared static service intents if they are missing. onResume calls it before
     * starting any service.
     */
    private void checkServiceStatus() {
        Log.e(TAG, "onCreate: startIntent");
        if (startIntent == null) {
            startIntent = new Intent(BaseActivity.this, BluetoothConnController.class);
        }

        if (autoConnectIntent == null) {
            autoConnectIntent = new Intent(BaseActivity.this, BtAutoConnect.class);
        }
    }

    /**
     * Starts the auto-connect service only when no printer is connected, but starts device
     * scanning unconditionally. This path passes true to startDeviceScanning, while the receivers
     * pass false.
     */
    public void startAutoConnectService() {
        Log.e(TAG, "startAutoConnectService: BaseActivity: autoConnectIntent = " + autoConnectIntent);
        if (!isPrinterConnected())
            if (autoConnectIntent != null) {
                startService(autoConnectIntent);
            }
        BtAutoConnect.startDeviceScanning(BaseActivity.this,true);
    }

    /**
     * Runs on every onResume while Bluetooth is enabled. An IllegalArgumentException from
     * bindService is logged and swallowed.
     */
    public void startFwBoundService() {
        try {
            if (fwBoundServiceIntent != null) {
                // Binding creates the service if it is not running.
                bindService(fwBoundServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalArgumentException e) {
            Log.e("BaseActivity", "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the firmware-upgrade service connection; the auto-connect service started with
     * startService is not stopped here. Unbinding a connection that is not bound throws
     * IllegalArgumentException, which the catch absorbs.
     */
    public void stopAutoConnectService() {
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop: ");
        super.onStop();
    }

    /**
     * One unregisterReceiver per receiver removes all the filters it was registered with. All
     * steps share one try block, so if an early unregister throws, the GPS flag reset, the local
     * unregister and the unbind are skipped, but super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {

            unregisterReceiver(mNotiReceiver);
            unregisterReceiver(mNetworkReceiver);
            unregisterReceiver(bluetoothReceiver);

            AppConstant.IS_GPS_POPUP_HANDLE = false;

            if (printerStatusChange != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(printerStatusChange);
            }
            stopAutoConnectService();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reapplies immersive mode whenever the window regains focus; enableImmersive has an empty
     * body in this class.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            enableImmersive();
    }

    /**
     * Subclasses or their fragments call this to receive forwarded events; it replaces any earlier
     * listener.
     */
    public void setPostman(Messanger message) {
        this.postman = message;
    }

    /**
     * With PRINT_COUNT at 0, the dialog shows unless a rating was submitted. With any other count,
     * it shows unless IS_RATING_CANCEL is set. For example, cancelling at count 0 sets
     * IS_RATING_CANCEL and stores count 1, so the next call takes the else branch and shows
     * nothing.
     */
    public void showRatingPopup() {
        count = SharePreference.getInt(getBaseContext(), "PRINT_COUNT");
        boolean isRatingCancelled = SharePreference.getBoolean(getBaseContext(), "IS_RATING_CANCEL");
        if (SharePreference.getInt(getBaseContext(), "PRINT_COUNT") == 0) {
            if (!SharePreference.getBoolean(BaseActivity.this, "ISRATINGSUBMITTED")) {
                showAppRatingDialog();
            }
        } else {
            if (!isRatingCancelled) {
                showAppRatingDialog();
            }
        }
    }

    /**
     * Builds a five-level rating dialog with 3 stars preselected that cannot be dismissed by
     * tapping outside. It is created on this activity, so the button results arrive in the
     * RatingDialogListener methods below. Failures are only printed.
     */
    private void showAppRatingDialog() {
        try {
            {
                new AppRatingDialog.Builder()
                        .setHintTextColor(R.color.grey_color)
                        .setCommentTextColor(R.color.colorWhite)
                        .setCommentBackgroundColor(R.color.grey_color)
                        .setPositiveButtonText(getString(R.string.str_submit))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setNoteDescriptions(Arrays.asList(getString(R.string.str_very_bad), getString(R.string.str_not_good), getString(R.string.str_quick_ok), getString(R.string.str_very_good), getString(R.string.str_excellent)))
                        .setDefaultRating(3)
                        .setTitle(getString(R.string.str_enjoying_the_app))
                        .setDescription(getString(R.string.str_leave_review))
                        .setStarColor(R.color.colorBlueGalleryOverlay)
                        .setNoteDescriptionTextColor(R.color.colorBlueGalleryOverlay)
                        .setTitleTextColor(R.color.colorBlack)
                        .setDescriptionTextColor(R.color.colorBlack)
                        .setWindowAnimation(R.style.MyDialogFadeAnimation)
                        .setCanceledOnTouchOutside(false)
                        .create(BaseActivity.this)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The system Bluetooth actions use plain registerReceiver, and the app-internal action strings
     * go through registerAppReceiver. The same receiver object is registered once per action, and
     * a single unregister in onDestroy removes all of them.
     */
    private void registerReceivers() {
        try {
            IntentFilter filterBluetoothReceiver = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filterBluetoothReceiver);

            IntentFilter filterBluetoothReceiverDevice = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            IntentFilter filterBluetoothReceiverDeviceDisconnect = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            IntentFilter filterBluetoothReceiverDeviceDisconnected = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            IntentFilter filterBluetoothReceiverDeviceOnFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);

            registerReceiver(bluetoothReceiver, filterBluetoothReceiverDevice);
            registerReceiver(bluetoothReceiver, filterBluetoothReceiverDeviceDisconnect);
            registerReceiver(bluetoothReceiver, filterBluetoothReceiverDeviceDisconnected);
            registerReceiver(bluetoothReceiver, filterBluetoothReceiverDeviceOnFound);

            // One variable is reused for each app-internal action; every new filter carries a
            // single action and is registered on mNotiReceiver.
            IntentFilter filterGetAccessariesInfo = new IntentFilter("GET_ACCESSARY_INFO_RESPONSE");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("INCOMING_MSG");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("OUTGOING_MSG");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ALERT_MSG");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("GET_SERIVICE_STATUS_EVENT");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ALERT_DEVICE_CONNECTED");

            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ALERT_DEVICE_DISCONNECTED");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ALERT_PRINT_START");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ALERT_PRINT_FINISH");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("ERROR_MESSAGE_ACKNOWLEDGEMENT");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("FIRMWARE_UPGRADE_CANCEL");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("GET_IMAGE_FROM_SNAP_RESPONSE");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("START_PROGRESS_DIALOG");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("STOP_PROGRESS_DIALOG");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("DEVICE_CONNECT");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("DEVICE_CONNECT_FAILED");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            filterGetAccessariesInfo = new IntentFilter("FIRMWARE_UPDATE_PROGRESS");
            registerAppReceiver(mNotiReceiver, filterGetAccessariesInfo);
            registerAppReceiver(mNotiReceiver, new IntentFilter("SYNC_ITEMS_RESPONSE"));

            // The connectivity-change action drives NetworkStateReceiver's firmware-check retry.
            IntentFilter internetIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"
            );
            registerReceiver(mNetworkReceiver, internetIntentFilter);

            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(
                            printerStatusChange,
                            new IntentFilter(
                                    "printer-status-change"));
            // Refreshes the overlay right after registration so a print already in progress shows
            // its state.
            changePrinterStatus();
            Log.e(TAG, "BaseActivity Register Service");
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with RECEIVER_NOT_EXPORTED through ContextCompat, which covers older API levels
     * too, so broadcasts from other apps do not reach these app-internal receivers.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Global.mGlobalContext is set only by the first activity that resumes while it is null and is
     * kept after that. Services start only when an adapter exists and is enabled, in this order:
     * connection service, auto-connect, then firmware binding. The overlay is refreshed in every
     * case.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (Global.mGlobalContext == null) {
                Global.mGlobalContext = this;
            }
            checkServiceStatus();
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    startBluetoothService();
                    startAutoConnectService();
                    startFwBoundService();
                }
            }
            changePrinterStatus();

        } catch (IllegalArgumentException e) {
            Log.e("Baseactivity.java", "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Checks the branches in order: printing, printing error, no prints queued, all finished,
     * current equals total, then finish. It syncs the overlay and Global.printerStatus with the
     * counts in BluetoothConnController. For example, status CONNECTED with total 3 and finished 3
     * shows the completed text, resets the queue and starts the refresh timer. A total of 0 is
     * caught by the third branch before the equality checks, where 0 would equal 0.
     */
    public void changePrinterStatus() {
        try {
            // The views are looked up only while the overlay is still null, so a call made before
            // the layout existed is retried on the next call.
            if (printingStatusOverlay == null) {
                Log.d(TAG, "changePrinterStatus: printingStatusOverlay == null");
                printingStatusOverlay = findViewById(R.id.layout_print_progress_overlay);
                layoutPrintProgress = (LinearLayout) findViewById(R.id.layout_print_progress);
                tvNumPrintOverlay = (TextView) findViewById(R.id.textview_print_progress);
                if (tvNumPrintOverlay != null) {
                    tvNumPrintOverlay.setTypeface(typeFaceBold);
                }
            }
            Log.d(TAG, "changePrinterStatus Global.printerStatus: BluetoothConnController.totalCountOfPrints" + BluetoothConnController.totalCountOfPrints);
            if (Global.printerStatus == Constants.PRINTER_PRINTING) {
                Log.d(TAG, "changePrinterStatus Global.printerStatus: 2");
                if (BluetoothConnController.totalCountOfPrints > 0) {
                    Log.d(TAG, "BluetoothConnController.totalCountOfPrints is > 0 :" + BluetoothConnController.totalCountOfPrints);
                    // With current 2 and total 5, the text becomes 2, then the of_string text,
                    // then 5, then the progress suffix.
                    String printingText = BluetoothConnController.currentPrintCount
                            + getString(R.string.of_string)
                            + BluetoothConnController.totalCountOfPrints
                            + getString(R.string.msg_num_print_progress_one);
                    if (printingStatusOverlay != null) {
                        Log.d(TAG, "changePrinterStatus: printingStatusOverlay != null");
                        tvNumPrintOverlay.setText(printingText);
                        layoutPrintProgress.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
                        printingStatusOverlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A printing status with no prints queued is turned into PRINTER_FINISH and
                    // the overlay is hidden.
                    Global.printerStatus = Constants.PRINTER_FINISH;
                    printingStatusOverlay.setVisibility(View.GONE);
                }
            } else if (Global.printerStatus == Constants.PRINTING_ERROR) {
                // The popup appears at most once per raised flag because the flag is cleared
                // before the dialog is shown. It is skipped while the postman is
                // PrintAlertDiaogActivity, and the print queue is cleared before the dialog
                // appears.
                if (Global.isErrorPopTobeShown) {
                    if (!(postman instanceof PrintAlertDiaogActivity)) {
                        Global.isErrorPopTobeShown = false;

                        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED) {
                        }

                        BluetoothConnController.resetCurrentPrintCount();
                        BluetoothConnController.removeAllOperation();
                        showAlertDialog(true, getString(R.string.printing_error), BluetoothConn.getPrintError(Global.errorCode, this), getString(R.string.ok), null, 0);
                    }
                }
                if (printingStatusOverlay != null) {
                    printingStatusOverlay.setVisibility(View.GONE);
                }
            } else if (BluetoothConnController.totalCountOfPrints == 0) {
                if (printingStatusOverlay != null) {
                    printingStatusOverlay.setVisibility(View.GONE);
                }
                BluetoothConnController.resetCurrentPrintCount();
                BluetoothConnController.removeAllOperation();
            } else if (BluetoothConnController.finishedPrints == BluetoothConnController.totalCountOfPrints) {
                if (printingStatusOverlay != null) {
                    tvNumPrintOverlay.setText(getString(R.string.printing_completed));
                    layoutPrintProgress.setBackgroundColor(getResources().getColor(R.color.progress_bar_completed));
                }
                Global.printerStatus = Constants.PRINTER_CONNECTED;

                BluetoothConnController.resetCurrentPrintCount();
                BluetoothConnController.removeAllOperation();
                startTimerToRefreshUI();
            } else if (BluetoothConnController.currentPrintCount == BluetoothConnController.totalCountOfPrints) {
                if (printingStatusOverlay != null) {
                    tvNumPrintOverlay.setText(getString(R.string.printing_completed));
                }
                Global.printerStatus = Constants.PRINTER_CONNECTED;

                BluetoothConnController.resetCurrentPrintCount();
                BluetoothConnController.removeAllOperation();
                startTimerToRefreshUI();
            } else if (Global.printerStatus == Constants.PRINTER_FINISH) {
                if (printingStatusOverlay != null) {
                    printingStatusOverlay.setVisibility(View.GONE);
                    Global.printerStatus = Constants.PRINTER_CONNECTED;

                    BluetoothConnController.resetCurrentPrintCount();
                    BluetoothConnController.removeAllOperation();
                }
            }

            // As long as this controller flag stays true, each call broadcasts REFRESH_PRINT_UI
            // again.
            if (BluetoothConnController.isPrintingCompleted) {
                sendBroadcast(new Intent("REFRESH_PRINT_UI"));
            }


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Counts seconds in the shared Global.timeSinceLastPrintSuccess counter, which
     * ALERT_PRINT_START resets to 0. Starting from 0, the first run comes at once and sets it to
     * 1, so it reaches 8 on the eighth run, about seven seconds later.
     */
    private void startTimerToRefreshUI() {
        boolean isRatingCancelled = SharePreference.getBoolean(BaseActivity.this, "ISLATERCLICKED");
        boolean isRatingCompleted = SharePreference.getBoolean(BaseActivity.this, "ISRATINGSUBMITTED");

        int printerstatus = Global.printerStatus;
        // A countdown still running stops; the new one goes on from the shared counter.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Ticks every second; after 8 ticks the print UI is refreshed and the timer stops.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer's background thread; sendBroadcast may be called from
                    // there.
                    Global.timeSinceLastPrintSuccess += 1;

                    if (Global.timeSinceLastPrintSuccess == 8) {
                        Log.d("TIME FINISH : ", "" + Global.timeSinceLastPrintSuccess);
                        // Each completed countdown adds one to the global print count before the
                        // UI refresh broadcast.
                        Global.userPrintCounts += 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        Intent refreshIntent = new Intent("REFRESH_PRINT_UI");
                        sendBroadcast(refreshIntent);
                        Global.timeSinceLastPrintSuccess = 0;
                        stopRefreshTimer();
                    }
                } catch (Exception e) {
                    // On any failure the countdown ends the same way a normal finish does: refresh
                    // broadcast, counter reset, timer stopped.
                    Intent refreshIntent = new Intent("REFRESH_PRINT_UI");
                    sendBroadcast(refreshIntent);
                    Global.timeSinceLastPrintSuccess = 0;
                    stopRefreshTimer();
                }
            }
        }, 0, 1000);

    }

    /**
     * Cancels the current timer. If none exists, it stores a new unscheduled Timer so the field is
     * no longer null.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        } else {
            refreshTimer = new Timer();
        }
    }

    /**
     * Records the phone adapter's name in BluetoothConn.DeviceName, using Unknown when it is null.
     * It then starts the connection service; repeated startService calls go to the running
     * service. Finally it broadcasts a service-status request. Exceptions, such as a missing
     * adapter, are only printed.
     */
    public void startBluetoothService() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothConn.DeviceName = mBluetoothAdapter.getName() != null ? mBluetoothAdapter.getName() : "Unknown";
            if (startIntent != null)
                startService(startIntent);
            else if (startIntent == null) {
                startIntent = new Intent(this, BluetoothConnController.class);
                startService(startIntent);
            }
            sendBroadcast(new Intent("GET_SERIVICE_STATUS_ACTION"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the finished count equals the total. It resets the current count and sets
     * isPrintingCompleted, which makes later changePrinterStatus calls broadcast REFRESH_PRINT_UI,
     * then sends code 404 to the postman.
     */
    protected void printCompleted() {
        if (BluetoothConnController.finishedPrints == BluetoothConnController.totalCountOfPrints) {
            BluetoothConnController.resetCurrentPrintCount();
            BluetoothConnController.isPrintingCompleted = true;
            if (postman != null) {
                Log.d("INDIVIDUAL_PRINT_FINISH", "");
                postman.onMessageReceived(404, null);
            }
        }
    }

    /**
     * Clears the connect-time firmware flag and CHECKING_FW_UPDATE, then asks the connection
     * service for accessory info only when a printer is connected. The reply comes back as
     * GET_ACCESSARY_INFO_RESPONSE. The try block only guards the log line against a null
     * MainSocket.
     */
    public void getAccessaryInfo() {
        Global.deviceConnectedCheckFWUpgrade = false;
        BluetoothConnController.isPrintFinishErrorCheck = false;
        SharePreference.putBoolean(BaseActivity.this, "CHECKING_FW_UPDATE", false);
        Log.e(TAG, "getAccessaryInfo: mainSocket = " + BluetoothConn.MainSocket);
        try {
            Log.e(TAG, "getAccessaryInfo: mainSocket.isConnected = " + BluetoothConn.MainSocket.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getAccessaryInfo: BluetoothConn.isConnectedToPrinter() = " + BluetoothConn.isConnectedToPrinter());
        if (BluetoothConn.isConnectedToPrinter()) {
            Global.printerStatus = Constants.PRINTER_CONNECTED;
            Intent intent = new Intent("ACTION_GET_ACCESSORY_INFO");
            sendBroadcast(intent);
        } else {
            Log.d(TAG, "onCreate: BluetoothConn.MainSocket is not connected");
        }
    }

    /**
     * Passes the argument as the middle value: setAccessoryInfo(0, seconds, 1).
     */
    public void setAccessoryInfo(int seconds) {
        setAccessoryInfo(0, seconds, 1);
    }

    public void setAccessoryInfo(int ValueToSet, int bitShiftValue, int bitMask) {
        // Builds a three-byte payload with Bytes.toByte, using second arguments of 0, 8 and 1. The
        // request is broadcast only while a printer is connected; otherwise it is dropped with a
        // log line.
        byte[] accessoryInfoValue = new byte[]{Bytes.toByte(ValueToSet, 0), Bytes.toByte(bitShiftValue, 8), Bytes.toByte(bitMask, 1)};
        if (BluetoothConn.isConnectedToPrinter()) {
            Intent intent = new Intent("ACTION_UPDATE_ACCESSORY_INFO");
            intent.putExtra("extraByteArray", accessoryInfoValue);
            sendBroadcast(intent);
        } else {
            Log.d(TAG, "setAccessoryInfo: BluetoothConn.MainSocket is not connected");
        }
    }


    /**
     * Stores the image in a static controller field for the later transfer and broadcasts a
     * four-byte header. For example, a length of 70000 (0x011170) gives 0x01, 0x11, 0x70, then the
     * type. Lengths of 2^24 or more keep only their low 24 bits. FWfileData must be non-null,
     * because its length is read outside any try.
     */
    public void checkUpdateReady(int upgradeType, byte[] FWfileData) {
        BluetoothConnController.firmwareBytes = FWfileData;
        // 24-bit big-endian file size followed by the upgrade type
        byte[] upgradeValue = new byte[]{
                (byte) ((FWfileData.length & 0xff0000) >> 16),
                (byte) ((FWfileData.length & 0xff00) >> 8),
                (byte) ((FWfileData.length & 0xff)),
                (byte) upgradeType
        };
        Log.e(TAG, "setFWnTMDVersion: mainSocket = " + BluetoothConn.MainSocket);
        Log.e(TAG, "setFWnTMDVersion: mainSocket = " + FWfileData.length);
        try {
            Log.e(TAG, "setFWnTMDVersion: mainSocket.isconnected = " + BluetoothConn.MainSocket.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BluetoothConn.isConnectedToPrinter()) {

            Intent intent = new Intent("ACTION_UPGRADE_READY_FW");
            intent.putExtra("extraByteArray", upgradeValue);
            sendBroadcast(intent);
        } else {
            Log.d(TAG, "setFWnTMDVersion: BluetoothConn.MainSocket is not connected");
        }
    }


    /**
     * Acts only when PRINT_COUNT is 0. It sets the cancel flag and stores the cached count plus
     * one, so showRatingPopup stops offering the dialog. The cached count is 0 unless
     * showRatingPopup ran earlier.
     */
    @Override
    public void onNegativeButtonClicked() {
        if (SharePreference.getInt(getBaseContext(), "PRINT_COUNT") == 0) {
            SharePreference.putBoolean(getBaseContext(), "IS_RATING_CANCEL", true);
            count++;
            SharePreference.putInt(getBaseContext(), "PRINT_COUNT", count);
        }
    }

    /**
     * The neutral button closes the current activity.
     */
    @Override
    public void onNeutralButtonClicked() {
        finish();
    }

    /**
     * Opens the store details page for this package through the overriding startActivity. It marks
     * the rating as submitted and increments the count only when an app handles the intent;
     * otherwise a toast appears. finish() runs in both cases.
     */
    @Override
    public void onPositiveButtonClicked(int i, String s) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
            SharePreference.putBoolean(getBaseContext(), "IS_RATING_CANCEL", true);
            SharePreference.putBoolean(BaseActivity.this, "ISRATINGSUBMITTED", true);
            count++;
            SharePreference.putInt(getBaseContext(), "PRINT_COUNT", count);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }


        finish();
    }

    /**
     * Maps a version starting with 1. to 1.0 and one starting with 2. to 1.2; other versions keep
     * the previous fwCode, which starts out empty. It clears the onboarding flag and then calls
     * checkIfCanAssociate, which reaches setAssociateThing, whose body is empty.
     */
    private void setThingId(final String deviceID, final String AppVersion, final int batteryCapacity) {

        if (AppVersion.startsWith("1.")) {
            fwCode = "1.0";
        }
        if (AppVersion.startsWith("2.")) {
            fwCode = "1.2";
        }
        Log.d(TAG, "setThingId: physicalId: " + deviceID + "firmwareVersion: " + AppVersion + "fwCode: " + fwCode);
        if (SharePreference.getBoolean(BaseActivity.this, "IS_ONBOARDING_STARTED")) {
            SharePreference.putBoolean(BaseActivity.this, "IS_ONBOARDING_STARTED", false);
        }
        checkIfCanAssociate(deviceID, AppVersion, fwCode);

    }

    private void checkIfCanAssociate(String deviceID, String appVersion, String appCode) {

        setAssociateThing(deviceID, appVersion, appCode);

    }

    private void setAssociateThing(String deviceID, String appVersion, String appCode) {
    }

    /**
     * Marks the printer connected and arms the connect-time firmware check. It sends the saved
     * timeout through setAccessoryInfo, or 0 if none was saved, then tells the postman
     * PRINTER_CONNECTED.
     */
    private void deviceConnectedProceed() {
        try {
            Log.d(TAG, "onReceive: Device Connected :-" + BluetoothConn.DeviceName);
            isDeviceConnected = true;
            Global.printerStatus = Constants.PRINTER_CONNECTED;
            Global.deviceConnectedCheckFWUpgrade = true;
            if (SharePreference.getBoolean(BaseActivity.this, "IS_TIMEOUT_TIME_SET")) {
                int timeOutTime = SharePreference.getInt(BaseActivity.this, "TIMEOUT_TIME");
                setAccessoryInfo(timeOutTime);
            } else {
                setAccessoryInfo(0);
            }
            if (postman != null) {
                postman.onMessageReceived(Constants.PRINTER_CONNECTED, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The byte array only passes a length check against PACKET_LENGTH; the version strings come
     * from AccessoryInfo's static getters. Firmware starting with 2. sets hardwareversion to 1;
     * anything else, including null, sets it to 0. A null array throws, and the caller's catch
     * absorbs it.
     */
    private void getFwAndTmdVersion(byte[] bytes) {
        if (bytes.length >= BluetoothConn.PACKET_LENGTH) {
            printerFW = AccessoryInfo.getFWVersionString();
            Log.e(TAG, "getFwAndTmdVersion: printerFW = " + printerFW);
            printerTMD = AccessoryInfo.getHWVersionString();
            Log.e(TAG, "getFwAndTmdVersion: printerTMD = " + printerTMD);
            if (printerFW != null && printerFW.startsWith("2.")) {
                hardwareversion = 1;
            } else {
                hardwareversion = 0;
            }
            Log.e(TAG, "getFwAndTmdVersion: fwVersion = " + fwVersion + " tmdVersion = " + tmdVersion);
        } else {
            Log.d("TAG", "setFirmwareTMDVersion: bytes null");
        }
    }

    /**
     * Retries the firmware check when connectivity changes. It does so only with internet
     * available, a printer that is neither disconnected nor failed, the connect-time check still
     * pending and not yet done, and CHECKING_FW_UPDATE set. Its own TAG hides the outer one.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        String TAG = "NetworkStateReceiver1";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                boolean isNetAvaiable = InternetManager.isNetworkAvailable();
            } catch (Exception e) {
            }
            if (!NetworkUtils.isInternetAvailable(context) || Global.printerStatus == Constants.PRINTER_NOT_CONNECTED || Global.printerStatus == Constants.PRINTER_CONNECTION_FAILED) {
                Log.e(TAG, "onReceive: NetworkUtils isFWAvailable" + Global.isFWAvailable);
            } else if (Global.deviceConnectedCheckFWUpgrade && !Global.isFWAvailableChecked) {
                if(SharePreference.getBoolean(BaseActivity.this, "CHECKING_FW_UPDATE"))
                    checkFwUpgradable();
            }
        }

    }

    /**
     * Replaces the stored dialog with a new instance and shows it through the platform fragment
     * manager under the tag dialog.
     */
    private void showAlertDialog(boolean cnacelCheck, String title, String message, String positiveButton, String negativeButton, int REQUEST_ID) {
        applicationAlertDialog = ApplicationAlertDialog.getInstance(BaseActivity.this, cnacelCheck, title, message, positiveButton, negativeButton, REQUEST_ID);
        applicationAlertDialog.show(getFragmentManager(), "dialog");
        Log.e(TAG, "showAlertDialog: ");
    }

    /**
     * Dispatches on the action string, returning after each match. The first four actions do
     * nothing beyond reading or logging, and actions not listed are only logged.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "** ON RECEIVE **" + action);
            if (action.equals("INCOMING_MSG")) {
                String in = intent.getExtras().getString("STR");
                return;
            }

            if (action.equals("OUTGOING_MSG")) {

                return;
            }

            if (action.equals("ALERT_MSG")) {

                return;
            }

            if (action.equals("GET_SERIVICE_STATUS_EVENT")) {
                return;
            }
            // Resetting the shared counter restarts any refresh countdown left from the last job.
            // The image list extra is cast to String, and a ClassCastException is absorbed by the
            // catch. The overlay is then refreshed, PRINTING_STARTED is broadcast and the postman
            // is told.
            if (action.equals("ALERT_PRINT_START")) {
                try {
                    Global.timeSinceLastPrintSuccess = 0;
                    Log.e(TAG, "onReceive: ALERT_PRINT_START");
                    Global.printerStatus = Constants.PRINTER_PRINTING;
                    printFilePath = (String) intent.getSerializableExtra(
                            "SELECTED_IMAGE_LIST");
                    changePrinterStatus();
                    Intent printingIntent = new Intent("PRINTING_STARTED");
                    sendBroadcast(printingIntent);
                    if (postman != null) {
                        postman.onMessageReceived(Constants.RESPONSE_PRINT_PERCENTAGE, null);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
                return;

            }
            // With current equal to total, the job is marked finished and the postman gets
            // RESPONSE_PRINT_FINISH. Otherwise the status returns to printing, for example current
            // 2 of total 3. changePrinterStatus runs before printCompleted, so the overlay is
            // updated before the completion flag is set.
            if (action.equals("ALERT_PRINT_FINISH")) {
                try {
                    Log.e(TAG, "onReceive: ALERT_PRINT_FINISH");

                    if (BluetoothConnController.currentPrintCount == BluetoothConnController.totalCountOfPrints) {
                        Global.printerStatus = Constants.PRINTER_FINISH;

                        if (postman != null) {
                            Log.e(TAG, "onReceive: BluetoothConnController.isPrinting : false");
                            postman.onMessageReceived(Constants.RESPONSE_PRINT_FINISH, null);
                        }

                        Log.e(TAG, "onReceive: BluetoothConnController.currentPrintCount = " + BluetoothConnController.currentPrintCount + " BluetoothConnController.totalCountOfPrints = " + BluetoothConnController.totalCountOfPrints);
                    } else {
                        Global.printerStatus = Constants.PRINTER_PRINTING;
                    }
                    printingpercentage = 4;
                    changePrinterStatus();
                    printCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // getAccessaryInfo clears deviceConnectedCheckFWUpgrade, so the flag is set again
            // after that call to let the accessory-info reply start the firmware check.
            // isFWCheckAfterDeviceConection makes getAccessoryInfoForCopilot run once for this
            // connection.
            if (action.equals("ALERT_DEVICE_CONNECTED")) {

                Log.e(TAG, "onReceive: BluetoothConn.ALERT_DEVICE_CONNECTED");

                deviceConnectedProceed();

                Global.isForceFWScreen = false;
                Global.isForceFWManualCheck = false;
                Global.isFWCheckAfterDeviceConection = true;
                getAccessaryInfo();
                Global.deviceConnectedCheckFWUpgrade = true;


                return;
            }
            if (action.equals("ALERT_DEVICE_DISCONNECTED")) {
                try {

                    Log.d(TAG, "onReceive: Device Disconnected");

                    BluetoothSocketConfig bluetoothSocketConfig = BluetoothSocketConfig.getInstance();
                    Log.e(TAG, "onReceive: Connected size: " + bluetoothSocketConfig.getConnectedSocketList().size());
                    // If any socket is still connected, the status stays connected and nothing
                    // else is reset.
                    if (bluetoothSocketConfig.getConnectedSocketList().size() > 0) {
                        Global.printerStatus = Constants.PRINTER_CONNECTED;
                    } else if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {

                        dismissFWDialog();
                        isDeviceConnected = false;
                        Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                        changePrinterStatus();
                        BluetoothConn.MainConnectedBluetoothDeviceAddress = "";
                        BluetoothConn.MainConnectedBluetoothDeviceName = "";
                        BluetoothConn.MainSocket = null;
                        BluetoothConn.DeviceName = "";
                        BluetoothConnController.OperationInProcess = null;
                        BluetoothConnController.OperationQueue.clear();
                        String address = intent.getStringExtra("device_address");

                        if (postman != null) {
                            postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
                            // Auto-connect restarts on every screen except FindDeviceActivity, and
                            // only when a postman is set.
                            if (!(postman instanceof FindDeviceActivity)) {
                                startAutoConnectService();
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            if (action.equals("FIRMWARE_UPGRADE_CANCEL")) {

                // The cancel is passed on only when the controller's isUpgradeCancel flag is set.
                if (BluetoothConnController.isUpgradeCancel) {
                    if (postman != null) {
                        postman.onMessageReceived(Constants.FIRMWARE_UPDATE_CANCEL, null);
                    }
                }
                return;
            }
            // Applies only to errors from the main device; the code defaults to -1 when the extra
            // is missing.
            if (action.equals("ERROR_MESSAGE_ACKNOWLEDGEMENT")) {
                try {
                    if (BluetoothConn.MainConnectedBluetoothDeviceAddress.equals(intent.getStringExtra("device_address"))) {
                        Global.errorCode = intent.getByteExtra("error", (byte) -1);
                        Log.e(TAG, "onReceive: ERROR_MESSAGE_ACKNOWLEDGEMENT errorCode = " + Global.errorCode);
                        Log.e(TAG, "onReceive: ERROR_MESSAGE_ACKNOWLEDGEMENT isRecurrentError = " + Global.isRecurrentError);
                        Global.printerStatus = Constants.PRINTING_ERROR;
                        BluetoothConnController.isPrintingCompleted = false;

                        // Clearing isErrorPopTobeShown before changePrinterStatus stops that call
                        // from showing a second popup. The direct dialog below covers every code
                        // except 14. In the background, the raised flag lets a later
                        // changePrinterStatus show the popup.
                        if (AppUtil.isAppOnForeground(BaseActivity.this)) {
                            Global.isErrorPopTobeShown = false;
                            changePrinterStatus();
                            if (Global.errorCode != 14) {
                                showAlertDialog(true, getString(R.string.printing_error), BluetoothConn.getPrintError(Global.errorCode, BaseActivity.this), getString(R.string.ok), null, 0);
                            }
                        } else {
                            Global.isErrorPopTobeShown = true;
                        }
                        // The postman is notified and the refresh timer stopped only while the
                        // activity is not destroyed.
                        if (!isDestroyed()) {
                            if (postman != null) {
                                Log.e(TAG, "onReceive: inside postman");
                                postman.onMessageReceived(Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT, null);
                            }
                            stopRefreshTimer();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (action.equals("GET_ACCESSARY_INFO_RESPONSE")) {

                try {
                    Log.e(TAG, "onReceive: bytes = " + intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                    // The payload is parsed into AccessoryInfo, but getFwAndTmdVersion receives
                    // the full received frame for its length check.
                    byte[] accessaryBytes = Bytes.getPayloadBytes(intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                    AccessoryInfo accInfo = new AccessoryInfo(accessaryBytes);
                    getAccessoryInfoForCopilot(accInfo);
                    if (Global.deviceConnectedCheckFWUpgrade && !Global.isFWAvailableChecked) {
                        Log.e(TAG, "onReceive: deviceConnectedCheckFWUpgrade");
                        // Setting CHECKING_FW_UPDATE before starting the check means a repeated
                        // reply does not start a second one. ACL connect, ACL disconnect and
                        // getAccessaryInfo clear the flag again.
                        if(!SharePreference.getBoolean(BaseActivity.this, "CHECKING_FW_UPDATE")) {
                            SharePreference.putBoolean(BaseActivity.this, "CHECKING_FW_UPDATE", true);
                            getFwAndTmdVersion(intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                            checkFwUpgradable();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Baseactivity.java", "" + e);
                    e.printStackTrace();
                }

                return;
            }

            // The message text comes from the RECIEVED_BYTEDATA string extra. The dialog cannot be
            // cancelled by the user and is shown only if it is not already showing.
            if (action.equals("START_PROGRESS_DIALOG")) {
                try {
                    progressDialog.setMessage(intent.getStringExtra("RECIEVED_BYTEDATA"));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Cancels the shared progress dialog if it is showing; STOP before START does nothing.
            if (action.equals("STOP_PROGRESS_DIALOG")) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            if (action.equals("DEVICE_CONNECT")) {
                Log.e(TAG, "onReceive: NotificationReceiver: Action: DEVICE_CONNECT");
                Log.e("ConnectedPrinterInfo", "onReceive: NotificationReceiver: Action: DEVICE_CONNECT");

                try {
                    if (postman != null) {
                        postman.onMessageReceived(Constants.PRINTER_AUTO_CONNECTED, null);
                    }
                    // deviceAddress is the value last set by getAccessoryInfoForCopilot and is
                    // null before the first reply.
                    Log.e("DEVICE_CONNECT", "onReceive: NotificationReceiver: Action: DEVICE_CONNECT Address " + deviceAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // With no toast extra, or a toast containing the was_disconnected text, the postman
            // gets PRINTER_NOT_CONNECTED. Any other toast gives PRINTER_CONNECTION_FAILED.
            if (action.equals("DEVICE_CONNECT_FAILED")) {
                Log.e(TAG, "onReceive: Action: DEVICE_CONNECT_FAILED");
                if (postman != null) {
                    if (intent.getStringExtra("toast") == null) {
                        postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
                    } else {
                        if (intent.getStringExtra("toast").contains(getString(R.string.was_disconnected))) {
                            postman.onMessageReceived(Constants.PRINTER_NOT_CONNECTED, null);
                        } else {
                            postman.onMessageReceived(Constants.PRINTER_CONNECTION_FAILED, null);
                        }
                    }
                }
                return;
            }

            if (action.equals("FIRMWARE_UPDATE_PROGRESS")) {
                try {
                    // Defaults to 10 when the extra is missing. The value is packed into a single
                    // byte and sent as message code 500; values from 0 to 100 fit unchanged.
                    int percentage = intent.getIntExtra("FIRMWARE_UPDATE_STATUS", 10);
                    byte[] percentageValue = new byte[]{(byte) percentage};
                    if (postman != null) {
                        postman.onMessageReceived(500, percentageValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            if (action.equals("SYNC_ITEMS_RESPONSE")) {
                // A sticker or frame sync reply: the whole frame goes with its response code
                if (postman != null) {
                    // RESPONSE_CODE defaults to 0 when missing, and the byte array may be null.
                    postman.onMessageReceived(intent.getIntExtra("RESPONSE_CODE", 0), intent.getByteArrayExtra("RECIEVED_BYTEDATA"));
                }
                return;
            }
            Log.e(TAG, "another action: " + action);
        }
    }

    /**
     * Runs only for the first accessory-info reply after a connection, since the flag is cleared
     * here. It removes the colons from the MAC string, keeps the result in deviceAddress, and
     * passes it with the firmware version to setThingId.
     */
    private void getAccessoryInfoForCopilot(AccessoryInfo accessoryInfo) {
        Log.d(TAG, "onReceive: " + Global.isFWCheckAfterDeviceConection);
        if (Global.isFWCheckAfterDeviceConection) {
            deviceAddress = accessoryInfo.getMacAddress().replace(":", "");
            setThingId(deviceAddress, AccessoryInfo.getFWVersionString(), accessoryInfo.getBatteryStatus());
            Global.isFWCheckAfterDeviceConection = false;
            Log.d("DEVICE ADDRESS :====", "" + BluetoothConn.MainConnectedBluetoothDeviceName);
        }
    }

    /**
     * Shows the version dialog with request ID 0 and an OK button only when a network is
     * available; any exception is ignored.
     */
    private void checkAppVersion() {
        try {
                if (InternetManager.isNetworkAvailable()) {
                    {
                        versionAlertDialog(getString(R.string.version_string), true, 0, getString(R.string.ok));
                    }
                }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the optional-update dialog (request ID 1, Yes/No) unless the stored decline date
     * matches today's dd/MM/yyyy string. A decline saved by onNegativeButtonClick suppresses it
     * until the formatted date changes.
     */
    private void compareDateForAppVersionPopup() {
        try {
            if (SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE") != null && !SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE").equals("")) {
                Date myDate = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String today = formatter.format(myDate);
                if (!today.equals(SharePreference.getdata(getBaseContext(), "APP_UPDATE_NO_DATE"))) {
                    versionAlertDialog(getString(R.string.version_string1), false, 1, getString(R.string.yes));
                }
            } else {
                versionAlertDialog(getString(R.string.version_string1), false, 1, getString(R.string.yes));
            }
        } catch (Exception e) {

        }
    }


    /**
     * The negative button text is always the no string. Display failures are ignored.
     */
    private void versionAlertDialog(String message, boolean okCheck, int REQUEST_ID, String positiveButton) {
        try {
            VersionAlertDialog versionAlertDialog = VersionAlertDialog.getInstance(BaseActivity.this, okCheck, message, positiveButton, getString(R.string.no), REQUEST_ID);
            versionAlertDialog.show(getFragmentManager(), "dialog");
        } catch (Exception e) {

        }
    }

    /**
     * Empty in this class; it is package-private, and onCreate and onWindowFocusChanged call it.
     */
    void enableImmersive() {
    }

    /**
     * Opens the app's store page through the overriding startActivity. It finishes the activity
     * unless resultCheck is 1.
     */
    @Override
    public void onPositiveButtonClick(int resultCheck) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.dorrevex.printerzips&hl=en"));
        startActivity(intent);
        if (resultCheck != 1) {
            finish();
        }
    }


    /**
     * Saves today's formatted date, which compareDateForAppVersionPopup compares against to skip
     * the popup for the rest of that date.
     */
    @Override
    public void onNegativeButtonClick() {
        try {
            Date myDate = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String today = formatter.format(myDate);
            SharePreference.putdata(getBaseContext(), "APP_UPDATE_NO_DATE", today);
        } catch (Exception e) {

        }
    }

    /**
     * OK clicks from the version dialog cause no action here.
     */
    @Override
    public void onOkButtonClick(int resultCheck) {

    }

    /**
     * Event sink for the postman. Codes forwarded here include Constants values, 404 for
     * completion, 500 with a one-byte firmware percentage, and sync response codes with their raw
     * frame; onMessageBTDisconnected is not called in this class.
     */
    public interface Messanger {
        public void onMessageReceived(int MESSAGE_ACTION, byte[] messageBody);

        void onMessageBTDisconnected();
    }
}
