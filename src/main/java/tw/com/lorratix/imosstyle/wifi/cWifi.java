/*
 * Holds the app's Wi-Fi state in static fields shared across the program. The constructor builds
 * the Wi-Fi helper, the TCP client and the UDP finder. GetWifi then reads the phone's MAC address,
 * SSID, BSSID and IP through them. The send methods forward commands to the TCP client only once
 * device nodes are counted. The static block fills the request table that the UDP finder uses for
 * its hello message.
 */
package tw.com.lorratix.imosstyle.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import tw.com.lorratix.imosstyle.ImStyle;

public class cWifi {
    private final Context mContext;
    public static String msMAC;
    public static String msSSID;
    public static String msBSSID;
    public static String msPWD;
    public static int mnIP;
    public static String msIpStr;
    public static boolean mbApSsidEmpty;
    public static boolean mbSsidHidden;
    private static final String TAG = cWifi.class.getSimpleName();
    public static WifiAdminSimple mWifiAdmin ;
    public static WifiInfo  mWifiInfo;
    public static UdpFindDev mUdp ;
    public static boolean mUdpDevFinded = false ;
    public static int[] mDevIp = new int[]{0,0,0,0};
    public static String mDevIpStr ;
    public static final int DEVICE_FIND_UDP_SO_TIMEOUT = 2000 ;
    public static final int DEVICE_FIND_UDP_PORT = 1025 ;
    public static final int DEVICE_TCP_PORT = 2001 ;
    public static final int DEVICE_FIND_UDP_TX_PERIOD = 1000 ;
    public static String DEVICE_FIND_UDP_ADDR = "255.255.255.255" ;
    public static String UPG_SERVER_ADDR = "192.168.1.101" ;
    public static final stUDP_BROADCAST_REQ dev_find_req = new stUDP_BROADCAST_REQ();
    static {
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_TIMESYNC, "[time_sync]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_SSID, "[ssid]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_ROOT, "[root]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_NODE, "[node]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_LED_ALL_ON, "[led_all_on]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_LED_ALL_OFF, "[led_all_off]" );
        dev_find_req.add( stUDP_BROADCAST_REQ.ID_HELLO, "[hello]" );
    }

    public static TcpClientIlm mTcpClient ;

    /**
     * Must run before GetWifi or either send method, which read the static objects set here; it
     * also clears any earlier discovery result.
     */
    public cWifi(Context context)
    {
        mContext = context ;
        mWifiAdmin = new WifiAdminSimple( mContext ) ;
        mWifiInfo = mWifiAdmin.getConnectionInfo();
        mTcpClient = new TcpClientIlm();
        mUdp = new UdpFindDev();
        mDevIpStr = "" ;
        mUdpDevFinded = false ;
    }
    public static void GetWifi()
    {
        msMAC = mWifiInfo.getMacAddress();
        msSSID = mWifiAdmin.getWifiConnectedSsid();
        msBSSID = mWifiAdmin.getWifiConnectedBssid();
        mnIP = mWifiInfo.getIpAddress();
        mbApSsidEmpty = TextUtils.isEmpty(msSSID);
        mbSsidHidden = false;
        // getIpAddress holds the first octet in the low byte, so the bytes are read from low to
        // high; for example, 0x6501A8C0 gives 192.168.1.101. The mask after each shift drops the
        // sign bits that the arithmetic shift can bring in.
        msIpStr = String.format("%d.%d.%d.%d",(mnIP & 0xff),(mnIP >> 8 & 0xff), (mnIP >> 16 & 0xff), (mnIP >> 24 & 0xff));
    }

    /**
     * Does nothing while ImStyle.mDeviceNodesCnt is zero or less; otherwise it passes the
     * arguments straight to the client's agent.
     */
    public static void send(int dst32, byte port, int slot_no, int cmd16, byte[] dat8, int len16 )
    {
        if ( ImStyle.mDeviceNodesCnt <= 0) return ;
        mTcpClient.mAgt.send(dst32,port,slot_no,cmd16,dat8,len16);
    }
    /**
     * Instead of sending, stores the arguments in the client and raises run_ui_cmd after them.
     * Only one request is held, so a second call before the first is taken replaces it.
     */
    public static void send_from_ui(int dst32, byte port, int slot_no, int cmd16, byte[] dat8, int len16 )
    {
        if ( ImStyle.mDeviceNodesCnt <= 0) return ;

        mTcpClient.run_ui_dst32 = dst32 ;
        mTcpClient.run_ui_port = port ;
        mTcpClient.run_ui_slot_no = slot_no ;
        mTcpClient.run_ui_cmd16 = cmd16 ;
        mTcpClient.run_ui_dat8 = dat8 ;
        mTcpClient.run_ui_len16 = len16 ;
        mTcpClient.run_ui_cmd = true ;
    }
}
