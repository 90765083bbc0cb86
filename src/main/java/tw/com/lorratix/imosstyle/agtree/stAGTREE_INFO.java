/*
 * Describes a tree node with valid and hide flags, two filler bytes, a 32-bit address, a 16-byte
 * name, a 16-byte alias and a 4-byte version, 44 bytes in all. The parsing helper and Build visit
 * the fields in the same order, so a record that is read and then rebuilt keeps its layout.
 * getBytes returns the record on its own, and stAGTREE embeds it through Build.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE_INFO {
    public byte valid;
    public byte hide;
    public byte[] dummy = new byte[2];
    public int addr32;
    public byte[] name = new byte[16];
    public byte[] alias = new byte[16];
    public byte[] version = new byte[4];

    /**
     * 1+1+2+4+16+16+4 = 44; SIZE holds the same value under the name that stAGTREE uses.
     */
    public static final int DAT_OFFSET = (1+1+2+4+16+16+4);
    public static final int SIZE = DAT_OFFSET;

    public stAGTREE_INFO() {
    }
    public stAGTREE_INFO(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE_INFO(offset, dat_in);
    }
    public stAGTREE_INFO(int[] offset,byte[] dat_in) {
        __stAGTREE_INFO(offset, dat_in);
    }
    private void __stAGTREE_INFO(int[] offset, byte[] dat_in) { 
        valid      = stSIN.u8   (offset, dat_in);
        hide       = stSIN.u8   (offset, dat_in);
                   // The arrays are filled in place, so the counts passed here and in Build must
                   // stay equal to the array lengths and agree with DAT_OFFSET.
                   stSIN.bytes  (dummy,2,offset, dat_in);
        addr32     = stSIN.u32  (offset, dat_in);
                   stSIN.bytes  (name     ,16               ,offset, dat_in);
                   stSIN.bytes  (alias    ,16               ,offset, dat_in);        
                   stSIN.bytes  (version  ,4                ,offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u8  (valid      , offset + ts, dat);
        ts+=stSOUT.u8  (hide       , offset + ts, dat);
        ts+=stSOUT.bytes (dummy    , 2        ,offset + ts, dat);
        ts+=stSOUT.u32 (addr32     , offset + ts, dat);
        ts+=stSOUT.bytes (name     , 16               ,offset + ts, dat);        
        ts+=stSOUT.bytes (alias    , 16               ,offset + ts, dat);
        ts+=stSOUT.bytes (version  , 4 ,offset + ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
    public byte[] getBytes() {
        byte[] buf = new byte[SIZE];
        Build(0,buf);
        return buf;
    }
}
