/*
 * Carries the parameters of an instant-show command: type and mask words, a 32-bit address and
 * three channel words, laid out in 14 bytes in that order. The byte constructors parse that
 * layout, Build writes it at any offset, and getBytes returns it as a standalone 14-byte array.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTCMD_SYS_INSTANT_SHOW__param {
    public int type;//2
    public int mask;//2
    public int addr32;//4
    public int cha;//2
    public int chb;//2
    public int chc;//2
    public static final int DAT_OFFSET = (2+2+4+2+2+2);

    private void __stAGTCMD_SYS_INSTANT_SHOW__param(int[] offset, byte[] dat_in) {
        type= stSIN.u16 (offset, dat_in);
        mask= stSIN.u16 (offset, dat_in);
        addr32=stSIN.u32(offset, dat_in);
        cha = stSIN.u16 (offset, dat_in);
        chb = stSIN.u16 (offset, dat_in);
        chc = stSIN.u16 (offset, dat_in);
    }
    /**
     * addr32 is not set here, so it keeps Java's default of zero, the same value the other fields
     * are given.
     */
    public stAGTCMD_SYS_INSTANT_SHOW__param () {
        chc = 0;
        chb = 0;
        cha = 0;
        mask = 0;
        type = 0;
    }
    public stAGTCMD_SYS_INSTANT_SHOW__param (byte[] dat_in) {
        int[] offset = {0};
        __stAGTCMD_SYS_INSTANT_SHOW__param(offset, dat_in);
    }
    public stAGTCMD_SYS_INSTANT_SHOW__param(int[] offset,byte[] dat_in) {
        __stAGTCMD_SYS_INSTANT_SHOW__param(offset, dat_in);
    }
    public int Build(int offset,byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u16(type,offset+ts,dat_in);
        ts+=stSOUT.u16(mask,offset+ts,dat_in);
        ts+=stSOUT.u32(addr32,offset+ts,dat_in);
        ts+=stSOUT.u16(cha, offset+ts,dat_in);
        ts+=stSOUT.u16(chb, offset+ts,dat_in);
        ts+=stSOUT.u16(chc, offset+ts,dat_in);
        assert (ts==DAT_OFFSET);
        return ts;
    }
    /**
     * Allocates exactly DAT_OFFSET bytes and builds at offset zero, so the result holds this
     * parameter block and nothing else.
     */
    public byte[] getBytes() {
        byte[] buf = new byte[DAT_OFFSET];
        Build(0,buf);
        return buf;
    }
}
