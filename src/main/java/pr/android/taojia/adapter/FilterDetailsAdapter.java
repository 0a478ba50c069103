/*
 * Adapter that fills list_filter_details_item rows with the detailCategory and detailSelected
 * values of each map.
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

public class FilterDetailsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private TextView mDetailCategoryTextView;
	private TextView mDetailSelectedTextView;
	
	public FilterDetailsAdapter(Context context, List<Map<String, Object>> myMmsList)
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
		return this.mList == null && this.mList.size()> 0 ? null : this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given. The two view fields are reassigned on each call and hold only
	 * the last bound row's views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    if (convertView == null)
	    {
	        view = this.mInflater.inflate(R.layout.list_filter_details_item, null);
	    }
	    
	    mDetailCategoryTextView = (TextView) view.findViewById(R.id.filter_detail_category);
	    mDetailSelectedTextView = (TextView) view.findViewById(R.id.filter_detail_selected);

	    // Both keys must be present, or toString on the null value throws.
	    Map<String, Object> map = mList.get(position);
	    mDetailCategoryTextView.setText(map.get("detailCategory").toString());
	    mDetailSelectedTextView.setText(map.get("detailSelected").toString());
	 
	    return view;
	}
	
	/**
	 * Replaces the list without telling the adapter; the caller triggers the redraw.
	 */
	public void setAdapter(List<Map<String, Object>> list)
	{
	    this.mList = list;
	}

}
