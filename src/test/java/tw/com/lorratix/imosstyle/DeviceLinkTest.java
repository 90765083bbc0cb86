/*
 * Starts the app against the device network in net, which logs each message it handles as a line.
 * The tests check discovery, the tree report, the settings read and the TCP client's reconnects.
 * Waits go through Host, so the app's threads and main-looper timers keep running while a test
 * polls. net.waitFor looks for a matching log line from a given index within a time limit.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import standin.DeviceNetwork;
import standin.Node;
import tw.com.lorratix.imosstyle.agtree.AgtreeProc;
import tw.com.lorratix.imosstyle.agtree.stAGT;
import tw.com.lorratix.imosstyle.agtree.stTREE_REPORT__param;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.wifi.cWifi;

/** J1 (start and discovery) and J2 (tree report and settings) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest extends LinkedApp {

    /**
     * True only when exactly count devices are known and every one of them has its load flag set.
     */
    private boolean settingsRead(int count) {
        if (ImStyle.mDevTotal != count) return false;
        for (int m = 0; m < count; m++) {
            if (ImStyle.mDev[m].mLoadFromDev == 0) return false;
        }
        return true;
    }

    @Test
    public void welcomeFindsRootConnectsAndOpensInstantPage() throws Exception {
        Intent next = startApp();

        assertNotNull(next);
        assertEquals(ActivityInstant.class.getName(), next.getComponent().getClassName());
        // The welcome page must finish itself once the Instant page has been started.
        assertTrue(welcome.get().isFinishing());
        // Discovery must reach the loopback address by UDP before the TCP connect is logged.
        assertNotNull(net.waitFor("^UDP hello from 127.0.0.1", 0, 1000));
        assertNotNull(net.waitFor("^TCP connect", 0, 5000));
    }

    @Test
    public void treeReportFillsDevicesWithTheirStoredSettings() throws Exception {
        startApp();

        // Allows up to 15 s for three devices to load their settings; the app's GET_INFO_RET reply
        // must then carry the phone model as alias.
        assertTrue(Host.until(() -> settingsRead(3), 15000));
        assertNotNull(net.waitFor("^GET_INFO_RET addr=0x00000109 name=phone alias=" + Build.MODEL, 0, 1000));
        assertEquals(3, ImStyle.mDeviceNodesCnt);
        for (int m = 0; m < 3; m++) {
            Node node = net.nodes().get(m);
            assertEquals(node.addr32, ImStyle.mDeviceNodes[m].addr32);
            assertEquals(node.alias, ImStyle.mDev[m].mNameStr);
            // Each device's 896-byte record must rebuild byte for byte into what its node holds,
            // which checks the parser and Build together.
            assertArrayEquals(node.settings().getBytes(), ImStyle.mDev[m].getBytes());
        }
    }

    @Test
    public void settingsWithWrongSignatureAreRefused() throws Exception {
        // Spoils the first signature byte of node 0x12 before the app starts.
        Node nodeB = net.node(0x12);
        stIM_DEV bad = nodeB.settings();
        bad.signature[0] = 'X';
        nodeB.setSettings(bad);

        startApp();

        assertTrue(Host.until(() -> ImStyle.mDevTotal == 3, 15000));
        assertNotNull(net.waitFor("^SETTING_RD 0x00000012", 0, 1000));
        // Extra time after the read request, so that a late acceptance of the bad record would
        // show.
        Host.pass(500);
        // Index 2 is expected to hold node 0x12: it stays unloaded and gets no name, while index 1
        // still loads.
        assertEquals(1, ImStyle.mDev[1].mLoadFromDev);
        assertEquals(0, ImStyle.mDev[2].mLoadFromDev);
        assertFalse("Node-B".equals(ImStyle.mDev[2].mNameStr));
    }

    @Test
    public void framesWithBadChecksumOrLengthAreDropped() {
        stTREE_REPORT__param report = new stTREE_REPORT__param();
        report.qty = 1;
        byte[] payload = new byte[stTREE_REPORT__param.DAT_OFFSET];
        report.Build(0, payload);
        stAGT frame = new stAGT();
        frame.header = 47957;
        frame.cmd16 = 21526;
        frame.len16 = payload.length;
        frame.set_data(payload, payload.length);
        int len = frame.get_total_len();
        // received into a buffer as large as TcpClientIlm's
        byte[] good = Arrays.copyOf(frame.get_cmd_data(), 2048);
        // The complement differs from the checksum byte, so a parser that read past len would see
        // a different value.
        good[len] = (byte) ~good[len - 1];          // a byte left from an earlier read
        stAGT parsed = new stAGT(good, len);
        // The checksum must come from index len − 1, not from the stale byte after it.
        assertEquals(good[len - 1], parsed.cs);

        AgtreeProc proc = new AgtreeProc();
        byte[] badSum = good.clone();
        // A single changed checksum byte must make the frame be dropped.
        badSum[len - 1]++;
        proc.recv(badSum, len);
        assertEquals(0, proc.data_tree_report_ret);
        // A length five bytes short must also make the frame be dropped, leaving the report flag
        // at 0.
        proc.recv(good, len - 5);
        assertEquals(0, proc.data_tree_report_ret);

        // Only the intact frame at its full length sets the flag and the report's count.
        proc.recv(good, len);
        assertEquals(1, proc.data_tree_report_ret);
        assertEquals(1, proc.tree_report.qty);
    }

    @Test
    public void treeReportTimeoutReconnects() throws Exception {
        // Stops the device network so port 2001 is free for a listener that accepts connections
        // and never replies.
        net.stop();
        try (ServerSocket root = new ServerSocket(2001)) {      // a root that answers nothing
            // Each accept waits at most 10 s, so the test fails with a timeout if the client never
            // reconnects.
            root.setSoTimeout(10000);
            new ImStyle(RuntimeEnvironment.getApplication());
            new cWifi(RuntimeEnvironment.getApplication());
            cWifi.GetWifi();
            // Builds ImStyle and cWifi, then connects the TCP client straight to the silent
            // listener.
            cWifi.mTcpClient.init("127.0.0.1", 2001);
            // A second connection can only come from the client giving up on the first one.
            try (Socket first = root.accept(); Socket second = root.accept()) {
                assertTrue(second.isConnected());
            }
        }
    }

    @Test(expected = SocketTimeoutException.class)
    public void closedWhileWaitingToReconnectStaysClosed() throws Exception {
        net.stop();                                 // no root: each connect fails, then a pause
        new ImStyle(RuntimeEnvironment.getApplication());
        new cWifi(RuntimeEnvironment.getApplication());
        cWifi.GetWifi();
        cWifi.mTcpClient.init("127.0.0.1", 2001);
        // Gives the client time to fail its first connect and enter its pause.
        Thread.sleep(200);
        // Closing during the pause must stop any further connect attempt.
        cWifi.mTcpClient.close();

        try (ServerSocket root = new ServerSocket(2001)) {
            // If no connection arrives within 2 s, accept throws the SocketTimeoutException the
            // test expects.
            root.setSoTimeout(2000);
            root.accept().close();
        }
    }
}
