package pr.android.taojia.adapter;

/**
 * Adapter interface for wheel
 */
public interface WheelAdapter {
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * 获取筒轮长度
     */
	public int getMaximumLength();
}
