// Stand-in for the app's servers: the sticker, frame and event catalogues and their pictures, firmware
// descriptors and downloads, registration, the about page, print counts and the global rank. A small HTTP and
// HTTPS server on loopback answers from the files of its data folder (a fresh copy per start). The code's own
// host names (standin.properties) reach it through a loopback proxy that the JVM's http(s).proxyHost/Port
// point at, over TLS with a certificate made at start that the JVM is told to trust; install() also points
// the app's public URL fields (Constants.urlSchema, AppUrl) at it. Not a test.
package standin.server;

import com.dorrevex.printerzips.controller.util.AppUrl;
import com.dorrevex.printerzips.controller.util.Constants;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import standin.host.Phone;

/**
 * start() has to run before any request or script command, because every endpoint and command
 * resolves paths against the data folder that start() sets; requests from both servers go through
 * handle(), which picks an endpoint by a "/files/" prefix, a "/get_firmware_v2/" path or otherwise
 * the last path segment, answers in JSON through send() or with raw bytes through sendFile(), and
 * turns any exception into a 500.
 */
public class ServerStandIn {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket proxy;
    private static final Set<String> hosts = new HashSet<>();
    private static Path data;

    /** Called by the host at boot: starts the server and points the app's URL fields at it. */
    public static void install(Phone phone) throws Exception {
        String base = start();
        Constants.urlSchema = base;
        AppUrl.urlsettings = base;
        AppUrl.BASE_URL_STICKER = base + "dev/app-new/zip/";
        phone.command("server", args -> command(args));
    }

    /**
     * Starts the servers and the proxy once per class loader and points the JVM's proxy and trust
     * settings at them; every call serves a fresh copy of the data folder. Returns the plain HTTP base
     * URL, e.g. "http://127.0.0.1:41234/".
     */
    public static synchronized String start() throws Exception {
        Path home = Paths.get(System.getProperty("standin.server.home", "stubs/server"));
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(home.resolve("standin.properties"))) {
            settings.load(in);
        }
        if (http == null) {
            hosts.addAll(Arrays.asList(settings.getProperty("hosts").trim().split("\\s+")));
            KeyStore keyStore = keyStore();
            SSLContext serverContext = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            serverContext.init(kmf.getKeyManagers(), null, null);
            trust(keyStore.getCertificate("standin"));

            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            http.createContext("/", ServerStandIn::handle);
            http.setExecutor(pool);
            https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            https.createContext("/", ServerStandIn::handle);
            https.setExecutor(pool);
            // started from a daemon thread, so that their dispatcher threads don't keep the JVM alive
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            proxy = new ServerSocket(0, 50, LOOPBACK);
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = proxy.accept();
                        pool.execute(() -> tunnel(client));
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "standin-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        // set on every start: the closed loopback proxy of the pom's surefire settings is only a guard until now
        String proxyPort = String.valueOf(proxy.getLocalPort());
        System.setProperty("http.proxyHost", LOOPBACK.getHostAddress());
        System.setProperty("http.proxyPort", proxyPort);
        System.setProperty("https.proxyHost", LOOPBACK.getHostAddress());
        System.setProperty("https.proxyPort", proxyPort);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");

        Path fresh = Files.createTempDirectory("standin-server-data");
        copyTree(home.resolve(settings.getProperty("data", "data")), fresh);
        if (data != null) {
            deleteTree(data);
        }
        data = fresh;
        return "http://" + LOOPBACK.getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** The folder the server answers from now: change it to change what the server serves. */
    public static Path data() {
        return data;
    }

    // ---- TLS: one key pair per JVM, made with the JDK's keytool, named for every host the proxy serves

    private static KeyStore keyStore() throws Exception {
        String file = System.getProperty("standin.server.keystore");
        if (file == null) {
            File dir = Files.createTempDirectory("standin-server-tls").toFile();
            file = new File(dir, "server.p12").getPath();
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String host : hosts) {
                san.append(host.matches("[0-9.]+") ? ",ip:" : ",dns:").append(host);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", file, "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            System.setProperty("standin.server.keystore", file);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    /** The JVM's trusted certificates plus the stand-in's, as the default for every TLS client. */
    private static void trust(Certificate certificate) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        if (Files.exists(cacerts)) {
            try (InputStream in = Files.newInputStream(cacerts)) {
                trusted.load(in, null);
            }
        } else {
            trusted.load(null, null);
        }
        trusted.setCertificateEntry("standin-server", certificate);
        File trustFile = new File(new File(System.getProperty("standin.server.keystore")).getParentFile(), "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trusted.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    // ---- proxy: CONNECT to a served host is tunnelled to the HTTPS server, a plain request goes to the HTTP
    // server; any other host gets 502, so nothing leaves the machine

    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            while (last != 0x0D0A0D0A) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = (last << 8) | b;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            String[] request = text.substring(0, text.indexOf("\r\n")).split(" ");
            boolean connect = request[0].equals("CONNECT");
            String host = connect ? request[1].substring(0, request[1].lastIndexOf(':')) : URI.create(request[1]).getHost();
            OutputStream out = c.getOutputStream();
            if (!hosts.contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket upstream = new Socket(LOOPBACK, connect ? https.getAddress().getPort() : http.getAddress().getPort())) {
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    upstream.getOutputStream().write(head.toByteArray());
                }
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(upstream.getOutputStream());
                        upstream.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                }, "standin-proxy-up");
                up.setDaemon(true);
                up.start();
                upstream.getInputStream().transferTo(out);
            }
        } catch (Exception ignored) {
        }
    }

    // ---- the endpoints

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = exchange.getRequestBody().readAllBytes();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
            } else if (name.equals(AppUrl.STICKER_END_POINT) || name.equals(AppUrl.FRAME_END_POINT)) {
                send(exchange, 200, catalogue(name.equals(AppUrl.STICKER_END_POINT) ? "stickers" : "frames", base));
            } else if (name.equals(AppUrl.EVENT_END_POINT)) {
                send(exchange, 200, eventMessage(base));
            } else if (path.contains("/get_firmware_v2/")) {
                firmware(exchange, name, base);
            } else if (name.equals("register")) {
                register(exchange, body);
            } else if (name.equals("link.php")) {
                link(exchange, body, base);
            } else if (name.equals("mac_insert.php")) {
                insertPrintCount(exchange, body);
            } else if (name.equals("mac_glob.php")) {
                globalRank(exchange, body);
            } else {
                send(exchange, 404, Map.of("error", "no such page: " + path));
            }
        } catch (Exception e) {
            send(exchange, 500, Map.of("error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * {"events":[{"id","name",kind:[{"id","event_id","name","thumbnail","image","is_active"}]}]} from the
     * folders "<event id>_<event name>/<id>_<name>.png" under data/<kind>; folders without pictures are left
     * out, and a picture removed from the data is gone from the next catalogue.
     */
    private static Map<String, Object> catalogue(String kind, String base) throws IOException {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Path eventDir : numbered(data.resolve(kind))) {
            int eventId = number(eventDir);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Path picture : numbered(eventDir)) {
                Map<String, Object> item = new LinkedHashMap<>();
                String url = base + "files/" + data.relativize(picture).toString().replace(File.separatorChar, '/');
                item.put("id", number(picture));
                item.put("event_id", eventId);
                item.put("name", label(picture));
                item.put("thumbnail", url);
                item.put("image", url);
                item.put("is_active", 1);
                items.add(item);
            }
            if (!items.isEmpty()) {
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("id", eventId);
                event.put("name", label(eventDir));
                event.put(kind, items);
                events.add(event);
            }
        }
        return Map.of("events", events);
    }

    /** The event with the highest id among data/event/<id>.txt (its message) and <id>.png (its picture). */
    private static Map<String, Object> eventMessage(String base) throws IOException {
        Path current = null;
        for (Path text : numbered(data.resolve("event"))) {
            if (text.toString().endsWith(".txt") && (current == null || number(text) > number(current))) {
                current = text;
            }
        }
        if (current == null) {
            return Map.of();
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", number(current));
        message.put("message", Files.readString(current).trim());
        message.put("thumbnail", base + "files/event/" + number(current) + ".png");
        return Map.of("event_message", message);
    }

    /**
     * The descriptor for a firmware channel from data/firmware/<code>/: fw_<version>.bin, tmd_<version>.bin
     * and, for a forced update, a file named force_update.
     */
    private static void firmware(HttpExchange exchange, String code, String base) throws IOException {
        Path dir = data.resolve("firmware").resolve(code).normalize();
        if (code.isEmpty() || !dir.startsWith(data) || !Files.isDirectory(dir)) {
            send(exchange, 404, Map.of("error", "no firmware for " + code));
            return;
        }
        Map<String, Object> firmware = fileInfo(dir, "fw_", base);
        firmware.put("force_update", Files.exists(dir.resolve("force_update")) ? "yes" : "no");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("firmware", firmware);
        answer.put("tmd", fileInfo(dir, "tmd_", base));
        send(exchange, 200, Map.of("data", answer));
    }

    private static Map<String, Object> fileInfo(Path dir, String prefix, String base) throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            Path file = files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElse(null);
            String name = file == null ? "" : file.getFileName().toString();
            info.put("url", file == null ? "" : base + "files/" + data.relativize(file).toString().replace(File.separatorChar, '/'));
            info.put("version", file == null ? "" : name.substring(prefix.length(), name.lastIndexOf('.')));
            info.put("filename", name);
        }
        return info;
    }

    /** {"name","email","age_group"}: a name and a well-formed email are registered (data/registrations.txt). */
    private static void register(HttpExchange exchange, byte[] body) throws IOException {
        Map<?, ?> request = JSON.readValue(body, Map.class);
        String name = String.valueOf(request.get("name")).trim();
        String email = String.valueOf(request.get("email")).trim();
        if (request.get("name") == null || name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            send(exchange, 200, Map.of("status", "false", "message", "name and a valid email are required"));
            return;
        }
        Files.writeString(data.resolve("registrations.txt"), name + "\t" + email + "\t" + request.get("age_group") + "\n",
                StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        send(exchange, 200, Map.of("status", "true"));
    }

    /** {"page_id":n} → {"uri": the address of data/pages/<n>.html}. */
    private static void link(HttpExchange exchange, byte[] body, String base) throws IOException {
        Object pageId = JSON.readValue(body, Map.class).get("page_id");
        if (pageId == null || !Files.exists(data.resolve("pages").resolve(pageId + ".html"))) {
            send(exchange, 404, Map.of("error", "no page " + pageId));
            return;
        }
        send(exchange, 200, Map.of("uri", base + "files/pages/" + pageId + ".html"));
    }

    /** {"macadd","count"}: stores the printer's print count in data/print_counts.properties. */
    private static synchronized void insertPrintCount(HttpExchange exchange, byte[] body) throws IOException {
        Map<?, ?> request = JSON.readValue(body, Map.class);
        Object mac = request.get("macadd");
        String count = String.valueOf(request.get("count")).trim();
        if (mac == null || !count.matches("\\d+")) {
            send(exchange, 400, Map.of("status", "false", "message", "macadd and a numeric count are required"));
            return;
        }
        Properties counts = printCounts();
        counts.setProperty(String.valueOf(mac), String.valueOf(Long.parseLong(count)));
        try (OutputStream out = Files.newOutputStream(data.resolve("print_counts.properties"))) {
            counts.store(out, "print count of each printer (mac_insert.php)");
        }
        send(exchange, 200, Map.of("status", "true"));
    }

    /** {"macadd"} → {"rank"}: 1 + the number of printers with more prints; 404 for a printer never counted. */
    private static synchronized void globalRank(HttpExchange exchange, byte[] body) throws IOException {
        Object mac = JSON.readValue(body, Map.class).get("macadd");
        Properties counts = printCounts();
        String own = mac == null ? null : counts.getProperty(String.valueOf(mac));
        if (own == null) {
            send(exchange, 404, Map.of("error", "no print count for " + mac));
            return;
        }
        long ahead = counts.values().stream().filter(c -> Long.parseLong((String) c) > Long.parseLong(own)).count();
        send(exchange, 200, Map.of("rank", String.valueOf(ahead + 1)));
    }

    private static Properties printCounts() throws IOException {
        Properties counts = new Properties();
        Path file = data.resolve("print_counts.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                counts.load(in);
            }
        }
        return counts;
    }

    /** A data file, with its Content-Length. */
    private static void sendFile(HttpExchange exchange, String relative) throws IOException {
        Path file = data.resolve(URI.create("x/" + relative).getPath().substring(2)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, Map.of("error", "no file " + relative));
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- data helpers: entries named "<number>_<label>" or "<number>.<ext>", in number order

    private static List<Path> numbered(Path dir) throws IOException {
        List<Path> entries = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> list = Files.list(dir)) {
                list.filter(p -> p.getFileName().toString().matches("\\d+([_.].*)?")).forEach(entries::add);
            }
        }
        entries.sort(Comparator.comparingInt(ServerStandIn::number));
        return entries;
    }

    private static int number(Path entry) {
        return Integer.parseInt(entry.getFileName().toString().split("[_.]")[0]);
    }

    private static String label(Path entry) {
        String name = entry.getFileName().toString();
        int dot = Files.isDirectory(entry) || name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        return name.substring(name.indexOf('_') + 1, dot).replace('_', ' ');
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path source : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> walk = Files.walk(root)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    // ---- script command: "server ls [dir]", "server rm <file>", "server cp <from> <to>" on the data folder

    static String command(String args) throws IOException {
        String[] words = args.trim().split("\\s+");
        switch (words[0]) {
            case "ls": {
                StringBuilder out = new StringBuilder();
                Path dir = data.resolve(words.length > 1 ? words[1] : "").normalize();
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.filter(Files::isRegularFile).sorted()
                            .forEach(p -> out.append(data.relativize(p).toString().replace(File.separatorChar, '/')).append('\n'));
                }
                return out.toString();
            }
            case "rm":
                Files.delete(inData(words[1]));
                return "removed " + words[1] + "\n";
            case "cp":
                Files.createDirectories(inData(words[2]).getParent());
                Files.copy(inData(words[1]), inData(words[2]), StandardCopyOption.REPLACE_EXISTING);
                return "copied " + words[1] + " to " + words[2] + "\n";
            default:
                return "server: ls [dir] | rm <file> | cp <from> <to>\n";
        }
    }

    private static Path inData(String relative) throws IOException {
        Path path = data.resolve(relative).normalize();
        if (!path.startsWith(data)) {
            throw new IOException("outside the server's data: " + relative);
        }
        return path;
    }
}
