package com.dorrevex.printerzips.controller.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.common.DeviceManager;
import com.dorrevex.printerzips.controller.helper.SharePreference;

/**
 * The location permission a printer search needs. With it granted the listener searches (or first
 * asks for location to be turned on); without it the user is told why and asked, and the
 * activity's onRequestPermissionsResult (request code REQUEST_LOCATION) carries on.
 */
public class RequestPermissionUtil {

    private static final String TAG = "RequestPermissionUtil";
    public static final int REQUEST_LOCATION = 121;
    public static final int REQUEST_APP_SETTINGS = 101;

    private Activity activity;
    private OnPermissionListener listener;

    public interface OnPermissionListener {
        void onSyncDevices();

        void onGpsSettingCalled(boolean isGpsCall);

        void onPermissionEnable(boolean isPermisionEnabled);
    }

    /**
     * Keeps the listener and searches at once unless the find-device overlay still waits for the
     * first tap, which searches through findDevice.
     */
    public void requestPermission(Activity activity, OnPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (SharePreference.getBoolean(activity, "find_device_overlay")) {
            findDevice(activity);
        }
    }

    public void findDevice(Activity activity) {
        this.activity = activity;
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        SharePreference.putBoolean(activity, "IS_BT_ACCESS", granted);
        if (listener != null) {
            listener.onPermissionEnable(granted);
        }
        if (granted) {
            if (listener == null) {
                return;
            }
            if (GpsUtils.checkGpsState(activity)) {
                listener.onSyncDevices();
            } else {
                listener.onGpsSettingCalled(true);
            }
        } else if (SharePreference.getBoolean(activity, "IS_LOCATION_SETTING_DIALOG_SHOWN")) {
            requestLocation();
        } else {
            boolean changed = SharePreference.getBoolean(activity, "IS_LOCATION_MSG_NEED_CHANGE");
            showDialog(changed ? R.string.location_permissionTwo : R.string.location_permissionOne, R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharePreference.putBoolean(RequestPermissionUtil.this.activity, "IS_LOCATION_SETTING_DIALOG_SHOWN", true);
                            requestLocation();
                        }
                    });
        }
    }

    /**
     * Shown when the user came back from the settings screen without allowing location: the
     * second message from now on, and a way back to the app's settings.
     */
    public void showCustomDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharePreference.putBoolean(activity, "IS_LOCATION_MSG_NEED_CHANGE", true);
        showDialog(R.string.location_permissionTwo, R.string.gps_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceManager.openSettings(activity, REQUEST_APP_SETTINGS);
            }
        });
    }

    private void requestLocation() {
        Log.d(TAG, "requestLocation");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    private void showDialog(int message, int positive, DialogInterface.OnClickListener onPositive) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .show();
    }
}
