/*
 * Shows a four-row filter list (show all, category, brand, price), each row paired with the value
 * currently chosen for it, and hands the chosen filters back to the screen that started it.
 * onCreate wires the list view, reads any incoming filters from the launch extras and builds the
 * rows. Tapping a row either resets everything and returns at once, or opens a selector with
 * startActivityForResult. onActivityResult stores what the selector returned and rebuilds the
 * rows. goResearch is the single exit: it packs the ids, names and prices into the result intent
 * and finishes.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.FilterDetailsAdapter;
import pr.android.taojia.util.MyLog;

public class FilterDetailsActivity extends BaseActivity {
	private final static String TAG = FilterDetailsActivity.class.getSimpleName();

	private ListView mListView;
	private List<Map<String, Object>> mList;

	private FilterDetailsAdapter mListAdapter;

	private String mBrandId;
	private String mCategoryId;
	/**
	 * The pair "0" and "infinite" means no price limit; updatePriceRange() shows it as "全部".
	 */
	private String mLowPrice = "0";
	private String mHighPrice = "infinite";

	private String mBrandName = "全部";
	private String mCategoryName = "全部";
	private String mPriceRange = "全部";

	private String mSearchName;
	/**
	 * Left at -1 when the screen is started without extras; the category row only opens its
	 * selector when this is 0.
	 */
	private int mPid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_filter);
		init();

		readExtras();

		showListView();
	}

	private void readExtras() {
		Bundle bundle;
		// Reset before reading, so a launch without extras gives pid -1 and no search name.
		mPid = -1;
		mSearchName = null;

		// With extras present, every field is overwritten, and a missing key gives null; only the
		// prices keep their defaults.
		if ((bundle = getIntent().getExtras()) != null) {
			mPid = bundle.getInt("pid");
			mLowPrice = bundle.getString("lprice", mLowPrice);
			mHighPrice = bundle.getString("hprice", mHighPrice);
			mBrandId = bundle.getString("brand_id");
			mBrandName = bundle.getString("brand_name");
			mCategoryId = bundle.getString("p_type_id");
			mCategoryName = bundle.getString("p_type_name");
			mSearchName = bundle.getString("search_name");

			MyLog.d(TAG, "pid=" + mPid);
			// Recomputed here because the prices may have just come from the extras instead of the
			// defaults.
			updatePriceRange();
		}
	}

	/**
	 * Must run before readExtras() and showListView(), which rely on mContext and mListView being
	 * set.
	 */
	private void init() {
		this.mContext = this;
		this.mHandler = new ActivityHandler();

		mListView = (ListView) findViewById(R.id.filter_details_listview);
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * 显示列表
	 */
	public void showListView() {
		setListViewData(); // 设置显示数据
		// The first call creates the adapter; later calls, made after each selector returns, hand
		// it the freshly built list and redraw.
		if (mListAdapter == null) {
			mListAdapter = new FilterDetailsAdapter(mContext, mList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setAdapter(mList);
			mListView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置显示数据
	 */
	public void setListViewData() {
		// The two arrays are parallel, and index i becomes list position i in onItemClick. Row 0
		// shows no value; after a brand is chosen, row 2 shows its name, and a price pair of "100"
		// and "500" shows "100 - 500".
		String[] detailCategory = { "显示全部", "分类过滤", "品牌过滤", "价格过滤" };
		String[] detailSelected = { "", mCategoryName, mBrandName, mPriceRange };
		mList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (int i = 0; i < detailCategory.length; i++) {
			map = new HashMap<String, Object>();
			map.put("detailCategory", detailCategory[i]);
			map.put("detailSelected", detailSelected[i]);
			mList.add(map);
		}
	}

	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (position) {
			// 显示全部
			case 0:
				// Puts back the no-limit prices and "0" ids and returns straight away, without
				// rebuilding the list.
				mLowPrice = "0";
				mHighPrice = "infinite";
				mBrandId = "0";
				mBrandName = "全部";
				mCategoryId = "0";
				mCategoryName = "全部";
				goResearch();
				break;

			// 分类过滤
			case 1:
				// Any other pid, including -1 when there were no extras, makes this tap do
				// nothing.
				if (mPid == 0) {
					intent.setClass(mContext, CategorySelectActivity.class); // 进入选择分类
					bundle.putString("search_name", mSearchName);
					bundle.putInt("pid", mPid);
					bundle.putString("brand_id", mBrandId);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQ_CATEGORY);
				}
				break;

			// 品牌过滤
			case 2:
				intent.setClass(mContext, BrandSelectActivity.class); // 进入品牌选择
				bundle.putString("search_name", mSearchName);
				bundle.putInt("pid", mPid);
				bundle.putString("p_type_id", mCategoryId);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQ_BRAND);
				break;

			// 价格过滤
			case 3:
				intent.setClass(mContext, PriceRangeActivity.class); // 进入价格范围
				bundle.putString("search_name", mSearchName);
				bundle.putInt("pid", mPid);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQ_PRICE);
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selector leaves the fields untouched, but the list is still rebuilt below.
		switch (requestCode) {
		// 品牌选择
		case REQ_BRAND:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				mBrandId = b.getString("brand_id");
				mBrandName = b.getString("brand_name");
			}
			break;

		// 价格范围
		case REQ_PRICE:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				mLowPrice = b.getString("low_price");
				mHighPrice = b.getString("high_price");
				updatePriceRange();
				MyLog.d(TAG, mPriceRange);
			}
			break;
		// 分类选择
		case REQ_CATEGORY:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				mCategoryId = b.getString("p_type_id");
				mCategoryName = b.getString("p_type_name");
				Log.d("Brand_id=", mCategoryId);
			}
			break;
		}
		showListView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updatePriceRange() {
		if (mHighPrice != null && mHighPrice.equals("infinite") && mLowPrice != null && mLowPrice.equals("0")) {
			mPriceRange = "全部";
		} else if (mHighPrice != null && !mHighPrice.equals("") && !mHighPrice.equals("infinite") || mLowPrice == null) {
			mPriceRange = mLowPrice.toString() + " - " + mHighPrice.toString();
		} else {
			mPriceRange = mLowPrice.toString() + "以上";
		}
	}

	/**
	 * Returns the current filters exactly as they are, unlike row 0, which clears them first.
	 */
	public void onClickFinish(View v) {
		goResearch();
	}

	public void goResearch() {
		// putExtras merges into the intent that launched this screen, so its own keys such as pid
		// and search_name go back with the result.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("low_price", mLowPrice);
		bundle.putString("high_price", mHighPrice);
		bundle.putString("brand_id", mBrandId);
		bundle.putString("brand_name", mBrandName);
		bundle.putString("p_type_id", mCategoryId);
		bundle.putString("p_type_name", mCategoryName);

		MyLog.d(TAG, mLowPrice + "  " + mHighPrice);

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}
}
