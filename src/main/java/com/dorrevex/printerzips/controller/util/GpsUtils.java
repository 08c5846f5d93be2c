package com.dorrevex.printerzips.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.dorrevex.printerzips.R;

/**
 * Location (GPS) state. From Android Q on, Bluetooth discovery finds nothing while location is
 * off, so the search asks for it first.
 */
public class GpsUtils {

    private static final String TAG = "GpsUtils";

    private final Context context;

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Context context) {
        this.context = context;
    }

    public static boolean checkGpsState(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Reports true at once when location is on. When it is off and askUser is set, an activity
     * asks the user to turn it on in the location settings (the app's receivers of
     * PROVIDERS_CHANGED carry on from there); otherwise, or when the user declines, it reports
     * false.
     */
    public void turnGPSOn(boolean askUser, final onGpsListener listener) {
        if (checkGpsState(context)) {
            listener.gpsStatus(true);
            return;
        }
        Log.d(TAG, "turnGPSOn: location is off, askUser = " + askUser);
        if (!askUser || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.gpsStatus(false);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.gps_turn_on_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.gpsStatus(false);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
