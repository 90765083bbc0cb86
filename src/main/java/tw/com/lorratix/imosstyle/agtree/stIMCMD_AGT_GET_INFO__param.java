/*
 * Wraps one stAGTREE_INFO record as a command parameter, parsing it through a shared offset cursor
 * or writing it back with Build.
 */
package tw.com.lorratix.imosstyle.agtree;

public class stIMCMD_AGT_GET_INFO__param {

    public static final int DAT_OFFSET = 44;

    public stAGTREE_INFO info;

    public stIMCMD_AGT_GET_INFO__param(){
        info = new stAGTREE_INFO();
    }

    public stIMCMD_AGT_GET_INFO__param(byte[] dat_in){
        int[] offset = {0};
        __stIMCMD_AGT_GET_INFO__param(offset, dat_in);
    }

    public stIMCMD_AGT_GET_INFO__param(int[] offset, byte[] dat_in){
        __stIMCMD_AGT_GET_INFO__param(offset, dat_in);
    }

    private void __stIMCMD_AGT_GET_INFO__param(int[] offset, byte[] dat_in){
        info = new stAGTREE_INFO(offset, dat_in);
    }
    
    public int Build(int offset, byte[] dat_in){
        int ts = 0;
        
        ts += info.Build(offset, dat_in);
        // Checked only when the JVM runs with assertions enabled; otherwise a size other than 44
        // is returned unnoticed.
        assert ts == DAT_OFFSET;
        return ts;
    }
}
