/*
 * Downloads printer update files and hands one to the printer for installation. onCreate registers
 * UpgradeReceiver and calls getAccessaryInfo. The GET_ACCESSARY_INFO_RESPONSE broadcast carries
 * the printer's battery level. Only a level of at least 20 plus a network connection starts one
 * background download, which shows a progress row and then reveals an install button. Pressing
 * that button reads the saved file into memory and passes it to checkUpdateReady. Install
 * progress, start, completion and failure then arrive as broadcasts, and both the success and
 * failure paths return to MainActivity and finish this screen. Shared state lives in Global and in
 * AccessoryInfo's static fields.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkSpeed;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also serves as the BaseActivity.Messanger, so printer message codes and Bluetooth disconnects
 * reach onMessageReceived and onMessageBTDisconnected. It is also the NetworkSpeed listener, so
 * speed checks report to onOkNetworkSpeedClick.
 */
public class DownloadFirmwareActivity extends BaseActivity implements View.OnClickListener, BaseActivity.Messanger, NetworkSpeed.NetworkSpeedListener {
    private static final String TAG = DownloadFirmwareActivity.class.getSimpleName();
    /**
     * Horizontal transfer dialog with a range of 0 to 100, built by showProgressDialog.
     * hideProgressDialog sets it back to null, and setProgressToDialog skips updates while it is
     * null.
     */
    ProgressDialog pDialog;
    /**
     * Read from the LAUNCHING_ACTIVITY extra; stays null when the intent has no extras.
     */
    private String launchingActivity;
    /**
     * Comes from shared preferences and only feeds getFirmwareUpdateType. The choice of which file
     * to download is made from Global.isFWAvailable instead.
     */
    private boolean isFWAvailable;
    private String firmware_url;
    private boolean isCNXAvalable;
    private String cnx_urls;
    private boolean isTMDAvaialble;
    private Button btnInstallFirmware, btnInstallTmd;
    private TextView tvPleaseWait, tvDownloadFW;
    private String tmd_url;
    private ScrollView scrollViewFWFiles;
    private LinearLayout layoutDownloadingFiles;
    /**
     * A non-null value here or in tmdDownloadTask means a download has already been created.
     * downloadFirmware uses this to refuse a second start, and cancelDownloading cancels whichever
     * one exists.
     */
    private DownloadFWFileFromURL fvDownloadTask;
    private DownloadTMDFileFromURL tmdDownloadTask;
    private View view;
    /**
     * initFileData builds these from string-resource file names, and getFWFilePath later
     * overwrites them with the names held in Global.
     */
    private File fileFirmware, fileCnx, fileTmd;
    private int count = -1;
    private float fwVersion, newFwVersion;
    private int cnxVersion;
    private float newCnxVersion;
    private int tmdVersion;
    private float newTmdVersion;
    /**
     * Update-combination code 0 to 6, or -1 when nothing is available, as chosen by
     * getFirmwareUpdateType.
     */
    private int type = -1;
    private int numFirmware = -1;
    /**
     * Ordered queue of file codes to send: 0 is firmware, 1 is CNX, 2 is TMD, and -1 marks an
     * unused slot. Slots are filled from index 0 and read by index in startDownload.
     */
    private int[] intArrayFirmwareToSend = {-1, -1, -1};
    private RelativeLayout layout_cross;
    private RecyclerView recyclerViewFirmwareFiles;
    private LoaderDialog applicationAlertDialog;
    /**
     * Created with the activity so onDestroy always has a non-null receiver to unregister.
     */
    private UpgradeReceiver mReceiver = new UpgradeReceiver();
    NetworkSpeed networkSpeed;
    private boolean isFWFileExist, isCNXFileExist, isTMDFileExist;
    private ProgressBar pbDownload;
    private int hardwareversion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_firmware_layout);

        /*Disable screen timeout for downloading of firmware*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.i(TAG, "onCreate: downloadFirmwareActivity");
        // Cleared on entry to this screen.
        Global.isForceFWScreen = false;

        // Registers this activity for the message callbacks defined further down.
        setPostman(this);
        networkSpeed = NetworkSpeed.getInstance(this);
        // Views must be looked up before setFontFamily, which applies typefaces to them and would
        // fail on null views.
        initializeViews();
        initFileData();
        setFontFamily();
        getDataFromBundle();
        // Must run before anything reads the URLs. It also fills numFirmware and
        // intArrayFirmwareToSend as a side effect.
        getDownloadUrls();
        setAdapter();
        // One filter collects the four install-stage actions. The accessory-info and
        // acknowledgement actions are registered separately, but all go to the same
        // UpgradeReceiver.
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("FIRMWARE_UPDATE_PROGRESS");
        progressFilter.addAction("FIRMWARE_INSTALLING_COMPLETE");
        progressFilter.addAction("FIRMWARE_INSTALLING_STARTED");
        progressFilter.addAction("FIRMWARE_INSTALLING_FAILED");
        registerReceiver(mReceiver, new IntentFilter("GET_ACCESSARY_INFO_RESPONSE"));
        registerReceiver(mReceiver, new IntentFilter("ERROR_MESSAGE_ACKNOWLEDGEMENT"));
        registerReceiver(mReceiver, progressFilter);

        // The battery check, and from it the download, is driven by the
        // GET_ACCESSARY_INFO_RESPONSE broadcast. That is why the receivers are registered above
        // before this call.
        getAccessaryInfo();
    }

    /**
     * if user is connected to good speed network then we starting download file otherwise we give pop-up with Bad network
     */
    @Override
    public void onOkNetworkSpeedClick(boolean quality) {
        // Posted to the UI thread because it inflates views, starts an AsyncTask and shows
        // dialogs, and the speed callback may arrive on another thread.
        runOnUiThread(() -> {
            if (quality) {
                // the TMD file is not downloaded when the current firmware is 2.x
                String CURRENT_FW_TMD_VERSION = getFirmWareCode();
                // Only one file is downloaded per call, and firmware wins. TMD is fetched only
                // when no firmware update is flagged.
                if (Global.isFWAvailable) {
                    View view = addNextProgressOnUi("Firmware file");
                    Log.d(TAG, "onCreate: view = " + view);
                    fvDownloadTask = new DownloadFWFileFromURL("fv", view);
                    fvDownloadTask.execute(firmware_url);

                } else if (Global.isTmdAvailable && !CURRENT_FW_TMD_VERSION.equalsIgnoreCase("1.2")) {
                    View view = addNextProgressOnUi("TMD file");
                    tmdDownloadTask = new DownloadTMDFileFromURL("tmd", view);
                    tmdDownloadTask.execute(tmd_url);
                }
            } else {
                try {
                    // On a poor connection the only way out is OK, which finishes the activity.
                    // Exceptions from building or showing the dialog are printed and otherwise
                    // ignored.
                    new AlertDialog.Builder(this)
                            .setTitle(getApplicationContext().getString(R.string.str_network_error))
                            .setMessage(getApplicationContext().getString(R.string.str_network_error_msg))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    /*Finish current activity*/
                                    finish();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void downloadFirmware() {
        // Once either task has been created, later calls do nothing. This covers a repeated
        // accessory-info response and a task that was already cancelled, since the references are
        // never cleared.
        if (fvDownloadTask != null || tmdDownloadTask != null) {
            return;
        }
        // the TMD file is not downloaded when the current firmware is 2.x
        String CURRENT_FW_TMD_VERSION = getFirmWareCode();
        // Same selection as onOkNetworkSpeedClick. For example, firmware "2.4" maps to "1.2", so a
        // pending TMD is skipped. Firmware "1.9" maps to "1.0", and firmware "3.0" maps to an
        // empty string, so in both cases the TMD is downloaded when Global.isTmdAvailable is set.
        if (Global.isFWAvailable) {
            View view = addNextProgressOnUi("Firmware file");
            Log.d(TAG, "onCreate: view = " + view);
            fvDownloadTask = new DownloadFWFileFromURL("fv", view);
            fvDownloadTask.execute(firmware_url);

        } else if (Global.isTmdAvailable && !CURRENT_FW_TMD_VERSION.equalsIgnoreCase("1.2")) {
            View view = addNextProgressOnUi("TMD file");
            tmdDownloadTask = new DownloadTMDFileFromURL("tmd", view);
            tmdDownloadTask.execute(tmd_url);
        }
    }

    /**
     * Looks only at the version string's prefix. Anything starting with "1." gives "1.0", anything
     * starting with "2." gives "1.2", and any other prefix returns an empty string.
     */
    private String getFirmWareCode() {
        String CURRENT_FW_VERSION = AccessoryInfo.getFWVersionString();
        String CURRENT_FW_TMD_VERSION = "";
        if (CURRENT_FW_VERSION.startsWith("1.")) {
            CURRENT_FW_TMD_VERSION = "1.0";
        }
        if (CURRENT_FW_VERSION.startsWith("2.")) {
            CURRENT_FW_TMD_VERSION = "1.2";
        }
        return CURRENT_FW_TMD_VERSION;
    }

    private void getDataFromBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchingActivity = bundle.getString("LAUNCHING_ACTIVITY");
        }
    }

    private void setFontFamily() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFacePleaseWait = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        tvDownloadFW.setTypeface(typeFace);
        tvPleaseWait.setTypeface(typeFacePleaseWait);
        btnInstallFirmware.setTypeface(typeFacePleaseWait);
        btnInstallTmd.setTypeface(typeFacePleaseWait);
    }

    private void initFileData() {
        // Files live in the app-specific external documents directory, inside a fixed subfolder,
        // so no storage permission is involved.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        fileFirmware = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.firmware_file_name));
        fileCnx = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.cnx_file_name));
        fileTmd = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.tmd_file_name));
    }

    private void getDownloadUrls() {
        firmware_url = Global.fwDownloadUrl;
        // Firmware and TMD URLs come from Global, while the CNX URL and all three availability
        // flags come from shared preferences.
        cnx_urls = SharePreference.getdata(this, "CNX_URL");
        tmd_url = Global.tmdDownloadUrl;

        isFWAvailable = SharePreference.getBoolean(this, "ISFWAVAILABlE");
        isCNXAvalable = SharePreference.getBoolean(this, "ISCNXAVAILABLE");
        isTMDAvaialble = SharePreference.getBoolean(this, "ISTMDAVAILABLE");

        type = getFirmwareUpdateType();
    }

    private void initializeViews() {
        btnInstallFirmware = (Button) findViewById(R.id.btnInstallFirmware);
        btnInstallTmd = (Button) findViewById(R.id.btnInstallTmd);
        scrollViewFWFiles = (ScrollView) findViewById(R.id.scrollViewFWFiles);
        layoutDownloadingFiles = (LinearLayout) findViewById(R.id.layoutDownloadingFiles);
        tvPleaseWait = findViewById(R.id.tvPleaseWait);
        tvDownloadFW = findViewById(R.id.tvDownloadFirmware);
        layout_cross = (RelativeLayout) findViewById(R.id.layout_cross);

        btnInstallFirmware.setOnClickListener(this);
        btnInstallTmd.setOnClickListener(this);
        layout_cross.setOnClickListener(this);
    }

    private void changeFileStatus() {
        isFWFileExist = fileFirmware.exists();
        isCNXFileExist = fileCnx.exists();
        isTMDFileExist = fileTmd.exists();
    }

    private void setAdapter() {
    }

    /**
     * Each call appends a new row, stores it in the view field and returns it. The caller passes
     * the row to a download task, whose onPreExecute finds the percent text, check image and
     * spinner inside it.
     */
    public View addNextProgressOnUi(String file_name) {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        view = getLayoutInflater().inflate(R.layout.downloading_fw_item, null, false);
        TextView tvFileName = view.findViewById(R.id.tvfileName);
        tvFileName.setText(file_name);
        tvFileName.setTypeface(typeFace);
        layoutDownloadingFiles.addView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver for every filter registered with it in
        // onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; cancelDownloading then stops any running download and
        // closes both dialogs so they do not outlive the screen.
        super.onBackPressed();
        cancelDownloading();
    }

    private void startNextDownload() {
    }

    private void startDownload(int count) {

        // Reads the file code at queue position count. For example, with type 4 the queue is {0,
        // 2, -1}, so count 1 gives code 2 and adds a "TMD file" row. A -1 slot matches no case and
        // does nothing.
        switch (intArrayFirmwareToSend[count]) {
            case 0:
                addNextProgressOnUi("Firmware file");
                downloadFile(firmware_url, 0);
                break;
            case 1:
                addNextProgressOnUi("CNX file");
                downloadFile(cnx_urls, 1);
                break;
            case 2:
                addNextProgressOnUi("TMD file");
                downloadFile(tmd_url, 2);
                break;
        }
    }

    /**
     * All eight conditions are mutually exclusive and together cover every combination of the
     * three flags, so exactly one block runs. For example, firmware and TMD available but no CNX
     * gives type 4, numFirmware 2 and queue {0, 2, -1}. Unused queue slots are reset to -1 so an
     * earlier call leaves nothing behind.
     */
    private int getFirmwareUpdateType() {
        int type = -1;
        if (isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            type = 0;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }
        if (!isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            type = 1;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }
        if (!isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            type = 2;
            numFirmware = 1;
            intArrayFirmwareToSend[0] = 2;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }
        if (isFWAvailable && isCNXAvalable && !isTMDAvaialble) {
            type = 3;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = -1;
        }
        if (isFWAvailable && !isCNXAvalable && isTMDAvaialble) {
            type = 4;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }
        if (!isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 5;
            numFirmware = 2;
            intArrayFirmwareToSend[0] = 1;
            intArrayFirmwareToSend[1] = 2;
            intArrayFirmwareToSend[2] = -1;
        }
        if (isFWAvailable && isCNXAvalable && isTMDAvaialble) {
            type = 6;
            numFirmware = 3;
            intArrayFirmwareToSend[0] = 0;
            intArrayFirmwareToSend[1] = 1;
            intArrayFirmwareToSend[2] = 2;
        }
        if (!isFWAvailable && !isCNXAvalable && !isTMDAvaialble) {
            type = -1;
            numFirmware = 0;
            intArrayFirmwareToSend[0] = -1;
            intArrayFirmwareToSend[1] = -1;
            intArrayFirmwareToSend[2] = -1;
        }
        return type;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnInstallFirmware:
                // Firmware install is offered only with a live printer connection. The TMD button
                // below has no such check here; sendFirmwareUpdate tests the connection before
                // sending either file.
                if (BluetoothConn.isConnectedToPrinter()) {
                    showFirmwareInstallAlert(getString(R.string.firmware_install_alert), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (id == DialogInterface.BUTTON_POSITIVE) {
                                // Upgrade type 2 with the "fv" file; the TMD button uses type 1
                                // with "tmd". The dialog has only a positive button, so no other
                                // id arrives here.
                                sendFirmwareUpdate(2, "fv");
                            }
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_device), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnInstallTmd:
                showFirmwareInstallAlert(getString(R.string.firmware_install_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            sendFirmwareUpdate(1, "tmd");
                        }
                    }
                });

                break;

            case R.id.layout_cross:
                onBackPressed();
                break;
        }
    }

    private void downloadFile(String fv_url, int fileType) {
    }

    /**
     * Creates the download folder on first use and returns null if it cannot be created. "fv" and
     * "tmd" resolve the same way, to fileName inside that folder, which is the same place
     * getFWFilePath later reads from.
     */
    public File getOutputMediaFile(String updateType, String fileName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File mediaStorageDir = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File mediaStorageDir2 = new File(mediaStorageDir, "DCIM/PolaroidZIP");

        if (!mediaStorageDir2.exists()) {
            if (!mediaStorageDir2.mkdirs()) {
                Log.d("DownloadAsync", "failed to create directory");
                return null;
            }
        }

        File mediaFile = null;
        String timeStamp = new SimpleDateFormat("yyyy").format(new Date());

        switch (updateType) {
            case "fv":
                mediaFile = new File(mediaStorageDir2.getPath() + File.separator + fileName);
                break;
            case "tmd":
                mediaFile = new File(mediaStorageDir2.getPath() + File.separator + fileName);
                break;
        }
        Log.d(TAG, "getOutputMediaFile: Donwload Path" + mediaFile.getAbsolutePath());

        return mediaFile;
    }

    //install firmware to device
    public class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent recieverIntent) {
            // All registered actions arrive here and are told apart by action string; an intent
            // with no action is ignored.
            String action = recieverIntent.getAction();
            Log.d(TAG, "** ON RECEIVE **" + action);

            if (action == null)
                return;
            if (action.equals("FIRMWARE_UPDATE_PROGRESS")) {
                try {
                    // Percentage for the transfer dialog, defaulting to 0. It is dropped when no
                    // progress dialog is showing.
                    int progress = recieverIntent.getIntExtra("FIRMWARE_UPDATE_STATUS", 0);
                    Log.d(TAG, "onReceive: progress = " + progress);
                    setProgressToDialog(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equals("FIRMWARE_INSTALLING_STARTED")) {
                // Transfer is over and the printer is installing, so the determinate transfer
                // dialog gives way to a non-cancelable loader dialog.
                Log.i(TAG, "onReceive: BluetoothConn.FIRMWARE_INSTALLING_STARTED");
                hideProgressDialog();
                showAlertDialog();
            } else if (action.equals("FIRMWARE_INSTALLING_COMPLETE")) {
                Log.i(TAG, "onReceive: BluetoothConn.FIRMWARE_INSTALLING_COMPLETE");
                hideProgressDialog();
                hideAlertDialog();
                // The same extra key that carries progress here carries the installed type.
                // upgradeCompleted hands it back as the result extra.
                int successFWType = recieverIntent.getIntExtra("FIRMWARE_UPDATE_STATUS", 0);
                Toast.makeText(context, getString(R.string.firmware_update_complete), Toast.LENGTH_SHORT).show();
                upgradeCompleted(successFWType);

            } else if (action.equals("FIRMWARE_INSTALLING_FAILED")) {
                // Maps to upgradeFailed(0): cancel downloads, close dialogs, set result 0
                // (RESULT_CANCELED) and return to MainActivity.
                Log.i(TAG, "onReceive: BluetoothConn.FIRMWARE_INSTALLING_FAILED");
                hideProgressDialog();
                hideAlertDialog();
                upgradeFailed();

            } else if (action.equals("GET_ACCESSARY_INFO_RESPONSE")) {
                // check the battery level before downloading the firmware files
                try {
                    byte[] bytes = recieverIntent.getByteArrayExtra("RECIEVED_BYTEDATA");
                    Log.i("TEST", "onReceive: bytes = " + bytes);

                    // The new object is discarded and the code then reads AccessoryInfo's static
                    // fields. The payload parsing here is therefore what fills the battery level
                    // and firmware version used below and by getFirmWareCode.
                    new AccessoryInfo(Bytes.getPayloadBytes(bytes));
                    Log.i(TAG, "onCreate: AccessoryInfo.batteryStatus = " + AccessoryInfo.batteryStatus);

                    // Inclusive threshold: a battery level of 20 proceeds and 19 gets the
                    // low-battery dialog. That dialog cannot be cancelled, and its OK finishes the
                    // screen.
                    if (AccessoryInfo.batteryStatus >= 20) {
                        Log.i(TAG, "onCreate: Global.isFWAvailable  = " + Global.isFWAvailable + " Global.isForceFWAvailable = " + Global.isForceFWAvailable);
                        // Only availability is checked here. The speed test that drives
                        // onOkNetworkSpeedClick is not started from this path.
                        if (InternetManager.isNetworkAvailable()) {
                            downloadFirmware();
                        } else {
                            Toast.makeText(DownloadFirmwareActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new AlertDialog.Builder(DownloadFirmwareActivity.this).setTitle(getString(R.string.err_battery_low))
                                .setMessage(R.string.err_battery_low_msg)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .show();

                    }
                } catch (Exception e) {
                    // Any failure, such as a missing byte array or a parse error, is printed. No
                    // download starts and the screen stays as it is.
                    e.printStackTrace();
                }
            }

        }
    }

    void showAlertDialog() {
        try {
            Bundle dialogWidth = new Bundle();
            // The dialog reads "isCancelable" from its arguments, so the installing indicator
            // cannot be dismissed by the user.
            dialogWidth.putBoolean("isCancelable", false);
            applicationAlertDialog = new LoaderDialog();
            applicationAlertDialog.setArguments(dialogWidth);
            applicationAlertDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception ignored) {
        }

    }

    public void showProgressDialog(String message, AsyncTask asyncTask) {
        // Each call creates a new dialog and replaces the reference. The maximum of 100 matches
        // the percentages sent in FIRMWARE_UPDATE_PROGRESS.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        pDialog.show();
    }

    //updating progress bar
    private void setProgressToDialog(int progress) {
        if (pDialog != null)
            pDialog.setProgress(progress);
    }

    private void hideProgressDialog() {
        try {
            if (pDialog != null) {
                pDialog.dismiss();
                // Clearing the reference makes later progress broadcasts no-ops and makes repeated
                // hide calls harmless.
                pDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void hideAlertDialog() {
        try {
            // The reference is kept after dismissal. A second dismiss, or one after state loss,
            // throws and is caught here.
            if (applicationAlertDialog != null) applicationAlertDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * The progress dialog is shown before the file is read and stays up during transfer. It closes
     * on an install-stage broadcast, a read error, or a dropped connection found just before
     * sending.
     */
    public void sendFirmwareUpdate(int upgradeType, String firmwareType) {
        getAssets();

        try {
            showProgressDialog(getString(R.string.str_transferring_please_wait), null);

            String filepath = getFWFilePath(firmwareType);

            // Reads the entire file into one buffer sized from available(), then closes the stream
            // before the Bluetooth step.
            FileInputStream in = new FileInputStream(getFWFilePath(firmwareType));

            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
            // Connection is re-checked after the file read, since the link can drop between the
            // button press and this point. The TMD path relies only on this check.
            if (BluetoothConn.isConnectedToPrinter()) {
                /*Sending actual firmware update*/
                checkUpdateReady(upgradeType, bytes);
            } else {
                hideProgressDialog();
            }

        } catch (FileNotFoundException fnfe) {
            Toast.makeText(this, "Fail to update firmware", Toast.LENGTH_LONG).show();
            fnfe.printStackTrace();
            if (applicationAlertDialog != null) applicationAlertDialog.dismiss();
            hideProgressDialog();
        } catch (IOException ioe) {
            Toast.makeText(this, "Fail to update firmware", Toast.LENGTH_LONG).show();
            ioe.printStackTrace();
            if (applicationAlertDialog != null) applicationAlertDialog.dismiss();
            hideProgressDialog();
        } catch (Exception e) {
            if (applicationAlertDialog != null) applicationAlertDialog.dismiss();
            hideProgressDialog();
        }
    }

    public String getFWFilePath(String updateType) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        // Firmware and TMD names come from Global, the same names getOutputMediaFile used when
        // writing. This way the file read back is the one just downloaded.
        fileFirmware = new File(directory, "DCIM/PolaroidZIP" + File.separator + Global.fwFileName);
        fileCnx = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.cnx_file_name));
        fileTmd = new File(directory, "DCIM/PolaroidZIP" + File.separator + Global.tmdFileName);

        // Only "fv" selects firmware; any other string, not just "tmd", returns the TMD path. The
        // external-storage-root path built in each branch is only logged.
        if (updateType.equalsIgnoreCase("fv")) {

            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/PolaroidZIP" + File.separator + Global.fwFileName;
            File file = new File(filepath);
            Log.d(TAG, "getFWFilePath: " + fileFirmware.getAbsolutePath());
            Log.d(TAG, "getFWFilePath: " + file.getAbsolutePath());
            return fileFirmware.getAbsolutePath();
        } else {

            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/PolaroidZIP" + File.separator + Global.tmdFileName;
            File file = new File(filepath);
            Log.d(TAG, "getFWFilePath: " + fileTmd.getAbsolutePath());
            Log.d(TAG, "getFWFilePath: " + file.getAbsolutePath());
            return fileTmd.getAbsolutePath();
        }
    }

    @Override
    public void onMessageReceived(int msgCode, byte[] bytes) {
        Log.d(TAG, "onMessageReceived() called with: code = [" + msgCode + "], bytes = [" + bytes + "]");
        Log.e(TAG, "onMessageReceived: code = " + msgCode + " data = " + bytes);
        // A missing or failed connection ends with code -2, which also cancels the printer
        // upgrade. An error acknowledgement ends with code 0 after a toast. All other codes are
        // ignored.
        switch (msgCode) {
            case Constants.PRINTER_NOT_CONNECTED:
            case Constants.PRINTER_CONNECTION_FAILED:
                upgradeFailed(-2);
                break;
            case Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT:
                Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
                upgradeFailed();
                break;
        }
    }

    /**
     * cancel(true) interrupts the background thread, and the download loops also check isCancelled
     * after each chunk. A cancelled AsyncTask skips onPostExecute, so the install buttons stay
     * hidden.
     */
    private void cancelDownloading() {
        if (fvDownloadTask != null) {
            fvDownloadTask.cancel(true);
        }
        if (tmdDownloadTask != null) {
            tmdDownloadTask.cancel(true);
        }

        hideProgressDialog();
        hideAlertDialog();
    }

    private void installFWToDevice() {
    }

    private void upgradeFailed() {
        upgradeFailed(0);
    }

    private void upgradeFailed(int retcode) {
        // Only the connection-loss code -2 cancels the upgrade itself, before the shared cleanup
        // below.
        if (retcode == -2) {
            cancelFwUpgrade();
        }

        cancelDownloading();

        // The result code passed in is used as the activity result: 0 equals RESULT_CANCELED, and
        // -2 marks a connection failure.
        setResult(retcode);
        Intent intent = new Intent(DownloadFirmwareActivity.this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity instance and removes the screens above it
        // rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void upgradeCompleted(int type) {
        Intent intent = new Intent();
        intent.putExtra("FIRMWARE_UPDATE_STATUS", type);
        // Callers receive RESULT_OK plus FIRMWARE_UPDATE_STATUS holding the type sent in the
        // completion broadcast.
        setResult(RESULT_OK, intent);
        Intent intent2 = new Intent(DownloadFirmwareActivity.this, MainActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        finish();
    }

    @Override
    public void onMessageBTDisconnected() {
        Log.i(TAG, "onMessageBTDisconnected: ");
        // A Bluetooth disconnect is treated like any other failure and returns to MainActivity
        // with result 0.
        upgradeFailed();
    }

    private void showFirmwareInstallAlert(String message, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), onClickListener).setCancelable(false).create();
        // The positive button is coloured in onShow because an AlertDialog creates its buttons
        // only when it is shown, so getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
            }
        });

        alertDialog.show();

    }


    /**
     * Each task streams one URL to disk while updating the progress row it was given. The update
     * string picks the target: "fv" writes Global.fwFileName, and anything else writes
     * Global.tmdFileName. This class and DownloadTMDFileFromURL share the same download code and
     * differ in error handling.
     */
    class DownloadFWFileFromURL extends AsyncTask<String, String, String> {
        String update = "";
        View currentView;
        TextView tvProgress;
        ImageView imgDownloadComplete;
        ProgressBar progressBarSync;
        Exception exception = null;


        public DownloadFWFileFromURL(String fileName, View currentView) {
            this.update = fileName;
            this.currentView = currentView;
        }

        /**
         * Runs on the UI thread before the background work, caching the row's widgets so
         * onProgressUpdate need not look them up again.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            tvProgress = currentView.findViewById(R.id.tvProgressInPercent);
            imgDownloadComplete = currentView.findViewById(R.id.imgDownloadFile);
            progressBarSync = currentView.findViewById(R.id.progressBarSync);
        }

        @Override
        protected String doInBackground(String... f_url) {
            Log.i(TAG, "doInBackground: update = " + update);
            if (update.equalsIgnoreCase("fv")) {
                int count;
                try {
                    URL url = new URL(f_url[0]);
                    // This connection is used only for the content length. The body is read
                    // through url.openStream, which opens its own connection.
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    // If the download folder cannot be created, a null file reaches
                    // FileOutputStream. The resulting exception is caught below and ends in the
                    // non-I/O failure branch of onPostExecute.
                    OutputStream output = new FileOutputStream(getOutputMediaFile("fv", Global.fwFileName));

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // Progress is the integer percentage of bytes so far. For example, 524288
                        // bytes of a 1048576-byte file gives (524288 * 100) / 1048576 = 50. The
                        // multiply is done on the long total so large files do not overflow int.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called

                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                        // Checked after the write, so the chunk just read is saved before a
                        // cancelled task leaves the loop. The streams are still flushed and
                        // closed.
                        if (isCancelled()) {
                            break;
                        }
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    // Failures are stored rather than shown, because views and toasts must be
                    // touched from onPostExecute on the UI thread.
                    exception = e;
                }
            } else {
                int count;
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    OutputStream output = new FileOutputStream(getOutputMediaFile("tmd", Global.tmdFileName));

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called

                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);

                        if (isCancelled()) {
                            break;
                        }
                    }

                    // flushing output

                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    exception = e;
                }
            }
            // The result is always null and unused; success or failure is carried by the exception
            // field.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            String progressPercent = progress[0];
            tvProgress.setText(progressPercent + "%");
            tvProgress.setVisibility(View.VISIBLE);

            // The completion check matches the exact string "100". Until then the spinner and
            // percentage stay visible, and at 100 they are replaced by the check image.
            if (progressPercent.equals("100")) {
                tvProgress.setVisibility(View.GONE);
                imgDownloadComplete.setVisibility(View.VISIBLE);
                progressBarSync.setVisibility(View.GONE);
            } else {
                imgDownloadComplete.setVisibility(View.GONE);
                progressBarSync.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.e(TAG, "onPostExecute: exception = " + exception);
            // On success, the install button matching the downloaded type appears, and pressing it
            // leads to sendFirmwareUpdate.
            if (exception == null) {
                if (update.equalsIgnoreCase("fv"))
                    btnInstallFirmware.setVisibility(View.VISIBLE);
                else
                    btnInstallTmd.setVisibility(View.VISIBLE);

            } else if (exception instanceof SocketException || exception instanceof IOException) {
                Log.e(TAG, "onProgressUpdate: no internet ");
                Toast.makeText(getApplicationContext(), getString(R.string.please_connect_to_internet), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Any other failure, such as a malformed URL or a null output file, goes through
                // upgradeFailed(0) and returns to MainActivity.
                Toast.makeText(getApplicationContext(), getString(R.string.fail_connection_failed), Toast.LENGTH_SHORT).show();
                upgradeFailed();
            }
        }
    }

    /**
     * Started from the TMD branch with update "tmd". Its download code matches
     * DownloadFWFileFromURL, including the "fv" branch, but it logs failures as they occur and
     * handles them differently in onPostExecute.
     */
    class DownloadTMDFileFromURL extends AsyncTask<String, String, String> {
        String update = "";
        View currentView;
        TextView tvProgress;
        ImageView imgDownloadComplete;
        ProgressBar progressBarSync;
        Exception exception = null;


        public DownloadTMDFileFromURL(String fileName, View currentView) {
            this.update = fileName;
            this.currentView = currentView;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            tvProgress = currentView.findViewById(R.id.tvProgressInPercent);
            imgDownloadComplete = currentView.findViewById(R.id.imgDownloadFile);
            progressBarSync = currentView.findViewById(R.id.progressBarSync);

        }

        @Override
        protected String doInBackground(String... f_url) {

            // Branch choice depends only on the update string, not on the class: "fv" writes the
            // firmware name and anything else writes the TMD name.
            if (update.equalsIgnoreCase("fv")) {
                int count;
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    OutputStream output = new FileOutputStream(getOutputMediaFile("fv", Global.fwFileName));

                    byte data[] = new byte[1024];

                    long total = 0;

                    // Same percentage rule as the firmware task: for example, 300000 of 600000
                    // bytes publishes "50".
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called

                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                        if (isCancelled()) {
                            break;
                        }
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    exception = e;
                }
            } else {
                int count;
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    OutputStream output = new FileOutputStream(getOutputMediaFile("tmd", Global.tmdFileName));

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called

                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);

                        // As in the firmware task, the current chunk is written before a cancelled
                        // task breaks out, and the streams are closed after the loop.
                        if (isCancelled()) {
                            break;
                        }
                    }

                    // flushing output

                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    Log.e("Error: ", e + "");
                    exception = e;
                }
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            String progressPercent = progress[0];
            tvProgress.setText(progressPercent + "%");
            tvProgress.setVisibility(View.VISIBLE);

            // Exact string match on "100" switches the row from spinner to check image.
            if (progressPercent.equals("100")) {
                tvProgress.setVisibility(View.GONE);
                imgDownloadComplete.setVisibility(View.VISIBLE);
                progressBarSync.setVisibility(View.GONE);
            } else {
                imgDownloadComplete.setVisibility(View.GONE);
                progressBarSync.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.e(TAG, "onPostExecute: fileurl = " + file_url + " exception = " + exception);

            if (exception == null) {
                if (update.equalsIgnoreCase("fv"))
                    btnInstallFirmware.setVisibility(View.VISIBLE);
                else
                    btnInstallTmd.setVisibility(View.VISIBLE);

            } else {
                // Every failure first sets result 0 and finishes. An I/O failure then also shows
                // the no-internet toast and runs upgradeFailed, which cancels both tasks and opens
                // MainActivity. Other failures only finish.
                setResult(0);
                finish();
                if (exception instanceof SocketException || exception instanceof IOException) {
                    Log.e(TAG, "onProgressUpdate: no internet ");
                    Toast.makeText(getApplicationContext(), getString(R.string.please_connect_to_internet), Toast.LENGTH_SHORT).show();
                    upgradeFailed();
                } else {
                    setResult(0);
                    finish();
                }
            }

        }
    }
}
