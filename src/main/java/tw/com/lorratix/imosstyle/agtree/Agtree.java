/*
 * Frames and sends packets over a TCP output stream, and validates and dispatches received ones.
 * send queues a packet in mPktQ and at once flushes one entry. The queue calls back into sendA,
 * which wraps the payload in an stAGT with header 47957 and mAddr32 as source, then writes the
 * bytes with tcp_raw_send. recv checks an incoming buffer's header, length and checksum, then
 * hands it by command group to AGTCMD_SYS_proc or agtree_proc. These are empty hooks that
 * subclasses override.
 */
package tw.com.lorratix.imosstyle.agtree;

import android.util.Log;

import java.io.OutputStream;

public class Agtree {

	private static final String TAG=Agtree.class.getSimpleName();
	 
   /**
    * Format for six bytes as colon-separated two-digit uppercase hex.
    */
   public static String MACSTR = "%02X:%02X:%02X:%02X:%02X:%02X";
   public static int AGTDWR_BLOCK_SIZE   = 1024;
   public static int AGTDWR_CHECH_PRD    = 50;
   public static int AGTDWR_TIMEOUT_R    = 1000;
   public static int AGTDWR_RETRY        = 10;
   public static int AGTDWR_TIMEOUT      = 3000;
   public static int AGTDWR_SETTING_CHECH_PRD  = 300;
   public static int AGTDWR_SETTING_TIMEOUT    = 6000;

   public static int AGTDWR_TIMEOUT_WHOIS = 2000;
   public static int AGTDWR_TIMEOUT_PING = 2000;
   
   public static int AGTDWR_TIMEOUT_UPG     = 2000;
   public static int AGTDWR_TIMEOUT_UPG_ERASE     = 5000;
   
    public int mAddr32;
    public AgPktQueue mPktQ;
    public stAGTREE_INFO mInfo;
    private OutputStream mNetOut;
    
    public Agtree() {
        this.mAddr32=0;
        this.mInfo=new stAGTREE_INFO();
        this.mPktQ=new AgPktQueue(this);
    }

	public void dprint(String format, Object... args) {
		String s=String.format(format, args);
		Log.d(TAG,s);
	}

	/**
	 * Formats the message like dprint but does not pass it to Log.
	 */
	public void agt_dprint(String format, Object... args) {
		String s=String.format(format, args);
	}
	public void set_net_out(OutputStream net_out) {
        this.mNetOut=net_out;
    }
	public boolean tcp_raw_send(byte[] dat8, int len16) {
		boolean ret=false;
		// The do/while(false) gives a single exit. The result is false when no stream has been set
		// or when write or flush throws, and true only after a flush succeeds.
		do {
			if(mNetOut==null) break;
			try{
				mNetOut.write(dat8,0,len16);
				mNetOut.flush();
				ret=true;
			} catch(Exception e){
	        }

		} while(false);
		return ret;
	}
    public boolean try_send() {
    	return mPktQ.try_send();
    }

    /**
     * The result comes from sending the oldest queued packet. That is this packet only if the
     * queue was empty. pkt_send always returns true, so its result is not checked.
     */
    public boolean send(int dst32, byte port, int slot_no, int cmd16, byte[] dat8, int len16) {
    	
    	mPktQ.pkt_send( dst32,  port, slot_no,   cmd16,  dat8, len16);
        return try_send();
    }

    public boolean sendA(int dst32, byte port, int slot_no, int cmd16, byte[] dat8, int len16) {
        stAGT pAgt=new stAGT();

        pAgt.header   = 47957;  // AGT header
        pAgt.version  = 1;
        pAgt.port     = port;
        pAgt.slot_no  = slot_no;
        // The source address is 0 until a subclass assigns mAddr32.
        pAgt.src32    = mAddr32;
        pAgt.dst32    = dst32;
        pAgt.cmd16    = cmd16;
        pAgt.len16    = len16;
        pAgt.set_data(dat8, len16);
        return tcp_raw_send(pAgt.get_cmd_data(), pAgt.get_total_len());
    }
    protected void AGTCMD_SYS_proc(stAGT pAgt, int length) {
    }
    protected void agtree_proc(stAGT pAgt, int length)
    {
    }
    
    public void recv(byte[] pusrdata, int length) {
    	
        stAGT pAgt = new stAGT(pusrdata, length);
        int pkg_len,err=0;
        
        do {
        	if(pAgt.header!=47957) {
                err=1;
                break;
        	}
       
            // Frame length is the header, the payload, and one trailing checksum byte.
            pkg_len = (stAGT.DAT_OFFSET+pAgt.len16+1);
            // Rejects payloads that would fall outside dat, and checksum bytes outside the stated
            // length or the buffer.
            if(pAgt.len16<0 || pAgt.len16>=pAgt.dat.length || pkg_len>length || pkg_len>pusrdata.length) {
                err=3;
                break;
            }
            // This runs after the length check, so pkg_len-1 is a valid index into pusrdata. The
            // last byte of the frame must match CalcCheckSum8 over the part before it.
            if(pusrdata[pkg_len-1]!=pAgt.CalcCheckSum8(0, pusrdata, pkg_len-1) ) {
                err=2;
                break;
            }

            // The high byte of cmd16 selects the command group.
            switch(pAgt.cmd16 & 0xff00) {
            // The handlers receive the whole buffer length, not pkg_len.
            case stAgtCmd.AGTCMD_SYS: AGTCMD_SYS_proc (pAgt, length); break;
            default: agtree_proc(pAgt, length); break;
            }
        } while(false);
        
       if(err==1) Log.d(TAG, "agtree_recv(), error header"); 
       if(err==2) Log.d(TAG, "agtree_recv(), error checksum"); 
       if(err==3) Log.d(TAG, "agtree_recv(), error length"); 
    }
}
