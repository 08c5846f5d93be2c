/*
 * Holds the user on a forced firmware-update screen until they start the update or the printer
 * goes away. onCreate sets Global.isForceFWScreen, registers this activity through setPostman so
 * it receives printer events, and binds views and fonts. The upgrade button opens
 * DeviceFirmwareInfoActivity with FIRMWARE_UPDATE_AVAIALBLE set to true when NetworkUtils reports
 * internet, and otherwise shows a dialog. Back presses are ignored; a not-connected or failed
 * event returns to MainActivity, and a Bluetooth disconnect simply finishes.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.controller.util.NetworkUtils;

public class ForceFWUpdateActivity extends BaseActivity implements BaseActivity.Messanger {

    private static final String TAG = ForceFWUpdateActivity.class.getSimpleName();
    private Button btn_upgrade_firmware;
    private TextView tvNoOfCopies, tvSelectMultiple, textViewTitle, textViewPrintMultiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_update_layout);
        Global.isForceFWScreen = true;
        setPostman(this);
        initializeViews();
        setTypeFace();
    }

    private void setTypeFace() {
        Typeface boldNotoSans = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface font_noto_sans_regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        tvSelectMultiple.setTypeface(font_noto_sans_regular);
        tvNoOfCopies.setTypeface(font_noto_sans_regular);
        textViewPrintMultiple.setTypeface(font_noto_sans_regular);
        textViewTitle.setTypeface(boldNotoSans);
        btn_upgrade_firmware.setTypeface(boldNotoSans);

    }

    private void initializeViews() {
        btn_upgrade_firmware = findViewById(R.id.btn_upgrade_firmware);
        tvNoOfCopies = findViewById(R.id.tvNoOfCopies);
        tvSelectMultiple = findViewById(R.id.tvSelectMultiple);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewPrintMultiple = findViewById(R.id.textViewPrintMultiple);

        btn_upgrade_firmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The internet check runs on every tap, so a user who connects after seeing the
                // dialog can tap again and go ahead.
                if(NetworkUtils.isInternetAvailable(ForceFWUpdateActivity.this)){
                    startDownloadFWActivity();
                }else{
                    Global.showDialog(ForceFWUpdateActivity.this, getString(R.string.please_connect_to_internet));
                }
            }
        });
    }

    private void startDownloadFWActivity() {
        Intent intent = new Intent(ForceFWUpdateActivity.this, DeviceFirmwareInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FIRMWARE_UPDATE_AVAIALBLE", true);
        startActivity(intent);
    }

    /**
     * Empty override that never calls super, so the system back action cannot close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onMessageReceived(int event, byte[] data) {
        Log.i(TAG, "onMessageReceived: code = "+event+" data = "+data);
        // Event codes are compared with the same constants used for Global.printerStatus; any
        // other event is only logged.
        if (event == Constants.PRINTER_NOT_CONNECTED || event == Constants.PRINTER_CONNECTION_FAILED) {
            Intent intent1 = new Intent(ForceFWUpdateActivity.this,
                    MainActivity.class);
            // CLEAR_TOP removes any activities stacked above an existing MainActivity in the task,
            // so the user does not land on a new copy on top of them.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();

        }
    }

    @Override
    public void onMessageBTDisconnected() {
        Log.i(TAG, "onMessageBTDisconnected: ");
        finish();
    }
}
