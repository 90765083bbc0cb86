/*
 * Four-byte answer record made of a 16-bit command code and two data bytes, parsed through a
 * shared offset cursor and written back by Build in the same order. The class also holds
 * block-size, retry and timeout constants.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stUPG_ANS_INFO {

    /**
     * 2 + 1 + 1 = 4 counts the command code, dat0 and dat1; Build asserts this total.
     */
    public static final int DAT_OFFSET = (2+1+1);

    /**
     * None of these constants is used by the parsing or Build code in this class.
     */
    public static final int AGTDWR_BLOCK_SIZE = 1024;
    public static final int AGTDWR_CHECH_PRD = 10;
    public static final int AGTDWR_RETRY = 10;
    public static final int AGTDWR_TIMEOUT = 5000;
    public static final int AGTDWR_TIMEOUT_UPG = 2000;
    public static final int AGTDWR_TIMEOUT_UPG_ERASE = 5000;
    public static final int AGTDWR_TIMEOUT_PING = 2000;
    public static final int AGTDWR_TIMEOUT_WHOIS = 2000;
    public static final int AGTDWR_TIMEOUT_R = 1000;
    
    public int cmd16;
    public byte dat0;
    public byte dat1;

    private void __stUPG_ANS_INFO(int[] offset, byte[] dat_in){
        cmd16 = stSIN.u16(offset, dat_in);
        dat0 = stSIN.u8(offset, dat_in);
        dat1 = stSIN.u8(offset, dat_in);
    }

    public stUPG_ANS_INFO(){

    }

    public stUPG_ANS_INFO(byte[] dat_in){
        int[] offset = {0};
        __stUPG_ANS_INFO(offset, dat_in);
    }

    public stUPG_ANS_INFO(int[] offset, byte[] dat_in){
        __stUPG_ANS_INFO(offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat_in){
        int ts = 0;
        ts += stSOUT.u16(cmd16, offset + ts, dat_in);
        ts += stSOUT.u8(dat0, offset + ts, dat_in);
        ts += stSOUT.u8(dat1, offset + ts, dat_in);
        
        assert ts == DAT_OFFSET;
        return ts;
    }
}
