// Small stand-in for the EspTouch task, written for this project: it broadcasts
// the WiFi credentials in one UDP datagram (resent every 500 ms) and collects the
// 10-byte answers (6 BSSID bytes + 4 IPv4 bytes) that devices send back.
package tw.com.lorratix.imosstyle.esp_touch.task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EsptouchTask {
    public static boolean DEBUG = false;
    public static String TARGET_HOST = "255.255.255.255";
    public static int TARGET_PORT = 7001;
    public static int LISTEN_PORT = 18266;
    public static int TIMEOUT_MS = 20000;

    private static final int RESEND_MS = 500;

    private final byte[] mRequest;
    private EsptouchListener mListener;
    private DatagramSocket mSocket;
    private boolean mInterrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
            Context context) {
        // The fields go length-prefixed into the bytes of one datagram. The real EspTouch task
        // instead encodes SSID, BSSID and password in the lengths of many broadcast packets, so a
        // real device does not read this request.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putField(out, apSsid == null ? null : apSsid.getBytes(StandardCharsets.UTF_8));
        putField(out, apBssid == null ? null : apBssid.getBytes(StandardCharsets.US_ASCII));
        putField(out, apPassword == null ? null : apPassword.getBytes(StandardCharsets.US_ASCII));
        out.write(isSsidHidden ? 1 : 0);
        mRequest = out.toByteArray();
    }

    // One length byte, then the bytes (at most 255 fit).
    private static void putField(ByteArrayOutputStream out, byte[] b) {
        int len = b == null ? 0 : Math.min(b.length, 255);
        out.write(len);
        if (len > 0) {
            out.write(b, 0, len);
        }
    }

    public void setEsptouchListener(EsptouchListener listener) {
        mListener = listener;
    }

    /** Stops a running (or not yet started) executeForResults; safe from any thread. */
    public synchronized void interrupt() {
        mInterrupted = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private synchronized boolean isInterrupted() {
        return mInterrupted;
    }

    /**
     * Blocks until expectTaskResultCount distinct devices answered, the timeout
     * passed or interrupt() was called. A count of 0 or less waits for the timeout.
     */
    public List<EsptouchResult> executeForResults(int expectTaskResultCount) {
        Map<String, EsptouchResult> found = new LinkedHashMap<>();
        DatagramSocket socket = null;
        try {
            synchronized (this) {
                if (mInterrupted) {
                    return cancelled();
                }
                socket = new DatagramSocket(null);
                mSocket = socket;
            }
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(LISTEN_PORT));
            DatagramPacket request = new DatagramPacket(mRequest, mRequest.length,
                    InetAddress.getByName(TARGET_HOST), TARGET_PORT);
            byte[] buf = new byte[64];
            long now = System.currentTimeMillis();
            long deadline = now + TIMEOUT_MS;
            long nextSend = now;
            while (now < deadline && !isInterrupted()
                    && (expectTaskResultCount <= 0 || found.size() < expectTaskResultCount)) {
                if (now >= nextSend) {
                    socket.send(request);
                    nextSend = now + RESEND_MS;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(deadline, nextSend) - now));
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(answer);
                    addAnswer(answer, found);
                } catch (SocketTimeoutException e) {
                    // time to resend or to give up
                }
                now = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // a closed socket here means interrupt(); anything else ends the run
            if (DEBUG) {
                System.out.println("EsptouchTask: " + e);
            }
        } finally {
            synchronized (this) {
                if (socket != null) {
                    socket.close();
                }
                mSocket = null;
            }
        }
        if (isInterrupted()) {
            return cancelled();
        }
        if (found.isEmpty()) {
            List<EsptouchResult> failed = new ArrayList<>();
            failed.add(new EsptouchResult(false, false, null, null));
            return failed;
        }
        return new ArrayList<>(found.values());
    }

    private void addAnswer(DatagramPacket answer, Map<String, EsptouchResult> found)
            throws Exception {
        // Only 10-byte answers count in this stub. The real task expects 11 bytes, with a leading
        // check byte before the BSSID and the IPv4 address.
        if (answer.getLength() != 10) {
            return;
        }
        byte[] data = answer.getData();
        int off = answer.getOffset();
        StringBuilder bssid = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            bssid.append(String.format("%02x", data[off + i] & 0xff));
        }
        String key = bssid.toString();
        if (found.containsKey(key)) {
            return;
        }
        InetAddress ip = InetAddress.getByAddress(Arrays.copyOfRange(data, off + 6, off + 10));
        EsptouchResult result = new EsptouchResult(true, false, key, ip);
        found.put(key, result);
        if (mListener != null) {
            mListener.onEsptouchResultAdded(result);
        }
    }

    private static List<EsptouchResult> cancelled() {
        List<EsptouchResult> list = new ArrayList<>();
        list.add(new EsptouchResult(false, true, null, null));
        return list;
    }
}
