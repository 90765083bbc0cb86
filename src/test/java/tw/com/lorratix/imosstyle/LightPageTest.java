/*
 * Drives the Light page with taps, swipes and holds given in page coordinates, then checks the
 * shared ImStyle state and the command lines logged by the device network net. Every test starts
 * from lightPage(), which links the app and moves to the Light page. Network checks take
 * net.lineCount() before an action and await a pattern from that index, so lines logged earlier
 * cannot satisfy them. LinkedApp resets the page selections and starts a new network before each
 * test, so the tests can assume the default three nodes.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.util.agUtil;

/** J5 to J10: the Light page. */
@RunWith(RobolectricTestRunner.class)
public class LightPageTest extends LinkedApp {

    /**
     * connect() returns only after every node's settings have been read. The tap on the second
     * title tab makes that page start the next one, and follow() opens it, so the result is the
     * Light page.
     */
    private Activity lightPage() {
        Activity page = connect();
        Host.tap(page, 206, 20);
        return follow(page);
    }

    @Test
    public void carouselSwipesRenamesAndPulses() {
        Activity page = lightPage();

        // With three devices, one leftward swipe moves 0 to 1. The two rightward swipes then move
        // 1 to 0 and wrap 0 to the last index, 2.
        Host.swipe(page, 330, 293, 200, 293);      // left: next device
        assertEquals(1, ImStyle.mCurDev);
        Host.swipe(page, 200, 293, 330, 293);      // right: back
        Host.swipe(page, 200, 293, 330, 293);      // right: wraps to the last
        assertEquals(2, ImStyle.mCurDev);

        // The hold opens the name editor filled with device 2's name. IME_ACTION_DONE commits the
        // edit to both mNameStr and the name byte array, and pass(100) lets the posted work run
        // before the checks.
        Host.hold(page, 270, 293);                 // long press: name editor
        EditText name = page.findViewById(R.id.light_page_device_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Node-B", name.getText().toString());
        name.setText("Lamp");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.pass(100);
        assertEquals("Lamp", ImStyle.mDev[2].mNameStr);
        assertEquals("Lamp", agUtil.bytes_to_stringC(ImStyle.mDev[2].name));

        // On the second edit a tap elsewhere hides the editor without committing, so "Other" is
        // dropped and "Lamp" stays.
        Host.hold(page, 270, 293);
        name.setText("Other");
        Host.tap(page, 20, 600);                   // any other tap cancels
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("Lamp", ImStyle.mDev[2].mNameStr);

        // from marks the log length before the ring tap, and the pattern expects device 2's
        // destination address.
        int from = net.lineCount();
        Host.tap(page, 270, 178);                  // the ring
        assertNotNull(Host.await(net, "^LED_PULSE dst=0x00000012 data=00,03", from, 3000));
    }

    @Test
    public void programBallsCycleAndLongPressOpensProgramPage() {
        Activity page = lightPage();
        byte[] before = ImStyle.mDev[0].led_program.clone();

        // Two taps advance group 1's program twice, wrapping modulo 6; for example 5 becomes 0 and
        // then 1, which is (5 + 2) % 6. The hold on group 2 leaves its value and opens the Program
        // page with mProgSel set to that group's program.
        Host.tap(page, 176, 704);                  // group 1's ball
        Host.tap(page, 176, 704);
        Host.hold(page, 273, 704);                 // group 2's ball, held

        assertEquals((before[0] + 2) % 6, ImStyle.mDev[0].led_program[0]);
        assertEquals(before[1], ImStyle.mDev[0].led_program[1]);
        assertEquals(ActivityProgram.class, follow(page).getClass());
        assertEquals(before[1], ImStyle.mProgSel);
    }

    @Test
    public void cloudSequenceDirectionShiftingAndFrequency() {
        Activity page = lightPage();
        Host.tap(page, 335, 530);                  // cloud sub page
        // Taken after the switch to the cloud sub page, so only the sequence, direction and
        // shifting taps below are counted.
        int from = net.lineCount();

        Host.tap(page, 189, 411);                  // third sequence ball
        assertEquals(2, ImStyle.mDev[0].cloud_seq);
        Host.tap(page, 349, 775);                  // up again: none
        assertEquals(4, ImStyle.mDev[0].cloud_dir);
        Host.tap(page, 125, 704);                  // shifting mode: nothing for none
        Host.tap(page, 252, 701);                  // right
        Host.tap(page, 125, 704);
        assertNotNull(Host.await(net, "^CLOUD dst=0x00000001 data=00,03,00,00", from, 3000));
        Host.swipe(page, 240, 852, 470, 852);      // frequency: High
        Host.tap(page, 125, 846);
        assertNotNull(Host.await(net, "^CLOUD dst=0x00000001 data=01,00,FF,00", from, 3000));
        Host.pass(500);
        // Exactly two CLOUD lines in 500 ms means the first shifting tap, made while the direction
        // was none, sent nothing.
        assertEquals(2, net.lines().subList(from, net.lineCount()).stream().filter(l -> l.startsWith("CLOUD")).count());
    }

    @Test
    public void saveLoadAndDeleteDeviceFile() {
        Activity page = lightPage();
        // The device file is named after device 0's name, Root, inside the style directory.
        File file = new File(ImStyle.get_style_dir(), "Root.dev");
        byte[] saved = ImStyle.mDev[0].led_program.clone();

        Host.tap(page, 208, 101);                  // Save, under the device's name
        assertTrue(Host.click(ShadowDialog.getLatestDialog(), "OK"));
        assertTrue(file.exists());
        Host.tap(page, 176, 704);                  // change a ball
        // Load brings back the bytes saved before the ball change, so led_program equals the copy
        // taken before Save.
        Host.tap(page, 82, 101);                   // Load
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue(Host.click(load, "OK"));
        assertArrayEquals(saved, ImStyle.mDev[0].led_program);
        assertEquals("load from device file : success", ShadowToast.getTextOfLatestToast());

        // In the third dialog, selecting the file entry and then DEL removes it from disk.
        Host.tap(page, 82, 101);
        load = ShadowDialog.getLatestDialog();
        assertTrue(Host.click(load, "Root.dev"));
        assertTrue(Host.click(load, "DEL"));
        assertFalse(file.exists());
    }

    @Test
    public void saveRefusesTwoActionsAtTheSameTime() {
        Activity page = lightPage();
        Dialog before = ShadowDialog.getLatestDialog();
        // Copying action 9's time into action 5 gives program 3 two equal times. Save must show
        // the sort error and open no dialog, so the latest dialog is still the one from before.
        ImStyle.mProgram[3].action[5].time.copy_from(ImStyle.mProgram[3].action[9].time);

        Host.tap(page, 208, 101);

        assertEquals("Sort Error : has same time !", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickPlayPlaysLedProgramsAndStops() {
        Activity page = lightPage();
        int from = net.lineCount();

        Host.tap(page, 333, 106);
        // The first tap starts quick play: LED programs go out as QUICK_PLAY type 1 with rising
        // action ids. The second tap stops it and sends INSTANT_SHOW_DIS_ARM. On the cloud sub
        // page the same button sends a CLOUD command instead.
        assertNotNull(Host.await(net, "^QUICK_PLAY dst=0x00000000 type=1 pid=0 aid=0 addr=0x00000001 ch=255,0,0,255,0,0,", from, 3000));
        assertNotNull(Host.await(net, "^QUICK_PLAY dst=0x00000000 type=1 pid=0 aid=1 ", from, 3000));
        Host.tap(page, 333, 106);
        assertNotNull(Host.await(net, "^INSTANT_SHOW_DIS_ARM dst=0x00000001", from, 3000));

        Host.tap(page, 335, 530);                  // cloud sub page
        Host.tap(page, 333, 106);
        assertNotNull(Host.await(net, "^CLOUD dst=0x00000001 data=03,00,00,00", from, 3000));
    }

    @Test
    public void quickPlayStoppedByABadProgramIndexCanStartAgain() {
        Activity page = lightPage();
        int from = net.lineCount();
        // Index 9 lies outside the 0 to 5 range the balls cycle through. Playback must stop by
        // itself, sending DIS_ARM, and leave the button able to start again once the index is
        // valid.
        ImStyle.mDev[0].led_program[0] = 9;        // as a hand-edited .dev file may hold

        Host.tap(page, 333, 106);
        assertNotNull(Host.await(net, "^INSTANT_SHOW_DIS_ARM dst=0x00000001", from, 3000));
        ImStyle.mDev[0].led_program[0] = 0;
        Host.tap(page, 333, 106);
        assertNotNull(Host.await(net, "^QUICK_PLAY dst=0x00000000 type=1 pid=0 aid=0 ", from, 3000));
    }

    @Test
    public void updateWritesEveryDevicesSettings() {
        Activity page = lightPage();
        // Group 6's ball wraps from P6 to P1, which gives the 0,1,2,3,4,0 expected in the first
        // SETTING_WR line.
        Host.tap(page, 371, 802);                  // group 6's ball: P6 -> P1
        Host.tap(page, 335, 530);
        Host.tap(page, 189, 411);                  // cloud sequence 3

        Host.tap(page, 459, 101);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Update shows a dialog that closes when every write has ended. The wait allows up to 20
        // s, and the awaits afterwards search the whole log from index 0.
        assertTrue(Host.until(() -> !dialog.isShowing(), 20000));

        assertNotNull(Host.await(net, "^SETTING_WR 0x00000001 stored name=Root led_program=0,1,2,3,4,0 cloud_seq=2", 0, 1000));
        assertNotNull(Host.await(net, "^SETTING_WR 0x00000012 stored name=Node-B", 0, 1000));
        // Each node's stored settings must match ImStyle.mDev byte for byte, which covers the
        // fields the log lines do not show.
        for (int m = 0; m < 3; m++) {
            stIM_DEV stored = net.nodes().get(m).settings();
            assertArrayEquals(ImStyle.mDev[m].getBytes(), stored.getBytes());
        }
    }
}
