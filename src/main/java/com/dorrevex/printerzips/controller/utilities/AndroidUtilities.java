/*
 * Reads every row of the external media store's image table through the application context kept
 * by PolaroidApplication, and returns each stored file path.
 */
package com.dorrevex.printerzips.controller.utilities;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrevex.printerzips.controller.application.PolaroidApplication;

import java.util.ArrayList;

/**
 * Reads the phone's media store.
 */
public class AndroidUtilities {

    private static final String TAG = "AndroidUtilities";

    /**
     * The file paths of all images in the media store, newest first.
     */
    public static ArrayList<String> giveAllMedia() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, and with no selection every image row comes back.
            cursor = PolaroidApplication.applicationContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows with no stored path are skipped rather than added as null.
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing DATA column, is only logged; the caller still gets
            // the paths read so far, possibly none, but never null.
            Log.e(TAG, "giveAllMedia: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }
}
