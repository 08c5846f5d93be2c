/*
 * Shows details of the connected printer and lets the user change its auto power-off setting.
 * onCreate binds views and fonts, then getDeviceInfo either shows the progress bar and calls
 * getAccessaryInfo, or, when Global.printerStatus says there is no connection, shows a toast and
 * finishes. Replies arrive as broadcasts to DeviceConnectionReceiver, which hides the progress
 * bar; for an accessory-info reply it parses the payload into AccessoryInfo and lets updateUI fill
 * the text views and check the matching timeout button. Each timeout radio button stores
 * printMode, autoExpo and autoPowerOff in fields and calls sendCommandToDevice, which sends them
 * with setAccessoryInfo after a delay and saves the timeout in SharePreference. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener, BaseActivity.Messanger {

    private static final String TAG = DeviceInfoActivity.class.getSimpleName();
    /**
     * These settings are chosen by the radio buttons and read by the delayed runnable in
     * sendCommandToDevice only when it runs, so two clicks within 1500 ms both send the values of
     * the later click.
     */
    int autoExpo, autoPowerOff, printMode;
    private TextView textViewDeviceName, textViewBatteryTitle, textViewBattery,
            textViewPhotoPrintedTitle, textViewPhotoPrinted, textViewFirmwareTitle,
            textViewFirmware, textViewAddressTitle, textViewAddress, textViewTimeOut;
    private RadioButton radioButtonThreeMin, radioButtonFiveMin, radioButtonTenMin, radioButtonAlwaysOn;
    private ProgressBar mProgressBar;
    /**
     * One receiver instance serves all three actions, so onDestroy unregisters the same object
     * that registerConnectionReceiver registered.
     */
    private DeviceConnectionReceiver deviceConnectionReceiver = new DeviceConnectionReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initializeView();
        fontStyle();
        // The finish() inside getDeviceInfo does not stop onCreate, so registerConnectionReceiver
        // still runs and the unregister in onDestroy keeps a matching registration.
        getDeviceInfo();
        registerConnectionReceiver();
    }

    private void getDeviceInfo() {
        // Only the two disconnected states block the request here; unlike sendCommandToDevice, a
        // PRINTER_CONNECTING status still goes ahead.
        if(Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED){
            Log.i(TAG, "getDeviceInfo: printer connected");
            mProgressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until DeviceConnectionReceiver gets any of its
            // broadcasts.
            getAccessaryInfo();

        }else{
            Toast.makeText(this, "Device is not connected.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void registerConnectionReceiver() {
        // Registers the same receiver under three separate filters, one action each; the action
        // switch in onReceive tells them apart.
        registerReceiver(deviceConnectionReceiver, new IntentFilter(
                "ALERT_DEVICE_DISCONNECTED"));
        registerReceiver(deviceConnectionReceiver, new IntentFilter(
                "GET_ACCESSARY_INFO_RESPONSE"));
        registerReceiver(deviceConnectionReceiver, new IntentFilter("ERROR_MESSAGE_ACKNOWLEDGEMENT"));
    }

    private void fontStyle() {
        Typeface boldNotoSans = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface font_noto_sans_regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        textViewDeviceName.setTypeface(boldNotoSans);
        textViewBatteryTitle.setTypeface(font_noto_sans_regular);
        textViewBattery.setTypeface(font_noto_sans_regular);
        textViewPhotoPrintedTitle.setTypeface(font_noto_sans_regular);
        textViewPhotoPrinted.setTypeface(font_noto_sans_regular);
        textViewFirmwareTitle.setTypeface(font_noto_sans_regular);
        textViewFirmware.setTypeface(font_noto_sans_regular);
        textViewAddressTitle.setTypeface(font_noto_sans_regular);
        textViewAddress.setTypeface(font_noto_sans_regular);
        textViewTimeOut.setTypeface(font_noto_sans_regular);
        radioButtonFiveMin.setTypeface(font_noto_sans_regular);
        radioButtonTenMin.setTypeface(font_noto_sans_regular);
        radioButtonThreeMin.setTypeface(font_noto_sans_regular);
        radioButtonAlwaysOn.setTypeface(font_noto_sans_regular);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deviceConnectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initializeView(){
        TextView text_title = findViewById(R.id.text_title);
        textViewDeviceName = findViewById(R.id.textViewDeviceName);
        textViewBatteryTitle = findViewById(R.id.textViewBatteryTitle);
        textViewBattery = findViewById(R.id.textViewBattery);
        textViewPhotoPrintedTitle = findViewById(R.id.textViewPhotoPrintedTitle);
        textViewPhotoPrinted = findViewById(R.id.textViewPhotoPrinted);
        textViewFirmwareTitle = findViewById(R.id.textViewFirmwareTitle);
        textViewFirmware = findViewById(R.id.textViewFirmware);
        textViewAddressTitle = findViewById(R.id.textViewAddressTitle);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewTimeOut = findViewById(R.id.textViewTimeOut);
        radioButtonThreeMin = findViewById(R.id.radioButtonThreeMin);
        radioButtonFiveMin = findViewById(R.id.radioButtonFiveMin);
        radioButtonTenMin = findViewById(R.id.radioButtonTenMin);
        radioButtonAlwaysOn = findViewById(R.id.radioButtonAlwaysOn);
        mProgressBar = findViewById(R.id.progressBar);

        ImageView back_button = findViewById(R.id.back_button);
        Button button_next = findViewById(R.id.button_next);
        // The device name comes from a static field of BluetoothConn rather than from the
        // accessory-info reply.
        textViewDeviceName.setText(BluetoothConn.MainConnectedBluetoothDeviceName);

        // Each timeout button clears the other three by hand before sending its values; the codes
        // written to autoPowerOff (4, 8, 12, 0) are the ones updateUI matches as "0x04", "0x08",
        // "0x0C" and "0x00".
        radioButtonThreeMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonThreeMin.setChecked(true);
                radioButtonFiveMin.setChecked(false);
                radioButtonTenMin.setChecked(false);
                radioButtonAlwaysOn.setChecked(false);
                printMode = 0;
                autoExpo = 1;
                autoPowerOff = 4;
                sendCommandToDevice();
            }
        });

        radioButtonFiveMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonThreeMin.setChecked(false);
                radioButtonFiveMin.setChecked(true);
                radioButtonTenMin.setChecked(false);
                radioButtonAlwaysOn.setChecked(false);
                printMode = 0;
                autoExpo = 1;
                autoPowerOff = 8;
                sendCommandToDevice();
            }
        });

        radioButtonTenMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonThreeMin.setChecked(false);
                radioButtonFiveMin.setChecked(false);
                radioButtonTenMin.setChecked(true);
                radioButtonAlwaysOn.setChecked(false);
                // Unlike the three- and five-minute buttons, this one sets printMode to 1, as
                // Always On also does.
                printMode = 1;
                autoExpo = 1;
                autoPowerOff = 12;
                sendCommandToDevice();
            }
        });

        radioButtonAlwaysOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonThreeMin.setChecked(false);
                radioButtonFiveMin.setChecked(false);
                radioButtonTenMin.setChecked(false);
                radioButtonAlwaysOn.setChecked(true);
                printMode = 1;
                autoExpo = 1;
                // 0 is the code that updateUI reads back as "0x00" to check Always On.
                autoPowerOff = 0;
                sendCommandToDevice();
            }
        });

        text_title.setText(getString(R.string.str_device_info));
        text_title.setTextSize(18);
        button_next.setVisibility(View.GONE);
        // Only the back button uses the activity as click listener; the radio buttons have their
        // own anonymous listeners.
        back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back arrow closes the screen; any other id routed here is ignored.
            case R.id.back_button: finish();
        }
    }

    private void  sendCommandToDevice(){
        // Stricter than getDeviceInfo: PRINTER_CONNECTING also counts as not connected, so a tap
        // while connecting shows the toast and closes the screen.
        if (Global.printerStatus != Constants.PRINTER_NOT_CONNECTED && Global.printerStatus != Constants.PRINTER_CONNECTION_FAILED && Global.printerStatus != Constants.PRINTER_CONNECTING) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // so the runnable runs on the UI thread 1500 ms later with whatever field values are
            // current then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Global.deviceConnectedCheckFWUpgrade = false;
                    setAccessoryInfo(autoExpo, autoPowerOff, printMode);
                    // Stores the raw code, not minutes: choosing the five-minute button saves
                    // TIMEOUT_TIME = 8 together with the IS_TIMEOUT_TIME_SET flag.
                    SharePreference.putBoolean(DeviceInfoActivity.this, "IS_TIMEOUT_TIME_SET", true);
                    SharePreference.putInt(DeviceInfoActivity.this, "TIMEOUT_TIME", autoPowerOff);
                }
            }, 1500);
        } else {
            Toast.makeText(this, "Device is not connected.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void uncheckAllTimeout(){
        radioButtonThreeMin.setChecked(false);
        radioButtonFiveMin.setChecked(false);
        radioButtonTenMin.setChecked(false);
        radioButtonAlwaysOn.setChecked(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onMessageReceived(int event, byte[] data) {
        Log.d(TAG, "onMessageReceived: code = "+event+" data = "+data);
    }

    @Override
    public void onMessageBTDisconnected() {
        Log.i(TAG, "onMessageBTDisconnected: ");
    }

    private void updateUI(AccessoryInfo accessoryInfo) {
        // Battery and firmware are read from static members of AccessoryInfo, while print count,
        // address and power-off setting are read from the instance parsed from this reply.
        Log.d(TAG, "updateUI: battery = "+AccessoryInfo.batteryStatus);
        textViewBattery.setText(String.valueOf(AccessoryInfo.batteryStatus));
        textViewPhotoPrinted.setText(String.valueOf(accessoryInfo.totalPrints));
        Log.d(TAG, "updateUI: accessoryInfo, hardware version(tmd) = "+AccessoryInfo.getHWVersionString());
        textViewFirmware.setText(AccessoryInfo.getFWVersionString());
        textViewAddress.setText(accessoryInfo.getMacAddressLastTwoByte());
        // Only the matching button is checked and none is cleared; a value other than the four
        // listed leaves the buttons as they were.
        switch (accessoryInfo.getAutoPowerOff()){
            case "0x04": radioButtonThreeMin.setChecked(true);
                break;
            case "0x08": radioButtonFiveMin.setChecked(true);
                break;
            case "0x0C": radioButtonTenMin.setChecked(true);
                break;
            case "0x00": radioButtonAlwaysOn.setChecked(true);
                break;
        }
    }

    public class DeviceConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden first, so any of the three broadcasts ends the wait started by getDeviceInfo
            // or sendCommandToDevice.
            mProgressBar.setVisibility(View.GONE);
            if (intent != null) {
                switch (intent.getAction()) {
                    // A disconnect closes this screen with a toast, since both the info display
                    // and the timeout buttons need a live connection.
                    case "ALERT_DEVICE_DISCONNECTED":
                        System.out.println("S SERVICE STARTED");
                        Toast.makeText(
                                context,
                                getString(R.string.fail_connection_failed)
                                        + " " + getString(R.string.str_try_again),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "GET_ACCESSARY_INFO_RESPONSE":
                        byte[] bytes = intent
                                .getByteArrayExtra("RECIEVED_BYTEDATA");
                        Log.d(TAG, "onReceive: bytes = "+bytes);
                        // The raw bytes go through Bytes.getPayloadBytes before AccessoryInfo
                        // parses them.
                        AccessoryInfo accessoryInfo = new AccessoryInfo(Bytes.getPayloadBytes(bytes));
                        updateUI(accessoryInfo);
                        break;
                    case "ERROR_MESSAGE_ACKNOWLEDGEMENT":
                        mProgressBar.setVisibility(View.GONE);
                        // Keeps the device's error code in shared Global state; when the extra is
                        // missing, the default (byte) 0xFF is stored, which is -1 as a Java byte.
                        Global.errorCode = intent.getByteExtra("error", (byte) 0xFF);
                        break;
                }
            }
        }
    }
}
