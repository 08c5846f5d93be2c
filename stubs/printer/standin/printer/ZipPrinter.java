// Stand-in printer, the device itself: its state (battery, paper, print count, firmware and TMD
// versions, settings, MAC, five stickers and five frames) and its side of the RFCOMM link. It reads
// the app's packets in the layout BluetoothConn documents (6-byte header, [6] group, [7] command,
// fields from [8]; 34-byte command packets, 10 + n byte bulk packets, the raw JPEG after a
// print-ready ack) and answers in 34-byte frames built from what it received and its state.
package standin.printer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

final class ZipPrinter {
    static final byte[] HEADER = {0x1B, 0x2A, 0x43, 0x41, 0x00, 0x00};
    static final int FRAME = 34;
    /** The largest bulk packet it takes, announced in the start-of-send ack. */
    static final int MAX_PAYLOAD = 800;
    static final int TYPE_TMD = 1, TYPE_FIRMWARE = 2;
    /** Error codes: 3, 4 and 8 as the app names them in BluetoothConn.getPrintError; 7 its own, an unreadable image. */
    static final int E_PAPER = 3, E_OUT_OF_PAPER = 4, E_IMAGE = 7, E_BATTERY = 8;
    /** How long a copy takes to print, and to feed the next sheet, on the phone's clock. */
    static final long PRINT_MS = 1000, FEED_MS = 500;

    /** Waits while the phone's clock runs on by ms. */
    interface Clock {
        void sleep(long ms) throws InterruptedException;
    }

    final byte[] mac;
    private final Clock clock;
    int battery = 80;
    int paper = 20;
    int totalPrints = 25;
    String firmware = "1.2.3";
    String tmd = "1.1.0";
    int autoExposure = 0, autoPowerOff = 0, printMode = 1;
    final int[] stickers = {1, 2, 3, 4, 5};
    final int[] frames = {1, 2, 3, 4, 5};
    String lastPrint = "none";
    String lastUpgrade = "none";
    byte[] lastImage;

    ZipPrinter(String address, Clock clock) {
        this.clock = clock;
        String[] parts = address.split(":");
        mac = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    /** Out of paper is code 3 on firmware 1.x (the app shows it as 4) and 4 on later firmware. */
    synchronized int error() {
        if (battery < 5) {
            return E_BATTERY;
        }
        if (paper == 0) {
            return firmware.startsWith("1.") ? E_PAPER : E_OUT_OF_PAPER;
        }
        return 0;
    }

    synchronized String status() {
        return "battery " + battery + "%, paper " + paper + ", prints " + totalPrints + ", firmware " + firmware
                + ", tmd " + tmd + ", auto power-off " + String.format("0x%02X", autoPowerOff)
                + ", stickers " + Arrays.toString(stickers) + ", frames " + Arrays.toString(frames)
                + ", last print " + lastPrint + ", last upgrade " + lastUpgrade;
    }

    // ---- one connection ----

    /**
     * Serves one connection until the app closes it (end of stream) or the link drops. open tells
     * whether the link still stands: a read that fails while it does (the pipe's last writer thread
     * ended, e.g. the app's transfer timer) is tried again.
     */
    void serve(InputStream in, OutputStream out, BooleanSupplier open) throws IOException {
        Link link = new Link(in, out, open);
        byte[] head = new byte[10];
        while (link.read(head, head.length)) {
            if (!Arrays.equals(Arrays.copyOf(head, 6), HEADER)) {
                throw new IOException("bad packet header " + Arrays.toString(head));
            }
            int group = head[6] & 0xFF, command = head[7] & 0xFF;
            if (group == 0x02 && command == 0x02) {
                int length = u16(head, 8);
                byte[] slice = new byte[length];
                if (!link.read(slice, length)) {
                    return;
                }
                link.slice(slice);
                continue;
            }
            byte[] packet = Arrays.copyOf(head, FRAME);
            byte[] rest = new byte[FRAME - head.length];
            if (!link.read(rest, rest.length)) {
                return;
            }
            System.arraycopy(rest, 0, packet, head.length, rest.length);
            link.command(group, command, packet);
        }
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static int u24(byte[] b, int at) {
        return ((b[at] & 0xFF) << 16) | ((b[at + 1] & 0xFF) << 8) | (b[at + 2] & 0xFF);
    }

    private static byte[] version(String text) {
        String[] parts = text.split("\\.");
        byte[] v = new byte[3];
        for (int i = 0; i < 3 && i < parts.length; i++) {
            v[i] = (byte) Integer.parseInt(parts[i]);
        }
        return v;
    }

    private final class Link {
        final InputStream in;
        final OutputStream out;
        final BooleanSupplier open;
        // an announced upgrade image: its type, length and the bytes received so far
        int upgradeType, upgradeLength;
        byte[] upgrade;
        int received;

        Link(InputStream in, OutputStream out, BooleanSupplier open) {
            this.in = in;
            this.out = out;
            this.open = open;
        }

        /** Reads exactly n bytes; false at the end of the stream. */
        boolean read(byte[] buffer, int n) throws IOException {
            int got = 0;
            while (got < n) {
                int r;
                try {
                    r = in.read(buffer, got, n - got);
                } catch (InterruptedIOException e) {
                    throw e;
                } catch (IOException e) {
                    if (!open.getAsBoolean()) {
                        throw e;
                    }
                    pause();
                    continue;
                }
                if (r < 0) {
                    return false;
                }
                got += r;
            }
            return true;
        }

        private void pause() throws InterruptedIOException {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        void send(int group, int command, int... fields) throws IOException {
            byte[] frame = new byte[FRAME];
            System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
            frame[6] = (byte) group;
            frame[7] = (byte) command;
            for (int i = 0; i < fields.length; i++) {
                frame[8 + i] = (byte) fields[i];
            }
            out.write(frame);
            out.flush();
        }

        void command(int group, int command, byte[] p) throws IOException {
            switch (group << 8 | command) {
                case 0x0100: // accessory info
                    accessoryInfo();
                    break;
                case 0x0101: // update accessory info
                    synchronized (ZipPrinter.this) {
                        autoExposure = p[8] & 0xFF;
                        autoPowerOff = p[9] & 0xFF;
                        printMode = p[10] & 0xFF;
                    }
                    accessoryInfo();
                    break;
                case 0x0000: // print ready
                    print(u24(p, 8), p[11] & 0xFF);
                    break;
                case 0x0300: // upgrade ready
                    upgradeType = p[11] & 0xFF;
                    upgradeLength = u24(p, 8);
                    upgrade = new byte[upgradeLength];
                    received = 0;
                    send(0x02, 0x00, upgradeType, 0, MAX_PAYLOAD >> 8, MAX_PAYLOAD & 0xFF);
                    break;
                case 0x0500: // stickers, frames: get and set
                case 0x0501:
                case 0x0502:
                case 0x0503:
                    sync(command >= 2 ? frames : stickers, (command & 1) == 1, p, command);
                    break;
                default: // cancel printing, firmware page, acks: nothing to answer
                    break;
            }
        }

        void accessoryInfo() throws IOException {
            int[] f = new int[20];
            synchronized (ZipPrinter.this) {
                f[0] = error();
                f[1] = battery;
                f[2] = totalPrints >> 16;
                f[3] = totalPrints >> 8;
                f[4] = totalPrints;
                byte[] fw = version(firmware), hw = version(tmd);
                for (int i = 0; i < 3; i++) {
                    f[5 + i] = fw[i];
                    f[8 + i] = hw[i];
                }
                f[11] = autoExposure;
                f[12] = autoPowerOff;
                f[13] = printMode;
                for (int i = 0; i < 6; i++) {
                    f[14 + i] = mac[i];
                }
            }
            send(0x01, 0x02, f);
        }

        /**
         * Acks the print-ready request, takes exactly length bytes of JPEG, then prints the copies:
         * a start and, PRINT_MS later, a finish for each, FEED_MS apart. Running out of paper with copies left ends the job with
         * finish status 1, which makes the app ask for the status.
         */
        void print(int length, int copies) throws IOException {
            int error = error();
            send(0x04, 0x00, error);
            if (error != 0) {
                return;
            }
            byte[] jpeg = new byte[length];
            if (!read(jpeg, length)) {
                return;
            }
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(jpeg));
            } catch (IOException e) {
                image = null;
            }
            if (image == null) {
                synchronized (ZipPrinter.this) {
                    lastPrint = "unreadable image of " + length + " bytes";
                }
                send(0x00, 0x02, 1);
                send(0x00, 0x03, E_IMAGE);
                return;
            }
            for (int copy = 1; copy <= copies; copy++) {
                boolean more;
                synchronized (ZipPrinter.this) {
                    paper--;
                    totalPrints++;
                    lastPrint = image.getWidth() + "x" + image.getHeight() + " copy " + copy + " of " + copies;
                    more = paper > 0;
                }
                try {
                    if (copy > 1) {
                        clock.sleep(FEED_MS);
                    }
                    send(0x00, 0x02, copy);
                    clock.sleep(PRINT_MS);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (!more && copy < copies) {
                    send(0x00, 0x03, 1);
                    return;
                }
                send(0x00, 0x03, 0);
            }
        }

        /** A bulk slice of the announced upgrade; the last one installs it. */
        void slice(byte[] slice) throws IOException {
            if (upgrade == null) {
                return;
            }
            int n = Math.min(slice.length, upgradeLength - received);
            System.arraycopy(slice, 0, upgrade, received, n);
            received += n;
            if (received < upgradeLength) {
                return;
            }
            byte[] image = upgrade;
            upgrade = null;
            send(0x02, 0x01, upgradeType, 0);
            send(0x03, 0x02, 0); // installing
            String version = imageVersion(image, upgradeType);
            synchronized (ZipPrinter.this) {
                lastImage = image;
                if (version != null) {
                    if (upgradeType == TYPE_FIRMWARE) {
                        firmware = version;
                    } else {
                        tmd = version;
                    }
                }
                lastUpgrade = (upgradeType == TYPE_FIRMWARE ? "firmware " : "tmd ") + (version != null ? version : "failed");
            }
            if (version != null) {
                send(0x03, 0x02, 1, 0);
            } else {
                send(0x03, 0x02, 2);
            }
        }

        void sync(int[] items, boolean set, byte[] p, int command) throws IOException {
            int[] now = new int[5];
            synchronized (ZipPrinter.this) {
                for (int i = 0; i < 5; i++) {
                    if (set) {
                        items[i] = p[8 + i] & 0xFF;
                    }
                    now[i] = items[i];
                }
            }
            send(0x05, command, now);
        }
    }

    private static final Pattern IMAGE_HEADER = Pattern.compile("ZIP (firmware|tmd) (\\d+\\.\\d+\\.\\d+)\n");

    /** An image starts with "ZIP firmware X.Y.Z\n" or "ZIP tmd X.Y.Z\n"; anything else fails to install. */
    static String imageVersion(byte[] image, int type) {
        String head = new String(image, 0, Math.min(image.length, 40), StandardCharsets.ISO_8859_1);
        Matcher m = IMAGE_HEADER.matcher(head);
        if (!m.lookingAt() || !m.group(1).equals(type == TYPE_FIRMWARE ? "firmware" : "tmd")) {
            return null;
        }
        return m.group(2);
    }
}
