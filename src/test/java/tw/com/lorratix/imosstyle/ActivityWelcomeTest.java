/*
 * Runs the welcome page with no device answering: discovery is pointed at the loopback address and
 * the page is built through its full start-up. The tests check the files it writes and that moving
 * through the pages sends nothing. Taps are given in page units and go through Host, which lets
 * the app's threads and main-looper timers run between the down and up.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import tw.com.lorratix.imosstyle.wifi.cWifi;

/** J1 without a device: the default files, and the tap that skips to the Instant page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

    private ActivityController<ActivityWelcome> welcome;

    @Before
    public void setUp() {
        // Set before the activity starts so discovery goes to the local host, where no device
        // answers.
        cWifi.DEVICE_FIND_UDP_ADDR = "127.0.0.1";
        welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
    }

    @After
    public void tearDown() {
        // Closes the static UDP socket so it does not carry over into the next test.
        cWifi.mUdp.close();
    }

    /**
     * Reads a whole raw resource; the stream is closed even if the read fails.
     */
    private static byte[] raw(int id) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void startWritesDefaultFilesAndLoadsDevice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ImStyle.STYLE_DIR);

        // The written .dev and .pid files must match the bundled defaults byte for byte.
        assertArrayEquals(raw(R.raw.dev_default), Files.readAllBytes(new File(dir, ImStyle.DEV_FILE).toPath()));
        assertArrayEquals(raw(R.raw.pid_default), Files.readAllBytes(new File(dir, ImStyle.PID_FILE).toPath()));
        assertEquals(1, ImStyle.LoadSetting());
    }

    @Test
    public void tapSkipsToInstantPageAndNothingIsSentWithoutDevice() {
        // The welcome page's skip point: the next started activity must be the Instant page.
        Host.tap(welcome.get(), 270, 467);
        Intent next = Host.nextStarted();
        assertEquals(ActivityInstant.class.getName(), next.getComponent().getClassName());
        // Takes the welcome page down before the Instant page is built from the same intent.
        welcome.pause().stop().destroy();
        Activity page = Robolectric.buildActivity(ActivityInstant.class, next).setup().get();
        Host.statusBar(page);

        // Tap a LED group and swipe the first channel slider, then wait 1.2 s so that any send
        // would already have happened.
        Host.tap(page, 153, 348);
        Host.swipe(page, 60, 658, 480, 658);
        Host.pass(1200);

        // With no device linked, moving the slider must leave the TCP client's run_ui_cmd flag
        // unset.
        assertFalse(cWifi.mTcpClient.run_ui_cmd);

        Host.tap(page, 206, 20);                   // Light page: quick play and update need a device
        page = Robolectric.buildActivity(ActivityLight.class, Host.nextStarted(page)).setup().get();
        Host.statusBar(page);
        Host.tap(page, 333, 106);
        assertEquals("No device link", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only pass if the second tap shows its own toast.
        ShadowToast.reset();
        Host.tap(page, 459, 101);
        assertEquals("No device link", ShadowToast.getTextOfLatestToast());

        Host.tap(page, 342, 20);                   // Program page: so does quick play there
        page = Robolectric.buildActivity(ActivityProgram.class, Host.nextStarted(page)).setup().get();
        Host.statusBar(page);
        // Cleared for the same reason before the Program page's quick play tap.
        ShadowToast.reset();
        Host.tap(page, 344, 235);
        assertEquals("No device link", ShadowToast.getTextOfLatestToast());
    }
}
