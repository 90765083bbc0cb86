/*
 * Holds one addressed packet: a header of dst32, port, a padding byte, slot number, command code
 * and payload length, then len16 payload bytes. It is filled by parsing a byte buffer, by copying
 * another packet, or from field values, and Build writes the same fields back in the same order,
 * so parsing and Build must change together when a field is added.
 */
package tw.com.lorratix.imosstyle.agtree;

import tw.com.lorratix.imosstyle.util.stSIN;
import tw.com.lorratix.imosstyle.util.stSOUT;

public class stAgPktQ {
    private final static String TAG = stAgPktQ.class.getSimpleName();
    public int     dst32;
    public byte    port;
    public byte    dummy0;
    public int     slot_no;
    public int     cmd16;
    public int     len16;
    public byte[]  dat8;

    /**
     * The one-element offset array is a cursor handed to every stSIN read in turn, so a caller
     * passing its own array can keep parsing after this packet.
     */
    private void __stAgPktQ(int[] offset, byte[] dat_in){
        dst32 = stSIN.u32(offset, dat_in);
        port = stSIN.u8(offset, dat_in);
        dummy0 = stSIN.u8(offset, dat_in);
        slot_no = stSIN.u16(offset, dat_in);
        cmd16 = stSIN.u16(offset, dat_in);
        len16 = stSIN.u16(offset, dat_in);
        // When len16 is zero or less no payload is read and dat8 stays null; Build skips the
        // payload under the same test.
        if(len16 > 0){
            dat8 = new byte[len16];
            stSIN.bytes(dat8, len16, offset, dat_in);
        }
    }

    /**
     * Gives this packet its own payload array rather than sharing pkt's; when len16 is not
     * positive, dat8 is left as it was.
     */
    public void copy_from(stAgPktQ pkt){
        this.dst32 = pkt.dst32;
        this.port = pkt.port;
        this.dummy0 = pkt.dummy0;
        this.slot_no = pkt.slot_no;
        this.cmd16 = pkt.cmd16;
        this.len16 = pkt.len16;
        if(len16 > 0){
            this.dat8 = new byte[len16];
            System.arraycopy(pkt.dat8, 0, this.dat8, 0, len16);
        }
    }

    private void objCreate(){
    }

    public stAgPktQ(){
        objCreate();
    }

    public stAgPktQ(stAgPktQ pkt){
        objCreate();
        copy_from(pkt);
    }

    public stAgPktQ(byte[] dat_in){
        objCreate();
        // A private cursor starting at 0, so the caller cannot learn where the packet ended.
        int[] offset = {0};
        __stAgPktQ(offset, dat_in);
    }

    public stAgPktQ(int[] offset, byte[] dat_in){
        objCreate();
        __stAgPktQ(offset, dat_in);
    }
    
    /**
     * idat8 must hold at least ilen16 bytes or System.arraycopy throws IndexOutOfBoundsException;
     * dummy0 is always zeroed.
     */
    public stAgPktQ(int idst32, byte iport, int islot_no,
            int icmd16, byte[] idat8, int ilen16){
        
        objCreate();        
        this.dst32 = idst32;
        this.port = iport;
        this.dummy0 = 0;
        this.slot_no = islot_no;
        this.cmd16 = icmd16;
        this.len16 = ilen16;
        if(this.len16 > 0){
            this.dat8 = new byte[len16];
            System.arraycopy(idat8, 0, this.dat8, 0, len16);
        }
    }

    /**
     * Writes at offset without moving any cursor and returns the byte count, so the next item goes
     * at offset plus the result; dat_in must have room for the header and len16 payload bytes.
     */
    public int Build(int offset, byte[] dat_in){
        int ts = 0;
        ts += stSOUT.u32(this.dst32, offset + ts, dat_in);
        ts += stSOUT.u8(this.port, offset + ts, dat_in);
        ts += stSOUT.u8(this.dummy0, offset + ts, dat_in);
        ts += stSOUT.u16(this.slot_no, offset + ts, dat_in);
        ts += stSOUT.u16(this.cmd16, offset + ts, dat_in);
        ts += stSOUT.u16(this.len16, offset + ts, dat_in);
        if(this.len16 > 0){
            ts += stSOUT.bytes(this.dat8, this.len16, offset + ts, dat_in);
        }
        
        return ts;
    }
}
