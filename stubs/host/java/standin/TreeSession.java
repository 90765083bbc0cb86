// Stand-in for the WiFi LED controllers and the firmware upgrade server: a plain host-side
// simulation used by tests and the run launcher, not the real device firmware.
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.lorratix.imosstyle.aes.AgAES;
import tw.com.lorratix.imosstyle.agtree.stADDR_ALIAS;
import tw.com.lorratix.imosstyle.agtree.stAGT;
import tw.com.lorratix.imosstyle.agtree.stAGTCMD_SYS_INSTANT_SHOW__param;
import tw.com.lorratix.imosstyle.agtree.stAGTCMD_SYS_QUICK_PLAY__param;
import tw.com.lorratix.imosstyle.agtree.stAGTREE_INFO;
import tw.com.lorratix.imosstyle.agtree.stAGTREE_SET_INFO;
import tw.com.lorratix.imosstyle.agtree.stTREE_REPORT__param;
import tw.com.lorratix.imosstyle.style.cIM;
import tw.com.lorratix.imosstyle.style.stIM_ACTION;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.util.agUtil;

/**
 * One phone connection to the root's TCP port: frames the byte stream into stAGT frames and
 * answers them on behalf of the node each frame is addressed to.
 */
class TreeSession {
    static final int HEADER = 47957;
    static final int MAX_PAYLOAD = 1024;    // the app rejects len16 >= 1025
    static final int FRAME_GAP_MS = 40;     // the app reads one frame per socket read
    static final int GET_INFO_ADDR = 0x10;  // stAGTREE_SET_INFO.addr32 sent on connect

    private final DeviceNetwork net;
    private final Socket sock;
    private final OutputStream out;
    private long lastWrite;
    private int phoneAddr = 0;              // src32 of the phone's frames until GET_INFO_RET
    private boolean phoneKnown = false;

    TreeSession(DeviceNetwork net, Socket sock) throws IOException {
        this.net = net;
        this.sock = sock;
        this.out = sock.getOutputStream();
    }

    void run() throws IOException {
        DataInputStream in = new DataInputStream(sock.getInputStream());
        stAGTREE_SET_INFO set = new stAGTREE_SET_INFO();
        set.addr32 = GET_INFO_ADDR;
        byte[] sp = new byte[stAGTREE_SET_INFO.DAT_OFFSET];
        set.Build(0, sp);
        send(1, 20738, sp);
        net.print(String.format("GET_INFO -> phone set_addr=0x%08X", set.addr32));
        try {
            while (true) {
                byte[] frame = readFrame(in);
                stAGT agt = new stAGT(frame, frame.length);
                byte want = agt.CalcCheckSum8(0, frame, frame.length - 1);
                if (frame[frame.length - 1] != want) {
                    net.print(String.format("BAD_FRAME checksum cmd=0x%04X got=0x%02X want=0x%02X",
                            agt.cmd16, frame[frame.length - 1] & 0xff, want & 0xff));
                    continue;
                }
                try {
                    handle(agt, Arrays.copyOf(agt.dat, agt.len16));
                } catch (RuntimeException e) {
                    net.print(String.format("ERROR cmd=0x%04X %s", agt.cmd16, e));
                }
            }
        } catch (EOFException e) {
            // phone closed the connection
        }
    }

    /** Reads one frame; skips bytes until a plausible header (magic and length) is found. */
    private byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[stAGT.DAT_OFFSET];
        in.readFully(head);
        int skipped = 0;
        while (u16(head, 0) != HEADER || u16(head, 18) > MAX_PAYLOAD) {
            System.arraycopy(head, 1, head, 0, head.length - 1);
            head[head.length - 1] = in.readByte();
            skipped++;
        }
        if (skipped > 0) {
            net.print("BAD_FRAME skipped " + skipped + " bytes to the next header");
        }
        byte[] frame = Arrays.copyOf(head, head.length + u16(head, 18) + 1);
        in.readFully(frame, head.length, frame.length - head.length);
        return frame;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    /** One frame per write, flushed, at least FRAME_GAP_MS after the previous one. */
    private synchronized void send(int src32, int cmd16, byte[] payload) throws IOException {
        stAGT agt = new stAGT();
        agt.header = HEADER;
        agt.version = 1;
        agt.src32 = src32;
        agt.dst32 = phoneAddr;
        agt.cmd16 = cmd16;
        agt.len16 = payload == null ? 0 : payload.length;
        agt.set_data(payload, agt.len16);
        long wait = lastWrite + FRAME_GAP_MS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted");
            }
        }
        out.write(agt.get_cmd_data());
        out.flush();
        lastWrite = System.currentTimeMillis();
    }

    private void handle(stAGT agt, byte[] p) throws IOException {
        int cmd = agt.cmd16;
        int dst = agt.dst32;
        if (!phoneKnown) {
            phoneAddr = agt.src32;
        }
        if (cmd == 20739) {     // GET_INFO_RET: the phone's own info
            if (p.length < stAGTREE_INFO.SIZE) {
                net.print("GET_INFO_RET bad length " + p.length);
                return;
            }
            stAGTREE_INFO info = new stAGTREE_INFO(p);
            phoneAddr = info.addr32;
            phoneKnown = true;
            net.print(String.format("GET_INFO_RET addr=0x%08X name=%s alias=%s",
                    info.addr32, cstr(info.name), cstr(info.alias)));
            return;
        }
        Node node = net.node(dst);
        boolean answers = cmd == 21525 || cmd == 21516 || cmd == 21515;
        if (node == null && (dst != 0 || answers)) {
            net.print(String.format("UNKNOWN_DST dst=0x%08X cmd=0x%04X len=%d (dropped)",
                    dst, cmd, p.length));
            return;
        }
        switch (cmd) {
        case 21525: treeReport(node); break;
        case 21516: settingRead(node); break;
        case 21515: settingWrite(node, p); break;
        case 20740: net.print(String.format("ECHO dst=0x%08X", dst)); break;
        case 0x5105: instantShow("INSTANT_SHOW", dst, p); break;
        case 0x020F: instantShow("INSTANT_SHOW_DEV", dst, p); break;
        case 0x5109: net.print(String.format("INSTANT_SHOW_DIS_ARM dst=0x%08X", dst)); break;
        case 0x510A: quickPlay("QUICK_PLAY", dst, p); break;
        case 0x0211: quickPlay("QUICK_PLAY_DEV", dst, p); break;
        case 518: net.print(String.format("CLOUD dst=0x%08X data=%s", dst, hex(p))); break;
        case 21765: net.print(String.format("LED_PULSE dst=0x%08X data=%s", dst, hex(p))); break;
        default:
            net.print(String.format("CMD 0x%04X dst=0x%08X len=%d", cmd, dst, p.length));
        }
    }

    private void treeReport(Node node) throws IOException {
        List<Node> kids = new ArrayList<>();
        for (Node n : net.nodes()) {
            if (n.parent == node.addr32 && n != node && kids.size() < 4) {
                kids.add(n);
            }
        }
        stTREE_REPORT__param r = new stTREE_REPORT__param();
        r.qty = (byte) kids.size();
        r.node_sta_mac = mac(node.addr32);
        fill(r.node, node);
        StringBuilder sb = new StringBuilder();
        for (int m = 0; m < kids.size(); m++) {
            fill(r.sub[m], kids.get(m));
            sb.append(m == 0 ? ": " : ", ").append(String.format("0x%08X %s",
                    kids.get(m).addr32, kids.get(m).alias));
        }
        byte[] buf = new byte[stTREE_REPORT__param.DAT_OFFSET];
        r.Build(0, buf);
        send(node.addr32, 21526, buf);
        net.print(String.format("TREE_REPORT 0x%08X -> %d sub-nodes%s", node.addr32, kids.size(), sb));
    }

    private static void fill(stADDR_ALIAS a, Node n) {
        a.addr32 = n.addr32;
        a.alias = n.aliasField();
    }

    /** A station MAC made from the address: 18:FE:34 then its low three bytes. */
    static byte[] mac(int addr32) {
        return new byte[] { 0x18, (byte) 0xFE, 0x34,
                (byte) (addr32 >> 16), (byte) (addr32 >> 8), (byte) addr32 };
    }

    private void settingRead(Node node) throws IOException {
        stIM_DEV dev = node.settings();
        byte[] enc = new AgAES(AgAES.aes_key[1]).Encrypt(dev.getBytes());
        send(node.addr32, 21517, enc);
        net.print(String.format("SETTING_RD 0x%08X -> %d bytes name=%s", node.addr32, enc.length,
                cstr(dev.name)));
    }

    private void settingWrite(Node node, byte[] p) throws IOException {
        if (p.length != stIM_DEV.DAT_OFFSET) {
            net.print(String.format("SETTING_WR 0x%08X bad length %d -> NACK", node.addr32, p.length));
            send(node.addr32, 21533, null);
            return;
        }
        stIM_DEV dev = new stIM_DEV(new AgAES(AgAES.aes_key[1]).Decrypt(p));
        if (!agUtil.equal(dev.signature, Node.SIGNATURE.length(), Node.SIGNATURE)) {
            net.print(String.format("SETTING_WR 0x%08X bad signature %s -> NACK", node.addr32,
                    hex(Arrays.copyOf(dev.signature, 15))));
            send(node.addr32, 21533, null);
            return;
        }
        node.setSettings(dev);
        StringBuilder lp = new StringBuilder();
        for (int m = 0; m < dev.led_program.length; m++) {
            lp.append(m == 0 ? "" : ",").append(dev.led_program[m] & 0xff);
        }
        net.print(String.format("SETTING_WR 0x%08X stored name=%s led_program=%s cloud_seq=%d "
                + "cloud_dir=%s lighten_freq=%d cloud_group=%d", node.addr32, cstr(dev.name), lp,
                dev.cloud_seq & 0xff, cIM.name_IM_CLOUD_DIR(dev.cloud_dir & 0xff),
                dev.lighten_freq, dev.cloud_group));
        for (int k = 0; k < stIM_DEV.PROGRAM_NUM; k++) {
            StringBuilder sb = new StringBuilder();
            for (stIM_ACTION a : dev.program[k].action) {
                sb.append(sb.length() == 0 ? "" : " | ").append(String.format(
                        "%02d:%02d:%02d %d,%d,%d %s", a.time.hour, a.time.min, a.time.sec,
                        a.cha & 0xff, a.chb & 0xff, a.chc & 0xff,
                        cIM.name_SLOPE(a.variation & 0xff)));
            }
            net.print(String.format("PROGRAM 0x%08X P%d %s", node.addr32, k + 1, sb));
        }
        send(node.addr32, 21529, null);
    }

    private void instantShow(String key, int dst, byte[] p) {
        stAGTCMD_SYS_INSTANT_SHOW__param s = new stAGTCMD_SYS_INSTANT_SHOW__param(
                pad(p, stAGTCMD_SYS_INSTANT_SHOW__param.DAT_OFFSET));
        net.print(String.format("%s dst=0x%08X type=%d mask=0x%02X addr=0x%08X ch=%d,%d,%d",
                key, dst, s.type, s.mask, s.addr32, s.cha, s.chb, s.chc));
    }

    private void quickPlay(String key, int dst, byte[] p) {
        stAGTCMD_SYS_QUICK_PLAY__param q = new stAGTCMD_SYS_QUICK_PLAY__param(
                pad(p, stAGTCMD_SYS_QUICK_PLAY__param.DAT_OFFSET));
        int n = q.type == 0 ? 3 : q.chv.length;
        StringBuilder ch = new StringBuilder();
        for (int m = 0; m < n; m++) {
            ch.append(m == 0 ? "" : ",").append(q.chv[m]);
        }
        net.print(String.format("%s dst=0x%08X type=%d pid=%d aid=%d addr=0x%08X ch=%s",
                key, dst, q.type & 0xff, q.pid & 0xff, q.aid & 0xff, q.addr32, ch));
    }

    private static byte[] pad(byte[] p, int n) {
        return p.length >= n ? p : Arrays.copyOf(p, n);
    }

    static String hex(byte[] p) {
        StringBuilder sb = new StringBuilder();
        for (byte b : p) {
            sb.append(sb.length() == 0 ? "" : ",").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Bytes up to the first zero, as UTF-8. */
    static String cstr(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }
}
