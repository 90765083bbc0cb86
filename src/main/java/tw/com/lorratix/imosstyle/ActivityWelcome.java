/*
 * Shows a welcome image while it waits for device discovery. It creates the shared ImStyle and
 * cWifi objects, loads saved settings and opens a UDP socket on the discovery port. A one-second
 * ticker polls cWifi.mUdpDevFinded; once it is set, the ticker closes UDP, opens the TCP client to
 * the found device address and moves to ActivityInstant. Tapping the screen skips the wait: it
 * closes UDP and moves on without opening TCP.
 */
package tw.com.lorratix.imosstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import tw.com.lorratix.imosstyle.agtata.AgUi;
import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.wifi.cWifi;

public class ActivityWelcome extends Activity {
	private static final String TAG = ActivityWelcome.class.getSimpleName();
	
	private ScrScale mScale;
	private DrawView mView;
	private AgUi uiWelcome;
	private ImageView page_welcome;
	private AbsoluteLayout mLayout;
	
	private int mPeriodCnt;
    private Handler mPeriodHandler;
    /**
     * Returning without reposting stops the polling once a device is found, so change_activity
     * runs only once from here.
     */
    private final Runnable mSecondTicker = new Runnable() {
        public void run() {
        	if(cWifi.mUdpDevFinded) {
        		cWifi.mUdp.close();
        		
        		{
        			cWifi.mTcpClient.init(cWifi.mDevIpStr,cWifi.DEVICE_TCP_PORT);
        		} 
        		change_activity();
        		return;
        	}
        	
            // 1 sec timer
            mPeriodHandler.postDelayed(mSecondTicker, 1000);
        }
    };
    
    /**
     * Static so that later activities can reach these objects after this one has finished.
     */
    static public cWifi mWifi;
    static public ImStyle mIm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		page_welcome = (ImageView) findViewById(R.id.page_welcome);
		
		mScale = new ScrScale(this);
		mScale.getDisplayArea();

		// Full-screen image in the 540 by 934 design coordinates that ScrScale scales to the
		// display.
		uiWelcome = new AgUi(page_welcome, mScale, R.drawable.page_welcome_540x934, 0, 0, 540, 934);
		
		mLayout = (AbsoluteLayout) findViewById(R.id.page_welcome_layout);
		mView = new DrawView(ActivityWelcome.this);		
		mLayout.addView(mView);
		
		
		{
			mPeriodCnt = 5;
	        mPeriodHandler = new Handler();
	        mPeriodHandler.post(mSecondTicker);
		}
		

		{
			
			 String info= "MODEL: "+android.os.Build.MODEL 
					 + "\nDEVICE: "+android.os.Build.DEVICE
					 + "\nBRAND: "+android.os.Build.BRAND
					 + "\nDISPLAY: "+android.os.Build.DISPLAY
					 + "\nBOARD: " + android.os.Build.BOARD
					 + "\nHOST: "+android.os.Build.HOST
					 + "\nMANUFACTURER: "+android.os.Build.MANUFACTURER
					 + "\nPRODUCT: "+android.os.Build.PRODUCT;
			 
			 // The ticker was posted earlier but runs on this thread only after onCreate returns,
			 // so these objects and the UDP socket exist before its first check.
			 mIm = new ImStyle(this);
			 ImStyle.LoadSetting();
				 
			 mWifi = new cWifi(this);
			 cWifi.GetWifi();
			 cWifi.mUdp.init(cWifi.DEVICE_FIND_UDP_PORT);
			 
			 mView.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	cWifi.mUdp.close();					
						change_activity();
			        }
	        });
		}
	}
	
	/**
	 * Recycles the welcome bitmap and finishes this page before starting the instant page.
	 */
	private void change_activity(){
		Intent intent = new Intent(this, ActivityInstant.class);
		uiWelcome.recycle();
		finish();
		startActivity(intent);		
	}
	
	private class DrawView extends View
	{
		public DrawView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			 Paint p = new Paint();
		     p.setTextAlign(Paint.Align.CENTER);
		     p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		     p.setColor(Color.WHITE);
		     
		     uiWelcome.draw_bmp(p, canvas);
		     
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Removing the ticker stops the polling if this page is destroyed before any device is
    	// found.
    	mPeriodHandler.removeCallbacks(mSecondTicker);  
    	
    	uiWelcome.recycle();
    	super.onDestroy();
    }

}
