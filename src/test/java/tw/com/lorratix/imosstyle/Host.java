package tw.com.lorratix.imosstyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DeviceNetwork;
import tw.com.lorratix.imosstyle.agtata.ScrScale;

/**
 * Lets time pass for the app's real threads and its main-looper timers together.
 */
final class Host {

    private Host() {
    }

    /**
     * Each 20 ms step sleeps real time, then advances the main looper by the same amount, so the
     * threads and the timers stay in step. A value that is not a multiple of 20 rounds up, so 30
     * gives 40.
     */
    static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets time pass until cond holds; false after timeoutMs. */
    static boolean until(BooleanSupplier cond, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            if (cond.getAsBoolean()) {
                return true;
            }
            pass(50);
        }
        // One last check after the timeout, so a condition that turned true during the final step
        // still counts.
        return cond.getAsBoolean();
    }

    /** The first line the device network printed from line index from that matches regex, letting time pass; null after ms. */
    static String await(DeviceNetwork net, String regex, int from, long ms) {
        String[] got = new String[1];
        // waitFor is given 0 ms, so the waiting happens here while the looper advances.
        until(() -> (got[0] = net.waitFor(regex, from, 0)) != null, ms);
        return got[0];
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Puts the page below a status bar, as a phone's window does; the pages take that height off
     * every touch.
     */
    static void statusBar(Activity page) {
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        // Padding the decor by the status bar height is what lets touch() add that height to every
        // y.
        page.getWindow().getDecorView().setPadding(0, scale.status_bar_height, 0, 0);
        pass(20);
    }

    /** Touches the page at points given in page units (540x934), as a finger would. */
    static void touch(Activity page, int action, float x, float y, long downTime) {
        ScrScale scale = new ScrScale(page);
        scale.getDisplayArea();
        // Page units go to the screen as x * ratio + offset. With ratioX 2 and offX 0, x 270
        // becomes 540. y is also moved down by the status bar.
        float sx = (float) (x * scale.ratioX + scale.offX);
        float sy = (float) (y * scale.ratioY + scale.offY + scale.status_bar_height);
        // The down, move and up events share downTime, so the view sees them as one gesture.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, sx, sy, 0);
        page.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws the page as the screen's next frame would (the pages update some views while drawing). */
    static void frame(Activity page) {
        View decor = page.getWindow().getDecorView();
        // Drawing to an off-screen bitmap runs the pages' drawing code, which updates some views.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        pass(20);
    }

    static void tap(Activity page, float x, float y) {
        press(page, x, y, 40);
    }

    /** A long press. */
    static void hold(Activity page, float x, float y) {
        // 800 ms stays down well past Android's default long-press timeout. The 40 ms of tap()
        // stays short of it.
        press(page, x, y, 800);
    }

    private static void press(Activity page, float x, float y, long ms) {
        long t = SystemClock.uptimeMillis();
        touch(page, MotionEvent.ACTION_DOWN, x, y, t);
        pass(ms);
        touch(page, MotionEvent.ACTION_UP, x, y, t);
        // The 200 ms after the up event lets click handlers and posted work run before the frame
        // is drawn.
        pass(200);
        frame(page);
    }

    static void swipe(Activity page, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(page, MotionEvent.ACTION_DOWN, x0, y0, t);
        // Five moves 40 ms apart, each a fifth of the way. x going from 60 to 480 passes 144, 228,
        // 312, 396 and 480.
        for (int i = 1; i <= 5; i++) {
            pass(40);
            touch(page, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, t);
        }
        touch(page, MotionEvent.ACTION_UP, x1, y1, t);
        pass(200);
        frame(page);
    }

    /** Clicks the button, or the list row, that shows label in the open dialog; false when none does. */
    static boolean click(Dialog dialog, String label) {
        boolean done = click(dialog.getWindow().getDecorView(), label);
        pass(200);
        return done;
    }

    private static boolean click(View v, String label) {
        // ListView is tested before ViewGroup, since a ListView is also a ViewGroup and would
        // otherwise be searched only as child views.
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        } else if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth-first and the first match wins.
                if (click(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }
}
