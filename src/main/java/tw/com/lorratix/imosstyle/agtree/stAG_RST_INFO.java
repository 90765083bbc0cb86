/*
 * Describes a reset record made of an 8-byte signature, a 16-bit action command, a reboot source
 * byte, a parameter length byte, an 80-byte parameter area and 44 filler bytes, parsed and built
 * in that order. DAT_OFFSET is set from AF_RST_INFO_LEN, and Build asserts its byte count against
 * that value.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAG_RST_INFO {
    public static final int AG_RST_SIGNATURE_SIZE  = 8;
    public static final String AG_RST_SIGNATURE_STR    = "!@#$%^&*()axzj#@";
    /**
     * Codes for reboot_src, which is stored as a single byte.
     */
    public static final int AG_RST_SRC_UNKNOW      = 0;
    public static final int AG_RST_SRC_NORMAL      = 1;
    public static final int AG_RST_SRC_ROOT        = 2;
    public static final int AG_RST_SRC_LINK_UPG    = 3;
    
    /**
     * The action codes sit in the high byte of the 16-bit action_cmd; for example,
     * AG_RST_ACTION_ROOT is 0x02<<8 = 0x0200.
     */
    public static final int AG_RST_ACTION_UNKNOW   = 0x00;
    public static final int AG_RST_ACTION_NORMAL   = 0x01<<8;
    public static final int AG_RST_ACTION_ROOT     = 0x02<<8;
    public static final int AG_RST_ACTION_UPG      = 0x03<<8;
    
    public byte[] signature = new byte[8];
    public int    action_cmd;
    public byte   reboot_src;
    public byte   action_param_len;
    /**
     * AF_RST_PARAM_LEN is a compile-time constant, so it has its value here even though it is
     * declared further down.
     */
    public byte[] action_param = new byte[AF_RST_PARAM_LEN];
    public byte[] dummy = new byte[44];
    
    public static final int AF_RST_PARAM_LEN   = 80;
    public static final int AF_RST_INFO_LEN    = 128;
    public static final int DAT_OFFSET         = AF_RST_INFO_LEN;
    
    public stAG_RST_INFO() {
    }
    public stAG_RST_INFO(byte[] dat_in) {
        int[] offset = {0};
        __stAG_RST_INFO(offset, dat_in);
    }
    public stAG_RST_INFO(int[] offset,byte[] dat_in) {
        __stAG_RST_INFO(offset, dat_in);
    }
    private void __stAG_RST_INFO(int[] offset, byte[] dat_in) {
        stSIN.bytes  (signature,AG_RST_SIGNATURE_SIZE,offset, dat_in);
        action_cmd      =stSIN.u16   (offset, dat_in);
        reboot_src      =stSIN.u8    (offset, dat_in);
        action_param_len=stSIN.u8    (offset, dat_in);
                          // All 80 parameter bytes are read whatever action_param_len holds, and
                          // Build writes all 80 back the same way.
                          stSIN.bytes  (this.action_param,AF_RST_PARAM_LEN,offset, dat_in);
                          stSIN.bytes  (this.dummy,this.dummy.length,offset, dat_in);
    }
    public int Build(int offset, byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.bytes(signature,AG_RST_SIGNATURE_SIZE,offset + ts, dat_in);        
        ts+=stSOUT.u16(action_cmd          ,offset+ts,dat_in);
        ts+=stSOUT.u8(reboot_src           ,offset+ts,dat_in);
        ts+=stSOUT.u8(action_param_len     ,offset+ts,dat_in);
        ts+=stSOUT.bytes(this.action_param ,AF_RST_PARAM_LEN,offset+ts,dat_in);        
        ts+=stSOUT.bytes(this.dummy,this.dummy.length,offset + ts, dat_in);        
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
