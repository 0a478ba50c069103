/*
 * Lists suggestion strings and reports a tapped one back to the owning screen through a Handler.
 * Each tap posts MSG_SELECT_AN_ITEM carrying the row position, which leaves the lookup of the
 * chosen string to the receiver.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pr.android.taojia.R;
import pr.android.taojia.constant.MsgConstant;

public class SuggestionAdapter extends BaseAdapter implements MsgConstant{

	private String[] mListData;
	private LayoutInflater mInflater;
	private Handler mHandler;

	public SuggestionAdapter(Context context, String[] listData, Handler handler) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListData = listData;
		this.mHandler = handler;
	}

	public int getCount() {
		return mListData == null ? 0 : mListData.length;
	}

	public Object getItem(int position) {
		return mListData == null && position >= mListData.length ? null : mListData[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated on every call and convertView is ignored, so each row gets its
			// own click listener bound to its position.
			View view = mInflater.inflate(R.layout.list_suggestion_item, null);
			TextView tv = (TextView) view.findViewById(R.id.suggestion_item_tv);
			String text = mListData[position];
			tv.setText(text);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = MSG_SELECT_AN_ITEM;
					// The position is sent as a String, e.g. "2", so the receiver must parse it
					// back before indexing the array.
					msg.obj = String.valueOf(position);
					mHandler.sendMessage(msg);
				}
			});

		return view;
	}
}
