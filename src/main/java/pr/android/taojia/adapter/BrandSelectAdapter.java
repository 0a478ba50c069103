/*
 * Reuses CategoryItemAdapter's row building; only the brand row layout, its text view id and the
 * shown key differ.
 */
package pr.android.taojia.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;

/**
 * One row per brand map of the brand filter, showing its "brand_name".
 */
public class BrandSelectAdapter extends CategoryItemAdapter {

	public BrandSelectAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.list_brand_item, R.id.brand_list_txt, "brand_name");
	}
}
