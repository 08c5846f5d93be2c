/*
 * Holds app-wide mutable state in static fields, such as printer connection, firmware and TMD
 * update flags, and gallery refresh and scroll state. Alongside that state sit static helpers that
 * other classes call directly. The helpers show plain and custom alert dialogs, and pick file
 * paths for photos, videos, secret and live images under external storage or MediaStore. They also
 * append text to a log file and cache the list of gallery image paths. alertShowingErrorCode links
 * the custom dialog to the rest of the app by holding the code of the dialog on screen, and
 * appendLog needs mGlobalContext assigned first.
 */
package com.dorrevex.printerzips.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.application.PolaroidApplication;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.MediaManager;
import com.dorrevex.printerzips.controller.utilities.AndroidUtilities;
import com.dorrevex.printerzips.view.activity.DeviceFirmwareInfoActivity;
import com.dorrevex.printerzips.view.activity.PrintAlertDiaogActivity;
import com.dorrevex.printerzips.view.activity.SettingsActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Global {

    /**
     * Backing cache for getAllImagePath; package-private, with the most recently added paths at
     * the front.
     */
    static ArrayList<String> imgsPath = new ArrayList<>();
    public static int numColumns;
    public static int scrollPosotion;
    public static boolean isGallaryNeedRefresh;
    public static boolean photoCaptured;
    public static Context mGlobalContext;
    public static String fwFileName;
    public static String fwFilePath;
    public static String tmdFileName;
    public static String FWUpdateVersion;
    public static String TmdUpdateVersion;
    public static int fwUpdate;
    public static boolean isTmdUpdateDialogShown;
    public static boolean isFWUpdateDialogShown;
    private static final String TAG = "Global";
    public static boolean isBtConnectionStart = false;
    public static boolean isInstagramFolderFromDevice = false;
    public static int errorCode = -1;

    public static boolean deviceConnectedCheckFWUpgrade = false;

    public static boolean isPrinterConnected = false;
    public static boolean isConnectDeviceDialogNeeded;
    public static boolean isConnecting;

    public static int printerStatus;

    public static int timeSinceLastPrintSuccess = 0;


    public static int userPrintCounts;
    public static boolean isBackFromPrintPreviewScreen;

    public static boolean isFWAvailable;
    public static boolean isTmdAvailable;

    public static boolean isFWAvailableChecked;
    public static boolean isFWCheckAfterDeviceConection;
    public static boolean isTmdAvailableChecked;
    public static boolean isErrorPopTobeShown;
    public static boolean isRecurrentError;

    public static boolean isForceFWAvailable;
    public static boolean isForceFWScreen;
    public static boolean isForceFWManualCheck;

    /**
     * These start as empty strings rather than null, so string methods on them work before any
     * value is set.
     */
    public static String fwDownloadUrl = "";
    public static String tmdDownloadUrl = "";
    public static String macAddressToMap = "";
    public static String MainFragmentTag = "";

    /**
     * -1 means no custom dialog is showing; showCustomDialog stores the shown code and its dismiss
     * listener puts -1 back.
     */
    public static int alertShowingErrorCode = -1;


    /**
     * This is the only instance field, since every other member is static, so each Global object
     * has its own list, starting null.
     */
    public ArrayList<Integer> stickerList = null;

    /**
     * The OK button only dismisses; the dialog keeps the default cancelable behaviour, so back or
     * an outside tap also closes it.
     */
    public static void showDialog(Context context, String msg, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    public static void showDialog(Context context, String msg) {
        // Uses the app name as the title.
        String title = context.getString(R.string.app_name);
        showDialog(context, msg, title);
    }

    public static void showCustomDialog(Context ctx, String msg, String title, final int errCode) {
        Log.e(TAG, "showCustomDialog: errorCode = "+errorCode + " alertShowingErrorCode = "+alertShowingErrorCode);
        if (ctx != null) {
            try {
                // The cast requires an Activity context. Any other Context throws
                // ClassCastException, which the outer catch prints, so no dialog appears. A
                // destroyed activity is skipped because a dialog cannot attach to its window.
                if (!((Activity) ctx).isDestroyed()) {
                    // Set before show so the code is visible at once; onShow sets it again and
                    // onDismiss resets it to -1.
                    alertShowingErrorCode = errCode;
                    Dialog dialog = new Dialog(ctx);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.print_alert_dialog);
                    // Not cancelable, so back and outside taps do nothing and the OK text view is
                    // the only way to close it.
                    dialog.setCancelable(false);

                    final TextView textViewOk = dialog.findViewById(R.id.textViewOk);
                    final TextView textViewDialogTitle = dialog.findViewById(R.id.textViewTitle);
                    final TextView textViewDialogMessage = dialog.findViewById(R.id.textViewMsg);
                    textViewDialogTitle.setText(title);
                    textViewDialogMessage.setText(msg);

                    textViewOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside PrintAlertDiaogActivity, OK finishes that activity rather
                            // than just closing the dialog.
                            if (ctx instanceof PrintAlertDiaogActivity) {
                                ((Activity) ctx).finish();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertShowingErrorCode = -1;
                        }
                    });

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alertShowingErrorCode = errCode;
                        }
                    });

                    // A failure to show is only printed; alertShowingErrorCode then keeps errCode,
                    // because no dismiss follows.
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showUpdateAvailableDialog(final Context ctx, String msg, String title) {
        // No prompt is shown on the screens that already present firmware information.
        if (ctx instanceof DeviceFirmwareInfoActivity || ctx instanceof SettingsActivity) {
            return;
        }
        // The message text itself is the preference key, so each distinct message is offered once:
        // a second call with the same text reads true and returns. The flag is saved before the
        // dialog shows, so cancelling still counts as shown.
        final boolean upgradeAlertShowed = SharePreference.getBoolean(ctx, msg);

        if (!upgradeAlertShowed) {
            SharePreference.putBoolean(ctx, msg, true);
            new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK opens DeviceFirmwareInfoActivity; the cast needs ctx to be an
                        // Activity.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Show Firmware Info Activity
                            ((Activity) ctx).startActivity(new Intent(ctx, DeviceFirmwareInfoActivity.class));
                        }
                    })
                    .show();
        }
    }

    public static File getOutputMediaFile(Context context, int type) {
        File mediaFile = null;
        // From Android 10, API 29, the file goes through MediaStore. There type is ignored and
        // every entry is a JPEG under DCIM/ZIPImages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "polaroid"+ AppUtil.getUniqueId());
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                    "DCIM/ZIPImages");
            // Not pending, so the entry is visible to other apps as soon as it is inserted.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
            Uri ContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri imageUri = context.getContentResolver().insert(ContentUri, contentValues);
            if(imageUri != null) {
                // Opening and closing the stream writes nothing; it only checks that the new entry
                // is writable, and on failure the entry is deleted.
                try (OutputStream output = context.getContentResolver().openOutputStream(imageUri)) {
                } catch (Exception e) {
                    context.getContentResolver().delete(imageUri, null, null);
                }
            }

            // MediaManager turns the content URI into a file path, so this branch also returns a
            // File.
            mediaFile = new File(MediaManager.getRealPathFromURI(context, imageUri));
        }
        else {
            File FolderDirectory = null;
            // Below Android 10, type 1 selects images and type 2 selects videos under public DCIM;
            // any other type returns null.
            if (type == Constants.IMAGE) {
                FolderDirectory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "ZIPImages");
            } else if (type == 2) {
                FolderDirectory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "ZIPVideo");
            } else {
                return null;
            }
            if (!FolderDirectory.exists()) {
                if (!FolderDirectory.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory");
                    return null;
                }
            }

            // Names are IMG_ or VID_, then the pattern yyyyMMdd_HHmmss_SSS, then the extension;
            // two calls in the same millisecond get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
            if (type == Constants.IMAGE) {
                mediaFile = new File(FolderDirectory.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");
            } else if (type == 2) {
                mediaFile = new File(FolderDirectory.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            } else {
                return null;
            }

            // The media scanner is asked to index the path when it is created, before the caller
            // writes to it.
            galleryAddPic(mediaFile);
        }

        return mediaFile;
    }

    // This function add saved image to gallery
    private static void galleryAddPic(File imagePath) {
        // Uses the application context, so the broadcast does not depend on the caller's lifetime.
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagePath);
        intent.setData(contentUri);
        PolaroidApplication.applicationContext.sendBroadcast(intent);
    }

    /**
     * The name comes only from uId, so the same uId always maps to the same file; a null uId
     * yields null.jpeg through string concatenation.
     */
    public static File getSecretOutputMediaFile(String uId) {
        Log.e(TAG, "getSecretOutputMediaFile: uId " + uId );
        File mediaFile;
        // Lives under the external storage root, not under DCIM.
        File FolderDirectory = new File(Environment.getExternalStorageDirectory(),
                Constants.SECRET_IMAGE_DIRECTORY);
        if (!FolderDirectory.exists()) {
            if (!FolderDirectory.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        mediaFile = new File(FolderDirectory.getPath() + File.separator + uId + ".jpeg");

        return mediaFile;
    }

    /**
     * Creates ZIPImages and its LiveImages subfolder as needed; both branches create the subfolder
     * and differ only in whether the parent had to be made first.
     */
    public static File getLivePhotoboothOutputMediaFile() {

        // Check if "ZIPImages" directory exist or not
        File mediaFile;
        File FolderDirectory = new File(Environment.getExternalStorageDirectory(), Constants.IMAGE_DIRECTORY);
        if (!FolderDirectory.exists()) {
            if (!FolderDirectory.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            } else {
                File livePhotoFolder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + Constants.IMAGE_DIRECTORY, Constants.LIVE_IMAGE_DIRECTORY);
                if (!livePhotoFolder.exists()) {
                    if (!livePhotoFolder.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            File livePhotoFolder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Constants.IMAGE_DIRECTORY, Constants.LIVE_IMAGE_DIRECTORY);
            if (!livePhotoFolder.exists()) {
                if (!livePhotoFolder.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory");
                    return null;
                }
            }
        }


        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        // Rebuilds the LiveImages path instead of reusing the folder objects above; the file name
        // is LIVE_ plus a millisecond timestamp.
        mediaFile = new File(new File(Environment.getExternalStorageDirectory()
                + File.separator + Constants.IMAGE_DIRECTORY, Constants.LIVE_IMAGE_DIRECTORY).getPath()
                + File.separator + "LIVE_" + timeStamp + ".jpeg");

        return mediaFile;
    }

    /**
     * Create temp file
     *
     * @param type
     * @return
     */
    public static File getTempMediaFile(int type) {
        // Each type gets a fixed name, IMG_temp.jpg or VID_temp.mp4, so every call yields the same
        // path and a new temp file replaces the previous one.
        File mediaFile = null;
        File FolderDirectory = null;
        if (type == Constants.IMAGE) {
            FolderDirectory = new File(Environment.getExternalStorageDirectory(),
                    Constants.IMAGE_DIRECTORY);
        } else if (type == 2) {
            FolderDirectory = new File(Environment.getExternalStorageDirectory(), Constants.VIDEO_DIRECTORY);
        } else {
            return null;
        }
        if (!FolderDirectory.exists()) {
            if (!FolderDirectory.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        if (type == Constants.IMAGE) {
            mediaFile = new File(FolderDirectory.getPath() + File.separator + "IMG_" + "temp" + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(FolderDirectory.getPath() + File.separator + "VID_" + "temp" + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Create temp file
     *
     * @param type
     * @return
     */
    public static File getSecretTempMediaFile(int type) {
        // Both types share the SnapSecrets folder; only prefix and extension tell image and video
        // apart, and the names are fixed as in getTempMediaFile.
        File mediaFile = null;
        File FolderDirectory = null;
        if (type == Constants.IMAGE) {
            FolderDirectory = new File(Environment.getExternalStorageDirectory(),
                    Constants.SECRET_IMAGE_DIRECTORY);
        } else if (type == 2) {
            FolderDirectory = new File(Environment.getExternalStorageDirectory(), Constants.SECRET_IMAGE_DIRECTORY);
        } else {
            return null;
        }
        if (!FolderDirectory.exists()) {
            if (!FolderDirectory.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        if (type == Constants.IMAGE) {
            mediaFile = new File(FolderDirectory.getPath() + File.separator + "IMG_" + "temp_secret" + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(FolderDirectory.getPath() + File.separator + "VID_" + "temp_secret" + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    public static boolean isAPI21() {
        // True on Lollipop, API 21, and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }

    public static void appendLog(String text) {
      try {
          // With mGlobalContext still null the wrapper has no base context, getExternalFilesDir
          // throws, and the outer catch drops the text silently.
          ContextWrapper cw = new ContextWrapper(Global.mGlobalContext);
          File logtxt = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
          // The log lands at DCIM/PolaroidZIP/logfile.txt inside the app's own external Documents
          // folder, not in the public DCIM folder.
          File logFile = new File(logtxt, "DCIM/PolaroidZIP");

          if (!logFile.exists()) {
              logFile.mkdirs();
          }
          File log = new File(logFile, "logfile.txt");
          if (!log.exists()) {
              try {
                  log.createNewFile();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }

          try {
              //BufferedWriter for performance, true to set append to file flag
              BufferedWriter buf = new BufferedWriter(new FileWriter(log, true));
              // Each call opens the file in append mode, writes the text and a line break, and
              // closes it again.
              buf.append(text);
              buf.newLine();
              buf.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }catch (Exception e) {

      }
    }

    public static ArrayList<String> getAllImagePath() {
        // Reloads when the cache is empty as well as null, so an empty gallery is queried again on
        // every call. The shared list itself is returned, so changes a caller makes alter the
        // cache.
        if(imgsPath == null || imgsPath.isEmpty()) {
            imgsPath = AndroidUtilities.giveAllMedia();
        }
        return imgsPath;
    }

    public static void setAllImagePath(ArrayList<String> imgesPath) {
        // An empty list is ignored and the old cache is kept; a null argument throws
        // NullPointerException.
        if(!imgesPath.isEmpty()) {
            imgsPath = imgesPath;
        }
    }

    public static void addNewImgPathToList(String path) {
        // Inserts at the front so the newest path comes first. If the cache was still empty, the
        // list now holds only this path, and getAllImagePath will not load the rest.
        imgsPath.add(0, path);
    }
}
