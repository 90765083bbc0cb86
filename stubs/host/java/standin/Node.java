// Stand-in for the WiFi LED controllers and the firmware upgrade server: a plain host-side
// simulation used by tests and the run launcher, not the real device firmware.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.style.stIM_default;

/**
 * One simulated controller: its alias (at most 8 bytes, as the app shows 8), its tree address,
 * the address of its parent (0 for the root) and the settings it stores (an stIM_DEV).
 */
public class Node {
    public static final String SIGNATURE = "012345678901234";

    public final String alias;
    public final int addr32;
    public final int parent;
    private stIM_DEV settings;

    public Node(String alias, int addr32, int parent) {
        byte[] a = alias.getBytes(StandardCharsets.UTF_8);
        if (a.length == 0 || a.length > 8) {
            throw new IllegalArgumentException("alias must be 1..8 bytes: " + alias);
        }
        this.alias = alias;
        this.addr32 = addr32;
        this.parent = parent;
        stIM_DEV dev = new stIM_DEV(stIM_default.devC1);
        dev.signature = Arrays.copyOf(SIGNATURE.getBytes(StandardCharsets.US_ASCII), 16);
        dev.name = Arrays.copyOf(a, 32);
        dev.addr = (byte) addr32;
        dev.mNameStr = alias;
        this.settings = dev;
    }

    /** A copy of the settings this node stores now. */
    public synchronized stIM_DEV settings() {
        return new stIM_DEV(settings);
    }

    /** Replaces the stored settings (a copy of dev is kept). */
    public synchronized void setSettings(stIM_DEV dev) {
        settings = new stIM_DEV(dev);
    }

    /** The 16-byte alias field of stADDR_ALIAS. */
    byte[] aliasField() {
        return Arrays.copyOf(alias.getBytes(StandardCharsets.UTF_8), 16);
    }

    @Override
    public String toString() {
        return String.format("%s 0x%08X parent=0x%08X", alias, addr32, parent);
    }
}
