/*
 * Handles the replies and notifications that Agtree.recv passes to its two hooks, and records each
 * result in public fields for other code to read. Most handlers set a one-byte flag to 1 when the
 * matching reply arrives. Where the reply carries data, they also copy it into a field such as
 * data_rd_buf, mNodeName or tree_report. Nothing in this class clears the flags back to 0.
 * GET_INFO is answered with this phone's info and also fixes mAddr32, the source address of later
 * frames. agtree_proc picks a per-group handler from the high byte of cmd16, and each handler then
 * switches on the full command.
 */
package tw.com.lorratix.imosstyle.agtree;

import android.os.Build;
import android.util.Log;

import tw.com.lorratix.imosstyle.util.agUtil;
import tw.com.lorratix.imosstyle.wifi.cWifi;

public class AgtreeProc extends Agtree {

	private static final String TAG=AgtreeProc.class.getSimpleName();
	 
    public stUPG_ANS_INFO upg_ans_info;
    public stTREE_REPORT__param tree_report;
    /**
     * Reply flags start at 0 in the constructor. The handler for the matching reply sets them to
     * 1.
     */
    public byte   data_ack;
    public byte   data_nack;
    public byte   data_wr_end_ret;
    public byte   data_rd_end_ret;
    public byte   data_setting_rd_ret;
    public byte   data_setting_wr_ret;
    public byte   data_setting_wr_nack;
    public byte   upg_got_bin_num;
    public byte   data_name_rd_ret;
    public byte   data_alias_rd_ret;
    public byte   data_tree_report_ret;

    public byte   tool_whois_ret;
    public byte   tool_ping_ret;
    public byte   get_info_ret2;

    public byte   upg_ans_ret;
    public byte[] data_rd_buf;
    public String mNodeName;
    public String mNodeAlias;
    public String mWhois;

    
    public long mTimeCalcStart;
    public long mTimeCalcEnd;
    public String mStrPingIp;

    public String mStrNodeAddr32;

    
    public AgtreeProc() {
       super();
        this.data_ack=0;
        this.data_nack=0;
        this.data_wr_end_ret=0;
        this.data_rd_end_ret=0;
        this.data_setting_rd_ret=0;
        this.data_setting_wr_ret=0;
        this.data_setting_wr_nack=0;
        // Holds 0xFF until a GET_BIN_NUM reply stores the first payload byte.
        this.upg_got_bin_num=(byte)0xFF;
        this.data_name_rd_ret=0;
        this.data_alias_rd_ret=0;
        this.data_tree_report_ret=0;

        this.tool_whois_ret=0;
        this.tool_ping_ret=0;
        this.get_info_ret2=0;

        this.upg_ans_ret=0;
        // Shared target of both read replies. Copies are clamped to its 1088 bytes.
        this.data_rd_buf=new byte[1088];

        this.mStrNodeAddr32="12";
        this.tree_report=new stTREE_REPORT__param();
        this.upg_ans_info=new stUPG_ANS_INFO();
    }

	@Override
	protected void AGTCMD_SYS_proc(stAGT pAgt, int length) {
    	
    	int org32;
        int cmd16 = pAgt.cmd16;

       switch (cmd16) {
        case stAgtCmd.AGTCMD_SYS_GET_INFO: {
            stAGTREE_SET_INFO  set_info=new stAGTREE_SET_INFO(pAgt.dat);
            stAGTREE_INFO info=new stAGTREE_INFO();
               
               // The node address is shifted up four bits, and the top byte of cWifi.mnIP is
               // added, using an arithmetic shift. For example, addr32 0x12 with a top byte of 5
               // gives 0x125, which becomes 0x12D on a "Style-" network.
               org32 = (set_info.addr32<< 4) + (cWifi.mnIP>>24);
               dprint("AGTCMD_SYS_GET_INFO : %X\n", set_info.addr32);

               info.valid = 1;
               info.hide = 1;
               agUtil.copy ("phone", info.name);
               agUtil.copy (Build.MODEL, info.alias);
               
               
               // Capping the length at 6 keeps substring from throwing on short SSIDs. An SSID
               // shorter than six characters can never equal "Style-", so it gets address 3.
               int ssid_len = cWifi.msSSID.length();
               if(ssid_len > 6)
               ssid_len = 6;
               if(cWifi.msSSID.substring(0, ssid_len).equals("Style-"))
               	{
            	   org32 = org32 + 8;
               	}else {
               	org32 = 3;
               	}
               // Setting mAddr32 makes every later sendA frame carry this address as src32.
               info.addr32 = org32;
                this.mAddr32=org32;
               
               byte[] buf_info=info.getBytes();
               String s=agUtil.hexdump("AGTCMD_SYS_GET_INFO", buf_info, buf_info.length);
               Log.d(TAG,s);

               // Replies with GET_INFO_RET to the root, carrying this phone's info (name "phone", alias
               // from the device model).
               cWifi.mTcpClient.mAgt.send(stAgtCmd.ROOT_ADDR32, (byte)0, 0, stAgtCmd.AGTCMD_SYS_GET_INFO_RET, buf_info, buf_info.length);
            }
            break;

        case stAgtCmd.AGTCMD_SYS_GET_INFO_RET2:
        	// This reply only raises get_info_ret2 and reads no payload.
        	get_info_ret2 = 1;
             break;
        }
    }
    
    //========== agtree_proc ==========
    protected void agtree_proc_AGTCMD_TEST(stAGT pAgt) {
        int cmd16 = pAgt.cmd16 ;
        String buf="QQQQQQQQQQQ";
        
        
        switch(cmd16) {
        case stAgtCmd.AGTCMD_TEST_1:
            dprint("AGTCMD_TEST_1 : %s\n", pAgt.dat);
            // TEST_1 is answered with TEST_2 to the fixed address 290, through the send queue.
            send(290, (byte)0, 0, stAgtCmd.AGTCMD_TEST_2, buf.getBytes(), buf.length()+1);
            break;
            
        case stAgtCmd.AGTCMD_TEST_2:
            dprint("AGTCMD_TEST_2 : %s\n", pAgt.dat);
            break;
            
        case stAgtCmd.AGTCMD_TEST_3:
            dprint("AGTCMD_TEST_3\n");
            break;
            
        default:
            dprint("agtree_proc_AGTCMD_TEST() : unkown command\n");
            break;
        }
    }
    
    //========== agtree_proc_AGTCMD_UPG ==========
    protected void agtree_proc_AGTCMD_UPG(stAGT pAgt) {
        int cmd16 = pAgt.cmd16 ;
        
        switch(cmd16) {
        case stAgtCmd.AGTCMD_UPG_HTTP:

            break;
            
        case stAgtCmd.AGTCMD_UPG_GET_BIN_NUM:
            // Stores only the first payload byte.
            upg_got_bin_num = pAgt.dat[0];
            dprint("AGTCMD_UPG_GET_BIN_NUM, get bin num = %d\n", upg_got_bin_num);
            break;
        default:
           dprint("agtree_proc_AGTCMD_UPG() : unkown command\n");
           break;
        }
    }
    // ========== agtree_proc_AGTCMD_DATA ==========                                 
    protected void agtree_proc_AGTCMD_DATA(stAGT pAgt) {
    	
        int cmd16 = pAgt.cmd16 ;
        
       switch(cmd16) {
       case stAgtCmd.AGTCMD_DATA_RD_END_RET:
           dprint("[AGTCMD_DATA_RD_END_RET]\n");
           // Math.min keeps the copy inside data_rd_buf when len16 exceeds its 1088 bytes.
           agUtil.copy(pAgt.dat, Math.min(pAgt.len16, data_rd_buf.length), data_rd_buf);
           data_rd_end_ret = 1;
           break;

       case stAgtCmd.AGTCMD_DATA_WR_END_RET:
           data_wr_end_ret = 1;
           dprint("[AGTCMD_DATA_WR_END_RET]\n");
           break;

       case stAgtCmd.AGTCMD_DATA_ACK:
           data_ack = 1;
           agt_dprint("[AGTCMD_DATA_ACK]\n");
           break;
            
       case stAgtCmd.AGTCMD_DATA_NACK:
           data_nack = 1;
           agt_dprint("[AGTCMD_DATA_NACK]\n");
           break;
            
       case stAgtCmd.AGTCMD_DATA_SETTING_RD_RET:
           dprint("[AGTCMD_DATA_RD_END_RET]\n");
           // Uses the same buffer as RD_END_RET, so a later read of either kind overwrites it. The
           // flags tell which reply filled it.
           agUtil.copy(pAgt.dat, Math.min(pAgt.len16, data_rd_buf.length), data_rd_buf);
           data_setting_rd_ret = 1;
           break;

       case stAgtCmd.AGTCMD_DATA_NAME_RD_RET:
           data_name_rd_ret = 1;
           agt_dprint(" Name = %s\n", pAgt.dat);
           // Name and alias payloads are converted to String with agUtil.bytes_to_string.
           mNodeName=agUtil.bytes_to_string(pAgt.dat);
           break;
            
       case stAgtCmd.AGTCMD_DATA_ALIAS_RD_RET:
           data_alias_rd_ret = 1;
           agt_dprint(" Alias = %s\n", pAgt.dat);
           mNodeAlias=agUtil.bytes_to_string(pAgt.dat);
           break;
            
       case stAgtCmd.AGTCMD_DATA_TREE_INFO_RD_RET:
           agUtil.hexdump("[AGTCMD_DATA_TREE_INFO_RD_RET]", pAgt.dat, pAgt.len16);
           break;

       case stAgtCmd.AGTCMD_DATA_TREE_REPORT_RET:
           // The report is parsed into the single tree_report object, replacing the previous
           // contents.
           tree_report.set(pAgt.dat);           
           data_tree_report_ret = 1;
           agt_dprint("\n Tree Report :\n");
           agt_dprint("    qty = %d\n", tree_report.qty);
           agt_dprint("    %-8X ["+MACSTR+"] %s\n", tree_report.node.addr32, tree_report.node_sta_mac[0], tree_report.node_sta_mac[1], 
           	                                    tree_report.node_sta_mac[2], tree_report.node_sta_mac[3], tree_report.node_sta_mac[4], 
           	                                    tree_report.node_sta_mac[5], tree_report.node.alias);
           // Bounded by both qty and sub.length, so a qty larger than the array does not index
           // past it.
           for(byte m = 0; m < tree_report.qty && m < tree_report.sub.length; m++) {
               agt_dprint("    %-8X, %s\n", (tree_report.sub[m].addr32), tree_report.sub[m].alias);
           }
           break;
            
         case stAgtCmd.AGTCMD_DATA_LOG_OUT:
         	   agt_dprint("[ANET-LOG] %s", pAgt.dat);
         	   break;
           case stAgtCmd.AGTCMD_DATA_SETTING_WR_RET:
        	   data_setting_wr_ret = 1;
        	   dprint("[AGTCMD_DATA_WR_END_RET]\n");
        	   break;
           case stAgtCmd.AGTCMD_DATA_SETTING_WR_NACK:
        	   data_setting_wr_nack = 1;
        	   dprint("[AGTCMD_DATA_SETTING_WR_NACK]\n");
        	   break;

               
            
       default:
             dprint("[agtree_proc_AGTCMD_DATA() : unkown command]\n");
             break;
           }
    }    
    
    
    //========== agtree_proc_AGTCMD_STYLE ==========
    protected void agtree_proc_AGTCMD_STYLE(stAGT pAgt) {

    	int cmd16=pAgt.cmd16 ;
 
    	switch(cmd16) {
        case stAgtCmd.AGTCMD_STYLE_SETTING_WR: break;
        case stAgtCmd.AGTCMD_STYLE_SETTING_RD: break;
        case stAgtCmd.AGTCMD_STYLE_INSTANT: break;
        case stAgtCmd.AGTCMD_STYLE_UPGRADE: break;
        case stAgtCmd.AGTCMD_STYLE_IR: dprint("AGTCMD_STYLE_IR\n"); break;
        case stAgtCmd.AGTCMD_STYLE_REBOOT_TO_LDROM: dprint("AGTCMD_STYLE_REBOOT_TO_LDROM\n"); break;
        case stAgtCmd.AGTCMD_STYLE_REBOOT_TO_APROM: dprint("AGTCMD_STYLE_REBOOT_TO_APROM\n"); break;
        default: dprint("agtree_proc_AGTCMD_STYLE() : unkown command\n"); break;
        }
    }
    //========== agtree_proc_AGTCMD_TOOL ==========
    protected void agtree_proc_AGTCMD_TOOL(stAGT pAgt) {
    	int cmd16=pAgt.cmd16;
    	long time_diff_ms;
	 	int pAddr32;

	    switch(cmd16) {
        case stAgtCmd.AGTCMD_TOOL_WHOIS: break;
        case stAgtCmd.AGTCMD_TOOL_WHOIS_RET:
            tool_whois_ret =1;
            //-- time cal --
           mTimeCalcEnd = System.currentTimeMillis();
            // The replying node's address is decoded from the payload with agUtil.bytes_to_u32.
            pAddr32 =agUtil.bytes_to_u32(pAgt.dat);
            time_diff_ms=(mTimeCalcEnd - mTimeCalcStart);
            agt_dprint("\n[AGTCMD_TOOL_WHOIS_RET] %s = %-8X, "+" : time = %d ms\n", mWhois, pAddr32, time_diff_ms);
            break;

        case stAgtCmd.AGTCMD_TOOL_PING: break;
        case stAgtCmd.AGTCMD_TOOL_PING_RET:
            tool_ping_ret =1;
            //-- time cal --
           mTimeCalcEnd = System.currentTimeMillis();
            pAddr32 =agUtil.bytes_to_u32(pAgt.dat);
            time_diff_ms=(mTimeCalcEnd - mTimeCalcStart);
            agt_dprint("\n[AGTCMD_TOOL_PING_RET] %s"+" : time = %d ms\n", mStrPingIp, time_diff_ms);
            break;

        default: dprint("agtree_proc_AGTCMD_TOOL() : unkown command\n"); break;
        }
    }
    
    protected void imstyle_cmdproc_IMCMD_UPG(stAGT pAgt) {

    	int cmd16 = pAgt.cmd16;

        switch(cmd16) {
          case stAgtCmd.IMCMD_UPG_ACK:
        	  upg_ans_ret = 1;
        	  // dat[1] is the high byte and dat[0] the low byte. For example, dat {0x05, 0x12,
        	  // ...} gives 0x1205. The next two bytes go to dat0 and dat1.
        	  upg_ans_info.cmd16 = (pAgt.dat[1]<<8) + pAgt.dat[0];
        	  upg_ans_info.dat0 = pAgt.dat[2];
        	  upg_ans_info.dat1 = pAgt.dat[3];
              agt_dprint("\n[IMCMD_UPG_ACK] %02X%02X, %02X, %02X\n", pAgt.dat[1], pAgt.dat[0], pAgt.dat[2], pAgt.dat[3]);
              break;

          default:
        	  break;
        }
    }
    @Override
    protected void agtree_proc(stAGT pAgt, int length) {
        // Groups are the high byte of cmd16; IMCMD_UPG covers the IMCMD commands, which use a
        // separate numbering.
        switch(pAgt.cmd16 & 0xff00) {
        // Each group handler matches the full cmd16 and logs any command it does not know.
        case stAgtCmd.AGTCMD_TEST:  agtree_proc_AGTCMD_TEST     (pAgt); break;
        case stAgtCmd.AGTCMD_UPG:   agtree_proc_AGTCMD_UPG      (pAgt); break;
        case stAgtCmd.AGTCMD_DATA:  agtree_proc_AGTCMD_DATA     (pAgt); break;
        case stAgtCmd.AGTCMD_STYLE: agtree_proc_AGTCMD_STYLE    (pAgt); break;
        case stAgtCmd.AGTCMD_TOOL:  agtree_proc_AGTCMD_TOOL     (pAgt); break;

          case stAgtCmd.IMCMD_UPG: imstyle_cmdproc_IMCMD_UPG(pAgt); break;

        default:
            Log.d(TAG, "agtree_proc() : unkown command\n");
            break;
        }
    }
    
}
