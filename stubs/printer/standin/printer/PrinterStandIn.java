// Stand-in for the ZIP pocket photo printer and the phone's Bluetooth radio around it, on top of
// Robolectric's Bluetooth shadows: discovery finds, while location is on, the printer (a name with ZIP,
// class IMAGING) and an imaging device of another maker that the app must ignore; the printer can be
// paired and takes one RFCOMM connection at a time (ZipPrinter serves it), none while it is busy with
// another phone.
// Script commands: printer on|off|pair|unpair|busy|free|status|battery <n>|paper <n>|firmware <x.y.z>|
// tmd <x.y.z>, bluetooth on|off.
package standin.printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import standin.host.Phone;

public final class PrinterStandIn {
    public static final String NAME = "ZIP Printer 4E2F";
    public static final String ADDRESS = "7C:2E:0D:10:4E:2F";
    public static final String OTHER_NAME = "Label Printer LP2";
    public static final String OTHER_ADDRESS = "00:17:C4:5A:21:09";
    /** Rendering service, major class IMAGING (0x0600), minor class printer (0x80). */
    private static final int IMAGING_PRINTER = 0x040680;
    private static final long INQUIRY_MS = 2000, FOUND_EVERY_MS = 400, ACL_REPORT_MS = 200;

    private static PrinterStandIn current;

    final ZipPrinter device;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice printer, other;
    private volatile boolean on = true;
    private volatile boolean busy;
    private Connection waiting, connected;
    private boolean inquiring, enabled;
    private int round;

    private PrinterStandIn() {
        device = new ZipPrinter(ADDRESS, ms -> {
            CountDownLatch later = new CountDownLatch(1);
            main.postDelayed(later::countDown, ms);
            later.await();
        });
        printer = adapter.getRemoteDevice(ADDRESS);
        other = adapter.getRemoteDevice(OTHER_ADDRESS);
        describe(printer, NAME);
        describe(other, OTHER_NAME);
        shadow(other).setCreatedBond(false); // it takes no pairing from this phone
    }

    public static void install(Phone phone) {
        if (current != null) {
            current.shutdown();
        }
        PrinterStandIn standIn = new PrinterStandIn();
        current = standIn;
        // the phone's Bluetooth is on
        Shadow.<ShadowBluetoothAdapter>extract(standIn.adapter).setEnabled(true);
        standIn.enabled = true;
        standIn.power(true);
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            standIn.radio();
            return true;
        });
        phone.command("printer", standIn::printerCommand);
        phone.waitWhile(standIn::answering);
        phone.command("bluetooth", standIn::bluetoothCommand);
    }

    /** The installed stand-in (for tests). */
    public static PrinterStandIn get() {
        return current;
    }

    private static ShadowBluetoothDevice shadow(BluetoothDevice d) {
        return Shadow.extract(d);
    }

    private static void describe(BluetoothDevice d, String name) {
        shadow(d).setName(name);
        shadow(d).setBluetoothClass(new BluetoothClass(IMAGING_PRINTER));
        shadow(d).setBondState(BluetoothDevice.BOND_NONE);
    }

    // ---- commands ----

    private String printerCommand(String args) {
        String[] w = args.trim().split("\\s+");
        switch (w[0]) {
            case "on":
            case "off":
                power(w[0].equals("on"));
                break;
            case "busy":
            case "free":
                busy = w[0].equals("busy");
                listen();
                break;
            case "pair":
                shadow(printer).setBondState(BluetoothDevice.BOND_BONDED);
                radio();
                break;
            case "unpair":
                drop();
                shadow(printer).setBondState(BluetoothDevice.BOND_NONE);
                radio();
                break;
            case "battery":
            case "paper":
            case "firmware":
            case "tmd":
                if (w.length < 2) {
                    throw new Phone.ScriptError("printer " + w[0] + " needs a value");
                }
                synchronized (device) {
                    if (w[0].equals("battery")) {
                        device.battery = Integer.parseInt(w[1]);
                    } else if (w[0].equals("paper")) {
                        device.paper = Integer.parseInt(w[1]);
                    } else if (w[0].equals("firmware")) {
                        device.firmware = w[1];
                    } else {
                        device.tmd = w[1];
                    }
                }
                break;
            case "status":
                break;
            default:
                throw new Phone.ScriptError("printer on|off|pair|unpair|busy|free|status|battery <n>|paper <n>|firmware <v>|tmd <v>");
        }
        return "printer: " + status();
    }

    /** The user turns the phone's Bluetooth on or off (the app may turn it on again itself). */
    private String bluetoothCommand(String args) {
        boolean enable = args.trim().equals("on");
        if (!enable && !args.trim().equals("off")) {
            throw new Phone.ScriptError("bluetooth on|off");
        }
        Shadow.<ShadowBluetoothAdapter>extract(adapter).setEnabled(enable);
        radio();
        return "bluetooth: " + (adapter.isEnabled() ? "on" : "off");
    }

    private void stateChanged(int state, int previous) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
    }

    public synchronized String status() {
        String link = connected != null ? "connected" : "not connected";
        return NAME + " " + (on ? "on" : "off") + (busy ? " busy" : "") + ", " + (printer.getBondState() == BluetoothDevice.BOND_BONDED ? "paired" : "not paired")
                + ", " + link + "; " + device.status();
    }

    /** The last firmware or TMD image the printer took, as it received it. */
    public byte[] lastUpgradeImage() {
        synchronized (device) {
            return device.lastImage;
        }
    }

    public synchronized boolean isConnected() {
        return connected != null;
    }

    /**
     * Whether the link carries bytes that one side has not read yet, or the printer is working on a
     * packet (not while it waits: on the app, or on the phone's clock as it prints).
     */
    private boolean answering() {
        Connection c;
        synchronized (this) {
            c = connected;
        }
        try {
            return c != null && (c.getState() == Thread.State.RUNNABLE
                    || c.shadowSocket.getOutputStreamSink().available() > 0 || c.socket.getInputStream().available() > 0);
        } catch (IOException e) {
            return false; // the link is gone
        }
    }

    // ---- power and the RFCOMM link ----

    private void power(boolean turnOn) {
        if (!turnOn) {
            drop();
        }
        on = turnOn;
        shadow(printer).setCreatedBond(turnOn); // pairing needs the printer on
        listen();
    }

    /**
     * The app's createRfcommSocketToServiceRecord hands out Robolectric's one shared socket: a fresh
     * socket to the printer is put there for each connect. With the printer off or out of range
     * the connect fails, as it does while another phone holds the printer.
     */
    private synchronized void listen() {
        if (waiting != null) {
            waiting.close();
        }
        BluetoothSocket socket;
        try {
            Method create = ShadowBluetoothSocket.class.getDeclaredMethod("create", BluetoothDevice.class);
            create.setAccessible(true);
            socket = (BluetoothSocket) create.invoke(null, printer);
            Field shared = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
            shared.setAccessible(true);
            shared.set(null, socket);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows changed", e);
        }
        if (!on || busy || !adapter.isEnabled()) {
            ShadowBluetoothSocket s = Shadow.extract(socket);
            s.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            try {
                socket.close();
            } catch (IOException ignored) {
                // a shadow socket closes without fail
            }
            waiting = null;
            return;
        }
        waiting = new Connection(socket);
        waiting.start();
    }

    /** The printer of an earlier boot in this JVM goes away with its phone. */
    private synchronized void shutdown() {
        on = false;
        for (Connection c : new Connection[]{connected, waiting}) {
            if (c != null) {
                c.close();
            }
        }
        connected = null;
        waiting = null;
    }

    private synchronized void accepted(Connection c) {
        connected = c;
        waiting = null;
        listen();
    }

    private synchronized void ended(Connection c) {
        if (connected == c) {
            connected = null;
        }
    }

    /**
     * The link breaks (printer off, out of range, Bluetooth off): the app's socket reads the end of
     * the stream, and a moment later the phone reports the ACL loss.
     */
    private void drop() {
        Connection c;
        synchronized (this) {
            c = connected;
            connected = null;
        }
        if (c != null) {
            c.close();
            try {
                c.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            main.postDelayed(() -> app.sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)),
                    ACL_REPORT_MS);
        }
    }

    /** Waits for the app to connect the socket, then serves the connection until it ends. */
    private final class Connection extends Thread {
        final BluetoothSocket socket;
        final ShadowBluetoothSocket shadowSocket;
        volatile boolean stopped;

        Connection(BluetoothSocket socket) {
            super("standin-printer-link");
            setDaemon(true);
            this.socket = socket;
            this.shadowSocket = Shadow.extract(socket);
        }

        @Override
        public void run() {
            try {
                while (!socket.isConnected()) {
                    if (stopped) {
                        return;
                    }
                    Thread.sleep(5);
                }
                accepted(this);
                device.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(),
                        () -> !stopped && socket.isConnected());
            } catch (InterruptedException | IOException e) {
                // the link is gone
            } finally {
                ended(this);
                try {
                    shadowSocket.getInputStreamFeeder().close(); // the app reads the end of the stream
                    socket.close();
                } catch (IOException ignored) {
                    // already closed by the app
                }
            }
        }

        void close() {
            stopped = true;
            interrupt();
        }
    }

    // ---- the radio: discovery and bonding ----

    /**
     * Runs whenever the main looper falls idle: a change of the adapter's state is announced; an
     * inquiry the app started with startDiscovery reports the devices in range one by one (none
     * while location is off) and ends after INQUIRY_MS (or at once when the app cancels it); a bond
     * the app made is listed with the adapter.
     */
    private void radio() {
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        if (adapter.isEnabled() != enabled) {
            // turned on or off (by the user or by the app's enable()/disable()): links drop, and
            // the phone announces the new state
            enabled = adapter.isEnabled();
            if (!enabled) {
                drop();
            }
            listen();
            stateChanged(enabled ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF,
                    enabled ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON);
            stateChanged(enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF,
                    enabled ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
        }
        boolean discovering = adapter.isDiscovering();
        if (discovering && !adapter.isEnabled()) {
            adapter.cancelDiscovery();
        } else if (discovering && !inquiring) {
            inquiring = true;
            int r = ++round;
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            // an app of API 29 on hears of no device while the phone's location is off
            boolean located = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
            BluetoothDevice[] inRange = !located ? new BluetoothDevice[0]
                    : on ? new BluetoothDevice[]{other, printer} : new BluetoothDevice[]{other};
            for (int i = 0; i < inRange.length; i++) {
                BluetoothDevice d = inRange[i];
                main.postDelayed(() -> {
                    if (r == round && adapter.isDiscovering()) {
                        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                                .putExtra(BluetoothDevice.EXTRA_NAME, d.getName())
                                .putExtra(BluetoothDevice.EXTRA_CLASS, d.getBluetoothClass())
                                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -52));
                    }
                }, FOUND_EVERY_MS * (i + 1));
            }
            main.postDelayed(() -> {
                if (r == round && inquiring) {
                    adapter.cancelDiscovery();
                    finishInquiry();
                }
            }, INQUIRY_MS);
        } else if (!discovering && inquiring) {
            finishInquiry();
        }
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (printer.getBondState() == BluetoothDevice.BOND_BONDED) {
            bonded.add(printer);
        }
        if (!bonded.equals(adapter.getBondedDevices())) {
            shadowAdapter.setBondedDevices(bonded);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, printer.getBondState()));
        }
    }

    private void finishInquiry() {
        inquiring = false;
        round++;
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }
}
