/*
 * Runs the program-editing screen for timed light programs. Each program is a ring of action balls
 * around a circle, and each action holds a time, a slope flag and three channel values. Taps are
 * handled in onTouchEvent on ACTION_UP: they select a ball, switch program or sub-page, or open
 * the wheel and seek-bar editors. Edits go into the shared ImStyle state, which DrawView.onDraw
 * reads back to repaint. comfirm must run before any selection, program or page change so pending
 * edits are committed. saveSetting copies the edited programs to the devices. A one-second ticker
 * resends channel values to the current device while need_to_update_instant is set, and quick play
 * runs through QuickPlay, whose callback repaints through mHandlerMsg.
 */
package tw.com.lorratix.imosstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import tw.com.lorratix.imosstyle.agtata.AgSeekBarABC;
import tw.com.lorratix.imosstyle.agtata.AgUi;
import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.style.stIM_DEV;
import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;
import tw.com.lorratix.imosstyle.wifi.QuickPlay;
import tw.com.lorratix.imosstyle.wifi.cWifi;

public class ActivityProgram extends Activity
{
	/**
	 * Used only to turn degrees into radians when the ball ring is laid out in initBounday.
	 */
	private static final double PI = 3.14159607887268066406250;
	
	private static final String TAG = ActivityProgram.class.getSimpleName();

	private ImageView page_program;
	private AbsoluteLayout mLayout;
	private DrawView mView;
	
	private int mSubPage; // 0 : time & slope , 1 : ABC value
	
	private WheelView selWheel;
	private ArrayWheelAdapter arrayWheel;

	private QuickPlay mQuickPlay;
	private int mQuickPlayState;

	private AgSeekBarABC mABC;
	
	//------------------------ image
	private AgUi uiBtnInstant;
	private AgUi uiBtnLight;
	private AgUi uiBtnProgram;
	private AgUi uiBtnWifi;
	
	private AgUi uiChxInBall;

	private AgUi uiCircle;
	private AgUi uiProgX;
	private AgUi uiBtnLoad;
	private AgUi uiBtnSave;
	private AgUi uiBtnQuickPlay;
	private AgUi uiBtnStartMark;
	
	private AgUi uiSubPageSel;

	private AgUi uiTimeSet;
	private AgUi uiChVSet;
	
	private AgUi uiTimeHr;
	private AgUi uiTimeMin;
	private AgUi uiTimeSec;
	private AgUi uiTimeSlope;
	private AgUi uiTimeDot0;
	private AgUi uiTimeDot1;
	private AgUi uiTextHMS;

	private AgUi uiSort;

	//------------------------ image END

	private ScrScale mScale;
	
	/**
	 * The last channel A/B/C values, 0..255, that mSecondTicker resends each second while
	 * need_to_update_instant is above zero.
	 */
	private int[] mPeriodLedValue = new int[3];
	private int mPeriodCnt;
	private Handler mPeriodHandler;
	
	/**
	 * Set to 1 whenever fresh channel values are sent for a selected ball, and cleared when the
	 * selection is dropped or quick play starts or stops; it gates the resend in mSecondTicker.
	 */
	private int need_to_update_instant = 0;
	
	private boolean mWheelRun = false;
	private byte mAdjustSelHMS = 0; // 0 = hour, 1 = min, 2 = sec
	
	/**
	 * Index of the selected action ball in the current program, or -1 for none; it also picks the
	 * big rectangle (2*index+1) in onDraw.
	 */
	private int mBallSel = -1;

	private int init = 0;
	/**
	 * Builds every AgUi region in design coordinates, scaled through mScale, and lays the action
	 * balls out on a ring. It must run before any drawing or touch handling, and it needs the view
	 * it is given, so onCreate calls it right after creating mView. Once all regions exist it
	 * calls release_all_bmp_resource.
	 */
	void initBounday(View v)
	{
		mScale = new ScrScale(this);
		mScale.getDisplayArea();
		
		uiBtnInstant = new AgUi(v, mScale, R.drawable.title_instant_off, 0, 0, 137, 47);
		uiBtnLight = new AgUi(v, mScale, R.drawable.title_light_off, 137, 0, 275, 47);
		uiBtnProgram = new AgUi(v, mScale, R.drawable.title_program_on, 275, 0, 409, 47);
		uiBtnWifi = new AgUi(v, mScale, R.drawable.title_wifi_off, 409, 0, 540, 47);

		uiChxInBall = new AgUi(v, mScale, -1, 0, 0, 119, 46);

		{
			// Square box of the circle's diameter around its centre: with centre (270,325) and
			// diameter 466 this gives (37,92)-(503,558).
			int left = _centerCircle[0] - _centerCircle_d / 2;
			int top = _centerCircle[1] - _centerCircle_d / 2;
			int right = _centerCircle[0] + _centerCircle_d / 2;
			int bottom = _centerCircle[1] + _centerCircle_d / 2;

			uiCircle = new AgUi(v, mScale, R.drawable.circle_grad, left, top, right, bottom);
			
			uiCircle.add_bmp(R.drawable.circle_step);
			uiCircle.add_bmp(R.drawable.circle_quick_play);
			
			uiCircle.add_related_rect(213, 14, 290, 83);
			uiCircle.add_related_rect(290, 45, 373, 135);
			uiCircle.add_related_rect(344, 135, 410, 211);
			
			uiCircle.add_related_rect_mirror_v(0, 1 + 1);
			uiCircle.add_related_rect_mirror_v(0, 0 + 1);
			uiCircle.add_related_rect_mirror_v(0, -1 + 1);
			
			uiCircle.add_related_rect_mirror_h(0, 4 + 1);
			uiCircle.add_related_rect_mirror_h(0, 3 + 1);
			uiCircle.add_related_rect_mirror_h(0, 2 + 1);
			uiCircle.add_related_rect_mirror_h(0, 1 + 1);
			uiCircle.add_related_rect_mirror_h(0, 0 + 1);
			uiCircle.add_related_rect_mirror_h(0, -1 + 1);
		}

		uiProgX = new AgUi(v, mScale, R.drawable.ball_p1, 133, 253, 227, 347);
		
		uiProgX.add_bmp(R.drawable.ball_p2);
		uiProgX.add_bmp(R.drawable.ball_p3);
		uiProgX.add_bmp(R.drawable.ball_p4);
		uiProgX.add_bmp(R.drawable.ball_p5);
		uiProgX.add_bmp(R.drawable.ball_p6);
		
		uiBtnStartMark = new AgUi(v, mScale, R.drawable.program_base_point, 256, 60, 284, 84);
		
		uiSort = new AgUi(v, mScale, -1, 260, 360, 340, 444);
		
		uiBtnLoad = new AgUi(v, mScale, R.drawable.btn_load, 25, 61, 85, 124);
		uiBtnSave = new AgUi(v, mScale, R.drawable.btn_save, 455, 61, 515, 124);

		uiBtnQuickPlay = new AgUi(v, mScale, R.drawable.btn_quick_play_stop, 318, 219, 371, 252);
		uiBtnQuickPlay.add_bmp(R.drawable.btn_quick_play_start); // idx = 1

		uiSubPageSel = new AgUi(v, mScale, R.drawable.program_subpage_sel, 0, 598, 540, 669);
		
		// time page
		uiTimeSet = new AgUi(v, mScale, R.drawable.time_set_off, 175, 603, 235, 663);
		uiTimeSet.add_bmp(R.drawable.time_set_on);
		
		uiChVSet = new AgUi(v, mScale, R.drawable.chv_set_off, 305, 603, 365, 663);
		uiChVSet.add_bmp(R.drawable.chv_set_on);
		
		uiTimeHr = new AgUi(v, mScale, R.drawable.box_hms, 51, 735, 142, 810);
		uiTimeMin = new AgUi(v, mScale, R.drawable.box_hms, 168, 735, 257, 810);
		uiTimeSec = new AgUi(v, mScale, R.drawable.box_hms, 286, 735, 377, 810);
		
		uiTimeSlope = new AgUi(v, mScale, R.drawable.slope_grad, 398, 735, 487, 810);
		uiTimeSlope.add_bmp(R.drawable.slope_step);
		
		uiTimeDot0 = new AgUi(v, mScale, R.drawable.hms_dot, 149, 753, 160, 791);
		uiTimeDot1 = new AgUi(v, mScale, R.drawable.hms_dot, 266, 753, 279, 791);
		
		uiTextHMS = new AgUi(v, mScale, R.drawable.text_hms, 79, 817, 355, 845);

		// ----------------------------------------------------
		//  ball area
		// ----------------------------------------------------
		int total = stIM_PROGRAM.ACTION_NUM;
		int[] pos = new int[4];
		int angle;
		int x, y;
		int offx;
		
		// Starting at 180 degrees with x from sin and y from cos puts ball 0 straight above the
		// centre; each later ball steps 360/ACTION_NUM degrees (integer division) clockwise, so
		// twelve actions would give 30-degree steps.
		angle = 180;
		uiChgIcon = new AgUi(v, mScale);
		uiTimeBall = new AgUi(v, mScale, R.drawable.prog_act_ball_1);
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_2); // idx = 1
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_3); // idx = 2
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_4); // idx = 3
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_5); // idx = 4
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_6); // idx = 5
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_7); // idx = 6
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_8); // idx = 7
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_9); // idx = 8
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_10); // idx = 9
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_11); // idx = 10
		uiTimeBall.add_bmp(R.drawable.prog_act_ball_12); // idx = 11
		uiTimeBall.add_bmp(R.drawable.chx_in_balll); // idx = 12
		
		uiTimeBall_RectB = new AgUi(v, mScale, -1);
		uiTimeBall_RectS = new AgUi(v, mScale, -1);
		
		int m;
		for (m = 0 ; m < total ; m++)
		{
			// The +0.5 rounds to the nearest pixel. For ball 0 this gives about (270,120), and its
			// small square is 32 px to each side of that point.
			x = (int)(_centerCircle[0] + _radiusCircleS * Math.sin(PI / 180 * (angle - m * (360 / total))) + 0.5);
			y = (int)(_centerCircle[1] + _radiusCircleS * Math.cos(PI / 180 * (angle - m * (360 / total))) + 0.5) - 1;
			pos[0] = x - _radiusBallS;
			pos[1] = y - _radiusBallS;
			pos[2] = x + _radiusBallS;
			pos[3] = y + _radiusBallS;
			// The small and big squares are added in turn, so in uiTimeBall rectangle 2*m is ball
			// m's small square and 2*m+1 its big one; onDraw relies on this pairing.
			uiTimeBall.add_rect(pos);
			uiTimeBall_RectS.add_rect(pos);
			
			pos[0] = x - _radiusBallB;
			pos[1] = y - _radiusBallB;
			pos[2] = x + _radiusBallB;
			// The big ball's half-width is _radiusBallB, 84 here.
			pos[3] = y + _radiusBallB;
			// keep the big ball inside the screen
			if (pos[0] < -10)
			{
				offx = -pos[0] - 10;
				pos[0] = offx + pos[0];
				pos[2] = offx + pos[2];
			}
			else if (pos[2] >= 550)
			{
				offx = pos[2] - 550;
				pos[0] = pos[0] - offx;
				pos[2] = pos[2] - offx;
			}
			uiTimeBall.add_rect(pos);
			uiTimeBall_RectB.add_rect(pos);

			// The change icons start from 0 degrees instead of 180, so icon 0 is centred at the
			// bottom of the ring, (270,529), opposite ball 0. These positions are truncated, not
			// rounded.
			x = (int)(_centerCircle[0] + _radiusCircleS * Math.sin(PI / 180 * (0 - m * (360 / total))));
			y = (int)(_centerCircle[1] + _radiusCircleS * Math.cos(PI / 180 * (0 - m * (360 / total))));
			pos[0] = x - _radiusChgIcon;
			pos[1] = y - _radiusChgIcon;
			pos[2] = x + _radiusChgIcon;
			pos[3] = y + _radiusChgIcon;
			uiChgIcon.add_rect(pos);
		}
		
		// Extra rectangle after the ball pairs, matching the uiChxInBall area. It makes the
		// rectangle count odd, and onDraw's halving drops it from the ball loop.
		uiTimeBall.add_rect(0, 0, 119, 46);
		
		release_all_bmp_resource();
		
		init = 1;
	}
	
	// ----------- ball area
	private AgUi uiChgIcon;
	private AgUi uiTimeBall;
	private AgUi uiTimeBall_RectB;
	private AgUi uiTimeBall_RectS;

	private int recalc_layouted = 0;

	//-------------------------------------------------------
	//  para define area
	//-------------------------------------------------------
	private int _radiusChgIcon = 98 * 2;
	
	private int _radiusCircleS = 102 * 2;
	private int _centerCircle_d = 233 * 2;
	/**
	 * Centre y is the midpoint of 162 and 488, which is 325.
	 */
	private int[] _centerCircle = { 270 , (162 + 488) / 2 };
	
	/**
	 * 204 * 21 / 51 = 84 in integer math.
	 */
	private int _radiusBallB = _radiusCircleS * 21 / 51;
	private int _radiusBallS = 32;
	
	/**
	 * Design-space rectangles for the three channel seek bars, each 66 high from x=55 to x=488;
	 * onCreate scales them through mScale.translateRect.
	 */
	private int[][] _posSBar = {
			{55, 689, 270 + 218, 689 + 66},
			{55, 762, 270 + 218, 762 + 66},
			{55, 835, 270 + 218, 835 + 66}
	};

	/**
	 * Called from every onDraw, so the bars' visibility always follows mSubPage: they show only on
	 * the channel-value page (1).
	 */
	private void check_seekbar_hide()
	{
		mABC.setVisibility((mSubPage == 1) ? View.VISIBLE : View.GONE);
	}
	
	private void release_sub_page12_sel_area_bmp()
	{
		uiSubPageSel.recycle();
		uiTimeSet.recycle();
		uiChVSet.recycle();
	}

	/**
	 * Index 1 is the "on" bitmap added second in initBounday, so only the button of the active
	 * sub-page is drawn lit.
	 */
	private void show_sub_page_sel(Paint p, Canvas canvas, int sel_id)
	{
		uiTimeSet.draw_bmp(p, canvas, (sel_id == 0) ? 1 : 0);
		uiChVSet.draw_bmp(p, canvas, (sel_id == 1) ? 1 : 0);
	}
	
	/**
	 * Recycles the bitmaps of whichever sub-page is not being drawn; page 1 holds none of its own.
	 */
	private void release_other_page_bmp_resource(int page_id)
	{
		if (page_id != 0) sub_page0_release_all_bmp_resource();
		if (page_id != 1) sub_page1_release_all_bmp_resource();
	}
	
	private void sub_page0_release_all_bmp_resource()
	{
		uiTimeHr.recycle();
		uiTimeMin.recycle();
		uiTimeSec.recycle();
		uiTimeSlope.recycle();
		uiTimeDot0.recycle();
		uiTimeDot1.recycle();
		uiTextHMS.recycle();
	}

	/**
	 * Draws the time editor: three number boxes for hour, minute and second, the slope toggle,
	 * separators and labels.
	 */
	private void sub_page0_show(Paint p, Canvas canvas)
	{
		release_other_page_bmp_resource(0);

		show_sub_page_sel(p, canvas, 0);

		uiTimeHr.draw_bmp(p, canvas);
		uiTimeMin.draw_bmp(p, canvas);
		uiTimeSec.draw_bmp(p, canvas);
		
		// mAdjust_slope picks the bitmap: 0 draws slope_grad and 1 draws slope_step.
		uiTimeSlope.draw_bmp(p, canvas, ImStyle.mAdjust_slope);
		
		uiTimeDot0.draw_bmp(p, canvas);
		uiTimeDot1.draw_bmp(p, canvas);
		
		uiTextHMS.draw_bmp(p, canvas);

		// A digit is drawn in the lighter grey only while the wheel is open on that field, as
		// marked by mAdjustSelHMS and mWheelRun.
		uiTimeHr.draw_text_num(p, canvas, 0, ImStyle.mAdjust_time[0], (mAdjustSelHMS == 0 && mWheelRun) ? Color.rgb(194, 193, 193) : Color.rgb(114, 112, 111));
		uiTimeMin.draw_text_num(p, canvas, 0, ImStyle.mAdjust_time[1], (mAdjustSelHMS == 1 && mWheelRun) ? Color.rgb(194, 193, 193) : Color.rgb(114, 112, 111));
		uiTimeSec.draw_text_num(p, canvas, 0, ImStyle.mAdjust_time[2], (mAdjustSelHMS == 2 && mWheelRun) ? Color.rgb(194, 193, 193) : Color.rgb(114, 112, 111));
	}
	
	private void sub_page1_release_all_bmp_resource()
	{
	}
	private void sub_page1_show(Paint p, Canvas canvas)
	{
		release_other_page_bmp_resource(1);
		show_sub_page_sel(p, canvas, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		
		
		page_program = (ImageView) findViewById(R.id.page_program);
		page_program.setImageResource(R.drawable.background);
		
		// for draw bmp
		mLayout = (AbsoluteLayout)findViewById(R.id.page_program_layout);
		// The custom view paints all AgUi regions inside the absolute layout. initBounday below
		// takes it as its owner view.
		mView = new DrawView(this);
		mLayout.addView(mView);
		
		mSubPage = 0;
		
		initBounday(mView);
		
		addListener();
		
		//
		mQuickPlay = new QuickPlay(mView);
		mQuickPlayState = 0;
		mQuickPlay.setQuickPlayActionChangeListener(new QuickPlay.ActionChangeListener()
		{
			@Override
			public void Action(int iState)
			{
				// State 2 ends quick play: INSTANT_SHOW_DIS_ARM is sent to the current device and
				// the UI returns to the idle state. The message goes through mHandlerMsg because
				// this callback may not run on the UI thread, where invalidate() must be called.
				if (iState == 2)
				{
		            int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
		            cWifi.send_from_ui(addr32, (byte)0, 0, stAgtCmd.AGTCMD_SYS_INSTANT_SHOW_DIS_ARM, null, 0);
					
					mQuickPlayState = 0;
				}
				//update ui
				Message msg = new Message();
				// 0xaa is the only code mHandlerMsg handles.
				msg.what = 0xaa;
				Bundle uiInfo = new Bundle();
				uiInfo.putString("msg", "change");
				msg.setData(uiInfo);
				mHandlerMsg.sendMessage(msg);
			}
		});
		
		// The seek bars are set up after initBounday because set_rect needs the mScale it created.
		// They are also set up before loadSetting, which restores their values.
		mABC = new AgSeekBarABC();
		mABC.init(mView, (SeekBar)findViewById(R.id.seek_bar0), (SeekBar)findViewById(R.id.seek_bar1), (SeekBar)findViewById(R.id.seek_bar2));
		mABC.set_rect(mScale.translateRect(_posSBar));
		mABC.load_png_file(R.drawable.thumb_cha, R.drawable.thumb_chb, R.drawable.thumb_chc);
		
		check_seekbar_hide();
		
		mABC.setSeekActionListener(new AgSeekBarABC.ActionListener() {
			@Override
			public void Action(int iBarValueABC[])
			{
				// Bar moves only matter with a ball selected. The three values are stored as bytes
				// in that action and also kept as ints in mPeriodLedValue, so the ticker can keep
				// resending them; masking recovers 0..255, so 200 stored as byte -56 reads back as
				// 200. The values are also sent at once.
				if (mBallSel >= 0)
				{
					mPeriodLedValue[0] = (ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].cha = (byte)(iBarValueABC[0] & 0xFF)) & 0xFF;
					mPeriodLedValue[1] = (ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chb = (byte)(iBarValueABC[1] & 0xFF)) & 0xFF;
					mPeriodLedValue[2] = (ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chc = (byte)(iBarValueABC[2] & 0xFF)) & 0xFF;
					need_to_update_instant = 1;
					mView.invalidate();
					change_show_led_value(iBarValueABC);
				}
				else
				{
					need_to_update_instant = 0;
				}
			}
		});
		
		selWheel = (WheelView) findViewById(R.id.selWheel);
		// Placeholder items "05".."00"; each time field replaces them through AssignItem before
		// the wheel is shown.
		arrayWheel = new ArrayWheelAdapter<String>(this, initWheelItemText_1way(5));
		selWheel.setVisibility(View.GONE);
		arrayWheel.setTextColor(Color.RED);
		arrayWheel.setTextSize(28);
        selWheel.setViewAdapter(arrayWheel);
		selWheel.setCyclic(true);
		selWheel.setExpandSize(20, 20);
		selWheel.setShadowColor(0, 0, 0);
		
		selWheel.setWheelBackground(R.drawable.wheel_bg);
		selWheel.setWheelForeground(R.drawable.wheel_val);
		
        selWheel.addClickingListener(onWheelClickedListener);
        selWheel.addScrollingListener(onWheelScrollListener);

		mWheelRun = false;
		
		loadSetting();

		mBallSel = -1;
		need_to_update_instant = 0;
		mPeriodCnt = 0;
		mPeriodHandler = new Handler();
        // Starts the one-second ticker at once. It reposts itself, so onDestroy has to remove it.
        mPeriodHandler.post(mSecondTicker);

	}
	
	/**
	 * Copies all programs of device 0 into the editing copy in ImStyle.mProgram, refreshes the
	 * per-action slope cache for the selected program, and restores the remembered sub-page and
	 * bar values.
	 */
	private void loadSetting()
	{
		int m;
		for (m = 0 ; m < stIM_DEV.PROGRAM_NUM ; m++)
		{
			ImStyle.mProgram[m].copy_from(ImStyle.mDev[0].program[m]);
		}
		for (m = 0 ; m < stIM_PROGRAM.ACTION_NUM ; m++)
		{
			ImStyle.mAdjust_slopes[m] = ImStyle.mProgram[ImStyle.mProgSel].action[m].variation;
		}

		mSubPage = ImStyle.mMemo_PageProgram_sub_page;
		mABC.set_value(ImStyle.mMemo_PageProgram_cha, ImStyle.mMemo_PageProgram_chb, ImStyle.mMemo_PageProgram_chc);
	}

	/**
	 * Saves the sub-page and bar values, then copies the edited programs into every known device
	 * node. With no nodes linked it still writes mDev[0]; three nodes, for example, means devices
	 * 0..2 each get a copy.
	 */
	private void saveSetting()
	{
		ImStyle.mMemo_PageProgram_sub_page = mSubPage;
		ImStyle.mMemo_PageProgram_cha = mABC.mBarValue[0];
		ImStyle.mMemo_PageProgram_chb = mABC.mBarValue[1];
		ImStyle.mMemo_PageProgram_chc = mABC.mBarValue[2];

		int cnt = (ImStyle.mDeviceNodesCnt == 0) ? 1 : ImStyle.mDeviceNodesCnt;
		
		for (int n = 0 ; n < cnt ; n++)
		{
			int m;
			for (m = 0 ; m < stIM_DEV.PROGRAM_NUM ; m++)
			{
				ImStyle.mDev[n].program[m].copy_from(ImStyle.mProgram[m]);
			}
		}
	}

	/**
	 * Builds max+1 two-digit labels in descending order, so item i shows max-i. With max 23 the
	 * list runs "23".."00", which is why callers pass 23 - hour and the scroll handler computes 23
	 * - item.
	 */
	String[] initWheelItemText_1way(int max)
	{
		String[] buff = new String[max + 1];
		int n, m;
		for (n = max, m = 0 ; m < buff.length ; m++, n--)
		{
			buff[m] = String.format("%02d", n);
		}
		return buff;
	}
	
	/**
	 * Does nothing unless the wheel is open, so it can be called freely before page or selection
	 * changes.
	 */
	void hide_whell()
	{
		if (mWheelRun)
		{
			mWheelRun = false;
			selWheel.setVisibility(View.GONE);
			mView.invalidate();
		}
	}
	
	/**
	 * Places the wheel over the tapped box through its absolute-layout params, 2 px taller than
	 * the box, and raises it above the drawing view. Setting mWheelRun turns on the digit
	 * highlight and lets hide_whell close the wheel.
	 */
	void setWheelRect(Rect rect, int selIdx)
	{
        selWheel.setCurrentItem(selIdx);
        selWheel.invalidateWheel(true);
        selWheel.setVisibility(View.VISIBLE);

        selWheel.bringToFront();

        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)selWheel.getLayoutParams();
        lp.x = rect.left;
        lp.y = rect.top;
        lp.width = rect.width();
        lp.height = rect.height() + 2;

        selWheel.setLayoutParams(lp);
        
        mWheelRun = true;
	}

	/**
	 * Writes the pending edit of the selected ball back into the current program. On the time page
	 * that is the time and slope; on the channel page it is the bar values, which are also sent to
	 * the device. It then copies the whole slope cache into every action's variation. With no ball
	 * selected it changes nothing, so callers run it before any change of selection, program, page
	 * or screen.
	 */
	public void comfirm()
	{
		if (mBallSel >= 0)
		{
			int sel = ImStyle.mProgSel;
	
			if (0 == mSubPage)
			{
				if (mBallSel >= 0)
				{
					ImStyle.mProgram[sel].action[mBallSel].time.hour = ImStyle.mAdjust_time[0];
					ImStyle.mProgram[sel].action[mBallSel].time.min = ImStyle.mAdjust_time[1];
					ImStyle.mProgram[sel].action[mBallSel].time.sec = ImStyle.mAdjust_time[2];
					ImStyle.mProgram[sel].action[mBallSel].variation = ImStyle.mAdjust_slope;
					ImStyle.mAdjust_slopes[mBallSel] = ImStyle.mAdjust_slope;
					mView.invalidate();
				}
			}
			else if (1 == mSubPage)
			{
				ImStyle.mProgram[sel].action[mBallSel].cha = (byte)(mABC.mBarValue[0] & 0xFF);
				ImStyle.mProgram[sel].action[mBallSel].chb = (byte)(mABC.mBarValue[1] & 0xFF);
				ImStyle.mProgram[sel].action[mBallSel].chc = (byte)(mABC.mBarValue[2] & 0xFF);

				change_show_led();
				
				mView.invalidate();
			}
			
			for (byte m = 0 ; m < stIM_PROGRAM.ACTION_NUM ; m++)
			{
				ImStyle.mProgram[sel].action[m].variation = ImStyle.mAdjust_slopes[m];
			}
			
			hide_whell();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    float x = event.getX();
	    // Takes off the status-bar height so the touch point uses the same origin as the AgUi
	    // regions.
	    float y = event.getY() - mScale.status_bar_height;
	    
	    // Output slot that every contains call needs; a negative return from contains means a
	    // miss.
	    int[] uid = new int[1];

	    switch (event.getAction())
	    {
	    	case MotionEvent.ACTION_DOWN:
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		break;
	    		
	    	case MotionEvent.ACTION_UP:
	    	{
	    		// top title
	    		boolean ball_sel_check = true; // must run at end
				// While quick play runs, only the quick-play button responds. Any other tap breaks
				// out of the whole switch.
				if (mQuickPlayState != 0 && uiBtnQuickPlay.contains((int)x, (int)y, uid) < 0)
				{
					break;
				}

				// Switching screens commits and saves the edit first, then finishes this activity
				// and starts the other one.
				if (uiBtnInstant.contains((int)x, (int)y, uid) >= 0)
				{
					comfirm();
					saveSetting();
					release_all_bmp_resource();
					Intent intent = new Intent(this, ActivityInstant.class);
					finish();
					startActivity(intent);
				}
				else if (uiBtnLight.contains((int)x, (int)y, uid) >= 0)
				{
					comfirm();
					saveSetting();
					release_all_bmp_resource();
					Intent intent = new Intent(this, ActivityLight.class);
					finish();
					startActivity(intent);
				}
				else if (uiBtnProgram.contains((int)x, (int)y, uid) >= 0)
				{
					
				}
				else if (uiBtnWifi.contains((int)x, (int)y, uid) >= 0)
				{
					comfirm();
					saveSetting();
					Intent intent = new Intent(this, ActivityWifi.class);
					finish();
					startActivityForResult(intent, 1);
				}
				else
				{
	    			// Hits are tested against the small ball squares. An index of ACTION_NUM or
	    			// more is not a ball and ends the tap handling.
	    			int sel = uiTimeBall_RectS.contains((int)x, (int)y, uid);
		    		if (sel >= 0)
		    		{
		    			if (sel >= stIM_PROGRAM.ACTION_NUM) break;
		    			
		    			ball_sel_check = false;
		    			
		    			boolean need_redraw = false;
		    			
		    			// A tap on another ball commits the old one, then loads the new ball's
		    			// stored values into whichever editor the current sub-page shows. A tap on
		    			// the selected ball commits it and clears the selection.
		    			if (mBallSel != sel)
		    			{
		    				comfirm();
		    				mBallSel = sel;
		    				need_redraw = true;

		    				// sel is reused here as the program index.
		    				sel = ImStyle.mProgSel;
		    				if (0 == mSubPage)
		    				{
			    				{
		    						ImStyle.mAdjust_time[0] = ImStyle.mProgram[sel].action[mBallSel].time.hour;
		    						ImStyle.mAdjust_time[1] = ImStyle.mProgram[sel].action[mBallSel].time.min;
		    						ImStyle.mAdjust_time[2] = ImStyle.mProgram[sel].action[mBallSel].time.sec;
		    						ImStyle.mAdjust_slope = ImStyle.mProgram[sel].action[mBallSel].variation;
			    				}
		    				}
		    				else if (1 == mSubPage)
		    				{
			    				{
			    					mABC.set_value(ImStyle.mProgram[sel].action[mBallSel].cha & 0xFF,
			    							       ImStyle.mProgram[sel].action[mBallSel].chb & 0xFF,
			    							       ImStyle.mProgram[sel].action[mBallSel].chc & 0xFF);

			    					change_show_led();
			    				}
		    				}
		    			}
		    			else
		    			{
		    				comfirm();
		    				mBallSel = -1;
		    				need_redraw = true;
		    			}

		    			
		    			if (need_redraw)
		    			{
		    				mView.invalidate();
		    			}
		    		}
		    		else if (uiProgX.contains((int)x, (int)y, uid) >= 0)
		    		{
		    			ball_sel_check = false;
		    			
		    			comfirm();
		    			ImStyle.mProgSel++;
		    			if (ImStyle.mProgSel >= stIM_DEV.PROGRAM_NUM) ImStyle.mProgSel = 0;
		    			
		    			if (0 == mSubPage)
		    			{
		    				if (mBallSel >= 0)
		    				{
	    						ImStyle.mAdjust_time[0] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.hour;
	    						ImStyle.mAdjust_time[1] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.min;
	    						ImStyle.mAdjust_time[2] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.sec;
	    						ImStyle.mAdjust_slope = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].variation;
		    				}
		    			}
		    			else if (1 == mSubPage)
		    			{
		    				if (mBallSel >= 0)
		    				{
		    					mABC.set_value(ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].cha & 0xFF,
		    							       ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chb & 0xFF,
		    							       ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chc & 0xFF);

		    					change_show_led();
		    				}
		    			}

		    			for (byte m = 0 ; m < stIM_PROGRAM.ACTION_NUM ; m++)
		    			{
		    				ImStyle.mAdjust_slopes[m] = ImStyle.mProgram[ImStyle.mProgSel].action[m].variation;
		    			}

						mView.invalidate();
		    		}
		    		else if (uiSort.contains((int)x, (int)y, uid) >= 0)
		    		{
		    			comfirm();

		    			// Sorting is refused when two actions share a time. This break, like the
		    			// earlier ones, leaves the whole switch and skips every remaining step.
		    			if ( ! ImStyle.check_current_sel_PROGRAM_time())
		    			{
		    				Toast.makeText(this, "Sort Error : has same time !", Toast.LENGTH_SHORT).show();
		    				break;
		    			}
		    			// The sort returns the selected ball's new index, so the selection follows
		    			// the same action to its new slot.
		    			if ((sel = ImStyle.sort_current_PROGRAM_time(mBallSel)) >= 0)
		    			{
		    				mBallSel = sel;
							mView.invalidate();
		    			}
						Toast.makeText(this, "Sort OK !", Toast.LENGTH_SHORT).show();
		    		}
				}
	    		
				// Labelled block: break sub_page_sel skips the rest of the block, including load,
				// save and quick play, but still runs the deselect checks after it.
				sub_page_sel:
				{
					if (uiChVSet.contains((int)x, (int)y, uid) >= 0)
					{
		    			ball_sel_check = false;
						
						if (mSubPage == 1) break sub_page_sel;
						// Pages can only be switched with a ball selected, because the new page is
						// filled from that ball.
						if (mBallSel < 0) break sub_page_sel;
						
	    				comfirm();

	    				mSubPage = 1;
						
						mABC.set_value(ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].cha & 0xFF,
								       ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chb & 0xFF,
								       ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].chc & 0xFF);

						change_show_led();

		    			hide_whell();
		    			saveSetting();
						mView.invalidate();
					}
					else if (uiTimeSet.contains((int)x, (int)y, uid) >= 0)
					{
		    			ball_sel_check = false;
						
						if (mSubPage == 0) break sub_page_sel;
						if (mBallSel < 0) break sub_page_sel;
						
	    				comfirm();
						mSubPage = 0;
						
	    				{
							ImStyle.mAdjust_time[0] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.hour;
							ImStyle.mAdjust_time[1] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.min;
							ImStyle.mAdjust_time[2] = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].time.sec;
							ImStyle.mAdjust_slope = ImStyle.mProgram[ImStyle.mProgSel].action[mBallSel].variation;
	    				}

		    			hide_whell();
		    			saveSetting();
						mView.invalidate();
					}
					
					if (uiBtnLoad.contains((int)x, (int)y, uid) >= 0)
					{
	    				comfirm();

	    				// When the file load completes, saveSetting pushes ImStyle.mProgram to the
	    				// devices and loadSetting reads device 0 back, which also refreshes the
	    				// slope cache before the repaint.
	    				ImStyle.load_pid_File(ImStyle.mCurDev, ImStyle.mProgSel, this, new ImStyle.load_pid_File_listener() {
							@Override
							public void load_finish(boolean success)
							{
								String text = String.format("load from program file : %s", success ? "success" : "failure");
								Toast.makeText(ActivityProgram.this, text, Toast.LENGTH_SHORT).show();
								
								saveSetting();
								loadSetting();
				    			mView.invalidate();
							}
						});
					}
					else if (uiBtnSave.contains((int)x, (int)y, uid) >= 0)
					{
	    				comfirm();
	    				saveSetting();
	    				
	    				// The file is only written when every action time in the program differs.
	    				if ( ! ImStyle.check_current_sel_PROGRAM_time())
	    				{
	    					Toast.makeText(this, "same time error !", Toast.LENGTH_SHORT).show();
	    				}
	    				else
	    				{
	        				
	        				ImStyle.save_pid_File(ImStyle.mCurDev, ImStyle.mProgSel, this, new ImStyle.save_pid_File_listener() {
								@Override
								public void save_finish(boolean success)
								{
									String text = String.format("save to program file : %s", success ? "success" : "failure");
									Toast.makeText(ActivityProgram.this, text, Toast.LENGTH_SHORT).show();

					    			mView.invalidate();
								}
							});
	    				}
					}
					else if (uiBtnQuickPlay.contains((int)x, (int)y, uid) >= 0 && mBallSel < 0)
					{
	    				comfirm();
						if (ImStyle.mDeviceNodesCnt == 0)
						{
							Toast.makeText(this, "No device link", Toast.LENGTH_SHORT).show();
						}
						else if ( ! ImStyle.check_current_sel_PROGRAM_time())
						{
	    					Toast.makeText(this, "same time error !", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Starting quick play clears the selection and the periodic resend.
							// Stopping it sends the same disarm command the quick-play callback
							// sends when it ends on its own.
							if (mQuickPlayState == 0)
							{
		    					need_to_update_instant = 0;
								mBallSel = -1;
				
								mQuickPlayState = 1;
								mQuickPlay.start(0, ImStyle.mCurDev, ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32, ImStyle.mProgSel);
							}
							else
							{
		    					need_to_update_instant = 0;
								mQuickPlay.stop();
								mQuickPlayState = 0;

					            int addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
					            cWifi.send_from_ui(addr32, (byte)0, 0, stAgtCmd.AGTCMD_SYS_INSTANT_SHOW_DIS_ARM, null, 0);
							}
							mView.invalidate();
						}
					}
				}
				
    			// Taps with a ball selected that hit no control are split at the vertical midpoint
    			// of the channel-value button. Taps above it drop the selection; taps below it
    			// keep the selection by clearing the flag.
    			if (mBallSel >= 0 && ball_sel_check)
    			{
                    Rect recta = uiChVSet.get_rect(0);
                    if (y <= (recta.top + recta.bottom) / 2)
                    {
        				comfirm();
    					mBallSel = -1;
    	    			hide_whell();
    	    			mView.invalidate();
    			    }
                    else
                    {
        	    		ball_sel_check = false;
                    }
    			}
    			
	    		// On the time page, tapping a time box opens the wheel over it. mAdjustSelHMS is
	    		// set inside the index expression, so an hour of 7 opens at item 16, "07".
	    		if (mBallSel >= 0)
	    		{
	    			switch (mSubPage)
	    			{
	    				case 0:
			    			if (uiTimeHr.contains((int)x, (int)y, uid) >= 0)
			    			{
			    				ball_sel_check = false;
			    				Rect rect = uiTimeHr.get_rect(0);
			    				arrayWheel.AssignItem(initWheelItemText_1way(23));
			    				setWheelRect(rect, 23 - ImStyle.mAdjust_time[mAdjustSelHMS = 0]);
			    				mView.invalidate();
			    			}
			    			else if (uiTimeMin.contains((int)x, (int)y, uid) >= 0)
			    			{
			    				ball_sel_check = false;
				    			Rect rect = uiTimeMin.get_rect(0);
			    				arrayWheel.AssignItem(initWheelItemText_1way(59));
			    				setWheelRect(rect, 59 - ImStyle.mAdjust_time[mAdjustSelHMS = 1]);
			    				mView.invalidate();
			    			}
			    			else if (uiTimeSec.contains((int)x, (int)y, uid) >= 0)
			    			{
			    				ball_sel_check = false;
				    			Rect rect = uiTimeSec.get_rect(0);
			    				arrayWheel.AssignItem(initWheelItemText_1way(59));
			    				setWheelRect(rect, 59 - ImStyle.mAdjust_time[mAdjustSelHMS = 2]);
			    				mView.invalidate();
			    			}
			    			else if (uiTimeSlope.contains((int)x, (int)y, uid) >= 0)
			    			{
			    				ball_sel_check = false;
			    				// The slope toggles between 0 and 1 only in mAdjust_slope; comfirm
			    				// or a wheel scroll writes it into the action.
			    				ImStyle.mAdjust_slope = (ImStyle.mAdjust_slope == 0) ? (byte)1 : (byte)0;
			    				mView.invalidate();
			    			}
	    					break;
	    			}
	    		}
	    		
    			// Reached only when no ball is selected, or when the selection was just dropped
    			// above. It makes sure the ticker stops resending channel values.
    			if (ball_sel_check)
    			{
    				comfirm();
    				mBallSel = -1;
	    			need_to_update_instant = 0;
	    			mView.invalidate();
    			}
	    	} break;
	    }
		// Returns false whatever the tap did.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Any focus change closes the wheel without applying a value.
		selWheel.setVisibility(View.GONE);
		mWheelRun = false;
		
		if (hasFocus == true)
		{
			
			// The seek bars are laid out again with the scale once the window has focus, then
			// shown or hidden for the current sub-page.
			mABC.reLayout(mScale);
			check_seekbar_hide();
			recalc_layouted = 1;
			mView.invalidate();
		}
	}
	
	public void addListener()
	{
	}

	/**
	 * Created on the UI thread, so handleMessage runs there. That lets the quick-play callback
	 * request a repaint through it.
	 */
	public Handler mHandlerMsg = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
	            case 0xaa:
					Bundle uiInfo = msg.getData();
					uiInfo.getString("msg");
	    			mView.invalidate();
	            	break;
            }
        }
	};
    
	TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener()
	{
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	    {
	        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP)
	        {
	        	v.getText().toString();
	        }
	        return true;
	    }
	};

	// Wheel clicked events
	OnWheelClickedListener onWheelClickedListener = new OnWheelClickedListener()
	{
        // Clicking an item only closes the wheel; the value is taken when a scroll finishes.
        public void onItemClicked(WheelView wheel, int itemIndex)
        {
        	Log.i(TAG, "click sel =" + itemIndex);
        	selWheel.setVisibility(View.GONE);
        	mWheelRun = false;
			mView.invalidate();
        }
     };

     // Wheel scrolled listener
     OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener()
     {
         public void onScrollingStarted(WheelView wheel)
         {
         }

         // Turns the wheel item back into a value: hour = 23 - item, minute or second = 59 - item,
         // so item 16 on the hour wheel gives 7. The value is written straight into the selected
         // action together with the current slope, without waiting for comfirm.
         public void onScrollingFinished(WheelView wheel)
         {
        	 int sel = wheel.getCurrentItem();
        	 {
				Log.i("SEL", "sel=" + sel);
        	 }
        	 
        	 sel = wheel.getCurrentItem();

        	 if (0 == mAdjustSelHMS)
        	 {
        		 ImStyle.mAdjust_time[0] = (byte)(23 - sel);
        	 }
        	 else if (1 == mAdjustSelHMS)
        	 {
        		 ImStyle.mAdjust_time[1] = (byte)(59 - sel);
        	 }
        	 else
        	 {
        		 ImStyle.mAdjust_time[2] = (byte)(59 - sel);
        	 }

        	 if (mBallSel >= 0)
        	 {
        		 sel = ImStyle.mProgSel;
				 ImStyle.mProgram[sel].action[mBallSel].time.hour = ImStyle.mAdjust_time[0];
				 ImStyle.mProgram[sel].action[mBallSel].time.min = ImStyle.mAdjust_time[1];
				 ImStyle.mProgram[sel].action[mBallSel].time.sec = ImStyle.mAdjust_time[2];
				 ImStyle.mProgram[sel].action[mBallSel].variation = ImStyle.mAdjust_slope;
				 ImStyle.mAdjust_slopes[mBallSel] = ImStyle.mAdjust_slope;
	 			 mView.invalidate();
        	 }
         }
     };

	@Override
	public void onBackPressed()
	{
	    // Closes the TCP client and ends the whole process instead of finishing the activity.
	    // onDestroy's save and disarm are not relied on here.
	    cWifi.mTcpClient.close();
	    android.os.Process.killProcess(android.os.Process.myPid());    //取得目前執行的工作id
	    System.exit(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Turns off instant show, saves edits into ImStyle, recycles bitmaps, detaches the wheel
	 * listeners and removes the self-reposting ticker so it stops after the screen is gone.
	 */
	@Override
	protected void onDestroy()
	{
        ImStyle.instant_show_disable_arm();
		
		saveSetting();
		
		release_all_bmp_resource();

	    selWheel.removeClickingListener(onWheelClickedListener);
	    selWheel.removeScrollingListener(onWheelScrollListener);
	    
	    {
			mPeriodHandler.removeCallbacks(mSecondTicker);
	    }

	    super.onDestroy();
	}

	private void release_all_bmp_resource()
	{
		uiBtnInstant.recycle();
		uiBtnLight.recycle();
		uiBtnProgram.recycle();
		uiBtnWifi.recycle();
		uiChxInBall.recycle();
		uiCircle.recycle();
		uiSort.recycle();
		uiProgX.recycle();
		uiBtnLoad.recycle();
		uiBtnSave.recycle();
		uiBtnQuickPlay.recycle();
		uiBtnStartMark.recycle();

		release_sub_page12_sel_area_bmp();
		
		sub_page0_release_all_bmp_resource();
		sub_page1_release_all_bmp_resource();
	}
	
	/**
	 * Reads the bar values, keeps them in mPeriodLedValue for the ticker to resend, and sends them
	 * at once.
	 */
	public void change_show_led()
	{
		int[] iBarValues = new int[3];
		mPeriodLedValue[0] = iBarValues[0] = mABC.mBarValue[0] & 0xFF;
		mPeriodLedValue[1] = iBarValues[1] = mABC.mBarValue[1] & 0xFF;
		mPeriodLedValue[2] = iBarValues[2] = mABC.mBarValue[2] & 0xFF;
		need_to_update_instant = 1;
		change_show_led_value(iBarValues);
	}
	
	/**
	 * Scales each 0..255 channel to 0..1023, so 255 becomes 1023 and 128 becomes 513. A null array
	 * resends the values already in mChValue, and the mask 0x3F goes with every send.
	 */
	public void change_show_led_value(int[] iBarValueABC)
	{
		ImStyle.mChValue.type = 0;
		ImStyle.mChValue.mask = 0x3F;
		if (iBarValueABC != null)
		{
			ImStyle.mChValue.cha = (int)(iBarValueABC[0] * 1023.0 / 255.0);
			ImStyle.mChValue.chb = (int)(iBarValueABC[1] * 1023.0 / 255.0);
			ImStyle.mChValue.chc = (int)(iBarValueABC[2] * 1023.0 / 255.0);
		}
		
		boolean onece = true;

		byte[] buf;

		Log.d(TAG, String.format("(%X,%X,%X,%X)\n", ImStyle.mChValue.mask, ImStyle.mChValue.cha, ImStyle.mChValue.chb, ImStyle.mChValue.chc));
		// With onece true, the packet goes to ROOT_ADDR32, and the current device's address
		// travels inside the payload.
		if (onece)
		{
			ImStyle.mChValue.type = 0;
			ImStyle.mChValue.addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
			buf = ImStyle.mChValue.getBytes();
            cWifi.send_from_ui(stAgtCmd.ROOT_ADDR32, (byte)0, 0, stAgtCmd.AGTCMD_SYS_INSTANT_SHOW, buf, buf.length);
		}
		else
		{
			ImStyle.mChValue.type = 1;
			ImStyle.mChValue.addr32 = ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32;
			buf = ImStyle.mChValue.getBytes();
            cWifi.send_from_ui(ImStyle.mDeviceNodes[ImStyle.mCurDev].addr32, (byte)0, 0, stAgtCmd.IMCMD_STYLE_INSTANT_SHOW, buf, buf.length);
		}
	}

	/**
	 * Repaints the whole screen from the shared ImStyle state on each invalidate.
	 */
	private class DrawView extends View
    {
        public DrawView(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            Paint p = new Paint();
            p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            p.setColor(Color.BLACK);

            // Seek-bar visibility is checked again on every frame.
            check_seekbar_hide();
            
            uiBtnInstant.draw_bmp(p, canvas);
        	uiBtnLight.draw_bmp(p, canvas);
        	uiBtnProgram.draw_bmp(p, canvas);
        	uiBtnWifi.draw_bmp(p, canvas);
        	
        	uiBtnStartMark.draw_bmp(p, canvas);
        	
        	uiSubPageSel.draw_bmp(p, canvas);
            
            // During quick play the playing action's slope entry is set to 2 for this one draw
            // call only, then restored, so the stored slopes stay 0 or 1.
            int temp_slope = -1;
            if (mQuickPlayState != 0)
            {
            	temp_slope = ImStyle.mAdjust_slopes[mQuickPlay.mAid];
            	ImStyle.mAdjust_slopes[mQuickPlay.mAid] = 2;
            }
            uiCircle.draw_bmp_spc(p, canvas, 0, ImStyle.mProgram[ImStyle.mProgSel], ImStyle.mAdjust_slopes);
            if (temp_slope != -1)
            	ImStyle.mAdjust_slopes[mQuickPlay.mAid] = (byte)(temp_slope & 0xFF);

            // The selected program index picks one of the six program-ball bitmaps.
            uiProgX.draw_bmp(p, canvas, ImStyle.mProgSel);
            
            {
            	int sel = ImStyle.mProgSel;
                int total = uiTimeBall.get_total_rect();
                // Halving the odd rectangle count, two per ball plus the extra one, gives the
                // number of balls.
                total /= 2;

                {
                	int m;
                	for (m = 0 ; m < total ; m++)
                	{
            			// The selected ball is skipped in the loop and drawn afterwards with its
            			// big rectangle, so it is painted over its neighbours.
            			if (m == mBallSel) continue;
                        uiTimeBall.draw(p, canvas, m, 0 + m * 2);
                        uiTimeBall.draw_text_hms(p, canvas, 0 + m * 2, ImStyle.mProgram[sel].action[m].time.hour, ImStyle.mProgram[sel].action[m].time.min, ImStyle.mProgram[sel].action[m].time.sec);
                	}

                	if (mBallSel != -1)
                	{
                        uiTimeBall.draw(p, canvas, mBallSel, 1 + mBallSel * 2);
                        uiTimeBall.draw_text_hms_chv_big(p, canvas, mBallSel, 1 + mBallSel * 2, ImStyle.mProgram[sel].action[mBallSel].time.hour, ImStyle.mProgram[sel].action[mBallSel].time.min, ImStyle.mProgram[sel].action[mBallSel].time.sec, ImStyle.mProgram[sel].action[mBallSel].cha, ImStyle.mProgram[sel].action[mBallSel].chb, ImStyle.mProgram[sel].action[mBallSel].chc);
                	}
                }
                
            }

            uiBtnLoad.draw_bmp(p, canvas);
            uiBtnSave.draw_bmp(p, canvas);
            // Bitmap 1, the start image, shows while idle and bitmap 0, the stop image, while
            // quick play runs.
            uiBtnQuickPlay.draw_bmp(p, canvas, ((mQuickPlayState == 0) ? 1 : 0));

            if (mSubPage == 0)
            {
            	sub_page0_show(p, canvas);
            }

            if (mSubPage == 1)
            {
            	sub_page1_show(p, canvas);
            }
	    }
	}
	
	void test()
	{
	}
	
    /**
     * Runs every second on the main looper and resends mPeriodLedValue to the device while
     * need_to_update_instant is set.
     */
    private final Runnable mSecondTicker = new Runnable()
    {
        @Override
        public void run()
        {
			if (need_to_update_instant > 0)
			{
				change_show_led_value(mPeriodLedValue);
			}
        	if (mPeriodCnt > 0)
			{
				if (--mPeriodCnt <= 0)
				{
				}
			}
    		mPeriodHandler.postDelayed(mSecondTicker, 1000);
        }
    };
}
