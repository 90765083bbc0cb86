// Small stand-in for the kankan wheel widget, written for this project.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Holds the wheel items and the colour and size (sp) their text is drawn with.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private T[] items;
    private int textColor = Color.BLACK;
    private int textSize = 24;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** Replaces the items; the wheel should then be given a current item and invalidated. */
    public void AssignItem(T[] items) {
        this.items = items;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // An out-of-range index gives an empty string in this stub, where the library gives null.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in pixels, converted from the sp value given to setTextSize. */
    public float getTextSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
    }
}
