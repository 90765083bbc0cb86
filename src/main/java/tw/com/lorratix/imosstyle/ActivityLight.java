/*
 * Runs a full-screen page for editing per-device light settings: a custom DrawView paints bitmap
 * widgets from the shared ImStyle device table, and onTouchEvent hit-tests the same widgets to
 * change that table or send commands through cWifi. initBounday must run before any draw or touch,
 * because every handler and onDraw use the widgets it builds. Sub page 0 edits six LED program
 * balls and sub page 1 edits cloud sequence, direction and frequency. A three-slot device carousel
 * switches the current device by horizontal swipe, and long presses, polled by a Handler, open the
 * program page or a name editor. loadSetting and saveSetting copy program data between
 * ImStyle.mProgram and the device entries around every device switch, sub page change and page
 * exit.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.lorratix.imosstyle.agtata.AgSeekBarFreq;
import tw.com.lorratix.imosstyle.agtata.AgUi;
import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.util.agUtil;
import tw.com.lorratix.imosstyle.wifi.QuickPlay;
import tw.com.lorratix.imosstyle.wifi.cWifi;

/**
 * Every move to another page saves settings and finishes this activity first, so nothing on this
 * page survives navigation except what saveSetting wrote into ImStyle.
 */
public class ActivityLight extends Activity {
    private static final String TAG = ActivityLight.class.getSimpleName();
    private DrawView mView;
    private ScrScale mScale;
    private AbsoluteLayout mLayout;
	private Intent intent_Program;
	private ImageView page_light;
    private AgSeekBarFreq mSBarFreq;
    private EditText mDeviceNameEdit = null;
	private boolean mDeviceNameEditRun = false;
	private boolean mDeviceNameEditConfirm = false;
	
	private ProgressDialog mProgressDialog;
	
	private QuickPlay mQuickPlay;
	private int mQuickPlayState;
    
    private AgUi uiBtnInstant;
    private AgUi uiBtnLight;
    private AgUi uiBtnProgram;
    private AgUi uiBtnWifi;
    private AgUi uiSubPageSel;
    private AgUi uiBtnLoad;
    private AgUi uiBtnSave;
    private AgUi uiBtnQuickPlay;
    private AgUi uiBtnUpdate;
    
    private AgUi uiDevARing;
    private AgUi uiDevA;
    
    private AgUi uiSwSetting;
    private AgUi uiSwCloud;
    
    private AgUi uiLightBox;
    private AgUi uiSubPage1Text1;
    private AgUi uiSubPage1Text2;
    private AgUi uiSubPage1Text3;
    private AgUi uiBallProgram;
    private AgUi uiStyleNameSel;
    
    private AgUi uiArrowLeft;
    private AgUi uiArrowRight;
    private AgUi uiCloudSeqText;
    private AgUi uiBallSeq;
    private AgUi uiShiftingMode;
    private AgUi uiFrequency;
    private AgUi uiCloudDirUp;
    private AgUi uiCloudDirDown;
    private AgUi uiCloudDirLeft;
    private AgUi uiCloudDirRight;
    private AgUi uiCloudDirBox;
    
    private int mSubPage;
	/**
	 * Holds 0x800 plus the carousel slot hit at ACTION_DOWN, or -1 when the press did not start on
	 * the carousel, so a swipe only switches devices if it began there.
	 */
	private int mouse_lock=-1;
	private float mouse_lock_x;
	private float mouse_lock_y;
	private int mDevBSel=0;
	private boolean mCopyFlag=false;
	/**
	 * Set to 1 on ACTION_UP when the finger moved more than 50 px on an axis; a nonzero value
	 * suppresses all tap handling for that release.
	 */
	private int swiped=0;
	/**
	 * Used only to turn the arc tangent in radians into degrees in onTouchEvent.
	 */
	private static final double PI = 3.1415960788726807;
	/**
	 * Half-width in degrees of the cone around the horizontal axis in which a drag counts as a
	 * device-switching swipe.
	 */
	private static final double SLIDE_ANGLE = 30;
	
	/**
	 * Lets the quick play listener, which may be called off the UI thread, get a redraw done on
	 * the thread that created this Handler.
	 */
	public Handler mHandlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case 170:
	        		Bundle b = msg.getData();
	        		String tag = b.getString("msg");
	        	
	        		mView.invalidate();	
        		break;
        	   
        	}
        }
    };
	
	private int init=0;
	private int recalc_layouted=0;
	
	/**
	 * Seek bar bounds as left, top, right, bottom in the same design coordinates as the widgets
	 * below; onCreate passes them through mScale.translateRect.
	 */
	private int []_posSBar = new int[] { 233, 824, 475, 881};
	/**
	 * Builds every widget from design-space rectangles given as left, top, right, bottom, with the
	 * title row spanning 0 to 540. Each widget gets mScale, and widgets with several states or
	 * slots get extra images or rectangles afterwards. Calls that pass four more numbers give the
	 * added image its own area, such as the three carousel slots and the six program balls.
	 */
	void initBounday(View v) {
		mScale = new ScrScale(this);
        mScale.getDisplayArea();
		
        uiBtnInstant = new AgUi(v, mScale, R.drawable.title_instant_off, 0, 0, 137, 47);
        uiBtnLight = new AgUi(v, mScale, R.drawable.title_light_on, 137, 0, 275, 47);
        uiBtnProgram = new AgUi(v, mScale, R.drawable.title_program_off, 275, 0, 409, 47);
        uiBtnWifi = new AgUi(v, mScale, R.drawable.title_wifi_off, 409, 0, 540, 47);
        uiSubPageSel = new AgUi(v, mScale, R.drawable.light_sub_page_sel, 0, 494, 540, 566);
        
        uiBtnLoad = new AgUi(v, mScale, R.drawable.btn_load, 51,  70, 113, 133);
        uiBtnSave = new AgUi(v, mScale, R.drawable.btn_save, 178, 70, 238, 133);
        uiBtnQuickPlay = new AgUi(v, mScale, R.drawable.btn_quick_play_stop, 300, 85, 367, 127);
        uiBtnQuickPlay.add_bmp(R.drawable.btn_quick_play_start);
        uiBtnUpdate = new AgUi(v, mScale, R.drawable.btn_update, 428, 70, 490, 133);
        
        uiDevARing = new AgUi(v, mScale, R.drawable.light_deva_ring, 240,148, 300,208);
        uiDevA = new AgUi(v, mScale, R.drawable.light_deva_left, 36,237, 167,330);
        uiDevA.add_bmp_rect(R.drawable.light_deva_center,
              167, 220, 373, 366);
        uiDevA.add_bmp_rect(R.drawable.light_deva_right,
              373, 237, 506, 330);
        uiDevA.add_bmp(R.drawable.light_ball_seq);
        
        uiSwSetting = new AgUi(v, mScale, R.drawable.light_sw_setting_off, 178,503,232,557);
        uiSwSetting.add_bmp(R.drawable.light_sw_setting_on);
        uiSwCloud = new AgUi(v, mScale, R.drawable.light_sw_cloud_off, 309,503,361,557);
        uiSwCloud.add_bmp(R.drawable.light_sw_cloud_on);
        
        uiLightBox = new AgUi(v, mScale, R.drawable.light_box, 117,648, 480,854);
        uiSubPage1Text1 = new AgUi(v, mScale, R.drawable.light_subpage1_text1, 90, 394, 451, 420);
        uiSubPage1Text2 = new AgUi(v, mScale, R.drawable.light_subpage1_text2, 81, 609, 465, 632);
        uiSubPage1Text3 = new AgUi(v, mScale, R.drawable.light_subpage1_text3, 78, 874, 471, 897);
        
        uiBallProgram = new AgUi(v, mScale, R.drawable.ball_p1, 141,669, 211,739);
        uiBallProgram.add_bmp_rect(R.drawable.ball_p2, 238,669, 308,739);
        uiBallProgram.add_bmp_rect(R.drawable.ball_p3, 336,669, 406,739);
        uiBallProgram.add_bmp_rect(R.drawable.ball_p4, 141,767, 211,837);
        uiBallProgram.add_bmp_rect(R.drawable.ball_p5, 238,767, 308,837);
        uiBallProgram.add_bmp_rect(R.drawable.ball_p6, 336,767, 406,837);
        
        uiStyleNameSel = new AgUi(v, mScale, R.drawable.style_name_sel_2, 153, 65, 389, 135);
        uiStyleNameSel.add_rect(163,65, 379,135);
        
        uiArrowLeft = new AgUi(v, mScale, R.drawable.light_arrow_left_off, 19, 389, 50, 433);
        uiArrowLeft.add_bmp(R.drawable.light_arrow_left_on);
        
        uiArrowRight = new AgUi(v, mScale, R.drawable.light_arrow_right_off, 491, 389, 523, 433);
        uiArrowRight.add_bmp(R.drawable.light_arrow_right_on);
        
        uiCloudSeqText = new AgUi(v, mScale, R.drawable.cloud_seq_text, 43, 446, 502, 485);
        
        // Built with one image and eight rectangles, so the same ball image is drawn in each of
        // the eight visible sequence slots.
        uiBallSeq = new AgUi(v, mScale, R.drawable.light_ball_seq);
        uiBallSeq.add_rect(58, 388, 104, 434);
        uiBallSeq.add_rect(112, 388, 158, 434);
        uiBallSeq.add_rect(166, 388, 212, 434);
        uiBallSeq.add_rect(220, 388, 266, 434);
        uiBallSeq.add_rect(274, 388, 320, 434);
        uiBallSeq.add_rect(328, 388, 374, 434);
        uiBallSeq.add_rect(382, 388, 428, 434);
        uiBallSeq.add_rect(436, 388, 482, 434);
        
        uiShiftingMode = new AgUi(v, mScale, R.drawable.light_shifting_mode, 52, 671, 198, 738);
        uiFrequency = new AgUi(v, mScale, R.drawable.light_frequency, 71, 807, 180, 885);
        
        uiCloudDirUp = new AgUi(v, mScale, R.drawable.light_cloud_dir_up_off, 332,751, 367,799);
        uiCloudDirUp.add_bmp(R.drawable.light_cloud_dir_up_on);
        uiCloudDirDown = new AgUi(v, mScale, R.drawable.light_cloud_dir_down_off, 332,609, 367,657);
        uiCloudDirDown.add_bmp(R.drawable.light_cloud_dir_down_on);
        uiCloudDirLeft = new AgUi(v, mScale, R.drawable.light_cloud_dir_left_off, 425,684, 473,719);
        uiCloudDirLeft.add_bmp(R.drawable.light_cloud_dir_left_on);
        uiCloudDirRight = new AgUi(v, mScale, R.drawable.light_cloud_dir_right_off, 228,684, 276,719);
        uiCloudDirRight.add_bmp(R.drawable.light_cloud_dir_right_on);     
        uiCloudDirBox = new AgUi(v, mScale, R.drawable.light_box, 285, 659, 437, 745);
        // Ends by recycling all widgets, so they start in the recycled state before the first
        // draw.
        release_all_bmp_resource();
        init=1;
	}
	/**
	 * The frequency seek bar is a real Android view, not painted on the canvas, so its visibility
	 * has to follow the sub page by hand on every draw.
	 */
	private void check_seekbar_hide() {
		mSBarFreq.setVisibility(mSubPage==1?View.VISIBLE:View.GONE);
	}
	
	private void sub_page0_release_all_bmp_resource() {
        uiLightBox.recycle();
        uiSubPage1Text1.recycle();
        uiSubPage1Text2.recycle();
        uiSubPage1Text3.recycle();
        uiBallProgram.recycle();
        uiStyleNameSel.recycle();
	}
	/**
	 * Paints the program sub page. It recycles the cloud page widgets first, so only the shown
	 * page's images stay held.
	 */
	private void show_sub_page0(Paint p,Canvas canvas) {
	    int m;
	    
	    check_seekbar_hide();
	    sub_page1_release_all_bmp_resource();
	    // The last argument picks the image index: the setting switch shows its on image here and
	    // the cloud switch its off image.
	    uiSwSetting.draw_bmp(p,canvas, 1);
	    uiSwCloud.draw_bmp(p,canvas, 0);
        
        uiLightBox.draw_bmp(p,canvas);
        uiSubPage1Text1.draw_bmp(p,canvas);
        uiSubPage1Text2.draw_bmp(p,canvas);
        uiSubPage1Text3.draw_bmp(p,canvas);
        // Each ball slot m is drawn with the program number stored for it on the current device,
        // so a slot's look follows led_program.
        for(m=0;m<ImStyle.mDev[ImStyle.mCurDev].led_program.length;m++) {
            uiBallProgram.draw(p,canvas, ImStyle.mDev[ImStyle.mCurDev].led_program[m], m);
        } 
	}
	
	private void sub_page1_release_all_bmp_resource() {
        uiArrowLeft.recycle();
	    uiArrowRight.recycle();
        uiBallSeq.recycle();
        uiShiftingMode.recycle();
        uiFrequency.recycle();
        uiCloudDirUp.recycle();
        uiCloudDirDown.recycle();
        uiCloudDirRight.recycle();
        uiCloudDirLeft.recycle();
        uiCloudDirBox.recycle();
        uiCloudSeqText.recycle();
        uiStyleNameSel.recycle();
	}
	/**
	 * Paints the cloud sub page, recycling the program page widgets first.
	 */
	private void show_sub_page1(Paint p,Canvas canvas) {
        int m;

        check_seekbar_hide();
        sub_page0_release_all_bmp_resource();
	    uiSwSetting.draw_bmp(p,canvas, 0);
        uiSwCloud.draw_bmp(p,canvas, 1);
        // The arrows light up only when they can scroll, as a tap does when start+8 < total.
        uiArrowLeft.draw_bmp(p,canvas, (ImStyle.mCloudNumStart>0)?1:0);
        uiArrowRight.draw_bmp(p,canvas, ((ImStyle.mCloudNumStart+8)<ImStyle.mDevTotal)?1:0);
        
        uiCloudSeqText.draw_bmp(p,canvas);

        // Shows a window of eight sequence slots starting at mCloudNumStart, numbered from 1.
        // Slots past mDevTotal are skipped: with 10 devices and start 5, slots 0 to 4 show 6 to 10
        // and slots 5 to 7 stay blank.
        for(m=0;m<8;m++) {
            if((ImStyle.mCloudNumStart+m)>=ImStyle.mDevTotal) {
                continue;
            }
            uiBallSeq.draw_rect(p, canvas, m);
            uiBallSeq.draw_text_num(p, canvas, m, ImStyle.mCloudNumStart+m+1, Color.WHITE);
        }
        uiShiftingMode.draw_bmp(p,canvas);
        uiFrequency.draw_bmp(p,canvas);
        uiCloudDirBox.draw_bmp(p,canvas);
        // direction: 0 up, 1 down, 2 left, 3 right, 4 none
        int d = ImStyle.mDev[ImStyle.mCurDev].cloud_dir;
        uiCloudDirUp.draw_bmp(p,canvas, (d==0)?1:0);
        uiCloudDirDown.draw_bmp(p,canvas, (d==1)?1:0);
        uiCloudDirLeft.draw_bmp(p,canvas, (d==2)?1:0);
        uiCloudDirRight.draw_bmp(p,canvas, (d==3)?1:0);
	}
	
	/**
	 * Builds the page in a fixed order: the draw view must be in the layout before initBounday
	 * gives it to every widget, and the seek bar needs mScale from initBounday to place itself.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		
		Intent it = getIntent(); 
		
		page_light = (ImageView)findViewById(R.id.page_light);
		page_light.setImageResource(R.drawable.background);
		
		mLayout = (AbsoluteLayout)findViewById(R.id.page_light_layout);
		mView = new DrawView(this);
		mLayout.addView(mView);
		initBounday(mView); 
		addListener();
		
		mSBarFreq = new AgSeekBarFreq();
		// The seek bar gets the draw view, so a moved thumb can trigger redraws of the canvas.
		mSBarFreq.init(mView, (SeekBar) findViewById(R.id.seek_bar), 1); 
		mSBarFreq.set_rect(mScale.translateRect(_posSBar));
		mSBarFreq.load_png_file(R.drawable.thumb_freq);
		
		mDeviceNameEdit = (EditText)findViewById(R.id.light_page_device_name);
		mDeviceNameEdit.setVisibility(View.GONE);
		// The name editor stays hidden until a long press on the carousel shows it. Any editor
		// action closes it, but only IME_ACTION_DONE marks the text to be stored.
		mDeviceNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE) {
                	mDeviceNameEditConfirm = true;
                }
		        close_device_name_edit();
		        return true;
		    }
		});
		
		mQuickPlay = new QuickPlay(mView);
		// 0 means no quick play runs and 1 means it runs; the quick play button toggles between
		// them and onDraw picks its image from it.
		mQuickPlayState = 0;
		mQuickPlay.setQuickPlayActionChangeListener(new QuickPlay.ActionChangeListener() {
			@Override
			public void Action(int state) {
				// State 2 ends quick play: it sends INSTANT_SHOW_DIS_ARM with no payload to the current
				// device and resets the button to its start image.
				if(state == 2) {
					int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
					cWifi.send_from_ui(addr32, 
									   (byte) 0, 0,
						               stAgtCmd.AGTCMD_SYS_INSTANT_SHOW_DIS_ARM,
						               null, 0);
					mQuickPlayState = 0;
				}
				Message msg = new Message();
		        msg.what = 170;

		        Bundle b = new Bundle();
		        b.putString("msg","change");
		        msg.setData(b);

		        mHandlerMsg.sendMessage(msg);   // Send the Message to the Message Handler
			}
		});
		
		mSubPage = 0;
		mouse_lock=-1;

		// Kept ready so the long press handler on a program ball can start the program page
		// without building the intent there.
		intent_Program = new Intent(this, ActivityProgram.class);
	
		loadSetting();
	}
	
	/**
	 * Fills the shared editing buffer ImStyle.mProgram from device 0's programs, whatever the
	 * current device is, then loads the current device's frequency into the seek bar and restores
	 * the remembered sub page.
	 */
	private void loadSetting() {
		int m;
		
		for(m=0;m<6;m++){
			ImStyle.mProgram[m].copy_from(ImStyle.mDev[0].program[m]);
		}
		mSBarFreq.set_value(ImStyle.mDev[ImStyle.mCurDev].lighten_freq);
		mSubPage = ImStyle.mMemo_PageLight_sub_page;
	}
	/**
	 * Writes back the seek bar frequency and sub page, then copies the six shared programs into
	 * every linked device entry, so all devices end up with the same program set. With no linked
	 * devices the copy loop does nothing.
	 */
	private void saveSetting() {
        int n,m;

        ImStyle.mDev[ImStyle.mCurDev].lighten_freq = mSBarFreq.mBarValue;
        ImStyle.mMemo_PageLight_sub_page = mSubPage;
        for(n=0;n<ImStyle.mDeviceNodesCnt;n++) {
            for(m=0;m<6;m++){
                ImStyle.mDev[n].program[m].copy_from(ImStyle.mProgram[m]);
            }
        }
	}
    /**
     * Hides the name editor and, if confirmed, stores its text as the current device's name. The
     * return value of showSoftInput decides whether the keyboard is toggled at the end.
     */
    private void close_device_name_edit() {
    	InputMethodManager imm =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	boolean isOpen=imm.showSoftInput(mDeviceNameEdit, InputMethodManager.SHOW_FORCED);
		mDeviceNameEdit.clearFocus();
		
		if (mDeviceNameEditConfirm == true) {
			String edit_str = mDeviceNameEdit.getText().toString();
			int m;
			byte name_a[];
			
			// Starts as one zero byte, so if BIG5 encoding throws the stored name becomes empty.
			byte name_b[] = new byte[1];
			try {
			    // Encodes in BIG5 and adds a zero terminator: "AB" becomes three bytes 0x41, 0x42,
			    // 0.
			    name_a = edit_str.getBytes("BIG5");
			    name_b = new byte[name_a.length+1];
			    for(m=0;m<name_a.length;m++) {
			        name_b[m] = name_a[m];
			    }
			    name_b[m]=0;
			} catch(Exception e) {
			    name_b[0] = 0;
			}
			
			// The device name buffer is cleared first and at most its length is copied, so a
			// longer encoded name is cut to fit while leftover bytes from an older name are gone.
			agUtil.clear_bytes(ImStyle.mDev[ImStyle.mCurDev].name);
			agUtil.copy(name_b, Math.min(name_b.length, ImStyle.mDev[ImStyle.mCurDev].name.length), ImStyle.mDev[ImStyle.mCurDev].name);
			// The string form is rebuilt from the full encoded bytes, not from the possibly cut
			// buffer.
			ImStyle.mDev[ImStyle.mCurDev].mNameStr = agUtil.bytes_to_stringC(name_b);
		}
		mDeviceNameEdit.setVisibility(View.GONE);
		mDeviceNameEditRun = false;
		mDeviceNameEditConfirm = false;
		if(isOpen) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
		mView.invalidate();
    }
    /**
     * Places the editor over the given rectangle in layout pixels, two pixels taller than it.
     * mDeviceNameEditRun is what onDraw and onTouchEvent check to know the editor is open.
     */
    void setDeviceEditRect(Rect r) {
		mDeviceNameEdit.setVisibility(View.VISIBLE);
		mDeviceNameEdit.bringToFront();
		AbsoluteLayout.LayoutParams param =(AbsoluteLayout.LayoutParams)mDeviceNameEdit.getLayoutParams();
		param.x = r.left;
		param.y = r.top;
		param.width = r.width();
		param.height = r.height()+2;
		mDeviceNameEdit.setLayoutParams(param);
		mDeviceNameEditRun = true;
    }
	
    /**
     * Long press state shared between onTouchEvent and the repeater: the poll count, whether the
     * long action fired, which widget started it (1 program ball, 2 carousel) and the selected
     * value.
     */
    private int pushingDownCnt;
    private boolean pushingDownFlag;
    private int pushingDownKey;
    private int pushingDownSel;
    private Handler handler = new Handler();
    private boolean pushingDown = false;
    
    // long press detection: after 10 polls of 50 ms the press action runs
    Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if(pushingDown) {
                if(pushingDownCnt++ >= 10) {
                    pushingDownFlag = true;
                    if(pushingDownKey == 1) {
                        // The ball's stored program number becomes the program to edit, and the
                        // settings are saved before the page is left.
                        ImStyle.mProgSel = pushingDownSel;
                        saveSetting();
                        release_all_bmp_resource();
                        finish();
                        startActivity(intent_Program);
                    } else if(pushingDownKey == 2 && !mDeviceNameEditRun) {
                        setDeviceEditRect(uiStyleNameSel.get_rect(1));
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.showSoftInput(mDeviceNameEdit, InputMethodManager.SHOW_FORCED);
                        if(!isOpen) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                        }
                        mView.invalidate();
                        mDeviceNameEditConfirm = false;
                        mDeviceNameEdit.setText(ImStyle.mDev[ImStyle.mCurDev].mNameStr);
                        mDeviceNameEdit.requestFocus();
                    }
                } else {
                    handler.postDelayed(this, 50);
                }
            }
        }
    };
    
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
        // The y value loses the status bar height so touch points match the widget rectangles,
        // which are laid out under it.
        float x = event.getX();
        float y = event.getY()-mScale.status_bar_height;
        int sel;
        // Hit tests with this array write the hit widget's id into it. It starts at 0 and the
        // close check at the end of the method reads it.
        int []uid = new int[1];
        
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN:
		    // Any press on a carousel slot is remembered as a swipe start, even if it later turns
		    // into a long press.
		    sel = uiDevA.contains((int)x, (int)y);
		    if(sel>=0) {
		        mouse_lock = sel+0x800;
		        mouse_lock_x = x;
		        mouse_lock_y = y;
		    } else {
		        mouse_lock = -1;
		    }
		    // Program balls are tested before the carousel, and only one long press is set up per
		    // press.
		    if((sel=uiBallProgram.contains((int)x, (int)y, uid)) >= 0) {
		        pushingDownKey = 1;
		        pushingDownSel = ImStyle.mDev[ImStyle.mCurDev].led_program[sel];
		        pushingDownCnt = 0;
		        pushingDownFlag = false;
		        pushingDown = true;
		        handler.post(repeater);
		    } else if((sel=uiDevA.contains((int)x, (int)y, uid)) >= 0) {
		        pushingDownKey = 2;
		        pushingDownSel = sel;
		        pushingDownCnt = 0;
		        pushingDownFlag = false;
		        pushingDown = true;
		        handler.post(repeater);
		    }
		    break;
		case MotionEvent.ACTION_UP:
            // Stopping the poll first keeps the repeater from firing after the finger is up.
            pushingDown = false;
            if(pushingDownFlag) {
                // the long press on a program ball opened the program page: the release is no tap
                if(pushingDownKey == 1) break;
            }
		    // Holds 0 when the press did not start on the carousel, so the button checks below
		    // always run then.
		    swiped = 0;
            if(mouse_lock>=0) {
                // Gives the drag angle in degrees from horizontal. A drag of 100 px right and 20
                // px down gives atan(0.2), about 11.3 degrees, which is a horizontal swipe. With
                // no horizontal movement the division gives an infinite ratio and about 90
                // degrees.
                double ang = Math.atan((y-mouse_lock_y)/(x-mouse_lock_x))
	                    / PI * 180;
            // A movement within 50 px on both axes counts as a tap, so swiped stays 0 and the button
            // hit tests below still run.
            if(Math.abs(x - mouse_lock_x) <= 50 && Math.abs(y - mouse_lock_y) <= 50) {
            } else if (ang >= -(SLIDE_ANGLE) && ang <= SLIDE_ANGLE) {
                
                // A swipe to the right steps to the previous device and wraps around. With 5
                // devices and device 0 current, (0 + 4) % 5 selects device 4.
                if (x > mouse_lock_x) {
                    swiped = 1;
                    // The masked test matches any slot value saved at ACTION_DOWN, since slot
                    // indices are small, so it only rules out -1.
                    if((mouse_lock&0xf00)==0x800) {
                        // Saves before changing mCurDev so the old device keeps its edits, then
                        // loads settings and frequency for the new one.
                        saveSetting();
                        ImStyle.mDev[ImStyle.mCurDev].lighten_freq = mSBarFreq.mBarValue;
                        ImStyle.mCurDev = (ImStyle.mCurDev+(ImStyle.mDevTotal-1))%ImStyle.mDevTotal;
                        loadSetting();
                        mView.invalidate();
                    }
                } else {
                    // A swipe to the left steps to the next device, wrapping from the last back to
                    // 0.
                    swiped = 1;
                    if((mouse_lock&0xf00)==0x800) {
                        saveSetting();
                        ImStyle.mDev[ImStyle.mCurDev].lighten_freq = mSBarFreq.mBarValue;
                        ImStyle.mCurDev = (ImStyle.mCurDev+1)%ImStyle.mDevTotal;
                        loadSetting();
                        mView.invalidate();
                    }
                }
            } else if (ang >= 60 || ang <= -60) {
                if (y > mouse_lock_y) {
                    swiped = 1;
                } else {
                    swiped = 1;
                }
            }
            mouse_lock = -1;
          }
		  // Tap handling: the tests run in a fixed order and only the first hit acts, so title,
		  // switch and toolbar buttons win over the sub page widgets.
		  if (swiped!=1) {
	            if(uiBtnInstant.contains((int)x, (int)y, uid)>=0) {
	                saveSetting();
	                release_all_bmp_resource();
	                Intent it = new Intent( this, ActivityInstant.class );
	                finish();
	                startActivity( it );
	            } else if (uiBtnLight.contains((int)x, (int)y, uid) >= 0) {
	            } else if (uiBtnProgram.contains((int)x, (int)y, uid) >= 0) {
	                saveSetting();
	                release_all_bmp_resource();
	                Intent it = new Intent( this, ActivityProgram.class);
	                finish();
	                startActivity( it );
	            } else if (uiBtnWifi.contains((int)x, (int)y, uid) >= 0) {
	                saveSetting();
	                Intent it = new Intent( this, ActivityWifi.class );
	                finish();
	                // Settings are saved before the page is left, as for the other title buttons.
	                startActivityForResult( it, 1 );
	            } 
	            
	            else if(uiSwSetting.contains((int)x, (int)y, uid) >= 0) {
	                // A switch tap only acts when the page really changes, saving first so the
	                // edits from the page being left are kept.
	                if(mSubPage != 0) {
	                    saveSetting();
	                    mSubPage = 0;
	                    mView.invalidate();
	                }
	            } else if(uiSwCloud.contains((int)x, (int)y, uid)>=0) {
	                if(mSubPage!=1) {
	                    saveSetting();
	                    mSubPage=1;
	                    // The seek bar is loaded again because it is only shown on this sub page.
	                    mSBarFreq.set_value(ImStyle.mDev[ImStyle.mCurDev].lighten_freq);
	                    mView.invalidate();
	                }
	            }  else if(uiDevARing.contains((int)x,(int)y, uid) >= 0) {
                    int did;
                    
                    did=ImStyle.mCurDev;
                    if(did<0){
                        did=ImStyle.mDevTotal-1;
                    } else if(did>ImStyle.mDevTotal) {
                        did=0;
                    } 
	                int addr32 = ImStyle.mDeviceNodes[did].addr32;
	                byte[] buf = new byte[] { (byte) 0x00, (byte) 0x03 };
	                cWifi.send_from_ui(addr32, 
					                   (byte) 0, 0,
						               stAgtCmd.AGTCMD_STYLE_LED_PULSE,
						               buf, buf.length);
	            } else if(uiDevA.contains((int)x, (int)y, uid)>=0) {
	                // device carousel taps are handled by swipe and long press
	            } else if(uiBtnLoad.contains((int)x, (int)y, uid)>=0) {
	            	// Loading finishes in a listener; only then are settings loaded again and the
	            	// page redrawn, with a toast naming the result.
	            	ImStyle.load_dev_File(ImStyle.mCurDev, this , new ImStyle.load_dev_File_listener() {
						@Override
						public void load_finish(boolean status) {
							String s = String.format("load from device file : %s", (status?"success":"failure"));
							Toast.makeText(ActivityLight.this, s,Toast.LENGTH_SHORT).show();
				    		loadSetting();
				    		mView.invalidate();
						}
					});
	            } else if(uiBtnSave.contains((int)x, (int)y, uid)>=0) {
	            	// Saving first puts the edited programs into the device entries that the time
	            	// checks and the file save then read. Either failed check shows a toast and
	            	// ends the tap with nothing written.
	            	saveSetting();
	            	if(!ImStyle.check_all_PROGRAM_time()) {
	        			Toast.makeText(this, "Sort Error : has same time !",Toast.LENGTH_SHORT).show();
	            		break;
	            	}
	            	if(ImStyle.sort_all_PROGRAM_time(0)<0) {
	            		Toast.makeText(this, "Sort Error : has same time !",Toast.LENGTH_SHORT).show();
	            		break;
	            	}
	            	
	            	ImStyle.save_dev_File(ImStyle.mCurDev, this , new ImStyle.save_dev_File_listener() {
						@Override
						public void save_finish(boolean status) {
							String s = String.format("save to device file : %s", (status?"success":"failure"));
							Toast.makeText(ActivityLight.this, s,Toast.LENGTH_SHORT).show();
							loadSetting();
							mView.invalidate();
						}
					});
	            } else if(uiBtnQuickPlay.contains((int)x, (int)y, uid)>=0) {
		            // In the cloud sub page, quick play instead sends CLOUD_LIGHTENING with {3,0,0,0}
		            // to the root. Otherwise the button toggles between start and stop.
		            if(ImStyle.mDeviceNodesCnt==0) {
		    			Toast.makeText(this, "No device link",Toast.LENGTH_SHORT).show();
		    			break;
		    		} else if(mSubPage==1) {
		                mQuickPlayState = 0;
		                int addr32 = stAgtCmd.ROOT_ADDR32;
		                byte []b = new byte[4];
		                b[0] = 3;
		                b[1] = 0;
		                b[2] = 0;
		                b[3] = 0;
		                cWifi.send_from_ui(addr32,
				                           (byte) 0, 0,
						                   stAgtCmd.IMCMD_STYLE_CLOUD_LIGHTENING,
						                   b, b.length);
		            } else if(mQuickPlayState == 0) {
		                mQuickPlayState = 1;
		                mQuickPlay.start(1, ImStyle.mCurDev, 0, 0);
		            } else {
		                mQuickPlay.stop();
		                mQuickPlayState = 0;
		                int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
		                cWifi.send_from_ui(addr32, 
						                   (byte) 0, 0,
							               stAgtCmd.AGTCMD_SYS_INSTANT_SHOW_DIS_ARM,
							               null, 0);
		            }
		            mView.invalidate();
	            } else if(uiBtnUpdate.contains((int)x, (int)y, uid) >= 0) {
		            if(ImStyle.mDeviceNodesCnt==0) {
		    			Toast.makeText(this, "No device link",Toast.LENGTH_SHORT).show();
		    		} else {
		    			// Uses the same save and time checks as the save button before any setting
		    			// is sent.
		    			saveSetting();
		    			
		    			if(!ImStyle.check_all_PROGRAM_time()) {
		    				Toast.makeText(this, "Sort Error : has same time !",Toast.LENGTH_SHORT).show();
				            break;
		    			}
		    			if(ImStyle.sort_all_PROGRAM_time(0)<0) {
		    				Toast.makeText(this, "Sort Error : has same time !",Toast.LENGTH_SHORT).show();
				            break;
		    			}
		    			
		    			
		    			mProgressDialog = new ProgressDialog(this);
		    			mProgressDialog.setIndeterminate(false);
		    			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    			// Starts the settings write; the task below then watches
		    			// cWifi.mTcpClient.run_wr_setting to know when it is done.
		    			ImStyle.update_Setting();
		    			
		    			mProgressDialog.setTitle("UPDATE");
		    			mProgressDialog.setMessage("Update .... ");
		    			// Cancel only dismisses the dialog; the background polling keeps going
		    			// until the flag clears or time runs out.
		    			mProgressDialog.setButton("cancel", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int id) {
		    					mProgressDialog.dismiss();
		    				}
		    			});
		    			mProgressDialog.show();	
		    				
		    			new AsyncTask<Void, Void, Void>() {
		    			@Override
		    			protected void onPreExecute() {
		    				super.onPreExecute();
		    			}

		    				@Override
		    				protected Void doInBackground(Void... params) {
		    					// wait up to 60 s for the settings write to finish
		    					int idx=0;
			    				// Polls the write flag every 100 ms and gives up after 600 polls,
			    				// then dismisses the dialog either way.
			    				while(true) {
			    					if(!cWifi.mTcpClient.run_wr_setting) {
			    						break;
			    					}
			    					idx++;
			    					if(idx>600) {
			    						break;
			    					}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
								}	
			    				mProgressDialog.dismiss();
			    				return null;
		    				}
		    				@Override
		    				protected void onPostExecute(Void result) {
		    				}
		    			}.execute();
		    		}
	            } else { 
	                switch(mSubPage) {
	                case 0:
	                    // A program ball tap moves that slot to the next program number and wraps
	                    // at the array's length: with 6 entries a value of 5 becomes 0.
	                    if((sel=uiBallProgram.contains((int)x, (int)y, uid)) >= 0) {
	                        int k=ImStyle.mDev[ImStyle.mCurDev].led_program[sel]+1;
	                        if(k>=ImStyle.mDev[ImStyle.mCurDev].led_program.length) {
	                            k=0;
	                        }
	                        ImStyle.mDev[ImStyle.mCurDev].led_program[sel]=(byte)k;
	                        mView.invalidate();
	                    }
	                    break;
	                case 1:
	                    // The arrows scroll the eight-slot window by one. With 10 devices the
	                    // start can only go from 0 to 2, so the last window shows devices 3 to 10.
	                    if(uiArrowLeft.contains((int)x, (int)y, uid) >= 0) {
	                        if(ImStyle.mCloudNumStart>0) {
	                            ImStyle.mCloudNumStart--;
	                        }
	                    } else if(uiArrowRight.contains((int)x, (int)y, uid) >= 0) {
	                        if((ImStyle.mCloudNumStart+8)<ImStyle.mDevTotal) {
	                            ImStyle.mCloudNumStart++;
	                        }
	                    } else if((sel=uiBallSeq.contains((int)x, (int)y, uid)) >= 0) {
	                        if((ImStyle.mCloudNumStart+sel)<ImStyle.mDevTotal) {
	                            ImStyle.mDev[ImStyle.mCurDev].cloud_seq=(byte)(ImStyle.mCloudNumStart+sel);
	                            mView.invalidate();
	                        }
	                    } else if(uiShiftingMode.contains((int)x, (int)y, uid) >= 0) {
	                        // Shifting mode sends CLOUD_LIGHTENING {0, direction, 0, 0} to the
	                        // current device. It is not sent while the direction is 4 (none).
	                        if(ImStyle.mDev[ImStyle.mCurDev].cloud_dir != 4) {
				                int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
				                byte[] buf = new byte[] { (byte) 0x00, 
						                                  (byte) ImStyle.mDev[ImStyle.mCurDev].cloud_dir,
						                                  (byte) 0x00, (byte) 0x00 };
				                cWifi.send_from_ui(addr32, 
								                   (byte) 0, 0,
									               stAgtCmd.IMCMD_STYLE_CLOUD_LIGHTENING,
									               buf, buf.length);
	                        }
	                    } else if(uiFrequency.contains((int)x, (int)y, uid) >= 0) {
	                        // The frequency is taken from the seek bar and sent big-endian after a
	                        // 1 marker: 300 (0x012C) gives {1, 0x01, 0x2C, 0}.
	                        ImStyle.mDev[ImStyle.mCurDev].lighten_freq = mSBarFreq.mBarValue;
				                int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
				                byte[] buf = new byte[] { (byte) 0x01, 
						                                  (byte) ((ImStyle.mDev[ImStyle.mCurDev].lighten_freq>>8) & 0xff),
						                                  (byte) ((ImStyle.mDev[ImStyle.mCurDev].lighten_freq>>0) & 0xff),
						                                  (byte) 0x00 };
				                cWifi.send_from_ui(addr32, 
								                   (byte) 0, 0,
									               stAgtCmd.IMCMD_STYLE_CLOUD_LIGHTENING,
									               buf, buf.length);
	                    } else if(uiCloudDirUp.contains((int)x, (int)y, uid) >= 0) {
	                        // Each direction button toggles: tapping the active direction sets 4
	                        // (none), and any other tap makes that direction the active one.
	                        ImStyle.mDev[ImStyle.mCurDev].cloud_dir =
	                            (byte) (ImStyle.mDev[ImStyle.mCurDev].cloud_dir != 0 ? 0
			                            : 4);
	                        mView.invalidate();
	                    } else if(uiCloudDirDown.contains((int)x, (int)y, uid) >= 0) {
	                        ImStyle.mDev[ImStyle.mCurDev].cloud_dir =
	                            (byte) (ImStyle.mDev[ImStyle.mCurDev].cloud_dir != 1 ? 1
			                            : 4);
	                        mView.invalidate();
	                    } else if(uiCloudDirLeft.contains((int)x, (int)y, uid) >= 0) {
	                        ImStyle.mDev[ImStyle.mCurDev].cloud_dir =
	                            (byte) (ImStyle.mDev[ImStyle.mCurDev].cloud_dir != 2 ? 2
			                            : 4);
	                        mView.invalidate();
	                    } else if(uiCloudDirRight.contains((int)x, (int)y, uid) >= 0) {
	                        ImStyle.mDev[ImStyle.mCurDev].cloud_dir =
	                            (byte) (ImStyle.mDev[ImStyle.mCurDev].cloud_dir != 3 ? 3
			                            : 4);
	                        mView.invalidate();
	                    }
	                    break;
	                }
	                
	            }
	        }
	    	break;
		default:
			break;
		}
		
		// Once no long press is pending, an open name editor is closed by any touch whose hit id
		// differs from the carousel's. A carousel touch leaves it open.
		if(pushingDown==false && mDeviceNameEditRun == true) {
			if(uid[0] != uiDevA.get_id()) {
				close_device_name_edit();
			}
		}
	    
	    // Returning false reports the event as unhandled to the framework, even when it was acted
	    // on.
	    return false; 
	}
	
	/**
	 * The seek bar is laid out again when the window gets focus, since its position depends on
	 * mScale and the real screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus){
	        mSBarFreq.reLayout(mScale);
	        recalc_layouted = 1;
	        mView.invalidate();
	    }
	}
    public void addListener() {
	}
    @Override
	public void onBackPressed() {
        // The TCP link is closed before the whole process is killed, so pressing back ends the
        // app, not just this page.
        cWifi.mTcpClient.close();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
	protected void onResume(){
        super.onResume();
    }
    protected void onPause(){
        super.onPause();
    }
	@Override
	protected void onDestroy() {
	    // Saves before the widgets are recycled, while the seek bar still holds the current
	    // frequency.
	    saveSetting();
	    
		super.onDestroy();
		release_all_bmp_resource();		
	}
	
	/**
	 * Recycles all widget bitmaps, title and toolbar first, then both sub pages.
	 */
	private void release_all_bmp_resource() {
        uiBtnInstant.recycle();
        uiBtnLight.recycle();
        uiBtnProgram.recycle();
        uiBtnWifi.recycle();
        uiSubPageSel.recycle();
        uiBtnLoad.recycle();
        uiBtnSave.recycle();
        uiBtnQuickPlay.recycle();
        uiBtnUpdate.recycle();
        
        uiDevARing.recycle();
        uiDevA.recycle();
        
        uiSwSetting.recycle();
        uiSwCloud.recycle();
        
        sub_page0_release_all_bmp_resource();
        sub_page1_release_all_bmp_resource();
	}
	
	/**
	 * Paints the whole page on each invalidate, from ImStyle state and the seek bar value, in back
	 * to front order.
	 */
	private class DrawView extends View { 
        
        public DrawView(Context context) { 
            super(context); 
        } 

        @Override 
        protected void onDraw(Canvas canvas) {
            Paint p = new Paint();     
            
            p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            p.setColor(Color.WHITE);
            
		    uiBtnInstant.draw_bmp(p,canvas);
		    uiBtnLight.draw_bmp(p,canvas);
		    uiBtnProgram.draw_bmp(p,canvas);
		    uiBtnWifi.draw_bmp(p,canvas);
		    uiSubPageSel.draw_bmp(p,canvas);
		    uiBtnLoad.draw_bmp(p,canvas);
		    uiBtnSave.draw_bmp(p,canvas);
		    // The quick play image index is 1 while no quick play runs and 0 while it does.
		    uiBtnQuickPlay.draw_bmp(p, canvas, (mQuickPlayState==0)?1:0);
		    uiBtnUpdate.draw_bmp(p,canvas);
		    
		    
		    uiDevARing.draw_bmp(p,canvas);
		    
		    uiDevA.draw(p,canvas,0,0);
		    uiDevA.draw(p,canvas,1,1);
		    uiDevA.draw(p,canvas,2,2);

		    
		    int did;

		    // The three carousel slots show the previous, current and next devices by modulo. With
		    // 3 devices and device 0 current they show devices 2, 0 and 1, each with its name and
		    // its cloud sequence plus one.
		    did=(ImStyle.mCurDev+ImStyle.mDevTotal-1)%ImStyle.mDevTotal;
		    uiDevA.draw_dev_num(p,canvas,0,ImStyle.mDev[did].mNameStr,1,Color.GRAY,
		             ImStyle.mDev[did].cloud_seq+1,Color.GRAY);
		    did=(ImStyle.mCurDev+0)%ImStyle.mDevTotal;
		    uiDevA.draw_dev_num(p,canvas,1,ImStyle.mDev[did].mNameStr,0,Color.WHITE,
		             ImStyle.mDev[did].cloud_seq+1,Color.GRAY);
            did=(ImStyle.mCurDev+1)%ImStyle.mDevTotal;
		    uiDevA.draw_dev_num(p,canvas,2,ImStyle.mDev[did].mNameStr,-1,Color.GRAY,
		             ImStyle.mDev[did].cloud_seq+1,Color.GRAY);
		    
		    // Only one sub page is painted, and painting it also recycles the other page's widgets
		    // and sets the seek bar visibility.
		    if(mSubPage==0) { 
		        show_sub_page0(p,canvas);
		    } 
		    if(mSubPage==1) { 
		        show_sub_page1(p,canvas);
		    } 
		    
		    if(mDeviceNameEditRun) {
	            uiStyleNameSel.draw(p,canvas, 0, 0);
	        }
		    
		    // Copies the seek bar value into the current device on every draw, so a moved thumb
		    // updates the device frequency with no explicit save.
		    ImStyle.mDev[ImStyle.mCurDev].lighten_freq = mSBarFreq.mBarValue;
        }
	}
}
