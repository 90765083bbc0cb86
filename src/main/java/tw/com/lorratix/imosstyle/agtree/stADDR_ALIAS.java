/*
 * Maps a 32-bit address to a 16-byte alias and converts the pair to and from a fixed 20-byte
 * layout, with the four address bytes first and the alias bytes after them. The byte constructors
 * parse through __stADDR_ALIAS, the copy constructor duplicates another instance, and Build writes
 * the fields back in the same order.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stADDR_ALIAS {
    public int addr32;
    public byte[] alias = new byte[16];

    public static final int DAT_OFFSET = 20;//(4+16);

    public stADDR_ALIAS() {
        objCreate();
    }
    public stADDR_ALIAS(stADDR_ALIAS pc) {
        objCreate();
        copy_from(pc);
    }
    public stADDR_ALIAS(byte[] dat_in) {
        int[] offset = {0};
        objCreate();
        __stADDR_ALIAS(offset, dat_in);
    }
    public stADDR_ALIAS(int[] offset,byte[] dat_in) {
        objCreate();
        __stADDR_ALIAS(offset, dat_in);
    }
    public void __stADDR_ALIAS(int[] offset,byte[] dat_in) {
        addr32      = stSIN.u32(offset, dat_in);
        stSIN.bytes(alias,16,offset, dat_in);
    }
    public void copy_from(stADDR_ALIAS mac_alias) {
        this.addr32     = mac_alias.addr32;
        // Copies the alias contents into this object's own array instead of sharing the source
        // array, so a later edit to either alias leaves the other unchanged.
        System.arraycopy(mac_alias.alias, 0, this.alias, 0, this.alias.length);
    }
    private void objCreate() {
    }
    public int Build(int offset,byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u32(addr32,offset+ts,dat_in);
        ts+=stSOUT.bytes(alias,16,offset+ts,dat_in);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
