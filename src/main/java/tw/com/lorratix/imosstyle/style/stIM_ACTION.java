/*
 * Holds one action as three channel bytes, a slope byte and a nested time, read and written as 8
 * bytes in that order. Parsing and Build both handle the four single bytes first and then hand the
 * same position to stHTIME. The two field orders must stay in step or every later action in a
 * program shifts.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * One program action: the three channel values, the slope (cIM id_SLOPE) and its time, 8 bytes.
 */
public class stIM_ACTION {
    public byte cha;
    public byte chb;
    public byte chc;
    public byte variation;
    public stHTIME time;

    public static final int DAT_OFFSET = (1+1+1+1+stHTIME.DAT_OFFSET);

    public stIM_ACTION() {
        objCreate();
    }
    public stIM_ACTION(int[] offset, byte[] dat_in) {
        objCreate();
        __stIM_ACTION(offset, dat_in);
    }
    /**
     * Every constructor runs this, so copy_from always has a time object to copy into.
     */
    private void objCreate() {
        time = new stHTIME();
    }
    private void __stIM_ACTION(int[] offset, byte[] dat_in) {
        cha       = stSIN.u8(offset, dat_in);
        chb       = stSIN.u8(offset, dat_in);
        chc       = stSIN.u8(offset, dat_in);
        variation = stSIN.u8(offset, dat_in);
        // Replaces the empty time made by objCreate and reads the next four bytes through the same
        // offset array.
        time      = new stHTIME(offset, dat_in);
    }
    public void copy_from(stIM_ACTION pc) {
        this.cha       = pc.cha;
        this.chb       = pc.chb;
        this.chc       = pc.chc;
        this.variation = pc.variation;
        this.time.copy_from(pc.time);
    }
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u8(cha      , offset+ts, dat);
        ts+=stSOUT.u8(chb      , offset+ts, dat);
        ts+=stSOUT.u8(chc      , offset+ts, dat);
        ts+=stSOUT.u8(variation, offset+ts, dat);
        // The nested time reports its 4 bytes, bringing ts to 4 + 4 = 8.
        ts+=time.Build(offset+ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
