/*
 * Shows either the connected printer's own firmware and hardware versions or, when the launching
 * intent reports an available update, the versions offered by the update service, and lets the
 * user start a firmware download. onCreate reads that flag, builds the three update file paths,
 * records whether each file exists and then fills the version labels. When Global holds no
 * download URL yet, a RetrieveFeedTask fetches the update descriptor off the main thread and
 * stores the URLs, file names, versions and force-update flag in Global and in shared preferences.
 * Download results return through onActivityResult under request code 1010, while printer messages
 * and Bluetooth disconnects arrive through the BaseActivity.Messanger callbacks.
 */
package com.dorrevex.printerzips.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.dialog.LoaderDialog;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to setPostman as its own Messanger in onCreate, and acts as the click listener for the
 * download button and the back area.
 */
public class DeviceFirmwareInfoActivity extends BaseActivity implements BaseActivity.Messanger, View.OnClickListener {

    private static final String TAG = "DeviceFirmwareInfoActivity";

    private TextView tvFirmwareVersionTxt;
    private TextView tvTMDVersionTxt;
    private TextView tvCNXVersion;
    private TextView tvCNXVersionTxt;
    private TextView tvAboutUpdate;
    private TextView tvFWDownloadedText;
    private TextView buttonNext;
    private TextView tvFirmwareVersion;
    private TextView tvTMDVersion;
    private TextView tvTitle;
    private Button btnDownloadFW;
    private ImageView btnBack;
    private ImageView imageViewFirmware;
    private int hardwareversion;
    private File fileFirmware;
    private File fileCnx;
    private File fileTmd;
    private RelativeLayout relative_back_btn_layout;
    private String FVfileName;
    private String TmdfileName;
    private float fwVersion, newFwVersion, newCnxVersion, newTmdVersion;
    private int tmdVersion, cnxVersion;
    private String printersFwVersion, printersHwVersion;
    private int count = -1;
    private int type = -1;
    private int intArrayFirmwareToSend[] = {-1, -1, -1};
    private boolean isFWAvaialble = false;
    private boolean isFirmwareFileExist, isCNXFileExist, isTMDFileExist;
    private LoaderDialog applicationAlertDialog;
    private LoaderDialog loader;
    /**
     * Suffix of the update query path; it stays empty unless CheckFwVersion matches a "1." or "2."
     * printer firmware prefix.
     */
    private String fwVersionCode = "";
    /**
     * Kept so setNewFWVersionData never starts a second query while one exists; it is replaced
     * only when null or cancelled.
     */
    RetrieveFeedTask retrieveFeedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_version_layout);
        Global.isForceFWScreen = false;
        // Hands this activity to BaseActivity as the Messanger, so onMessageReceived and
        // onMessageBTDisconnected below are the callbacks it uses.
        setPostman(this);
        initializeViews();
        setFontStyle();
        // The order of the next calls matters: isFWAvaialble must be read before
        // setNewFWVersionData uses it, and initFileData must build the File objects before
        // changeFileStatus calls exists() on them, or that call throws a NullPointerException.
        getDataFromBundle();
        initFileData();
        changeFileStatus();
        setNewFWVersionData();
        // A download-details broadcast opens the download screen.
        registerReceiver(receiver, new IntentFilter("ACTION_FW_DETAILS_DOWNLOADED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and ignored here.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Reads from the launching intent whether a firmware update is available
     */
    private void getDataFromBundle() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // getBoolean returns false when the key is absent, so an intent without this extra
            // shows the printer's current versions.
            isFWAvaialble = data.getBoolean("FIRMWARE_UPDATE_AVAIALBLE");

        }
        Log.e(TAG, "getDataFromBundle: isFWAvaialble = " + isFWAvaialble);
    }

    /**
     * Common Method to apply font to screen
     */
    private void setFontStyle() {
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        tvTitle.setTypeface(boldFont);
        tvAboutUpdate.setTypeface(boldFont);
        tvFirmwareVersionTxt.setTypeface(regularFont);
        tvTMDVersionTxt.setTypeface(regularFont);
        tvFirmwareVersion.setTypeface(regularFont);
        tvTMDVersion.setTypeface(regularFont);
        tvCNXVersion.setTypeface(regularFont);
        tvCNXVersionTxt.setTypeface(regularFont);
        tvFWDownloadedText.setTypeface(regularFont);
        buttonNext.setTypeface(regularFont);
        btnDownloadFW.setTypeface(regularFont);
    }

    /**
     * initialize views for click listener events
     */
    private void initializeViews() {
        tvFirmwareVersion = findViewById(R.id.tvFirmwareVersion);
        tvTMDVersion = findViewById(R.id.tvTMDVersion);
        tvFirmwareVersionTxt = findViewById(R.id.tvFirmwareVersionTxt);
        tvTMDVersionTxt = findViewById(R.id.tvTMDVersionTxt);
        tvCNXVersion = findViewById(R.id.tvCNXVersion);
        tvCNXVersionTxt = findViewById(R.id.tvCNXVersionTxt);
        tvAboutUpdate = findViewById(R.id.tvAboutUpdate);
        tvTitle = findViewById(R.id.text_title);
        tvFWDownloadedText = findViewById(R.id.tvFWDownloadedText);
        buttonNext = findViewById(R.id.button_next);
        btnDownloadFW = findViewById(R.id.btnDownloadFW);
        btnBack = findViewById(R.id.back_button);
        imageViewFirmware = findViewById(R.id.imgFirmware);
        relative_back_btn_layout = findViewById(R.id.relative_back_btn_layout);

        buttonNext.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.firmware_title));
        btnDownloadFW.setOnClickListener(this);
        relative_back_btn_layout.setOnClickListener(this);
    }

    /**
     * Firmware update files exist or not
     */
    private void changeFileStatus() {
        isFirmwareFileExist = fileFirmware.exists();
        isCNXFileExist = fileCnx.exists();
        isTMDFileExist = fileTmd.exists();
    }

    /**
     * Matches the action case-insensitively and opens the download screen; any other action is
     * ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: intent = " + intent);
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("ACTION_FW_DETAILS_DOWNLOADED")) {
                    Log.i(TAG, "handleDownloadFW: Global.fwDownloadUrl = BluetoothConn.ACTION_FW_DETAILS_DOWNLOADED");
                    startDownloadActivity();
                }
            }
        }
    };


    /**
     * Only builds paths under the app's external Documents directory in a fixed subfolder, with
     * each file name taken from a string resource; no file or folder is created here.
     */
    private void initFileData() {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        fileFirmware = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.firmware_file_name));
        fileCnx = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.cnx_file_name));
        fileTmd = new File(directory, "DCIM/PolaroidZIP" + File.separator + getResources().getString(R.string.tmd_file_name));
    }

    /**
     * The switch updates the UI for a few codes, and the check after it runs whatever case
     * matched. The two connection-failure codes therefore end this screen even though they only
     * reach the default log.
     */
    @Override
    public void onMessageReceived(int messageCode, byte[] data) {
        Log.d(TAG, "onMessageReceived() called with: code = [" + messageCode + "], bytes = [" + data + "]");
        switch (messageCode) {
            case 403:
                Toast.makeText(getApplicationContext(), R.string.firmware_update_complete, Toast.LENGTH_LONG).show();
                break;

            case Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT:
                Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
                break;

            // Re-shows the download controls and reruns setNewFWVersionData, which may start a new
            // query when no URL is cached.
            case 101:

                btnDownloadFW.setVisibility(View.VISIBLE);
                imageViewFirmware.setVisibility(View.VISIBLE);

                imageViewFirmware.setImageResource(R.drawable.ic_new_firmware);
                tvAboutUpdate.setText(getString(R.string.about_update));
                setNewFWVersionData();
                break;

            // Code 402 is handled here only so that it skips the default error log.
            case 402:
                break;

            default:
                Log.e(TAG, "onMessageReceived: code = " + messageCode + " data = " + data);
                break;

        }

        if (messageCode == Constants.PRINTER_NOT_CONNECTED || messageCode == Constants.PRINTER_CONNECTION_FAILED) {
            Intent nextScreen = new Intent(DeviceFirmwareInfoActivity.this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity, and finish() makes sure
            // this screen is not left on the back stack.
            nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextScreen);
            finish();
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        Log.e(TAG, "onMessageBTDisconnected: ");
        Intent nextScreen = new Intent(DeviceFirmwareInfoActivity.this, MainActivity.class);
        nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextScreen);
        finish();
    }

    /**
     * show new download FW and new FW version
     */
    private void setNewFWVersionData() {
        // With isFWAvaialble true and Global.fwDownloadUrl already set, the labels show the
        // versions cached in preferences, for example "v" + "2.1". With no URL, a query is
        // started, or a dialog is shown when offline.
        if (isFWAvaialble) {
            btnDownloadFW.setVisibility(View.VISIBLE);
            imageViewFirmware.setVisibility(View.VISIBLE);
            imageViewFirmware.setImageResource(R.drawable.ic_new_firmware);
            tvAboutUpdate.setText(getString(R.string.about_update));

            // A non-empty URL means an earlier query succeeded, so the versions saved by
            // onPostExecute are shown again instead of asking the server.
            if (Global.fwDownloadUrl != null && !Global.fwDownloadUrl.equals("") && !Global.fwDownloadUrl.isEmpty()) {
                String newFWVersion = SharePreference.getdata(this, "NEW_FW_VERSION");
                String newTMDVersion = SharePreference.getdata(this, "NEW_TMD_VERSION");

                tvFirmwareVersion.setText("v" + newFWVersion);
                tvTMDVersion.setText("v" + newTMDVersion);
            } else {
                //send request for get New Version URLS
                if (NetworkUtils.isInternetAvailable(getApplicationContext())) {
                    if (retrieveFeedTask == null || retrieveFeedTask.isCancelled()) {
                        retrieveFeedTask = new RetrieveFeedTask();
                        retrieveFeedTask.execute();
                    }
                } else {
                    Global.showDialog(this, getString(R.string.please_connect_to_internet));
                }
            }
        } else {
            // With no update pending, the TMD label shows the printer's hardware version string.
            String fwVersion = AccessoryInfo.getFWVersionString();
            String hwVersion = AccessoryInfo.getHWVersionString();
            tvFirmwareVersion.setText("v" + fwVersion);
            tvTMDVersion.setText("v" + hwVersion);
        }
    }

    /**
     * Maps the printer firmware's major prefix to a request code. For example, "2.3.1" gives "1.2"
     * and "1.9" gives "1.0", while any other prefix leaves fwVersionCode as it was. Any exception
     * is swallowed and also leaves it unchanged.
     */
    private void CheckFwVersion() {
        try {
            printersFwVersion = AccessoryInfo.getFWVersionString();
            Log.e("printersFwVersion", printersFwVersion);
            printersHwVersion = AccessoryInfo.getHWVersionString();
            Log.e("printersHwVersion", printersHwVersion);
            if (printersFwVersion.startsWith("1.")) {
                fwVersionCode = "1.0";
            }
            if (printersFwVersion.startsWith("2.")) {
                fwVersionCode = "1.2";
            }
        } catch (Exception e) {
        }
    }


    private void setFirmwareTMDVersion() {
        String fwVersion = AccessoryInfo.getFWVersionString();
        String hwVersion = AccessoryInfo.getHWVersionString();
        tvFirmwareVersion.setText("v" + fwVersion);
        tvTMDVersion.setText("v" + hwVersion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownloadFW:
                handleDownloadFW();
                break;

            case R.id.relative_back_btn_layout:
                handleBack();
                break;
        }
    }

    private void showProgressDialog() {
        Bundle arg = new Bundle();
        arg.putBoolean("isCancelable", false);

        applicationAlertDialog = new LoaderDialog();
        applicationAlertDialog.setArguments(arg);
        applicationAlertDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void hideProgressDialog() {
        if (applicationAlertDialog != null) {
            applicationAlertDialog.dismiss();
        }
    }

    /**
     * Does nothing but show a dialog when offline. With a cached URL the download screen opens at
     * once; otherwise getDownloadableUrls is called instead.
     */
    private void handleDownloadFW() {
        if (NetworkUtils.isInternetAvailable(this)) {
            if (Global.fwDownloadUrl == null || Global.fwDownloadUrl.trim().isEmpty()) {
                getDownloadableUrls();
            } else {
                startDownloadActivity();
            }
        } else {
            Global.showDialog(this, getString(R.string.please_connect_to_internet));
        }
    }

    private void startDownloadActivity() {
        Intent intent = new Intent(DeviceFirmwareInfoActivity.this, DownloadFirmwareActivity.class);
        // Tells the download screen which activity launched it; 1010 is the request code that
        // onActivityResult checks.
        intent.putExtra("LAUNCHING_ACTIVITY", DeviceFirmwareInfoActivity.class.getName());
        startActivityForResult(intent, 1010);
    }

    /**
     * When both the update-available and force-update flags are set, the force-update screen is
     * started before this one finishes. This screen always finishes, with the backward slide
     * animation.
     */
    private void handleBack() {
        Log.e(TAG, "onBackPressed: Global.isForceFWAvailable = " + Global.isForceFWAvailable);
        if (Global.isFWAvailable && Global.isForceFWAvailable) {
            Toast.makeText(this, "Please upgrade firmware", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ForceFWUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * The lint warning is suppressed because super.onBackPressed() is not called; handleBack does
     * the finishing itself.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays 0 when no result intent is returned, so the 401 check below does not fire.
        int fwUpdateStatus = 0;
        try {
            if (data != null) {
                fwUpdateStatus = data.getIntExtra("FIRMWARE_UPDATE_STATUS", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RESULT_OK shows the installed state, passes RESULT_OK to this screen's caller and
        // finishes. RESULT_CANCELED restores the download button. -2 finishes without setting a
        // result, and 9291 behaves like the back button.
        if (requestCode == 1010) {
            if (resultCode == RESULT_OK) {
                imageViewFirmware.setImageResource(R.drawable.ic_firmware_installed);
                imageViewFirmware.setVisibility(View.VISIBLE);
                btnDownloadFW.setVisibility(View.GONE);
                tvFWDownloadedText.setVisibility(View.VISIBLE);
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                btnDownloadFW.setEnabled(true);
                btnDownloadFW.setVisibility(View.VISIBLE);
                imageViewFirmware.setVisibility(View.VISIBLE);
                tvFWDownloadedText.setVisibility(View.GONE);
            } else if (resultCode == -2) {
                finish();
            } else if (resultCode == 9291) {
                handleBack();
            }
        }
        // Checked whatever the request code is; a 401 status puts the download controls back as
        // they are after a cancel.
        if (fwUpdateStatus == 401) {
            btnDownloadFW.setEnabled(true);
            btnDownloadFW.setVisibility(View.VISIBLE);
            imageViewFirmware.setVisibility(View.VISIBLE);
            tvFWDownloadedText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the update descriptor. UI-thread callbacks run before and after the network read on
     * a worker thread, and the results are written to shared Global fields.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so fwVersionCode is set before the URL
            // is built.
            CheckFwVersion();
        }

        @Override
        protected String doInBackground(Void... urls) {
            try {
                // The path ends with fwVersionCode; when that is still empty, the request path
                // ends at the final slash.
                URL url = new URL("https://updates.example/printer/get_firmware_v2/" + fwVersionCode);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line endings, so each one is added back as "\n". JSON
                    // parsing ignores this whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Disconnects even when opening or reading the stream throws; the outer catch
                    // then turns that failure into a null result.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A null result becomes a non-JSON placeholder, so the JSONObject constructor throws
            // and the failure branch below runs.
            if (response == null) {
                response = "THERE WAS AN ERROR";
            }

            try {
                String fwDownloadableUrl = "";
                Log.e("response = ", response);
                JSONObject jsonObject = new JSONObject(response);
                // getJSONObject and getString throw when a key is missing, which sends the
                // response to the failure branch. optString returns "" instead, so a missing url,
                // version or filename is stored as an empty string.
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                JSONObject jsonObjectFirmware = jsonObjectData.getJSONObject("firmware");
                fwDownloadableUrl = jsonObjectFirmware.optString("url");
                String fwVersionCode = jsonObjectFirmware.optString("version");
                String filenameFW = jsonObjectFirmware.optString("filename");
                String force_update = jsonObjectFirmware.getString("force_update");

                //tmd setup
                JSONObject jsonObjectTmd = jsonObjectData.getJSONObject("tmd");
                String tmdDownloadableUrl = jsonObjectTmd.optString("url");
                String tmdVersionCode = jsonObjectTmd.optString("version");
                String filenameTmd = jsonObjectTmd.optString("filename");
                FVfileName = filenameFW;
                TmdfileName = filenameTmd;
                Global.fwFileName = FVfileName;
                Global.tmdFileName = TmdfileName;
                // An empty URL stored here makes the next setNewFWVersionData call query the
                // server again.
                Global.fwDownloadUrl = fwDownloadableUrl;
                Global.tmdDownloadUrl = tmdDownloadableUrl;

                // Only the exact value "yes" sets the force flag; any other value, including a
                // different case, clears it.
                if (force_update.equals("yes")) {
                    Global.isForceFWAvailable = true;
                } else {
                    Global.isForceFWAvailable = false;
                }
                Global.FWUpdateVersion = fwVersionCode;
                Global.TmdUpdateVersion = tmdVersionCode;
                printersFwVersion = AccessoryInfo.getFWVersionString();
                printersHwVersion = AccessoryInfo.getHWVersionString();
                // Saved so that a later visit with a cached URL can show these versions without a
                // new request.
                SharePreference.putdata(DeviceFirmwareInfoActivity.this, "NEW_FW_VERSION", fwVersionCode);
                SharePreference.putdata(DeviceFirmwareInfoActivity.this, "NEW_TMD_VERSION", tmdVersionCode);
                tvFirmwareVersion.setText("v" + fwVersionCode);
                tvTMDVersion.setText("v" + tmdVersionCode);
            } catch (JSONException e) {
                try {
                    e.printStackTrace();
                    // On a malformed or missing response, the check is marked done, a
                    // DISMISS_DIALOG broadcast is sent and this screen closes.
                    Global.isFWAvailableChecked = true;
                    Intent fwIntent = new Intent("DISMISS_DIALOG");
                    sendBroadcast(fwIntent);
                    finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


}
