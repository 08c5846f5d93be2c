package com.dorrevex.printerzips.controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

/**
 * Opens the app's system settings and removes app folders from storage.
 */
public class DeviceManager {

    private static final String TAG = "DeviceManager";

    /**
     * Opens this app's details page in the system settings; the activity gets requestCode back in
     * onActivityResult when the user returns.
     */
    public static void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Deletes a file or folder, given relative to the external storage root, with all it holds.
     */
    public static void deleteFileAndFolderFromInternalStorage(String relativePath) {
        deleteRecursive(new File(Environment.getExternalStorageDirectory(), relativePath));
    }

    /**
     * Deletes a file or folder, given relative to the app's cache folder, with all it holds.
     */
    public static void deleteFileAndFolderFromAppCache(Context context, String relativePath) {
        deleteRecursive(new File(context.getCacheDir(), relativePath));
    }

    private static void deleteRecursive(File file) {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        if (!file.delete()) {
            Log.e(TAG, "deleteRecursive: could not delete " + file);
        }
    }
}
