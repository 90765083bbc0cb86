/*
 * Holds the device clock as three single bytes and a 5-byte tail, read and written as 8 bytes in
 * that order. The tail is never interpreted, so copy_from and Build pass it along exactly as it
 * was parsed.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * Device clock: sec, min, hour, then 5 bytes of date kept as they came, 8 bytes.
 */
public class stIM_DATE_TIME {
    public byte sec;
    public byte min;
    public byte hour;
    public byte[] dummy = new byte[5];

    public static final int DAT_OFFSET = (1+1+1+5);

    public stIM_DATE_TIME() {
    }
    public stIM_DATE_TIME(int[] offset, byte[] dat_in) {
        __stIM_DATE_TIME(offset, dat_in);
    }
    private void __stIM_DATE_TIME(int[] offset, byte[] dat_in) {
        sec  = stSIN.u8(offset, dat_in);
        min  = stSIN.u8(offset, dat_in);
        hour = stSIN.u8(offset, dat_in);
        // Takes the 5 tail bytes through the same offset array, right after hour.
        stSIN.bytes(dummy, 5, offset, dat_in);
    }
    public void copy_from(stIM_DATE_TIME pc) {
        this.sec  = pc.sec;
        this.min  = pc.min;
        this.hour = pc.hour;
        // Copies dummy's length, 5, into the array this instance already owns, so the target never
        // shares the source's array.
        System.arraycopy(pc.dummy, 0, this.dummy, 0, this.dummy.length);
    }
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u8(sec , offset+ts, dat);
        ts+=stSOUT.u8(min , offset+ts, dat);
        ts+=stSOUT.u8(hour, offset+ts, dat);
        // 1 + 1 + 1 + 5 = 8, matching DAT_OFFSET.
        ts+=stSOUT.bytes(dummy, 5, offset+ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
