/*
 * Holds five 32-bit words (mcu_fw, mcu_hw, wifi_fw, wifi_sdk, dummy) in a 20-byte block. An
 * instance is created empty, parsed from a buffer through the private helper, or copied from
 * another instance through copy_from. Build writes the words in field order, and getBytes returns
 * them as a new array.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGTREE_VERSION_INFO {
    public int mcu_fw;
    public int mcu_hw;
    public int wifi_fw;
    public int wifi_sdk;
    public int dummy;

    public static final int SIZE = (5*4);
    public static final int DAT_OFFSET = SIZE;

    private void __stAGTREE_VERSION_INFO(int[] offset, byte[] dat_in) {
        mcu_fw     = stSIN.u32  (offset, dat_in);
        mcu_hw     = stSIN.u32  (offset, dat_in);
        wifi_fw    = stSIN.u32  (offset, dat_in);
        wifi_sdk   = stSIN.u32  (offset, dat_in);
        dummy      = stSIN.u32  (offset, dat_in);
    }
    private void objCreate() {
    }
    /**
     * Copies the five fields one by one; all of them are ints, so the two objects share no state
     * afterwards.
     */
    public void copy_from(stAGTREE_VERSION_INFO info) {
        this.mcu_fw   = info.mcu_fw;
        this.mcu_hw   = info.mcu_hw;
        this.wifi_fw  = info.wifi_fw;
        this.wifi_sdk = info.wifi_sdk;
        this.dummy    = info.dummy;
    }
    public stAGTREE_VERSION_INFO(){
    }
    public stAGTREE_VERSION_INFO(byte[] dat_in) {
        int[] offset = {0};
        __stAGTREE_VERSION_INFO(offset, dat_in);
    }
    
    /**
     * objCreate has an empty body, so this constructor does nothing beyond the copy.
     */
    public stAGTREE_VERSION_INFO (stAGTREE_VERSION_INFO info) {
        objCreate();
        copy_from(info);
    }
    public stAGTREE_VERSION_INFO(int[] offset,byte[] dat_in) {
        __stAGTREE_VERSION_INFO(offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.u32(mcu_fw   ,offset + ts, dat);        
        ts+=stSOUT.u32(mcu_hw   ,offset + ts, dat);        
        ts+=stSOUT.u32(wifi_fw  ,offset + ts, dat);        
        ts+=stSOUT.u32(wifi_sdk ,offset + ts, dat);        
        ts+=stSOUT.u32(dummy    ,offset + ts, dat);        
        assert (ts==SIZE);
        return ts;
    }
    public byte[] getBytes() {
        byte[] buf = new byte[SIZE];
        Build(0,buf);
        return buf;
    }

}
