/*
 * Carries a who-is query as a one-byte type, a one-byte length and a 16-byte body, 18 bytes in the
 * wire order that both parsing and Build follow.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE_SYS_WHOIS__param {
    /**
     * Values meant for type; the class does not check that type holds one of them.
     */
    public static final int WHOIS_TYPE_ALIAS  = 0;
    public static final int WHOIS_TYPE_MAC    = 1;
    
    public byte type;
    public byte len;
    public byte[] body = new byte[16];
    
    public static final int DAT_OFFSET = (1+1+16);
    
    public stAGTREE_SYS_WHOIS__param() { }
    public stAGTREE_SYS_WHOIS__param(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE_SYS_WHOIS__param(offset, dat_in);
    }
    public stAGTREE_SYS_WHOIS__param(int[] offset,byte[] dat_in) {
        __stAGTREE_SYS_WHOIS__param(offset, dat_in);
    }
    private void __stAGTREE_SYS_WHOIS__param(int[] offset, byte[] dat_in) {
        this.type   = stSIN.u8   (offset, dat_in);
        this.len    = stSIN.u8   (offset, dat_in);
        // All 16 body bytes are read here and written by Build whatever len holds, so len never
        // limits the block size.
        stSIN.bytes (this.body  ,16,offset, dat_in);
    }
    public int Build(int offset, byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u8   (type,offset+ts,dat_in);        
        ts+=stSOUT.u8   (len ,offset+ts,dat_in);        
        ts+=stSOUT.bytes(body,16,offset+ts,dat_in);        
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
