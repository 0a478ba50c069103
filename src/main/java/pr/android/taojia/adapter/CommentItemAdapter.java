/*
 * Adapter that fills list_comment_item rows from maps with reviewer, mall, time, title and
 * content, turning <br/> tags in the content into line breaks.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pr.android.taojia.R;

public class CommentItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	
	public CommentItemAdapter(Context context, List<Map<String, Object>> myMmsList)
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
		View view = convertView;
	    if (convertView == null)
	    {
	        view = this.mInflater.inflate(R.layout.list_comment_item, null);
	    }
	    
	    TextView mReviewer = (TextView) view.findViewById(R.id.reviewer_txt);
	    TextView mMall = (TextView) view.findViewById(R.id.mall_txt);
	    TextView mCommentTime = (TextView) view.findViewById(R.id.comment_time_txt);
	    TextView mCommentTitle = (TextView) view.findViewById(R.id.comment_title_txt);
	    TextView mCommentContent = (TextView) view.findViewById(R.id.comment_content_txt);

	    // All five keys must be present; a missing one makes get return null and toString throw.
	    Map<String, Object> map = mList.get(position);
	    mReviewer.setText(map.get("reviewer").toString());
	    mMall.setText(map.get("mall").toString());
	    mCommentTime.setText(map.get("time").toString());
	    mCommentTitle.setText(map.get("title").toString());
	    String str = map.get("content").toString();
	    // The pattern matches only the exact form <br/>, so "a<br/>b" becomes "a\nb" while <br> or
	    // <br /> stay as text. The pattern is compiled again for each row.
	    Pattern p = Pattern.compile("<br\\/>");
        Matcher m = p.matcher(str);
	    str = m.replaceAll("\n");
	    mCommentContent.setText(str);
	    return view;
	}
	
	/**
	 * Replaces the list only; the adapter is not told to redraw.
	 */
	public void setAdapter(List<Map<String, Object>> list)
	{
	    this.mList = list;
	}
}
