/*
 * An IntentService that walks the frame or sticker catalogue read from the database and downloads
 * the image of every entry whose id matches the request. On success it stores the file's path back
 * in the database, and it broadcasts the outcome either way. Intents are handled one at a time on
 * the service's worker thread. The static isServiceRunning flag is set while an intent is handled
 * and cleared when it ends; clearing it from elsewhere stops the walk before the next item.
 */
package com.dorrevex.printerzips.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a sticker or frame image that the catalogue in SQLite lists and records the file's
 * path in the database. Extras: "TYPE" is TYPE_STICKER or TYPE_FRAME, "ID" names the item; the
 * search stops when isServiceRunning is cleared. The stored file is announced by the broadcast
 * ACTION_DOWNLOAD_COMPLETE with "TYPE", "ID", "EVENT_ID", "PATH" and the caller's "POSITION";
 * a failed download sends it without "PATH".
 */
public class DownloadStickerService extends IntentService {
    private static final String TAG = "DownloadStickerService";
    public static final String ACTION_DOWNLOAD_COMPLETE = "STICKER_DOWNLOAD_COMPLETE";
    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_FRAME = "frame";
    /**
     * Static so that other components can see a download in progress or clear it to cancel.
     */
    public static boolean isServiceRunning = false;

    public DownloadStickerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        isServiceRunning = true;
        String type = intent.getStringExtra("TYPE");
        // -1 when the extra is absent.
        int itemId = intent.getIntExtra("ID", -1);
        int position = intent.getIntExtra("POSITION", -1);
        try {
            // Any type other than TYPE_FRAME, null included, takes the sticker branch.
            if (TYPE_FRAME.equals(type)) {
                FrameDbManager frameDbManager = new FrameDbManager();
                for (ModelFrameEvents event : frameDbManager.getAllFrames(true)) {
                    for (ModelFrame frame : event.getFrames()) {
                        // Checked before each item, so a cancel takes effect between downloads,
                        // not during one.
                        if (!isServiceRunning) {
                            return;
                        }
                        // The walk goes on after a match, so an id listed under several events is
                        // downloaded and announced once per listing.
                        if (frame.getId() == itemId) {
                            String path = download(frame.getImage(), "/DCIM/ZIPImages/.Frame", frame.getId());
                            // The database is updated only when the download succeeded, while the
                            // broadcast below is sent either way.
                            if (path != null) {
                                frameDbManager.updateFrameItem(path, frame.getId());
                            }
                            sendComplete(TYPE_FRAME, frame.getId(), frame.getEvent_id(), path, position);
                        }
                    }
                }
            } else {
                StickerDbManager stickerDbManager = new StickerDbManager();
                for (ModelStickerEvents event : stickerDbManager.getStickersData(true)) {
                    for (ModelSticker sticker : event.getStickers()) {
                        if (!isServiceRunning) {
                            return;
                        }
                        if (sticker.getId() == itemId) {
                            String path = download(sticker.getImage(), "/DCIM/ZIPImages/.Sticker", sticker.getId());
                            if (path != null) {
                                stickerDbManager.updateStickerItem(path, sticker.getId());
                            }
                            sendComplete(TYPE_STICKER, sticker.getId(), sticker.getEvent_id(), path, position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from the database or elsewhere, ends the walk with a log line, and
            // items not yet reached get no broadcast.
            Log.e(TAG, "onHandleIntent: " + e.getMessage());
        } finally {
            // Cleared even after an exception or a cancel, so the next intent starts with the flag
            // reset.
            isServiceRunning = false;
        }
    }

    /**
     * Stores the image under the external storage folder as "<id>.png"; null when it fails.
     */
    private String download(String imageUrl, String folder, int id) {
        HttpURLConnection connection = null;
        try {
            // The folder is relative to the external storage root; the result of mkdirs is not
            // checked, so a folder that cannot be made shows up as a failure when the file is
            // opened.
            File directory = new File(Environment.getExternalStorageDirectory(), folder);
            directory.mkdirs();
            // Named by the item id, so a second download of the same id replaces the file.
            File file = new File(directory, id + ".png");
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Any status but 200 counts as a failure, found before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download: " + imageUrl + " answered " + connection.getResponseCode());
                return null;
            }
            // try-with-resources closes both streams even when the copy fails.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "download: " + imageUrl + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // Releases the connection on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }

    private void sendComplete(String type, int id, int eventId, String path, int position) {
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        // Limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("TYPE", type);
        intent.putExtra("ID", id);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("PATH", path);
        intent.putExtra("POSITION", position);
        sendBroadcast(intent);
    }
}
