/*
 * Parses, copies and rebuilds a device's full settings record. The byte[] constructor walks the
 * whole record with one offset array starting at 0, handing the position to the nested run info,
 * clock and six programs in wire order. Build writes the same fields in the same order, and
 * getBytes wraps it in a buffer of exactly DAT_OFFSET bytes. Every constructor runs objCreate
 * first, so copy_from always has nested objects to copy into. The field order in the parser, in
 * Build and in DAT_OFFSET must match, or every later field shifts.
 */
package tw.com.lorratix.imosstyle.style;

import tw.com.lorratix.imosstyle.util.agUtil;
import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

/**
 * Settings of one device, 896 bytes on the wire: a 128-byte head (signature, address, name, run
 * info, LED programs, cloud values, clock) followed by programs 0..5. mNameStr and mLoadFromDev
 * are kept by the app only and are not sent.
 */
public class stIM_DEV {
    /**
     * Sets both the program array length and the programs' share of DAT_OFFSET: 6 × 128 = 768 of
     * the 896 bytes.
     */
    public static final int PROGRAM_NUM = 6;

    public byte[] signature = new byte[16];
    public byte addr;
    public byte[] dummy0 = new byte[7];
    public byte[] name = new byte[32];
    public stIM_RUN_INFO run;
    public byte[] led_program = new byte[6];
    public byte[] led_dummy = new byte[10];
    public byte cloud_seq;
    public byte cloud_dir;
    /**
     * Held in an int but read and written as two bytes through u16, as is cloud_group.
     */
    public int lighten_freq;    // 2
    public int cloud_group;     // 2
    public stIM_DATE_TIME date_time;
    public byte[] dummy1 = new byte[26];
    public stIM_PROGRAM[] program = new stIM_PROGRAM[PROGRAM_NUM];

    /**
     * Filled only by the parsing constructor, from name. Build writes name and never this string,
     * so changing mNameStr alone changes nothing in the sent bytes.
     */
    public String mNameStr = "";
    /**
     * No code in this class sets it except copy_from, which takes the source's value; the byte
     * parser leaves it at 0.
     */
    public int mLoadFromDev = 0;

    /**
     * The head is 16+1+7+32+16+6+10+1+1+2+2+8+26 = 128 bytes, followed by 6 programs of 128 bytes.
     */
    public static final int DAT_OFFSET = (16+1+7+32+stIM_RUN_INFO.DAT_OFFSET+6+10+1+1+2+2
            +stIM_DATE_TIME.DAT_OFFSET+26+PROGRAM_NUM*stIM_PROGRAM.DAT_OFFSET);   // 896

    public stIM_DEV() {
        objCreate();
    }
    /**
     * objCreate must run before copy_from, which copies into nested objects rather than replacing
     * them.
     */
    public stIM_DEV(stIM_DEV pc) {
        objCreate();
        copy_from(pc);
    }
    /**
     * Reads from the first byte of dat_in, so a record must start at index 0.
     */
    public stIM_DEV(byte[] dat_in) {
        int[] offset = {0};
        objCreate();
        __stIM_DEV(offset, dat_in);
    }
    /**
     * Creates the nested objects so copy_from and Build have targets even when nothing was parsed;
     * the byte parser then replaces them with parsed ones.
     */
    private void objCreate() {
        run = new stIM_RUN_INFO();
        date_time = new stIM_DATE_TIME();
        for(int m=0; m<program.length; m++) {
            program[m] = new stIM_PROGRAM();
        }
    }
    /**
     * Each step reads at the position the previous one left in offset[0], so the order here is the
     * wire order.
     */
    private void __stIM_DEV(int[] offset, byte[] dat_in) {
        stSIN.bytes(signature, 16, offset, dat_in);
        addr = stSIN.u8(offset, dat_in);
        stSIN.bytes(dummy0, 7, offset, dat_in);
        stSIN.bytes(name, 32, offset, dat_in);
        run = new stIM_RUN_INFO(offset, dat_in);
        stSIN.bytes(led_program, 6, offset, dat_in);
        stSIN.bytes(led_dummy, 10, offset, dat_in);
        cloud_seq = stSIN.u8(offset, dat_in);
        cloud_dir = stSIN.u8(offset, dat_in);
        lighten_freq = stSIN.u16(offset, dat_in);
        cloud_group = stSIN.u16(offset, dat_in);
        date_time = new stIM_DATE_TIME(offset, dat_in);
        stSIN.bytes(dummy1, 26, offset, dat_in);
        for(int m=0; m<program.length; m++) {
            program[m] = new stIM_PROGRAM(offset, dat_in);
        }
        mNameStr = agUtil.bytes_to_stringC(name);
    }
    /**
     * Deep copy of every field, the app-side name and load flag included. Only programs 0..5 are
     * copied, so a source with a longer program table (stIM_default) may leave the rest null.
     */
    public void copy_from(stIM_DEV pc) {
        System.arraycopy(pc.signature, 0, this.signature, 0, this.signature.length);
        this.addr = pc.addr;
        System.arraycopy(pc.dummy0, 0, this.dummy0, 0, this.dummy0.length);
        System.arraycopy(pc.name, 0, this.name, 0, this.name.length);
        this.run.copy_from(pc.run);
        System.arraycopy(pc.led_program, 0, this.led_program, 0, this.led_program.length);
        System.arraycopy(pc.led_dummy, 0, this.led_dummy, 0, this.led_dummy.length);
        this.cloud_seq = pc.cloud_seq;
        this.cloud_dir = pc.cloud_dir;
        this.lighten_freq = pc.lighten_freq;
        this.cloud_group = pc.cloud_group;
        this.date_time.copy_from(pc.date_time);
        System.arraycopy(pc.dummy1, 0, this.dummy1, 0, this.dummy1.length);
        for(int m=0; m<program.length; m++) {
            this.program[m].copy_from(pc.program[m]);
        }
        this.mNameStr = pc.mNameStr;
        this.mLoadFromDev = pc.mLoadFromDev;
    }
    /**
     * dat needs DAT_OFFSET free bytes from offset. Returns 896 when every nested Build reports its
     * own size.
     */
    public int Build(int offset, byte[] dat) {
        int ts=0;
        ts+=stSOUT.bytes(signature, 16, offset+ts, dat);
        ts+=stSOUT.u8(addr, offset+ts, dat);
        ts+=stSOUT.bytes(dummy0, 7, offset+ts, dat);
        ts+=stSOUT.bytes(name, 32, offset+ts, dat);
        ts+=run.Build(offset+ts, dat);
        ts+=stSOUT.bytes(led_program, 6, offset+ts, dat);
        ts+=stSOUT.bytes(led_dummy, 10, offset+ts, dat);
        ts+=stSOUT.u8(cloud_seq, offset+ts, dat);
        ts+=stSOUT.u8(cloud_dir, offset+ts, dat);
        ts+=stSOUT.u16(lighten_freq, offset+ts, dat);
        ts+=stSOUT.u16(cloud_group, offset+ts, dat);
        ts+=date_time.Build(offset+ts, dat);
        ts+=stSOUT.bytes(dummy1, 26, offset+ts, dat);
        for(int m=0; m<program.length; m++) {
            ts+=program[m].Build(offset+ts, dat);
        }
        assert (ts==DAT_OFFSET);
        return ts;
    }
    /**
     * The buffer is exactly one record long, so Build starts at 0 and fills it completely.
     */
    public byte[] getBytes() {
        byte[] buf = new byte[DAT_OFFSET];
        Build(0, buf);
        return buf;
    }
}
