/*
 * Shows the parameter list for one product. The product id and name come from the launching
 * intent, and the list is fetched from HttpFactory on a worker thread. The outcome comes back to
 * the UI thread as a message: on success handleMsg fills the list view, and on failure it shows a
 * toast. mList is shared between the worker and showListView, so it is written before the OK
 * message is sent.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.ParamItemAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaParamHandler;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class ParamActivity extends BarBaseActivity {

	private static final String TAG = ParamActivity.class.getSimpleName();
	private List<Map<String, Object>> mList;
	private ListView mListView;
	private ParamItemAdapter mListAdapter;
	private int mPid;
	private String mName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_param);
		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		readExtras();
		initBar();

		mListView = (ListView) findViewById(R.id.param_listview);
		// If the intent had no extras, readExtras leaves mPid at its default of 0, and that value
		// is requested.
		requestParam(mPid);
		TextView text = (TextView) findViewById(R.id.param_poduct_name);
		text.setText(mName);
	}

	private void showListView() {
		MyLog.i(TAG, mList.size());
		// The adapter is created on the first result only. Later results swap its data and call
		// notifyDataSetChanged, so the list view keeps the same adapter.
		if (mListAdapter == null) {
			mListAdapter = new ParamItemAdapter(mContext, mList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setAdapter(mList);
			mListAdapter.notifyDataSetChanged();
		}
	}

	// 数据解析
	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPid = extras.getInt("pid");
			mName = extras.getString("name");
		}
	}

	private void requestParam(final int pid) {
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在搜索，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaParamHandler tjHandle = (TaojiaParamHandler) HttpFactory.getInstance().getParamReq(mContext, pid);
				// A null handler means no usable response came back, so the failure message is
				// sent with no text.
				if (tjHandle == null) {
					sendMessage(MSG_REQ_PARAM_FALSE, null);
				} else {
					mList = tjHandle.returnList();
					sendMessage(MSG_REQ_PARAM_OK);
				}
			}

		}).start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		// The progress dialog from requestParam is closed for every message, whether success or
		// failure.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		switch (msg.what) {
		case MSG_REQ_PARAM_OK:
			showListView();
			break;
		case MSG_REQ_PARAM_FALSE:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

}
