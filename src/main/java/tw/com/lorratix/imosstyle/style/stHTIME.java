/*
 * Reads and writes one action time as four single bytes. The offset-array constructor consumes
 * four bytes from dat_in in field order, and Build writes the same four bytes back in that order.
 * copy_from copies all four fields, so an instance can be refilled without reparsing.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * Time of day of one action: sec, min, hour and a spare byte, 4 bytes in that order.
 */
public class stHTIME {
    public byte sec;
    public byte min;
    public byte hour;
    public byte xx;

    public static final int DAT_OFFSET = (1+1+1+1);

    public stHTIME() {
    }
    /**
     * offset is a one-element array so that this constructor and the enclosing action's parser can
     * share one read position.
     */
    public stHTIME(int[] offset, byte[] dat_in) {
        __stHTIME(offset, dat_in);
    }
    private void __stHTIME(int[] offset, byte[] dat_in) {
        sec  = stSIN.u8(offset, dat_in);
        min  = stSIN.u8(offset, dat_in);
        hour = stSIN.u8(offset, dat_in);
        xx   = stSIN.u8(offset, dat_in);
    }
    public void copy_from(stHTIME pc) {
        this.sec  = pc.sec;
        this.min  = pc.min;
        this.hour = pc.hour;
        this.xx   = pc.xx;
    }
    /**
     * dat needs room for 4 bytes from offset. Returns the count written, which callers add to
     * their own running total.
     */
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u8(sec , offset+ts, dat);
        ts+=stSOUT.u8(min , offset+ts, dat);
        ts+=stSOUT.u8(hour, offset+ts, dat);
        ts+=stSOUT.u8(xx  , offset+ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
