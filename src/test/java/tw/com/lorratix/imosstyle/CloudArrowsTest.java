/*
 * Links the app to ten devices and drives the cloud sub page's arrows. With eight balls on screen,
 * the first device shown can move from 0 up to 10 − 8 = 2.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.Node;

/** J7 with more devices than the eight sequence balls: the arrows scroll them. */
@RunWith(RobolectricTestRunner.class)
public class CloudArrowsTest extends LinkedApp {

    @Override
    protected List<Node> nodes() {
        // Ten nodes in all, which the test expects to become ten devices.
        return Arrays.asList(new Node("Root", 1, 0),
                new Node("A", 0x11, 1), new Node("B", 0x12, 1), new Node("C", 0x13, 1), new Node("D", 0x14, 1),
                new Node("A1", 0x21, 0x11), new Node("A2", 0x22, 0x11), new Node("A3", 0x23, 0x11),
                new Node("A4", 0x24, 0x11), new Node("B1", 0x25, 0x12));
    }

    @Test
    public void arrowsScrollTheSequenceBalls() {
        Activity page = connect();
        assertEquals(10, ImStyle.mDevTotal);
        Host.tap(page, 206, 20);
        page = follow(page);
        Host.tap(page, 335, 530);                  // cloud sub page

        // The third tap is past the limit and must leave the start at 2.
        for (int i = 0; i < 3; i++) Host.tap(page, 507, 411);     // right arrow, stops at 2
        assertEquals(2, ImStyle.mCloudNumStart);
        // With the start at 2, the eighth ball shows device index 2 + 7 = 9, the tenth device, and
        // the first device's cloud_seq takes that index.
        Host.tap(page, 459, 411);                  // last ball shown: device 10
        assertEquals(9, ImStyle.mDev[0].cloud_seq);
        Host.tap(page, 34, 411);                   // left arrow
        // One left tap moves the start back by one, from 2 to 1.
        assertEquals(1, ImStyle.mCloudNumStart);
    }
}
