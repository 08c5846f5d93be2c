package com.dorrevex.printerzips.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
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
     * a second one. Settings opens the phone's location settings, and the callers hear the answer
     * once the screen that asked is in front again: true if location is then on, false if not.
     * Cancel, or no activity to ask from, reports false. The flag is the caller's own (called from
     * a settings screen, or a request asked for): the request is the same either way.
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
                        final Application app = (Application) context.getApplicationContext();
                        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                if (activity == context) {
                                    app.unregisterActivityLifecycleCallbacks(this);
                                    answer(callers, checkGpsState(app));
                                }
                            }

                            @Override
                            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                            }

                            @Override
                            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                            }
                        });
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
