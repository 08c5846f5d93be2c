/*
 * Runs as an Android service that owns the Bluetooth connection model to a printer and is driven
 * by broadcast intents, since onBind offers no binder. Other screens add Operation objects to a
 * static queue and broadcast ITEM_ADDED_IN_QUEUE. ProcessQueue then reads the head and sends
 * either a print request or a sticker/frame sync request. actionResponse, fed 34-byte reply frames
 * by the message handler, advances or drops that head. A print renders the image to a JPEG
 * (centre-cropped to 980x640 in most cases), announces its size with a print-ready packet and
 * sends the bytes only after the printer acknowledges readiness. Firmware starts with a broadcast
 * round trip that sends an upgrade-ready packet, then goes out in timed slices once the printer
 * acknowledges the start of sending. The queue, print counters and image-receiving flag are public
 * static state shared with other classes.
 */
package com.dorrevex.printerzips.controller.printer;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.application.PolaroidApplication;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.receivers.BtAutoConnect;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.Bytes;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;
import com.dorrevex.printerzips.model.screen.AccessoryInfo;
import com.dorrevex.printerzips.model.screen.PrintPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Printer requests go out through mConnService, mostly to BluetoothConn.MainSocket, and the model
 * reports back with Messages to msgHandler; because that handler is created in onCreate, its
 * messages are handled on the main thread.
 */
public class BluetoothConnController extends Service {

    private static Context context;

    /**
     * Set by showProgressDialog; each call replaces the previous dialog reference.
     */
    ProgressDialog pDialog;

    int newStickerId;

    int newBorderId;

    private final static String TAG_DEBUG_DEV = "TAG_DEBUG_DEV";

    private static final String TAG = "BluetoothConnController";

    // Intent constants
    public static final String SEND_MSG_FROM_BT_ACTION = "SEND_MSG_FROM_BT_ACTION",
            CONNECT_REQUEST_ACTION = "CONNECT_REQUEST_ACTION",
            DISCONNECT_REQUEST_ACTION = "DISCONNECT_REQUEST_ACTION",
            REQUEST_ECHO_ACTION = "REQUEST_ECHO_ACTION",
            START_MONITOR_ACTION = "START_MONITOR_ACTION",
            GET_SERIVICE_STATUS_ACTION = "GET_SERIVICE_STATUS_ACTION",
            GET_SERIVICE_STATUS_EVENT = "GET_SERIVICE_STATUS_EVENT",
            MONITOR_STATUS = "MONITOR_STATUS",
            TX_BYTES = "TX_BYTES",
            RX_BYTES = "RX_BYTES";
    // Message types (from service)
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_ALERT_DIALOG = 6;

    public static final int MSG_MODE_SEND_STRING = 1;
    public static final int MSG_MODE_SEND_FILE = 2;


    // Private variables
    private MediaScannerConnection mScanner;

    /**
     * Debug switch; it only gates the log line in the MESSAGE_ALERT_DIALOG branch.
     */
    private static final boolean D = true;

    private Intent intent;

    /**
     * One receiver instance is registered for every action filter in onCreate, so the single
     * unregisterReceiver call in onDestroy removes them together.
     */
    private MessageReceiver mBtMsgReceiver;
    /**
     * Built in onCreate and handed to BluetoothConnModel in onStart, so onCreate has to run first,
     * which the service lifecycle ensures.
     */
    private MessageHandler msgHandler;

    // Variables for bt connections
    private BluetoothDevice mDevice = null;

    /**
     * Null until onStart creates it, and null again after terminatedAllSockets or onDestroy; most
     * senders test it and silently skip the write when it is missing.
     */
    private BluetoothConnModel mConnService = null;

    public static Handler handler;

    private Runnable runnable;

    public static final String TOAST = "toast";

    public static boolean connectionAttemptFailed;

    Timer timer;

    /**
     * Shared work queue whose head is the operation being worked on; items leave through
     * List.remove(Object), which matches by equals rather than by position.
     */
    public static ArrayList<Operation> OperationQueue = new ArrayList<>();

    /**
     * Head of the queue that ProcessQueue last started; reply handlers remove this object and null
     * it before moving on.
     */
    public static Operation OperationInProcess;

    /**
     * While true, MESSAGE_READ data is appended to UploadImageData as raw image bytes instead of
     * being parsed as 34-byte frames; it is cleared here when the expected byte count is reached
     * or a 0x11/0x02 frame arrives.
     */
    public static boolean isReceivingImageData = false;

    /**
     * Number of image bytes expected while isReceivingImageData is true; the upload completes only
     * when the received total equals it exactly.
     */
    public static int imageSize = 0;

    /**
     * Stamped with the current time on every write and read message, and reset to 0 when all
     * copies of an image finish printing.
     */
    public static long lastOperationTime = 0;

    /**
     * Copy count parsed from field [1] of the print parameter.
     */
    public static int totalCopiesOfCurrentImage = 0;

    /**
     * Incremented on each print-start frame and decremented by showErrorMessage, but not below
     * zero.
     */
    public static int currentPrintCount = 0;

    /**
     * Successful print-finish frames across the whole job; compared with totalCountOfPrints to
     * detect the last print.
     */
    public static int finishedPrints = 0;

    /**
     * Copies of the current image finished so far; PrintImage resets it to 0, and when it reaches
     * totalCopiesOfCurrentImage the operation leaves the queue.
     */
    public static int currentCopyOfImage = 0;

    /**
     * Set by setIndividualAndTotalPrintCount and decremented once per successful finish.
     */
    public static int printOperationCount = 0;

    public static String currentPrintingImage = null;

    /**
     * True from a print-start frame until a successful finish at which currentPrintCount equals
     * totalCountOfPrints.
     */
    public static boolean isPrinting = false;

    public static boolean isUpgradeCancel = false,
            isPrintingCompleted = false;

    int ImageTransferCount = 0;

    /**
     * JPEG bytes of the image being printed, kept between sending the print-ready packet and the
     * printer's ready acknowledgement, when actionResponse writes them to the socket.
     */
    byte ImagebyteArray[] = new byte[1];

    /**
     * Firmware image being streamed; set by checkUpdateReady and read on the Timer thread of
     * repeatSendBulkUpdate.
     */
    public static byte firmwareBytes[];

    /**
     * Collects raw upload bytes; it is replaced with a fresh stream when a 0x11/0x02 frame
     * arrives, not after a completed upload.
     */
    private ByteArrayOutputStream UploadImageData = new ByteArrayOutputStream();

    private int[] intArrayFirmwareToSend = {-1, -1, -1};

    /**
     * Counts completed uploads; the value is only logged.
     */
    private int uploadProcessCompleteCount = 0;

    private int printCounter = 0;

    public int printFinishError = 0;

    /**
     * Reads a whole file into memory. It returns null for a null file or on an I/O error. For an
     * empty file it returns an empty array, because the zero-length buffer makes the first read
     * return 0.
     */
    public static byte[] convertFileToByteArray(File file) {

        byte[] b = null;

        if (file != null) {
            try {
                InputStream fileInputStream;
                fileInputStream = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The buffer is sized to the whole file, so the loop usually finishes in one read;
                // any further reads append whatever remains.
                byte[] buffer = new byte[(int) file.length()];
                for (int readNum; (readNum = fileInputStream.read(buffer)) > 0; ) {
                    bos.write(buffer, 0, readNum);

                }
                b = bos.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Decodes the first four bytes as a big-endian int, e.g. {0x00,0x00,0x01,0x02} gives 258; the
     * array needs at least four bytes.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Shifts are 24, 16, 8 and 0 for i = 0..3; masking with 0xFF stops sign extension, so
            // a byte of -1 adds 255, not -1.
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Id source for new operations; the post-increment means the first operation gets -1, the next
     * 0, and so on.
     */
    static int OperationId = -1;
    /**
     * Only cancelled in onDestroy.
     */
    Timer t = new Timer();

    /**
     * Zeroes the per-job print counters; totalCountOfPrints and the queue are left alone, and
     * removeAllOperation handles those.
     */
    public static void resetCurrentPrintCount() {
        Log.d(TAG, "RESET PRINT COUNT ");

        currentPrintCount = 0;
        finishedPrints = 0;
        printOperationCount = 0;
        totalCopiesOfCurrentImage = 0;
        currentCopyOfImage = 0;
    }

    /**
     * Drops queued work, empties the image maps and forgets the failed print, so
     * addOperationLastError has nothing to re-queue afterwards; OperationInProcess is left as it
     * is.
     */
    public static void removeAllOperation() {
        try {
            Log.d(TAG, "removeAllOperation: ");
            BluetoothConnController.totalCountOfPrints = 0;
            OperationQueue.clear();
            printImageMap.clear();
            printImageList.clear();
            lastErrorOperation = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static int numFirmware = -1;

    private static int typeFirmwareUpdate = -1;

    private static int fTransferCount = -1;

    private static boolean isTMD = false;

    /**
     * Appends to the tail without starting anything; processing begins when an ITEM_ADDED_IN_QUEUE
     * broadcast reaches this service and calls ProcessQueue.
     */
    public static void addOperation(int operationCode, int operationStatus, String param) {
        if (operationCode == Constants.OPERATION_PRINT && OperationQueue.size() > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        OperationQueue.add(new Operation(OperationId++, operationCode, operationStatus, param));
        Log.i(TAG, "OperationQueue.add QueSize :  " + OperationQueue.size() + operationCode);
    }

    /**
     * Print operation that was last started or last failed; showErrorMessage gives it a new id
     * before addOperationLastError can re-queue it.
     */
    private static Operation lastErrorOperation = null;

    /**
     * Images to print, keyed by the id in field [2] of a print parameter; PrintImage prints the
     * first entry of the list for that id.
     */
    private static HashMap<String, ArrayList<PrintPreview>> printImageMap = new HashMap<>();

    /**
     * List for the image currently printing, refreshed on each print-start frame.
     */
    private static ArrayList<PrintPreview> printImageList = new ArrayList<>();

    /**
     * Id of the image being printed; lastImgId keeps the previous one.
     */
    private static String imgId = "";

    private static String lastImgId = "";

    /**
     * Merges the given entries into the map; an existing key is replaced by the new list.
     */
    public static void addPrintImageArrayList(HashMap<String, ArrayList<PrintPreview>> list) {
        Log.i(TAG, "addPrintImageArrayList: " + list);
        printImageMap.putAll(list);
    }

    /**
     * Expected number of prints in the job; actionResponse compares it with currentPrintCount and
     * finishedPrints.
     */
    public static int totalCountOfPrints = 0;

    /**
     * Starts a job's counts: printImageCount becomes totalCountOfPrints and printCount becomes
     * printOperationCount, while currentPrintCount restarts at 0.
     */
    public static void setIndividualAndTotalPrintCount(int printImageCount,
                                                       int printCount) {
        Log.i(TAG, "setIndividualAndTotalPrintCount: ");
        currentPrintCount = 0;
        totalCountOfPrints = printImageCount;
        printOperationCount = printCount;
    }

    // Re-queues the last failed print operation right after the current one
    public static void addOperationLastError() {
        Log.e(TAG, "addOperationLastError: " + OperationQueue.size());
        if (lastErrorOperation != null) {
            if (OperationQueue.size() > 0) {
                // Index 1 leaves the operation at the head in place, so the failed print runs
                // right after it. lastErrorOperation is not cleared here, so a second call inserts
                // the same object again.
                OperationQueue.add(1, lastErrorOperation);
            } else {
                OperationQueue.add(0, lastErrorOperation);
            }
        }
    }

    /**
     * Returns the running service instance to whoever holds this binder.
     */
    public class LocalBinder extends Binder {
        BluetoothConnController getService() {

            return BluetoothConnController.this;
        }
    }

    /**
     * Set when onStart has a connection model; cleared when the sockets are terminated or the
     * service is destroyed.
     */
    public static boolean isSessionStarted = false;

    // Handler that receives the messages of the connection model
    private class MessageHandler extends Handler {
        /**
         * Set from state-change and device-name messages and cleared after each read.
         */
        public String deviceName = null;

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message type before the switch: a 34-byte frame with [6] = 0x11 and
            // [7] = 0x02 ends any image upload and discards the bytes collected so far.
            try {
                if (msg.obj instanceof byte[]) {
                    byte[] bytes = (byte[]) msg.obj;
                    if (bytes != null) {
                        if (bytes.length == 34) {
                            if (bytes[7] == 0x02 && bytes[6] == 0x11) {
                                Log.e(TAG, "handleMessage: called >> readBuf[7] : " + bytes[7] + " readBuf[6] : " + bytes[6] + " is recieveing image data = " + BluetoothConnController.isReceivingImageData);
                                isReceivingImageData = false;
                                UploadImageData = new ByteArrayOutputStream();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // A state change is handled like a device-name message, so its obj also has to be
                // a BluetoothDevice for the cast below to succeed.
                case MESSAGE_STATE_CHANGE:
                case MESSAGE_DEVICE_NAME:
                    mDevice = (BluetoothDevice) msg.obj;
                    deviceName = mDevice.getName();
                    Log.i(TAG, "[handleMessage] Device name: " + deviceName);
                    break;
                // Writes only record the activity time.
                case MESSAGE_WRITE:
                    lastOperationTime = System.currentTimeMillis();
                    break;
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;

                    String readMsg = new String(readBuf, 0, msg.arg1);

                    lastOperationTime = System.currentTimeMillis();

                    if (isReceivingImageData) {
                        try {
                            // Only the first arg1 bytes of the buffer are valid, so just that
                            // range is copied before appending.
                            UploadImageData.write(Arrays.copyOfRange(readBuf, 0, msg.arg1));
                            Log.v(TAG_DEBUG_DEV, " total data recieved " + UploadImageData.size());
                            // Completion needs an exact match: with imageSize 5000, chunks that
                            // add up to 5000 finish the upload, while a total that jumps to 5100
                            // goes to the overflow branch below.
                            if (UploadImageData.size() == imageSize) {
                                Log.e(TAG, "handleMessage: MESSAGE_READ : isReceivingImageData: UploadImageData.size() == imageSize");
                                isReceivingImageData = false;
                                // Tells the printer the upload is done, then closes the progress
                                // dialog and saves a copy of the collected bytes on a background
                                // task.
                                if (mConnService != null) {
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getUploadProcessCompleteRequestPacket());
                                }
                                uploadProcessCompleteCount++;
                                Intent stopDialogIntent = new Intent("STOP_PROGRESS_DIALOG");
                                BluetoothConnController.this.sendBroadcast(stopDialogIntent);

                                Log.e(TAG, "handleMessage: uploadProcessCompleteCount : " + uploadProcessCompleteCount);
                                new SaveImageAsync(UploadImageData.toByteArray()).execute();

                            } else if (UploadImageData.size() > imageSize) {
                                Log.e(TAG, "handleMessage: MESSAGE_READ : isReceivingImageData: UploadImageData.size() > imageSize ");
                                if (mConnService != null) {
                                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getErrorMessageAckPacket((byte) 0x10));
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PolaroidApplication.applicationContext, UploadImageData.size() / imageSize + "", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e(TAG, " Snap Touch Message: len >> " + msg.arg1);
                        // Replies are fixed 34-byte (0x22) frames. 34 bytes is one frame, and 68
                        // bytes is split into two frames at offsets 0 and 34. Any length that is
                        // not a whole multiple of 34, such as 40 or 20, is dropped.
                        if (msg.arg1 == 0x22) {
                            actionResponse(Arrays.copyOfRange(readBuf, 0, msg.arg1));
                        } else if (msg.arg1 > 0x22) {
                            if (msg.arg1 % 0x22 == 0) {
                                int len = msg.arg1 / 0x22;
                                for (int i = 0; i < len; i++) {
                                    actionResponse(Arrays.copyOfRange(readBuf, (i * 0x22), (i * 0x22) + 0x22));
                                }
                            }
                        }
                    }
                    // Because deviceName is cleared after each read, MESSAGE_TOAST logs a name
                    // only when a device message has come in since the last read.
                    deviceName = null;
                    break;
                case MESSAGE_TOAST:
                    Log.e(TAG, "handleMessage: MESSAGE_TOAST: AppUtil.isAppOnForeground(BluetoothConnController.this) = " + AppUtil.isAppOnForeground(BluetoothConnController.this));
                    final byte[] reBuf = (byte[]) msg.obj;
                    // The toast shows only when the model did not mark the message as a failed
                    // connection and the app is in the foreground; the broadcast below goes out
                    // either way.
                    if (!msg.getData().getBoolean("isConnectionFailed") && AppUtil.isAppOnForeground(BluetoothConnController.this)) {
                        Log.i(TAG, "handleMessage: isConnectionFailed");
                        Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    }
                    Log.w("DEVICE_CONNECT", "[handleMessage] Device name: " + deviceName);
                    // A connect toast means success and is forwarded as DEVICE_CONNECT; every
                    // other toast message is treated as a failed attempt and passes its text on in
                    // the failure broadcast.
                    if (msg.getData().getBoolean("isUPAConnectToast")) {
                        Intent intent = new Intent("DEVICE_CONNECT");
                        BluetoothConnController.this.sendBroadcast(intent);
                    } else {
                        connectionAttemptFailed = true;
                        Intent intent = new Intent("DEVICE_CONNECT_FAILED");
                        intent.putExtra("toast", msg.getData().getString(TOAST));
                        BluetoothConnController.this.sendBroadcast(intent);
                    }
                    break;
                case MESSAGE_ALERT_DIALOG:
                    if (D)
                        Log.e(TAG, "MESSAGE_ALERT_DIALOG");
                    String alertDialogText = new String((String) msg.obj);
                    // Forwards the text as ALERT_MSG with arg1 as the counter; with that intent
                    // name no prefix is added.
                    sendBroadcast(alertDialogText, "ALERT_MSG", msg.arg1);
                    break;
                default:
                    break;
            }
        }

        /**
         * Only OUTGOING_MSG gets the "Me : " prefix; other intent names send the text unchanged.
         */
        private void sendBroadcast(String msg, String intentName, int counter) {
            String msgPretext;
            if (intentName.equals("OUTGOING_MSG"))
                msgPretext = "Me : ";
            else if (intentName.equals("INCOMING_MSG"))
                msgPretext = "";
            else
                msgPretext = "";

            Intent intent = new Intent(intentName);
            intent.putExtra("STR", msgPretext + msg);
            intent.putExtra("COUNTER", counter);
            BluetoothConnController.this.sendBroadcast(intent);
        }
    }

    /**
     * Rotates by angle degrees into a new bitmap, and any Exception returns the source unchanged.
     * OutOfMemoryError is an Error and passes through, which is why PrintImage catches it
     * separately.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {

        }

        return source;
    }

    // Private methods
    private void sendFile(String path) {
        // Empty payloads and a missing model are ignored; a null payload throws here and ends in
        // onReceive's catch.
        if (path.length() > 0) {
            if (mConnService != null) {
                mConnService.SendFileToAllSockets(path.toString());
            }
        }
    }

    /**
     * Sends the text to every socket of the model; empty text or a missing model does nothing.
     */
    private void sendMessage(String strPayload) {
        if (strPayload.length() > 0) {
            if (mConnService != null) {
                mConnService.writeToAllSockets(strPayload.toString());
            }
        }
    }

    /**
     * Connecting is asynchronous: this only hands the device to the model, and the result comes
     * back later as MESSAGE_TOAST.
     */
    private void connectTo(String deviceMacAddress) {
        // Accepts exactly six colon-separated pairs of hex digits in either case. Anything else,
        // such as twelve digits without colons, dashes or a missing pair, marks the connection
        // failed without touching the adapter.
        if (!deviceMacAddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
            Log.e(TAG, "address " + deviceMacAddress + " is wrong, length = " + deviceMacAddress.length());
            Global.printerStatus = Constants.PRINTER_CONNECTION_FAILED;
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        BluetoothDevice destDevice = adapter.getRemoteDevice(deviceMacAddress);
        if (destDevice == null) {
            Log.e(TAG, "adapter is not exist");
            Global.printerStatus = Constants.PRINTER_CONNECTION_FAILED;
            return;
        }
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMacAddress);
            if (mConnService != null) {
                mConnService.connectTo(device);
            }

            // Before Android O the service goes to the foreground here with a blank notification;
            // from O on that happens once in onCreate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startForeground(1234, new Notification());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global.printerStatus = Constants.PRINTER_CONNECTION_FAILED;
        }
        Log.e(TAG, "connectTo!!!");
    }

    /**
     * Creates a low-importance notification channel; any failure is printed and ignored.
     */
    private void createNotificationChannel() {


        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel("",
                    "",
                    NotificationManager.IMPORTANCE_LOW);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //when app closed by user
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task. Queued work, print counters and firmware
        // availability are reset, and the service then stops itself, which leads to onDestroy
        // terminating the sockets.
        Log.e(TAG, "onTaskRemoved: stop service when app kills rootIntent = " + rootIntent);
        super.onTaskRemoved(rootIntent);

        removeAllOperation();

        resetCurrentPrintCount();

        //reset the fw section
        Global.isFWAvailableChecked = false;
        Global.isFWAvailable = false;
        Global.isTmdAvailable = false;
        Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;

        SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);

        BluetoothSocketConfig instance = BluetoothSocketConfig.getInstance();
        BtAutoConnect.lastConnectedDevice = null;

        // Stops any firmware slicing timer before the service goes down; its thread would
        // otherwise keep ticking.
        cancelFwTransfer();

        stopSelf();
    }

    /**
     * Sends the cancel request only while the status says printing; mConnService must be set when
     * this is called.
     */
    private void cancelPrintingIfAny() {
        Log.e(TAG, "cancelPrintingIfAny: Send Socket request to cancel Printing: Global.printerStatus = " + Global.printerStatus);
        if (Global.printerStatus == Constants.PRINTER_PRINTING) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.cancelPrintingRequestPacket());
            Log.e(TAG, "cancelPrintingIfAny: printing is cancelled");
        }
    }


    /**
     * Cancelling, purging and nulling make repeated calls harmless. That includes calls from
     * inside the timer task itself, where Timer.cancel lets the running tick finish and stops
     * later ones.
     */
    private void cancelFwTransfer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Closes the socket for one address, drops the foreground state along with its notification,
     * and stops firmware streaming.
     */
    private void disconnectTo(String deviceMacAddress) {
        if (mConnService != null) {
            mConnService.disconnectSocketFromAddress(deviceMacAddress);
        }
        stopForeground(true);

        cancelFwTransfer();

        Log.e(TAG, "disconnectTo!!!" + deviceMacAddress);

    }

    /**
     * After this, only a new onStart creates a fresh model; until then, requests that check for a
     * null model are skipped.
     */
    private void terminatedAllSockets() {
        if (mConnService != null) {
            mConnService.terminated();
        }

        mConnService = null;

        isSessionStarted = false;

        Log.e(TAG, "terminatedAllSockets!!!");

    }


    @Override
    public void onCreate() {
        Log.i(TAG, "[onCreate]");

        msgHandler = new MessageHandler();

        IntentFilter sendMessageFilter = new IntentFilter(SEND_MSG_FROM_BT_ACTION);
        IntentFilter connectFilter = new IntentFilter(CONNECT_REQUEST_ACTION);
        IntentFilter disconnectFilter = new IntentFilter(DISCONNECT_REQUEST_ACTION);
        IntentFilter addInQueueFilter = new IntentFilter("ITEM_ADDED_IN_QUEUE");
        IntentFilter updateAccessoryInfoFilter = new IntentFilter("ACTION_UPDATE_ACCESSORY_INFO");
        IntentFilter getAccessoryInfoFilter = new IntentFilter("ACTION_GET_ACCESSORY_INFO");
        IntentFilter upgradeReadyInfoFilter = new IntentFilter("ACTION_UPGRADE_READY_FW");
        IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Every action, including the system Bluetooth-state and ACL-disconnect broadcasts, goes
        // to this one MessageReceiver.
        mBtMsgReceiver = new MessageReceiver();

        registerLocalReceiver(mBtMsgReceiver, sendMessageFilter);
        registerLocalReceiver(mBtMsgReceiver, connectFilter);
        registerLocalReceiver(mBtMsgReceiver, disconnectFilter);
        registerLocalReceiver(mBtMsgReceiver, addInQueueFilter);
        registerLocalReceiver(mBtMsgReceiver, updateAccessoryInfoFilter);
        registerLocalReceiver(mBtMsgReceiver, getAccessoryInfoFilter);
        registerLocalReceiver(mBtMsgReceiver, upgradeReadyInfoFilter);
        registerLocalReceiver(mBtMsgReceiver, new IntentFilter(BluetoothConnController.START_MONITOR_ACTION));
        registerLocalReceiver(mBtMsgReceiver, btStateFilter);
        registerLocalReceiver(mBtMsgReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        registerLocalReceiver(mBtMsgReceiver, new IntentFilter(BluetoothConnController.GET_SERIVICE_STATUS_ACTION));

        super.onCreate();

        // From Android O on the service goes to the foreground at once with notification id 1;
        // failures are swallowed and leave it a background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String id = "my_channel_01";
                String name = "Channel human readable title";
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(channel);
                    Notification notification = new NotificationCompat.Builder(BluetoothConnController.this, id).setContentTitle("").setContentText("").build();
                    startForeground(1, notification);
                }
            } catch (Exception e) {

            }
        }
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps, while this app's own
        // broadcasts and system broadcasts still arrive.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Invoked by the default onStartCommand. The model is built and its session started only on
     * the first start; later starts just set the session flag.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "[onStart]");
        super.onStart(intent, startId);

        if (mConnService == null) {
            mConnService = new BluetoothConnModel(this, msgHandler);
            mConnService.startSession();
            isSessionStarted = true;
        } else {
            isSessionStarted = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        // The super call is what invokes onStart and returns the default start mode, so removing
        // it would leave the model uncreated.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "[onDestroy]");
        // Tears down the model and empties the queue together with the in-process operation, so no
        // stale operation is left in the static state for a later service instance.
        if (mConnService != null) {
            mConnService.terminated();
        }

        mConnService = null;

        isSessionStarted = false;

        stopSelf();

        if (t != null) {
            t.cancel();
        }

        BluetoothConnController.OperationInProcess = null;
        BluetoothConnController.OperationQueue.clear();
        try {
            // Unregistering throws if the receiver is not registered; that is printed and ignored.
            unregisterReceiver(mBtMsgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "[onBind]");
        // No binder is offered, so clients cannot bind and instead talk to the service with
        // broadcasts.
        return null;
    }

    /**
     * Broadcast receiver to handle intents from the other activities
     */
    public class MessageReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, for example a NullPointerException from missing extras, is printed
            // and ignored, so one bad broadcast does not break later ones.
            try {
                String action = intent.getAction();
                Log.e(TAG, "** ON RECEIVE **" + action);

                if (action.equals(SEND_MSG_FROM_BT_ACTION)) {
                    String msgPayload = intent.getExtras().getString("MESSAGE");
                    int sendMode = intent.getExtras().getInt("MODE");

                    // MODE 1 sends MESSAGE as text and MODE 2 treats it as a file path; other
                    // modes are ignored.
                    switch (sendMode) {
                        case MSG_MODE_SEND_STRING:
                            sendMessage(msgPayload);
                            break;
                        case MSG_MODE_SEND_FILE:
                            sendFile(msgPayload);
                            break;
                    }
                } else if (action.equals(CONNECT_REQUEST_ACTION)) {
                    // The status is set to connecting first; connectTo overwrites it with failed
                    // if the address or adapter check fails.
                    Global.printerStatus = Constants.PRINTER_CONNECTING;
                    String deviceAddress = intent.getExtras().getString("device_address");
                    Log.i(TAG, "[onReceive] deviceAddress = " + deviceAddress);
                    connectTo(deviceAddress);
                } else if (action.equals(DISCONNECT_REQUEST_ACTION)) {
                    Log.i(TAG, "[onReceive] DISCONNECT_REQUEST_ACTION");
                    String deviceAddress = intent.getExtras().getString("disconnected_device_address");
                    Log.i(TAG, "[onReceive] disconnect device address = " + deviceAddress);
                    disconnectTo(deviceAddress);
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.i(TAG, "[onReceive] ACTION_STATE_CHANGED");
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        // Bluetooth turned off: firmware availability is reset and the model is
                        // terminated, so onStart must run again before anything can be sent.
                        case BluetoothAdapter.STATE_OFF:
                            Global.isFWAvailableChecked = false;
                            Global.isFWAvailable = false;
                            Global.isTmdAvailable = false;
                            Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                            Log.i(TAG, "[onReceive] current state = OFF");
                            terminatedAllSockets();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "[onReceive] current state = TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i(TAG, "[onReceive] current state = TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i(TAG, "[onReceive] current state = ON");
                            break;
                    }
                } else if (action.equals(BluetoothConnController.START_MONITOR_ACTION)) {
                    Log.e(TAG, "START_MONITOR_ACTION");
                    if (mConnService != null) {
                        // MONITOR_STATUS defaults to false when the extra is absent.
                        mConnService.startFileMonitor(context, intent.getBooleanExtra(BluetoothConnController.MONITOR_STATUS, false));
                    }
                } else if (action.equals(BluetoothConnController.GET_SERIVICE_STATUS_ACTION)) {
                    // Replies only when a model exists; the event always reports monitoring as
                    // true, together with the model's byte counters.
                    if (mConnService != null) {
                        Intent i = new Intent(BluetoothConnController.GET_SERIVICE_STATUS_EVENT);
                        i.putExtra(BluetoothConnController.MONITOR_STATUS, true);
                        i.putExtra(BluetoothConnController.TX_BYTES, mConnService.getTxBytes());
                        i.putExtra(BluetoothConnController.RX_BYTES, mConnService.getRxBytes());
                        sendBroadcast(i);
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    // The disconnected device's socket is closed first, then the remaining
                    // connected sockets decide the status. If any are left, the status stays
                    // connected; if none are, the firmware flags are reset and
                    // ALERT_DEVICE_DISCONNECTED is raised.
                    disconnectTo(device.getAddress());
                    Log.e(TAG, "BT connection was disconnected!" + device.getAddress());
                    BluetoothSocketConfig instance = BluetoothSocketConfig.getInstance();

                    Log.e(TAG, "onReceive: Connected size: " + instance.getConnectedSocketList().size());

                    if (instance.getConnectedSocketList().size() > 0) {
                        Global.printerStatus = Constants.PRINTER_CONNECTED;
                    } else {
                        Global.isFWAvailableChecked = false;
                        Global.isFWAvailable = false;
                        Global.isTmdAvailable = false;
                        Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                        Intent alertIntent = new Intent("ALERT_DEVICE_DISCONNECTED");
                        alertIntent.putExtra("device_address", device.getAddress());
                        sendBroadcast(alertIntent);
                    }
                } else if (action.equals("ITEM_ADDED_IN_QUEUE")) {
                    Log.e(TAG, "onReceive: ITEM ADDED IN QUEUE : isReceivingImageData : " + BluetoothConnController.isReceivingImageData);
                    Global.appendLog("BluetoothConnController onReceive: ITEM ADDED IN QUEUE ");
                    // This broadcast is what starts queue processing after addOperation.
                    ProcessQueue();
                } else if (action.equals("ACTION_UPDATE_ACCESSORY_INFO")) {
                    Log.e(TAG, "ACTION_UPDATE_ACCESSORY_INFO action: " + action);
                    byte[] bytes = intent.getByteArrayExtra("extraByteArray");
                    Log.e(TAG, "ProcessQueue: payload = " + bytes);
                    // The bytes come from the extraByteArray extra and are passed unchanged to the
                    // update packet.
                    setAccessoryInfo(bytes);
                } else if (action.equals("ACTION_GET_ACCESSORY_INFO")) {
                    Log.e(TAG, "ACTION_GET_ACCESSORY_INFO action: " + action);
                    // The reply arrives later as a 0x01/0x02 frame in actionResponse.
                    getAccessoryInfo();
                } else if (action.equals("ACTION_UPGRADE_READY_FW")) {
                    Log.e(TAG, "ACTION_UPGRADE_READY_FW action: " + action);
                    byte[] payload = intent.getByteArrayExtra("extraByteArray");
                    // Reached from checkUpdateReady's own broadcast; the payload is its four bytes
                    // of length and update type.
                    updateReadyFirmware(payload);
                } else {
                    Log.e(TAG, "another action: " + action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The head is only read, never removed here. Removal happens on the last copy's finish, on
     * error, when the accessory check completes, when a sync reply arrives, or when preparing a
     * print fails. Codes 0x1FE (print) and the sticker and frame sync codes send a request.
     */
    public void ProcessQueue() {
        Log.e(TAG, "ProcessQueue: Operation Left: " + OperationQueue.size());
        // Without a printer connection, the 0xFE error path broadcasts the error and drops the
        // operation in process.
        if (BluetoothConn.isConnectedToPrinter()) {
            Global.appendLog("BluetoothConnController ProcessQueue: Operation Left: " + OperationQueue.size());
            // Because the head is read, not removed, calling this again while a reply is pending
            // repeats that head's request.
            Operation operation = OperationQueue.size() == 0 ? null : OperationQueue.get(0);
            if (operation != null) {
                // This check only logs; it does not keep the print request below from being sent
                // again.
                if (isPrinting && operation.getOperationCode() == Constants.OPERATION_PRINT) {
                    Log.e(TAG, "actionResponse: PRINT going on");
                }
                Global.appendLog("BluetoothConnControllerCurrent Operation " + operation.getOperationCode() + " " + operation.getOperationParameter());
                // Codes other than print and the four sync codes become the operation in process
                // without any request being sent.
                OperationInProcess = operation;
                switch (operation.getOperationCode()) {
                    case Constants.OPERATION_PRINT:
                        Log.e(TAG, "ProcessQueue: Operation Print requested");
                        Global.appendLog("BluetoothConnControllerProcessQueue: Operation Print requested");

                        // PrintImage handles its own failures by dropping the operation; this
                        // catch only keeps any remaining exception from escaping.
                        try {
                            PrintImage(operation.getOperationParameter());
                        } catch (Exception e) {

                        }
                        break;
                    case Constants.OPERATION_GET_STICKER:
                    case Constants.OPERATION_ADD_STICKER:
                    case Constants.OPERATION_GET_BORDER:
                    case Constants.OPERATION_ADD_BORDER:
                        syncItems(operation);
                        break;
                }

            }
        } else {
            Log.e(TAG, "ProcessQueue: while processing operation, device got disconnected");
            showErrorMessage((byte) 0xFE, false);
        }
    }

    /**
     * Sticker and frame sync: 504 and 511 ask for the five stickers or frames stored on the printer,
     * 505 and 512 store the five ids of the parameter ("12,40,3,0,0", 0 for an empty slot). The
     * printer's reply finishes the operation.
     */
    private void syncItems(Operation operation) {
        // frames is true for the two border codes and selects the frame variant of each packet.
        int code = operation.getOperationCode();
        boolean frames = code == Constants.OPERATION_GET_BORDER || code == Constants.OPERATION_ADD_BORDER;
        byte[] packet;
        if (code == Constants.OPERATION_ADD_STICKER || code == Constants.OPERATION_ADD_BORDER) {
            String[] ids = operation.getOperationParameter().split(",");
            // Missing ids leave their slots at 0 and ids past the fifth are ignored; e.g. "7,9"
            // gives {7,9,0,0,0}.
            byte[] slots = new byte[5];
            for (int i = 0; i < slots.length && i < ids.length; i++) {
                // The byte cast keeps the low eight bits, so 200 is stored as -56, the same bit
                // pattern 0xC8. A non-numeric id throws NumberFormatException out of this method.
                slots[i] = (byte) Integer.parseInt(ids[i].trim());
            }
            packet = BluetoothConn.getUpdateSyncItemsRequestPacket(frames, slots);
        } else {
            packet = BluetoothConn.getSyncItemsRequestPacket(frames);
        }
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, packet);
        }
    }

    /**
     * The parameter is comma-separated: [1] copy count, [2] key into printImageMap, [3] timestamp
     * flag, [4] timestamp text (read only when the flag is true). Any failure is logged, the
     * operation is dropped and the next one in the queue is started.
     */
    private void PrintImage(String paramaters) {
        try {
            // Field [0] is not read here. Because the text is split on commas, a timestamp
            // containing a comma is cut short at [4]. E.g. "0,2,img1,false" prints two copies of
            // the first image under img1 with no timestamp.
            String[] split = paramaters.split(",");
            totalCopiesOfCurrentImage = Integer.parseInt(split[1]);
            currentCopyOfImage = 0;
            lastImgId = imgId;
            imgId = split[2];
            // A missing key or an empty list throws here and sends control to the outer catch,
            // which drops the operation.
            Bitmap bitmap = printImageMap.get(imgId).get(0).getImagebitmap();

            // The copy is filled white and the source drawn on top, so transparent pixels come out
            // white.
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    new Matrix(), true);
            Canvas canvas = new Canvas(bitmap1);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            boolean isImageTimeStamp = Boolean.parseBoolean(split[3]);
            Global.appendLog("BluetoothConnControllerPrintImage: Operation Print requested");

            // A width/height below 1 means portrait; e.g. 800x1200 gives about 0.67, which selects
            // the portrait timestamp size and the 90-degree rotation.
            float ratio = (((float) bitmap1.getWidth()) / ((float) bitmap1.getHeight()));

            // Remembered before rendering, so a later error frame can re-queue this print through
            // addOperationLastError.
            lastErrorOperation = OperationInProcess;
            if (isImageTimeStamp) {
                String timeStamp = split[4];
                if (ratio < 1) {
                    bitmap1 = getBitmapWithportraitTimestamp(bitmap1, timeStamp);
                } else {
                    bitmap1 = getBitmapWithTimestamp(bitmap1, timeStamp);
                }
            }

            // Portrait images are rotated to landscape for the printer
            if (ratio < 1) {
                try {
                    bitmap1 = RotateBitmap(bitmap1, 90);
                } catch (OutOfMemoryError e) {
                    Log.e("BluetoothConController", e + "");
                }
                // Recomputed after rotation; the 800x1200 example becomes 1200x800, ratio 1.5.
                ratio = ((float) bitmap1.getWidth()) / ((float) bitmap1.getHeight());
            }

            Log.e(TAG, "PrintImage: ImageBitmap.getHeight : " + bitmap1.getHeight());
            Log.e(TAG, "PrintImage: ImageBitmap.getWidth : " + bitmap1.getWidth());
            // This is an exact float comparison, so nearly every ratio goes through the crop. A
            // 1200x800 image is scaled by about 0.817 to 980x653, then trimmed at top and bottom
            // to fill 980x640.
            if (ratio != 0.63f) {
                ImageView ivpreview = new ImageView(this);
                // 980x640 is the same fixed size that screenShot renders.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(980, 640);

                layoutParams.gravity = Gravity.CENTER;

                ivpreview.setLayoutParams(layoutParams);
                ivpreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivpreview.setImageBitmap(bitmap1);

                try {
                    bitmap1 = screenShot(ivpreview);
                } catch (Exception e) {

                }
            }
            // The JPEG goes to a fixed DCIM subfolder of the app's external files directory under
            // one fixed name, so each print overwrites the previous file.
            File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "ZIPImages");
            if (!myDir.exists()) {
                myDir.mkdir();
            }

            String imgName = "image_print.jpeg";
            File file = new File(myDir, imgName);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality is 70. A write failure is printed and the method goes on to read
                // whatever the file holds.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "onClick: tvPrint file created");
            Global.appendLog("BluetoothConnController onClick tvPrint File created Sucessfully");

            try {
                ImagebyteArray = new byte[(int) file.length()];

                ImagebyteArray = convertFileToByteArray(file);

                Global.appendLog("BluetoothConnControllerPrintImage: Writing PrintReadyRequestPacket");
                Log.d("ConnController : ", "PrintImage: Writing PrintReadyRequestPacket");
                // The print-ready packet carries the JPEG length and the copy count; the bytes
                // themselves go out only when the printer answers with a 0x04/0x00 ready frame.
                if (mConnService != null)
                    mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getPrintReadyRequestPacket(ImagebyteArray.length, totalCopiesOfCurrentImage));
            } catch (Exception e) {

                Log.d("QueSize : ", "Removed By Exception11 " + OperationQueue.size());

                // Drops the failed operation and recursively starts the next one.
                OperationQueue.remove(OperationInProcess);
                OperationInProcess = null;
                ProcessQueue();
            }

        } catch (Exception exp) {
            // Same recovery for parse and rendering failures, such as a missing map entry or a
            // non-numeric copy count.
            OperationQueue.remove(OperationInProcess);
            OperationInProcess = null;
            Log.d("ERROR : ", exp.getMessage());
            ProcessQueue();
        }
    }

    /**
     * Draws the timestamp in the bottom-right corner of a copy of a landscape image. If the copy
     * cannot be made, null is returned; otherwise the copy is returned even when drawing fails.
     */
    private Bitmap getBitmapWithTimestamp(Bitmap original, String timeStamp) {
        Bitmap bitmap = null;
        try {

            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    new Matrix(), true);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.colorWhite));
            canvas.drawBitmap(original, 0, 0, null);

            String imgCaption = timeStamp;

            if (imgCaption != null) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintText.setColor(getResources().getColor(R.color.time_stamp_color));
                float timeStampSize = 24;
                // Text size shrinks slightly for narrow images: width 980 gives 24 - 2940/980 =
                // 21, and width 1470 gives 22.
                float landscapeTimeStampSize = timeStampSize - (2940f / bitmap.getWidth());
                paintText.setTextSize(landscapeTimeStampSize);

                paintText.setStyle(Paint.Style.FILL);
                paintText.setTypeface(tf);
                paintText.setShadowLayer(2f, 0f, 1f, getResources().getColor(R.color.time_stamp_shadow_color));

                //to actually hold the text's properties
                Rect bounds = new Rect();
                paintText.getTextBounds(imgCaption, 0, imgCaption.length(), bounds);
                // x and y leave a 30-pixel margin; y is the text baseline, so the glyphs sit above
                // that point.
                int x = (canvas.getWidth() - bounds.width() - 30);
                int y = (canvas.getHeight() - bounds.height() - 30);
                canvas.drawText(imgCaption, x, y, paintText);
            } else {
                // A null timestamp only shows a toast, and the returned bitmap then has no
                // caption.
                Toast.makeText(getApplicationContext(), "caption empty!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Portrait variant, used before PrintImage rotates the image; only the size formula differs.
     */
    private Bitmap getBitmapWithportraitTimestamp(Bitmap original, String timeStamp) {
        Bitmap bitmap = null;
        try {

            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    new Matrix(), true);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.colorWhite));
            canvas.drawBitmap(original, 0, 0, null);

            String imgCaption = timeStamp;

            if (imgCaption != null) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintText.setColor(getResources().getColor(R.color.time_stamp_color));
                float timeStampSize = 24;
                // For portrait images, width 720 gives 24 - 2160/720 = 21, and width 1080 gives
                // 22.
                float portraitTimeStampSize = timeStampSize - (2160f / bitmap.getWidth());
                paintText.setTextSize(portraitTimeStampSize);

                paintText.setStyle(Paint.Style.FILL);
                paintText.setTypeface(tf);
                paintText.setShadowLayer(2f, 0f, 1f, getResources().getColor(R.color.time_stamp_shadow_color));

                //to actually hold the text's properties
                Rect bounds = new Rect();
                paintText.getTextBounds(imgCaption, 0, imgCaption.length(), bounds);
                int x = (canvas.getWidth() - bounds.width() - 30);
                int y = (canvas.getHeight() - bounds.height() - 30);
                canvas.drawText(imgCaption, x, y, paintText);
            } else {
                Toast.makeText(getApplicationContext(), "caption empty!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the smallest rectangle that holds every pixel with non-zero alpha, or null when
     * there is none.
     */
    public Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB value; calling getPixel for each pixel makes
                // this O(width x height).
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // Example: non-transparent pixels only at (2,3) and (5,7) give a crop at (2,3) of width 4
        // and height 5. With no such pixels the maxima stay -1, below the minima.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Lays the view out at a fixed 980x640, paints a white background behind it and draws it into
     * a new ARGB bitmap of that size.
     */
    public Bitmap screenShot(View view) {
        int width = 980;
        int height = 640;
        view.measure(width, height);
        view.layout(0, 0, 980, 640);
        view.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(980, 640,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Scales bm to newWidth x newHeight on an AsyncTask and waits at most 100 ms for the result;
     * note that the height parameter comes first.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        AsyncTask<Void, Void, Bitmap> bitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = bm;
                try {
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    // E.g. scaling 1960x1280 to 980x640 uses a factor of 0.5 on both axes.
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;
                    // CREATE A MATRIX FOR THE MANIPULATION
                    Matrix matrix = new Matrix();
                    // RESIZE THE BIT MAP
                    matrix.postScale(scaleWidth, scaleHeight);

                    // "RECREATE" THE NEW BITMAP
                    bitmap = Bitmap.createBitmap(
                            bm, 0, 0, width, height, matrix, false);
                } catch (Exception e) {

                }
                return bitmap;
            }
        };
        // AsyncTask runs tasks one at a time by default, so this task can wait behind another one
        // such as SaveImageAsync.
        bitmapAsyncTask.execute();
        try {
            // Timeout, interruption or execution failure returns null; a failure inside the
            // scaling itself returns the original bitmap.
            return bitmapAsyncTask.get(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the upgrade-ready request; the printer answers with a 0x02/0x00 start-of-send frame,
     * which starts repeatSendBulkUpdate.
     */
    private void updateReadyFirmware(byte[] payload) {
        Log.e(TAG, "updateReadyFirmware: mConnService = " + mConnService + " payload = " + Bytes.toHex(payload));

        Log.e(TAG, "updateReadyFirmware:  payload Length = " + payload.length);
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getUpgradeReadyRequestPacket(payload));
        }
        Log.e(TAG, "updateReadyFirmware: UpgradeReady request sent");
    }

    /**
     * Reads a big-endian 16-bit size from frame bytes 10 and 11; e.g. 0x03 0x20 gives 800.
     */
    private int getMaxPayloadSize(byte[] bytes) {
        int val = (bytes[10] & 0xFF) << 8;
        val |= bytes[11] & 0xFF;
        return val;
    }

    /**
     * packetSize is the full packet length, which the timer passes as the slice size plus 10.
     */
    private void sendFwInParts(int packetSize, byte[] length, byte[] payload) {
        if (mConnService != null) {
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getBulkTransferFWRequestPacket(packetSize, length, payload));
        }
    }


    /**
     * Streams firmwareBytes in slices of pSize every delay milliseconds on a Timer thread, with
     * the first tick at once. With 2000 bytes and pSize 780, the ticks send 0-780, 780-1560 and
     * 1560-2000. They report 39, 78 and 100 percent, and the third tick cancels the timer.
     */
    private void repeatSendBulkUpdate(long delay, final int start, final int pSize) {
        try {
            Log.e(TAG, "repeatSendBulkUpdate: delay = " + delay + "  start = " + start + " pSize = " + pSize);
            Log.e(TAG, "repeatSendBulkUpdate: firmwareBytes = " + firmwareBytes);
            Log.e(TAG, "repeatSendBulkUpdate: firmwareByteslength  = " + firmwareBytes.length);
            // Replaces the timer field, so cancelFwTransfer stops only the transfer started last.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                int startPosition = start;
                int packetSize = pSize;
                int test = 0;

                @Override
                public void run() {
                    // Without a model the tick is skipped, but the timer keeps running.
                    if (mConnService == null) {
                        return;
                    }
                    Log.e(TAG, "repeatSendBulkUpdate: run: startPosition = " + startPosition + " packetSize = " + packetSize);
                    int endPosition = startPosition + packetSize;

                    // The slice length as two big-endian bytes; e.g. 780 gives 0x03 0x0C.
                    byte length[] = {(byte) ((packetSize & 0xff00) >> 8), (byte) (packetSize & 0x00ff)};
                    if (endPosition > 0) {
                        byte[] dividedPayload = Arrays.copyOfRange(firmwareBytes, startPosition, endPosition);
                        sendFwInParts(packetSize + 10, length, dividedPayload);

                        // move to the next slice, shrinking the last one to the remaining bytes
                        startPosition += packetSize;
                        if (startPosition + packetSize > firmwareBytes.length) {
                            packetSize = firmwareBytes.length - startPosition;
                        }
                        // Integer percentage of the bytes sent so far, broadcast as
                        // FIRMWARE_UPDATE_PROGRESS after each slice.
                        int progress = startPosition * 100 / firmwareBytes.length;
                        Log.e(TAG, "repeatSendBulkUpdate: run: progressInPercentage = " + progress);
                        Intent firmwareProgressIntent = new Intent("FIRMWARE_UPDATE_PROGRESS");
                        firmwareProgressIntent.putExtra("FIRMWARE_UPDATE_STATUS", progress);
                        sendBroadcast(firmwareProgressIntent);
                    }
                    Log.e(TAG, "repeatSendBulkUpdate: run: startPosition = " + startPosition + " firmwareBytes.length = " + firmwareBytes.length);
                    Log.e(TAG, "run: test = " + test);
                    test = 1;
                    // This branch only logs; the next tick continues the transfer.
                    if (startPosition < firmwareBytes.length) {
                        Log.e(TAG, "run: before restarting handler = " + handler + " runnable = " + runnable);
                        Log.e(TAG, "run: handler = " + handler + " runnable = " + runnable);
                    } else {
                        Log.e(TAG, "run: before restarting cancel the fw transfer");
                        // whole firmware sent, stop the transfer
                        cancelFwTransfer();
                    }
                }
            }, 0, delay);
        } catch (Exception e) {
            Log.e("BluetoothConController", e + "");
        }

    }

    /**
     * mConnService must be non-null here, since it is not checked.
     */
    private void enterFirmwareUpdatePage(byte type) {
        Log.v("Firmware", "Enter Firmware Update Page packet written");
        mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.enterFirmwareUpdatePage(type));
    }

    /**
     * Failures, including a missing model, are logged and ignored.
     */
    private void getAccessoryInfo() {

        try {
            Log.e(TAG, "getAccessoryInfo: Send Socket request to get accessory info device");
            mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getAccessoryInfoRequestPacket());
        } catch (Exception e) {
            Log.d("BluetoothConController", e + "");
        }
    }

    private void setAccessoryInfo(byte[] payload) {
        // Clearing the flag first means the accessory reply to this update is broadcast as plain
        // info instead of being judged as a print-finish check.
        isPrintFinishErrorCheck = false;
        mConnService.writeToSocket(BluetoothConn.MainSocket, BluetoothConn.getUpdateAccessoryInfoRequestPacket(payload));
    }


    /**
     * Bits are stored least significant first, e.g. 6 gives [0,1,1,0,...]; zero or negative values
     * give 32 zeros.
     */
    public static int[] toBinary(int value) {
        int arr[] = new int[32];
        int i = 0;
        while (value > 0) {
            // storing remainder in binary array
            arr[i] = value % 2;
            value = value / 2;
            i++;
        }
        return arr;
    }


    /**
     * Returns a reversed copy; applied to toBinary's result it gives the most significant bit
     * first, so 6 ends with ...0,1,1,0.
     */
    public int[] reverseArray(int value[]) {
        int array[] = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            array[i] = value[value.length - 1 - i];
        }
        return array;
    }


    /**
     * Splits a string into four 8-character groups; it must hold at least 32 characters or
     * substring throws.
     */
    String[] convertToArrayForUpgrade(String numbers) {

        String[] data = {numbers.substring(0, 8), numbers.substring(8, 16), numbers.substring(16, 24), numbers.substring(24, 32)};

        return data;
    }

    /**
     * Set when a print finishes with code 1 and accessory info is requested, so that the reply
     * decides whether the print counts as done; setAccessoryInfo clears it.
     */
    public static boolean isPrintFinishErrorCheck = false;

    /**
     * Dispatches one 34-byte reply frame: [6] selects the group, [7] the message within it, and
     * [8] usually holds a status or error code.
     */
    private void actionResponse(byte[] bytes) {
        // Arrays of any other length are only logged.
        if (bytes.length == 34) {
            Log.e(TAG, "[ actionResponse ] : " + bytes[6]);
            Global.appendLog("BluetoothConnControlleractionResponse:" + bytes[6]);
            switch (bytes[6]) {
                case 0x00:
                    Global.appendLog("BluetoothConnControlleractionResponse: case 0" + bytes[7]);
                    switch (bytes[7]) {
                        case 0x02:
                            try {

                                Log.e(TAG_DEBUG_DEV, "actionResponse: PrintStart");
                                Log.e(TAG, "actionResponse: Print Start : currentPrintCount : " + bytes[8]);
                                // Counts print starts; showErrorMessage takes one back when a
                                // print fails.
                                currentPrintCount++;
                                Global.printerStatus = Constants.PRINTER_PRINTING;
                                Global.appendLog("BluetoothConnControlleractionResponse: PrintStart");

                                isPrinting = true;
                                isPrintingCompleted = false;
                                Intent trackIntent = new Intent("ALERT_PRINT_START");
                                // The URL of the first entry for the current image goes out with
                                // ALERT_PRINT_START; a missing list sends an empty string instead.
                                printImageList = printImageMap.get(imgId);
                                trackIntent.putExtra("SELECTED_IMAGE_LIST", printImageList != null ? printImageList.get(0).getImageUrl() : "");
                                sendBroadcast(trackIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 0x03:
                            Log.e(TAG, "actionResponse: PrintFinish : with error bytes[8] = " + bytes[8]);
                            Log.e(TAG, "actionResponse: finishedPrints = " + finishedPrints + " totalCountOfPrints = " + BluetoothConnController.totalCountOfPrints);
                            Log.e(TAG, "actionResponse: isAppForeGround = " + AppUtil.isAppOnForeground(BluetoothConnController.this));
                            // When the app is in the background and this is the last print of the
                            // job, the job is closed and the queue cleared before the status byte
                            // is checked. E.g. the third finish of three, with two already
                            // finished, triggers this.
                            if (!AppUtil.isAppOnForeground(this) && finishedPrints == totalCountOfPrints - 1) {
                                Global.printerStatus = Constants.PRINTER_FINISH;
                                resetCurrentPrintCount();
                                removeAllOperation();
                            }
                            // [8] is 0 for success and 1 for a condition that needs accessory info
                            // to judge; any other value is an error code.
                            if (bytes[8] == 0) {
                                Global.appendLog("BluetoothConnControlleractionResponse: PrintFinish");
                                // isPrinting ends only when the starts counted so far equal the
                                // job's total.
                                if (BluetoothConnController.currentPrintCount == BluetoothConnController.totalCountOfPrints) {
                                    isPrinting = false;
                                }
                                finishedPrints++;
                                printOperationCount--;
                                // With two copies ordered, the first finish leaves
                                // currentCopyOfImage at 1 and the operation stays; the second
                                // makes it 2 and the queue moves on.
                                currentCopyOfImage++;
                                sendBroadcast(new Intent("ALERT_PRINT_FINISH"));
                                Log.e(TAG, "actionResponse: printOperationCount = " + printOperationCount);
                                Log.e(TAG, " BluetoothConnController.finishedPrints = " + finishedPrints + ", totalCountOfPrints = " + totalCountOfPrints);

                                try {
                                    Log.e(TAG, "actionResponse: currentCopyOfImage = " + currentCopyOfImage + " totalCopiesOfCurrentImage = " + totalCopiesOfCurrentImage);
                                    // all copies of this image are printed, move to the next operation
                                    if (currentCopyOfImage == totalCopiesOfCurrentImage) {
                                        OperationQueue.remove(OperationInProcess);
                                        OperationInProcess = null;
                                        lastOperationTime = 0;
                                        ProcessQueue();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (bytes[8] == 1) {
                                isPrintFinishErrorCheck = true;
                                // The print operation stays in process; the accessory reply
                                // decides whether it finishes or becomes an error.
                                getAccessoryInfo();
                            } else {
                                showErrorMessage(bytes[8], false);
                            }
                            break;
                    }
                    break;
                // Accessory-info group; only [7] = 0x02 is handled.
                case 0x01:
                    if (bytes[7] == 0x02) {
                        Log.e(TAG, "actionResponse: accessaryInfoAck bytes = " + bytes);
                        Log.e(TAG, "actionResponse: accessaryInfoAck bytes in HEX = " + Bytes.toHex(bytes, 0, bytes.length));
                        // The constructed object is not kept; the check below reads
                        // AccessoryInfo.getFWVersionString() statically.
                        new AccessoryInfo(Bytes.getPayloadBytes(bytes));
                        Log.e(TAG, "actionResponse: isPrintFinishErrorCheck = " + isPrintFinishErrorCheck);
                        // In print-error mode, a 0 status finishes the waiting print and starts
                        // the next operation; outside that mode the reply is only broadcast.
                        if (isPrintFinishErrorCheck) {
                            if (bytes[8] == 0x00) {
                                Intent intent = new Intent("GET_ACCESSARY_INFO_RESPONSE");
                                intent.putExtra("RECIEVED_BYTEDATA", bytes);
                                sendBroadcast(intent);
                                processInQueueIsFinished();
                            } else {
                                Log.e(TAG, "actionResponse: AccessoryInfoAck got error in response, errorCode = " + bytes[8]);
                                Log.e(TAG, "actionResponse: AccessoryInfo.getFWVersionString() = " + AccessoryInfo.getFWVersionString());

                                boolean isOldVersion = false;

                                // A firmware version starting with 1 that reports code 3 is shown
                                // as code 4 through showErrorMessage.
                                if (AccessoryInfo.getFWVersionString().startsWith("1") && bytes[8] == 3) {
                                    isOldVersion = true;
                                }
                                showErrorMessage(bytes[8], isOldVersion);
                            }
                        } else {
                            Intent intent = new Intent("GET_ACCESSARY_INFO_RESPONSE");
                            intent.putExtra("RECIEVED_BYTEDATA", bytes);
                            sendBroadcast(intent);
                        }
                    }
                    break;
                case 0x02:
                    Log.e(TAG, "actionResponse: bytes[6] =  2, bytes = " + bytes);
                    Log.e(TAG, "actionResponse: bytes[6] =  2, bytes[7] = " + bytes[7]);
                    Log.e(TAG, "actionResponse: bytes[6] =  2, bytes[8] = " + bytes[8]);
                    Log.e(TAG, "actionResponse: bytes[6] =  2, Bytes.toHex(bytes) = " + Bytes.toHex(bytes));
                    int packetSize;
                    if (bytes[7] == 0x00) {
                        switch (bytes[8]) {
                            case 0x00:
                                Log.e(TAG, "actionResponse: bytes[8] = 0, ie Image");
                                break;
                            // There is no break after case 0x01, so TMD and firmware both start
                            // the slice transfer below; an image (0) only logs.
                            case 0x01:
                                Log.e(TAG, "actionResponse: bytes[8] = 1, ie TMD");
                            case 0x02:
                                Log.e(TAG, "actionResponse: bytes[8] = 2, ie FW");
                                Log.e(TAG, "actionResponse: StartOfSendAck Response for FW: bytes = " + bytes);
                                Log.e(TAG, "actionResponse: StartOfSendAck Response for FW: bytes[9] i.e errorCode = " + bytes[9]);
                                // Both size bytes must be non-zero for the printer's value to be
                                // used. E.g. 0x03 0x20 gives 800 and slices of 780, but 0x04 0x00
                                // falls back to 800 too.
                                if (bytes[10] != 0x00 && bytes[11] != 0x00) {
                                    packetSize = getMaxPayloadSize(bytes);
                                    Log.e(TAG, "actionResponse: pSize = " + packetSize);
                                    // Slices are 20 bytes smaller than the reported maximum and go
                                    // out every 100 ms.
                                    repeatSendBulkUpdate(100, 0, packetSize - 20);
                                } else {
                                    packetSize = 800;
                                    Log.e(TAG, "actionResponse: pSize = " + packetSize);
                                    //for the start of first transfer
                                    repeatSendBulkUpdate(100, 0, packetSize - 20);
                                }
                                break;
                        }
                    } else if (bytes[7] == 0x01) {
                        // End-of-send acknowledgements only log.
                        switch (bytes[8]) {
                            case 0x00:
                                Log.e(TAG, "actionResponse:EndOfSendAck bytes[8] = 0, ie Image");
                                break;
                            case 0x01:
                                Log.e(TAG, "actionResponse: EndOfSendAck bytes[8] = 1, ie TMD");
                                break;
                            case 0x02:
                                Log.e(TAG, "actionResponse:EndOfSendAck: bytes[8] = 2, ie FW");
                                Log.e(TAG, "actionResponse: EndOfSendAck Response for FW: bytes = " + bytes);
                                Log.e(TAG, "actionResponse: EndOfSendAck Response for FW: bytes[9] i.e errorCode = " + bytes[9]);
                                Log.e(TAG, "actionResponse: Transferring data is ended");
                                break;
                        }
                    }
                    break;
                // Upgrade group: [7] = 1 is a cancel notice that is only logged, and [7] = 2
                // reports install progress.
                case 0x03:
                    switch (bytes[7]) {
                        case 1:
                            Log.e(TAG, "actionResponse: Upgrade Cancel byte[6] = 3 & byte[7] = 1");
                            break;
                        case 2:
                            Log.e(TAG, "actionResponse: Upgrade Ack Response byte[6] = 3 & byte[7] = 2");
                            // [8] = 0 means installing started, 1 means finished (with [9] passed
                            // on as the status), and 2 means failed.
                            switch (bytes[8]) {
                                case 0:
                                    sendBroadcast(new Intent("FIRMWARE_INSTALLING_STARTED"));
                                    Log.e(TAG, "actionResponse: Upgrade is started");
                                    break;
                                case 1:
                                    Log.e(TAG, "actionResponse: Upgrade is Finished");
                                    Log.e(TAG, "executeUpgradeCheck : run: running after 100 s");
                                    // A finished install clears the pending update details before
                                    // the completion broadcast.
                                    resetFWValues();
                                    Intent intent = new Intent("FIRMWARE_INSTALLING_COMPLETE");
                                    intent.putExtra("FIRMWARE_UPDATE_STATUS", (int) bytes[9]);
                                    sendBroadcast(intent);
                                    break;
                                case 2:
                                    Log.e(TAG, "actionResponse: Upgrade is Failed");
                                    sendBroadcast(new Intent("FIRMWARE_INSTALLING_FAILED"));
                                    break;
                            }
                            break;
                    }
                    break;
                case 0x05:
                    // Sticker and frame sync replies, [8..12] the five ids now on the printer,
                    // handed to the sync screens with their response code
                    int[] syncResponses = {Constants.RESPONSE_GET_STICKER, Constants.RESPONSE_ADD_STICKER,
                            Constants.RESPONSE_GET_BORDER, Constants.RESPONSE_ADD_BORDER};
                    // [7] from 0 to 3 indexes the array, e.g. 2 gives RESPONSE_GET_BORDER; other
                    // values are ignored and the operation stays at the head.
                    if (bytes[7] >= 0 && bytes[7] < syncResponses.length) {
                        Intent syncIntent = new Intent("SYNC_ITEMS_RESPONSE");
                        syncIntent.putExtra("RESPONSE_CODE", syncResponses[bytes[7]]);
                        syncIntent.putExtra("RECIEVED_BYTEDATA", bytes);
                        sendBroadcast(syncIntent);
                        processInQueueIsFinished();
                    }
                    break;
                case 0x04:
                    Log.e(TAG, "actionResponse: ErrorMessageAck: bytes[7] = " + bytes[7] + " bytes[8] = " + bytes[8]);
                    // The printer's answer to the print-ready packet: 0 means ready, so the stored
                    // JPEG is written in one call; any other code is reported as an error.
                    if (bytes[7] == 0x00) {
                        if (bytes[8] == 0x00) {
                            Log.e(TAG, "actionResponse: ErrorMessageAck: Printer is ready, send Image to print");
                            Global.appendLog("BluetoothConnControlleractionResponse: ErrorMessageAck: printer is ready, send Image to print");
                            if (mConnService != null) {
                                mConnService.writeToSocket(BluetoothConn.MainSocket, ImagebyteArray);
                            }
                        } else {
                            Log.e(TAG, "actionResponse: Getting error after PrintReady command sent: errorCode = " + bytes[8]);
                            showErrorMessage(bytes[8], false);
                        }
                    }
                    break;
            }
        } else {
            Log.e(TAG, "actionResponse: Bytes null");
        }
    }

    /**
     * Removes the in-process operation and starts the next one; with nothing in process, a reply
     * does not advance the queue.
     */
    private void processInQueueIsFinished() {
        Log.e(TAG, "processInQueueIsFinished: OperationInProcess = " + BluetoothConnController.OperationInProcess);
        if (OperationInProcess != null) {
            Log.e(TAG, "processInQueueIsFinished: Queue Size BEFORE removing operation = " + OperationQueue.size());
            OperationQueue.remove(OperationInProcess);
            OperationInProcess = null;
            Log.e(TAG, "processInQueueIsFinished: Queue Size AFTER removing operation = " + OperationQueue.size());
            ProcessQueue();
        }
    }

    /**
     * Reports an error code to the screens, marks printing as failed and drops the operation in
     * process. It does not start the next one, so the queue waits until ProcessQueue is called
     * again.
     */
    private void showErrorMessage(byte data, boolean isOldVersion) {
        // isOldVersion replaces the code with 0x04.
        byte newErrorCode = (isOldVersion) ? (byte) 0x04 : data;
        Intent alertIntent;
        alertIntent = new Intent("ERROR_MESSAGE_ACKNOWLEDGEMENT");
        alertIntent.putExtra("device_address", BluetoothConn.MainConnectedBluetoothDeviceAddress);
        alertIntent.putExtra("error", newErrorCode);
        sendBroadcast(alertIntent);
        Global.printerStatus = Constants.PRINTING_ERROR;

        if (OperationInProcess != null) {
            if (OperationInProcess.getOperationCode() == Constants.OPERATION_PRINT) {
                // A failed print is kept with a fresh id for addOperationLastError; other failed
                // operations are just dropped.
                lastErrorOperation = OperationInProcess;
                lastErrorOperation.setOperationId(OperationId++);
            }

            Log.d("QueSize : ", "Removed103 " + OperationQueue.size() + " " + OperationInProcess.getOperationCode());
            OperationQueue.remove(OperationInProcess);
            OperationInProcess = null;
        }

        // The failed print no longer counts as started.
        if (currentPrintCount > 0) {
            currentPrintCount--;
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button turns red once shown; any exception while
     * building or showing it is ignored.
     */
    private void showFirmwareInstallAlert(String message, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(BluetoothConnController.this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok), listener).setCancelable(false).create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                              @Override
                                              public void onShow(DialogInterface arg0) {
                                                  alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                                              }
                                          });

            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the update file named in Global and starts the ready handshake; the checks and the
     * file read use Global.fwUpdate and Global.fwFilePath.
     */
    private void sendFirmwareUpdated(int fwUpdate, String fwFilePath) {
        // Returns early when no update type is set or the path is null or empty.
        if (Global.fwUpdate == 0 || Global.fwFilePath == null || Global.fwFilePath.equals("")) {
            return;
        }

        try {
            Log.e(TAG, "Transferring, Please wait...");

            Log.d(TAG, getFWFilesPath(Global.fwFilePath) + ", " + Global.fwFilePath);
            FileInputStream fileInputStream = new FileInputStream(getFWFilesPath(Global.fwFilePath));

            // available() is taken as the file size, and the file is read with a single call.
            byte[] bufferFirmwareBytes = new byte[fileInputStream.available()];
            fileInputStream.read(bufferFirmwareBytes);
            fileInputStream.close();
            // Without a printer connection the file is read but nothing is sent.
            if (BluetoothConn.isConnectedToPrinter()) {
                checkUpdateReady(Global.fwUpdate, bufferFirmwareBytes);
            } else {
                Log.e(TAG, "sendFirmwareUpdated: hideProgressDialog");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Stores the firmware for the timer and broadcasts ACTION_UPGRADE_READY_FW, which this
     * service's own receiver turns into updateReadyFirmware.
     */
    public void checkUpdateReady(int fwUpdate, byte[] bufferFirmwareBytes) {
        firmwareBytes = bufferFirmwareBytes;
        // Four bytes: the length as a 24-bit big-endian value plus the update type. E.g. 70000
        // bytes (0x011170) gives 0x01 0x11 0x70. Lengths of 16 MiB or more lose their top bits.
        byte length[] = {(byte) ((firmwareBytes.length & 0x00ff0000) >> 16), (byte) (((firmwareBytes.length & 0x0000ff00) >> 8)), (byte) (firmwareBytes.length & 0x000000ff), (byte) fwUpdate};
        Log.e(TAG, "setFWnTMDVersion: mainSocket = " + BluetoothConn.MainSocket);
        Log.e(TAG, "setFWnTMDVersion: mainSocket = " + firmwareBytes.length);
        try {
            // Only logs the socket state; a null socket throws, and the exception is printed.
            Log.e(TAG, "setFWnTMDVersion: mainSocket.isconnected = " + BluetoothConn.MainSocket.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BluetoothConn.isConnectedToPrinter()) {
            Intent updateReadyIntent = new Intent("ACTION_UPGRADE_READY_FW");
            updateReadyIntent.putExtra("extraByteArray", length);
            sendBroadcast(updateReadyIntent);
        } else {
            Log.d(TAG, "setFWnTMDVersion: BluetoothConn.MainSocket is not connected");
        }
    }

    /**
     * "fv" in any case selects the firmware file name, and anything else the TMD file name, both
     * under a fixed DCIM folder in external storage.
     */
    public String getFWFilesPath(String fwFilePath) {
        String FILE_PATH;
        if (fwFilePath.equalsIgnoreCase("fv")) {
            FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/PolaroidZIP" + File.separator + Global.fwFileName;
            File file = new File(FILE_PATH);
            FILE_PATH = file.getAbsolutePath();
        } else {
            FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/PolaroidZIP" + File.separator + Global.tmdFileName;
            File file = new File(FILE_PATH);
            FILE_PATH = file.getAbsolutePath();
        }
        return FILE_PATH;
    }

    /**
     * Builds a determinate horizontal dialog running from 0 to 100 and shows it from the service
     * context.
     */
    public void showProgressDialog(String message, AsyncTask asyncTask) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        pDialog.setIndeterminate(false);
        pDialog.setMax(100);

        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.show();
    }

    /**
     * Clears the firmware and TMD file names, URLs, versions and availability flags kept in
     * Global.
     */
    private void resetFWValues() {
        Global.fwFileName = "";
        Global.tmdFileName = "";
        Global.fwDownloadUrl = "";
        Global.tmdDownloadUrl = "";
        Global.FWUpdateVersion = "";
        Global.TmdUpdateVersion = "";
        Global.isForceFWAvailable = false;
        Global.isFWAvailable = false;
        Global.isTmdAvailable = false;
    }


    /**
     * Saves received upload bytes to a media file off the main thread, then adds the file to the
     * gallery on the main thread and signals the upload screens.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, Void> {
        byte[] image;

        File file;

        public SaveImageAsync(byte[] image) {
            this.image = image;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("Upload", "Write Upload process completed packet");
            file = Global.getOutputMediaFile(context, 1);
            String fileLocation = file.getPath();

            Log.e("Upload", "File created on the path " + fileLocation);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(fileLocation);
                Log.e("Upload", "Taken the stream of the file");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.write(image);
                    Log.e("Upload", "Data written in the file");
                    //Close the file stream
                    fileOutputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The broadcast below goes out whether saving worked or not.
            if (file != null) {
                addMediaToGallery(Uri.fromFile(file));
                Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getApplicationContext(), "Error in Image Upload", Toast.LENGTH_LONG).show();

            }
            Intent uploadImgIntent = new Intent("GET_IMAGE_FROM_SNAP_RESPONSE");
            sendBroadcast(uploadImgIntent);
        }
    }

    /**
     * Sets the gallery refresh flag and asks the media scanner to index the file as a JPEG.
     */
    public void addMediaToGallery(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            Global.isGallaryNeedRefresh = true;
            mScanner = new MediaScannerConnection(PolaroidApplication.applicationContext, new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    // scanFile is called only once the connection is up, as the scanner requires.
                    mScanner.scanFile(uri.getPath(), "image/jpeg");
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        if (path.equals(uri.getPath())) {
                            mScanner.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Connecting is asynchronous; the scan starts in onMediaScannerConnected.
            mScanner.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
