/*
 * Shows the user's followed items, loaded from the local database for a logged-in user, or a "hot"
 * list fetched over HTTP on a worker thread. mList always holds the rows currently bound to the
 * adapter, and mList2 caches the hot list so later switches can skip the network. Worker threads
 * report back through sendMessage, and handleMsg on the UI thread dismisses the progress dialog
 * and refreshes the view. A delete takes a list position in msg.obj and resolves it to a server
 * id. The server removal runs first, then the local row is deleted, then the list is reloaded from
 * the database.
 */
package pr.android.taojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.TjMyAttentionAdapter;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaAttentionHandler;
import pr.android.taojia.handler.TaojiaHotAttentionHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;

public class MyAttentionActivity extends BarBaseActivity {
	final String TAG = "MyAttentionActivity";
	/**
	 * Rows indexed by list position: a click reads key "pid" and a delete reads key "server_id",
	 * so this must be the same list the adapter is showing.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Cached hot list; when non-empty, switching to the hot view reuses it instead of requesting
	 * again.
	 */
	private List<Map<String, Object>> mList2 = new ArrayList<Map<String, Object>>();
	private TjMyAttentionAdapter mListAdapter;
	private ListView mListView;
	/**
	 * First visible row as last reported by onScroll; it stays -1 until a scroll event arrives.
	 */
	private int mFirstItem = -1;
	private Button mMyAttentionBtn;
	private Button mHotAttentionBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_attention);
		init();
	}

	private void init() {
		// mContext and mHandler must be set before reflashView runs, because the adapter is built
		// with mHandler and the worker threads post through it.
		mContext = this;
		mHandler = new ActivityHandler();

		initBar();

		mMyAttentionBtn = (Button) findViewById(R.id.btn_my_attention);
		mHotAttentionBtn = (Button) findViewById(R.id.btn_hot_attention);

		mListView = (ListView) findViewById(R.id.attentionpage_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Connectivity is checked before opening the detail screen; the pid is parsed from
				// the clicked row's map.
				if (!AndroidUtil.isInternetConnected(mContext))
					toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_LONG);
				else {
					int pid = Integer.parseInt(mList.get(position).get("pid").toString());
					goToDetail(pid);
				}
			}
		});
		reflashMyAtt();
	}

	private void hotBtnOn() {
		mMyAttentionBtn.setBackgroundResource(R.drawable.myatt_off);
		mHotAttentionBtn.setBackgroundResource(R.drawable.hotatt_on);
	}

	private void hotBtnOff() {
		mMyAttentionBtn.setBackgroundResource(R.drawable.myatt_on);
		mHotAttentionBtn.setBackgroundResource(R.drawable.hotatt_off);
	}

	private void reflashMyAtt() {
		// A userId of 0 is treated as logged out; in that case the list and buttons are left
		// unchanged.
		if (AppSession.userId != 0) {
			mList = DatabaseFactory.getInstance().getAttention(mContext, AppSession.userId);
			hotBtnOff();
			reflashView();
		}
	}

	private void reflashHotAtt() {
		// Runs only for a logged-out user, who gets the hot list, either from the cache or from a
		// new request.
		if (AppSession.userId == 0) {
			hotBtnOn();
			if (mList2.size() > 0) {
				mList = mList2;
				reflashView();
			} else {
				reqHotAttention(mContext);
			}
		}
	}

	@Override
	public void onResume() {
		mCurIndex = INDEX_MY_ATTENTION;
		super.onResume();
		reflashHotAtt();
	}

	private void reflashView() {
		// Only a null list shows the placeholder drawable; an empty but non-null list keeps the
		// plain background.
		if (mList != null) {
			mListView.setBackgroundColor(0x0FFF);
		} else {
			mListView.setBackgroundResource(R.drawable.nullfocus);
		}

		// The adapter is created once; later refreshes hand it the current mList and notify it.
		if (mListAdapter == null) {
			mListAdapter = new TjMyAttentionAdapter(mContext, mList, mHandler);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setAdapter(mList);
			mListAdapter.notifyDataSetChanged();
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A hot request starts when scrolling stops while the top row is the first visible
			// one.
			if (mFirstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
				hotBtnOn();
				reqHotAttention(mContext);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstItem = firstVisibleItem;
		}
	};

	public void onClickHotAttention(View view) {
		hotBtnOn();
		if (mList2.size() > 0) {
			mList = mList2;
			reflashView();
		} else {
			reqHotAttention(mContext);
		}
	}

	public void onClickMyAttention(View view) {
		// A logged-out user is sent to LoginActivity with REQ_LOGIN_AND_GO_MY_ATTENTION instead of
		// seeing the local list.
		if (AppSession.userId == 0) {
			toastMsg("还未登陆，请先登陆");
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGIN_AND_GO_MY_ATTENTION);
		} else {
			hotBtnOff();
			mList = DatabaseFactory.getInstance().getAttention(mContext, AppSession.userId);
			reflashView();
		}
	}

	/**
	 * 获取热门关注
	 * 
	 * @param context
	 */
	private void reqHotAttention(final Context context) {
		// The dialog stays up until handleMsg receives any message from the thread.
		mpDialog = DialogUtil.getProgressDialog(context, "正在获取，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaHotAttentionHandler tjHandler = (TaojiaHotAttentionHandler) HttpFactory.getInstance()
						.reqHotAttention(context);
				if (tjHandler == null) {
					sendMessage(97);
				} else {
					// Both fields end up pointing at the same list object, so the cache is filled
					// and the display switches in one step; the view itself is refreshed on the UI
					// thread via MSG_REQUEST_HOT_ATTENTION_OK.
					mList = tjHandler.getList();
					mList2 = mList;
					sendMessage(MSG_REQUEST_HOT_ATTENTION_OK);
				}
			}
		}).start();
	}

	/**
	 * 删除关注
	 * 
	 * @param context
	 * @param serverId
	 */
	private void delAttention(final Context context, final int serverId) {
		mpDialog = DialogUtil.getProgressDialog(context, "正在取消关注，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaAttentionHandler tjHandle = (TaojiaAttentionHandler) HttpFactory.getInstance().removeAttentionReq(
						context, serverId);
				// A null handler means no usable response and sends no text, while a "false" flag
				// forwards the server's message for the toast.
				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_DEL_ATTENTION_FALSE, null);
				} else if (tjHandle.returnFlag().equals("false")) {
					sendMessage(MSG_REQUEST_DEL_ATTENTION_FALSE, tjHandle.returnMessage());
				} else {
					// The local row is removed only after the server accepts the removal.
					synchronized (context) {
						DatabaseFactory.getInstance().deleteAttention(context, serverId);
					}
					sendMessage(MSG_REQUEST_DEL_ATTENTION_OK);
				}
			}
		}).start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();

		switch (msg.what) {
		case MSG_DEL_ATTENTION:
			// msg.obj holds a position; for example "2" selects mList.get(2), and that row's
			// server_id is sent to delAttention.
			int position = Integer.parseInt(msg.obj.toString());
			int serverId = Integer.parseInt(mList.get(position).get("server_id").toString());
			delAttention(mContext, serverId);
			break;
		case MSG_REQUEST_DEL_ATTENTION_OK:
			// Reloading from the database drops the row deleted locally in delAttention.
			reflashMyAtt();
			toastMsg("取消关注成功", Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_DEL_ATTENTION_FALSE:
			String toastStr = "无法连接到服务器或请求超时";
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_HOT_ATTENTION_OK:
			reflashView();
			break;
		}
	}

}
