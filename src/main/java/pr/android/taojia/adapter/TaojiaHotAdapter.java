/*
 * Renders a ranked list of popular products, each with its "name" and "priceRegion". The first
 * three rows get a rank badge and a special background, and the rest use the plain item
 * background. The list passed in must not be null, since getCount and getItem use it directly.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;

public class TaojiaHotAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	
	public TaojiaHotAdapter(Context context, List<Map<String, Object>> myMmsList) {
		this.mList = myMmsList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.toppage_item, null);
		} else {
			view = convertView;
		}
		RelativeLayout rl=(RelativeLayout) view.findViewById(R.id.topitemlayout);
		TextView tv1 = (TextView) view.findViewById(R.id.production_name);
		TextView tv2 = (TextView) view.findViewById(R.id.price);
		Button bt=(Button) view.findViewById(R.id.del_history);
		// Both values are converted with toString, so both keys must be present in every map.
		Map<String, Object> map = mList.get(position);
		
		tv1.setText(map.get("name").toString());
		tv2.setText(map.get("priceRegion").toString());
		// Every branch sets both the badge visibility and the background, because a recycled row
		// may still carry a top-three look from an earlier position. Example: position 1 shows the
		// second-place badge, and position 3 hides the badge.
		if(position==0){
			bt.setBackgroundResource(R.drawable.top1_icon);
			bt.setVisibility(View.VISIBLE);
			rl.setBackgroundResource(R.drawable.top1bg);
		}else if(position==1){
			bt.setBackgroundResource(R.drawable.top2_icon);
			bt.setVisibility(View.VISIBLE);
			rl.setBackgroundResource(R.drawable.top2bg);
		}else if(position==2){
			bt.setBackgroundResource(R.drawable.top3_icon);
			bt.setVisibility(View.VISIBLE);
			rl.setBackgroundResource(R.drawable.top3bg);
		}else{
			bt.setVisibility(View.GONE);
			rl.setBackgroundResource(R.drawable.list_item_bg);
		}
		return view;
	}

}
