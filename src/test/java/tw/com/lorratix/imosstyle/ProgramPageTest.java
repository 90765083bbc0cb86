/*
 * Exercises the Program page: selecting the action balls on the circle, editing an action's hour
 * with the wheel, the slope and the channel sub page, sorting, saving and loading program files,
 * and quick play. programPage() links the app and follows the third title tab. ball() turns an
 * action index into a tap point, and bytes() serialises a program so that two programs can be
 * compared as a whole. Expected file contents come from cImCfgFile used directly, next to the
 * page's own Save and Load.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;
import tw.com.lorratix.imosstyle.config.cImCfgFile;
import tw.com.lorratix.imosstyle.style.stIM_ACTION;
import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;

/** J11 to J13: the Program page. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPageTest extends LinkedApp {

    private Activity programPage() {
        Activity page = connect();
        Host.tap(page, 342, 20);
        return follow(page);
    }

    /** Centre of action ball m on the circle, in page units. */
    private static int[] ball(int m) {
        // The balls sit on a circle of radius 204 centred at (270, 325), 30 degrees apart, with
        // ball 0 at the top and later balls going clockwise. For m = 2 the angle is 120 degrees,
        // giving (270 + 176, 325 - 102) = (446, 223) after truncation.
        double a = Math.PI / 180 * (180 - m * 30);
        return new int[] { (int) (270 + 204 * Math.sin(a)), (int) (325 + 204 * Math.cos(a)) };
    }

    private static byte[] bytes(stIM_PROGRAM p) {
        // Build at offset 0 fills a buffer sized by DAT_OFFSET, so equal arrays mean equal
        // serialised programs.
        byte[] b = new byte[stIM_PROGRAM.DAT_OFFSET];
        p.Build(0, b);
        return b;
    }

    private static void tapBall(Activity page, int m) {
        int[] b = ball(m);
        Host.tap(page, b[0], b[1]);
    }

    @Test
    public void actionsTimeSlopeChannelsProgramAndSort() {
        Activity page = programPage();
        stIM_ACTION action = ImStyle.mProgram[0].action[2];   // 06:08:10

        tapBall(page, 2);
        // The wheel lists hours in reverse, with item index 23 - hour, so 06 opens as item 17.
        // Dragging down lowers the item and raises the hour, and the hour always stays 23 - item.
        Host.tap(page, 96, 772);                   // hour box: the wheel opens on 06
        WheelView wheel = page.findViewById(R.id.selWheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(23 - 6, wheel.getCurrentItem());
        Host.swipe(page, 96, 745, 96, 800);        // drag down: later hours
        assertTrue(action.time.hour > 6);
        assertEquals(23 - wheel.getCurrentItem(), action.time.hour);
        Host.tap(page, 96, 772);                   // a tap closes it
        assertEquals(View.GONE, wheel.getVisibility());

        // The slope tap sets mAdjust_slope to 1. Opening the channel sub page stores it in the
        // selected action's variation and in mAdjust_slopes[2].
        Host.tap(page, 442, 772);                  // slope: step
        assertEquals(1, ImStyle.mAdjust_slope);
        Host.tap(page, 335, 633);                  // channel sub page
        assertEquals(1, action.variation);
        assertEquals(1, ImStyle.mAdjust_slopes[2]);
        int from = net.lineCount();
        Host.swipe(page, 60, 796, 480, 796);       // second channel up
        // The full swipe leaves chb at -1 as a signed byte. The second await, started after the
        // first match, shows that the command repeats rather than being sent once.
        assertEquals(-1, action.chb);
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=0 mask=0x3F .* ch=0,1023,1023", from, 3000));
        int from2 = net.lineCount();
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=0 mask=0x3F .* ch=0,1023,1023", from2, 3000));

        // Sort runs with no ball selected. Afterwards the 12 actions must rise strictly in seconds
        // of the day, hour * 3600 + min * 60 + sec.
        tapBall(page, 2);                          // deselect
        Host.tap(page, 300, 402);                  // Sort
        assertEquals("Sort OK !", ShadowToast.getTextOfLatestToast());
        assertTrue(ImStyle.check_PROGRAM_time(0));
        for (int i = 1; i < 12; i++) {
            stIM_ACTION p = ImStyle.mProgram[0].action[i - 1], q = ImStyle.mProgram[0].action[i];
            assertTrue(p.time.hour * 3600 + p.time.min * 60 + p.time.sec < q.time.hour * 3600 + q.time.min * 60 + q.time.sec);
        }

        Host.tap(page, 180, 300);                  // program ball: P2
        assertEquals(1, ImStyle.mProgSel);
    }

    @Test
    public void saveAndLoadProgramFiles() throws Exception {
        Activity page = programPage();
        cImCfgFile cfg = new cImCfgFile();

        // Save writes P1 through the page; reading it back with cImCfgFile must give the same
        // bytes as program 0.
        Host.tap(page, 485, 92);                   // Save, as P1
        assertTrue(Host.click(ShadowDialog.getLatestDialog(), "OK"));
        stIM_PROGRAM saved = new stIM_PROGRAM();
        assertTrue(cfg.load_from_pid_file("/lorratix/P1.pid", saved));
        assertArrayEquals(bytes(ImStyle.mProgram[0]), bytes(saved));

        // other differs from saved in every minute and variation. Loading it must also copy action
        // 11's variation, 11 % 2 = 1, into mAdjust_slopes[11].
        stIM_PROGRAM other = new stIM_PROGRAM(saved);
        for (int i = 0; i < 12; i++) {
            other.action[i].time.min = (byte) (i * 3);
            other.action[i].variation = (byte) (i % 2);
        }
        assertTrue(cfg.save_to_pid_file("/lorratix/P9.pid", other));
        Host.tap(page, 55, 92);                    // Load P9
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue(Host.click(load, "P9.pid"));
        assertTrue(Host.click(load, "OK"));
        assertArrayEquals(bytes(other), bytes(ImStyle.mProgram[0]));
        assertEquals(1, ImStyle.mAdjust_slopes[11]);

        // A file holding only a header and a version line must fail to load and leave program 0
        // exactly as before.
        Files.write(new File(ImStyle.get_style_dir(), "bad.pid").toPath(), "[PROGRAM]\n    v2.0,\n".getBytes());
        Host.tap(page, 55, 92);
        load = ShadowDialog.getLatestDialog();
        assertTrue(Host.click(load, "bad.pid"));
        assertTrue(Host.click(load, "OK"));
        assertEquals("load from program file : failure", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes(other), bytes(ImStyle.mProgram[0]));

        // Equal times make Save show a toast and open no dialog, so the latest dialog is still the
        // earlier load dialog.
        ImStyle.mProgram[0].action[4].time.copy_from(ImStyle.mProgram[0].action[7].time);
        Host.tap(page, 485, 92);                   // Save refuses equal times
        assertEquals("same time error !", ShadowToast.getTextOfLatestToast());
        assertEquals(load, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickPlayStepsTheProgramAndOtherTapsWait() {
        Activity page = programPage();
        int from = net.lineCount();

        Host.tap(page, 344, 235);
        // Playback sends the actions in order, aid 0 and then aid 1. While it runs, the tap on the
        // program ball is held back and mProgSel stays 0. Only after the stop tap, which sends
        // DIS_ARM, does the same tap select P2.
        assertNotNull(Host.await(net, "^QUICK_PLAY dst=0x00000000 type=0 pid=0 aid=0 addr=0x00000000 ch=255,0,0", from, 3000));
        Host.tap(page, 180, 300);                  // the program ball waits
        assertEquals(0, ImStyle.mProgSel);
        assertNotNull(Host.await(net, "^QUICK_PLAY dst=0x00000000 type=0 pid=0 aid=1 addr=0x00000000 ch=0,255,0", from, 3000));
        Host.tap(page, 344, 235);
        assertNotNull(Host.await(net, "^INSTANT_SHOW_DIS_ARM dst=0x00000001", from, 3000));
        Host.tap(page, 180, 300);
        assertEquals(1, ImStyle.mProgSel);
    }
}
