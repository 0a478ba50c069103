/*
 * Supports screens with the bottom tab bar: it binds the bar buttons listed in mBarBtnId, tracks
 * which tab each screen owns, switches screens, toggles the more panel, runs the update check and
 * shows the share popup. Subclasses call initBar after setContentView and set mCurIndex before
 * super.onResume. The static mCurIndex is shared by all screens, while mMyIndex remembers each
 * screen's own tab. Background results arrive as message codes in handleMsg, which closes the
 * progress dialog and the more panel before reacting.
 */
package pr.android.taojia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.factory.NotificationFactory;
import pr.android.taojia.handler.TaojiaNotifyHandler;
import pr.android.taojia.model.TaojiaNotificationClass;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.TjSharePreferences;

public class BarBaseActivity extends BaseActivity {
	/* 判断下方选项卡是否显示 */
	public boolean mIsMoreMenuShow = false;	
	/**
	 * Shown and hidden together with mIsMoreMenuShow.
	 */
	public RelativeLayout mMoreLayout;
	/**
	 * Parallel to mBarBtnId, mBarBtnOffId and mBarBtnOnId: position i is tab index i.
	 */
	public Button[] mButton;
	/**
	 * Static, so one value is shared by every bar screen; each subclass sets it before
	 * super.onResume to claim its tab.
	 */
	public static int mCurIndex = INDEX_SEARCH;
	/**
	 * Stays -1 until the first onResume copies mCurIndex into it; later resumes copy it back,
	 * since another screen may have changed the shared value.
	 */
	public int mMyIndex = -1;
	Button giftButton;
	@Override
	public void onResume() {
		super.onResume();
		// E.g. a screen first resumed with mCurIndex 4 keeps mMyIndex 4, and on every later resume
		// resets the shared index to 4 before highlighting.
		if (mMyIndex == -1) {
			mMyIndex = mCurIndex;
		} else {
			mCurIndex = mMyIndex;
		}
		setBarFocus(mCurIndex);
	}
	
	protected void initBar() {
		// Must run after setContentView, because every id in mBarBtnId has to resolve to a Button
		// in the current layout.
		mButton = new Button[mBarBtnId.length];
    	for (int i = 0; i < mBarBtnId.length; i++) {
    		mButton[i] = (Button)findViewById(mBarBtnId[i]);
            mButton[i].setOnClickListener(mBarButtonListener);
    	}
		mMoreLayout = (RelativeLayout) findViewById(R.id.moremenulayout);
	}
	
	private View.OnClickListener mBarButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			// Views whose ids are not bar buttons give -1 and are ignored.
			int id = getIndex(v.getId());
			if (id >= 0) {
				if (id == INDEX_MORE) {// 点击更多按钮时，调用onClickMore方法
					onClickMore();
				} else {
					// Every tab except more closes the panel before acting.
					mMoreLayout.setVisibility(View.GONE);
					mIsMoreMenuShow = false;
					if (id == INDEX_SHARE) {
						share(findViewById(R.id.bottom_bar), mHandler);
					} else if (id == INDEX_MY_ATTENTION) {
						switchActivity(id);
					} else if (id == INDEX_MY_INFO) {
						// A userId of 0 means no one is logged in; the login screen's result is
						// caught in onActivityResult, which opens My Info on success.
						if (AppSession.userId == 0) {
							Intent intent = new Intent(mContext, LoginActivity.class);
							((Activity) mContext).startActivityForResult(intent,
									REQ_LOGIN_AND_GO_MY_INFO);
						} else {
							switchActivity(id);
						}
					} else if (id == INDEX_UPDATE) {
						onUpdateClicked();
					} else {
						switchActivity(id);
					}
				}
			}
		}	
	};
	
	/* 从菜单按钮数组中寻找是哪一个 */
    private static int getIndex(int resId) {
    	// Linear search in which the position of resId in mBarBtnId is the tab index; e.g. a match
    	// at position 2 returns 2.
    	for (int i = 0; i < mBarBtnId.length; i++) {
    		if (resId == mBarBtnId[i]) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    protected void onUpdateClicked() {
    	mpDialog = DialogUtil.getProgressDialog(mContext, "检查更新中...");
    	new Thread(new Runnable() {					
			@Override
			public void run() {
				// Only the first android_upgrade entry is used, and the response's version id is
				// saved before posting; the stored notification id is read but not advanced.
				TaojiaNotifyHandler tjHandler = (TaojiaNotifyHandler) HttpFactory.getInstance().reqNotification(
						mContext, TjSharePreferences.getNotifyId(mContext));
				if (tjHandler != null) {
					List<TaojiaNotificationClass> list = tjHandler.returnNotifyList();
					if (list != null) {
						for (TaojiaNotificationClass i : list) {
							if (i.getNType().equals("android_upgrade")) {
								int vid = tjHandler.returnClientVersionId();
								TjSharePreferences.saveVersionId(mContext, vid);
								sendMessage(MSG_NOTIFY_ANDROID_UPGRADE, i.getNContent());
								return;
							}
						}
					}
					sendMessage(MSG_NOTIFY_NO_UPGRADE);
				} else {
					// Code 7 is a bare literal, and the case in handleMsg must match it.
					sendMessage(7);
				}
			}
		}).start();
    }
	
	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		// Guarded because a message may arrive when no progress dialog was ever created.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		if (mIsMoreMenuShow) {
			mMoreLayout.setVisibility(View.GONE);
			mIsMoreMenuShow = false;
		}
		switch (msg.what) {
		case MSG_NOTIFY_NO_UPGRADE:
			toastMsg("当前已经是最新版本", Toast.LENGTH_SHORT);
			break;
		case 7:
			toastMsg("无法连接到服务器或请求超时", Toast.LENGTH_SHORT);
			break;
		case MSG_NOTIFY_ANDROID_UPGRADE:
			// msg.obj carries the upgrade entry's content; the installed version name is read at
			// display time.
			NotificationFactory.getInstance().notifyUpdate(mContext, msg.obj.toString(), 
					AppSession.getVersionName(mContext));
			break;
		case MSG_SHARE_BLOG_OK:
			AndroidUtil.toastMsg(mContext, "分享成功", Toast.LENGTH_SHORT);
			break;

		case MSG_SHARE_BLOG_FALSE:
			AndroidUtil.toastMsg(mContext, "分享失败", Toast.LENGTH_SHORT);
			break;
		}
	}
	
	/* 转换Activity */
	private void switchActivity(int id) {
		Intent intent = new Intent();
		// Stays null for tabs not listed below, such as more, share or update, so nothing is
		// started for them.
		Class<?> classActivity = null;
		// 需要在此处添加新的Activity的跳转路径
		switch (id) {
		case INDEX_MY_INFO:
			classActivity = MyInfoActivity.class;
			break;
		case INDEX_MY_ATTENTION:
			classActivity = MyAttentionActivity.class;
			break;
		case INDEX_HISTORY:
			classActivity = HistoryActivity.class;
			break;
		case INDEX_ADVISOR:
			classActivity = AdvisorActivity.class;
			break;
		case INDEX_ABOUT:
			classActivity = AboutActivity.class;
			break;
		case INDEX_SEARCH:
			// Search also clears the activities stacked above an existing Search instance in the
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			classActivity = SearchActivity.class;
			break;
		case INDEX_HOT:
			classActivity = CategoryFirstActivity.class;
			break;
		}
		if (classActivity != null) {
			intent.setClass(mContext, classActivity);
			// An existing instance is brought forward instead of recreated, and its onResume then
			// restores its own tab from mMyIndex.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			((Activity) mContext).startActivity(intent);
		}
	}
	
	/* 处理更多，按钮是否显示 */
	private void onClickMore() {
		if (!mIsMoreMenuShow) {
			mMoreLayout.setVisibility(View.VISIBLE);
			mIsMoreMenuShow = true;
		} else {
			mMoreLayout.setVisibility(View.GONE);
			mIsMoreMenuShow = false;
		}
	}
	
	/* 设置当前Button的样式 */
	protected void setBarFocus(int id) {
		int btn_num = mBarBtnId.length;
		if (INDEX_MORE != id) {
			for (int i = 0; i < btn_num; i++) {
				mButton[i].setBackgroundResource(mBarBtnOffId[i]);
				mButton[i].setClickable(true);
			}
			// id must be a valid tab index; e.g. id 3 resets all buttons to their off images, then
			// gives button 3 its on image.
			mButton[id].setBackgroundResource(mBarBtnOnId[id]);
			// Search stays tappable while current, so tapping it again relaunches it; other
			// current tabs ignore taps.
			if (id != INDEX_SEARCH) {
				mButton[id].setClickable(false);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_LOGIN_AND_GO_MY_INFO:
			// A cancelled login leaves the user on the current screen.
			if (resultCode == Activity.RESULT_OK) {
				switchActivity(INDEX_MY_INFO);
			}
			break;
		case REQ_LOGIN_AND_GO_MY_ATTENTION:
			if (resultCode == Activity.RESULT_OK) {
				switchActivity(INDEX_MY_ATTENTION);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void share(View view, Handler handler) {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popunwindwow = mLayoutInflater.inflate(
				R.layout.sharepopupwindow, null);

		final PopupWindow mPopupWindow = new PopupWindow(popunwindwow,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 最下方弹出
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		// 设置背景颜色变化
		final RelativeLayout mlayout = (RelativeLayout) popunwindwow
				.findViewById(R.id.pwlayout);
		mlayout.getBackground().setAlpha(230);

		// 让返回不记录
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(cd);
		// Applies the background set after showAtLocation to the popup that is already showing.
		mPopupWindow.update();

		final String content = mContext.getResources().getString(
				R.string.sharetext);

		// 设置内部View事件
		View.OnClickListener pListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.share_sns_btn) {
					mPopupWindow.dismiss();
					// Without a login the popup closes and the login screen opens; sharing does
					// not resume afterwards.
					if (AppSession.userId == 0) {
						Intent intent = new Intent(BarBaseActivity.this,
								LoginActivity.class);
						startActivity(intent);
						Toast.makeText(mContext, "请先登录淘价", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The share text is left in the inherited mContent before
						// Share2SNSActivity opens.
						mContent = content;
						Intent intent = new Intent(BarBaseActivity.this,
								Share2SNSActivity.class);
						startActivityForResult(intent, REQ_SHARE);
					}
				} else if (id == R.id.share_mail_btn) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					// Checks that some app handles the send intent; otherwise only a toast appears
					// and the popup stays open.
					List<ResolveInfo> acts = mContext.getPackageManager()
							.queryIntentActivities(emailIntent, 0);
					if (acts != null && acts.size() != 0) {
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "购物想省钱，就用淘价吧");
						emailIntent.putExtra(Intent.EXTRA_TEXT, content);
						mContext.startActivity(Intent.createChooser(
								emailIntent, "选择发送方式"));
						mPopupWindow.dismiss();
					} else {
						// 1 is the value of Toast.LENGTH_LONG.
						toastMsg("请先配置您的邮箱程序", 1);
					}
				} else if (id == R.id.share_mms_btn) {
					// An empty smsto: recipient lets the user pick the number, and the text goes
					// in the sms_body extra.
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", content);
					mContext.startActivity(it);
					mPopupWindow.dismiss();
				} else if (id == R.id.share_cancel_btn) {
					mPopupWindow.dismiss();
				}
			}
		};
		((Button) popunwindwow.findViewById(R.id.share_cancel_btn))
				.setOnClickListener(pListener);
		((Button) popunwindwow.findViewById(R.id.share_mail_btn))
				.setOnClickListener(pListener);
		((Button) popunwindwow.findViewById(R.id.share_mms_btn))
				.setOnClickListener(pListener);
		((Button) popunwindwow.findViewById(R.id.share_sns_btn))
				.setOnClickListener(pListener);
	}
}
