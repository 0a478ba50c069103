/*
 * Shows one product's detail: its name, intro (or a placeholder when empty), comment count and a
 * gallery of distinct images drawn from the offer list that CompareActivity's header passes in.
 * Extras must be read before the views are filled, and the gallery area is hidden when no image
 * exists. The three buttons start the parameter, comment or similar-product screen with the name
 * and pid.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.SyncImageAdapter;

public class DetailActivity extends BarBaseActivity {
	private String mName;
	private String mIntro;
	private String mCommentCount;//评论数量
	private List<Map<String, Object>> mList;
	private int mPid; 
	private Gallery mGallery;
	private LinearLayout mTopLayout;

	/**
	 * Maps each "ins_pic_url" value to an "img" URL, so only one image is kept per ins_pic_url.
	 */
	private Map<String, String> mPicMap = new HashMap<String, String>();//[ins_pic_url，图片地址]

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_detail);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("tag", "detail start");
	}

	private void init() {
		mContext=this;
		initBar();

		readExtras();

		mGallery = (Gallery) findViewById(R.id.detail_gallery);
		mTopLayout = (LinearLayout) findViewById(R.id.detail_gallery_container);
		TextView title = (TextView) findViewById(R.id.detail_intro_name);
		TextView intro = (TextView) findViewById(R.id.detail_intro_content);
		TextView commentTv = (TextView) findViewById(R.id.detail_comment_txt);

		title.setText(mName);
		// A null or empty intro is replaced by the fixed placeholder text.
		if (mIntro != null && !mIntro.equals("")) {
			intro.setText(mIntro);
		} else {
			intro.setText("暂无产品介绍");
		}
		commentTv.setText("产品评论（" + mCommentCount + "）");

		beginReadPicture();
	}

	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPid = bundle.getInt("pid");
			mList = (List<Map<String, Object>>) getIntent()
					.getSerializableExtra("list");
			mName = bundle.getString("name");
			mIntro = bundle.getString("intro");
			mCommentCount = bundle.getString("no_of_comments");
		}
	}

	private void beginReadPicture() {
		if (mList == null || mList.size() == 0) {
			mTopLayout.setVisibility(View.GONE);
			return;
		}

		// Sized to the list length, which bounds the number of distinct keys mPicMap can hold.
		String[] tempPicUrls = new String[mList.size()];
		String[] picUrls;
		int i = 0;
		int urlLength = 0;
		
		for (i = 0; i < mList.size(); i++) {
			Map<String, Object> m = mList.get(i);
			// Rows with a missing or empty "img" are skipped; a later row with the same
			// ins_pic_url overwrites an earlier one, so three rows, two sharing a key and one
			// without an image, give one picture.
			if (m.get("img") != null && !m.get("img").toString().equals("")) {
				mPicMap.put((String) m.get("ins_pic_url").toString(), 
						(String) m.get("img").toString());
			}
		}

		// 同一ins_pic_url只保留一张图片
		for (String key : mPicMap.keySet()) {
			// The gallery order follows HashMap iteration order, not the order of mList.
			tempPicUrls[urlLength++] = (String) mPicMap.get(key);
		}

		if(urlLength==0){
			mTopLayout.setVisibility(View.GONE);
			return;
		}else{
			mTopLayout.setVisibility(View.VISIBLE);
		}
		
		// Copies only the filled slots so the adapter gets an array with no null entries.
		picUrls = new String[urlLength];
		for (i = 0; i < urlLength; i++) {
			picUrls[i] = tempPicUrls[i];
		}

		mGallery.setAdapter(new SyncImageAdapter(this, picUrls));
		mGallery.setSelection(0);
	}

	public void onClickBtn(View v) {
		Intent intent=new Intent();
		
		switch (v.getId()) {
		case R.id.detail_param_btn:
			intent.setClass(mContext, ParamActivity.class);
			break;
		case R.id.detail_comment_btn:
			// The comment screen opens only for a count above zero; a count of 0 shows a toast and
			// returns before any activity starts.
			if (Integer.parseInt(mCommentCount) > 0) {
				intent.setClass(mContext, CommentActivity.class);
			} else {
				this.toastMsg("无评论", Toast.LENGTH_SHORT);
				return;
			}
			break;
		case R.id.detail_similar_btn:
			intent.setClass(mContext, SimilarActivity.class);
			break;

		}
		
		// Every target screen receives just the name and pid.
		Bundle bundle=new Bundle();
		bundle.putString("name", mName);
		bundle.putInt("pid", mPid);
			
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
