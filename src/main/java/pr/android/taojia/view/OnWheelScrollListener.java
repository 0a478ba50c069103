package pr.android.taojia.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called
 * when wheel view change its state between two stable states
 */
public interface OnWheelScrollListener {
    
	
    /**
     * Callback method to be invoked when wheel view scroll state 
     * is changed from states to 'scrolling'
     * @param wheel wheel view that changed its state
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when wheel view scroll state 
     * is changed from 'scrolling' to 'resting' 
     * @param wheel wheel view that changed its state
     */
    void onScrollingFinished(WheelView wheel);

}
