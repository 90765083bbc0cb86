/*
 * Drives one seek bar whose thumb shows a level name (None, Low, Mid or High), chosen by mapping
 * the 0-255 progress onto the thresholds in mLevel. The type given to init becomes mShowType: its
 * low nibble picks how the bar snaps to a level value on release, and its high nibble picks the
 * thumb text layout. As with the three-bar group, init, set_rect and load_png_file must run before
 * set_value or a drag, and mBarLock limits redraws to an active drag. Here mBarValue follows every
 * thumb redraw, not only the release.
 */
package tw.com.lorratix.imosstyle.agtata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class AgSeekBarFreq {
	private static final String TAG = AgSeekBarFreq.class.getSimpleName();

	private View mView;
	private int mPeriodCnt;
	private int mProgressBarState;

	private Bitmap mBmpSBar;
	private Rect rectSBar;
	private SeekBar mSBar;

	private static final double Vscale = 140.0 / 255.0;
	private int mBarLock = -1;

	public int mBarValue;
	private int mBarTrackingValue;

	// low nibble: snap mode on release, high nibble: thumb text layout
	private int mShowType = 0;

	private static final int Vth_low = 37;
	private static final int Vth_high = 183;

	/**
	 * Ascending thresholds, indexed by level in step with mLevelStr and mLevelColor.
	 */
	private int mLevel[] = { 0, 75, 183, 255 };
	private String mLevelStr[] = { "None", "Low", "Mid", "High" };
	private int mLevelColor[] = { Color.WHITE, Color.WHITE, Color.WHITE,
			Color.WHITE };

	public void reLayout(ScrScale rScale) {
		rScale.reLayout(mSBar, rectSBar, rectSBar.height() / 2);
	}

	public void set_rect(Rect rectIn) {
		rectSBar = rectIn;
	}

	public void load_png_file(int id0) {
		mBmpSBar = BitmapFactory.decodeResource(mView.getResources(), id0);
	}

	public void setVisibility(int flag) {
		mSBar.setVisibility(flag);
	}

	public void invalidate() {
	}

	/**
	 * Returns the index of the first threshold at or above value: 0 gives 0 (None), 60 gives 1
	 * (Low), 100 gives 2 (Mid), 200 gives 3 (High). A value above 255 matches none and gives 0.
	 */
	public int value_to_level(int value) {
		int lock_level = 0;
		for (int i = 0; i < mLevel.length; i++) {
			if (value <= mLevel[i]) {
				lock_level = i;
				break;
			}
		}

		return lock_level;
	}

	/**
	 * Picks the nearest threshold, and a tie goes to the lower index because the test is strict.
	 * For 100 the distances are 100, 25, 83 and 155, giving 1 (Low). For 129 the distances to 75
	 * and 183 are both 54, also giving Low.
	 */
	public int value_close_to_which_level(int value) {
		int diff = 255;
		int level_lock = 0;

		for (int i = 0; i < mLevel.length; i++) {
			int distance = Math.abs((value - mLevel[i]));
			if (distance < diff) {
				diff = distance;
				level_lock = i;
			}
		}

		return level_lock;
	}

	public void init(View view, SeekBar b0, int type) {
		mShowType = type;

		mView = view;

		mSBar = b0;

		mSBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing at 100 moves the bar to 183 in mode 0, but to 75 in mode 1.
				if ((mShowType & 0x0f) == 0x00) {

					int level = value_to_level(mBarTrackingValue);
					int value = mLevel[level];

					mSBar.setProgress(value);
					SetSeekBarValue(value);
				}

				else if ((mShowType & 0x0f) == 0x01) {

					int level = value_close_to_which_level(mBarTrackingValue);
					int value = mLevel[level];

					mSBar.setProgress(value);
					SetSeekBarValue(value);
				}

				// Runs after any snap, so mBarValue gets the snapped value.
				mBarLock = -1;
				mBarValue = mBarTrackingValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				load_sbar_init_position_for_track();
				mBarLock = 0;
				mProgressBarState = 1;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (mProgressBarState == 1)
					mPeriodCnt = 2;

				if (mBarLock == 0) {
					SetSeekBarValue(progress);
				}
			}
		});
	}

	public void set_value(int value) {
		mBarValue = mBarTrackingValue = value;
		mSBar.setProgress(value);
		SetSeekBarValue(value);
	}

	private void load_sbar_init_position_for_track() {
		mBarTrackingValue = mSBar.getProgress();
	}

	private void SetSeekBarValue(int value_in_) {
		int value_in = value_in_;
		Paint p = new Paint();
		Bitmap bmpT = Bitmap.createBitmap(mBmpSBar.getWidth(),
				mBmpSBar.getHeight(), mBmpSBar.getConfig());
		Canvas canT = new Canvas(bmpT);
		Matrix matrix = new Matrix();
		float scale = (float) (rectSBar.height()) / mBmpSBar.getHeight();
		// Dividing by 2.1 puts the text slightly left of centre: a width of 210 gives 100 instead
		// of 105.
		int px = (int) (bmpT.getWidth() / 2.1);
		int py = canT.getHeight() / 2;
		int Level = value_to_level(value_in);

		canT.drawBitmap(mBmpSBar, 0, 0, p);
		matrix.postScale(scale, scale);

		p.setStyle(Paint.Style.FILL);

		// Only layout 0x00 lowers the name by a tenth of the height; any other layout keeps it at
		// mid-height.
		if ((mShowType & 0xf0) == 0x00)
			py += canT.getHeight() / 10;

		String text = mLevelStr[Level];
		p.setTextSize((int) (mBmpSBar.getHeight() / 3.2));

		int color = mLevelColor[Level];
		p.setColor(color);
		p.setTextAlign(Paint.Align.CENTER);
		canT.drawText(text, px, py, p);

		if ((mShowType & 0xf0) == 0x10) { // also draw the numeric value
			text = Integer.toString(value_in);
			p.setTextSize(mBmpSBar.getHeight() / 4);

			p.setColor(color);
			p.setTextAlign(Paint.Align.CENTER);
			// The number shares the name's colour and sits one sixth of the height above the
			// bottom.
			canT.drawText(text, px, canT.getHeight() - bmpT.getHeight() / 6, p);
		}

		Bitmap bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(),
				bmpT.getHeight(), matrix, true);
		mSBar.setThumb(new BitmapDrawable(mView.getResources(), bmpDst));
		// Both fields follow every redraw, including redraws during a drag.
		mBarTrackingValue = value_in;
		mBarValue = value_in;
	}

}
