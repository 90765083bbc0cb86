/*
 * Holds outgoing packets in a FIFO and sends them one at a time through the owning Agtree.
 * pkt_send appends under a fair ReentrantLock. try_send takes the oldest entry and calls
 * Agtree.sendA while still holding that lock, so an enqueue and a transmission never overlap. qty
 * tracks the number of queued entries.
 */
package tw.com.lorratix.imosstyle.agtree;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AgPktQueue {
	private static final String TAG=AgPktQueue.class.getSimpleName();
    Queue<stAgPktQ> queue;
    private int qty;
    private Agtree agtree;
    private Lock mMutex;
    
    public AgPktQueue(Agtree iagtree) {
    	
        this.agtree=iagtree;
        this.qty=0;
        try {
        queue = new LinkedList<stAgPktQ>();
        mMutex = new ReentrantLock(true); 
        } catch (Exception e) {
        	
        }
    }

    public boolean pkt_send(int dst32, byte port, int slot_no, int cmd16, byte[] dat8, int len16) {
    	mMutex.lock();

        stAgPktQ pktQ = new stAgPktQ( dst32,  port, slot_no,   cmd16,  dat8, len16);
        if(pktQ!=null) {
            queue.add(pktQ);
            qty++;
        }
    	mMutex.unlock();

        return true;
    }

    public boolean try_send() {
    	boolean ret=false;
        // qty is read before locking, so an empty queue returns false without taking the lock.
        if(qty>0) {
        	mMutex.lock();
	        stAgPktQ pktQ= queue.poll();
	        if(pktQ!=null) {
	            ret = agtree.sendA(pktQ.dst32, pktQ.port, pktQ.slot_no, pktQ.cmd16, pktQ.dat8, pktQ.len16);
	            qty--;
	            if(qty<=0) qty=0;
	        }
	        mMutex.unlock();
        }
        return ret;
    }

}
