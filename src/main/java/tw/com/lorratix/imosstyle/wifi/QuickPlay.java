/*
 * Plays a program's actions as a timed sequence on a background thread, sending one quick-play
 * command per action through cWifi and waiting about two seconds between actions. running is 0
 * when idle and 1 while playing; stop sets it to 2, and the thread sets it back to 0. Calling
 * start while playing only replaces the target and sets restart, so the thread starts over from
 * action 0. The listener gets 1 after each send and 2 when playback ends.
 */
package tw.com.lorratix.imosstyle.wifi;

import android.util.Log;
import android.view.View;

import tw.com.lorratix.imosstyle.ImStyle;
import tw.com.lorratix.imosstyle.agtree.stAGTCMD_SYS_QUICK_PLAY__param;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;
import tw.com.lorratix.imosstyle.util.agUtil;

public class QuickPlay {

	private static final String TAG = UdpFindDev.class.getSimpleName();
	
	// constants
	private static final int PLAY_PERIOD = 2000;
	
	private boolean  inited=false;
	public  volatile int running=0;
	private volatile int restart=0;

	private int mDevId, mType, mAddr32;
	public  int mAid;
	private int mPid;
	
	private View  mView = null;
	
	private Thread  threadQuickPlay;
	
	public interface ActionChangeListener {
		public void  Action(int action);
	};

	public void  signal_sended(int action) {
		// When called from QuickPlayProc, this runs on the playback thread, not the caller's
		// thread.
		if(action_change_listener!=null) action_change_listener.Action(action);
	}
	private ActionChangeListener   action_change_listener = null;

	public void setQuickPlayActionChangeListener(ActionChangeListener listener) {
	  action_change_listener = listener;
	}

	public QuickPlay(View view) {
		running=0 ;
		mView = view;
	}
	
	
	private Runnable  QuickPlayProc = new Runnable() {
		public void run() {
			int m, aid;
			stAGTCMD_SYS_QUICK_PLAY__param mQPlay = new stAGTCMD_SYS_QUICK_PLAY__param();
			
			Log.d(TAG, "QuickPlayProc enter");
			
			try {
				aid=0;
				while(true) {
					if(aid>=stIM_PROGRAM.ACTION_NUM) break;
					
					// A restart requested by start takes effect here, before the next command is
					// built.
					if(restart!=0) { aid=0; restart=0; }
					mQPlay.type = (byte)(mType & 0xFF);
					mQPlay.pid  = (byte)(mPid & 0xFF);
					mQPlay.aid  = (byte)(aid & 0xFF);
					mQPlay.addr32 = ImStyle.mDeviceNodes[mDevId].addr32;

				    // Type 0 sends three channel values from program mPid and forces a zero
				    // address. Type 1 sends 18 values, three from each of the six programs listed
				    // in the device's led_program.
				    if (mType==0) {
				    	mAddr32 = 0;
				    	mQPlay.addr32 = 0;
				    	mQPlay.chv[0] = agUtil.u8_to_int(ImStyle.mProgram[mPid].action[aid].cha);
						mQPlay.chv[1] = agUtil.u8_to_int(ImStyle.mProgram[mPid].action[aid].chb);
						mQPlay.chv[2] = agUtil.u8_to_int(ImStyle.mProgram[mPid].action[aid].chc);
				    }
				    else if (mType==1) {
				    	for(m=0;m<6;m++) {
				    		int prog_id = ImStyle.mDev[mDevId].led_program[m];
				    		mQPlay.chv[m*3+0] = agUtil.u8_to_int(ImStyle.mProgram[prog_id].action[aid].cha);
							mQPlay.chv[m*3+1] = agUtil.u8_to_int(ImStyle.mProgram[prog_id].action[aid].chb);
							mQPlay.chv[m*3+2] = agUtil.u8_to_int(ImStyle.mProgram[prog_id].action[aid].chc);
				    	}
				    }
				    
				    byte[] buf = mQPlay.getBytes();

					//--- by dev type
					if(mAddr32==0) {
						// A zero address selects the system command, so type 0 always uses it.
						cWifi.send( mAddr32, (byte)(0), 0, stAgtCmd.AGTCMD_SYS_QUICK_PLAY, buf, buf.length );
					}
					else {
						cWifi.send( mAddr32, (byte)(0), 0, stAgtCmd.IMCMD_STYLE_QUICK_PLAY, buf, buf.length );
					}
					
					mAid = aid;
					Log.d(TAG, "QuickPlayProc : pid="+mPid+", aid="+aid+"\n");
					// After notifying, the thread waits up to 20 × 100 ms. A stop sets running to
					// 2, which ends the wait early and leaves the loop without advancing aid.
					signal_sended(1);
					// 延遲
					for(m=0;m<20 && running==1;m++) Sleep(100);
					//---
					if(running==1) aid++;
					else break;
			    }
				signal_sended(2);
				running=0 ;
			}
			catch (Exception err) {
				// Any exception still reports 2 and returns the player to idle.
				signal_sended(2);
				running=0 ;
			}
			Log.d(TAG, "QuickPlayProc leave");
		}
	};
	
	
	public void start(int type, int did, int addr32, int pid)
	{
		if(running==0) {
			inited=true;
			running=1;
			mDevId = did;
			mType  = type;
			mAddr32= addr32;
			mPid = pid;
			mAid = 0;
			restart = 0;
			
			threadQuickPlay= new Thread(QuickPlayProc);
			threadQuickPlay.start();
		}
		else {
			// The device index is kept from the first start.
			inited=true;
			mType  = type;
			mAddr32= addr32;
			mPid = pid;
			mAid = 0;
			restart = 1;
		}
	}


	public void Sleep(int ms) 
	{
    	try {
	    	Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	public void stop()
	{
		int m;
		
		Log.d(TAG, "QuickPlayProc stoping");
		if(running==1) {
			try {
				running=2 ;
				// Waits at most 50 × 100 ms for the thread to set running to 0, then returns
				// anyway.
				for(m=0;m<50 && running!=0;m++) Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "QuickPlayProc stop error : "+e.toString());
			}
		}
	}
}
