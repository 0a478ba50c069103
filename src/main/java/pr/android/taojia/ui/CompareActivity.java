/*
 * Shows the price comparison for one product: a header with its name, intro, comment count,
 * picture and lowest offer price, above a list of offers that open their "url" in a browser when
 * tapped. The data comes either from the launching intent's extras or, when no "list" extra is
 * present, from a CompareThread that fetches by pid while a progress dialog is shown and then
 * reports through sendMessage to handleMsg on the UI side. showListView is the shared step that
 * builds the header, records the visit in history and binds the adapter. The header also switches
 * its attention button style from a DatabaseFactory lookup and starts DetailActivity with the same
 * extras.
 */
package pr.android.taojia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.adapter.CompareListAdapter;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.model.TaojiaHistoryClass;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;
import pr.android.taojia.view.TjListHeaderView;

/**
 * 显示搜索结果的activity
 */

public class CompareActivity extends BarBaseActivity {
	private static final String TAG = CompareActivity.class.getSimpleName();

	/**
	 * Created only in showListView; onActivityResult and onClickQWeibo dereference it, so they
	 * depend on the list having been shown first.
	 */
	private TjListHeaderView mHeaderView;
	private String mName;
	private String mPicture;
	private String mIntro;
	private String mCommentCount;
	private int mPid;
	private String mPriceRegion;// 价格
	private ListView mListView;
	private CompareListAdapter mListAdapter;

	/**
	 * Each row is a map read for its "price" and "url" keys; it comes from the "list" extra or is
	 * replaced by CompareThread.
	 */
	private List<Map<String, Object>> mList; // compare productlist
	CompareThread mThread;



	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_compare);

		readExtras();

		init();
	}

	

	private void init() {
		mContext=this;
		mHandler = new ActivityHandler();
		initBar();

		mListView = (ListView) findViewById(R.id.detail_listview);
		mListView.setOnItemClickListener(listItemClickListener);

		// A list passed in by the caller is shown at once; otherwise the product is fetched by pid
		// and showListView runs later from handleMsg.
		if (mList == null) {
			requestProduct(mPid);
		} else {
			showListView();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case REQ_LOGIN:
			if(resultCode == RESULT_OK){
				// After a successful login the attention button is refreshed, because a non-zero
				// id for this pid and user means the product is already followed.
				int attentionId=getServerAttentionId(mPid, AppSession.userId);//获取是否已经关注
				
				if (attentionId!=0) {// 已经关注-取消关注
					mHeaderView.setBtnBg(R.drawable.cancel_attention_style);
				} else {// 尚未关注-添加关注
					mHeaderView.setBtnBg(R.drawable.add_attention_style);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns mPid, which stays 0 when there are no extras or no "pid" key.
	 */
	private int readExtras(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null) {
			mName=bundle.getString("name");
			mIntro=bundle.getString("intro");
			mPriceRegion=bundle.getString("priceRegion");
			mList=(List<Map<String,Object>>)getIntent().getSerializableExtra("list");
			mPicture=bundle.getString("picture");
			mCommentCount=bundle.getString("no_of_comments");
			mPid=bundle.getInt("pid");
		} 
		return mPid;
	}

	/**
	 * Returns -1 for a null or empty list; otherwise the smallest price, where each price string
	 * loses its first character before parsing, so a value of one symbol then "199.5" yields
	 * 199.5.
	 */
	private float getLowestPrice(List<Map<String, Object>> list) {
		if (list == null || list != null && list.size() <= 0)
			return -1;

		float lowestPrice = Float.MAX_VALUE;

		for (Map<String, Object> m : list) {
			// Rows without a price count as Integer.MAX_VALUE, so a list with no prices at all
			// yields about 2.147e9 rather than Float.MAX_VALUE.
			float curPrice = Integer.MAX_VALUE;
			if (m.get("price") != null)
				curPrice = Float.parseFloat(m.get("price").toString()
						.substring(1));

			if (curPrice < lowestPrice) {
				lowestPrice = curPrice;
			}
		}

		MyLog.i(TAG, lowestPrice);
		return lowestPrice;
	}

	private void showListView() {
		addIntoHistory(mPid,mName, mPriceRegion);
		
		// The header is given the lowest price from getLowestPrice, so it shows -1 when mList is
		// empty.
		mHeaderView=new TjListHeaderView(this,mContext,mPid,mName,mIntro,mCommentCount,mPicture,getLowestPrice(mList));
		mHeaderView.setBackgroundResource(R.drawable.manual_click_style);
		mHeaderView.setFocusable(true);
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, DetailActivity.class);
				
				Bundle bundle=new Bundle();
				bundle.putString("name", mName);
				bundle.putString("intro", mIntro);
				bundle.putSerializable("list", (Serializable) mList);
				bundle.putString("no_of_comments", mCommentCount);
				bundle.putInt("pid", mPid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The header sits at position 0, which is why the item listener subtracts one; it is added
		// before setAdapter on the first call, which older platform versions require.
		mListView.addHeaderView(mHeaderView);


		// 获取是否已经关注
		if(AppSession.userId==0){
			// A userId of 0 is treated as logged out, so the add style is shown without a database
			// lookup.
			mHeaderView.setBtnBg(R.drawable.add_attention_style);
		}else if(getServerAttentionId(mPid, AppSession.userId)!=0){
			mHeaderView.setBtnBg(R.drawable.cancel_attention_style);
		} else {
			mHeaderView.setBtnBg(R.drawable.add_attention_style);
		}
		
		// The first call creates and binds the adapter; a later call only tells the existing
		// adapter that its data changed.
		if (mListAdapter == null) {
			mListAdapter = new CompareListAdapter(mContext, mList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}

		mListView.requestFocus();
	}

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header, so offer rows are read at position - 1, and rows without a
			// "url" do nothing.
			if (position != 0)
				if (mList.get(position - 1).get("url") != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mList.get(position - 1).get("url")
							.toString()));
					startActivity(intent);
				}
		}
	};

	// 添加浏览记录
	private synchronized void addIntoHistory(int pid, String name,
			String priceRegion) {
		// The visit is stored with the pid, name and price region, and a null fourth value.
		TaojiaHistoryClass history = new TaojiaHistoryClass();
		history.setHistory(pid, name, priceRegion, null);
		
		DatabaseFactory.getInstance().updateHistory(mContext, history);
	}

	// 服务器传回返回是否商品在关注列表里
	public int getServerAttentionId(int pid, int userId) {
		int attentionId=DatabaseFactory.getInstance().getServerAttentionId(mContext, pid, userId);
		return attentionId;
	}

	private void requestProduct(int pid) {
		mpDialog = DialogUtil.getProgressDialog(mContext,
				"正在搜索，请稍等...", mDismissListener);

		// The network request runs off the UI thread; mThread is kept so the dialog's dismiss
		// listener can interrupt it.
		mThread = new CompareThread(pid);
		mThread.start();
	}

	class CompareThread extends Thread {
		int pid;

		public CompareThread(int pid) {
			this.pid = pid;
		}

		public void run() {
			try {
				TaojiaListHandler tjHandler = (TaojiaListHandler) HttpFactory.getInstance().
					searchProductReq(mContext, pid);
				
				MyLog.d(TAG,"running");
				// The interrupted flag is checked only after the request returns, so a dismissed
				// dialog closes the activity instead of showing results.
				if (!isInterrupted()) {
					if (tjHandler == null) {
						sendMessage(MSG_REQ_PRODUCT_FALSE);
					} else {
						// These fields are written on the worker thread and read by showListView
						// after MSG_REQ_PRODUCT_OK arrives in handleMsg.
						mList = tjHandler.returnList();
						mName=tjHandler.returnName();
						mCommentCount=tjHandler.returnCount();
						mPicture=tjHandler.returnPic_url();
						mIntro=tjHandler.returnIntro();
						mPriceRegion=tjHandler.returnPriceRange();
						sendMessage(MSG_REQ_PRODUCT_OK);
					}
				} else {
					MyLog.d(TAG, "interrupted");
					sendMessage(MSG_FINISH_ACTIVITY);
				}
			} catch (Exception e) {
				// Any exception during the request or parsing is reported as a failed request, not
				// as an interruption.
				e.printStackTrace();
				MyLog.d(TAG, "interrupted");
				sendMessage(MSG_REQ_PRODUCT_FALSE);
			}
		}
	}

	DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Dismissing the progress dialog interrupts the fetch; handleMsg also dismisses it
			// after a result, by which point run has already sent its message.
			mThread.interrupt();
		}
	};

	// 点击“发送到腾讯微博”
	public void onClickQWeibo(View v) {
		flagShare = 1;
		mContent = mHeaderView.getShareText();
		mThisSNSType = "qq";
		String callbackUrl = "taojia://" + TAG;
		super.onClickQWeibo(callbackUrl);
	}

	@Override
	public void onResume() {
		callbackFromQWeibo();
		super.onResume();
	}

	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		// The progress dialog is closed for every message before the switch, including the
		// authorization one.
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();

		switch (msg.what) {
		case MSG_REQ_PRODUCT_OK:
			showListView();
			break;
		case MSG_REQ_PRODUCT_FALSE:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		case MSG_FINISH_ACTIVITY:
			finish();
			break;
		case MSG_REQUEST_AUTHORIZE_OK:
			// After authorization the SNS id, type and tokens are bound together with the session
			// email and stored password, then the share dialog opens.
			requestBind(this.mThisSNSUserId, this.mThisSNSType, this.mThisAccessToken, this.mThisAccessTokenSecret, AppSession.email, TjSharePreferences.getUserPwd(mContext));
			MyLog.d(TAG,"授权成功");
			shareDialog();
			break;
		}
	}
}
