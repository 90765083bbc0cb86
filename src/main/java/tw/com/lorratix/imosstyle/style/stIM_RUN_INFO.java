/*
 * Holds a device's run state as a 4-byte mode, 4 info bytes and 8 spare bytes, read and written as
 * 16 bytes in that order. mode is an int read and written whole through u32. copy_from fills this
 * instance's own arrays rather than sharing the source's.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * Run state of a device: a 32-bit mode, 4 info bytes and 8 spare bytes, 16 bytes.
 */
public class stIM_RUN_INFO {
    public int mode;
    public byte[] info = new byte[4];
    public byte[] dummy = new byte[8];

    public static final int DAT_OFFSET = (4+4+8);

    public stIM_RUN_INFO() {
    }
    public stIM_RUN_INFO(int[] offset, byte[] dat_in) {
        __stIM_RUN_INFO(offset, dat_in);
    }
    private void __stIM_RUN_INFO(int[] offset, byte[] dat_in) {
        mode = stSIN.u32(offset, dat_in);
        stSIN.bytes(info, 4, offset, dat_in);
        stSIN.bytes(dummy, 8, offset, dat_in);
    }
    public void copy_from(stIM_RUN_INFO pc) {
        this.mode = pc.mode;
        System.arraycopy(pc.info, 0, this.info, 0, this.info.length);
        System.arraycopy(pc.dummy, 0, this.dummy, 0, this.dummy.length);
    }
    public int Build(int offset, byte[] dat) {
        int ts=0;
        // 4 + 4 + 8 = 16 bytes, matching DAT_OFFSET.
        ts+=stSOUT.u32(mode, offset+ts, dat);
        ts+=stSOUT.bytes(info, 4, offset+ts, dat);
        ts+=stSOUT.bytes(dummy, 8, offset+ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
