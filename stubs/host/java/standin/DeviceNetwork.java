// Stand-in for the WiFi LED controllers and the firmware upgrade server: a plain host-side
// simulation used by tests and the run launcher, not the real device firmware.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tw.com.lorratix.imosstyle.aes.AgAES;

/**
 * The device network as the app sees it: UDP discovery (port 1025), the root's TCP port 2001
 * with the whole tree behind it, EspTouch provisioning (UDP 7001) and the HTTP upgrade server.
 * Everything it does is printed as one line (see lines() and waitFor()).
 * httpPort 0 binds any free port (see httpPort()), a negative httpPort starts no HTTP server;
 * a null firmwareDir answers 404 to every request.
 */
public class DeviceNetwork {
    public static final int DISCOVERY_PORT = 1025;  // cWifi.DEVICE_FIND_UDP_PORT; answers go to +1
    public static final int TCP_PORT = 2001;        // cWifi.DEVICE_TCP_PORT
    public static final int ESPTOUCH_PORT = 7001;
    public static final int ESPTOUCH_REPLY_PORT = 18266;
    public static final byte[] ESPTOUCH_BSSID = { 0x18, (byte) 0xfe, 0x34, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3 };
    public static final String ESPTOUCH_BSSID_STR = "18:fe:34:a1:b2:c3";

    private final List<Node> nodes;
    private final File firmwareDir;
    private final int httpPortWanted;
    private final List<String> lines = new ArrayList<>();
    private volatile boolean running;
    private boolean started;
    private final List<Thread> threads = new ArrayList<>();
    private DatagramSocket udp;
    private DatagramSocket esp;
    private ServerSocket tcp;
    private volatile Socket phone;
    private HttpServer http;
    private String espLast;
    private long espLastTime;

    public DeviceNetwork(List<Node> nodes, File firmwareDir, int httpPort) {
        this.nodes = List.copyOf(nodes);
        this.firmwareDir = firmwareDir;
        this.httpPortWanted = httpPort;
        for (Node n : this.nodes) {
            if (nodes.stream().filter(o -> o.addr32 == n.addr32).count() > 1) {
                throw new IllegalArgumentException("duplicate address " + n);
            }
        }
    }

    /** Root "Root" at 1 with "Node-A" (0x11) and "Node-B" (0x12) under it. */
    public static List<Node> defaultNodes() {
        return new ArrayList<>(Arrays.asList(new Node("Root", 1, 0),
                new Node("Node-A", 0x11, 1), new Node("Node-B", 0x12, 1)));
    }

    public List<Node> nodes() {
        return nodes;
    }

    /** The node with this address, or null. */
    public Node node(int addr32) {
        for (Node n : nodes) {
            if (n.addr32 == addr32) {
                return n;
            }
        }
        return null;
    }

    /** The bound HTTP port, or -1 when no HTTP server runs. */
    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized void start() throws IOException {
        if (started) {
            throw new IllegalStateException("already started");
        }
        started = true;
        running = true;
        try {
            udp = new DatagramSocket(DISCOVERY_PORT);
            esp = new DatagramSocket(ESPTOUCH_PORT);
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(TCP_PORT));
            if (httpPortWanted >= 0) {
                http = HttpServer.create(new InetSocketAddress(httpPortWanted), 0);
                http.createContext("/", this::serve);
                http.start();
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
        spawn("standin-udp", this::discoveryLoop);
        spawn("standin-esptouch", this::espTouchLoop);
        spawn("standin-tcp", this::tcpLoop);
        print(String.format("LISTEN udp=%d tcp=%d esptouch=%d http=%d nodes=%s",
                DISCOVERY_PORT, TCP_PORT, ESPTOUCH_PORT, httpPort(), nodes));
    }

    /** Closes every socket and ends every thread; safe to call more than once. */
    public void stop() {
        List<Thread> ts;
        synchronized (this) {
            running = false;
            for (java.io.Closeable c : new java.io.Closeable[] { udp, esp, tcp, phone }) {
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (IOException e) {
                    // closing anyway
                }
            }
            if (http != null) {
                http.stop(0);
            }
            ts = new ArrayList<>(threads);
            threads.clear();
        }
        for (Thread t : ts) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void spawn(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    // ---- printed lines ----

    /** Records a line and writes it to System.out. */
    public void print(String line) {
        synchronized (lines) {
            lines.add(line);
            lines.notifyAll();
        }
        System.out.println(line);
    }

    /** A copy of every line printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public int lineCount() {
        synchronized (lines) {
            return lines.size();
        }
    }

    /**
     * The first line from line index from on (see lineCount()) in which regex is found
     * (Matcher.find); null after timeoutMs.
     */
    public String waitFor(String regex, int from, long timeoutMs) {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            int i = from;
            while (true) {
                for (; i < lines.size(); i++) {
                    if (p.matcher(lines.get(i)).find()) {
                        return lines.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    // ---- UDP discovery ----

    private void discoveryLoop() {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket pk = new DatagramPacket(buf, buf.length);
                udp.receive(pk);
                String msg = new String(pk.getData(), 0, pk.getLength(), StandardCharsets.ISO_8859_1);
                String from = pk.getAddress().getHostAddress();
                if (!msg.startsWith("[hello]")) {
                    print("UDP ignored from " + from + ": " + msg);
                    continue;
                }
                String ans = "[root][" + localAddressFor(pk.getAddress()).getHostAddress() + "]";
                byte[] b = ans.getBytes(StandardCharsets.ISO_8859_1);
                udp.send(new DatagramPacket(b, b.length, pk.getAddress(), DISCOVERY_PORT + 1));
                print("UDP hello from " + from + " -> " + ans);
            } catch (IOException e) {
                if (running) {
                    print("UDP error " + e);
                }
            }
        }
    }

    /** The local address the kernel would use to reach peer (no packet is sent). */
    static InetAddress localAddressFor(InetAddress peer) {
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(peer, DISCOVERY_PORT);
            InetAddress a = s.getLocalAddress();
            if (a instanceof Inet4Address && !a.isAnyLocalAddress()) {
                return a;
            }
        } catch (IOException e) {
            // fall back to loopback
        }
        return InetAddress.getLoopbackAddress();
    }

    // ---- TCP: the root and the tree behind it ----

    private void tcpLoop() {
        while (running) {
            Socket s;
            try {
                s = tcp.accept();
            } catch (IOException e) {
                if (running) {
                    print("TCP error " + e);
                }
                continue;
            }
            String why = "";
            try (Socket c = s) {
                phone = c;
                c.setTcpNoDelay(true);
                print("TCP connect from " + c.getInetAddress().getHostAddress() + ":" + c.getPort());
                new TreeSession(this, c).run();
            } catch (IOException e) {
                why = " (" + e.getMessage() + ")";
            }
            phone = null;
            if (running) {
                print("TCP closed" + why);
            }
        }
    }

    // ---- EspTouch provisioning ----

    private void espTouchLoop() {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket pk = new DatagramPacket(buf, buf.length);
                esp.receive(pk);
                byte[] d = Arrays.copyOf(pk.getData(), pk.getLength());
                String[] f = parseEspTouch(d);
                if (f == null) {
                    print("ESPTOUCH bad datagram len=" + d.length + " data=" + TreeSession.hex(d));
                    continue;
                }
                InetAddress ip = localAddressFor(pk.getAddress());
                String key = String.join("\n", f);
                long now = System.currentTimeMillis();
                if (!key.equals(espLast) || now - espLastTime > 3000) {
                    print(String.format("ESPTOUCH ssid=%s bssid=%s password=%s hidden=%s -> %s %s",
                            f[0], f[1], f[2], f[3], ESPTOUCH_BSSID_STR, ip.getHostAddress()));
                }
                espLast = key;
                espLastTime = now;
                byte[] ans = Arrays.copyOf(ESPTOUCH_BSSID, 10);
                System.arraycopy(ip.getAddress(), 0, ans, 6, 4);
                esp.send(new DatagramPacket(ans, ans.length, pk.getAddress(), ESPTOUCH_REPLY_PORT));
            } catch (IOException e) {
                if (running) {
                    print("ESPTOUCH error " + e);
                }
            }
        }
    }

    /** {ssid, bssid, decoded password, hidden} or null when malformed. */
    static String[] parseEspTouch(byte[] d) {
        try {
            int o = 0;
            int n = d[o++] & 0xff;
            String ssid = new String(d, o, n, StandardCharsets.UTF_8);
            o += n;
            n = d[o++] & 0xff;
            String bssid = new String(d, o, n, StandardCharsets.US_ASCII);
            o += n;
            n = d[o++] & 0xff;
            byte[] pwd = Arrays.copyOfRange(d, o, o + n);
            o += n;
            int hidden = d[o++] & 0xff;
            if (o != d.length || n % 2 != 0) {
                return null;
            }
            byte[] enc = new byte[n / 2];
            for (int m = 0; m < enc.length; m++) {
                int hi = pwd[2 * m] - 0x30;
                int lo = pwd[2 * m + 1] - 0x30;
                if (hi < 0 || hi > 15 || lo < 0 || lo > 15) {
                    return null;
                }
                enc[m] = (byte) (hi << 4 | lo);
            }
            byte[] plain = new AgAES(AgAES.aes_key[2]).Decrypt(enc);
            int len = plain.length;
            while (len > 0 && plain[len - 1] == 0) {
                len--;
            }
            return new String[] { ssid, bssid, new String(plain, 0, len, StandardCharsets.UTF_8),
                    Integer.toString(hidden) };
        } catch (ArrayIndexOutOfBoundsException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    // ---- HTTP upgrade server ----

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        File f = firmwareDir == null ? null : new File(firmwareDir, name);
        boolean ok = f != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\")
                && !name.startsWith(".") && f.isFile();
        String method = ex.getRequestMethod();
        if (!ok) {
            ex.sendResponseHeaders(404, -1);
            print("HTTP " + method + " /" + name + " 404");
        } else {
            byte[] body = Files.readAllBytes(f.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            boolean head = method.equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(body);
                }
            }
            print("HTTP " + method + " /" + name + " 200 " + body.length);
        }
        ex.close();
    }

    // ---- command line ----

    /** Options: --node ALIAS:ADDR:PARENT (repeatable, hex 0x.. or decimal), --fw-dir DIR, --http-port N. */
    public static void main(String[] args) throws Exception {
        List<Node> nodes = new ArrayList<>();
        File fw = null;
        int port = 8080;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            if (v == null) {
                throw new IllegalArgumentException("missing value for " + a);
            }
            i++;
            switch (a) {
            case "--node":
                String[] p = v.split(":");
                if (p.length != 3) {
                    throw new IllegalArgumentException("--node ALIAS:ADDR:PARENT, got " + v);
                }
                nodes.add(new Node(p[0], Long.decode(p[1]).intValue(), Long.decode(p[2]).intValue()));
                break;
            case "--fw-dir": fw = new File(v); break;
            case "--http-port": port = Integer.parseInt(v); break;
            default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        DeviceNetwork net = new DeviceNetwork(nodes.isEmpty() ? defaultNodes() : nodes, fw, port);
        Runtime.getRuntime().addShutdownHook(new Thread(net::stop));
        net.start();
        Thread.currentThread().join();
    }
}
