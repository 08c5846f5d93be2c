/*
 * Static helpers that read and write typed values in the private "myPrefs" SharedPreferences file.
 * Each write uses its own editor and commit. String lists are stored as JSON array text, which
 * getImageUrlList parses back.
 */
package com.dorrevex.printerzips.controller.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Typed access to the app's one preferences file, the "myPrefs" file of SharedPreferenceHelper.
 * A missing key reads as false, 0, "" or an empty list.
 */
public final class SharePreference {

    private static final String PREFS_NAME = "myPrefs";

    private SharePreference() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously before returning, so a read right after sees the value,
        // but it blocks the calling thread.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putdata(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getdata(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * The list is kept as a JSON array of strings under the key.
     */
    public static void setImageUrlList(Context context, String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        // A null list is stored as an empty JSON array, which reads back as an empty list.
        if (list != null) {
            for (String url : list) {
                array.put(url);
            }
        }
        prefs(context).edit().putString(key, array.toString()).commit();
    }

    public static ArrayList<String> getImageUrlList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = prefs(context).getString(key, "");
        // A missing key yields the empty-string default, which is returned as an empty list
        // without parsing.
        if (stored.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
