/*
 * Checks whether the connected printer needs a firmware or TMD update and routes the user to the
 * matching screen or dialog. A client binds, gets this instance through BtServiceBinder, and calls
 * executeUpgradeCheck with its activity. That call reads the printer's firmware version, derives
 * fwCode from it and calls getDownloadableUrls. When online, RetrieveFeedTask fetches a JSON feed
 * for fwCode, publishes it to Global and shared preferences, compares versions, then opens a
 * force-update screen, shows a dialog on the bound activity or sends broadcasts. When offline,
 * fixed minimum versions decide whether the force-update screen opens.
 */
package com.dorrevex.printerzips.controller.receivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.dorrevex.printerzips.controller.util.VersionUtils;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;
import com.dorrevex.printerzips.model.screen.BluetoothDeviceInfo;
import com.dorrevex.printerzips.view.activity.BaseActivity;
import com.dorrevex.printerzips.view.activity.DeviceFirmwareInfoActivity;
import com.dorrevex.printerzips.view.activity.ForceFWUpdateActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpgradeBoundService extends Service {

    /**
     * Returned to every binding client; BtServiceBinder.getService hands back this same service so
     * callers invoke its public methods directly.
     */
    private final IBinder mBinder = new BtServiceBinder();
    /**
     * Refers to the service itself, so toasts and intents built from it work without a bound
     * activity.
     */
    public Context context = this;
    ArrayList<BluetoothDeviceInfo> bluetoothDeviceList = new ArrayList<>();
    static String TAG = com.dorrevex.printerzips.controller.receivers.FirmwareUpgradeBoundService.class.getSimpleName();
    private String version;
    private BluetoothAdapter BTAdapter;
    private AutoCloseable autoCloseable = null;
    private RetrieveFeedTask retrieveFeedTask;
    private AlertDialog dialog;
    /**
     * fwCode starts empty and is only reassigned when the firmware version starts with "1." or
     * "2.", so any other version keeps the previous code (or the empty one on first use).
     */
    private String FVfileName, TmdfileName, fwCode = "", dialog_message;
    private static final String FW_FORCE_UPDATE_VERSION_ZIP_1 = "1.1.8";
    private static final String FW_FORCE_UPDATE_VERSION_ZIP_2 = "2.2.1";
    private boolean isZipDeviceFound = false;
    boolean isFromDownloadActivity;
    private AlertDialog.Builder FwBuilder;
    private AlertDialog.Builder TmdBuilder;
    private boolean isFirmwareUpdated;
    private boolean isTmdUpdated;
    private boolean stopTracking = false;
    private boolean startSticky = false;
    private ProgressDialog pDialog;
    Activity activity;
    private AsyncTask<String, String, String> fvDownloadTask;
    private String printersFwVersion;
    private String printersHwVersion;


    private static AlertDialog alertTmd;

    /**
     * Dialogs are built on this activity and preferences are written through it, so it must be set
     * before the feed task finishes.
     */
    public void setBoundActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: FirmwareUpgradeBoundService is binded");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: FirmwareUpgradeBoundService");
        Log.e(TAG, "onCreate: bound activity = " + activity);
    }

    /**
     * Captures the caller as the dialog host, snapshots the printer versions and maps the firmware
     * major number to a server code, e.g. "2.2.1" gives "1.2" and "1.1.8" gives "1.0", before
     * starting the lookup.
     */
    public void executeUpgradeCheck(Activity activity) {
        this.activity = activity;
        Log.e(TAG, "executeUpgradeCheck: isConnectedToPrinter = " + BluetoothConn.isConnectedToPrinter());
        version = AccessoryInfo.getFWVersionString();
        printersFwVersion = AccessoryInfo.getFWVersionString();
        Log.e("printersFwVersion",printersFwVersion);
        printersHwVersion = AccessoryInfo.getHWVersionString();
        Log.e("printersHwVersion",printersHwVersion);
        if (printersFwVersion.startsWith("1.")) {
            fwCode = "1.0";
        }
        if (printersFwVersion.startsWith("2.")) {
            fwCode = "1.2";
        }
        getDownloadableUrls(false);
    }

    /**
     * Fetches the latest firmware info when online; otherwise shows the force update screen
     * if the printer firmware is below the minimum version.
     */
    public void getDownloadableUrls(boolean isFromDownloadActivity) {
        // Read later in onPostExecute to decide whether ACTION_FW_DETAILS_DOWNLOADED is broadcast.
        this.isFromDownloadActivity = isFromDownloadActivity;

        if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
            // A new task is created only when none exists or the previous one was cancelled, e.g.
            // through cancelUpgradeCheck; an earlier task that was never cancelled blocks further
            // fetches.
            if (retrieveFeedTask == null || retrieveFeedTask.isCancelled()) {
                retrieveFeedTask = new RetrieveFeedTask();
                retrieveFeedTask.execute();
            }
        } else {
            // Re-read because the printer version may have changed since executeUpgradeCheck.
            printersFwVersion = AccessoryInfo.getFWVersionString();
            if (fwCode.equals("1.0")) {
                // The force screen opens only when compareTo returns exactly 1; the minimum is
                // 1.2.0 for code "1.0" and 2.2.3 for code "1.2", and any other code skips the
                // check.
                if (new VersionUtils("1.2.0").compareTo(new VersionUtils(printersFwVersion)) == 1) {
                    showForceUpdateDialog();
                }
            } else if (fwCode.equals("1.2")) {
                if (new VersionUtils("2.2.3").compareTo(new VersionUtils(printersFwVersion)) == 1) {
                    showForceUpdateDialog();
                }
            }
        }
    }

    /**
     * Does nothing while Global.isForceFWManualCheck is set; otherwise Global.isForceFWScreen
     * picks the device firmware info screen (marked as update available) or the force-update
     * screen, and NEW_TASK is required because the start comes from a service context.
     */
    private void showForceUpdateDialog() {
        if (!Global.isForceFWManualCheck) {
            if (Global.isForceFWScreen) {
                Intent forceFwIntent = new Intent(FirmwareUpgradeBoundService.this, DeviceFirmwareInfoActivity.class);
                forceFwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                forceFwIntent.putExtra("FIRMWARE_UPDATE_AVAIALBLE", true);
                startActivity(forceFwIntent);
            } else {
                Intent forceFwIntent = new Intent(context, ForceFWUpdateActivity.class);
                forceFwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forceFwIntent);
            }
        }
    }

    /**
     * cancel(true) may interrupt the download thread, and a cancelled AsyncTask does not deliver
     * onPostExecute, so no dialog or broadcast follows.
     */
    public void cancelUpgradeCheck() {
        if (retrieveFeedTask != null) {
            retrieveFeedTask.cancel(true);
        }
    }

    /**
     * Dismisses only the most recently created update dialog; the direct onDestroy call runs that
     * method's body, which cancels the feed task, but does not unbind or stop the service.
     */
    public void dismissUpgardeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        onDestroy();
    }

    /**
     * Start DeviceFirmwareInfoActivity
     */
    private void startDownloadFWActivity() {
        Intent forceFwIntent = new Intent(FirmwareUpgradeBoundService.this, DeviceFirmwareInfoActivity.class);
        forceFwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        forceFwIntent.putExtra("FIRMWARE_UPDATE_AVAIALBLE", true);
        // Writes through the bound activity, so it must be non-null when a dialog button reaches
        // this point.
        SharePreference.putBoolean(activity, "ISFWAVAILABlE", true);

        startActivity(forceFwIntent);
    }

    /**
     * Dialogs are shown only when the bound activity is a BaseActivity; a null activity fails the
     * instanceof test and suppresses them.
     */
    private boolean checkDialogTobeShow() {
        if (activity instanceof BaseActivity) {
            return true;
        }
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG, "onTaskRemoved: FirmwareUpgradeBoundService");
        // Stops the service when the user removes the app's task so it does not outlive the UI.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending fetch from delivering results after destruction.
        cancelUpgradeCheck();
    }

    /**
     * Downloads the feed on a background thread and parses it on the UI thread, where dialogs and
     * broadcasts are issued.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(Void... urls) {
            try {
                // The URL ends with fwCode as it stands when the task runs.
                URL url = new URL("https://firmware.example/zip/get_firmware_v2/" + fwCode);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including an HTTP error status that makes getInputStream throw, is
                // logged and yields null.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        protected void onPostExecute(String response) {
            try {
                if (response == null) {
                    // The substitute text is not valid JSON, so the constructor below throws and
                    // the catch block handles a failed download the same way as a malformed feed.
                    response = "THERE WAS AN ERROR";
                }
                Log.d("response = ", response);
                JSONObject jsonFeed = new JSONObject(response);
                // The "data", "firmware" and "tmd" objects and "force_update" are required and
                // throw JSONException when absent; url, version and filename fall back to an empty
                // string.
                JSONObject data = jsonFeed.getJSONObject("data");
                JSONObject firmware = data.getJSONObject("firmware");
                String FWDwonloadUrl = firmware.optString("url").toString();
                String FWVersion = firmware.optString("version").toString();
                String FWfileName = firmware.optString("filename").toString();
                String FWforceUpdate = firmware.getString("force_update");
                JSONObject tmd = data.getJSONObject("tmd");
                String TmdDwonloadUrl = tmd.optString("url").toString();
                String TmdVersion = tmd.optString("version").toString();
                String TmdfileName = tmd.optString("filename").toString();
                FVfileName = FWfileName;
                FirmwareUpgradeBoundService.this.TmdfileName = TmdfileName;

                // Published globally so download screens can use the latest file names and URLs
                // without refetching.
                Global.fwFileName = FVfileName;
                Global.tmdFileName = TmdfileName;
                Global.fwDownloadUrl = FWDwonloadUrl;
                Global.tmdDownloadUrl = TmdDwonloadUrl;
                // Only the exact string "yes" marks a forced update; any other value clears the
                // flag.
                if (FWforceUpdate.equals("yes")) {
                    Global.isForceFWAvailable = true;
                } else {
                    Global.isForceFWAvailable = false;
                }

                Global.FWUpdateVersion = FWVersion;
                Global.TmdUpdateVersion = TmdVersion;
                printersFwVersion = AccessoryInfo.getFWVersionString();
                printersHwVersion = AccessoryInfo.getHWVersionString();
                Log.e(TAG, "onPostExecute: printersFwVersion"+printersFwVersion );
                Log.e(TAG, "onPostExecute: printersHwVersion"+printersHwVersion );
                Log.e(TAG, "onPostExecute: printersNewFwVersion"+FWVersion );
                Log.e(TAG, "onPostExecute: printersNewHwVersion"+TmdVersion );

                // The latest versions are saved even when no printer is connected or it is
                // printing.
                SharePreference.putdata(FirmwareUpgradeBoundService.this, "NEW_FW_VERSION", FWVersion);
                SharePreference.putdata(FirmwareUpgradeBoundService.this, "NEW_TMD_VERSION", TmdVersion);
                if (isFromDownloadActivity) {
                    sendBroadcast(new Intent("ACTION_FW_DETAILS_DOWNLOADED"));
                }


                isFirmwareUpdated = false;
                isTmdUpdated = false;
                // Version comparison and any user prompt happen only while a printer is connected
                // and not printing; otherwise the task ends after storing the feed.
                if (BluetoothConn.isConnectedToPrinter()) {

                    if (Global.printerStatus != Constants.PRINTER_PRINTING) {
                        boolean isFwVersionNeedToUpdate;
                        // An update is needed only when compareTo of the server version against
                        // the printer's returns 1; TMD is compared against the printer's hardware
                        // version string.
                        if (new VersionUtils(FWVersion).compareTo(new VersionUtils(printersFwVersion)) == 1) {
                            isFwVersionNeedToUpdate = true;
                        } else {
                            isFwVersionNeedToUpdate = false;
                        }
                        boolean isTmdVersionNeedToUpdate;
                        if (new VersionUtils(TmdVersion).compareTo(new VersionUtils(printersHwVersion)) == 1) {
                            isTmdVersionNeedToUpdate = true;
                        } else {
                            isTmdVersionNeedToUpdate = false;
                        }

                        Global.isFWAvailableChecked = true;
                        // Firmware takes precedence, so the TMD branch is considered only when no
                        // firmware update is needed.
                        if (FWVersion != null && isFwVersionNeedToUpdate) {
                            Global.isFWAvailable = isFwVersionNeedToUpdate;
                            SharePreference.putBoolean(getApplicationContext(), "ISFWAVAILABlE", isFwVersionNeedToUpdate);
                            isFirmwareUpdated = false;

                            // A forced update skips the optional dialog and goes straight to
                            // showForceUpdateDialog after notifying listeners.
                            if (Global.isForceFWAvailable && BluetoothConn.isConnectedToPrinter()) {
                                Intent forceFwIntent = new Intent("FORCE_FIRMWARE_UPDATE_AVAILABLE");
                                sendBroadcast(forceFwIntent);
                                // isFirmwareUpdated was cleared above, so this always sets true.
                                Global.isFWAvailable = !isFirmwareUpdated ? true : false;
                                Global.isForceFWAvailable = true;
                                showForceUpdateDialog();
                            } else {
                                // Recorded before the activity check, so it is set even when no
                                // dialog appears.
                                Global.isFWUpdateDialogShown = true;
                                // add activity check before show dailog
                                if (checkDialogTobeShow()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        FwBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        FwBuilder = new AlertDialog.Builder(activity);
                                    }
                                    FwBuilder.setCancelable(false);
                                    FwBuilder.setTitle("Firmware Update")
                                            .setMessage(String.format(getResources().getString(R.string.fv_update), FWVersion))
                                            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Both buttons cancel the feed task first; the
                                                    // download screen opens only at 20 percent battery
                                                    // or more, e.g. 19 shows a toast and nothing else
                                                    // happens.
                                                    onDestroy();
                                                    if (AccessoryInfo.batteryStatus >= 20) {
                                                        Global.isFWAvailable = isFirmwareUpdated ? false : true;

                                                        startDownloadFWActivity();
                                                    } else {
                                                        Toast.makeText(context, "Battery percentage should be 20 or more.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })

                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onDestroy();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert);
                                    // show can throw when the bound activity's window is gone; the
                                    // failure is logged and the check continues.
                                    try {
                                        dialog = FwBuilder.create();
                                        dialog.show();
                                    } catch (Exception e) {
                                        Log.d("U###", "Update Availbale");
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Sent in both the forced and the optional path, so listeners learn of
                            // an available firmware either way.
                            Intent fwUpdateIntent = new Intent("FIRMWARE_UPDATE_AVAIALBLE");
                            sendBroadcast(fwUpdateIntent);
                            SharePreference.putBoolean(activity, "ISFWAVAILABlE", true);

                        } else if (TmdVersion != null && !isTmdUpdated && isTmdVersionNeedToUpdate) {
                            // Firmware needed no update here, so the TMD prompt mirrors the
                            // firmware one but only records TMD availability.
                            if (TmdVersion != null) {
                                Global.isTmdAvailable = isTmdVersionNeedToUpdate;
                                SharePreference.putBoolean(getApplicationContext(), "ISTMDAVAILABLE", isTmdVersionNeedToUpdate);

                                isTmdUpdated = false;
                                Global.isTmdUpdateDialogShown = true;

                                // add activity check before show dailog
                                if (checkDialogTobeShow()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        TmdBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        TmdBuilder = new AlertDialog.Builder(activity);
                                    }
                                    TmdBuilder.setCancelable(false);
                                    TmdBuilder.setTitle("TMD Update")
                                            .setMessage(String.format(getResources().getString(R.string.tmd_update), TmdVersion))

                                            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onDestroy();
                                                    if (AccessoryInfo.batteryStatus >= 20) {
                                                        startDownloadFWActivity();
                                                    } else {
                                                        Toast.makeText(context, "Battery percentage should be 20 or more.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })

                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onDestroy();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert);
                                    try {
                                        dialog = TmdBuilder.create();
                                        dialog.show();
                                    } catch (Exception e) {
                                        Log.d("U###", "Update Availbale");
                                        e.printStackTrace();
                                    }
                                }

                                // isTmdUpdated was cleared above, so this always sets true.
                                Global.isTmdAvailable = isTmdUpdated ? false : true;
                            } else {
                                Intent fwUpdateIntent = new Intent("DISMISS_DIALOG");
                                sendBroadcast(fwUpdateIntent);
                            }

                        } else {
                            // Only when neither part needs updating do listeners get
                            // FIRMWARE_UPDATED_ALREADY.
                            if (!isFwVersionNeedToUpdate && !isTmdVersionNeedToUpdate) {
                                isTmdUpdated = true;
                                isFirmwareUpdated = true;

                                Intent fwUpdateIntent = new Intent("FIRMWARE_UPDATED_ALREADY");
                                sendBroadcast(fwUpdateIntent);
                            }
                        }
                    }

                }
            } catch (JSONException e) {

                e.printStackTrace();
                // Marking the check done and broadcasting DISMISS_DIALOG lets waiting screens
                // close instead of waiting for a result that will not come.
                Global.isFWAvailableChecked = true;
                Intent fwUpdateIntent = new Intent("DISMISS_DIALOG");
                sendBroadcast(fwUpdateIntent);
                onDestroy();
            }
        }
    }

    /**
     * Lets bound clients obtain the service instance and call executeUpgradeCheck or
     * cancelUpgradeCheck on it.
     */
    public class BtServiceBinder extends Binder {
        public FirmwareUpgradeBoundService getService() {
            return FirmwareUpgradeBoundService.this;
        }
    }
}
