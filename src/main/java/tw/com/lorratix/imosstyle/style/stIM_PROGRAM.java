/*
 * Holds one program as twelve actions followed by 32 spare bytes, 128 bytes in all. Parsing
 * creates each action from the shared position in index order and then takes the spare bytes;
 * Build writes them back in the same order. As a result, action m always sits at byte 8 × m of the
 * program.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * One program: 12 actions followed by 32 spare bytes, 128 bytes.
 */
public class stIM_PROGRAM {
    /**
     * Sets the action array length and 12 × 8 = 96 of the program's 128 bytes.
     */
    public static final int ACTION_NUM = 12;

    public stIM_ACTION[] action = new stIM_ACTION[ACTION_NUM];
    public byte[] dummy = new byte[32];

    public static final int DAT_OFFSET = (ACTION_NUM*stIM_ACTION.DAT_OFFSET+32);

    public stIM_PROGRAM() {
        objCreate();
    }
    public stIM_PROGRAM(stIM_PROGRAM pc) {
        objCreate();
        copy_from(pc);
    }
    public stIM_PROGRAM(int[] offset, byte[] dat_in) {
        objCreate();
        __stIM_PROGRAM(offset, dat_in);
    }
    /**
     * Fills every slot, so copy_from and Build never meet a null action.
     */
    private void objCreate() {
        for(int m=0; m<action.length; m++) {
            action[m] = new stIM_ACTION();
        }
    }
    private void __stIM_PROGRAM(int[] offset, byte[] dat_in) {
        for(int m=0; m<action.length; m++) {
            action[m] = new stIM_ACTION(offset, dat_in);
        }
        stSIN.bytes(dummy, 32, offset, dat_in);
    }
    /**
     * pc must have all 12 actions. Each one is copied into this program's own action object.
     */
    public void copy_from(stIM_PROGRAM pc) {
        for(int m=0; m<action.length; m++) {
            this.action[m].copy_from(pc.action[m]);
        }
        System.arraycopy(pc.dummy, 0, this.dummy, 0, this.dummy.length);
    }
    public int Build(int offset, byte[] dat) {
        int ts=0;
        for(int m=0; m<action.length; m++) {
            ts+=action[m].Build(offset+ts, dat);
        }
        ts+=stSOUT.bytes(dummy, 32, offset+ts, dat);
        assert (ts==DAT_OFFSET);
        return ts;
    }
}
