/*
 * Adapter that fills list_search_result_item rows from maps: the product name from bname plus
 * code, the price from priceRegion, and either the mall name or the seller count.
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

public class CategoryFourthAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private TextView mProductNameTxt;
	private TextView mPriceTxt;
	private TextView mSellerCount;
	
	public CategoryFourthAdapter(Context context, List<Map<String, Object>> myMmsList)
	{
	    this.mList = myMmsList;
	    this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return this.mList == null ? 0 : this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList == null && this.mList.size() > 0 ? null : this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given and inflates only otherwise. The three view fields are looked
	 * up again on every call, so they hold only the views of the last bound row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    if (convertView == null)
	    {
	        view = this.mInflater.inflate(R.layout.list_search_result_item, null);
	    }
	    
	    mProductNameTxt = (TextView) view.findViewById(R.id.production_name);
	    mPriceTxt = (TextView) view.findViewById(R.id.price);
	    mSellerCount = (TextView) view.findViewById(R.id.text2);
	    TextView mColon = (TextView) view.findViewById(R.id.text1);
	    TextView mSellerCount2 = (TextView) view.findViewById(R.id.text3);
	    
	    // Every key read below must be present: a missing key makes get return null and toString
	    // throw.
	    Map<String, Object> map = mList.get(position);
	    mProductNameTxt.setText(map.get("bname").toString() + map.get("code").toString());
	    mPriceTxt.setText(map.get("priceRegion").toString());
	    
	    //卖家数==1时，不用显示卖家统计，只显示卖家名
	    if(Integer.parseInt(map.get("seller").toString()) == 1){
	    	mSellerCount.setText(map.get("mall_name").toString());
	    	mColon.setVisibility(View.GONE);
	    	mSellerCount2.setVisibility(View.GONE);
	    }else{
	    	// For a seller value of 3, text2 shows "3" instead of a mall name. The value must
	    	// parse as an int, or parseInt throws before either branch runs.
	    	mSellerCount.setText(map.get("seller").toString());
	    	mColon.setVisibility(Integer.MIN_VALUE);
	    	mSellerCount2.setVisibility(Integer.MIN_VALUE);
	    }

	    return view;
	}
	
	/**
	 * Only swaps the list; callers must notify the adapter themselves for the rows to redraw.
	 */
	public void setAdapter(List<Map<String, Object>> list)
	{
	    this.mList = list;
	}
}
