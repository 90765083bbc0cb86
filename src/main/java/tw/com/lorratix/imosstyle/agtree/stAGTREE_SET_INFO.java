/*
 * Pairs a 32-bit address with twelve filler bytes in a 16-byte block. The constructors parse the
 * block at a cursor, and Build writes it back at a given offset and returns 16.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE_SET_INFO {
    public int addr32;
    public byte[] dummy = new byte[12];

    public static final int DAT_OFFSET = (4+12);
    
    public stAGTREE_SET_INFO() {
    }
    public stAGTREE_SET_INFO(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE_SET_INFO(offset, dat_in);
    }
    public stAGTREE_SET_INFO(int[] offset,byte[] dat_in) {
        __stAGTREE_SET_INFO(offset, dat_in);
    }
    private void __stAGTREE_SET_INFO(int[] offset, byte[] dat_in) {
        addr32 = stSIN.u32   (offset, dat_in);
                 // The filler bytes are kept as read and Build writes them back unchanged.
                 stSIN.bytes (dummy,12,offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u32   (addr32,offset+ts,dat);        
        ts+=stSOUT.bytes (dummy, 12,offset+ts,dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
