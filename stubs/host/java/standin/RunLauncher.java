// Run launcher: stands in for the phone (the Android host) so that the app can be run under
// Robolectric and tapped by typed commands. Host-side tooling only, not part of the app.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchTask;
import tw.com.lorratix.imosstyle.wifi.cWifi;

/**
 * Starts the device stand-in, opens the app's launcher activity and reads commands from standard
 * input, with positions in the app's 540x934 page units (README "Run"). main runs the one JUnit
 * method below, as Robolectric needs its sandbox; the name keeps surefire from running it.
 * System properties: launcher.sdcard (external storage, default target/sdcard), launcher.fw
 * (firmware folder, default target/fw), launcher.http (upgrade server port, 0 = any free one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunLauncher {
    static final String FIRMWARE = "user1.4096.new.6.bin.lorratix";
    static final int STEP_MS = 20;
    static final String EOF = new String("end of input");   // compared by identity
    static final String HELP = "tap X Y, swipe X0 Y0 X1 Y1, hold X Y, text S, done, click LABEL, wait MS, shot FILE, quit";

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
    private final List<String> captured = new ArrayList<>();   // lines written to System.out
    private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final Set<String> deviceLines = new HashSet<>();
    private DeviceNetwork net;
    private ActivityController<? extends Activity> controller;   // the page on screen; null when gone
    private ScrScale scale;
    private long clockMark;   // real time (ms) up to which the main looper's clock has moved
    private boolean dialogOpen;
    private int deviceSeen;
    private int logSeen;
    private int toastSeen;
    private String lastPage = "";
    private String lastDialog = "";

    /** A command that cannot be carried out: printed as [error], and the run goes on. */
    static class BadCommand extends RuntimeException {
        BadCommand(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(RunLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File sdcard = new File(System.getProperty("launcher.sdcard", "target/sdcard")).getAbsoluteFile();
        File fw = new File(System.getProperty("launcher.fw", "target/fw")).getAbsoluteFile();
        sdcard.mkdirs();
        fw.mkdirs();
        File bin = new File(fw, FIRMWARE);
        if (!bin.isFile()) {
            byte[] b = new byte[64 * 1024];
            new Random(6).nextBytes(b);
            Files.write(bin.toPath(), b);
        }
        // The stand-in prints its lines to System.out: report() shows them as [device], and
        // anything else written there as [stdout].
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                synchronized (captured) {
                    captured.add(line.toString(StandardCharsets.UTF_8).replace("\r", ""));
                }
                line.reset();
            }
        }, true));
        net = new DeviceNetwork(DeviceNetwork.defaultNodes(), fw, Integer.getInteger("launcher.http", 0));
        net.start();
        // the sandbox has its own copies of the app's classes: their settings are set here
        cWifi.DEVICE_FIND_UDP_ADDR = "127.0.0.1";
        cWifi.UPG_SERVER_ADDR = "127.0.0.1:" + net.httpPort();
        EsptouchTask.TARGET_HOST = "127.0.0.1";

        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Style-Home");
        shadowOf(info).setBSSID("18:fe:34:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));   // getIpAddress() 0x0100007F
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        out.println("[host] sdcard " + sdcard + ", firmware " + bin + ", upgrade server " + cWifi.UPG_SERVER_ADDR);

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) {
                    input.add(l);
                }
            } catch (Exception e) {
                // taken as the end of input
            }
            input.add(EOF);
        }, "launcher-stdin");
        reader.setDaemon(true);
        reader.start();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        open(launch);
        report(true);
        long reported = now();
        String line;
        while (controller != null && (line = input.poll()) != EOF) {
            if (line == null) {   // the phone keeps running while no command comes
                pass(STEP_MS);
                if (now() - reported >= 1000) {
                    report(false);
                    reported = now();
                }
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            String[] words = line.split("\\s+");
            try {
                command(words, line.substring(words[0].length()).trim());
                pass(200);
                frame();
                pass(40);   // the layout that drawing asked for
            } catch (BadCommand e) {
                out.println("[error] " + e.getMessage());
            } catch (RuntimeException e) {
                crash(e);
            }
            report(true);
            reported = now();
        }
        if (cWifi.mTcpClient != null) {
            cWifi.mTcpClient.close();
        }
        if (cWifi.mUdp != null) {
            cWifi.mUdp.close();
        }
        net.stop();
        report(false);
        out.println("[host] quit");
    }

    // ---- commands ----

    private void command(String[] a, String rest) throws Exception {
        switch (a[0]) {
        case "tap":
            touch(num(a, 1), num(a, 2), num(a, 1), num(a, 2), 50, 0);
            break;
        case "swipe":
            touch(num(a, 1), num(a, 2), num(a, 3), num(a, 4), 300, 5);
            break;
        case "hold":
            touch(num(a, 1), num(a, 2), num(a, 1), num(a, 2), 800, 0);
            break;
        case "text":
            EditText et = editText();
            et.setText(rest);
            et.setSelection(et.getText().length());
            break;
        case "done":
            editText().onEditorAction(EditorInfo.IME_ACTION_DONE);
            break;
        case "click":
            click(rest);
            break;
        case "wait":
            pass((long) num(a, 1));
            break;
        case "shot":
            shot(new File(rest.isEmpty() ? "shot.png" : rest));
            break;
        default:
            throw new BadCommand("unknown command " + a[0] + " (" + HELP + ")");
        }
    }

    private static float num(String[] a, int i) {
        try {
            return Float.parseFloat(a[i]);
        } catch (RuntimeException e) {
            throw new BadCommand(a[0] + ": number expected as argument " + i + " (" + HELP + ")");
        }
    }

    /**
     * DOWN at the first point, `moves` MOVEs towards the second and UP there, spread over ms.
     * Page units become pixels as ScrScale maps them, plus the status bar that the activities
     * subtract. With a dialog open the touch goes to the dialog's window.
     */
    private void touch(float x0, float y0, float x1, float y1, long ms, int moves) {
        Dialog d = dialog();
        float[] o = d == null ? new float[2] : dialogOrigin(d);
        float px0 = (float) (x0 * scale.ratioX + scale.offX) - o[0];
        float py0 = (float) (y0 * scale.ratioY + scale.offY + scale.status_bar_height) - o[1];
        float px1 = (float) (x1 * scale.ratioX + scale.offX) - o[0];
        float py1 = (float) (y1 * scale.ratioY + scale.offY + scale.status_bar_height) - o[1];
        Activity page = controller.get();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) {
            if (i > 0) {
                pass(ms / (moves + 1));
            }
            if (controller == null || controller.get() != page || (d != null && !d.isShowing())) {
                return;   // the window the gesture began in is gone
            }
            float f = (float) i / (moves + 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    px0 + (px1 - px0) * f, py0 + (py1 - py0) * f, 0);
            if (d != null) {
                d.dispatchTouchEvent(ev);
            } else {
                page.dispatchTouchEvent(ev);
            }
            ev.recycle();
            follow();
        }
    }

    /** The focused EditText of the dialog or page, or its only visible one. */
    private EditText editText() {
        View f = root().findFocus();
        if (f instanceof EditText) {
            return (EditText) f;
        }
        List<View> all = find(root(), v -> v instanceof EditText && v.isShown());
        if (all.size() != 1) {
            throw new BadCommand("no focused text field, and " + all.size() + " visible ones");
        }
        return (EditText) all.get(0);
    }

    /** Clicks a Button with this text (any case), or a ListView row with this text. */
    private void click(String label) {
        for (View v : find(root(), v -> v instanceof Button && v.isShown())) {
            if (((Button) v).getText().toString().equalsIgnoreCase(label)) {
                v.performClick();
                return;
            }
        }
        for (View v : find(root(), v -> v instanceof ListView && v.isShown())) {
            ListView lv = (ListView) v;
            Adapter ad = lv.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (String.valueOf(ad.getItem(i)).equals(label)) {
                    lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, ad.getItemId(i));
                    return;
                }
            }
        }
        throw new BadCommand("no button or list row \"" + label + "\"");
    }

    /** The screen as a PNG: the page, and over it the open dialog, dimmed behind as Android does. */
    private void shot(File file) throws Exception {
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        decor.draw(c);
        Dialog d = dialog();
        if (d != null) {
            float[] o = dialogOrigin(d);
            c.drawColor(0x99000000);
            c.translate(o[0], o[1]);
            d.getWindow().getDecorView().draw(c);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("[shot] " + file.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    // ---- the host: pages, time, dialogs ----

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> c;
        try {
            c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller = Robolectric.buildActivity(c, intent).setup();
        if (scale == null) {
            scale = new ScrScale(controller.get());
            scale.getDisplayArea();
        }
        // On a phone the status bar covers the window's top: the page starts below it, while
        // touches count from the window's top (which is why the activities subtract the bar).
        controller.get().getWindow().getDecorView().setPadding(0, scale.status_bar_height, 0, 0);
        controller.windowFocusChanged(true);
        frame();
        dialogOpen = false;
        clockMark = now();   // the host's time to open the page is not the app's
    }

    /** Draws the page as the screen's next frame would: the pages update some views while drawing. */
    private void frame() {
        if (controller == null) {
            return;
        }
        View decor = controller.get().getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens what the page started and destroys the page if it finished; passes window focus. */
    private void follow() {
        while (controller != null) {
            Activity cur = controller.get();
            Intent next = shadowOf(cur).getNextStartedActivity();
            if (next == null && !cur.isFinishing()) {
                boolean open = dialog() != null;   // a dialog takes the focus from its page
                if (open != dialogOpen) {
                    dialogOpen = open;
                    controller.windowFocusChanged(!open);
                }
                return;
            }
            ActivityController<? extends Activity> old = controller;
            controller = null;   // a page that finished without starting another ends the app
            try {
                old.pause();
                if (next != null) {
                    open(next);
                }
                if (cur.isFinishing()) {
                    old.stop().destroy();
                } else {
                    // Unlike Android, there is no back stack: a stopped page is never resumed, so
                    // when the newest page finishes, the run ends instead of returning to the page
                    // beneath.
                    old.stop();
                }
            } catch (RuntimeException e) {
                crash(e);
            }
        }
    }

    /**
     * Lets ms of time pass for both clocks: real threads run meanwhile, and every ~20 ms the main
     * looper's clock catches up with real time in steps of at most 20 ms, running its due tasks.
     */
    private void pass(long ms) {
        long end = now() + ms;
        do {
            try {
                Thread.sleep(Math.max(0, Math.min(STEP_MS, end - now())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            for (long t = now(); clockMark < t && controller != null; ) {
                long d = Math.min(STEP_MS, t - clockMark);
                clockMark += d;
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d));
                } catch (RuntimeException e) {
                    crash(e);
                }
                follow();
            }
        } while (now() < end && controller != null);
    }

    private static long now() {
        return System.nanoTime() / 1_000_000;
    }

    private void crash(Throwable e) {
        out.println("[crash] " + e);
        StackTraceElement[] st = e.getStackTrace();
        for (int i = 0; i < Math.min(8, st.length); i++) {
            out.println("[crash]   at " + st[i]);
        }
    }

    /** The page's open dialog, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && controller != null; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == controller.get())) {
                return d;
            }
        }
        return null;
    }

    /** Where the dialog's window sits on the screen: centred, as Android places dialogs. */
    private float[] dialogOrigin(Dialog d) {
        View decor = controller.get().getWindow().getDecorView();
        View dv = d.getWindow().getDecorView();
        return new float[] { (decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f };
    }

    private View root() {
        if (controller == null) {
            throw new BadCommand("no page open");
        }
        Dialog d = dialog();
        return (d != null ? d.getWindow() : controller.get().getWindow()).getDecorView();
    }

    private static List<View> find(View v, Predicate<View> p) {
        List<View> r = new ArrayList<>();
        if (p.test(v)) {
            r.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            r.addAll(find(((ViewGroup) v).getChildAt(i), p));
        }
        return r;
    }

    /** Title, message, visible buttons and list rows of a dialog, on one line. */
    private static String describe(Dialog d) {
        List<String> parts = new ArrayList<>();
        CharSequence title = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : null;
        View decor = d.getWindow().getDecorView();
        View msg = decor.findViewById(android.R.id.message);
        CharSequence m = msg instanceof TextView && msg.isShown() ? ((TextView) msg).getText()
                : d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
        if (title != null && title.length() > 0) {
            parts.add("title: " + title);
        }
        if (m != null && m.toString().trim().length() > 0) {
            parts.add("message: " + m.toString().trim());
        }
        List<String> labels = new ArrayList<>();
        for (View v : find(decor, v -> v instanceof Button && v.isShown())) {
            labels.add(((Button) v).getText().toString());
        }
        if (!labels.isEmpty()) {
            parts.add("buttons: " + String.join(", ", labels));
        }
        for (View v : find(decor, v -> v instanceof ListView && v.isShown())) {
            Adapter ad = ((ListView) v).getAdapter();
            List<String> rows = new ArrayList<>();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                rows.add(String.valueOf(ad.getItem(i)));
            }
            parts.add("rows: " + (rows.isEmpty() ? "(none)" : String.join(", ", rows)));
        }
        return parts.isEmpty() ? "(untitled)" : String.join(" | ", parts).replaceAll("\\s*\n\\s*", " / ");
    }

    // ---- output ----

    /** Prints what is new since the last report; the page always when `page` is set. */
    private void report(boolean page) {
        String name = controller == null ? "(app ended)" : controller.get().getClass().getSimpleName();
        if (page || !name.equals(lastPage)) {
            out.println("[page] " + name);
        }
        lastPage = name;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastSeen < toasts.size(); toastSeen++) {
            out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(toastSeen)), "text"));
        }
        Dialog d = dialog();
        String desc = d == null ? "" : describe(d);
        if (!desc.equals(lastDialog)) {
            out.println(d == null ? "[dialog] closed" : "[dialog] " + desc);
        }
        lastDialog = desc;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logSeen < logs.size(); logSeen++) {
            ShadowLog.LogItem l = logs.get(logSeen);
            if (!l.tag.equals("LifecycleMonitor")) {   // the host's own lifecycle bookkeeping
                String text = l.tag + ": " + l.msg + (l.throwable == null ? "" : " " + l.throwable);
                out.println("[log] " + text.replaceAll("\\s+$", "").replace("\n", "\n[log]   "));
            }
        }
        List<String> printed;
        synchronized (captured) {   // before net.lines(): the stand-in records a line, then prints it
            printed = new ArrayList<>(captured);
            captured.clear();
        }
        List<String> dev = net.lines();
        deviceLines.addAll(dev.subList(deviceSeen, dev.size()));
        deviceSeen = dev.size();
        for (String s : printed) {
            out.println((deviceLines.contains(s) ? "[device] " : "[stdout] ") + s);
        }
    }
}
