/*
 * Runs the Wi-Fi setup page: a full-screen image with a DrawView overlay that paints six bitmap
 * buttons, a password field, and touch hit-testing that switches pages, exits or sends the
 * password. Sending pads the typed password to 16-byte blocks, encrypts it with AgAES, turns each
 * encrypted byte into two characters, and passes it, with the SSID and BSSID held in cWifi, to an
 * EsptouchAsyncTask. That task shows a cancellable progress dialog, runs EsptouchTask off the UI
 * thread and writes the results into the dialog, while a listener toasts each device as it is
 * reported. A Handler-driven one-second ticker runs from onCreate until onDestroy removes it.
 */
package tw.com.lorratix.imosstyle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import tw.com.lorratix.imosstyle.aes.AgAES;
import tw.com.lorratix.imosstyle.agtata.AgUi;
import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchListener;
import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchResult;
import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchTask;
import tw.com.lorratix.imosstyle.wifi.cWifi;

public class ActivityWifi extends Activity  implements View.OnClickListener {
	private static final double PI = 3.1415960788726807;
	private static final String TAG = ActivityWifi.class.getSimpleName();
	private DrawView mView;
	private ImageView page_wifi;
	private AbsoluteLayout mLayout;
	private EditText mPwdEdit;

	private AgUi uiBtnInstant, uiBtnLight, uiBtnProgram, uiBtnWifi, uiBtnSend, uiBtnExit;
	
	/**
	 * Starts at 1 in onCreate; the ticker only acts when it is 0, and then sets it back to 1 once
	 * cWifi.mUdpDevFinded is true.
	 */
	private int mPeriodCnt;
	private Handler mPeriodHandler;
	private ScrScale mScale;
	private int init = 0;
	
	private int recalc_layouted = 0;
	
	private Button mBtnEspTouch, mBtnTest;
	
	private String mPwd;
	
	/**
	 * Builds the ScrScale from the display area, then one AgUi per button, each with a drawable
	 * and a box given as left, top, right, bottom. onDraw and onTouchEvent both use these objects,
	 * and onCreate calls this before the first draw or touch can arrive.
	 */
	void initBounday(View view) {
		mScale = new ScrScale(this);
		mScale.getDisplayArea();

		// The four title tabs meet at x = 137, 275 and 409 and together span 0 to 540, the width
		// of the page_wifi_540x934 image.
		uiBtnInstant= new AgUi(view, mScale, R.drawable.title_instant_off, 0, 0, 137, 47);
		uiBtnLight  = new AgUi(view, mScale, R.drawable.title_light_off, 137, 0, 275, 47);
		uiBtnProgram= new AgUi(view, mScale, R.drawable.title_program_off, 275, 0, 409, 47);
		uiBtnWifi   = new AgUi(view, mScale, R.drawable.title_wifi_on, 409, 0, 540, 47);
		uiBtnSend   = new AgUi(view, mScale, R.drawable.wifi_send_pwd, 59, 246, 238, 311);
		uiBtnExit   = new AgUi(view, mScale, R.drawable.wifi_exit, 304, 246, 484, 311);
		
		init = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so the no-title flag is set
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);

			
		page_wifi = (ImageView) findViewById(R.id.page_wifi);
        page_wifi.setImageResource(R.drawable.page_wifi_540x934);

        mLayout = (AbsoluteLayout) findViewById(R.id.page_wifi_layout);
		mView= new DrawView(this);
		mLayout.addView(mView);

		mPwdEdit = (EditText) findViewById(R.id.pwd_edit);

		mPeriodCnt = 1;
		mPeriodHandler = new Handler();
		// Starts the one-second ticker; onDestroy removes the same Runnable.
		mPeriodHandler.post(mSecondTicker);
		initBounday(mView);
		addListener();
	}
	

	@Override
	public void onClick(View v) {
		if (v == mBtnEspTouch) {
			String pwd = mPwdEdit.getText().toString();
			byte[] dats = pwd.getBytes();
			// pad to a multiple of the 16-byte AES block size
			int pwd_len = (dats.length==0)? 1 : (((dats.length-1)/16 + 1)*16);
			byte[] dats_pwd = new byte[pwd_len];
			// Bytes after the copied password stay zero, so the padding is zero bytes.
			Arrays.fill(dats_pwd, (byte)0);
			{
				int m;
				for(m=0; m<dats.length; m++) {
					dats_pwd[m] = dats[m];
				}
				
				// Index 2 of AgAES.aes_key selects the key, and both send paths use that same
				// index.
				AgAES aes = new AgAES(AgAES.aes_key[2]);
				byte[] encrypt = aes.Encrypt(dats_pwd);
				
				// each nibble becomes one character starting at '0'
				byte[] out = new byte[encrypt.length*2];
				for(m=0; m<encrypt.length; m++) {
					// The mask after the shift removes sign extension for negative bytes. Example:
					// encrypted byte 0xAB gives 0xA + 0x30 = ':' and 0xB + 0x30 = ';', so every
					// character lies between '0' and '?'.
					out[m*2+0] = (byte)(((encrypt[m]>>4)&0x0f)+0x30);
					out[m*2+1] = (byte)(((encrypt[m]>>0)&0x0f)+0x30);
				}

				mPwd = new String(out);
				Log.d(TAG, "BSSID = "+cWifi.msBSSID + ",  SSID = " + cWifi.msSSID );
			}

			String isSsidHiddenStr = "NO";
      String taskResultCountStr = Integer.toString(1);
			// The argument order (SSID, BSSID, encoded password, hidden flag, result count) must
			// match the params indices read in doInBackground.
			new EsptouchAsyncTask().execute(cWifi.msSSID, cWifi.msBSSID, mPwd, isSsidHiddenStr, taskResultCountStr);
		}
		else if(v == mBtnTest) {
			System.exit(1);
		}
	}

	   @Override  
	    public boolean onTouchEvent(MotionEvent event) {  
	        float x = event.getX();  
	        // Subtracts the status bar height from y before hit-testing, so touches are compared
	        // with the AgUi boxes minus the status bar.
	        float y = event.getY() - mScale.status_bar_height;  
	        
	        switch (event.getAction()) {  
	           case MotionEvent.ACTION_MOVE:  
	                break;  
	           case MotionEvent.ACTION_DOWN:  
	                  break;  
	            case MotionEvent.ACTION_UP:  
	            		// A non-negative return from contains counts as a hit. The boxes are
	            		// tested in this order and only the first hit acts.
	            		if( uiBtnInstant.contains((int)x, (int)y) >= 0 ) {
	            			Intent intent = new Intent(this, ActivityInstant.class);
				   			// The current page is finished before the next one starts, so it does
				   			// not stay on the back stack.
				   			this.finish();
				   			startActivity(intent);
	            		}
	            		else if( uiBtnLight.contains((int)x, (int)y) >= 0) {
	            			Intent intent = new Intent(this, ActivityLight.class);
				   			this.finish();
	        		        startActivityForResult(intent, 1);
	            		}
	            		else if( uiBtnProgram.contains((int)x, (int)y) >= 0) {
	            			Intent intent = new Intent(this, ActivityProgram.class);
				   			this.finish();
				   			startActivity(intent);
	            		}
	            		else if( uiBtnWifi.contains((int)x, (int)y) >= 0) {
	            		}
	            		else if( uiBtnExit.contains((int)x, (int)y) >= 0) {
	            			System.exit(1);
	            		}
	            		else if( uiBtnSend.contains((int)x, (int)y) >= 0) {
	            			// Same encoding as onClick: zero-padded 16-byte blocks, AgAES with key
	            			// index 2, two characters per encrypted byte, then EsptouchAsyncTask.
	            			String pwd = mPwdEdit.getText().toString();
	            			byte[] dats = pwd.getBytes();
	            			// pad to a multiple of the 16-byte AES block size
	            			int pwd_len = (dats.length==0)? 1 : (((dats.length-1)/16 + 1)*16);
	            			byte[] dats_pwd = new byte[pwd_len];
	            			Arrays.fill(dats_pwd, (byte)0);
	            			{
	            				int m;
	            				for(m=0; m<dats.length; m++) {
	            					dats_pwd[m] = dats[m];
	            				}
	            				
	            				AgAES aes = new AgAES(AgAES.aes_key[2]);
	            				byte[] encrypt = aes.Encrypt(dats_pwd);
	            				
	            				// each nibble becomes one character starting at '0'
	            				byte[] out = new byte[encrypt.length*2];
	            				for(m=0; m<encrypt.length; m++) {
	            					out[m*2+0] = (byte)(((encrypt[m]>>4)&0x0f)+0x30);
	            					out[m*2+1] = (byte)(((encrypt[m]>>0)&0x0f)+0x30);
	            				}

	            				mPwd = new String(out);
	            				Log.d(TAG, "BSSID = "+cWifi.msBSSID + ",  SSID = " + cWifi.msSSID );
	            			}
	            			String isSsidHiddenStr = "NO";
	            		      String taskResultCountStr = Integer.toString(1);
	            				new EsptouchAsyncTask().execute(cWifi.msSSID, cWifi.msBSSID, mPwd, isSsidHiddenStr, taskResultCountStr);
	            		}
	            		break;  
	        } 
	      	// Returns false for every action, including ones that triggered navigation.
	      	return false;  
	    }

	    @Override
	    public void onWindowFocusChanged(boolean hasFocus)
	    {
	        super.onWindowFocusChanged(hasFocus);
	        // Regaining focus sets recalc_layouted and forces DrawView to redraw its buttons.
	        if( hasFocus == true ) {
	        	recalc_layouted = 1;
		    	mView.invalidate();
	        }
	    }

    private class DrawView extends View {
		public DrawView(Context context) {
            super(context);
        }
        @Override
        protected void onDraw(Canvas canvas) {
        	Paint paint = new Paint();
        	
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setColor(Color.WHITE);
        
        	uiBtnInstant.draw_bmp(paint, canvas);
        	uiBtnLight.draw_bmp(paint, canvas);
        	uiBtnProgram.draw_bmp(paint, canvas);
        	uiBtnWifi.draw_bmp(paint, canvas);
        	uiBtnSend.draw_bmp(paint, canvas);
        	uiBtnExit.draw_bmp(paint, canvas);
        }
    }
    
    public void addListener() {
    }
    
    @Override
    public void onBackPressed() {
   		// Closes cWifi's TCP client and then kills the whole process, rather than only finishing
   		// this page.
   		cWifi.mTcpClient.close();
    	
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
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
		super.onDestroy();
		// Recycles the title-tab bitmaps and removes the ticker, so it does not keep reposting
		// after the page is gone.
		release_all_bmp_resource();
		mPeriodHandler.removeCallbacks(mSecondTicker);
	}
	
    private void release_all_bmp_resource()
    {
    	uiBtnInstant.recycle();
    	uiBtnLight.recycle();
    	uiBtnProgram.recycle();
    	uiBtnWifi.recycle();
    }
    
	private final Runnable mSecondTicker = new Runnable() {
		@Override
		public void run() {
			// Counts down nothing: it only moves mPeriodCnt from 0 to 1 once a UDP device is
			// found.
			if(mPeriodCnt == 0) {
				if( cWifi.mUdpDevFinded == true ) {
					mPeriodCnt = 1;
				}
			}

            // Reposts itself every second until onDestroy removes it.
            mPeriodHandler.postDelayed(mSecondTicker, 1000);
		}
	};

	private EsptouchListener myListener = new EsptouchListener() {

		@Override
		public void onEsptouchResultAdded(final EsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};

	/**
	 * runOnUiThread makes the Toast run on the UI thread, whatever thread the listener is called
	 * on.
	 */
	private void onEsptoucResultAddedPerform(final EsptouchResult result) {
		runOnUiThread(new Runnable() {
			@Override
                public void run() {
				String text = result.getBssid() + " is connected to the wifi";
				Toast.makeText(ActivityWifi.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}
    private void initSpinner() {
    }


    /**
     * Runs one EsptouchTask in the background, with a progress dialog whose Cancel button can
     * interrupt it.
     */
    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<EsptouchResult>> {
        private ProgressDialog mProgressDialog;
        private EsptouchTask mEsptouchTask;
        private final Object mLock = new Object();
        
        @Override
        protected void onPreExecute() {
        	mProgressDialog = new ProgressDialog(ActivityWifi.this);
            mProgressDialog.setMessage("Esptouch is configuring, please wait for a moment...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mLock makes the Cancel handler's read of mEsptouchTask wait while
                            // doInBackground is creating the task.
                            synchronized (mLock) {
                                if (EsptouchTask.DEBUG) {
                                    Log.i(TAG, "progress dialog is canceled");
                                }
                                if (mEsptouchTask != null) {
                                    mEsptouchTask.interrupt();
                                }
                            }
                            dialog.dismiss();
                        }
                    });

            mProgressDialog.show();
        }

        @Override
        protected List<EsptouchResult> doInBackground(String... params) {
            // Only "YES" in params[3] means a hidden SSID; any other text, such as the "NO" sent
            // by both callers, gives false.
            int taskResultCount = -1;
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = isSsidHiddenStr.equals("YES");
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, ActivityWifi.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Runs outside mLock so that Cancel can take the lock and interrupt the task while
            // this call blocks.
            List<EsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<EsptouchResult> result) {
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Confirm");
            // The list is read at index 0 first. If that result is cancelled, the dialog message
            // is left unchanged.
            if (!result.get(0).isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                if (result.get(0).isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (EsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress()
                                .getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    // Example: with 7 results, 5 lines are shown and then "there's 2 more
                    // result(s) without showing".
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }
                    mProgressDialog.setMessage(sb.toString());
                } else {
                    mProgressDialog.setMessage("Esptouch fail");
                }
            }
        }
    }    
}
