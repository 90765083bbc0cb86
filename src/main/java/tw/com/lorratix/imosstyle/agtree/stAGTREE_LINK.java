/*
 * Holds one link entry: a 32-bit next word, a 32-bit address and a 16-byte alias, read and written
 * in that order as a 24-byte block. The constructors parse at a cursor, and Build writes at a
 * given offset and returns 24.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE_LINK {
    public int next;
    public int addr32;
    public byte[] alias = new byte[16];
    
    public static final int DAT_OFFSET = (4+4+16);
    
    public stAGTREE_LINK() {
    }
    public stAGTREE_LINK(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE_LINK(offset, dat_in);
    }
    public stAGTREE_LINK(int[] offset,byte[] dat_in) {
        __stAGTREE_LINK(offset, dat_in);
    }
    /**
     * Reads next before addr32 to match Build; because both are plain 32-bit words, swapping the
     * order on one side would swap their values without any error.
     */
    private void __stAGTREE_LINK(int[] offset, byte[] dat_in) {
        this.next       = stSIN.u32  (offset, dat_in);
        this.addr32     = stSIN.u32  (offset, dat_in);
                          stSIN.bytes(alias,16,offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u32(next       ,offset+ts,dat);
        ts+=stSOUT.u32(addr32     ,offset+ts,dat);
        ts+=stSOUT.bytes(alias    ,16,offset+ts,dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
