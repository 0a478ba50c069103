/*
 * Account screen that shows the stored email and nickname, changes them through server requests,
 * handles log in and log out, and binds or unbinds social-network accounts through three
 * checkboxes. Network calls run on worker threads and report through sendMessage; handleMsg on the
 * UI thread then dismisses the progress dialog and shows a toast. Login state is cached in
 * mIsLogin, which onResume, onActivityResult and onClickLog keep in step with AppSession.userId.
 * The inherited bind flags are the source of truth for the checkboxes: setCheckBox changes the
 * flag for mThisSNSType, and refreshCheckBox copies all three flags onto the boxes.
 */
package pr.android.taojia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

public class MyInfoActivity extends BarBaseActivity {
	private static final String TAG = "MyInfoActivity";
	private Button mChangePwdBtn;
	private Button mChangeEmailBtn;
	private EditText mEmailEt;
	private Button mChangeNickBtn;
	private EditText mNickEt;
	private Button mLogBtn;
	private String mEmail = "";
	private String mNickName = "";
	/**
	 * Read once at construction, where a userId of 0 means logged out. onResume and a successful
	 * login set it to true, and only onClickLog sets it back to false.
	 */
	private boolean mIsLogin = AppSession.userId != 0;

	CheckBox mSinaCheckBox;
	CheckBox mQCheckBox;
	CheckBox mRenRenCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_my_info);
		init();
	}

	@Override
	public void onResume() {
		onResumeQWeibo();
		mCurIndex = INDEX_MY_INFO;
		super.onResume();

		// This only switches to the logged-in state; it never clears it.
		if (AppSession.userId != 0) {
			mIsLogin = true;
			setViewData();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fills the fields only when the login screen returns RESULT_OK for REQ_LOGIN.
		if (requestCode == REQ_LOGIN) {
			if (resultCode == RESULT_OK) {
				mIsLogin = true;
				setViewData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeEmail() {
		final String email = mEmailEt.getText().toString();
		// Empty or invalid input is rejected with a toast before any request is made. On a "true"
		// reply the new email is saved to preferences before MSG_REQ_CHANGE_EMAIL_OK is posted.
		if (email != null && !email.equals("") && BusinessUtil.isEmail(email)) {
			mpDialog = DialogUtil.getProgressDialog(mContext, "正在保存，请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					TaojiaRegisterHandler tjHandle = (TaojiaRegisterHandler) HttpFactory.getInstance().changeEmailReq(
							mContext, email);
					if (tjHandle == null) {
						sendMessage(MSG_REQ_CHANGE_EMAIL_FALSE, null);
					} else if (tjHandle.returnFlag().equals("true")) {
						TjSharePreferences.saveUserEmail(mContext, email);
						sendMessage(MSG_REQ_CHANGE_EMAIL_OK);
					} else {
						sendMessage(MSG_REQ_CHANGE_EMAIL_FALSE, tjHandle.returnMessage());
					}
				}
			}).start();
		} else {
			toastMsg("请输入正确的邮箱地址", Toast.LENGTH_SHORT);
		}
	}

	private void changeNickName() {
		final String nick = mNickEt.getText().toString();
		if (nick != null && !nick.equals("") && BusinessUtil.isMatchName(nick)) {
			// A nickname equal to the stored one is refused locally, so no request is sent for an
			// unchanged value.
			if (nick.equals(TjSharePreferences.getUserNickName(mContext))) {
				toastMsg("请输入一个不同的昵称");
			} else {
				mpDialog = DialogUtil.getProgressDialog(mContext, "正在保存，请稍等...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						TaojiaRegisterHandler tjHandle = (TaojiaRegisterHandler) HttpFactory.getInstance()
								.changeNickNameReq(mContext, AppSession.userId, nick);
						if (tjHandle == null) {
							sendMessage(MSG_REQ_CHANGE_NICK_FALSE, null);
						} else if (tjHandle.returnFlag().equals("true")) {
							// The new nickname is saved locally only after the server replies
							// "true"; any other reply forwards the server message.
							TjSharePreferences.saveUserNickName(mContext, nick);
							sendMessage(MSG_REQ_CHANGE_NICK_OK);
						} else {
							sendMessage(MSG_REQ_CHANGE_NICK_FALSE, tjHandle.returnMessage());
						}
					}
				}).start();
			}
		} else {
			toastMsg("昵称格式错误，昵称只能是2-20个字符，由中文/大小写字母/数字/中划线-/下线线_组成", Toast.LENGTH_SHORT);
		}
	}

	public void onClickLog(View view) {
		if (mIsLogin) {
			// Logout clears both the in-memory and the saved user id, empties the fields, logs out
			// of the social networks and resets the checkboxes. Both branches then open
			// LoginActivity with REQ_LOGIN, so a successful login comes back through
			// onActivityResult.
			AppSession.userId = 0;
			TjSharePreferences.saveSysUserId(mContext, 0);
			toastMsg("注销成功", Toast.LENGTH_SHORT);
			mLogBtn.setBackgroundResource(R.drawable.login_btn_style);
			mIsLogin = false;
			mEmailEt.setText("");
			mNickEt.setText("");

			taojiaLogout();
			refreshCheckBox();

			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGIN);
		} else {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGIN);
		}
	}

	/**
	 * 解除绑定网络连接
	 * 
	 * @param snsType
	 * @param userId
	 */
	protected void requestUnBind(final String snsType, final int userId) {
		// The thread is passed to the progress dialog before it starts. On success the matching
		// SNS is also logged out locally and MSG_REQUEST_UNBIND_OK is sent; a refusal sends
		// MSG_REQUEST_UNBIND_FALSE with the server's reason. An snsType other than "qq", "sina" or
		// "rr" still sends MSG_REQUEST_UNBIND_OK without a local logout.
		Thread clienThread = new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaLoginBySNSHandler tjHandle = (TaojiaLoginBySNSHandler) HttpFactory.getInstance().reqUnBind(
						mContext, snsType, userId);
				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_UNBIND_FALSE, null);
				} else if (!tjHandle.getStatus().equals("ok")) {
					sendMessage(MSG_REQUEST_UNBIND_FALSE, tjHandle.getResult());
				} else {
					if (snsType.equals("qq")) {
						qWeiboLogout();
					} else if (snsType.equals("sina")) {
						sinaLogout();
					} else if (snsType.equals("rr")) {
						renrenLogout();
					}
					sendMessage(MSG_REQUEST_UNBIND_OK);
				}
			}
		});
		mpDialog = DialogUtil.getProgressDialog(mContext, "解除绑定...", clienThread);
		clienThread.start();
	}

	private void init() {
		mContext = this;
		// Handler and context are set before initBar and before any request can post a message.
		mHandler = new ActivityHandler();

		// 初始化头部
		initBar();

		mChangePwdBtn = (Button) findViewById(R.id.changepswdbtn);
		mEmailEt = (EditText) findViewById(R.id.mailcontent);
		mChangeNickBtn = (Button) findViewById(R.id.changenickname);
		mNickEt = (EditText) findViewById(R.id.nicknamecontent);
		mLogBtn = (Button) findViewById(R.id.logoutbtn);

		mSinaCheckBox = (CheckBox) findViewById(R.id.checkbox_sina);
		mQCheckBox = (CheckBox) findViewById(R.id.checkbox_qq);
		mRenRenCheckBox = (CheckBox) findViewById(R.id.checkbox_rr);

		// Only the password and nickname buttons get this listener.
		mChangePwdBtn.setOnClickListener(buttonListener);
		mChangeNickBtn.setOnClickListener(buttonListener);

		mSinaCheckBox.setOnClickListener(checkBoxListener);
		mQCheckBox.setOnClickListener(checkBoxListener);
		mRenRenCheckBox.setOnClickListener(checkBoxListener);
		
		// Fields are filled here only if a user was already logged in when the activity was
		// constructed.
		if (mIsLogin) {
			setViewData();
		}
	}

	View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both actions require mIsLogin; the password button opens PasswordChangeActivity and
			// the nickname button calls changeNickName.
			if (!mIsLogin) {
				toastMsg("请先登录", Toast.LENGTH_SHORT);
			} else {
				int id = v.getId();
				if (id == R.id.changepswdbtn) {
					Intent intent = new Intent(mContext, PasswordChangeActivity.class);
					startActivity(intent);
				} else if (id == R.id.changenickname) {
					changeNickName();
				}
			}
		}
	};

	View.OnClickListener checkBoxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This gate checks AppSession.userId directly, and a logged-out click leaves the box
			// unchecked.
			if (AppSession.userId == 0) {
				((CheckBox) v).setChecked(false);
				toastMsg("请先登录", Toast.LENGTH_SHORT);
			} else {
				int id = v.getId();
				// A CheckBox toggles before onClick runs, so isChecked() reports the wanted state.
				// A box that now reads checked is reverted to unchecked and authorization starts;
				// one that now reads unchecked is reverted to checked and an unbind confirmation
				// opens. The final state is then set from the bind flags.
				if (id == R.id.checkbox_sina) {// 新浪微博
					// The network choice is kept in mThisSNSType so that setCheckBox and the bind
					// request in handleMsg act on the same network.
					mThisSNSType = "sina";
					if (mSinaCheckBox.isChecked()) {
						mSinaCheckBox.setChecked(false);
						onClickSinaWeibo(mContext);
					} else {
						mSinaCheckBox.setChecked(true);
						unbindDialog("sina");
					}
				} else if (id == R.id.checkbox_rr) {// 人人
					mThisSNSType = "rr";
					if (mRenRenCheckBox.isChecked()) {
						mRenRenCheckBox.setChecked(false);
						onClickRenRen(mContext);
					} else {
						mRenRenCheckBox.setChecked(true);
						unbindDialog("rr");
					}
				} else if (id == R.id.checkbox_qq) {// QQ微博
					mThisSNSType = "qq";
					if (mQCheckBox.isChecked()) {
						mQCheckBox.setChecked(false);
						onClickQWeibo("taojia://MyInfoActivity");
					} else {
						mQCheckBox.setChecked(true);
						unbindDialog("qq");
					}
				}
			}
		}
	};

	private void setCheckBox(boolean b) {
		// A type other than "sina", "rr" or "qq" changes no flag, but the boxes are still redrawn.
		if (mThisSNSType.equals("sina")) {// 新浪微博
			isBindSinaWeibo = b;
		} else if (mThisSNSType.equals("rr")) {// 人人
			isBindRenRen = b;
		} else if (mThisSNSType.equals("qq")) {// QQ
			isBindQWeibo = b;
		}
		refreshCheckBox();
	}

	public void refreshCheckBox() {
		// 新浪微博
		if (isBindSinaWeibo) {
			mSinaCheckBox.setChecked(true);
		} else {
			mSinaCheckBox.setChecked(false);
		}
		// QQ
		if (isBindQWeibo) {
			mQCheckBox.setChecked(true);
		} else {
			mQCheckBox.setChecked(false);
		}
		// 人人
		if (isBindRenRen) {
			mRenRenCheckBox.setChecked(true);
		} else {
			mRenRenCheckBox.setChecked(false);
		}
	}

	private void setViewData() {
		// Values come from preferences, and the button switches to its logout look.
		mEmail = TjSharePreferences.getUserEmail(mContext);
		mNickName = TjSharePreferences.getUserNickName(mContext);
		mEmailEt.setText(mEmail);
		mNickEt.setText(mNickName);
		mLogBtn.setBackgroundResource(R.drawable.logout_style);
		refreshCheckBox();
	}

	protected void unbindDialog(final String snsType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认解除绑定？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 解除绑定 -- 请求网络
				requestUnBind(snsType, AppSession.userId);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling restores the boxes from the flags, so the checked state reverted in
				// the click listener remains.
				refreshCheckBox();
			}
		});
		builder.create().show();
	}
	
	public void onResumeQWeibo() {
		callbackFromQWeibo();
	}
	
	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		// Any message closes an open progress dialog before it is handled.
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();

		// Default failure text, replaced by msg.obj in the failure cases that carry a server
		// message.
		String toastStr = "无法连接到服务器或请求超时";
		switch (msg.what) {
		case MSG_REQ_CHANGE_EMAIL_OK:
			toastMsg("邮箱修改成功", Toast.LENGTH_SHORT);
			break;
		case MSG_REQ_CHANGE_EMAIL_FALSE:
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQ_CHANGE_NICK_OK:
			toastMsg("昵称修改成功", Toast.LENGTH_SHORT);
			break;
		case MSG_REQ_CHANGE_NICK_FALSE:
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_LOGIN_OK:
			// Shows a fixed message that the social account is already bound to another account,
			// and clears the bind flag for mThisSNSType.
			toastStr = "该账号已绑定其它淘价账号";
			if (msg.obj != null)
				msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			setCheckBox(false);
			break;
		case MSG_REQUEST_BIND_FALSE:
			toastStr = "无法连接到服务器或请求超时";
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			setCheckBox(false);
			break;
		case MSG_REQUEST_UNBIND_FALSE:// 解除绑定
			toastStr = "无法连接到服务器或请求超时";
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		case MSG_REQUEST_UNBIND_OK:
			toastMsg("已解除绑定", Toast.LENGTH_SHORT);
			// The flag for mThisSNSType is cleared, which matches the snsType given to
			// unbindDialog from the same checkbox click.
			setCheckBox(false);
			break;
		case MSG_REQUEST_AUTHORIZE_OK:// 授权成功
			// After authorization a bind request is sent with the mThisSNS credentials, the
			// session email and the stored password.
			toastMsg("授权成功", Toast.LENGTH_SHORT);
			// 绑定 ---- 请求网络
			requestBind(mThisSNSUserId, mThisSNSType, mThisAccessToken, mThisAccessTokenSecret, AppSession.email,
					TjSharePreferences.getUserPwd(mContext));
			MyLog.d(TAG, "授权成功");
			break;
		case MSG_REQUEST_BIND_OK:// 刷新复选框
			// Redraws the boxes from the current flags; this case does not change the flags
			// itself.
			refreshCheckBox();
			break;
		}
	}
}
