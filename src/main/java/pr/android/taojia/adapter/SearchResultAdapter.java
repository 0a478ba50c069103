/*
 * Fills search-result rows from maps holding a product's "name", "priceRegion" and "seller"
 * entries, reusing row views that the list passes back. The seller count decides whether a row
 * names one mall or shows how many sellers there are. setAdapter replaces the backing list without
 * notifying the list view.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;

public class SearchResultAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private TextView mProductNameTxt;
	private TextView mPriceRangeTxt;
	private TextView mSellerCount;

	public SearchResultAdapter(Context context, List<Map<String, Object>> myMmsList) {
		this.mList = myMmsList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null && mList.size() > 0 ? null : (Map<String, Object>) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_search_result_item, null);
		} else {
			view = convertView;
		}
		// Labels are looked up again for each row because these fields are overwritten on every
		// call rather than cached on the view.
		mProductNameTxt = (TextView) view.findViewById(R.id.production_name);
		mPriceRangeTxt = (TextView) view.findViewById(R.id.price);
		mSellerCount = (TextView) view.findViewById(R.id.text2);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text3 = (TextView) view.findViewById(R.id.text3);
		Map<String, Object> map = mList.get(position);

		mProductNameTxt.setText(map.get("name").toString());
		mPriceRangeTxt.setText(map.get("priceRegion").toString());
		// "seller" must parse as an integer; otherwise Integer.parseInt throws
		// NumberFormatException and the row cannot be drawn.
		int seller = Integer.parseInt(map.get("seller").toString());
		// With exactly one seller, e.g. "1", the row shows that seller's "mall_name". With any
		// other count, e.g. "4", it shows the number itself.
		if (seller == 1) {
			mSellerCount.setText(map.get("mall_name").toString());
			text1.setVisibility(-1);
			text3.setVisibility(-1);
		} else {
			mSellerCount.setText(map.get("seller").toString());
			text1.setVisibility(Integer.MIN_VALUE);
			text3.setVisibility(Integer.MIN_VALUE);
		}
		return view;
	}

	public void setAdapter(List<Map<String, Object>> response) {
		this.mList = response;
	}

}
