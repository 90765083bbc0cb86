/*
 * Drives three seek bars as one group: a drag redraws the dragged bar's thumb as a bitmap showing
 * its progress as a percentage, and a release reports all three progress values to an
 * ActionListener. init, then set_rect and load_png_file, must run before set_value or any drag,
 * since thumb drawing reads the bitmaps and the first rect. mBarLock names the bar being dragged,
 * so only that bar's own listener redraws it. mBarTrackingValue holds live values, and mBarValue
 * holds the values committed on release or by set_value.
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

public class AgSeekBarABC {
	private static final String TAG = AgSeekBarABC.class.getSimpleName();

	private View mView;

	private int mProgressBarState;
	private int mPeriodCnt;

	/**
	 * Thumb background per bar, indexed like mSBar.
	 */
	private Bitmap mBmpSBar[] = new Bitmap[3];

	private Rect rectSBar[] = new Rect[3];
	private SeekBar mSBar[] = new SeekBar[3];

	/**
	 * Converts 0-255 progress to a percentage: 128 gives 50.2, shown as 50, and 255 gives 100.
	 */
	private static final double Vscale = 100.0 / 255.0; // 100%/255
	/**
	 * Index of the bar being dragged, or -1 when none; set on touch start and cleared in TxDatas.
	 */
	private int mBarLock = -1;

	/**
	 * Committed values, changed only by set_value and TxDatas, never during a drag.
	 */
	public int mBarValue[] = new int[3];
	private int mBarTrackingValue[] = new int[3];

	private static final int Vth_low = 37;
	private static final int Vth_high = 183;

	public void reLayout(ScrScale rScale) {
		for (int i = 0; i < 3; i++) {
			// Every bar is passed half the first rect's height, not half its own.
			rScale.reLayout(mSBar[i], rectSBar[i], rectSBar[0].height() / 2);
		}
	}

	private ActionListener action_listener = null;

	public interface ActionListener {
		void Action(int S[]);
	}

	public void setSeekActionListener(ActionListener actListener) {
		action_listener = actListener;
	}

	/**
	 * Stores the caller's Rect objects; the first rect's height scales all three thumbs.
	 */
	public void set_rect(Rect rectIn[]) {
		rectSBar[0] = rectIn[0];
		rectSBar[1] = rectIn[1];
		rectSBar[2] = rectIn[2];
	}

	public void load_png_file(int id0, int id1, int id2) {
		mBmpSBar[0] = BitmapFactory.decodeResource(mView.getResources(), id0);
		mBmpSBar[1] = BitmapFactory.decodeResource(mView.getResources(), id1);
		mBmpSBar[2] = BitmapFactory.decodeResource(mView.getResources(), id2);
	}

	public void setVisibility(int flag) {
		for (int i = 0; i < 3; i++)
			mSBar[i].setVisibility(flag);
	}

	public void invalidate() {
	}

	public void init(View view, SeekBar b0, SeekBar b1, SeekBar b2) {

		mView = view;
		mSBar[0] = b0;
		mSBar[1] = b1;
		mSBar[2] = b2;

		// The three listeners differ only in the bar index they lock and redraw.
		mSBar[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TxDatas();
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

				// Progress set by code, as in set_value, also lands here while mBarLock is -1, so
				// it is not redrawn a second time.
				if (mBarLock == 0) {
					SetSeekBarValue(0, progress, 0);
				}
			}
		});

		mSBar[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TxDatas();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				load_sbar_init_position_for_track();
				mBarLock = 1;
				mProgressBarState = 1;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (mProgressBarState == 1)
					mPeriodCnt = 2;

				if (mBarLock == 1)
					SetSeekBarValue(1, progress, 0);
			}
		});

		mSBar[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TxDatas();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				load_sbar_init_position_for_track();
				mBarLock = 2;
				mProgressBarState = 1;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (mProgressBarState == 1)
					mPeriodCnt = 2;

				if (mBarLock == 2)
					SetSeekBarValue(2, progress, 0);
			}
		});

	}

	public void set_value(int va, int vb, int vc) {
		// Both arrays are set so that a later touch and release without movement commits these
		// same values.
		mBarValue[0] = mBarTrackingValue[0] = va;
		mBarValue[1] = mBarTrackingValue[1] = vb;
		mBarValue[2] = mBarTrackingValue[2] = vc;
		mSBar[0].setProgress(va);
		// The thumb is redrawn directly here, since the listener skips it while no bar is locked.
		SetSeekBarValue(0, va, 0);

		mSBar[1].setProgress(vb);
		SetSeekBarValue(1, vb, 0);

		mSBar[2].setProgress(vc);
		SetSeekBarValue(2, vc, 0);
	}

	private void load_sbar_init_position_for_track() {
		// Captures all three bars at touch start; only the dragged one changes afterwards.
		mBarTrackingValue[0] = mSBar[0].getProgress();
		mBarTrackingValue[1] = mSBar[1].getProgress();
		mBarTrackingValue[2] = mSBar[2].getProgress();
	}

	private void SetSeekBarValue(int id, int value_in, int tx) {
		mSBar[id].setProgress(value_in);
		SetSeekBarValueA(id, value_in, tx);
	}

	/**
	 * Copies the bar's bitmap, writes the percentage near its bottom, scales the copy so its
	 * height matches the first rect and installs it as the thumb. With a 200-pixel-high bitmap and
	 * a 100-pixel rect, scale is 0.5 and the text size is 50 before scaling.
	 */
	private void SetSeekBarValueA(int id, int value_in, int tx) {
		// progress 0-255 shown as a percentage on the thumb
		int value = (int) (value_in * Vscale);
		String text = Integer.toString(value);
		Paint p = new Paint();
		Bitmap bmpT = Bitmap.createBitmap(mBmpSBar[id].getWidth(),
				mBmpSBar[id].getHeight(), mBmpSBar[id].getConfig());
		Canvas canT = new Canvas(bmpT);
		Matrix matrix = new Matrix();
		float scale = (float) (rectSBar[0].height()) / mBmpSBar[id].getHeight();

		int w = (int) p.measureText(text);
		canT.drawBitmap(mBmpSBar[id], 0, 0, p);
		matrix.postScale(scale, scale);

		p.setStyle(Paint.Style.FILL);
		p.setTextSize(mBmpSBar[id].getHeight() / 4);

		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		// The baseline sits one sixth of the bitmap height above its bottom edge.
		canT.drawText(text, (bmpT.getWidth() - w) / 2 + 10, canT.getHeight()
				- bmpT.getHeight() / 6, p);

		Bitmap bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(),
				bmpT.getHeight(), matrix, true);
		mSBar[id]
				.setThumb(new BitmapDrawable(mView.getResources(), bmpDst));
		// Records the raw 0-255 progress, not the percentage.
		mBarTrackingValue[id] = value_in;
	}

	private void TxDatas() {

		int P[] = new int[3];
		// Unlocking first keeps later programmatic progress changes from redrawing thumbs.
		mBarLock = -1;
		mBarValue[0] = mBarTrackingValue[0];
		mBarValue[1] = mBarTrackingValue[1];
		mBarValue[2] = mBarTrackingValue[2];

		// The report is read from the bars themselves, not from mBarValue.
		P[0] = mSBar[0].getProgress();
		P[1] = mSBar[1].getProgress();
		P[2] = mSBar[2].getProgress();

		if (action_listener != null)
			action_listener.Action(P);
	}

}
