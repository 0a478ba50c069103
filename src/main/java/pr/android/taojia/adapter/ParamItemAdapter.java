/*
 * Adapter that fills list_param_item rows with each map's name and pvalue, one row per map.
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

public class ParamItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	
	public ParamItemAdapter(Context context, List<Map<String, Object>> myMmsList)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given and inflates the layout only when it is null.
		View view = convertView;
	    if (convertView == null)
	    {
	        view = this.mInflater.inflate(R.layout.list_param_item, null);
	    }
	    
	    TextView mName = (TextView) view.findViewById(R.id.param_name_txt);
	    TextView mValue = (TextView) view.findViewById(R.id.param_value_txt);

	    // Both keys must be present, or toString on the missing value throws.
	    Map<String, Object> map = mList.get(position);
	    mName.setText(map.get("name").toString());
	    mValue.setText(map.get("pvalue").toString());
	 
	    return view;
	}
	
	/**
	 * Replaces the list only; the caller must trigger the redraw.
	 */
	public void setAdapter(List<Map<String, Object>> list)
	{
	    this.mList = list;
	}

}
