/*
 * Keeps a TCP connection to a server and carries a request/reply protocol over it through an
 * AgtreeProc object. A receive thread opens the socket, passes incoming bytes to mAgt.recv and
 * reopens the connection whenever it is lost. A send thread wakes every 100 ms and does one of
 * three jobs: a pending settings write, a pending UI command, or the periodic tree report and
 * echo; it then flushes with mAgt.try_send. Requests are sent, then a result field that mAgt sets
 * is polled until it turns non-zero or the timeout passes. Callers pass work to the send thread
 * through public flags, call init before anything else, and stop both threads with close.
 */
package tw.com.lorratix.imosstyle.wifi;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import tw.com.lorratix.imosstyle.ImStyle;
import tw.com.lorratix.imosstyle.aes.AgAES;
import tw.com.lorratix.imosstyle.agtree.Agtree;
import tw.com.lorratix.imosstyle.agtree.AgtreeProc;
import tw.com.lorratix.imosstyle.agtree.stADDR_ALIAS;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.agtree.stTREE_REPORT__param;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.util.agUtil;

public class TcpClientIlm {
    private static final String TAG = TcpClientIlm.class.getSimpleName();

    private Thread threadTx;
    private Thread threadRx;
    private String server_ip;
    private int server_port;

    private boolean inited = false;
    /**
     * The receive thread sets this back to 1 after each reconnect, and close sets it to 0; both
     * thread loops test it to decide whether to continue.
     */
    private volatile int running = 0;   // 0:not start
                                        // 1:Tx and Rx are working now
                                        // 2:Tx or Rx is leaving now

    private volatile boolean net_connected = false; // Tx can send, Rx receive
    /**
     * Set while BrowseNetTreeReport runs, so a second call returns at once instead of walking the
     * tree twice.
     */
    private volatile boolean in_read_report = false;
    /**
     * Set by the receive thread at end of stream or by BrowseNetTreeReport on a timeout; the
     * receive loop then breaks and opens a new socket.
     */
    private volatile boolean need_re_connect = false;

    private Socket clientSocket;
    private InputStream net_in;
    private OutputStream net_out;

    public AgtreeProc mAgt;

    public boolean info_report_ready = false;
    public boolean send_flag = false;
    public int send_dev_no = 0;

    /**
     * Set by a caller and cleared by the send thread after handling; fill the run_ui_* fields
     * before setting run_ui_cmd, because the send thread reads them as soon as it sees the flag.
     */
    public volatile boolean run_wr_setting = false;
    public volatile boolean run_ui_cmd = false;
    public int run_ui_dst32;
    public byte run_ui_port;
    public int run_ui_slot_no;
    public int run_ui_cmd16;
    public byte[] run_ui_dat8;
    public int run_ui_len16;

    /**
     * Filled by the tree walk in parse_tree_report; mNodeCnt counts the valid entries, so at most
     * 64 nodes are collected per browse.
     */
    private stADDR_ALIAS mNodes[] = new stADDR_ALIAS[64];
    private int mNodeCnt;
    
    // indexes into check_timer_old
    private static final int CHECK_TIMER_TREE_REPORT = 0;
    private static final int CHECK_TIMER_ECHO        = 1;
    // periods in ms
    private static final int CHECK_TIMER_CNT_TREE_REPORT = (1000 * 30);
    private static final int CHECK_TIMER_CNT_ECHO = (1000 * 10);

    /**
     * Stores the target, creates mAgt and starts both threads; running is set to 1 first, so the
     * send loop enters on its first check.
     */
    public void init(String ip, int port){
        server_ip = ip;
        server_port = port;

        inited = true;
        running = 1;
        net_connected = false;
        run_wr_setting = false;

        mAgt = new AgtreeProc();

        threadRx = new Thread(ProcRx);
        threadRx.start();

        threadTx = new Thread(ProcTx);
        threadTx.start();

        // For Browser net
        for (int m=0; m<mNodes.length; m++) {
            mNodes[m] = new stADDR_ALIAS();
        }
    }

    /**
     * The interruption is only printed, so these threads cannot be stopped by interrupt; stopping
     * depends on running.
     */
    public void Sleep(int ms){
        try { Thread.sleep(ms); } catch (InterruptedException e) { e.printStackTrace(); }
    }

    private Runnable ProcRx = new Runnable() {
        @Override
        public void run() {

            need_re_connect = false;
            // Each pass opens a new socket and serves it until it is lost or closed.
            while (true) {

                try {
                    Log.d(TAG, "open Rx\n");

                    InetAddress serverIp = InetAddress.getByName(server_ip);
                    int serverPort = server_port;

                    clientSocket = new Socket(serverIp, serverPort);
                    net_in = clientSocket.getInputStream();
                    net_out = clientSocket.getOutputStream();

                    // mAgt gets the new output stream, so later sends go over the current
                    // connection.
                    mAgt.set_net_out(net_out);
                    send_flag = false;
                    running = 1;
                    need_re_connect = false;

                    byte rbuf[] = new byte[2048];
                    int rlen;

                    while (clientSocket.isConnected()){

                        if (running == 0 ) {        // kill myself
                            net_connected = false;
                            Log.d(TAG, "thread Rx leave");
                            running = 2;
                            return;
                        }

                        // Breaking out of the inner loop leads to the close-and-retry path below.
                        if (need_re_connect ||
                            clientSocket.isInputShutdown () ||
                            clientSocket.isOutputShutdown ()) {
                            break;
                        }

                        net_connected = true;       // fully connected

                        // Blocks until data arrives; close makes this throw, and after
                        // shutdownInput the stream reports end of stream (-1).
                        rlen = net_in.read(rbuf, 0, rbuf.length);   /* may block */

                        // On -1, need_re_connect is set, and the next pass of the loop sees it and
                        // breaks.
                        if (rlen == -1) {     // the server closed: connect again
                            need_re_connect = true;
                            Thread.sleep(50);
                        } else {
                            // Only the first rlen bytes of rbuf are valid, and that count is
                            // passed along.
                            mAgt.recv(rbuf, rlen);
                        }
                    }   // while (clientSocket.isConnected()){

                    Log.d(TAG, "thread Rx leave");
                    running = 2;    /* lost connection, kill myself */

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "X, Socket 連線=" + e.toString());
                }

                net_connected = false;

                try {
                    clientSocket.close();
                } catch (Exception e) {

                }

                // closed by close(), do not reconnect
                if (running == 0) {
                    return;
                }

                // An unreachable server is retried about twice a second.
                Sleep(500);

                if (running == 0) {     // closed during the pause
                    return;
                }
                running = 1;    /* re new */

            }   // while (true)

        }
    };

    private Runnable ProcTx = new Runnable() {
        @Override
        public void run() {

            // Holds the last start time of each periodic job; the zeros make both jobs due on the
            // first connected pass.
            long[] check_timer_old = new long[10];

            for (int m=0; m<check_timer_old.length; m++)
                check_timer_old[m] = 0;


            // Only close stops this loop; the value 2 set by the receive thread does not.
            while (running != 0) {


                if (net_connected) {

                    // One job per pass, in this priority: settings write, then UI command, then
                    // periodic jobs.
                    if (run_wr_setting) {

                        update_Setting();

                        // Zeroing the timers makes a tree report run on the next pass, reloading
                        // the device list after the write.
                        for (int m=0; m<check_timer_old.length; m++)
                            check_timer_old[m] = 0;

                        run_wr_setting = false;

                    } else if (run_ui_cmd) {

                        mAgt.send(
                            run_ui_dst32,
                            run_ui_port,
                            run_ui_slot_no,
                            run_ui_cmd16,
                            run_ui_dat8,
                            run_ui_len16
                        );
                        run_ui_cmd = false;

                    } else {

                        long nowT;

                        //--check_timer[0] : tree report
                        nowT = System.currentTimeMillis();
                        // Example: a report run at time T is due again once now reaches T+30000
                        // ms.
                        if (nowT >= (check_timer_old[CHECK_TIMER_TREE_REPORT]+CHECK_TIMER_CNT_TREE_REPORT)) {
                            check_timer_old[CHECK_TIMER_TREE_REPORT] = nowT;
                            BrowseNetTreeReport();
                            // The echo timer restarts after the report, which can take long, so
                            // the next echo is due 10000 ms after the report ends.
                            check_timer_old[CHECK_TIMER_ECHO] = System.currentTimeMillis();
                        }

                        //--check_timer[1] : echo
                        nowT = System.currentTimeMillis();
                        if (nowT >= (check_timer_old[CHECK_TIMER_ECHO]+CHECK_TIMER_CNT_ECHO)) {
                            check_timer_old[CHECK_TIMER_ECHO] = nowT;
                            // While idle, an echo command goes to the root address every 10 s.
                            mAgt.send(stAgtCmd.ROOT_ADDR32, (byte) 0, 0, stAgtCmd.AGTCMD_SYS_ECHO, null, 0);
                        }

                    }

                    // Runs on every connected pass, after whichever job was chosen.
                    mAgt.try_send();

                }

                Sleep(100);

            } // while (running != 0) {

            Log.d(TAG, "thread Tx leave");

        }
    };


    /**
     * running is set to 0 before the socket closes, so the receive thread sees it when its read
     * fails, and the send thread leaves within about one 100 ms sleep.
     */
    public void close() {

        if (running != 0) {

            try {

                Log.d(TAG, "tcp client close");
                running = 0;    // this will kill Tx and Rx thread
                clientSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "tcp client close error : " + e.toString());
            }

            net_connected = false;

        }   // if (running != 0)

    }   // close

    /**
     * Formats one line as level, address as eight hex digits, six MAC bytes and alias; mac must
     * hold at least 6 bytes, for example level 1 and address 0x1A give "(1) 0000001A [...] alias".
     */
    public String parse_tree_print(int level, int addr32, byte mac[], byte alias[]) {

        String str = String.format(
            "(%d) %08X [" + Agtree.MACSTR + "] %s\n",
            level,
            addr32,
            mac[0], mac[1], mac[2], mac[3], mac[4], mac[5],
            agUtil.bytes_to_string(alias)
        );

        return str;

    }   // parse_tree_print

    /**
     * Depth first walk: it records this node in mNodes and pStr, then asks each child for its own
     * report and recurses with level+1; returns false only when mNodes is already full, and pStr
     * is a one element array so every level appends to the same string.
     */
    public boolean parse_tree_report(int level, String pStr[], stTREE_REPORT__param pReport_in) {

        if (mNodeCnt >= mNodes.length) {
            return false;
        }

        // This level reads its children from its own object, while each child reply arrives in
        // mAgt.tree_report during the recursion.
        stTREE_REPORT__param pReport = new stTREE_REPORT__param(pReport_in);
        int i;

        pStr[0] += parse_tree_print(
            level,
            pReport.node.addr32,
            mAgt.tree_report.node_sta_mac,
            pReport.node.alias
        );


        // push parent to mNodes
        mNodes[mNodeCnt].copy_from(pReport.node);
        mNodeCnt++;

        i = level + 1;
        // qty is clamped to the length of sub, and the loop also stops once mNodes is full.
        int sub_qty = Math.min(pReport.qty, pReport.sub.length);
        for (int m = 0; m < sub_qty && mNodeCnt < mNodes.length; m++) {

            // The result is cleared before sending, so a non-zero value means this request's reply
            // arrived; the wait polls every AGTDWR_CHECH_PRD for up to AGTDWR_TIMEOUT.
            mAgt.data_tree_report_ret = 0;
            mAgt.send(pReport.sub[m].addr32, (byte) 0, 0, stAgtCmd.AGTCMD_DATA_TREE_REPORT, null, 0);
            for (int k = 0; k < (Agtree.AGTDWR_TIMEOUT / Agtree.AGTDWR_CHECH_PRD); k++) {
                Sleep(Agtree.AGTDWR_CHECH_PRD);

                if (mAgt.data_tree_report_ret != 0) break;
            }

            // A child that does not reply in time is skipped along with its subtree.
            if (mAgt.data_tree_report_ret != 0) {
                stTREE_REPORT__param param = new stTREE_REPORT__param(mAgt.tree_report);
                parse_tree_report(i, pStr, param);
            }
        }


        return true;

    }   // parse_tree_report


    /**
     * Called from the send thread: it requests the root's tree report, walks the tree into mNodes,
     * registers the nodes with ImStyle, then reads settings for each node not yet loaded.
     */
    public void BrowseNetTreeReport(){

        if (!net_connected) return;
        if (in_read_report) return;

        in_read_report = true;

        {
            int dst_add32 = stAgtCmd.ROOT_ADDR32;
            long time_start, time_end;
            long time_diff_ms;

            // The node list is rebuilt from empty on each browse.
            mNodeCnt = 0;


            //--- Do browse tree report
            mAgt.data_tree_report_ret = 0;
            mAgt.send(dst_add32, (byte) 0, 0, stAgtCmd.AGTCMD_DATA_TREE_REPORT, null, 0);
            for (int m = 0; m < (AgtreeProc.AGTDWR_TIMEOUT / AgtreeProc.AGTDWR_CHECH_PRD); m++) {
                Sleep(AgtreeProc.AGTDWR_CHECH_PRD);
                if (mAgt.data_tree_report_ret != 0) {
                    break;
                }
            }
            // No reply from the root is handled as a broken link: a reconnect is requested, and
            // input is shut down so the receive thread leaves its blocking read.
            if (mAgt.data_tree_report_ret == 0) {
                mAgt.dprint("AGTCMD_DATA_TREE_REPORT timeout\n");
                need_re_connect = true;
                // wake Rx from its blocking read, so that it sees need_re_connect
                try { clientSocket.shutdownInput(); } catch (Exception e) { }
            } else {
                time_start = System.currentTimeMillis();
                String mpTreeReportString[] = new String[1];
                mpTreeReportString[0] = "";
                parse_tree_report(
                    0,
                    mpTreeReportString,
                    mAgt.tree_report
                );

                //--- add to ImStyle
                int node_cnt = mNodeCnt;
                if (mNodeCnt!=0)
                	ImStyle.add_dev_from_wifi(mNodes, node_cnt);


            	// This assumes ImStyle.mDev index m matches mNodes index m; nodes already marked
            	// loaded are not read again.
            	for (int m = 0; (m < mNodeCnt) ; m++) {
            	    if (ImStyle.mDev[m].mLoadFromDev==0) {
                        //--- Get settings
                        mAgt.data_setting_rd_ret = 0;
                        mAgt.send(
                            mNodes[m].addr32,
                            (byte) 0,
                            0,
                            stAgtCmd.AGTCMD_DATA_SETTING_RD,
                            null,
                            0
                        );
                        for (int k = 0; k < (AgtreeProc.AGTDWR_TIMEOUT / AgtreeProc.AGTDWR_CHECH_PRD); k++) {
                            Sleep(AgtreeProc.AGTDWR_CHECH_PRD);
                            if (mAgt.data_setting_rd_ret != 0) break;
                        }
                        if (mAgt.data_setting_rd_ret == 0) {
                            mAgt.dprint(
                                "AGTCMD_DATA_SETTING_RD timeout : dev=%X\n",
                                mNodes[m].addr32
                            );
                        } else {


                            mAgt.data_rd_buf[stIM_DEV.DAT_OFFSET] = 0;
                            // The first DAT_OFFSET bytes of the reply are decrypted with key index
                            // 1 and parsed as an stIM_DEV.
                            byte[] dbuf =  new byte[stIM_DEV.DAT_OFFSET];
                            agUtil.copy(mAgt.data_rd_buf, dbuf.length, dbuf);

                            AgAES aes = new AgAES(AgAES.aes_key[1]);
                            byte[] decrypt = aes.Decrypt(dbuf);

                            stIM_DEV pDev = new stIM_DEV(decrypt);

                            String signature = "012345678901234";
                            // Only on a signature match is the device named from its alias,
                            // filled, and marked loaded; a mismatch leaves it unloaded, so the
                            // next browse tries it again.
                            if (agUtil.equal(pDev.signature, signature.length(), signature)) {
                                agUtil.clear_bytes(ImStyle.mDev[m].name);
                                agUtil.copy(mNodes[m].alias, ImStyle.mDev[m].name);
                                ImStyle.mDev[m].mNameStr = agUtil.bytes_to_stringC(ImStyle.mDev[m].name);

                                ImStyle.mDev[m].copy_from(pDev);
                                ImStyle.mDev[m].mLoadFromDev = 1;
                            } else {
                                mAgt.dprint("dev%X signature error\n", mNodes[m].addr32);
                            }
                        }
                    }   // if (ImStyle.mDev[m].mLoadFromDev==0) {
            	}

                // The device total follows the node count of this browse.
                ImStyle.mDevTotal = mNodeCnt;


                time_end = System.currentTimeMillis();
                time_diff_ms = (time_end - time_start);

                mAgt.dprint("Tree Report : ( %d ms )\n", time_diff_ms);
                mAgt.dprint(mpTreeReportString[0]);
            }

        }


        // Both branches reach this line, so the guard is always released when a browse was
        // started.
        in_read_report = false;
    }

    /**
     * Runs on the send thread when run_wr_setting is set; it writes each listed device's settings,
     * encrypted with the same key used for reading.
     */
    public void update_Setting(){

        AgAES aes = new AgAES( AgAES.aes_key[1] );

        Log.d(TAG,
              String.format("AGTCMD_DATA_SETTING_WR\n")
        );


        //--- for cloud_group
        int cloud_seq_start = 1000;
        int cloud_seq_end = 0;
        for (int m=0; m<ImStyle.mDeviceNodesCnt; m++) {
            if (ImStyle.mDev[m].cloud_seq<cloud_seq_start)
                cloud_seq_start = ImStyle.mDev[m].cloud_seq;
            if (ImStyle.mDev[m].cloud_seq>cloud_seq_end)
                cloud_seq_end = ImStyle.mDev[m].cloud_seq;
        }


        int wr_setting_try_times = 5;
        for (int m=0; m<ImStyle.mDeviceNodesCnt; m++) {


            //--- copy programs to the device settings
            for (int k=0; k<stIM_DEV.PROGRAM_NUM; k++)
                ImStyle.mDev[m].program[k].copy_from(ImStyle.mProgram[k]);

            ImStyle.mDev[m].cloud_group =
            (cloud_seq_start<<8) +
            (cloud_seq_end);


            int dev_addr32 = ImStyle.mDeviceNodes[m].addr32;

            // Up to five attempts per device: a reply ends the attempts, while a NACK only ends
            // the current wait early and leads to another try.
            for (int k=0; k<wr_setting_try_times; k++) {


                // The settings are serialized and encrypted again on each attempt.
                byte buf1[] = ImStyle.mDev[m].getBytes();

                byte buf[] = aes.Encrypt(buf1);

                Log.d("TAG:","DT_SYNC=" + ImStyle.mDev[m].date_time.hour + ":" + ImStyle.mDev[m].date_time.min + ":" + ImStyle.mDev[m].date_time.sec + "\n");


                mAgt.data_setting_wr_ret = 0;
                mAgt.data_setting_wr_nack = 0;
                mAgt.send(
                        dev_addr32,
                        (byte) 0,
                        0,
                        stAgtCmd.AGTCMD_DATA_SETTING_WR,
                        buf,
                        buf.length
                );
                for (int j = 0; j < (AgtreeProc.AGTDWR_SETTING_TIMEOUT / AgtreeProc.AGTDWR_SETTING_CHECH_PRD); j++) {
                    Sleep(AgtreeProc.AGTDWR_SETTING_CHECH_PRD);
                    if (mAgt.data_setting_wr_ret != 0) break;
                    if (mAgt.data_setting_wr_nack != 0) break;
                }

                if (mAgt.data_setting_wr_ret != 0) break;


                //--- send fail, delay before next try
                Sleep(50);
                Sleep(50);
            }


            if (mAgt.data_setting_wr_ret == 0) {
                mAgt.dprint(
                    "AGTCMD_DATA_SETTING_WR timeout : dev=%X\n",
                    dev_addr32
                );
            }

            //--- Delay before next node
            Sleep(400);

        }


        Log.d(TAG,
              String.format("AGTCMD_DATA_SETTING_WR finish\n")
        );


    }



}
