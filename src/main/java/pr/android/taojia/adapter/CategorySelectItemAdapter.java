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

/**
 * One row per category map of the category filter, showing its "p_type_name".
 */
public class CategorySelectItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;

	public CategorySelectItemAdapter(Context context, List<Map<String, Object>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_category_item, null);
		}
		TextView nameTxt = (TextView) view.findViewById(R.id.category_txt);
		nameTxt.setText((String) mList.get(position).get("p_type_name"));
		return view;
	}

	/**
	 * Only swaps the list; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setAdapter(List<Map<String, Object>> list) {
		this.mList = list;
	}
}
