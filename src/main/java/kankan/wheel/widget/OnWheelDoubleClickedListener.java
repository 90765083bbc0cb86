package kankan.wheel.widget;

/**
 * Wheel double-clicked listener
 */
public interface OnWheelDoubleClickedListener {
    /**
     * Callback method to be invoked when current item double-clicked
     * 
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemDoubleClicked(WheelView wheel, int itemIndex);
}
