/*
 * Shows followed products with their price trend and either an update date or a follower count.
 * Rows cache their widgets in the nested ViewHolder, which shadows the package-level class of the
 * same name. Tapping delete only posts MSG_DEL_ATTENTION with the position; unlike the history
 * list, this adapter leaves removing the entry to the Handler's owner.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.constant.DbConstant;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.MyLog;

public class TjMyAttentionAdapter extends BaseAdapter implements MsgConstant, DbConstant {

	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount and
	 * getItem treat null as empty.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;

	private Handler mHandler;

	public TjMyAttentionAdapter(Context context, List<Map<String, Object>> list, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mHandler = handler;
	}

	public void setAdapter(List<Map<String, Object>> response) {
		this.mList = response;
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

	class ViewHolder {
		public TextView pnameText;
		public TextView priceRangeText;
		public TextView dateText;
		public ImageButton delAttention;
		public ImageView changeTypeIV;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_attention_item, null);
			holder.pnameText = (TextView) convertView.findViewById(R.id.production_name);
			holder.priceRangeText = (TextView) convertView.findViewById(R.id.price);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.delAttention = (ImageButton) convertView.findViewById(R.id.del_attention);
			holder.changeTypeIV = (ImageView) convertView.findViewById(R.id.price_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);
		holder.pnameText.setText((String) map.get("pname"));
		holder.priceRangeText.setText((String) map.get("price_range"));
		MyLog.d("TaojiaHotAttentionHandle", "user is " + map.get("user_count"));
		// A missing or empty "user_count" falls back to the "price_updated_at" date with the word
		// "更新" (updated).
		if (map.get("user_count") == null || map.get("user_count").equals("")) {
			String retString =BusinessUtil.convertDateString((String) map.get("price_updated_at"), "更新");
			holder.dateText.setText(retString);
		} else {
			int userCount = Integer.parseInt((String) map.get("user_count"));
			// Example: "user_count" "10" at position 3 gives 10 + 200 - 3 = 207, shown as
			// "207位用户正在关注" (users following).
			userCount += 200 - position;
			holder.dateText.setText(userCount + "位用户正在关注");
		}
		// Values other than "rise", "fall" and "equality" set no icon, so a recycled row keeps
		// whatever icon it had before.
		String change_type = (String) map.get("change_type");
		if (change_type.equals("rise")) {
			holder.changeTypeIV.setBackgroundResource(R.drawable.price_rise);
		} else if (change_type.equals("fall")) {
			holder.changeTypeIV.setBackgroundResource(R.drawable.price_fall);
		} else if (change_type.equals("equality")) {
			holder.changeTypeIV.setBackgroundResource(R.drawable.price_equality);
		}
		// Entries with a non-empty "hot" value lose both the delete icon and its listener, so they
		// cannot be deleted here. Clearing the listener matters because a recycled row may still
		// carry one.
		if (map.get("hot") != null && !map.get("hot").equals("")) {
			holder.delAttention.setBackgroundDrawable(null);
			holder.delAttention.setOnClickListener(null);
		} else {
			holder.delAttention.setBackgroundResource(R.drawable.clearicon);
			holder.delAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = MSG_DEL_ATTENTION;
					msg.obj = String.valueOf(position);
					mHandler.sendMessage(msg);
				}
			});
		}

		return convertView;
	}

}
