/*
 * Caches a history row's widgets so recycled rows skip repeated findViewById lookups.
 */
package pr.android.taojia.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

class ViewHolder {
	public TextView pnameText;
	public TextView priceRangeText;
	public TextView dateText;
	public ImageButton delHistory;
}
