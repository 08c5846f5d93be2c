package com.dorrevex.printerzips.controller.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrevex.printerzips.controller.common.DeviceManager;

/**
 * Media files: temporary folders and the file path behind a media Uri.
 */
public class MediaManager {

    private static final String TAG = "MediaManager";

    /**
     * Deletes a folder, given from the external storage root (e.g. "/DCIM/ZIPImages/temp"), with
     * all it holds.
     */
    public static void deleteTempFolder(Context context, String path) {
        DeviceManager.deleteFileAndFolderFromInternalStorage(path);
    }

    /**
     * The file path the media store keeps for a content Uri; "" when there is none.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
