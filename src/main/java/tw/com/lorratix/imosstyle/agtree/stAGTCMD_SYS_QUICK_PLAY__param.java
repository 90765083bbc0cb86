/*
 * Carries quick-play parameters in a fixed 64-byte block: four single bytes (type, pid, aid and
 * dummy), a 32-bit address, eighteen 16-bit channel values and twenty trailing bytes. Parsing and
 * Build walk the fields in the same order and handle the two arrays element by element, and
 * getBytes wraps Build in a new buffer.
 */
package tw.com.lorratix.imosstyle.agtree;

import java.util.Arrays;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTCMD_SYS_QUICK_PLAY__param {
    public byte  type;
    public byte  pid;
    public byte  aid;
    public byte  dummy;
    public int   addr32;
    /**
     * Channel values are held as ints but carried as 16 bits each, so the 18 values take 36 bytes.
     */
    public int[] chv = new int[18];
    public byte[] dummy2 = new byte[20];

    public static final int DAT_OFFSET = (4+4+(18*2)+20);

    /**
     * dummy is not assigned here and keeps its default of zero.
     */
    public stAGTCMD_SYS_QUICK_PLAY__param() {
        this.aid = 0;
        this.pid = 0;
        this.type = 0;
        this.addr32 = 0;
        Arrays.fill(this.chv, 0);
        Arrays.fill(this.dummy2, (byte)0);
    }
    public stAGTCMD_SYS_QUICK_PLAY__param(byte[] dat_in) {
        int[] offset = {0};
        __stAGTCMD_SYS_QUICK_PLAY__param(offset, dat_in);
    }
    public stAGTCMD_SYS_QUICK_PLAY__param(int[] offset,byte[] dat_in) {
        __stAGTCMD_SYS_QUICK_PLAY__param(offset, dat_in);
    }
    private void __stAGTCMD_SYS_QUICK_PLAY__param(int[] offset, byte[] dat_in) {
        this.type   = stSIN.u8( offset, dat_in);
        this.pid    = stSIN.u8( offset, dat_in);
        this.aid    = stSIN.u8( offset, dat_in);
        this.dummy  = stSIN.u8( offset, dat_in);
        this.addr32 = stSIN.u32(offset, dat_in);
        // The loop bounds come from the array lengths, so resizing chv or dummy2 changes the
        // number of bytes read and written, and DAT_OFFSET must change to match.
        for(int m=0;m<this.chv.length;m++)
            this.chv[m] = stSIN.u16(offset, dat_in);
        for(int m=0;m<this.dummy2.length;m++)
            this.dummy2[m] = stSIN.u8(offset, dat_in);
    }
    public int Build(int offset,byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u8 (type  ,offset+ts,dat_in);
        ts+=stSOUT.u8 (pid   ,offset+ts,dat_in);
        ts+=stSOUT.u8 (aid   ,offset+ts,dat_in);
        ts+=stSOUT.u8 (dummy ,offset+ts,dat_in);
        ts+=stSOUT.u32(addr32,offset+ts,dat_in);
        for(int m=0;m<this.chv.length;m++)
            ts+=stSOUT.u16(this.chv[m],offset+ts,dat_in);
        for(int m=0;m<this.dummy2.length;m++)
            ts+=stSOUT.u8(this.dummy2[m],offset+ts,dat_in);
        assert (ts==DAT_OFFSET);
        return ts;
    }
    public byte[] getBytes() {
        byte[] buf = new byte[DAT_OFFSET];
        Build(0,buf);
        return buf;
    }
}
