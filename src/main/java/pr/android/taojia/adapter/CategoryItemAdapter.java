/*
 * Shows one string per row, read under a fixed key from each map; subclasses pass another layout,
 * text view id and key through the protected constructor. A null list counts as empty. Rows are
 * recycled: a passed-in old row view is kept and only its text is replaced.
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

/**
 * One row per category map (levels 1 to 3), showing its "name"; the filters' lists show another key.
 */
public class CategoryItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private final int mLayoutId;
	private final int mTextId;
	private final String mKey;

	public CategoryItemAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, R.layout.list_category_item, R.id.category_txt, "name");
	}

	protected CategoryItemAdapter(Context context, List<Map<String, Object>> list, int layoutId, int textId, String key) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mLayoutId = layoutId;
		this.mTextId = textId;
		this.mKey = key;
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
		// The position serves as the id, so ids name slots, not items, and change meaning after
		// setAdapter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayoutId, null);
		}
		TextView nameTxt = (TextView) view.findViewById(mTextId);
		// The value under mKey must be a String or null; any other type fails this cast with a
		// ClassCastException.
		nameTxt.setText((String) mList.get(position).get(mKey));
		return view;
	}

	/**
	 * Only swaps the list; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setAdapter(List<Map<String, Object>> list) {
		this.mList = list;
	}
}
