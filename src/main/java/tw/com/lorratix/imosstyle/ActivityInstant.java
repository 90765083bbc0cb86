/*
 * Runs the instant control page: it draws a scaled bitmap UI, reads three seek bars as channel
 * levels, and sends them with a six-bit group mask to all devices or to one selected device
 * through cWifi. onTouchEvent hit-tests touches against AgUi regions. A touch can toggle a group,
 * cycle or swipe the device selection, switch to another page, or start a file download. A
 * one-second Handler ticker resends the current levels while need_to_update_instant is positive.
 * Page state survives between activities in ImStyle's static memo fields through loadSetting and
 * saveSetting.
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
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import tw.com.lorratix.imosstyle.agtata.AgSeekBarABC;
import tw.com.lorratix.imosstyle.agtata.AgUi;
import tw.com.lorratix.imosstyle.agtata.ScrScale;
import tw.com.lorratix.imosstyle.agtree.stAgtCmd;
import tw.com.lorratix.imosstyle.wifi.cWifi;

public class ActivityInstant extends Activity {
	private static final String TAG = ActivityInstant.class.getSimpleName();
	private int init = 0;
	/**
	 * Any positive value makes the ticker resend the levels each second; onCreate sets 1, a
	 * seek-bar move sets 3, and every page exit sets 0 before leaving.
	 */
	private int need_to_update_instant;
	/**
	 * -1 when no press is tracked; 0x800 when the press began on the device selector, which the
	 * swipe logic tests through the 0xF00 mask.
	 */
	private int mouse_lock = -1;
	private int recalc_layouted = 0;

	private float mouse_lock_x;
	private float mouse_lock_y;

	private ScrScale mScale;
	private DrawView mView;
	private AgUi uiBtnInstant, uiBtnLight, uiBtnProgram, uiBtnWifi,
			uiLightPicture, uiLightBox, uiLightText1, uiPowerPulg,
			uiDeviceSel, uiGrpSel, uiPicHome;
	private ImageView page_instant;
	private AbsoluteLayout mLayout;

	private AgSeekBarABC mABC;
	/**
	 * Half-width in degrees of the band around horizontal in which a release counts as a left or
	 * right swipe.
	 */
	private static final double SLIDE_ANGLE = 30;
	private static final double PI = 3.1415960788726807;

	/**
	 * Bit mask of the six LED groups, where bit i set means group i+1 is on; it is sent as the
	 * mask of each instant command.
	 */
	private int led_sel;

	/**
	 * 0 or 1, toggled by the home-picture region; 0 lets seek-bar moves send at once and shows the
	 * black plug, while 1 shows the red plug and enables the plug's download action.
	 */
	private int instant_show_type;

	private ProgressDialog mProgressDialog;

	/**
	 * Left, top, right and bottom of the three seek bars in the same design coordinates as the
	 * AgUi regions; ScrScale.translateRect scales them before use.
	 */
	private int[][] _posSBar = {
			{ 51, 625, 484, 691 },
			{ 51, 705, 484, 771 },
			{ 51, 785, 484, 851 } };

	private int mPeriodCnt;
	private Handler mPeriodHandler;

	/**
	 * Posted from onCreate on the main thread and reposted every 1000 ms until onDestroy removes
	 * it, so it reads mABC and led_sel on the same thread as the touch code.
	 */
	private final Runnable mSecondTicker = new Runnable() {
		public void run() {

			if (need_to_update_instant > 0) {
				// power bar value [0~255]
				send_instant(led_sel, mABC.mBarValue);
			}

			if (mPeriodCnt > 0) {
				mPeriodCnt--;
				if (mPeriodCnt <= 0) {

				}
			}
			// 1 sec timer
			mPeriodHandler.postDelayed(mSecondTicker, 1000);
		}
	};

	/**
	 * Builds every touch and image region from a drawable id and a design rectangle scaled by
	 * ScrScale; it must run before touches, drawing or mABC setup, since those all use these
	 * fields and mScale.
	 */
	void initBounday(View mView_) {
		mScale = new ScrScale(this);
		mScale.getDisplayArea();
		uiBtnInstant = new AgUi(mView_, mScale, R.drawable.title_instant_on, 0,
				0, 137, 47);
		uiBtnLight = new AgUi(mView_, mScale, R.drawable.title_light_off, 137,
				0, 275, 47);
		uiBtnProgram = new AgUi(mView_, mScale, R.drawable.title_program_off,
				275, 0, 409, 47);
		uiBtnWifi = new AgUi(mView_, mScale, R.drawable.title_wifi_off, 409, 0,
				540, 47);

		uiLightBox = new AgUi(mView_, mScale, R.drawable.light_box, 84, 284,
				507, 527);
		uiLightText1 = new AgUi(mView_, mScale, R.drawable.light_text1, 75,
				547, 468, 589);
		uiLightPicture = new AgUi(mView_, mScale,
				R.drawable.light_picture, 0, 46, 540, 346);

		// Has no bitmap id, so it is only a hit area; onDraw never draws it, and a tap on it
		// toggles instant_show_type.
		uiPicHome = new AgUi(mView_, mScale, -1, 20, 67, 72, 119);

		uiPowerPulg = new AgUi(mView_, mScale, R.drawable.power_plug_black,
				447, 284, 539, 409);
		// Index 0 is the black plug and index 1 the red one; onDraw picks between them by
		// instant_show_type.
		uiPowerPulg.add_bmp(R.drawable.power_plug_red);

		uiDeviceSel = new AgUi(mView_, mScale, R.drawable.instant_dev_name,
				382, 156, 512, 206);

		// Each group adds its off bitmap, its rectangle and then its on bitmap, so group i owns
		// bitmaps 2i (off) and 2i+1 (on) and rectangle i, which contains() returns as the hit
		// index.
		uiGrpSel = new AgUi(mView_, mScale);
		uiGrpSel.add_bmp(R.drawable.instant_grp1off);
		uiGrpSel.add_rect(112, 307, 194, 389);
		uiGrpSel.add_bmp(R.drawable.instant_grp1on);
		uiGrpSel.add_bmp(R.drawable.instant_grp2off);
		uiGrpSel.add_rect(227, 307, 309, 389);
		uiGrpSel.add_bmp(R.drawable.instant_grp2on);
		uiGrpSel.add_bmp(R.drawable.instant_grp3off);
		uiGrpSel.add_rect(340, 307, 422, 389);
		uiGrpSel.add_bmp(R.drawable.instant_grp3on);

		uiGrpSel.add_bmp(R.drawable.instant_grp4off);
		uiGrpSel.add_rect(112, 423, 194, 505);
		uiGrpSel.add_bmp(R.drawable.instant_grp4on);
		uiGrpSel.add_bmp(R.drawable.instant_grp5off);
		uiGrpSel.add_rect(227, 423, 309, 505);
		uiGrpSel.add_bmp(R.drawable.instant_grp5on);
		uiGrpSel.add_bmp(R.drawable.instant_grp6off);
		uiGrpSel.add_rect(340, 423, 422, 505);
		uiGrpSel.add_bmp(R.drawable.instant_grp6on);
		// release resource and rebuild later;
		release_all_bmp_resource();

		instant_show_type = 0;
		init = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before setContentView, because Android only accepts window features before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instant);


		page_instant = (ImageView) findViewById(R.id.page_instant);
		page_instant.setImageResource(R.drawable.background);

		mLayout = (AbsoluteLayout) findViewById(R.id.page_instant_layout);
		mView = new DrawView(ActivityInstant.this);
		mLayout.addView(mView);

		initBounday(mView);

		addListener();

		{
			mPeriodCnt = 0;
			mPeriodHandler = new Handler();
			mPeriodHandler.post(mSecondTicker);
		}

		{
			mouse_lock = -1;
			// Seek bars stay hidden until onWindowFocusChanged lays them out with real view sizes.
			mABC = new AgSeekBarABC();
			mABC.init(mView, (SeekBar) findViewById(R.id.seek_bar0),
					(SeekBar) findViewById(R.id.seek_bar1),
					(SeekBar) findViewById(R.id.seek_bar2));
			mABC.set_rect(mScale.translateRect(_posSBar));
			mABC.load_png_file(R.drawable.thumb_cha, R.drawable.thumb_chb,
					R.drawable.thumb_chc);
			mABC.setVisibility(View.GONE);

			mABC.setSeekActionListener(new AgSeekBarABC.ActionListener() {
				// value holds three bar levels from 0 to 255; only in mode 0 are they sent at
				// once, and the flag is set to 3 so the ticker keeps resending them.
				public void Action(int value[]) {
					if (instant_show_type == 0) {
						send_instant(ActivityInstant.this.led_sel, value);
						ActivityInstant.this.need_to_update_instant = 3;
					}

				}
			});
		}

		// Restores led_sel, the mode and the bar values from an earlier visit, then sets the flag
		// so the ticker sends the restored values on its next run.
		loadSetting();
		need_to_update_instant = 1;

	}

	/**
	 * Writes the mask and scaled levels into the shared ImStyle.mChValue and sends it; a null
	 * value resends the previous levels with the new mask. Levels scale from 0..255 to 0..1023 and
	 * are truncated: 255 gives 1023 and 128 gives 513.
	 */
	private void send_instant(int mask, int[] value) {
		ImStyle.mChValue.mask = mask;
		if (value != null) {
			ImStyle.mChValue.cha = (int) (value[0] * 1023.0 / 255.0);
			ImStyle.mChValue.chb = (int) (value[1] * 1023.0 / 255.0);
			ImStyle.mChValue.chc = (int) (value[2] * 1023.0 / 255.0);
		}
		Log.d(TAG, String.format("(%X,%X,%X,%X)\n", ImStyle.mChValue.mask,
				ImStyle.mChValue.cha, ImStyle.mChValue.chb, ImStyle.mChValue.chc));
		// -1 means all devices, sent as type 0 to the root address; otherwise type 1 goes to the
		// selected node, so InstantDevSel must index a valid entry of mDeviceNodes.
		if (ImStyle.InstantDevSel == -1) {
			ImStyle.mChValue.type = 0;
			ImStyle.mChValue.addr32 = stAgtCmd.ROOT_ADDR32;
			byte[] buf = ImStyle.mChValue.getBytes();
			cWifi.send_from_ui(stAgtCmd.ROOT_ADDR32, (byte) 0,
					0x00, stAgtCmd.AGTCMD_SYS_INSTANT_SHOW, buf, buf.length);
		} else {
			ImStyle.mChValue.type = 1;
			ImStyle.mChValue.addr32 = ImStyle.mDeviceNodes[ImStyle.InstantDevSel].addr32;
			byte[] buf = ImStyle.mChValue.getBytes();
			cWifi.send_from_ui(ImStyle.mDeviceNodes[ImStyle.InstantDevSel].addr32, (byte) 0,
					0x00, stAgtCmd.AGTCMD_SYS_INSTANT_SHOW, buf, buf.length);
		}

	}

	private void loadSetting() {

		led_sel = ImStyle.mMemo_PageInstantled_sel;
		instant_show_type = ImStyle.mMemo_PageInstant_instant_show_type;
		mABC.set_value(ImStyle.mMemo_PageInstant_cha,
				ImStyle.mMemo_PageInstant_chb, ImStyle.mMemo_PageInstant_chc);
	}

	private void saveSetting() {

		ImStyle.mMemo_PageInstantled_sel = led_sel;
		ImStyle.mMemo_PageInstant_cha = mABC.mBarValue[0];
		ImStyle.mMemo_PageInstant_chb = mABC.mBarValue[1];
		ImStyle.mMemo_PageInstant_chc = mABC.mBarValue[2];
		ImStyle.mMemo_PageInstant_instant_show_type = instant_show_type;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float Outx = event.getX();
		// Subtracting the status bar height puts the touch Y in the same frame as the scaled AgUi
		// rectangles.
		float Outy = event.getY() - mScale.status_bar_height;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press on the device selector arms a swipe; any other press clears the lock,
			// so its release goes straight to the tap tests.
			int t = uiDeviceSel.contains((int) Outx, (int) Outy);
			if (t >= 0) {
				mouse_lock = 0x800;
				mouse_lock_x = Outx;
				mouse_lock_y = Outy;
			} else {
				mouse_lock = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			// slide
			if (mouse_lock >= 0) {
				// Angle of the drag from horizontal in degrees, between -90 and 90; for example, a
				// drag 100 right and 20 down gives atan(0.2), about 11.3, which is inside ±30 and
				// counts as a swipe.
				double val = Math.atan((Outy - mouse_lock_y)/( Outx - mouse_lock_x)) / PI * 180.0;				
				
				// A release within 50 px of the press on both axes counts as a tap, not a swipe,
				// and falls through to the tap tests below.
				if (Math.abs(Outx - mouse_lock_x) <= 50f && Math.abs(Outy - mouse_lock_y) <= 50f) 
				{
				} else {
					if (val >= -1.0 * SLIDE_ANGLE && val <= SLIDE_ANGLE) {
						// A right swipe steps the selection back and wraps from ALL (-1) to the
						// last device; a left swipe steps forward and wraps past the last device
						// to -1. With mDevTotal 3, left swipes go -1, 0, 1, 2, -1.
						if (Outx > mouse_lock_x) {
							if ((mouse_lock & 0xF00) == 0x800) {
								ImStyle.InstantDevSel--;
								if (ImStyle.InstantDevSel < -1) {
									ImStyle.InstantDevSel = ImStyle.mDevTotal - 1;
								}

							}
						} else {
							if ((mouse_lock & 0xF00) == 0x800) {
								ImStyle.InstantDevSel++;
								if (ImStyle.InstantDevSel >= ImStyle.mDevTotal) {
									ImStyle.InstantDevSel = -1;
								}
							}
						}
						// The break leaves the switch, so a horizontal swipe never also triggers a
						// tap action; mouse_lock is reset on the next press.
						mView.invalidate();
						break;
					} else if (val >= 60.0 || val <= (-1.0 * 60.0)) {
						if (Outy > mouse_lock_y) {
						} else {
						}
					}
				}
				mouse_lock = -1;
			}

			// Tap tests run in a fixed order and the first region hit wins; a tap on the Instant
			// tab does nothing here because it matches first and has no action.
			int r = uiBtnInstant.contains((int) Outx, (int) Outy);
			if (r < 0) {
				r = uiBtnLight.contains((int) Outx, (int) Outy);
				if (r >= 0) {
					// Each page exit stops the resending, calls instant_show_disable_arm and saves
					// settings so the next visit can restore them, then finishes before starting
					// the next page.
					need_to_update_instant = 0;
					ImStyle.instant_show_disable_arm();
					saveSetting();
					release_all_bmp_resource();
					Intent intent = new Intent(ActivityInstant.this,
							ActivityLight.class);
					finish();
					startActivity(intent);

				} else {
					r = uiBtnProgram.contains((int) Outx, (int) Outy);
					if (r >= 0) {
						need_to_update_instant = 0;
						ImStyle.instant_show_disable_arm();
						saveSetting();
						release_all_bmp_resource();
						Intent intent = new Intent(ActivityInstant.this,
								ActivityProgram.class);
						finish();
						startActivity(intent);
					} else {
						r = uiBtnWifi.contains((int) Outx, (int) Outy);
						if (r >= 0) {
							need_to_update_instant = 0;
							ImStyle.instant_show_disable_arm();
							saveSetting();
							Intent intent = new Intent(ActivityInstant.this,
									ActivityWifi.class);
							finish();
							startActivityForResult(intent, 1);

						} else {
							r = uiGrpSel.contains((int) Outx, (int) Outy);
							if (r >= 0) {
								// Flips only that group's bit; for example, r = 2 flips bit value
								// 4 (group 3). The new mask goes out with the next send, such as a
								// ticker run or a bar move.
								led_sel = led_sel ^ (1 << r);
								mView.invalidate();
							} else {
								r = uiPicHome.contains((int) Outx, (int) Outy);
								if (r >= 0) {
									instant_show_type ^= 1; 
									mView.invalidate();
								} else {
									r = uiDeviceSel.contains((int) Outx,
											(int) Outy);
									if (r >= 0) {
										// A tap on the selector cycles the same way as a left
										// swipe and sends the current levels to the new target at
										// once.
										ImStyle.InstantDevSel++;
										if (ImStyle.InstantDevSel >= ImStyle.mDevTotal) {
											ImStyle.InstantDevSel = -1;
										}
										send_instant(led_sel, mABC.mBarValue);
										mView.invalidate();
									} else {
										r = uiPowerPulg.contains((int) Outx,
												(int) Outy);
										if (r >= 0 && instant_show_type!=0) { //pressed upgrade button
											// Builds an http URL on cWifi.UPG_SERVER_ADDR and a
											// /lorratix path that download_upg_file places under
											// external storage.
											String filefromtemp, fileTemp;
											String ip_addr = cWifi.UPG_SERVER_ADDR;
											filefromtemp = "user1.4096.new.6.bin.lorratix";
											fileTemp = "/lorratix/"	+ filefromtemp;
											filefromtemp = "http://"
													+ ip_addr
													+ "/"
													+ filefromtemp;

											// downloading
											download_upg_file(filefromtemp,fileTemp);
										}
										
									}
								}
							}
						}
					}
				}
			}
			break;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Seek-bar layout waits for window focus, when view sizes are known, and only then are
			// the bars made visible.
			mABC.reLayout(mScale);
			recalc_layouted = 1;
			mView.invalidate();
			mABC.setVisibility(View.VISIBLE);
		}

	}

	public void addListener() {
	}

	@Override
	public void onBackPressed() {

		{
			// Closes the TCP link and ends the whole process instead of returning to an earlier
			// page.
			need_to_update_instant = 0;
			ImStyle.instant_show_disable_arm();
			cWifi.mTcpClient.close();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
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
		// Saves settings before super, then stops the ticker so it no longer posts to a destroyed
		// activity.
		saveSetting();
		super.onDestroy();
		release_all_bmp_resource();
		mPeriodHandler.removeCallbacks(mSecondTicker);
	}

	private void release_all_bmp_resource() {

		uiBtnInstant.recycle();
		uiBtnLight.recycle();
		uiBtnProgram.recycle();
		uiBtnWifi.recycle();
		uiGrpSel.recycle();
		uiLightPicture.recycle();
		uiLightBox.recycle();
		uiLightText1.recycle();
	}

	private class DrawView extends View {
		public DrawView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			String selName;
			Paint p = new Paint();
			p.setTextAlign(Paint.Align.CENTER);
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			p.setColor(Color.WHITE);

			uiBtnInstant.draw_bmp(p, canvas);
			uiBtnLight.draw_bmp(p, canvas);
			uiBtnProgram.draw_bmp(p, canvas);
			uiBtnWifi.draw_bmp(p, canvas);

			uiLightPicture.draw_bmp(p, canvas);
			uiLightBox.draw_bmp(p, canvas);
			uiLightText1.draw_bmp(p, canvas);

			uiDeviceSel.draw_bmp(p, canvas);
			// A selection of -1 is labelled ALL; any other value indexes a device name in
			// ImStyle.mDev.
			if(ImStyle.InstantDevSel == -1)
				selName = "ALL";
			else
				selName = ImStyle.mDev[ImStyle.InstantDevSel].mNameStr;
			uiDeviceSel.draw_text(p, canvas, 0, selName, Color.BLACK);

			if (instant_show_type == 0) {
				uiPowerPulg.draw_bmp(p, canvas, 0);
			} else {
				uiPowerPulg.draw_bmp(p, canvas, 1);
			}
			// Draws group i with bitmap 2i or 2i+1 depending on its bit in led_sel; for example,
			// led_sel 5 draws groups 1 and 3 as on.
			for (int i = 0; i < 6; i++) {
				uiGrpSel.draw(p, canvas, (((led_sel & (1 << i)) != 0) ? ((i << 1) + 1)
						: (i << 1)), i);
			}

		}
	}

	/**
	 * Shows a spinner, then copies the URL to the given path under external storage on an
	 * AsyncTask; the cancel button only dismisses the dialog and does not stop the task.
	 */
	public void download_upg_file(String filefromtemp, String fileTemp) {
		mProgressDialog = new ProgressDialog(ActivityInstant.this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("Download UPG file");
		mProgressDialog.setMessage("download .... ");
		mProgressDialog.setButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialog.dismiss();
					}
				});

		mProgressDialog.show();

		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			/**
			 * Downloading file in background thread
			 * */
			@Override
			protected String doInBackground(String... f_url) {
				int count;
				InputStream input = null;
				OutputStream output = null;
				try {
					URL url = new URL(f_url[0]);
					String path_file = f_url[1];
					URLConnection conection = url.openConnection();
					conection.connect();
					// getting file length
					int lenghtOfFile = conection.getContentLength();

					// input stream to read file - with 8k buffer
					input = new BufferedInputStream(
							url.openStream(), 8192);

					// Output stream to write file
					output = new FileOutputStream(Environment
							.getExternalStorageDirectory().toString()
							+ path_file);

					byte data[] = new byte[1024];

					long total = 0;

					// Copies 1024-byte chunks until read returns -1 at end of stream.
					while ((count = input.read(data)) != -1) {
						total += count;
						// writing data to file
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();
					// closing streams
					output.close();
					input.close();
					// Null means success; on any exception, whichever streams were opened are
					// closed and a message is returned for onPostExecute to toast.
					return null;

				} catch (Exception e) {
					Log.e("Error: ", "" + e.getMessage());
					try {
						if (output != null) output.close();
						if (input != null) input.close();
					} catch (Exception e2) { }
					return "Download fail";
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
			}

			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after the background copy, so touching the dialog and
				// showing a Toast is allowed here.
				mProgressDialog.dismiss();
				if (result != null)
					Toast.makeText(ActivityInstant.this, result, Toast.LENGTH_SHORT).show();
			}

		}.execute(filefromtemp, fileTemp);

	}

}
