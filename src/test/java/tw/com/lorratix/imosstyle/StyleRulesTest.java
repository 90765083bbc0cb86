/*
 * Tests the file formats and program time rules without any page. It round-trips a device through
 * a .dev file, checks StrParser at the end of input, and runs ImStyle's sort and time checks on
 * its static mProgram and mAdjust_slopes tables. setUp builds an ImStyle for the application and
 * creates the style directory before each test. descending() builds a reversed program that
 * sorting must turn round.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import tw.com.lorratix.imosstyle.config.StrParser;
import tw.com.lorratix.imosstyle.config.cImCfgFile;
import tw.com.lorratix.imosstyle.style.stIM_ACTION;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.style.stIM_default;

/** The .dev and .pid formats and the program time rules that Save, Update and Sort rest on. */
@RunWith(RobolectricTestRunner.class)
public class StyleRulesTest {

    @Before
    public void setUp() {
        // mkdirs makes the style directory exist before any test saves into it.
        new ImStyle(RuntimeEnvironment.getApplication());
        new File(ImStyle.get_style_dir()).mkdirs();
    }

    private static void setTime(stIM_ACTION a, int hour, int min, int sec) {
        a.time.hour = (byte) hour;
        a.time.min = (byte) min;
        a.time.sec = (byte) sec;
    }

    /** Program pid with its actions at 11:00, 10:00, ... 00:00 plus sec, and the slopes 0,1,0,1... */
    private static void descending(int pid, int sec) {
        // cha records each action's original position, so after sorting it shows where every
        // action came from. Action 0 starts at 11:00 with slope 0.
        for (int i = 0; i < 12; i++) {
            setTime(ImStyle.mProgram[pid].action[i], 11 - i, 0, sec);
            ImStyle.mProgram[pid].action[i].cha = (byte) i;
            ImStyle.mAdjust_slopes[i] = (byte) (i % 2);
        }
    }

    @Test
    public void devFileReadsBackFieldByField() {
        // Each field gets a non-default value, so a field that is lost or read into the wrong
        // place shows up. The name holds multibyte UTF-8 text padded to 32 bytes.
        stIM_DEV dev = new stIM_DEV(stIM_default.devC1);
        dev.addr = 0x23;
        dev.name = Arrays.copyOf("Lamp 燈".getBytes(StandardCharsets.UTF_8), 32);
        dev.dummy0[6] = 7;
        dev.run.mode = 3;
        dev.run.info[2] = (byte) 200;
        dev.led_program = new byte[] { 5, 4, 3, 2, 1, 0 };
        dev.led_dummy[9] = 9;
        dev.cloud_seq = 6;
        dev.cloud_dir = 2;
        dev.lighten_freq = 183;
        dev.cloud_group = 0x0106;
        dev.program[5].action[11].chb = (byte) 254;
        dev.program[5].action[11].variation = 1;
        setTime(dev.program[5].action[11], 23, 59, 58);
        dev.program[5].action[11].time.xx = 4;
        cImCfgFile cfg = new cImCfgFile();
        assertTrue(cfg.save_to_dev_file("/lorratix/t.dev", dev));

        stIM_DEV got = new stIM_DEV();
        assertTrue(cfg.load_from_dev_file("/lorratix/t.dev", got));

        assertEquals(dev.addr, got.addr);
        assertArrayEquals(dev.name, got.name);
        assertArrayEquals(dev.dummy0, got.dummy0);
        assertEquals(dev.run.mode, got.run.mode);
        assertArrayEquals(dev.run.info, got.run.info);
        assertArrayEquals(dev.led_program, got.led_program);
        assertArrayEquals(dev.led_dummy, got.led_dummy);
        assertEquals(dev.cloud_seq, got.cloud_seq);
        assertEquals(dev.cloud_dir, got.cloud_dir);
        assertEquals(dev.lighten_freq, got.lighten_freq);
        assertEquals(6, got.cloud_group);          // the file keeps only its low byte
        for (int p = 0; p < 6; p++) {
            for (int a = 0; a < 12; a++) {
                stIM_ACTION x = dev.program[p].action[a], y = got.program[p].action[a];
                assertEquals(x.cha, y.cha);
                assertEquals(x.chb, y.chb);
                assertEquals(x.chc, y.chc);
                assertEquals(x.variation, y.variation);
                assertEquals(x.time.hour, y.time.hour);
                assertEquals(x.time.min, y.time.min);
                assertEquals(x.time.sec, y.time.sec);
                assertEquals(x.time.xx, y.time.xx);
            }
        }
    }

    /**
     * The timeout stops a parser that loops at the end of input. The listener supplies one
     * 4-character chunk and then -1, and a field that ends without its terminator must give null
     * and set mEof.
     */
    @Test(timeout = 10000)
    public void fieldCutOffByTheEndOfInputIsNull() {
        StrParser parser = new StrParser();
        int[] lines = { 1 };
        parser.setInputListener(buf -> {
            if (lines[0]-- <= 0) return -1;
            "v1.0".getChars(0, 4, buf, 0);
            return 4;
        });

        assertNull(parser.getStr());
        assertTrue(parser.mEof);
    }

    @Test
    public void sortOrdersActionsAndSlopesAndFollowsTheSelection() {
        descending(0, 5);

        // The return value is the selected action's new index: action 3 holds hour 8 and moves to
        // index 8. Each slope moves with its action, so index i ends with (11 - i) % 2. Sorting
        // again from 8 returns 8.
        assertEquals(8, ImStyle.sort_PROGRAM_time(0, 3));

        for (int i = 0; i < 12; i++) {
            assertEquals(i, ImStyle.mProgram[0].action[i].time.hour);
            assertEquals(11 - i, ImStyle.mProgram[0].action[i].cha);
            assertEquals((11 - i) % 2, ImStyle.mAdjust_slopes[i]);
        }
        assertEquals(8, ImStyle.sort_PROGRAM_time(0, 8));
    }

    @Test
    public void sortAllMovesTheSlopesOnlyWithTheSelectedProgram() {
        // Program 0 is reversed, with variations equal to its slopes, and program 2 has one
        // swapped pair. If sorting program 2 also moved the slopes, they would no longer match
        // program 0's variations.
        for (int p = 0; p < 6; p++) {
            for (int i = 0; i < 12; i++) setTime(ImStyle.mProgram[p].action[i], i, 0, 0);
        }
        descending(0, 0);
        for (int i = 0; i < 12; i++) ImStyle.mProgram[0].action[i].variation = (byte) (i % 2);
        setTime(ImStyle.mProgram[2].action[0], 1, 0, 0);      // program 2: actions 0 and 1 swapped
        setTime(ImStyle.mProgram[2].action[1], 0, 0, 0);
        ImStyle.mProgSel = 0;

        assertEquals(0, ImStyle.sort_all_PROGRAM_time(0));

        for (int i = 0; i < 12; i++) {
            assertEquals(ImStyle.mProgram[0].action[i].variation, ImStyle.mAdjust_slopes[i]);
        }
    }

    @Test
    public void sameTimeIsRefused() {
        // Action 7 now shares 11:00:00 with action 0. The check fails, the sort returns -1, and
        // the program is left unsorted.
        descending(1, 0);
        setTime(ImStyle.mProgram[1].action[7], 11, 0, 0);

        assertFalse(ImStyle.check_PROGRAM_time(1));
        assertEquals(-1, ImStyle.sort_PROGRAM_time(1, 0));
        assertEquals(11, ImStyle.mProgram[1].action[0].time.hour);
    }

    @Test
    public void sortAllStopsAtTheFirstBadProgram() {
        // Program 2's action 4 repeats action 0's 11:00:01. Program 0 gets sorted, program 2 is
        // refused, and program 3 is never reached, so it keeps hour 11 first.
        descending(0, 1);
        descending(2, 1);
        setTime(ImStyle.mProgram[2].action[4], 11, 0, 1);
        descending(3, 1);

        assertEquals(-1, ImStyle.sort_all_PROGRAM_time(0));

        assertEquals(0, ImStyle.mProgram[0].action[0].time.hour);
        assertEquals(11, ImStyle.mProgram[2].action[0].time.hour);
        assertEquals(11, ImStyle.mProgram[3].action[0].time.hour);
    }
}
