/*
 * Manages the printer's Bluetooth serial link for a handler. After startSession, connectTo
 * connects on a background thread and passes the socket to the handler's thread. There it is
 * registered in BluetoothSocketConfig with its ConnectedThread and published as
 * BluetoothConn.MainSocket. The reader thread cuts the incoming stream into 34-byte frames sent as
 * MESSAGE_READ, and writes go through the registered thread and are reported as MESSAGE_WRITE.
 * terminated and disconnectSocketFromAddress unregister sockets, which the reader's loss check
 * tells apart from a dropped link.
 */
package com.dorrevex.printerzips.controller.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.Constants;
import com.dorrevex.printerzips.controller.util.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The RFCOMM link to the printer for BluetoothConnController: connects, keeps one reader thread
 * per socket (registered in BluetoothSocketConfig) that hands each 34-byte printer frame to the
 * controller's handler, writes, and disconnects.
 */
public class BluetoothConnModel {

    private static final String TAG = "BluetoothConnModel";

    // Serial Port Profile, the printer's RFCOMM service
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Used for strings and for the connected broadcast.
     */
    private final Context mContext;
    /**
     * Every result reaches the controller through this handler; connected and the loss check run
     * on its thread.
     */
    private final Handler mHandler;
    /**
     * Gate for connectTo, set by startSession and cleared by terminated.
     */
    private boolean mSessionStarted = false;
    private boolean mMonitor = false;
    /**
     * Rises only while monitoring is on and is sent as arg1, so the first report carries 1.
     */
    private int mMonitorCounter = 0;
    /**
     * Bytes written and frame bytes read since startSession; the reader and writer threads add to
     * them.
     */
    private long mTxBytes = 0;
    private long mRxBytes = 0;

    public BluetoothConnModel(Context service, Handler handler) {
        mContext = service;
        mHandler = handler;
    }

    /**
     * Starts a session with fresh byte counters; connectTo works only within a session.
     */
    public synchronized void startSession() {
        Log.d(TAG, "startSession");
        mSessionStarted = true;
        mTxBytes = 0;
        mRxBytes = 0;
    }

    /**
     * Ends the session: every registered socket is closed.
     */
    public synchronized void terminated() {
        Log.d(TAG, "terminated");
        mSessionStarted = false;
        BluetoothSocketConfig config = BluetoothSocketConfig.getInstance();
        // Loops over a copy, so the registry's own list may change while sockets are unregistered.
        for (BluetoothSocket socket : new ArrayList<>(config.getConnectedSocketList())) {
            config.unregisterSocket(socket);
        }
    }

    /**
     * Connects on a thread of its own, as connect() blocks until the printer answers or fails.
     */
    public void connectTo(final BluetoothDevice device) {
        // Without a session the call is dropped with only a log line; no toast or status change
        // follows.
        if (!mSessionStarted) {
            Log.e(TAG, "connectTo: no session");
            return;
        }
        new Thread("ConnectThread") {
            @Override
            public void run() {
                connect(device);
            }
        }.start();
    }

    private void connect(final BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            // An ongoing discovery scan slows an RFCOMM connect, so it is stopped first.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails with IOException.
            socket.connect();
        } catch (IOException e) {
            Log.e(TAG, "connect: " + device.getAddress() + " failed", e);
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException closeError) {
                Log.e(TAG, "connect: close failed", closeError);
            }
            // Not connecting any more, so auto-connect may scan again
            Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
            // The failed flag lets the receiver tell this toast from the others.
            sendToast(mContext.getString(R.string.fail_connection_failed), false, true);
            return;
        }
        // A final copy for the runnable, since socket is reassigned above.
        final BluetoothSocket connectedSocket = socket;
        // Registered and announced on the main thread, where the socket registry is read
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                connected(device, connectedSocket);
            }
        });
    }

    private void connected(BluetoothDevice device, BluetoothSocket socket) {
        ConnectedThread thread = new ConnectedThread(socket);
        // Registered before MainSocket is set and before the reader starts, so writeToSocket finds
        // the thread and a read failure is judged by connectionLost as a lost link, not an app
        // close.
        BluetoothSocketConfig.getInstance().registerSocket(socket, thread, BluetoothSocketConfig.SOCKET_CONNECTED);
        BluetoothConn.MainSocket = socket;
        thread.start();
        Log.d(TAG, "connected to " + device.getAddress());

        // The BluetoothDevice itself travels as the message's obj.
        mHandler.obtainMessage(BluetoothConnController.MESSAGE_DEVICE_NAME, device).sendToTarget();
        sendToast(String.format(mContext.getString(R.string.connected_to), device.getName()), true, false);
        Intent connected = new Intent("ALERT_DEVICE_CONNECTED");
        connected.putExtra("device_address", device.getAddress());
        // Sent without a package, so any receiver registered for this action gets the address.
        mContext.sendBroadcast(connected);
    }

    private void sendToast(String text, boolean connected, boolean failed) {
        Message message = mHandler.obtainMessage(BluetoothConnController.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothConnController.TOAST, text);
        // The two flags mark a connected toast and a failed connection; the lost-link toast
        // carries both false.
        bundle.putBoolean("isUPAConnectToast", connected);
        bundle.putBoolean("isConnectionFailed", failed);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    public void disconnectSocketFromAddress(String mac) {
        BluetoothSocketConfig config = BluetoothSocketConfig.getInstance();
        // Iterates a copy for the same reason as terminated.
        for (BluetoothSocket socket : new ArrayList<>(config.containSockets(mac))) {
            config.unregisterSocket(socket);
        }
    }

    public void writeToSocket(BluetoothSocket socket, byte[] bytes) {
        ConnectedThread thread = BluetoothSocketConfig.getInstance().getConnectedThread(socket);
        // A socket not registered, or already unregistered, is skipped with a log line, and
        // nothing reaches the printer.
        if (thread == null) {
            Log.e(TAG, "writeToSocket: socket is not connected");
            return;
        }
        // Runs on the caller's thread and blocks until the stream takes the bytes.
        thread.write(bytes);
    }

    public void writeToAllSockets(String text) {
        for (BluetoothSocket socket : new ArrayList<>(BluetoothSocketConfig.getInstance().getConnectedSocketList())) {
            // getBytes uses the platform's default charset.
            writeToSocket(socket, text.getBytes());
        }
    }

    public void SendFileToAllSockets(String path) {
        File file = new File(path);
        // The buffer is sized from file.length(), and the whole file goes out as one write per
        // socket.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Log.e(TAG, "SendFileToAllSockets: " + path, e);
            // A missing or unreadable file sends nothing to any socket.
            return;
        }
        for (BluetoothSocket socket : new ArrayList<>(BluetoothSocketConfig.getInstance().getConnectedSocketList())) {
            writeToSocket(socket, bytes);
        }
    }

    /**
     * While on, each frame read and each write is also reported as MESSAGE_ALERT_DIALOG.
     */
    public void startFileMonitor(Context context, boolean enabled) {
        // Only the flag is kept; turning it off stops further reports but keeps the counter.
        mMonitor = enabled;
    }

    public long getTxBytes() {
        return mTxBytes;
    }

    public long getRxBytes() {
        return mRxBytes;
    }

    private void monitor(String text) {
        if (mMonitor) {
            mHandler.obtainMessage(BluetoothConnController.MESSAGE_ALERT_DIALOG, ++mMonitorCounter, -1, text).sendToTarget();
        }
    }

    /**
     * Reads the printer's 34-byte frames from one socket and writes to it.
     */
    public class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * When the streams cannot be obtained the error is logged and the fields stay null.
         */
        ConnectedThread(BluetoothSocket socket) {
            super("ConnectedThread");
            mmSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "ConnectedThread: streams", e);
            }
            mmInStream = in;
            mmOutStream = out;
        }

        @Override
        public void run() {
            // One buffer is reused for every frame.
            byte[] frame = new byte[BluetoothConn.PACKET_LENGTH];
            try {
                while (true) {
                    int read = 0;
                    // A frame may arrive in pieces: reads of 20 then 14 bytes make one 34-byte
                    // frame and one message.
                    while (read < frame.length) {
                        int n = mmInStream.read(frame, read, frame.length - read);
                        if (n < 0) {
                            // End of stream becomes an IOException so it ends the loop the same
                            // way a read error does.
                            throw new IOException("end of stream");
                        }
                        read += n;
                    }
                    mRxBytes += read;
                    monitor("RX " + read);
                    // Cloned because the next frame overwrites the buffer before the handler may
                    // have read this one.
                    mHandler.obtainMessage(BluetoothConnController.MESSAGE_READ, read, -1, frame.clone()).sendToTarget();
                }
            } catch (IOException e) {
                // Any read error ends the thread; whether it was a loss is decided on the
                // handler's thread.
                connectionLost(e);
            }
        }

        /**
         * A socket the app closed itself is no longer registered; any other end is a lost link.
         * Checked on the main thread, where sockets are registered and unregistered.
         */
        private void connectionLost(final IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothSocketConfig config = BluetoothSocketConfig.getInstance();
                    // Not registered means the app closed it through terminated or
                    // disconnectSocketFromAddress, so no status change or toast follows.
                    if (!config.isSocketConnected(mmSocket)) {
                        Log.d(TAG, "ConnectedThread: closed");
                        return;
                    }
                    Log.e(TAG, "ConnectedThread: connection lost", e);
                    config.unregisterSocket(mmSocket);
                    // Marks the printer as not connected, as a failed connect does.
                    Global.printerStatus = Constants.PRINTER_NOT_CONNECTED;
                    sendToast(mContext.getString(R.string.was_disconnected), false, false);
                }
            });
        }

        public void write(byte[] bytes) {
            try {
                // Called from the writer's thread, not from this reader thread.
                mmOutStream.write(bytes);
                mmOutStream.flush();
                mTxBytes += bytes.length;
                monitor("TX " + bytes.length);
                mHandler.obtainMessage(BluetoothConnController.MESSAGE_WRITE, bytes.length, -1).sendToTarget();
            } catch (IOException e) {
                // A failed write is only logged, and the counters and MESSAGE_WRITE are skipped.
                Log.e(TAG, "write failed", e);
            }
        }
    }
}
