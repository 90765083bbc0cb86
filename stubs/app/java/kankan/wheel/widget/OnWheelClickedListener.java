// Small stand-in for the kankan wheel widget, written for this project.
package kankan.wheel.widget;

/**
 * Called when the wheel is tapped without being dragged.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
