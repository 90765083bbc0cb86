// Small stand-in for the kankan wheel widget, written for this project.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel showing the current item in the centre row with its neighbours above and
 * below. Dragging down shows earlier items (index decreases), dragging up later ones, one item
 * per row height; a tap reports the current item to the clicking listeners.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final int touchSlop;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int currentItem;
    private int expandWidth;
    private int expandHeight;
    private Drawable background;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private float downY;
    private int downItem;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = normalize(currentItem);
        invalidateWheel(true);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Extra width and height added around the widest item when the size is wrap_content. */
    public void setExpandSize(int width, int height) {
        expandWidth = width;
        expandHeight = height;
        requestLayout();
    }

    /** Colour of the fade drawn over the top and bottom rows. */
    public void setShadowColor(int red, int green, int blue) {
        int rgb = Color.rgb(red, green, blue) & 0xFFFFFF;
        int[] colors = { 0xAA000000 | rgb, rgb };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setWheelBackground(int resId) {
        background = getContext().getDrawable(resId);
        invalidate();
    }

    /** Drawn over the centre row. */
    public void setWheelForeground(int resId) {
        foreground = getContext().getDrawable(resId);
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Wraps the index when cyclic, otherwise clamps it to the items. */
    public void setCurrentItem(int index) {
        // Out-of-range indexes on a non-cyclic wheel are clamped here, so 7 with 5 items gives 4.
        // The kankan library's setCurrentItem instead leaves the current item unchanged for such
        // an index.
        currentItem = normalize(index);
        invalidate();
    }

    /** Redraws the wheel; there are no caches, so the flag changes nothing. */
    public void invalidateWheel(boolean clearCaches) {
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = count();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (adapter != null) {
            textPaint.setTextSize(adapter.getTextSizePx());
            for (int i = 0; i < count(); i++) {
                textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i).toString()));
            }
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textWidth) + expandWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) * VISIBLE_ROWS + expandHeight
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float itemHeight = (float) h / VISIBLE_ROWS;
        float centerY = h / 2f;
        if (background != null) {
            background.setBounds(0, 0, w, h);
            background.draw(canvas);
        }
        int count = count();
        if (count > 0) {
            textPaint.setColor(adapter.getTextColor());
            textPaint.setTextSize(adapter.getTextSizePx());
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = -(fm.ascent + fm.descent) / 2f;
            for (int row = -(VISIBLE_ROWS / 2); row <= VISIBLE_ROWS / 2; row++) {
                int index = currentItem + row;
                if (cyclic) {
                    index = normalize(index);
                } else if (index < 0 || index >= count) {
                    continue;
                }
                canvas.drawText(adapter.getItemText(index).toString(), w / 2f,
                        centerY + row * itemHeight + baseline, textPaint);
            }
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, w, (int) itemHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, h - (int) itemHeight, w, h);
            bottomShadow.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(0, (int) (centerY - itemHeight / 2), w, (int) (centerY + itemHeight / 2));
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                if (dragging) {
                    // The stub jumps straight to whole items as the finger moves, with no smooth
                    // scroll, fling or settling animation as in the kankan library. For example, a
                    // 3-row view 300 px high moves one item per 100 px dragged.
                    scrollTo(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    scrollTo(event.getY());
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                } else {
                    // Every tap reports the centre item here. The kankan library instead works out
                    // which row was tapped from its distance to the centre and reports that row's
                    // item.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
            l.onItemClicked(this, currentItem);
        }
        return handled;
    }

    /** Moves one item per row height dragged; dragging down (y grows) goes to earlier items. */
    private void scrollTo(float y) {
        float itemHeight = Math.max(1f, (float) getHeight() / VISIBLE_ROWS);
        int steps = Math.round((downY - y) / itemHeight);
        setCurrentItem(downItem + steps);
    }
}
