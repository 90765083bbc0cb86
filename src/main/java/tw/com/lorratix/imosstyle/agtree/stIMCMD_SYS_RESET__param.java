/*
 * Fixed-size reset parameter block of two single-byte fields, a 16-bit follow-up command code and
 * an 80-byte param area, read from and written to a buffer in that order.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stIMCMD_SYS_RESET__param {

    public static final int DAT_OFFSET = 84;

    public byte reset_who;
    public byte delay_time;
    public int action_cmd_after_reset;
    /**
     * Allocated at 80 bytes here, so every constructor, the empty one included, has an array for
     * stSIN.bytes to fill and for Build to write.
     */
    public byte[] param = new byte[80];

    public stIMCMD_SYS_RESET__param(){

    }

    public stIMCMD_SYS_RESET__param(byte[] dat_in){
        int[] offset = {0};
        __stIMCMD_SYS_RESET__param(offset, dat_in);
    }

    public stIMCMD_SYS_RESET__param(int[] offset, byte[] dat_in){
        __stIMCMD_SYS_RESET__param(offset, dat_in);
    }

    private void __stIMCMD_SYS_RESET__param(int[] offset, byte[] dat_in){
        reset_who = stSIN.u8(offset, dat_in);
        delay_time = stSIN.u8(offset, dat_in);
        action_cmd_after_reset = stSIN.u16(offset, dat_in);
        stSIN.bytes(param, 80, offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat_in){
        int ts = 0;
        ts += stSOUT.u8(reset_who, offset + ts, dat_in);
        ts += stSOUT.u8(delay_time, offset + ts, dat_in);
        ts += stSOUT.u16(action_cmd_after_reset, offset + ts, dat_in);
        ts += stSOUT.bytes(param, 80, offset + ts, dat_in);
        
        // 84 is the 80-byte param area plus 4 bytes for the three leading fields; the check runs
        // only with assertions enabled.
        assert ts == DAT_OFFSET;
        return ts;
    }
}
