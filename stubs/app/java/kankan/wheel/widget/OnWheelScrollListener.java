// Small stand-in for the kankan wheel widget, written for this project.
package kankan.wheel.widget;

/**
 * Called when a drag on the wheel starts and after it ends with the current item updated.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
