/*
 * A title-less progress DialogFragment shown while firmware or sticker and frame data are
 * transferred. In onStart it registers itself as the message receiver of whichever of three known
 * activities hosts it, and reads cancelability and a string list from its arguments in
 * onCreateView. Printer-not-connected messages and Bluetooth disconnects close it, and depending
 * on its flags it tells an UpgradeCompleteListener whether the upgrade completed or was cancelled.
 */
package com.dorrevex.printerzips.controller.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.view.activity.BaseActivity;
import com.dorrevex.printerzips.view.activity.DownloadFirmwareActivity;
import com.dorrevex.printerzips.view.activity.FindDeviceActivity;
import com.dorrevex.printerzips.view.activity.SelectSyncFramesActivity;
import com.dorrevex.printerzips.view.activity.SelectSyncStickersActivity;

import java.util.ArrayList;

public class LoaderDialog extends DialogFragment implements BaseActivity.Messanger {
    private static final String TAG = "LoaderDialog";
    private ProgressBar progressBar;
    private TextView tvProgressPercent;
    private ImageView imageViewLoader;
    /**
     * Defaults to true and is replaced from the arguments; it controls back-key dismissal and the
     * printer-not-connected handling below.
     */
    private boolean isCancelable = true;
    /**
     * Must be set through setUpgradeListener before a printer-not-connected message arrives in
     * non-cancelable mode, or the call fails and the exception is only printed.
     */
    private UpgradeCompleteListener listener;
    /**
     * Replaced by the "selectedData" argument, which makes it null if the bundle has no such key.
     */
    private ArrayList<String> newDiffList = new ArrayList<>();
    private int totalDataTobeSynced = 0;
    private boolean isPercentCountComplete = false;

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host saved its state; if the
     * transaction still throws IllegalStateException, the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String simpleName) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, simpleName);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException IE) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    // Back dismisses only while cancelable and only on key release; the event is
                    // never consumed.
                    if (isCancelable && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        LoaderDialog.this.dismiss();
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Only these three host activities get this dialog as their message receiver; under
            // any other host no messages arrive, and errors here are ignored.
            if (getActivity() instanceof DownloadFirmwareActivity) {
                DownloadFirmwareActivity downloadFirmwareActivity = (DownloadFirmwareActivity) getActivity();
                downloadFirmwareActivity.setPostman(this);
            } else if (getActivity() instanceof SelectSyncStickersActivity) {
                SelectSyncStickersActivity selectSyncStickersActivity = (SelectSyncStickersActivity) getActivity();
                selectSyncStickersActivity.setPostman(this);
            } else if (getActivity() instanceof SelectSyncFramesActivity) {
                SelectSyncFramesActivity selectSyncFramesActivity = (SelectSyncFramesActivity) getActivity();
                selectSyncFramesActivity.setPostman(this);
            }
        } catch (Exception e) {
        }
    }

    public void setUpgradeListener(UpgradeCompleteListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window feature must be requested before inflation, and the transparent background
        // leaves only the loader layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.loader_layout, container, false);
        imageViewLoader = (ImageView) view.findViewById(R.id.imageViewLoader);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvProgressPercent = (TextView) view.findViewById(R.id.tvProgressPercent);
        Log.e(TAG, "onCreateView: ");
        // Arguments are read here, so they must be set before the dialog is shown to take effect.
        getDataFromBundle();
        return view;
    }

    private void getDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCancelable = bundle.getBoolean("isCancelable", true);
            newDiffList = bundle.getStringArrayList("selectedData");
            // Also stops the framework from cancelling the dialog on back or an outside touch when
            // false.
            setCancelable(isCancelable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static flag on FindDeviceActivity whenever this view is destroyed, whichever
        // activity hosted the dialog.
        FindDeviceActivity.isAlertDialogShowing = false;
    }

    /**
     * Valid only after onCreateView, since imageViewLoader is assigned there.
     */
    public void setOperationComplete() {
        imageViewLoader.setImageResource(R.drawable.install_complete);
    }

    @Override
    public void onMessageReceived(int type, byte[] data) {
        // Every other message type is ignored, and the data bytes are never read.
        if (type == Constants.PRINTER_NOT_CONNECTED) {
            try {
                // Three outcomes: percent complete dismisses and then reports
                // FIRMWARE_UPGRADE_COMPLETE; otherwise, when not cancelable, it reports a cancel
                // and then dismisses; when cancelable and incomplete, the dialog stays open.
                if (isPercentCountComplete) {
                    dismiss();
                    listener.onUpgradeComplete(Constants.FIRMWARE_UPGRADE_COMPLETE);
                } else if (!isCancelable) {
                    listener.onUpgradeCancel();
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        // Dismisses without calling the listener, so a Bluetooth drop gives no complete or cancel
        // callback.
        dismiss();
    }

    public interface UpgradeCompleteListener {
        void onUpgradeComplete(int status);

        void onUpgradeCancel();

    }

}
