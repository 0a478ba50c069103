/*
 * Binds a list of price-range maps to list rows, each showing a low and a high price label. Each
 * row reads the "low_price" and "high_price" entries as strings and picks one of three display
 * forms. setAdapter swaps in a new list, but the caller must still notify the adapter for the list
 * to redraw.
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

public class PriceRangeItemAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	/**
	 * These are re-pointed at the current row's labels on every getView call, so they hold no
	 * state between rows.
	 */
	TextView mLowPriceTxt;
	TextView mHighPriceTxt;

	public PriceRangeItemAdapter(Context context, List<Map<String, Object>> myMmsList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_pricerange_item, null);
		} else {
			view = convertView;
		}
		mLowPriceTxt = (TextView) view.findViewById(R.id.low_price_txt);
		mHighPriceTxt = (TextView) view.findViewById(R.id.high_price_txt);

		Map<String, Object> map = mList.get(position);
		String highPrice = map.get("high_price").toString();
		String lowPrice = map.get("low_price").toString();

		// Example: low "0" with high "infinite" shows "全部" (all) and an empty high label. Low
		// "500" with high "" shows "500以上" (500 and above). Low "100" with high "200" shows "100 -
		// " and then "200".
		if (highPrice.equals("infinite") && lowPrice.equals("0")) {
			mLowPriceTxt.setText("全部");
			mHighPriceTxt.setText("");
		} else if ((map.get("high_price") == null || highPrice.equals("")) && (map.get("low_price") != null && !lowPrice.equals(""))) {
			mLowPriceTxt.setText(lowPrice + "以上");;
			mHighPriceTxt.setText("");
		} else {
			mLowPriceTxt.setText(lowPrice + " - ");
			mHighPriceTxt.setText(highPrice);
		}
		return view;
	}

	public void setAdapter(List<Map<String, Object>> response) {
		this.mList = response;

	}
}
