/*
 * Shows browsing-history rows and deletes a single entry when its delete button is tapped. Rows
 * reuse the shared ViewHolder, stored as the view's tag. A delete removes the database row by
 * product id, removes the entry from the list the caller passed in, redraws the list, then posts
 * MSG_DEL_HISTORY_ITEM so the owner can react.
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
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.constant.DbConstant;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.util.BusinessUtil;

public class TaojiaHistoryAdapter extends BaseAdapter implements MsgConstant, DbConstant {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so removals made in the click handler also change the caller's list.
	 */
	List<Map<String, Object>> mList;
	Context mContext;
	Handler mHandler;

	public TaojiaHistoryAdapter(Context context, List<Map<String, Object>> list, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row needs its widgets looked up; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_history_item, null);
			holder.pnameText = (TextView) convertView.findViewById(R.id.production_name);
			holder.priceRangeText = (TextView) convertView.findViewById(R.id.price);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.delHistory = (ImageButton) convertView.findViewById(R.id.del_history);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.pnameText.setText((String) mList.get(position).get("pname"));
		holder.priceRangeText.setText((String) mList.get(position).get("price_range"));
		String content =BusinessUtil.convertDateString((String) mList.get(position).get("updated_at"), "访问");
		holder.dateText.setText(content);
		holder.delHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (mList) {
					// "pid" is read before the entry is removed, because removal shifts later
					// entries down one index. The captured position stays valid because
					// notifyDataSetChanged rebinds every visible row with a new listener.
					DatabaseFactory.getInstance().deleteHistoryByPId(mContext, Integer.parseInt(mList.get(position).get("pid").toString()));
					mList.remove(position);
					notifyDataSetChanged();
				}
				Message msg = new Message();
				msg.what = MSG_DEL_HISTORY_ITEM;

				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

}
