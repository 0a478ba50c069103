/*
 * Shows each map's "p_type_name" with the same layout and text view as the plain category list;
 * everything else comes from CategoryItemAdapter.
 */
package pr.android.taojia.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;

/**
 * One row per category map of the category filter, showing its "p_type_name".
 */
public class CategorySelectItemAdapter extends CategoryItemAdapter {

	public CategorySelectItemAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.list_category_item, R.id.category_txt, "p_type_name");
	}
}
