/*
 * Lists the browsing history stored in the database, reloading it each time the screen resumes.
 * Tapping an entry opens its product detail when the network is connected. Clearing runs on a
 * worker thread that posts a message back; handleMsg, which receives that and item-deletion
 * messages, closes the progress dialog and redraws. reflashView switches between the list with its
 * clear button and an empty-history background.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.TaojiaHistoryAdapter;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class HistoryActivity extends BarBaseActivity {
	private final static String TAG = HistoryActivity.class.getSimpleName();

	private List<Map<String, Object>> mHistoryList;

	private ListView mListView;

	private TaojiaHistoryAdapter mListAdapter;

	private RelativeLayout mLayout;
	private Button mClearBtn;

	/**
	 * Starts with an empty list so the field is never null before the first onResume replaces it.
	 */
	public HistoryActivity() {
		mHistoryList = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_history);
		MyLog.i(TAG, "history onCreate");
		init();
	}

	@Override
	public void onResume() {
		// Set before super.onResume(), so the index is already in place when the base class's
		// onResume runs.
		mCurIndex = INDEX_HISTORY;

		super.onResume();

		// Reloaded on every resume, so entries added while another screen was showing appear here.
		mHistoryList = DatabaseFactory.getInstance().getAllHistory(mContext);

		reflashView();
	}

	/**
	 * 初始化页面
	 */
	private void init() {
		this.mContext = this;
		this.mHandler = new ActivityHandler();
		initBar();
		// 初始化页面组件
		mListView = (ListView) findViewById(R.id.historypage_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mHistoryList directly, so the adapter must show the same
				// list in the same order; the stored pid is held as an object and parsed to an
				// int.
				String pidStr = mHistoryList.get(position).get("pid").toString();
				int pid = Integer.parseInt(pidStr);
				if (!AndroidUtil.isInternetConnected(mContext)) {
					toastMsg("无法连接网络", 1);
				} else {
					goToDetail(pid);
				}
			}
		});
		mListView.requestFocus();

		mLayout = (RelativeLayout) findViewById(R.id.listlayout);
		mClearBtn = (Button) findViewById(R.id.clearallbtn);
	}

	/**
	 * 清空历史记录
	 * 
	 * @param view
	 */
	public void onClickClearHistory(View view) {
		// Deletion runs off the UI thread; message 3 brings the result back and handleMsg()
		// dismisses this dialog and empties the shown list.
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在删除，请稍等...");
		new Thread() {
			public void run() {
				DatabaseFactory.getInstance().clearHistory(mContext);
				sendMessage(MSG_CLEAR_HISTORY_OK);
			}
		}.start();
	}

	/**
	 * 刷新页面
	 */
	private void reflashView() {
		// A null or empty list shows the empty-history background and hides the clear button.
		if (mHistoryList != null && mHistoryList.size() > 0) {
			if (mListAdapter == null) {
				mListAdapter = new TaojiaHistoryAdapter(mContext, mHistoryList, mHandler);
				mListView.setAdapter(mListAdapter);
			} else {
				mListAdapter.setAdapter(mHistoryList);
				mListAdapter.notifyDataSetChanged();
			}

			mLayout.setBackgroundColor(0x0FFF);
			// 0 is View.VISIBLE.
			mClearBtn.setVisibility(0);
		} else {
			mLayout.setBackgroundResource(R.drawable.nullhistory);
			mClearBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * handle messages from other threads
	 */
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);

		// Dismissed for any message, since each operation here opens the dialog before posting
		// back.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		switch (msg.what) {
		// 删除成功
		case MSG_DEL_HISTORY_ITEM:
			reflashView();
			toastMsg("删除成功", 0);
			break;
		// 清除成功
		case MSG_CLEAR_HISTORY_OK:
			// The worker thread has already emptied the database; this clears the in-memory copy
			// to match. The clear button is only visible once the list was non-empty, at which
			// point reflashView has created mListAdapter.
			mHistoryList.clear();
			mListAdapter.notifyDataSetChanged();
			reflashView();
			toastMsg("清除成功", 0);
			break;
		}
	}
}
