/*
 * Loads the hot products list from the server once per screen creation and shows it; tapping a row
 * opens that product's detail. The request runs on a worker thread that stores the returned list
 * in mList and posts a success or failure message. handleMsg, back on the UI thread, closes the
 * progress dialog and then either shows a toast or builds the list.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.TaojiaHotAdapter;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.util.DialogUtil;

public class HotActivity extends BarBaseActivity {
	/**
	 * Stays null until a request succeeds; row clicks index into it.
	 */
	private List<Map<String, Object>> mList = null;

	private ListView listView;

	private TaojiaHotAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_hot);
		init();
	}

	@Override
	public void onResume() {
		// Set before super.onResume(), so the index is already in place when the base class's
		// onResume runs.
		mCurIndex = INDEX_HOT;
		super.onResume();
	}

	/**
	 * 初始化页面
	 */
	private void init() {
		this.mContext = this;
		this.mHandler = new ActivityHandler();
		initBar();
		// 初始化页面组件
		listView = (ListView) findViewById(R.id.toppage_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pidStr = mList.get(position).get("pid").toString();
				int pid = Integer.parseInt(pidStr);
				goToDetail(pid);
			}
		});
		// Fetched here rather than in onResume, so returning to this screen doesn't repeat the
		// request.
		getTopProduction();
	}

	/**
	 * 刷新页面
	 */
	private void reflashView() {
		// Only the first successful load creates the adapter, which receives the mList present at
		// that moment; later calls just notify it.
		if (adapter == null) {
			adapter = new TaojiaHotAdapter(mContext, mList);
			listView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从服务器获取热销商品信息
	 */
	public void getTopProduction() {
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在获取，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaListHandler tjHandle = (TaojiaListHandler) HttpFactory.getInstance().reqHotProduct(mContext);
				if (tjHandle == null) {
					// A null object makes handleMsg fall back to its default connection-failure
					// text.
					sendMessage(MSG_REQUEST_HOT_FALSE, null);
				}
				else {
					mList = tjHandle.returnList();
					sendMessage(MSG_REQUEST_HOT_OK);
				}
			}
		}).start();
	}

	/**
	 * handle messages from other threads
	 */
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);

		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		String toastStr = "无法连接到服务器或请求超时";
		switch (msg.what) {
		// 连接失败
		case MSG_REQUEST_HOT_FALSE:
			// A message object, when present, replaces the default text with its own string.
			if (msg.obj != null) {
				toastStr = msg.obj.toString();
			}
			toastMsg(toastStr, 0);
			break;
		// 读取成功
		case MSG_REQUEST_HOT_OK:
			reflashView();
			break;
		}
	}
}
