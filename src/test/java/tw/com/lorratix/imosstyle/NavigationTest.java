package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the title tabs switch pages, and each page shows again what it was left with. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends LinkedApp {

    /**
     * The tabs' x positions in page units, in the same order as PAGES.
     */
    private static final int[] TAB_X = { 68, 206, 342, 474 };
    private static final Class<?>[] PAGES = {
        ActivityInstant.class, ActivityLight.class, ActivityProgram.class, ActivityWifi.class };

    private Activity page;

    private void go(int tab) {
        Host.tap(page, TAB_X[tab], 20);
        page = follow(page);
        assertEquals(PAGES[tab], page.getClass());
    }

    @Test
    public void tabsOpenEveryPageFromEveryOtherAndPagesKeepTheirState() {
        page = connect();
        Host.tap(page, 268, 348);                  // Instant: LED group 2
        Host.swipe(page, 60, 738, 480, 738);       // second channel up
        go(1);
        Host.tap(page, 335, 530);                  // Light: cloud sub page
        go(2);
        Host.tap(page, 270, 120);                  // Program: first action
        Host.tap(page, 335, 633);                  // channel sub page

        // every tab from every other page: P>W>I>P>L>W>P>I>W>L>I>L
        for (int tab : new int[] { 3, 0, 2, 1, 3, 2, 0, 3, 1, 0, 1 }) {
            go(tab);
        }
        // The Light page still shows the state it was left with before the loop.
        assertEquals(View.VISIBLE, page.findViewById(R.id.seek_bar).getVisibility());
        go(2);
        // The Program page still shows its channel sub page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.seek_bar0).getVisibility());
        go(0);
        int from = net.lineCount();
        // The mask and channels are the group 2 and second channel chosen before the loop.
        assertNotNull(Host.await(net, "^INSTANT_SHOW dst=0x00000001 type=0 mask=0x02 addr=0x00000001 ch=0,1023,0", from, 3000));
    }
}
