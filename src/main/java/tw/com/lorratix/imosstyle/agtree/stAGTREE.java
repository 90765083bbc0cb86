/*
 * Represents a tree node as three flag bytes, a 32-bit pCon word, an embedded stAGTREE_INFO record
 * and four pad bytes, which Build writes as 55 bytes. The byte-array constructors create node_info
 * by reading the nested record at the cursor, while the no-argument constructor creates an empty
 * one.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE {
    public byte valid;
    public byte from_type;
    public byte port_FROM_UP;
    public int pCon;
    public stAGTREE_INFO node_info;
    public byte[] pad = new byte[4];

    /**
     * 3 flag bytes + pCon (4) + the 44-byte info record + 4 pad bytes = 55.
     */
    public static final int SIZE = 3+4+stAGTREE_INFO.SIZE+4;

    public stAGTREE() {
        node_info = new stAGTREE_INFO();
    }
    public stAGTREE(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE(offset, dat_in);
    }
    public stAGTREE(int[] offset,byte[] dat_in) {
        __stAGTREE(offset, dat_in);
    }
    private void __stAGTREE(int[] offset, byte[] dat_in) {
        this.node_info = new stAGTREE_INFO(offset, dat_in);
    }
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u8  (valid          , offset + ts, dat);
        ts+=stSOUT.u8  (from_type      , offset + ts, dat);
        ts+=stSOUT.u8  (port_FROM_UP   , offset + ts, dat);
        ts+=stSOUT.u32 (pCon           , offset + ts, dat);
        ts+=node_info.Build(offset + ts, dat);
        ts+=stSOUT.bytes(pad, pad.length, offset + ts, dat);
        assert (ts==SIZE);
        return ts;
    }
}
