/*
 * Reads and writes boolean flags in the private shared-preferences file named myPrefs, so every
 * key lives in one file.
 */
package com.dorrevex.printerzips.controller.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {





    public static void putBoolean(Context context, String key, boolean value) {

        SharedPreferences prefs = context.getSharedPreferences(
                "myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);

        // commit writes synchronously on the calling thread, and its success result is ignored.
        edit.commit();


    }


    public static Boolean getBoolean(Context context, String sharedPreferencesKey) {

        SharedPreferences prefs = context.getSharedPreferences(
                "myPrefs", Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return prefs.getBoolean(sharedPreferencesKey, false);
    }

}
