/*
 * Finds a device on the local network over UDP. init starts two threads. One broadcasts a hello
 * request carrying this phone's IP once per period. The other listens on the next port up for a
 * reply naming the root's IP. A reply that parses fills cWifi.mDevIp and cWifi.mDevIpStr and sets
 * cWifi.mUdpDevFinded, which the sending thread clears when it starts. The threads and close share
 * the volatile tx_running and rx_running flags: 1 means running, 0 asks the loop to stop, and 2
 * means the thread has finished.
 */
package tw.com.lorratix.imosstyle.wifi;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import tw.com.lorratix.imosstyle.util.agUtil;

public class UdpFindDev {
    private static final String TAG = UdpFindDev.class.getSimpleName();
    private boolean inited = false;
    private int udp_port = cWifi.DEVICE_FIND_UDP_PORT;
    private volatile int tx_running = 0 ;
    private volatile int rx_running = 0 ;
    private boolean net_connected = false;
    private Thread thread_UdpTx;
    private Thread thread_UdpRx;
    /**
     * Takes the broadcast port; replies are expected on port + 1. Both flags are set to 1 before
     * the threads start, so each loop runs at once.
     */
    public void init(int port)
    {
        udp_port    = port ;
        inited      = true ;
        tx_running = 1 ;
        rx_running = 1 ;
        net_connected = false ;

        thread_UdpTx = new Thread( UdpTxProc );
        thread_UdpTx.start();
        thread_UdpRx = new Thread( UdpRxProc );
        thread_UdpRx.start();
    }
    private Runnable UdpTxProc  = new Runnable() {

        @Override
        public void run() {
            DatagramSocket udp_tx = null;
            Log.d(TAG, "UdpTxProc enter");
            // Cleared at the start of each search, so an earlier result is not read as a new one.
            cWifi.mUdpDevFinded = false ;

            try {
                String message = cWifi.dev_find_req.get_str_from_id(stUDP_BROADCAST_REQ.ID_HELLO);
                // cWifi.msIpStr is read once here, so cWifi.GetWifi should have run first; a null
                // value would be appended as the text null.
                message = message + "[" + cWifi.msIpStr + "]";
                InetAddress serverAddress = InetAddress.getByName(cWifi.DEVICE_FIND_UDP_ADDR) ;
                udp_tx = new DatagramSocket();
                // The packet is built once and resent unchanged each period.
                DatagramPacket sendPacket = new DatagramPacket(message.getBytes(), message.length(), serverAddress , udp_port);
                // The flag is checked once per period, so a stop request can take up to
                // DEVICE_FIND_UDP_TX_PERIOD (1000 ms) plus one send to be seen.
                while( tx_running != 0 )
                {
                    Log.d(TAG, "UdpTxProc tx");
                    udp_tx.send(sendPacket);
                    Sleep(cWifi.DEVICE_FIND_UDP_TX_PERIOD);
                }
                udp_tx.close();
                udp_tx = null;
                tx_running = 2 ;
            } catch (SocketException e) {
                if( udp_tx != null ) udp_tx.close();
                udp_tx = null;
            } catch (UnknownHostException e1) {
                if( udp_tx != null ) udp_tx.close();
                udp_tx = null;
            } catch (IOException e) {
                if( udp_tx != null ) udp_tx.close();
                udp_tx = null;
            } catch (Exception e) {
                if( udp_tx != null ) udp_tx.close();
                udp_tx = null;
            } finally {
                if( udp_tx != null ) udp_tx.close();
                // Whatever path ends the thread, tx_running becomes 2, so close stops waiting for
                // it.
                tx_running = 2 ;
            }
            Log.d(TAG, "UdpTxProc leave");
        }
    };

    private Runnable UdpRxProc  = new Runnable() {

        @Override
        public void run() {
            int[] ip_dev = new int[4];
            byte[] byte1024 = new byte[1024];
            DatagramSocket udp_rx = null;
            Log.d(TAG, "UdpRxProc enter");
            try {
                // Listens one port above the broadcast port, which is 1026 with the default 1025.
                udp_rx = new DatagramSocket(udp_port + 1);
                DatagramPacket packet = new DatagramPacket(byte1024,byte1024.length);
                // With this 2000 ms timeout, receive throws a SocketTimeoutException, which is an
                // IOException caught inside the loop, so rx_running is rechecked at least every 2
                // s even with no traffic.
                udp_rx.setSoTimeout(cWifi.DEVICE_FIND_UDP_SO_TIMEOUT);
                while( rx_running != 0 )
                {
                    try {
                        // receive() shrinks the packet length to the last datagram, so restore it
                        packet.setLength(byte1024.length);
                        udp_rx.receive(packet);
                        String data_rx = new String(packet.getData(), packet.getOffset(), packet.getLength());
                        String stra ;
                        // The text is copied back into the buffer so the hex dump covers exactly
                        // the received length.
                        System.arraycopy(data_rx.getBytes(), 0, byte1024, 0, data_rx.length());
                        stra = agUtil.hexdump( "received", byte1024, data_rx.length());
                        Log.d(TAG, stra);

                        // Only a reply shaped like [root][a.b.c.d] counts; any other datagram is
                        // only logged.
                        if( stUDP_BROADCAST_REQ.get_root_ip( data_rx, ip_dev ) ) {
                            System.arraycopy(ip_dev, 0, cWifi.mDevIp, 0, ip_dev.length);
                            cWifi.mDevIpStr = String.format("%d.%d.%d.%d", cWifi.mDevIp[0], cWifi.mDevIp[1], cWifi.mDevIp[2], cWifi.mDevIp[3]);
                            Log.d(TAG, cWifi.mDevIpStr) ;
                            cWifi.mUdpDevFinded = true ;
                        }
                    } catch (SocketException | UnknownHostException e) {

                    } catch (IOException e) {
                    } catch (Exception e) {
                    }
                }
                udp_rx.close();
                udp_rx = null;
                // Set only when the loop ends normally; the catch and finally paths below leave
                // rx_running unchanged.
                rx_running = 2 ;
            } catch (SocketException e) {
                if( udp_rx != null ) udp_rx.close();
                udp_rx = null;
            } catch (IOException e) {
                if( udp_rx != null ) udp_rx.close();
                udp_rx = null;
            } catch (Exception e) {
                if( udp_rx != null ) udp_rx.close();
                udp_rx = null;
            } finally {
                if( udp_rx != null ) udp_rx.close();
                udp_rx = null;
            }
            Log.d(TAG, "UdpRxProc leave");
        }
    };
    /**
     * Pauses the calling thread; an interrupt only prints a stack trace, so the caller's loop
     * carries on.
     */
    public void Sleep(int ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks each running thread to stop and waits for its flag to reach 2, polling every 100 ms up
     * to 50 times, so each wait lasts at most about 5 s. A thread whose flag is no longer 1 is
     * skipped. The sockets are closed by the threads themselves.
     */
    public void close() {
        Log.d(TAG, "UdpFindDev closing");
        if( tx_running == 1 ) {
            try {
                tx_running = 0 ;
                for( int m = 0 ; m < 50 ; m++) {
                    if( tx_running == 2 ) break ;
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "UdpTxProc close error : " + e.toString());
            }
        }
        if( rx_running == 1 ) {
            try {
                rx_running = 0 ;
                for( int m = 0 ; m < 50 ; m++) {
                    if( rx_running == 2 ) break ;
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "UdpRxProc close error : " + e.toString());
            }
        }
    }
}
