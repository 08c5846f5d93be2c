package com.dorrevex.printerzips.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.dorrevex.printerzips.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Location (GPS) state. From Android Q on, Bluetooth discovery finds nothing while location is
 * off, so the search asks for it first.
 */
public class GpsUtils {

    private static final String TAG = "GpsUtils";

    private final Context context;

    /** The request to turn location on that was shown last, and the callers waiting for its answer. */
    private static AlertDialog request;
    private static List<onGpsListener> waiting;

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
     * Reports true at once when location is on. When it is off, an activity asks the user to turn
     * it on; while that request shows, another caller waits for the same answer instead of opening
     * a second one. Settings opens the phone's location settings, and the callers hear true once
     * location is on; Cancel, or no activity to ask from, reports false. The flag is the caller's
     * own (called from a settings screen, or a request asked for): the request is the same either
     * way.
     */
    public void turnGPSOn(boolean fromSettingsOrRequest, final onGpsListener listener) {
        if (checkGpsState(context)) {
            listener.gpsStatus(true);
            return;
        }
        Log.d(TAG, "turnGPSOn: location is off, fromSettingsOrRequest = " + fromSettingsOrRequest);
        if (request != null && request.isShowing()) {
            waiting.add(listener);
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.gpsStatus(false);
            return;
        }
        final List<onGpsListener> callers = new ArrayList<>();
        callers.add(listener);
        waiting = callers;
        request = new AlertDialog.Builder(context)
                .setMessage(R.string.gps_turn_on_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Context app = context.getApplicationContext();
                        app.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context c, Intent intent) {
                                if (checkGpsState(app) && !callers.isEmpty()) {
                                    app.unregisterReceiver(this);
                                    answer(callers, true);
                                }
                            }
                        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callers, false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** Each waiting caller hears the answer once. */
    private static void answer(List<onGpsListener> listeners, boolean isGPSEnable) {
        List<onGpsListener> waited = new ArrayList<>(listeners);
        listeners.clear();
        for (onGpsListener listener : waited) {
            listener.gpsStatus(isGPSEnable);
        }
    }
}
