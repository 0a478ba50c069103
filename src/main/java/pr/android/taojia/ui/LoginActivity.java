/*
 * Shows the email and password login form, plus buttons for registration and third-party sign-in
 * whose flows live in BaseActivity. A form login checks the input, shows a progress dialog and
 * sends the request on a worker thread. The result comes back through handleMsg, which always
 * closes the dialog first. A successful login returns RESULT_OK to the caller and closes this
 * screen. Returning from registration with RESULT_OK refills the form from the saved preferences.
 */
package pr.android.taojia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.TjSharePreferences;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	private EditText mEmailEt;
	private EditText mPwdEt;
	private CheckBox mAutoLoginCb;
	private Button mRegisterBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);

		init();
	}

	/**
	 * Copies the saved email, password and auto login flag into the form only when a nonzero user
	 * id was stored. Otherwise the fields are set to empty strings and the box stays unchecked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// returning from the register page
		if (REQ_REGISTER == requestCode && Activity.RESULT_OK == resultCode) {
			String mail = "";
			String pwd = "";
			String autoLogin = "";

			if (TjSharePreferences.getSysUserId(mContext) != 0) {
				mail = TjSharePreferences.getSysUserMail(mContext);
				pwd = TjSharePreferences.getUserPwd(mContext);
				autoLogin = TjSharePreferences.getUserAutoLogin(mContext);
			}

			mEmailEt.setText(mail);
			mPwdEt.setText(pwd);
			mAutoLoginCb.setChecked(false);
			if (autoLogin.equals("yes")) {
				mAutoLoginCb.setChecked(true);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order: an empty field first, then the email format, then the password pattern.
	 * Only the first failure is shown, and no request is sent unless all of them pass.
	 */
	public void onClickLogin(View view) {
		String email = mEmailEt.getText().toString();
		String passWord = mPwdEt.getText().toString();

		if (email.equals("") || passWord.equals("")) {
			toastMsg("用户名或密码输入不正确！", Toast.LENGTH_LONG);
		} else if (!BusinessUtil.isEmail(email)) {
			toastMsg("邮箱地址格式错误", Toast.LENGTH_LONG);
		} else if (!BusinessUtil.isMatchPassWord(passWord)) {
			toastMsg("密码错误,密码只允许字母、数字、下划线", Toast.LENGTH_LONG);

		} else {
			taojiaLogin(email, passWord);
		}
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();

		mEmailEt = (EditText) findViewById(R.id.mailedit);
		mPwdEt = (EditText) findViewById(R.id.password_edit);
		mAutoLoginCb = (CheckBox) findViewById(R.id.auto_login);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivityForResult(intent, REQ_REGISTER);
			}
		});

		String mail = TjSharePreferences.getSysUserMail(mContext);
		mEmailEt.setText(mail);
	}

	/**
	 * The dialog is created on the calling thread before the worker starts, and handleMsg
	 * dismisses it whichever message arrives. The auto login flag is "yes" or "no", depending on
	 * the checkbox at the time the request is built.
	 */
	public void taojiaLogin(String email, String pwd) {
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在登录，请稍等...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String autoLogin = "no";
				if (mAutoLoginCb.isChecked()) {
					autoLogin = "yes";
				}

				TaojiaLoginBySNSHandler tjHandle = (TaojiaLoginBySNSHandler) HttpFactory.getInstance().loginVerifyReq(mContext, email, pwd, autoLogin);

				if (tjHandle == null) {
					sendMessage(MSG_REQUEST_LOGIN_FALSE, null);
				} else {
					String status = tjHandle.getStatus();
					if (status.equals("ok")) {
						sendMessage(MSG_REQUEST_LOGIN_OK);
					} else {
						sendMessage(MSG_REQUEST_LOGIN_FALSE, tjHandle.getResult());
					}
				}
			}
		}).start();
	}

	public void onClickQWeibo(View v) {
		onClickQWeibo("taojia://LoginActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one, so that the return from the QWeibo flow
		// is handled once this screen is back in front.
		callbackFromQWeibo();
	}

	public void onClickSinaWeibo(View v) {
		onClickSinaWeibo(mContext);
	}

	public void onClickRenRen(View v) {
		onClickRenRen(mContext);
	}

	@Override
	protected void handleMsg(Message message) {
		if ((mpDialog != null) && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		switch (message.what) {
		case MSG_REQUEST_LOGIN_FALSE:
			String toastStr = "无法连接到服务器或请求超时";
			if (message.obj != null) {
				toastStr = message.obj.toString();
			}
			toastMsg(toastStr, Toast.LENGTH_LONG);
			break;

		case MSG_REQUEST_LOGIN_OK:
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case MSG_SINA_BIND: {
			Intent bindIntent = new Intent(this, BindAccountActivity.class);
			startActivity(bindIntent);
		}
			break;

		case MSG_REQUEST_LOGIN_BY_QQ_OK: {
			Intent mainIntent = new Intent(this, MyInfoActivity.class);
			startActivity(mainIntent);
			finish();
		}
			break;

		// After authorization, signs in with the SNS user id, type and tokens held in BaseActivity
		// fields, so those must be set before this message is sent.
		case MSG_REQUEST_AUTHORIZE_OK:
			toastMsg("授权成功", Toast.LENGTH_SHORT);
			loginBySNS(mThisSNSUserId, mThisSNSType, mThisAccessToken, mThisAccessTokenSecret);
			break;
		}
	}
}
