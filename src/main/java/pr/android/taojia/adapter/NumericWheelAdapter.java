/*
 * Wheel adapter over a fixed string array; it reports a maximum length of 0.
 */
package pr.android.taojia.adapter;

public class NumericWheelAdapter implements WheelAdapter {

	// Values
	private String[] mContentArray;
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter(String[] item) {
		this(item, null);
	}

	/**
	 * Constructor
	 * 
	 * @param item
	 *            the wheel items
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(String[] item, String format) {
		mContentArray = new String[item.length];
		// Keeps the caller's array itself, so later changes to that array show on the wheel.
		mContentArray = item;
	}

	@Override
	public String getItem(int index) {
		// With three items, indexes 0 to 2 return values, while 3 or -1 return null.
		if (index >= 0 && index < getItemsCount()) {
			return mContentArray[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return mContentArray.length;
	}

	@Override
	public int getMaximumLength() {
		return 0;
	}
}
