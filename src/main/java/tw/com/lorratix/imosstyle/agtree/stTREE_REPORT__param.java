/*
 * Fixed-layout tree report of a count byte, a padding byte, a 6-byte station MAC, one stADDR_ALIAS
 * for the node, four for sub entries and a version record. Parsing, set and Build all walk the
 * fields in this order. All four sub slots are read and written whatever qty holds.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stTREE_REPORT__param {

    public static final int DAT_OFFSET = 128;

    public byte qty;
    public byte dummy;
    public byte[] node_sta_mac = new byte[6];
    public stADDR_ALIAS node;
    public stADDR_ALIAS[] sub = new stADDR_ALIAS[4];
    public stAGTREE_VERSION_INFO version;

    public stTREE_REPORT__param(){
        node = new stADDR_ALIAS();
        for(int m = 0; m < 4; m++){
            sub[m] = new stADDR_ALIAS();
        }
        version = new stAGTREE_VERSION_INFO();

    }
    
    /**
     * Copies the MAC bytes into this object's own array and builds fresh stADDR_ALIAS and
     * stAGTREE_VERSION_INFO objects through their copying constructors; every entry in
     * param_in.sub must be non-null.
     */
    public stTREE_REPORT__param(stTREE_REPORT__param param_in){
        this.qty = param_in.qty;
        this.dummy = param_in.dummy;
        
        for(int m = 0; m < node_sta_mac.length; m++){
            this.node_sta_mac[m] = param_in.node_sta_mac[m];
        }
        this.node = new stADDR_ALIAS(param_in.node);
        for(int m = 0; m < sub.length; m++){
            this.sub[m] = new stADDR_ALIAS(param_in.sub[m]);
        }        
        this.version = new stAGTREE_VERSION_INFO(param_in.version);
    }

    public stTREE_REPORT__param(byte[] dat_in){
        int[] offset = {0};
        __stTREE_REPORT__param(offset, dat_in);
    }

    public stTREE_REPORT__param(int[] offset, byte[] dat_in){
        __stTREE_REPORT__param(offset, dat_in);
    }

    private void __stTREE_REPORT__param(int[] offset, byte[] dat_in){
        qty = stSIN.u8(offset, dat_in);
        dummy = stSIN.u8(offset, dat_in);
        stSIN.bytes(node_sta_mac, 6, offset, dat_in);
        node = new stADDR_ALIAS(offset, dat_in);
        for(int m = 0; m < 4; m++){
            sub[m] = new stADDR_ALIAS(offset, dat_in);
        }
        version = new stAGTREE_VERSION_INFO(offset, dat_in);
    }

    /**
     * Re-parses from index 0 of dat_in, overwriting node_sta_mac in place and replacing node,
     * every sub entry and version with new objects.
     */
    public void set(byte[] dat_in){
        int[] offset = {0};
        __stTREE_REPORT__param(offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat_in){
        int ts = 0;
        ts += stSOUT.u8(qty, offset + ts, dat_in);
        ts += stSOUT.u8(dummy, offset + ts, dat_in);
        ts += stSOUT.bytes(node_sta_mac, 6, offset + ts, dat_in);
        ts += node.Build(offset + ts, dat_in);
        for(int m = 0; m < 4; m++){
            ts += sub[m].Build(offset + ts, dat_in);
        }
        ts += version.Build(offset + ts, dat_in);
        
        // Build expects 128 bytes in total; the assert is skipped unless assertions are enabled.
        assert ts == DAT_OFFSET;
        return ts;
    }    
}
