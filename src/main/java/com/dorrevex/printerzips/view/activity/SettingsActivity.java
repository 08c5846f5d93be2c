/*
 * Drives the settings screen: it binds each row of settings_layout and routes taps through one
 * onClick switch to screens for tips, privacy, terms, support email, paper refill, sync, about,
 * and the printer's firmware and info. Printer state read from Global decides whether the device
 * rows show and whether the firmware row is marked as having an update. That check runs on create
 * and on resume, and again when the Messanger callbacks report printer messages or a Bluetooth
 * disconnect. A broadcast receiver registered in onCreate and released in onDestroy can also mark
 * the firmware row. The isFWAvailable field records that mark and is passed on to the firmware
 * screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.MultiClickPreventer;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUrl;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, BaseActivity.Messanger {
    private static final String TAG = "SettingsActivity";
    /**
     * Request code used by handleShareSettingScreen; a RESULT_OK reply under it is passed on to
     * this activity's own caller in onActivityResult.
     */
    private static final int REQUESTCODEFORSOCIALLOGIN = 7865;
    private TextView textViewSettingTitle;
    private TextView text_quick_tips;
    private TextView text_checkfeature;
    private TextView text_dont_hesitate_contact;
    private TextView text_support;
    private TextView text_device_firmware;
    private TextView text_sync_photos;
    private TextView text_order_refill;
    private ImageView close_button;
    private TextView text_legal;
    private TextView text_about;
    private TextView text_copyright;
    private TextView text_share_settings;
    private LinearLayout deviceLineaLayout;
    private LinearLayout syncphotoLineaLayout;
    private LinearLayout orderpaperLineaLayout;
    private LinearLayout shareLineaLayout;
    private LinearLayout legalLineaLayout;
    private LinearLayout aboutLineaLayout;

    private LinearLayout quicktips_linearlayout;
    private LinearLayout supportLinearLayout;

    /**
     * Created and registered in onCreate; onDestroy unregisters it only when it is non-null.
     */
    private FirmwareUpdateAvailableReceiver receiver;
    private LinearLayout linearLayoutCross;
    /**
     * Set to true by checkPrinterStatus, the receiver or message code 101; nothing in this class
     * sets it back to false, so once raised it stays for the life of this activity.
     */
    private boolean isFWAvailable;
    private LinearLayout deviceInfoLineaLayout;
    private LinearLayout agrreementLl;
    private LinearLayout privatePolicyll;

    /**
     * Static, so any Activity can show this cancelable, untitled dialog with msg and an OK button
     * whose only action is to dismiss it.
     */
    public static void NetworkAlertDialog(final Activity activity, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.network_alert_layout);
// set values for custom dialog components - text and button
        TextView okButton = (TextView) dialog.findViewById(R.id.textViewOk);
        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        text_message.setText(msg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // The layout is set on the dialog's window after show(), so the dialog spans the full
        // screen width with its height fitted to the content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        // Passes itself to setPostman as the Messanger whose callbacks at the end of this class
        // refresh the rows when printer messages arrive.
        setPostman(this);
        // initialize must run right after setContentView, since it looks up the views that
        // fontStyle and checkPrinterStatus then use; running those first would dereference null
        // fields.
        initialize();
        initializeDefBlutooth();
        fontStyle();
        checkPrinterStatus();

        // The action string must match the sender's exactly, spelling included; the same string is
        // reused as an extra key in handleFirmwareScreen.
        receiver = new FirmwareUpdateAvailableReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FIRMWARE_UPDATE_AVAIALBLE");
        registerReceiver(receiver, filter);
    }

    private void initializeDefBlutooth() {
        // getDefaultAdapter returns null on devices with no Bluetooth, so the service is started
        // only when an adapter exists and is switched on.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                startBluetoothService();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void checkLatestFWAvailability() {
        // Reads the stored flag and, when set, marks the firmware row the same way
        // checkPrinterStatus does, but without checking internet access or touching isFWAvailable.
        boolean isAvailable = SharePreference.getBoolean(this, "ISFWAVAILABlE");
        if (isAvailable) {
            text_device_firmware.setText(getString(R.string.new_firmware_available));
            deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared Global context at this activity each time it returns to the front,
        // then reruns the printer check because the status may have changed while it was paused.
        Global.mGlobalContext = this;
        startAutoConnectService();
        checkPrinterStatus();
    }

    private void fontStyle() {
        // Both typefaces are loaded from assets on every call; titles get the bold face and the
        // descriptive rows get the regular one.
        Typeface typeFace_no_sans_bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface typeFace_noteSans = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        text_quick_tips.setTypeface(typeFace_no_sans_bold);

        text_support.setTypeface(typeFace_no_sans_bold);
        textViewSettingTitle.setTypeface(typeFace_no_sans_bold);
        text_checkfeature.setTypeface(typeFace_noteSans);
        text_dont_hesitate_contact.setTypeface(typeFace_noteSans);
        text_device_firmware.setTypeface(typeFace_noteSans);
        text_sync_photos.setTypeface(typeFace_noteSans);
        text_order_refill.setTypeface(typeFace_noteSans);
        text_legal.setTypeface(typeFace_noteSans);
        text_about.setTypeface(typeFace_noteSans);
        text_copyright.setTypeface(typeFace_noteSans);
    }

    private void initialize() {

        textViewSettingTitle = (TextView) findViewById(R.id.textViewSettingTitle);

        text_quick_tips = (TextView) findViewById(R.id.text_quick_tips);
        text_checkfeature = (TextView) findViewById(R.id.text_checkfeature);
        text_support = (TextView) findViewById(R.id.text_support);
        text_dont_hesitate_contact = (TextView) findViewById(R.id.text_dont_hesitate_contact);
        text_device_firmware = (TextView) findViewById(R.id.text_device_firmware);
        text_sync_photos = (TextView) findViewById(R.id.text_sync_photos);
        text_order_refill = (TextView) findViewById(R.id.text_order_refill);
        text_legal = (TextView) findViewById(R.id.text_legal);
        text_about = (TextView) findViewById(R.id.text_about);
        text_copyright = (TextView) findViewById(R.id.text_copyright);
        deviceLineaLayout = (LinearLayout) findViewById(R.id.deviceLineaLayout);
        syncphotoLineaLayout = (LinearLayout) findViewById(R.id.syncphotoLineaLayout);
        orderpaperLineaLayout = (LinearLayout) findViewById(R.id.orderpaperLineaLayout);
        legalLineaLayout = (LinearLayout) findViewById(R.id.legalLineaLayout);
        aboutLineaLayout = (LinearLayout) findViewById(R.id.aboutLineaLayout);
        close_button = (ImageView) findViewById(R.id.close_button);

        quicktips_linearlayout = (LinearLayout) findViewById(R.id.quicktips_linearlayout);
        supportLinearLayout = (LinearLayout) findViewById(R.id.supportLinearLayout);
        linearLayoutCross = (LinearLayout) findViewById(R.id.linearLayoutCross);

        deviceInfoLineaLayout = (LinearLayout) findViewById(R.id.deviceInfoLineaLayout);
        privatePolicyll = (LinearLayout) findViewById(R.id.privacyPolicyLinearLayout);
        agrreementLl = (LinearLayout) findViewById(R.id.aggreementLinearLayout);
        // Every row routes to this activity's onClick, which tells them apart by view id.
        deviceInfoLineaLayout.setOnClickListener(this);
        privatePolicyll.setOnClickListener(this);
        legalLineaLayout.setOnClickListener(this);
        aboutLineaLayout.setOnClickListener(this);
        quicktips_linearlayout.setOnClickListener(this);
        supportLinearLayout.setOnClickListener(this);
        orderpaperLineaLayout.setOnClickListener(this);
        deviceLineaLayout.setOnClickListener(this);
        syncphotoLineaLayout.setOnClickListener(this);
        linearLayoutCross.setOnClickListener(this);
        agrreementLl.setOnClickListener(this);

        //disable joined zip or join zip
        boolean isUserJoinZip = SharePreference.getBoolean(getBaseContext(), "KEY_JOIN_ZIP");
        // Both arms of each ternary give the same value, so whatever KEY_JOIN_ZIP holds, the
        // agreement row is hidden and the privacy row shown.
        agrreementLl.setVisibility(isUserJoinZip ? View.GONE : View.GONE);
        privatePolicyll.setVisibility(isUserJoinZip ? View.VISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quicktips_linearlayout:
                handleQuickTipsScreen();
                break;
            case R.id.privacyPolicyLinearLayout:
                handlePrivatePolicy();
                break;

            case R.id.supportLinearLayout:
                handleSupport();
                break;
            case R.id.orderpaperLineaLayout:
                handleOrderRefill();
                break;
            case R.id.deviceLineaLayout:
                handleFirmwareScreen();
                break;
            case R.id.syncphotoLineaLayout:
                handleSync();
                break;
            case R.id.aboutLineaLayout:
                // MultiClickPreventer is applied to the tapped view only for the about and legal
                // rows; the agreement row reaches the same terms screen without it.
                MultiClickPreventer.preventMultiClick(view);
                handleAboutScreen();
                break;
            // The legal row opens the terms screen through handleUserAgreement, not through
            // handleLegalScreen.
            case R.id.legalLineaLayout:
                MultiClickPreventer.preventMultiClick(view);
                handleUserAgreement();
                break;
            case R.id.linearLayoutCross:
                handleBack();
                break;
            case R.id.deviceInfoLineaLayout:
                handleDeviceInfoScreen();
                break;
            case R.id.aggreementLinearLayout:
                handleUserAgreement();
                break;

        }
    }

    private void handleUserAgreement() {
        startActivity(new Intent(this, TermsAndConditionsActivity.class));
    }

    private void handlePrivatePolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("FROM_SETTINGS", true);
        startActivity(intent);
    }

    private void handleJoinZip() {
        // USER_ELEVATE is raised only when the user is not an offline guest; the other preference
        // resets and the sign-up launch happen either way.
        if (!SharePreference.getBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE")) {
            SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", true);
        }
        Intent intent = new Intent(this, SignUpActivity.class);
        SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
        SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", false);
        SharePreference.putdata(this, "EventVersion", "");
        startActivity(intent);
    }

    private void handleSignOut() {
        // Clears USER_ELEVATE and EventVersion before logoutCopilot, the reverse of what
        // handleJoinZip sets.
        SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
        SharePreference.putdata(this, "EventVersion", "");
        logoutCopilot(false);


    }

    private void handleLogout(boolean finish) {
        // Both branches clear KEY_FIRST_TIME, open sign-up and call finishAffinity so this
        // activity and those below it in the task close and Back cannot return; finish true also
        // clears the later-reminder flag, while finish false clears the two login flags instead.
        if (finish) {
            Intent intent = new Intent(this, SignUpActivity.class);
            SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", false);
            startActivity(intent);
            finishAffinity();
        } else {
            Intent intent = new Intent(this, SignUpActivity.class);
            SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_FIRSTTIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_NEXTTIME", false);
            startActivity(intent);
            finishAffinity();
        }

    }

    private void handleFirmwareScreen() {

        Intent intent = new Intent(this, DeviceFirmwareInfoActivity.class);

        // Carries isFWAvailable as last computed here; request code 1010 lets onActivityResult
        // close this screen too when the firmware screen returns RESULT_OK.
        intent.putExtra("FIRMWARE_UPDATE_AVAIALBLE", isFWAvailable);
        startActivityForResult(intent, 1010);
    }

    private void handleDeviceInfoScreen() {
        // Device info opens only when the printer is not printing; during printing a short toast
        // is shown instead.
        if (Global.printerStatus != Constants.PRINTER_PRINTING) {
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.alert_printing_in_progress), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleShareSettingScreen() {
        Intent intent = new Intent(this, SocialMediaActivity.class);
        startActivityForResult(intent, REQUESTCODEFORSOCIALLOGIN);
    }

    private void checkPrinterStatus() {
        // printer states in which the device entries are hidden
        boolean status = Global.printerStatus == Constants.PRINTER_NOT_CONNECTED || Global.printerStatus == Constants.PRINTER_CONNECTION_FAILED ||
                Global.printerStatus == Constants.PRINTER_CONNECTING;
        // Example: with Global.printerStatus equal to PRINTER_CONNECTING, status is true, both
        // device rows become GONE and the firmware check is skipped; with any status outside the
        // three listed, both rows show and the check below runs.
        deviceLineaLayout.setVisibility(status ? View.GONE : View.VISIBLE);

        deviceInfoLineaLayout.setVisibility(status ? View.GONE : View.VISIBLE);
        if (!status) {
            // The row is marked only when an update of either kind is known and the device is
            // online; it is never unmarked here, so a marked row stays marked even if later checks
            // fail.
            if (Global.isFWAvailable || Global.isTmdAvailable) {
                if (NetworkUtils.isInternetAvailable(this)) {
                    text_device_firmware.setText(getString(R.string.new_firmware_available));
                    deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
                    isFWAvailable = true;
                }
            }
        }

    }

    private void handleSync() {
        Intent intent = new Intent(this, SyncActivity.class);
        startActivity(intent);
    }

    private void handleOrderRefill() {
        Intent intent = new Intent(getApplicationContext(), OrderPaperRefillActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    private void handleSupport() {
        // ACTION_SENDTO with a mailto: Uri limits the chooser to apps that handle email, addressed
        // to the send_email string.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.send_email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(), R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    private void handleBack() {
        finish();
        // overridePendingTransition is called right after finish so the backward slide animation
        // replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    private void handleQuickTipsScreen() {
        Intent intent = new Intent(getBaseContext(), QuickTipsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    private void handleLegalScreen() {
        // Opens the legal page only when AppUtil reports internet access; otherwise a global
        // dialog asks the user to connect.
        if (AppUtil.isInternetAvailable(this)) {
            handleLegalActivity();
        } else {
            Global.showDialog(this, getString(R.string.please_connect_to_internet));
        }
    }

    private void handleAboutScreen() {
        handleAboutActivity();
    }

    private void handleLegalActivity() {
        Intent intent = new Intent(getBaseContext(), SettingsOptionsActivity.class);
        // Legal and About send the same URL and differ only in SETTINGSCODE, 2 here and 1 for
        // About.
        intent.putExtra("SETTINGSURL", AppUrl.urlsettings + "link.php");
        intent.putExtra("SETTINGCODE", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    private void handleAboutActivity() {
        Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
        intent.putExtra("SETTINGSURL", AppUrl.urlsettings + "link.php");
        intent.putExtra("SETTINGCODE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * An inner, non-static class, so it can update this activity's views and isFWAvailable
     * directly; it also sets Global.isFWAvailable so later checkPrinterStatus calls see the
     * update.
     */
    public class FirmwareUpdateAvailableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("FIRMWARE_UPDATE_AVAIALBLE")) {

                System.out.println("SERVICE STARTED");
                // The row is marked only when the device is online; a broadcast that arrives
                // offline is dropped, not retried.
                if (NetworkUtils.isInternetAvailable(context)) {

                    text_device_firmware.setText(getString(R.string.new_firmware_available));
                    deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
                    isFWAvailable = true;
                    Global.isFWAvailable =true;
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies act: from the firmware screen (1010) this activity closes too,
        // and from the social screen the OK result is set for this activity's caller without
        // finishing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1010) {
                finish();
            }
            if (requestCode == REQUESTCODEFORSOCIALLOGIN) {
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onMessageReceived(int code, byte[] data) {
        Log.d(TAG, "onMessageReceived() called with: code = [" + code + "], bytes = [" + data + "]");

        // Code 101 marks the firmware row like the receiver does but leaves Global.isFWAvailable
        // unchanged.
        if (code == 101) {
            text_device_firmware.setText(getString(R.string.new_firmware_available));
            deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
            isFWAvailable = true;
        } else if (code == Constants.FIRMWARE_UPGRADE_COMPLETE) {
            Toast.makeText(getApplicationContext(), R.string.firmware_update_complete, Toast.LENGTH_LONG).show();
        } else if (code == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
        } else if (code == Constants.PRINTER_NOT_CONNECTED) {
            // Both connection codes just rerun checkPrinterStatus, which reads
            // Global.printerStatus rather than the code, so the rows follow whatever the global
            // status holds when the message arrives.
            checkPrinterStatus();
        } else if (code == Constants.PRINTER_CONNECTED) {
            checkPrinterStatus();
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        // A Bluetooth drop reruns the printer check so the device rows can hide.
        checkPrinterStatus();
    }

    private void logoutCopilot(final boolean finishAffinity) {

    }
}
