/*
 * Lets the user enter a price range and returns it to the caller. onClickOk reads both fields and
 * normalizes them, with an empty low becoming "0" and an empty high becoming "infinite". It then
 * checks the order and puts low_price and high_price into the launching intent with RESULT_OK.
 * onClickAll returns the full range without reading the fields. Network result messages are
 * handled in handleMsg alongside the wrong-range message.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.PriceRangeItemAdapter;
import pr.android.taojia.util.MyLog;

public class PriceRangeActivity extends BaseActivity {

	private static final String TAG = PriceRangeActivity.class.getSimpleName();
	private List<Map<String, Object>> mList;
	private ListView mListView;
	private PriceRangeItemAdapter mListAdapter;
	private EditText mLowPriceEditText;
	private EditText mHighPriceEditText;
	/**
	 * The value -1 means no pid extra was read, and readExtras resets the field to it before
	 * reading.
	 */
	private int mPid = -1;
	private String mSearchName;
	private String mLowPrice;
	private String mHighPrice;
	private String mBrandId = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pricerange);
		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		readExtras();

		// Both fields are capped at 8 characters. The largest 8-digit value, 99999999, is below
		// Integer.MAX_VALUE, so digit input cannot overflow parseInt.
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		
		mLowPriceEditText = (EditText) findViewById(R.id.lowprice_edt);
		mLowPriceEditText.setFilters(filters) ;
		mHighPriceEditText = (EditText) findViewById(R.id.highprice_edt);
		mHighPriceEditText.setFilters(filters) ;
	}

	private void readExtras() {
		mPid = -1;
		mSearchName = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPid = extras.getInt("pid");
			mSearchName = extras.getString("search_name");
			MyLog.i(TAG, mPid);
			MyLog.i(TAG, mSearchName);
		}
	}

	private void showListView() {
		if (mListAdapter == null) {
			mListAdapter = new PriceRangeItemAdapter(mContext, mList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setAdapter(mList);
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void returnPriceRange() {
		// The launching intent is reused, so its original extras, such as pid and search_name, go
		// back together with the two prices.
		Intent intent = getIntent();
		Bundle b = new Bundle();
		MyLog.d(TAG, mLowPrice);
		MyLog.d(TAG, mHighPrice);
		b.putString("low_price", mLowPrice);
		b.putString("high_price", mHighPrice);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	private boolean isPriceRight() {
		// 高价为无穷大
		if (mHighPrice.equals("infinite")) {
			return true;
		}
		int lprice = Integer.parseInt(mLowPrice);
		int hprice = Integer.parseInt(mHighPrice);
		// For example, low 500 and high 300 returns false, while equal bounds such as 500 and 500
		// are accepted.
		if (lprice > hprice) {
			return false;
		}
		return true;
	}

	public void onClickOk(View v) {
		getPriceRangeFromEditText();
		if (isPriceRight()) {
			returnPriceRange();
		} else {
			// A bad range is shown through the handler as a toast, and the activity stays open for
			// correction.
			sendMessage(MSG_WRONG_PRICE_RANGE);
		}
	}

	/*
	 * 获取价格区间
	 */
	public void getPriceRangeFromEditText() {
			mLowPrice = mLowPriceEditText.getText().toString();
			MyLog.d(TAG, mLowPrice);
			mHighPrice = mHighPriceEditText.getText().toString();
			if (mLowPrice != null && !mLowPrice.equals("")) {
				// The parseInt round trip strips leading zeros, so "0050" becomes "50".
				mLowPrice = "" + Integer.parseInt(mLowPrice);
			} else {
				mLowPrice = "0";
			}
			if (mHighPrice != null && !mHighPrice.equals("")) {
				mHighPrice = "" + Integer.parseInt(mHighPrice);
			} else {
				mHighPrice = "infinite";
		}

	}

	/*
	 * 点击全部价格区间
	 */
	public void onClickAll(View v) {
		// These are the same sentinels that empty fields produce, so the caller sees one form for
		// "any price".
		mLowPrice = "0";
		mHighPrice = "infinite";
		returnPriceRange();
	}
	
	@Override
	protected void handleMsg(Message msg) {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		switch (msg.what) {
		case MSG_REQ_PRICE_RANGE_OK:
			showListView();
			break;
		case MSG_REQ_PRICE_RANGE_FALSE:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		case MSG_WRONG_PRICE_RANGE:
			toastMsg("价格区间输入有误", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

}
