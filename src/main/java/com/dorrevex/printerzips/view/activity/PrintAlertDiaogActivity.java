/*
 * Shows a full-screen animated wait screen while a print is being prepared, and moves to
 * MainActivity once printing has begun. It learns of the start in two ways: a PRINTING_STARTED
 * broadcast caught by PrintingStartReceiver, and Global.printerStatus checked in onResume. If the
 * broadcast arrives while the app is in the background, a flag defers the jump to the next
 * onResume. Printer messages arrive through the Messanger callbacks registered with setPostman. A
 * not-connected message, a Bluetooth disconnect or the OK on the error dialog closes the screen.
 */
package com.dorrevex.printerzips.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.dialog.ApplicationAlertDialog;
import com.dorrevex.printerzips.controller.printer.BluetoothConn;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;

public class PrintAlertDiaogActivity extends BaseActivity implements BaseActivity.Messanger {
    /**
     * Starts empty; onStart adds the PRINTING_STARTED action before registering the receiver.
     */
    IntentFilter filter = new IntentFilter();
    private final PrintingStartReceiver receiver = new PrintingStartReceiver();
    private final String TAG=PrintAlertDiaogActivity.class.getSimpleName();
    private ApplicationAlertDialog applicationAlertDialog = new ApplicationAlertDialog();
    private ImageView imageViewLoader;
    private TextView  tvPleaseWait,tvPrepareForPrint;
    /**
     * Set by the receiver when the app is not in front, and cleared by the onResume that acts on
     * it.
     */
    private boolean isPrintingNavigateOnResume = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_loader_layout);
        initializeViews();
        setFontStyle();
        Glide.with(this).load(R.drawable.loader)
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageViewLoader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume so this screen receives printer messages whenever it is in
        // front.
        super.setPostman(this);
        // Printing, error and finish each mean the job is past preparation, so returning to this
        // screen in any of those states sends the user straight on to MainActivity.
        if(isPrintingNavigateOnResume || Global.printerStatus== Constants.PRINTER_PRINTING || Global.printerStatus==Constants.PRINTING_ERROR || Global.printerStatus==Constants.PRINTER_FINISH) {
            isPrintingNavigateOnResume = false;
            startActivity(new Intent(PrintAlertDiaogActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key cannot leave the wait screen.
        Log.e("TEST", "onBackPressed: back pressed on PrintAlertDialogActivity");
    }

    private void initializeViews(){
        imageViewLoader = (ImageView) findViewById(R.id.imageViewLoader);
        tvPleaseWait = (TextView) findViewById(R.id.tvPleaseWait);
        tvPrepareForPrint = (TextView) findViewById(R.id.tvPrepareForPrint);
    }

    private void setFontStyle() {
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        tvPrepareForPrint.setTypeface(bold);
        tvPleaseWait.setTypeface(regular);
    }

    @Override
    public void onStart(){
        super.onStart();
        filter.addAction("PRINTING_STARTED");
        registerReceiver(receiver, filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is unregistered only when the status is printing, error or finish at stop
        // time.
        if(receiver!=null && (Global.printerStatus== Constants.PRINTER_PRINTING || Global.printerStatus == Constants.PRINTING_ERROR||Global.printerStatus == Constants.PRINTER_FINISH)){
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMessageReceived(int message, byte[] messageData) {
        Log.e(TAG, "onMessageReceived:Global.code = " + message);
        if (message == Constants.PRINTER_NOT_CONNECTED) {
            Log.d(TAG, "onMessageReceived: " + message);
            try {
                // Set to true before closing; the screen closes whether or not finish throws.
                Global.isBackFromPrintPreviewScreen=true;
                finish();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else if (message == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            Log.e(TAG, "onMessageReceived: Global.errorCode = "+Global.errorCode);
            try {
                // Recorded even when the app is in the background, so the next onResume here sees
                // PRINTING_ERROR and moves on to MainActivity.
                Global.printerStatus=Constants.PRINTING_ERROR;
                if (!AppUtil.isAppOnForeground(this)) {
                    return;
                } else {
                    // Only error code 14 shows a dialog, and only once while
                    // Global.isRecurrentError stays true; this class never resets that flag.
                    if (Global.errorCode == 14) {
                        if (!Global.isRecurrentError) {
                            Global.isRecurrentError = true;
                            showAlertDialog(true, getString(R.string.printing_error), BluetoothConn.getPrintError(Global.errorCode,this), getString(R.string.ok), null, 0);
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        finish();
    }

    void showAlertDialog(boolean isCancelable, String title, String message, String positiveButton, String negativeButton, int dialogId) {
        // Replaces the field's dialog on each call; dialogId 0 is what onOkButtonClick later
        // receives.
        applicationAlertDialog = ApplicationAlertDialog.getInstance(this, isCancelable, title, message, positiveButton, negativeButton, dialogId);
        applicationAlertDialog.show(getFragmentManager(),"dialog");
        Log.e(TAG, "showAlertDialog: ");
    }

    @Override
    public void onOkButtonClick(int dialogId) {
        // Every OK on a dialog from this screen closes it, whatever the dialogId.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class PrintingStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: intent = " + intent);
            if (intent != null) {
                Log.e(TAG, "onReceive: intent.getAction() = " + intent.getAction());
            }
            // In front, it navigates at once, without clearing the top; otherwise onResume does it
            // later.
            if (intent.getAction().equals("PRINTING_STARTED")) {
                if(AppUtil.isAppOnForeground(PrintAlertDiaogActivity.this)) {
                    System.out.println("PRINTING STARTED");
                    startActivity(new Intent(PrintAlertDiaogActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }else{
                    isPrintingNavigateOnResume=true;
                }
            }
        }
    }
}
