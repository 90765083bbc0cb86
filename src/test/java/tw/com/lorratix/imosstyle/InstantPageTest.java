/*
 * Drives the Instant page after connecting to the device network. A firmware image placed in a
 * temporary folder, which the network serves over HTTP, is downloaded through a hidden tap
 * sequence. Moves of the sliders, the LED groups and the device selector are checked against the
 * INSTANT_SHOW lines the network logs.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** J3: the Instant page shows the sliders' values live; J4: the firmware download. */
@RunWith(RobolectricTestRunner.class)
public class InstantPageTest extends LinkedApp {

    @Rule
    public TemporaryFolder fw = new TemporaryFolder();

    /**
     * Gives LinkedApp a fresh folder for the firmware files in each test.
     */
    @Override
    protected File firmwareDir() {
        return fw.getRoot();
    }

    private static final String FIRMWARE = "user1.4096.new.6.bin.lorratix";

    /** Taps the hidden area, then the power plug, and waits for the download dialog to close. */
    private void download(Activity page) {
        Host.tap(page, 46, 93);
        Host.tap(page, 493, 346);
        // The latest dialog must be the download progress dialog; it is kept in a local so the
        // wait below can poll it.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download UPG file", shadowOf(dialog).getTitle().toString());
        // Allows up to 10 s for the dialog to close, whether the download worked or failed.
        assertTrue(Host.until(() -> !dialog.isShowing(), 10000));
    }

    @Test
    public void hiddenAreaThenPlugDownloadsFirmware() throws Exception {
        // 70000 bytes from a fixed seed, so the same image is used on every run.
        byte[] image = new byte[70000];
        new Random(1).nextBytes(image);
        Files.write(new File(fw.getRoot(), FIRMWARE).toPath(), image);
        Activity page = connect();

        download(page);

        assertNotNull(Host.await(net, "^HTTP GET /" + FIRMWARE + " 200", 0, 1000));
        File got = new File(ImStyle.get_style_dir(), FIRMWARE);
        // The saved file in the style directory must equal the served image byte for byte.
        assertArrayEquals(image, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void downloadWithServerGoneClosesDialogAndSaysSo() {
        Activity page = connect();
        // Stops the network after linking, so the download finds no server.
        net.stop();

        download(page);

        assertFalse(new File(ImStyle.get_style_dir(), FIRMWARE).exists());
        assertEquals("Download fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidersGroupsAndDeviceSelectorSendInstantShow() {
        Activity page = connect();
        // Groups 1 and 5 set bits 0 and 4, which is why the lines below show mask=0x11.
        Host.tap(page, 153, 348);                  // LED group 1
        Host.tap(page, 268, 464);                  // LED group 5
        // Later waits look only at lines logged from here on.
        int from = net.lineCount();
        Host.swipe(page, 60, 658, 480, 658);       // first channel slider to the right
        // A full swipe gives the first channel 1023 while the other two stay 0.
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=0 mask=0x11 addr=0x00000001 ch=1023,0,0", from, 3000));

        from = net.lineCount();
        Host.tap(page, 447, 181);                  // device selector: first device
        // The first selector tap keeps the broadcast address 0x00000001 and switches to type 1.
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=1 mask=0x11 addr=0x00000001 ch=1023,0,0", from, 3000));
        Host.tap(page, 447, 181);
        // The second tap picks device 0x11. from is not moved, but the address in the pattern
        // tells the lines apart.
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000011 type=1 mask=0x11 addr=0x00000011", from, 3000));

        Host.swipe(page, 500, 181, 390, 181);      // swipe left: next device
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000012 type=1 mask=0x11 addr=0x00000012", from, 3000));
        Host.swipe(page, 500, 181, 390, 181);      // past the last device: ALL
        // Only the step past the last device logs type 0 after from, since every earlier line here
        // is type 1.
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=0", from, 3000));

        from = net.lineCount();
        Host.tap(page, 200, 20);                   // Light tab
        // Leaving the page sends INSTANT_SHOW_DIS_ARM before the Light page opens.
        assertNotNull(Host.await(net, "^INSTANT_SHOW_DIS_ARM dst=0x00000001", from, 3000));
        assertEquals(ActivityLight.class, follow(page).getClass());
    }
}
