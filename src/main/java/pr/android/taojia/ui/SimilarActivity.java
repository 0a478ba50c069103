/*
 * Shows products related to one product, whose id and name come from the intent extras. A
 * background thread fetches the list through HttpFactory and hands control back with sendMessage;
 * handleMsg then runs on the UI thread, builds a picture gallery with a row of dots and fills in
 * the details of the current item. Gallery selections are debounced: each one starts a thread that
 * sleeps 300 ms and posts an update only if no newer selection came in meanwhile. mPicIndex maps
 * gallery positions to list indexes for both showView and onClickGoRelated. An empty result shows
 * a toast and closes the screen.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.SyncImageAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaSimilarHandler;
import pr.android.taojia.util.DialogUtil;

public class SimilarActivity extends BarBaseActivity{
	private LinearLayout mDotsContainer;
	private Gallery mGallery;
	private TextView mTitleTv, mPriceRangeTv, mCountTv, mSelectedNameTv,
			mIntroTv;
	/**
	 * Filled on the request thread before MSG_REQ_SIMILAR_OK is sent, then read on the UI thread.
	 * The keys read are pid, lprice, hprice, no_of_seller, bname, code, intro and pic_url.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * mPid stays 0 when the intent has no extras, and getInt also returns 0 when "pid" is absent.
	 */
	private int mCurPos = 0, mPid;
	private String mTitleStr;
	private ImageView[] mDotIvs;
	/** The mList index of each gallery picture; mCurPos is a gallery position. */
	private int[] mPicIndex;
	private SyncImageAdapter mAdapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_similar);
		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		initBar();
		readExtras();
		mDotsContainer = (LinearLayout) findViewById(R.id.layout_container_of_pic);
		mGallery = (Gallery) findViewById(R.id.similar_gallery);
		mTitleTv = (TextView) findViewById(R.id.similar_title);
		mTitleTv.setText(mTitleStr + " 相关热销产品");
		mPriceRangeTv = (TextView) findViewById(R.id.similar_price_range_txt);
		mCountTv = (TextView) findViewById(R.id.similar_count_txt);
		mSelectedNameTv = (TextView) findViewById(R.id.similar_intro_name);
		mIntroTv = (TextView) findViewById(R.id.similar_intro_content);
		// The request starts last, after every view is bound, because the reply handler writes
		// into these views.
		requestSimilar(mPid);
	}

	public void onClickGoRelated(View view) {
		if (mList == null || mList.size() == 0) {
			toastMsg("暂无相关热销产品", Toast.LENGTH_SHORT);
		}else{
			// The gallery position is mapped to an mList index. If no item has a picture,
			// mPicIndex stays all zeros and mCurPos stays 0, so the first item is opened. The pid
			// is parsed from its string form, so a non-numeric value throws NumberFormatException.
			int pid = Integer.parseInt(mList.get(mPicIndex[mCurPos]).get("pid").toString());
			goToDetail(pid);
		}		
	}

	private void showView() {
		if (mList == null || mList.size() == 0) {
			toastMsg("暂无相关热销产品", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Uses the same position-to-index mapping as onClickGoRelated, so the text always
		// describes the picture shown.
		Map<String, Object> map = mList.get(mPicIndex[mCurPos]);
		mPriceRangeTv.setText("￥" + map.get("lprice").toString() + " - "
				+ map.get("hprice").toString());
		mCountTv.setText(map.get("no_of_seller").toString());
		mSelectedNameTv.setText(map.get("bname").toString()
				+ map.get("code").toString());
		// An empty intro shows a placeholder text instead.
		if (map.get("intro").toString().equals(""))
			mIntroTv.setText("暂无产品介绍");
		else
			mIntroTv.setText(map.get("intro").toString());
		// 设置所有点为灰色
		if (mDotIvs != null) {
			for (int i = 0; i < mDotIvs.length; i++) {
				mDotIvs[i].setBackgroundResource(R.drawable.dot_grey);
			}
		}
		// 设置所选中为红色
		if (mDotIvs != null && mCurPos < mDotIvs.length)
			mDotIvs[mCurPos].setBackgroundResource(R.drawable.dot_red);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPid = bundle.getInt("pid");
			mTitleStr = bundle.getString("name");
		}
	}

	private void beginReadPicture() {
		if (mList == null || mList.size() == 0)
			return;
		// Items with a non-empty pic_url are packed to the front, their mList index in mPicIndex.
		// For example, 5 items with 2 lacking pictures give picLen 3, and both arrays are then
		// trimmed to 3.
		String[] picUrls = new String[mList.size()];
		String[] picNames = new String[mList.size()];
		// All three arrays are sized for the whole list, because the number of items with pictures
		// is not known until the loop ends.
		mPicIndex = new int[mList.size()];
		int picLen = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).get("pic_url") == null
					|| mList.get(i).get("pic_url").toString().equals("")) {
				continue;
			}
			picUrls[picLen] = mList.get(i).get("pic_url").toString();
			// The caption joins bname and code with no separator, in the same format showView
			// uses.
			String name = mList.get(i).get("bname").toString()
					+ mList.get(i).get("code").toString();
			picNames[picLen] = name;
			mPicIndex[picLen] = i;
			picLen++;
		}
		if (picLen != 0) {
			String[] realPicUrls = new String[picLen];
			String[] readNames = new String[picLen];
			for (int i = 0; i < picLen; i++) {
				realPicUrls[i] = picUrls[i];
				readNames[i] = picNames[i];
			}
			// The adapter is created only once; if it already exists, it keeps its earlier arrays.
			if (mAdapter == null)
				mAdapter = new SyncImageAdapter(mContext, realPicUrls, readNames);
			mGallery.setAdapter(mAdapter);
			mGallery.setOnItemSelectedListener(mItemSelectedListener);
			mGallery.setSelection(0);
			// createDots marks dot 0 red, which matches setSelection(0).
			createDots(picLen);
		}
	}

	/**
	 * toShowIndex is the newest selected position, written on the UI thread and read by the
	 * checker threads. showingIndex is the position on display; it starts at -1, so the first
	 * debounced update always draws.
	 */
	private int toShowIndex = 0;
	private int showingIndex = -1;

	AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: quickly selecting 2, 3 and 4 starts three threads. The threads for 2 and 3
			// wake to find toShowIndex at 4 and send nothing; only the thread for 4 sends, so
			// position 4 is drawn once.
			toShowIndex = position;
			// This Handler is created inside onItemSelected on the UI thread, so handleMessage
			// also runs there and can touch the views.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Skips a redraw when the position is already on display.
					if (showingIndex != toShowIndex) {
						showingIndex = toShowIndex;
						mCurPos = showingIndex;
						mGallery.setSelection(mCurPos);
						showView();
					}
				}
			};
			Thread checkChange = new Thread() {
				@Override
				public void run() {
					// The position is captured at thread start and compared after the sleep.
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			checkChange.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Debounce delay, in milliseconds, passed to sleep().
	 */
	private static final int TIME_OUT_DISPLAY = 300;

	/**
	 * 新建点
	 * 
	 * @param count
	 */
	private void createDots(int count) {
		// A count of 0 or less leaves mDotIvs untouched; showView checks it for null.
		if (count > 0) {
			mDotIvs = new ImageView[count];
			ImageView dotIv;
			for (int i = 0; i < count; i++) {
				dotIv = new ImageView(mContext);
				dotIv.setBackgroundResource(R.drawable.dot_grey);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				dotIv.setLayoutParams(lp);
				mDotIvs[i] = dotIv;
				mDotsContainer.addView(dotIv);
			}
			mDotIvs[0].setBackgroundResource(R.drawable.dot_red);
		}
	}

	private void requestSimilar(final int pid) {
		// The dialog is shown before the thread starts, and handleMsg closes it on any reply.
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaSimilarHandler tjHandle = (TaojiaSimilarHandler) HttpFactory
						.getInstance().getSimilarReq(mContext, pid);
				// A null parser result counts as failure. On success, mList is assigned before the
				// OK message is sent, so the UI thread sees the list.
				if (tjHandle == null) {
					sendMessage(MSG_REQ_SIMILAR_FALSE, null);
				} else {
					mList = tjHandle.returnList();
					sendMessage(MSG_REQ_SIMILAR_OK);
				}
			}
		}).start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		switch (msg.what) {
		// The gallery is built first because showView reads mPicIndex. If the list is empty,
		// showView closes the activity.
		case MSG_REQ_SIMILAR_OK:
			beginReadPicture();
			showView();
			break;
		case MSG_REQ_SIMILAR_FALSE:
			// On failure only a toast is shown; the activity stays open with empty fields.
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}

	}

}
