// Host (phone driver): plays the phone's part for the app running under Robolectric. It launches the
// manifest's launcher activity, keeps the back stack of activities, starts the activities and services
// the app asks for (another app's screen covers the app's until back), delivers results and permission
// answers, idles the main looper as time passes, serves the media store and shows what is on the screen.
// Not a test: HostMain and the tests drive it.
// Script lines: wait <ms> | screen | tap <id> | link <id> [n] | item <id> <n> | type <id> <text> |
// drag <id> x1 y1 x2 y2 | back | launch | allow [perm...] | deny [perm...] | photo <file> [folder] |
// shot <file.png> | network on|off | location on|off | stand-ins' commands.
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.ContentProviderClient;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    /** A script command added by a stand-in: gets the rest of the line, returns what to print. */
    public interface Command {
        String run(String args) throws Exception;
    }

    /** A script line the phone can't carry out (unknown command, no such view on the screen...). */
    public static class ScriptError extends RuntimeException {
        public ScriptError(String message) {
            super(message);
        }
    }

    private static final long STEP_MS = 100;
    private static final int DRAG_MOVES = 4;
    private static final long BUSY_NS = 10_000_000_000L;
    private static final Pattern BUSY_CODE = Pattern.compile("(com\\.dorrevex|com\\.android\\.volley|com\\.squareup\\.picasso|com\\.bumptech\\.glide)\\..*");
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String[] STAND_INS = {
            "standin.printer.PrinterStandIn", "standin.server.ServerStandIn", "standin.host.CameraStandIn"};

    /** One activity of the back stack. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity caller;
        int requestCode = -1;
        boolean resumed, stopped;
    }

    /** A permission request waiting for allow/deny. */
    private static final class Ask {
        Screen screen;
        int requestCode;
        String[] names;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);
    private final List<Screen> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<Ask> asked = new ArrayList<>();
    private final Set<String> deniedOnce = new HashSet<>();
    private final Set<String> deniedForGood = new HashSet<>();
    private final Set<String> scanned = new HashSet<>();
    private final StringBuilder out = new StringBuilder();
    private final List<BooleanSupplier> answering = new ArrayList<>();
    private MediaStoreStandIn media;
    private Activity shownActivity;
    /** The app's screen that another app's screen (settings...) covers until back, and its request code. */
    private Screen away;
    private int awayRequest;
    private Dialog shownDialog;
    private int toasts, startId;
    private boolean warned;

    private Phone() {
    }

    /** Inside a Robolectric test: sets up the phone, installs the stand-ins there are, launches the app. */
    public static Phone boot() {
        // bindService creates the service and hands its onBind binder to onServiceConnected
        System.setProperty("robolectric.bindRealServices", "true");
        // a view's animation moves on as the phone draws its frames, and the view hears of its end
        ShadowView.setUseRealViewAnimations(true);
        // one shared storage, as on a phone: DCIM, Pictures... under the external storage directory
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Phone phone = new Phone();
        phone.toasts = ShadowToast.shownToastCount();
        phone.media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        phone.createProviders();
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        phone.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                phone.media.scan(new File(intent.getData().getPath()));
            }
        }, scan);
        for (String name : STAND_INS) {
            Class<?> standIn;
            try {
                standIn = Class.forName(name);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            try {
                standIn.getMethod("install", Phone.class).invoke(null, phone);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(name + ".install failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(name + " has no public static install(Phone)", e);
            }
        }
        phone.open();
        phone.settle();
        return phone;
    }

    /** The phone creates the app's content providers when it starts the app (Robolectric only on first use). */
    private void createProviders() {
        // The providers are created here after the Application object exists and its onCreate has
        // run; Android installs a process's content providers before Application.onCreate.
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                ContentProviderClient client = app.getContentResolver()
                        .acquireContentProviderClient(provider.authority.split(";")[0]);
                if (client != null) {
                    client.close();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the launcher does when the app's icon is tapped. */
    private void open() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        app.startActivity(main);
    }

    /** Runs one script line and returns what it printed. */
    public String exec(String line) {
        out.setLength(0);
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return "";
        }
        String[] words = line.split("\\s+", 2);
        try {
            step(words[0], words.length > 1 ? words[1].trim() : "");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        settle();
        return output();
    }

    /** Runs script lines one after another and returns what they printed. */
    public String run(String... lines) {
        StringBuilder said = new StringBuilder();
        for (String line : lines) {
            said.append(exec(line));
        }
        return said.toString();
    }

    /** What the last step (boot or exec) printed. */
    public String output() {
        return out.toString();
    }

    /** The foreground activity, or null once the app is closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** Adds a script command (for the stand-ins). */
    public void command(String name, Command handler) {
        commands.put(name, handler);
    }

    /** After each step, time also waits while this tells that a stand-in is answering the app. */
    public void waitWhile(BooleanSupplier busy) {
        answering.add(busy);
    }

    /** Prints a line in the current step's output (for the stand-ins). */
    public void say(String line) {
        out.append(line).append('\n');
    }

    private void step(String cmd, String args) throws Exception {
        switch (cmd) {
            case "wait":
                for (long ms = Long.parseLong(args); ms > 0; ms -= STEP_MS) {
                    // Only the main looper's clock moves faster than real time; the app's
                    // background threads run in real time, so a wait does not shorten their sleeps
                    // or timeouts.
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, ms)));
                    frame();
                    settle();
                }
                break;
            case "screen":
                say(screen());
                break;
            case "tap":
                tap(find(args));
                break;
            case "link":
                link(args.split("\\s+"));
                break;
            case "item":
                item(args.split("\\s+"));
                break;
            case "type": {
                String[] w = args.split("\\s+", 2);
                View v = find(w[0]);
                if (!(v instanceof EditText)) {
                    throw new ScriptError(w[0] + " is no text field");
                }
                // The whole text is set in one call, with no key events or input method, so a
                // TextWatcher sees one replacement where typing on Android gives one change per
                // key.
                v.requestFocus();
                ((EditText) v).setText(w.length > 1 ? w[1] : "");
                break;
            }
            case "drag":
                drag(args.split("\\s+"));
                break;
            case "network":
                network(onOff("network", args));
                break;
            case "location":
                location(onOff("location", args));
                break;
            case "back": {
                List<Dialog> dialogs = dialogs();
                if (away != null) {
                    comeBack();
                } else if (!dialogs.isEmpty()) {
                    dialogs.get(0).onBackPressed();
                } else if (current() != null) {
                    // onBackPressed is called directly, so an activity's onKeyDown or
                    // dispatchKeyEvent handling of KEYCODE_BACK is never reached, unlike a back
                    // key on Android.
                    current().onBackPressed();
                } else {
                    throw new ScriptError("the app is closed");
                }
                break;
            }
            case "launch": // the app's icon, once the app is closed
                if (current() != null) {
                    throw new ScriptError("the app is open");
                }
                open();
                break;
            case "allow":
            case "deny":
                answer(cmd.equals("allow"), args);
                break;
            case "photo":
                photo(args.split("\\s+"));
                break;
            case "shot":
                shot(args);
                break;
            default:
                Command c = commands.get(cmd);
                if (c == null) {
                    throw new ScriptError("unknown command: " + cmd);
                }
                String said = c.run(args);
                if (said != null && !said.isEmpty()) {
                    say(said.endsWith("\n") ? said.substring(0, said.length() - 1) : said);
                }
        }
    }

    // ---- the phone's work after each step ----

    /** Idles the main looper and does what the app asked for until nothing more happens. */
    private void settle() {
        long end = System.nanoTime() + BUSY_NS;
        // The wait ends after ten seconds or 200 busy rounds at most, whatever is still running;
        // Android's looper has no such limit.
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (work()) {
                quiet = 0;
                round++;
            } else {
                quiet = System.nanoTime() < end && (answering.stream().anyMatch(BooleanSupplier::getAsBoolean) || busy())
                        ? 0 : quiet + 1;
                try {
                    Thread.sleep(5); // a moment for real background threads
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        report();
    }

    /** Whether a thread of the app or its libraries is running (network, downloads, decoding): time waits for it. */
    private static boolean busy() {
        // the app's threads start from this one's group
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        Thread[] threads = new Thread[group.activeCount() + 16];
        for (int i = 0, n = group.enumerate(threads); i < n; i++) {
            if (threads[i] != Thread.currentThread() && threads[i].getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : threads[i].getStackTrace()) {
                    if (BUSY_CODE.matcher(frame.getClassName()).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean work() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowApp.getNextStartedActivityForResult()) != null; ) {
            started.add(0, r);
        }
        Screen from = top();
        for (ShadowActivity.IntentForResult r : started) {
            launch(r.intent, r.requestCode, from);
            changed = true;
        }
        for (Screen s = finishing(); s != null; s = finishing()) {
            close(s);
            changed = true;
        }
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (scanned.add(path)) {
                media.scan(new File(path)); // MediaScannerConnection.scanFile(context, paths, ...)
            }
        }
        return services() | changed;
    }

    /** The phone draws a frame of the windows on the screen, which moves their views' animations on. */
    private void frame() {
        // Frames are drawn only during wait, every 100 ms, into a Picture that is thrown away,
        // rather than on each vsync as Android's Choreographer does.
        List<View> windows = new ArrayList<>();
        if (current() != null) {
            windows.add(current().getWindow().getDecorView());
        }
        for (Dialog d : dialogs()) {
            windows.add(d.getWindow().getDecorView());
        }
        for (View root : windows) {
            Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attached != null && root.getWidth() > 0 && root.getHeight() > 0) {
                ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis()); // the frame's time
                Picture picture = new Picture();
                root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
                picture.endRecording();
            }
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (current() != shownActivity) {
            shownActivity = current();
            say(shownActivity == null ? "→ (app closed)" : "→ " + shownActivity.getClass().getSimpleName());
        }
        List<Dialog> dialogs = dialogs();
        Dialog top = dialogs.isEmpty() ? null : dialogs.get(0);
        if (top != shownDialog) {
            shownDialog = top;
            if (top != null) {
                StringBuilder sb = new StringBuilder();
                views(top.getWindow().getDecorView(), sb);
                String first = "";
                for (String line : sb.toString().split("\n")) {
                    if (line.contains("\"")) {
                        first = line.substring(line.indexOf('"'));
                        break;
                    }
                }
                say("→ dialog " + top.getClass().getSimpleName() + " " + first);
            }
        }
    }

    // ---- activities ----

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Screen finishing() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.isFinishing()) {
                return stack.get(i);
            }
        }
        return null;
    }

    private int indexOf(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    private void launch(Intent intent, int requestCode, Screen from) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            ask(from, requestCode, intent.getStringArrayExtra(PERMISSION_NAMES));
            return;
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            // another app's screen (settings, browser...) covers the app's until back
            say("opens outside the app: " + intent + " (back returns)");
            // No other app runs: the intent is only noted, so a share, picker or browser intent
            // sent out this way never returns data, and back always gives RESULT_CANCELED.
            if (from != null) {
                stop(from);
                away = from;
                awayRequest = requestCode;
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + cn.getClassName(), e);
        }
        // Only the intent's flags are read; the manifest's launchMode and taskAffinity are
        // ignored, and FLAG_ACTIVITY_NEW_TASK without CLEAR_TASK pushes onto the one stack, where
        // Android would start or bring forward a separate task.
        int flags = intent.getFlags();
        List<Screen> cleared = new ArrayList<>();
        int existing = indexOf(cls);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existing >= 0) {
            // With FLAG_ACTIVITY_SINGLE_TOP as well, Android keeps the existing instance and gives
            // it onNewIntent; here that instance is still destroyed and made anew.
            cleared.addAll(stack.subList(existing, stack.size())); // a standard activity is made anew
        } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && existing >= 0) {
            Screen s = stack.get(existing);
            Screen below = top();
            if (s != below) {
                pause(below);
                stack.remove(s);
                stack.add(s);
            }
            // onNewIntent reaches a stopped activity here before its onRestart and onStart;
            // Android runs those first and calls onNewIntent just before onResume.
            s.controller.newIntent(intent);
            bringBack(s);
            if (s != below) {
                stop(below);
            }
            return;
        }
        Screen below = top();
        if (below != null) {
            pause(below);
        }
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity(cls, intent);
        s.activity = s.controller.get();
        if (requestCode >= 0 && from != null) {
            s.caller = from.activity;
            s.requestCode = requestCode;
        }
        stack.add(s);
        if (!(Shadow.extract(s.activity) instanceof HostShadowActivity) && !warned) {
            warned = true;
            System.err.println("standin.host.HostShadowActivity is not among the Robolectric shadows (robolectric"
                    + ".properties shadows=...): finishAffinity() closes only its own activity");
        }
        s.controller.create();
        if (!s.activity.isFinishing()) {
            s.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            s.resumed = true;
        }
        for (Screen c : cleared) {
            stack.remove(c);
            stop(c);
            c.controller.destroy();
        }
        if (below != null && stack.contains(below) && s.resumed) { // one finished in onCreate never covered it
            stop(below);
        }
    }

    /** Back from another app's screen: its result (cancelled, as settings give) if one was asked for, then the app's screen. */
    private void comeBack() {
        Screen s = away;
        away = null;
        if (awayRequest >= 0 && stack.contains(s)) {
            Shadows.shadowOf(s.activity).internalCallDispatchActivityResult(null, awayRequest, Activity.RESULT_CANCELED, null);
        }
        if (s == top()) {
            bringBack(s);
        }
    }

    /** The activity finished (finish(), back, finishAffinity()): off the stack, result to its caller. */
    private void close(Screen s) {
        Object shadow = Shadow.extract(s.activity);
        boolean affinity = shadow instanceof HostShadowActivity && ((HostShadowActivity) shadow).affinityFinished;
        // finishAffinity() closes every activity below it on the one stack, whatever its
        // taskAffinity; Android closes only those below it in the same task that share its
        // affinity.
        List<Screen> gone = new ArrayList<>(affinity ? stack.subList(0, stack.indexOf(s) + 1) : List.of(s));
        boolean wasTop = s == top();
        pause(s);
        stack.removeAll(gone);
        for (Screen c : stack) {
            if (c.activity == s.caller) {
                ShadowActivity finished = Shadows.shadowOf(s.activity);
                Shadows.shadowOf(c.activity).internalCallDispatchActivityResult(
                        null, s.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
        }
        if (wasTop && top() != null) {
            bringBack(top());
        }
        for (Screen g : gone) {
            stop(g);
            g.controller.destroy();
        }
    }

    private void pause(Screen s) {
        if (s.resumed) {
            s.controller.windowFocusChanged(false).pause();
            s.resumed = false;
        }
    }

    private void stop(Screen s) {
        pause(s);
        if (!s.stopped) {
            s.controller.stop();
            s.stopped = true;
        }
    }

    private void bringBack(Screen s) {
        if (s.stopped) {
            s.controller.restart();
            s.stopped = false;
        }
        if (!s.resumed) {
            s.controller.resume().windowFocusChanged(true);
            s.resumed = true;
        }
    }

    // ---- services ----

    private boolean services() {
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // lets bindService reach its service first
        boolean changed = false;
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            ComponentName cn = serviceOf(i);
            if (cn == null || bound(i)) {
                continue;
            }
            ServiceController<? extends Service> c = services.get(cn);
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), i);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service class " + cn.getClassName(), e);
                }
                services.put(cn, c);
                c.create();
            }
            c.withIntent(i).startCommand(0, ++startId);
            changed = true;
        }
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(serviceOf(i));
            if (c != null) {
                c.destroy();
                changed = true;
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> c = it.next();
            if (Shadows.shadowOf(c.get()).isStoppedBySelf()) {
                it.remove();
                c.destroy();
                changed = true;
            }
        }
        return changed;
    }

    private ComponentName serviceOf(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            cn = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
    }

    /** Robolectric lists a bindService intent among the started ones; its bound services know it. */
    private static boolean bound(Intent intent) {
        try {
            Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            for (Object record : ((Map<?, ?>) field(bound, "records")).values()) {
                if (((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            // another Robolectric: take it as a start
        }
        return false;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // ---- runtime permissions ----

    /** Activity.requestPermissions starts the phone's permission screen: here the host answers it. */
    private void ask(Screen s, int requestCode, String[] names) {
        Ask a = new Ask();
        a.screen = s;
        a.requestCode = requestCode;
        a.names = names;
        List<String> open = new ArrayList<>();
        for (String p : names) {
            if (!granted(p) && !deniedForGood.contains(p)) {
                open.add(p);
            }
        }
        if (open.isEmpty()) {
            answer(a); // nothing left to ask: Android answers at once
        } else {
            asked.add(a);
            pause(s); // the permission dialog covers it
            say("asks permission: " + String.join(", ", open) + " (allow/deny)");
        }
    }

    private boolean granted(String permission) {
        return app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** allow/deny [permission...]: without names, all that the latest request asks for. */
    private void answer(boolean allow, String args) {
        List<String> names = new ArrayList<>();
        for (String p : args.split("\\s+")) {
            if (!p.isEmpty()) {
                names.add(p.contains(".") ? p : "android.permission." + p);
            }
        }
        if (names.isEmpty()) {
            if (asked.isEmpty()) {
                throw new ScriptError("no permission is asked for");
            }
            names.addAll(Arrays.asList(asked.get(asked.size() - 1).names));
        }
        String[] perms = names.toArray(new String[0]);
        if (allow) {
            shadowApp.grantPermissions(perms);
        } else {
            shadowApp.denyPermissions(perms);
            for (String p : perms) {
                // denied twice: Android 11 stops asking and shows no rationale
                boolean again = !deniedOnce.add(p);
                if (again) {
                    deniedForGood.add(p);
                }
                Shadows.shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !again);
            }
        }
        for (Ask a : new ArrayList<>(asked)) {
            if (!Collections.disjoint(Arrays.asList(a.names), names)) {
                asked.remove(a);
                answer(a);
            }
        }
    }

    private void answer(Ask a) {
        int[] results = new int[a.names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted(a.names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent().putExtra(PERMISSION_NAMES, a.names).putExtra(PERMISSION_RESULTS, results);
        Shadows.shadowOf(a.screen.activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", a.requestCode, Activity.RESULT_OK, data);
        if (a.screen == top()) {
            bringBack(a.screen);
        }
    }

    // ---- the screen ----

    /** Showing dialogs of the foreground activity (or of no activity), topmost first. */
    private List<Dialog> dialogs() {
        List<Dialog> result = new ArrayList<>();
        // Only Dialogs are seen: PopupWindows, menus and other windows added through WindowManager
        // are neither listed nor reachable by tap, back or shot.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !result.contains(d) && current() != null && away == null) {
                Context c = d.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (!(c instanceof Activity) || c == current()) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    /** The current screen: each dialog (topmost first), then the activity, with their visible views. */
    public String screen() {
        if (current() == null) {
            return "(the app is closed)";
        }
        if (away != null) {
            return "(another app's screen: back returns to the app)";
        }
        StringBuilder sb = new StringBuilder();
        for (Dialog d : dialogs()) {
            sb.append("dialog ").append(d.getClass().getSimpleName()).append('\n');
            views(d.getWindow().getDecorView(), sb);
        }
        sb.append(current().getClass().getSimpleName()).append('\n');
        views(current().getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private void views(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            text = ((TextView) v).getText().toString();
            CharSequence hint = ((TextView) v).getHint();
            if (text.isEmpty() && v instanceof EditText && hint != null) {
                text = "hint: " + hint;
            }
        }
        if (id != null || (text != null && !text.isEmpty())) {
            sb.append("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) {
                text = text.replace("\n", " / ");
                sb.append(" \"").append(text.length() > 300 ? text.substring(0, 300) + "…" : text).append('"');
            }
            if (v instanceof CompoundButton) {
                sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            }
            if (v instanceof WebView && Shadows.shadowOf((WebView) v).getLastLoadedUrl() != null) {
                sb.append(' ').append(Shadows.shadowOf((WebView) v).getLastLoadedUrl());
            }
            if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
                sb.append(" page ").append(((ViewPager) v).getCurrentItem() + 1)
                        .append('/').append(((ViewPager) v).getAdapter().getCount());
            }
            if (!v.isEnabled()) {
                sb.append(" (disabled)");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (onPage(v, child)) {
                    views(child, sb);
                }
            }
        }
    }

    /**
     * A pager keeps its neighbour pages laid out beside the one on the screen: a child is shown when it lies
     * where the current page is, even while the pager is still scrolling there.
     */
    private static boolean onPage(View parent, View child) {
        if (!(parent instanceof ViewPager) || parent.getWidth() == 0) {
            return true;
        }
        ViewPager pager = (ViewPager) parent;
        int left = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        return child.getRight() > left && child.getLeft() < left + pager.getWidth();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private View window() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            return dialogs.get(0).getWindow().getDecorView();
        }
        if (current() == null || away != null) {
            throw new ScriptError(current() == null ? "the app is closed" : "another app's screen: back returns to the app");
        }
        return current().getWindow().getDecorView();
    }

    /** The first visible view with that id name (app's or android's, e.g. button1) in the topmost window. */
    private View find(String name) {
        Resources res = app.getResources();
        int mine = res.getIdentifier(name, "id", app.getPackageName());
        int android = res.getIdentifier(name, "id", "android");
        View v = mine == 0 && android == 0 ? null : find(window(), mine, android);
        if (v == null) {
            throw new ScriptError("no view '" + name + "' on the screen");
        }
        return v;
    }

    private static View find(View v, int a, int b) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() != View.NO_ID && (v.getId() == a || v.getId() == b)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = onPage(v, ((ViewGroup) v).getChildAt(i)) ? find(((ViewGroup) v).getChildAt(i), a, b) : null;
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void tap(View v) {
        if (v.isEnabled() && Shadows.shadowOf(v).getOnTouchListener() != null) {
            // the view watches the finger itself: it gets the touch, down and up
            long now = SystemClock.uptimeMillis();
            // The touch goes straight to this view at (1, 1) rather than down from the window, so
            // no parent's onInterceptTouchEvent sees it.
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            return;
        }
        // a touch lands on the innermost clickable view under the finger
        while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            say("(disabled: nothing happens)");
            return;
        }
        // performClick skips touch events entirely: onTouchEvent overrides, pressed states and
        // parents' onInterceptTouchEvent play no part, unlike a finger on Android.
        v.performClick();
    }

    /** drag <id> x1 y1 x2 y2: a finger down, a few moves and up, in the view's own coordinates. */
    private void drag(String[] args) {
        if (args.length != 5) {
            throw new ScriptError("drag <id> x1 y1 x2 y2");
        }
        View v = find(args[0]);
        float x1 = Float.parseFloat(args[1]), y1 = Float.parseFloat(args[2]);
        float x2 = Float.parseFloat(args[3]), y2 = Float.parseFloat(args[4]);
        long down = SystemClock.uptimeMillis();
        // The events go to the view itself, not down from the window, so a parent's
        // onInterceptTouchEvent never sees the drag; the finger makes four moves, one 16 ms frame
        // apart.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= DRAG_MOVES; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / DRAG_MOVES, y1 + (y2 - y1) * i / DRAG_MOVES, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static boolean onOff(String cmd, String args) {
        if (!args.equals("on") && !args.equals("off")) {
            throw new ScriptError(cmd + " on|off");
        }
        return args.equals("on");
    }

    /** network on|off: what the app's connectivity checks read, and the phone's announcement of the change. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active NetworkInfo and the CONNECTIVITY_ACTION broadcast change here; callbacks
        // registered with registerNetworkCallback are not called, as they are on Android.
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        say("network: " + (on ? "on" : "off"));
    }

    /** location on|off: the phone's location setting (GPS and network providers), and its announcement of each. */
    private void location(boolean on) {
        ShadowLocationManager lm = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(on);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            lm.setProviderEnabled(provider, on);
            app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)
                    .putExtra(LocationManager.EXTRA_PROVIDER_NAME, provider)
                    .putExtra(LocationManager.EXTRA_PROVIDER_ENABLED, on));
        }
        say("location: " + (on ? "on" : "off"));
    }

    /** link <id> [n]: taps the n-th link (ClickableSpan) in a text. */
    private void link(String[] args) {
        View v = find(args[0]);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        ClickableSpan[] spans = text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        Arrays.sort(spans, Comparator.comparingInt(s -> ((Spanned) text).getSpanStart(s)));
        int n = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        if (n >= spans.length) {
            throw new ScriptError(args[0] + " has " + spans.length + " links");
        }
        spans[n].onClick(v);
    }

    /** item <id> <n>: clicks item n (from 0) of a list, grid, recycler, spinner, expandable group or pager. */
    private void item(String[] args) {
        View v = find(args[0]);
        int n = Integer.parseInt(args[1]);
        if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n);
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.scrollToPosition(n);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: lays it out
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
            if (h == null) {
                throw new ScriptError(args[0] + " shows no item " + n);
            }
            tap(h.itemView);
        } else if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            int position = v instanceof ExpandableListView
                    ? ((ExpandableListView) v).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(n)) : n;
            if (av.getAdapter() == null || position < 0 || position >= av.getAdapter().getCount()) {
                throw new ScriptError(args[0] + " has no item " + n);
            }
            View child = av.getChildAt(position - av.getFirstVisiblePosition());
            if (child == null) {
                child = av.getAdapter().getView(position, null, av);
            }
            if (child.hasOnClickListeners()) {
                tap(child); // a row that takes its own taps gets the touch, as on a phone
            } else {
                av.performItemClick(child, position, av.getAdapter().getItemId(position));
            }
        } else {
            throw new ScriptError(args[0] + " is no list");
        }
    }

    /** photo <file> [folder]: copies a picture into the phone's storage (Pictures/) and its media store. */
    private void photo(String[] args) throws Exception {
        File src = new File(args[0]);
        if (!src.isFile()) {
            throw new ScriptError("no file " + src.getAbsolutePath());
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                args.length > 1 ? args[1] : Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File dst = new File(dir, src.getName());
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        say("gallery: " + media.scan(dst) + " " + dst);
    }

    /** shot <file.png>: draws the topmost window into a PNG. */
    private void shot(String file) throws Exception {
        View root = window();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = app.getResources().getDisplayMetrics().widthPixels;
            h = app.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        boolean drawn = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        say("shot: " + file + " " + w + "x" + h + (drawn ? "" : " (blank: Robolectric draws with -Drobolectric.graphicsMode=NATIVE)"));
    }
}
