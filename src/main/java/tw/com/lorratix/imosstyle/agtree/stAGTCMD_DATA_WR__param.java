/*
 * Holds a data-write command's parameters, a one-byte target selector and a 32-bit length, and
 * converts them to and from a 5-byte layout in that order. The parsing constructors read through a
 * shared offset cursor, and Build writes at an explicit offset.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTCMD_DATA_WR__param {
    public byte to_who;
    public int len32;

    public static final int DAT_OFFSET = (1+4);

    private void __stAGTCMD_DATA_WR__param(int[] offset, byte[] dat_in) {
        to_who  = stSIN.u8 (offset, dat_in);
        len32   = stSIN.u32(offset, dat_in);
    }
    public stAGTCMD_DATA_WR__param() {
    }
    public stAGTCMD_DATA_WR__param(byte[] dat_in) {
        int[] offset = {0};
        __stAGTCMD_DATA_WR__param(offset, dat_in);
    }
    public stAGTCMD_DATA_WR__param(int[] offset,byte[] dat_in) {
        __stAGTCMD_DATA_WR__param(offset, dat_in);
    }
    
    /**
     * Returns 5, the number of bytes written, which callers can add to their own position.
     */
    public int Build(int offset,byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u8 (to_who  ,offset+ts,dat_in);
        ts+=stSOUT.u32(len32   ,offset+ts,dat_in);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
