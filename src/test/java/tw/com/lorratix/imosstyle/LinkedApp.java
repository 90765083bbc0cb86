package tw.com.lorratix.imosstyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import standin.DeviceNetwork;
import standin.Node;
import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchTask;
import tw.com.lorratix.imosstyle.wifi.cWifi;

/**
 * The app started at its welcome page against the device stand-in, with the pages it opens
 * followed as Android would.
 */
abstract class LinkedApp {

    protected DeviceNetwork net;
    protected ActivityController<ActivityWelcome> welcome;
    private ActivityController<? extends Activity> current;

    @Before
    public void startNetwork() throws Exception {
        // a new process: the page selections ImStyle's constructor leaves alone start over
        ImStyle.mProgSel = 0;
        ImStyle.InstantDevSel = -1;
        ImStyle.mCloudNumStart = 0;
        // the phone is on the devices' WiFi
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Style-Home");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // Discovery and EspTouch point at loopback, where the network listens.
        cWifi.DEVICE_FIND_UDP_ADDR = "127.0.0.1";
        EsptouchTask.TARGET_HOST = "127.0.0.1";
        net = new DeviceNetwork(nodes(), firmwareDir(), 0);
        net.start();
        // Set after start, since the HTTP port is only known once the server runs.
        cWifi.UPG_SERVER_ADDR = "127.0.0.1:" + net.httpPort();
    }

    @After
    public void stopNetwork() throws InterruptedException {
        // The app's sockets close before the network stops, so its threads see a closed link.
        if (cWifi.mTcpClient != null) cWifi.mTcpClient.close();
        if (cWifi.mUdp != null) cWifi.mUdp.close();
        net.stop();
        // a closed link's thread finishes the tree report or settings write it was in, writing
        // into ImStyle: let it, so that it does not write into the next test's
        for (int i = 0; i < 600 && linkBusy(); i++) {
            // This waits at most 600 × 50 ms = 30 s, then the next test starts anyway.
            Thread.sleep(50);
        }
    }

    /**
     * Matched by class-name suffix: a thread counts as busy while any of its frames is in one of
     * these two methods.
     */
    private static boolean linkBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement f : stack) {
                if (f.getClassName().endsWith("TcpClientIlm")
                        && (f.getMethodName().equals("BrowseNetTreeReport") || f.getMethodName().equals("update_Setting"))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected List<Node> nodes() {
        return DeviceNetwork.defaultNodes();
    }

    protected File firmwareDir() {
        // No firmware directory unless a subclass gives one.
        return null;
    }

    /** Starts the app at its welcome page and returns the page it went on to, or null. */
    protected Intent startApp() {
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
        current = welcome;
        Intent[] next = new Intent[1];
        // Waits up to 15 s for the welcome page to start its next page; next[0] stays null if it
        // never does.
        Host.until(() -> (next[0] = Host.nextStarted()) != null, 15000);
        // An unfinished welcome page stays current, so open destroys it once it finishes.
        if (welcome.get().isFinishing()) {
            welcome.pause().stop().destroy();     // as Android does, before its timer comes again
            current = null;
        }
        return next[0];
    }

    /** The app started and linked: the Instant page open and every node's settings read. */
    protected Activity connect() {
        Activity page = open(startApp());
        // The result is not checked: after 15 s the page is returned even if some node's settings
        // were never read.
        Host.until(() -> {
            if (ImStyle.mDevTotal != net.nodes().size()) return false;
            for (int m = 0; m < ImStyle.mDevTotal; m++) {
                if (ImStyle.mDev[m].mLoadFromDev == 0) return false;
            }
            return true;
        }, 15000);
        return page;
    }

    /** Opens the page the intent names, destroying the finished one. */
    protected Activity open(Intent intent) {
        // Only a finishing page is destroyed; one left open stays alive, as on Android.
        if (current != null && current.get().isFinishing()) {
            current.pause().stop().destroy();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        current = Robolectric.buildActivity(cls, intent).setup();
        Host.statusBar(current.get());
        // The page gets window focus and 200 ms of time before taps by page coordinates reach it.
        current.windowFocusChanged(true);
        Host.pass(200);
        return current.get();
    }

    /** The page that page started, opened; null when it started none. */
    protected Activity follow(Activity page) {
        Intent next = Host.nextStarted(page);
        return next == null ? null : open(next);
    }
}
