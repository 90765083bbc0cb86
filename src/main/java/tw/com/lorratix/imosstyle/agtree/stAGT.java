/*
 * Frames an agent command as a 20-byte header (header word, version, port, slot, source and
 * destination addresses, command and length words), then a payload of up to 1025 bytes, then an
 * 8-bit checksum. Parsing sizes the payload from the total frame length the caller passes in.
 * Building runs the other way: set_data fills the payload, and get_cmd_data sizes the output with
 * get_total_len and calls Build. The private dat_len16 holds the payload length that all of these
 * share.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAGT {
    public int header;
    public byte version;
    public byte port;
    public int slot_no;
    public int src32;
    public int dst32;
    public int cmd16;
    public int len16;
    public byte[] dat  = new byte[1025];
    public byte cs;

    public static final int DAT_OFFSET = (2+1+1+4+4+4+2+2);

    private int dat_len16;

    public stAGT() {
    }
    public stAGT(byte[] dat_in,int len) {
        int[] offset = {0};
        __stAGT(offset, dat_in,len);
    }
    public stAGT(int[] offset,byte[] dat_in,int len) {
        __stAGT(offset, dat_in,len);
    }

    /**
     * Adds the bytes as signed values and keeps the low eight bits, which equals the unsigned sum
     * mod 256; for example 0xF0 and 0x20 give -16+32=16, so the checksum is 0x10.
     */
    public byte CalcCheckSum8(int offset,byte[] dat,int len) {
        int i;
        int sum = 0;
        for ( i = 0; i < len; i++ )  {	// For each character until checksum
            sum = sum + dat[offset+i]; // add to checksum
        }
        i = (sum & 0xff); // Return LSB of sum

        return (byte)i; // Return checksum
    }
    private void __stAGT(int[] offset,byte[] dat_in,int len) {
        header  = stSIN.u16(offset, dat_in);
        version = stSIN.u8 (offset, dat_in);
        port    = stSIN.u8 (offset, dat_in);
        slot_no = stSIN.u32(offset, dat_in);
        src32   = stSIN.u32(offset, dat_in);
        dst32   = stSIN.u32(offset, dat_in);
        cmd16   = stSIN.u16(offset, dat_in);
        len16   = stSIN.u16(offset, dat_in);

        // Payload length comes from the total frame length passed in (header, payload, checksum),
        // not from len16, and is then clamped to the payload array and to what remains before the
        // checksum byte.
        dat_len16 = (len-DAT_OFFSET-1);
        // Example: a 26-byte frame gives 26-20-1=5 payload bytes. A frame shorter than 21 bytes
        // gives zero or less, so no payload is read and the next byte becomes cs.
        if (dat_len16>dat.length)
            dat_len16 = dat.length;
        if (dat_len16>dat_in.length-offset[0]-1)
            dat_len16 = dat_in.length-offset[0]-1;
        if (dat_len16>0)
            stSIN.bytes(dat, dat_len16,offset, dat_in);
        cs = stSIN.u8(offset, dat_in);
    }
    /**
     * Writes the header fields in wire order, then as many payload bytes as the dat_len16
     * parameter says (not the field), then the checksum, and returns header plus payload plus one.
     * len16 is written as stored and is not derived from the payload length.
     */
    public int Build(int dat_len16,int offset,byte[] dat_in) {
        int ts=0;
        ts+=stSOUT.u16(header     ,offset+ts,dat_in);
        ts+=stSOUT.u8 (version    ,offset+ts,dat_in);
        ts+=stSOUT.u8 (port       ,offset+ts,dat_in);
        ts+=stSOUT.u32(slot_no    ,offset+ts,dat_in);
        ts+=stSOUT.u32(src32      ,offset+ts,dat_in);
        ts+=stSOUT.u32(dst32      ,offset+ts,dat_in);
        ts+=stSOUT.u16(cmd16      ,offset+ts,dat_in);
        ts+=stSOUT.u16(len16      ,offset+ts,dat_in);
        assert (ts==DAT_OFFSET);
        ts+=stSOUT.bytes(dat, dat_len16,offset+ts,dat_in);
        // The checksum covers the ts bytes from offset through the last payload byte and is
        // written directly after them.
        dat_in[offset+ts] = CalcCheckSum8(offset,dat_in,ts);
        return ts+1;
    }
    /**
     * A null array sets the payload length to zero but leaves the old bytes in dat. Otherwise len
     * bytes are copied, so len must fit within both dat_in and the 1025-byte dat.
     */
    public void set_data(byte[] dat_in,int len) {
        if (dat_in==null)
            dat_len16 = 0;
        else {
            this.dat_len16 = len;
            for(int m=0;m<len;m++)
                this.dat[m] = dat_in[m];
        }
    }
    public byte[] get_cmd_data() {
        int total_len=0;
        // The scratch buffer is sized from dat_len16, the same length Build is given, so Build
        // returns exactly that size; for example, 5 payload bytes give 26.
        byte[] buf = new byte[this.get_total_len()];
        total_len = this.Build(this.dat_len16, 0, buf);
        byte[] tx_buf = new byte[total_len];
        for(int m=0;m<tx_buf.length;m++)
            tx_buf[m] = buf[m];
        return tx_buf;
    }
    public int get_total_len() {
        return (dat_len16+DAT_OFFSET+1/*checksum*/);
    }
}
