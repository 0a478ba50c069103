/*
 * Picks a random product by category and price. The category list is loaded on a worker thread
 * into one wheel, next to a fixed wheel of price ranges. On click, the wheels are either used as
 * they stand (locked) or spun and read after a delay. Their positions are turned into a category
 * id and price bounds and sent as a product request. A found product id opens the detail screen,
 * and every result reaches handleMsg on the UI thread as a message.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.NumericWheelAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaAllSecendCategorysHandler;
import pr.android.taojia.handler.TaojiaPresentHandler;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.view.OnWheelChangedListener;
import pr.android.taojia.view.OnWheelScrollListener;
import pr.android.taojia.view.WheelView;

public class PresentActivity extends BaseActivity {
	private WheelView mCategoryNameWheel;
	private WheelView mPriceRangeWheel;

	private String[] mCategoryNames;
	private String[] mCategoryPids;
	/**
	 * Label i on the price wheel matches case i in getPriceRange, so the two must stay in the same
	 * order. The request bounds come from getPriceRange, not from these labels.
	 */
	private String[] mPriceRanges = { "0-499", "500-999", "1000-1499",
			"1500-1999", "2000-2499", "2500-2999", "3000-3499", "3500-3999",
			"4000-4999", "不限" };
	private String mPresentPid;
	private List<Map<String, Object>> mList;
	/**
	 * This flag is true between scroll start and scroll finish. During that time changedListener
	 * skips updateStatus, and onScrollingFinished calls it once when the wheel stops.
	 */
	private boolean wheelScrolled = false;
	private Button getPresentButton;
	private CheckBox isLockedCheckBox;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_present);
		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		setWheelViewTextSize();
		mCategoryNameWheel = (WheelView) findViewById(R.id.category_name_wheel);
		mPriceRangeWheel = (WheelView) findViewById(R.id.price_range_wheel);
		getPresentButton = (Button) findViewById(R.id.btn_get_precent);
		// The button stays off until the categories arrive, because mReqPresentRunnable indexes
		// mCategoryPids, which getCategoryList fills.
		getPresentButton.setClickable(false);
		isLockedCheckBox = (CheckBox) findViewById(R.id.isLocked_CheckBox);
		reqCategoryList();
	}

	private void initWheel(WheelView wheel) {
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};

	private void updateStatus() {
	}

	private void getCategoryList() {
		// This builds parallel arrays: index i holds the name and the id from the same row, so the
		// category wheel's position maps straight to its category id. The wheel adapters and
		// listeners are attached only here, after the list has arrived.
		mCategoryNames = new String[mList.size()];
		mCategoryPids = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			Map<String, Object> map = mList.get(i);
			mCategoryNames[i] = map.get("category_name").toString();
			mCategoryPids[i] = map.get("category_id").toString();
		}
		mCategoryNameWheel.setAdapter(new NumericWheelAdapter(mCategoryNames));
		mPriceRangeWheel.setAdapter(new NumericWheelAdapter(mPriceRanges));
		initWheel(mCategoryNameWheel);
		initWheel(mPriceRangeWheel);
	}

	/**
	 * onBackPressed sets this flag. A null response that arrives after the user has left then
	 * sends no failure message.
	 */
	private boolean isBack;

	private void reqCategoryList() {

		mpDialog = DialogUtil.getProgressDialog(mContext, "正在获取，请稍等...");
		isBack = false;
		new Thread(new Runnable() {
			@Override
			public void run() {

				TaojiaAllSecendCategorysHandler tjHandle = (TaojiaAllSecendCategorysHandler) HttpFactory
						.getInstance().getAllSecendCategorys(mContext);
				if (tjHandle == null) {
					// On any failure to get the list, the activity is finished, because the wheels
					// cannot work without categories.
					finish();
					if (isBack == false)
						sendMessage(MSG_REQUSET_CATEGORY_LIST_FALSE, null);
					Log.d("tag", "tjHandle=null");
				} else {
					mList = tjHandle.getList();
					Log.d("CategoryListSize", String.valueOf(mList == null ? 0 : mList.size()));
					if (mList == null) {
						finish();
						sendMessage(MSG_REQUSET_CATEGORY_LIST_FALSE);
					} else {

						sendMessage(MSG_REQUSET_CATEGORY_LIST_OK);
						// The button is enabled only after the list has arrived.
						getPresentButton.setClickable(true);
					}
				}
			}
		}).start();
	}

	protected void reqPresent(final String lprice, final String hprice,
			final String pid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaPresentHandler tjHandle = (TaojiaPresentHandler) HttpFactory
						.getInstance()
						.getPresentReq(mContext, lprice, hprice, pid);
				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_PRESENT_FALSE, null);
					getPresentButton.setClickable(true);
				} else {
					mPresentPid = tjHandle.getPid();
					// An empty pid means nothing matched the range, which gives the "no product"
					// toast. Any other value is parsed as an int in handleMsg.
					if ("".equals(mPresentPid)) {
						sendMessage(MSG_REQUEST_PRESENT_NULL);
					} else {
						sendMessage(MSG_REQUEST_PRESENT_OK);
					}
					// The button is re-enabled in every outcome, so another attempt is always
					// possible.
					getPresentButton.setClickable(true);
				}
			}
		}).start();
	}

	public void onClickReqPresent(View v) {
		// The button is disabled so repeated clicks cannot start a second request until reqPresent
		// finishes.
		getPresentButton.setClickable(false);
		if (isLockedCheckBox.isChecked()) {
			mHandler.post(mReqPresentRunnable);
		} else {
			// When unlocked, both wheels spin for 4000 ms, and the request is posted at 4500 ms so
			// it reads their positions after they settle. When locked, the current positions are
			// used at once.
			mixWheel(R.id.category_name_wheel);
			mixWheel(R.id.price_range_wheel);
			mHandler.postDelayed(mReqPresentRunnable, 4500);
		}

	}

	Runnable mReqPresentRunnable = new Runnable() {

		@Override
		public void run() {
			mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");
			int status = mPriceRangeWheel.getCurrentItem();
			String pid = mCategoryPids[mCategoryNameWheel.getCurrentItem()];
			String[] range = getPriceRange(status);
			Log.d("pid/status", pid + "/" + status);
			reqPresent(range[0], range[1], pid);
		}
	};

	/**
	 * Maps a price-wheel index to low and high bound strings. For example, index 3 gives "1500"
	 * and "1999", and index 9 gives "1" and "9999999999". An index outside 0 to 9 leaves both as
	 * empty strings.
	 */
	public String[] getPriceRange(int currentItem) {
		int status = currentItem;
		String price[] = { "", "" };
		switch (status) {
		case 0:
			price[0] = "1";
			price[1] = "499";
			break;
		case 1:
			price[0] = "500";
			price[1] = "999";
			break;
		case 2:
			price[0] = "1000";
			price[1] = "1499";
			break;
		case 3:
			price[0] = "1500";
			price[1] = "1999";
			break;
		case 4:
			price[0] = "2000";
			price[1] = "2499";
			break;
		case 5:
			price[0] = "2500";
			price[1] = "2999";
			break;
		case 6:
			price[0] = "3000";
			price[1] = "3499";
			break;
		case 7:
			price[0] = "3500";
			price[1] = "3999";
			break;
		case 8:
			price[0] = "4000";
			price[1] = "4999";
			break;
		case 9:
			price[0] = "1";
			price[1] = "9999999999";
			break;
		}
		return price;
	}

	private void mixWheel(int id) {
		WheelView wheel = getWheel(id);
		// (int)(100 * Math.random()) gives 0 to 99, so the wheel scrolls by between -50 and 49
		// items over 4000 ms.
		wheel.scroll((int) (100 * Math.random()) - 50, 4000);
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	public void setWheelViewTextSize() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		Log.d("screenWidth", "" + screenWidth);
		// TEXT_SIZE is a static field shared by all WheelViews, and it is set before the wheels
		// are looked up. Screens wider than 320 pixels get 30, and others get 20.
		if (screenWidth > 320)
			WheelView.TEXT_SIZE = 30;
		else
			WheelView.TEXT_SIZE = 20;
	}

	@Override
	public void onBackPressed() {

		// This removes a delayed request still waiting after a spin, so it cannot fire after the
		// user has left.
		mHandler.removeCallbacks(mReqPresentRunnable);
		isBack = true;
		super.onBackPressed();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		switch (msg.what) {
		case MSG_REQUSET_CATEGORY_LIST_OK:
			getCategoryList();
			break;
		case MSG_REQUSET_CATEGORY_LIST_FALSE:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_PRESENT_OK:
			// reqPresent stored mPresentPid before sending this message, and here it is a
			// non-empty string.
			goToDetail(Integer.parseInt(mPresentPid));
			break;
		case MSG_REQUEST_PRESENT_NULL:
			String toastStr = "暂无产品";
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_PRESENT_FALSE:
			toastStr = "无法连接到服务器或请求超时";
			if (msg.obj != null) {
				toastStr = msg.obj.toString();
			}
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
}
