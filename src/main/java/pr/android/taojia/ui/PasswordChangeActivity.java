/*
 * Changes the logged-in user's password. onClickChange validates the three input fields, then
 * sends AppSession.userId and the new password on a worker thread. The result comes back as a
 * message: handleMsg either finishes with RESULT_OK or shows a toast with the server's text or a
 * default text. The old password is checked only against the value stored in TjSharePreferences
 * and is never sent.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.TjSharePreferences;

public class PasswordChangeActivity extends BaseActivity {

	EditText mOldPwdEt, mNewPwdEt, mNewPwdEt2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_password_change);
		init();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		mOldPwdEt = (EditText) findViewById(R.id.oldpswdcontent);
		mNewPwdEt = (EditText) findViewById(R.id.newpswdcontent);
		mNewPwdEt2 = (EditText) findViewById(R.id.againpswdcontent);
	}

	public void onClickChange(View v) {
		changePassWord();
	}

	private void changePassWord() {
		String oldPassWord = mOldPwdEt.getText().toString();
		final String newPassWord = mNewPwdEt.getText().toString();

		String againPassWord = mNewPwdEt2.getText().toString();
		
		// The checks run in a fixed order: empty old password, empty new password, new password
		// format, repeat mismatch, wrong old password. The first failure shows a toast and
		// returns, so no request is made.
		if (oldPassWord.equals("")) {
			toastMsg("请输入原密码", Toast.LENGTH_SHORT);
			return;
		}
		if (newPassWord.equals("")) {
			toastMsg("请输入新密码", Toast.LENGTH_SHORT);
			return;
		}
		 else if (!BusinessUtil.isMatchPassWord(newPassWord)) {
			toastMsg("新密码格式错误，密码至少要3位且不能有空格", Toast.LENGTH_SHORT);
			// A bad format or a mismatch clears both new-password fields so they can be typed
			// again together. A wrong old password clears only the old field.
			mNewPwdEt.setText("");
			mNewPwdEt2.setText("");
			return;
		}
		else if (!newPassWord.equals(againPassWord)) {
			toastMsg("两次输入的密码不一致", Toast.LENGTH_SHORT);
			mNewPwdEt.setText("");
			mNewPwdEt2.setText("");
			return;
		}else if (!oldPassWord.equals(TjSharePreferences
				.getUserPwd(mContext))) {
			// This is a local comparison with the stored password, so the server is never asked
			// when it differs.
			toastMsg("原密码错误，请重新输入", Toast.LENGTH_SHORT);
			mOldPwdEt.setText("");
			return;
		}else{
		mpDialog = DialogUtil.getProgressDialog(mContext, "正在修改，请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaojiaRegisterHandler tjHandle = (TaojiaRegisterHandler) HttpFactory
						.getInstance().changePassWordReq(mContext, AppSession.userId, newPassWord);
				if (tjHandle == null) {
					sendMessage(MSG_REQ_CHANGE_PWD_FALSE, null);
				} else {
					String flag = tjHandle.returnFlag();
					// The server reports success as the string "true". Any other flag sends the
					// failure message with returnMessage as msg.obj, which is shown in the toast.
					if (flag.equals("true")) {
						sendMessage(MSG_REQ_CHANGE_PWD_OK);
					} else {
						sendMessage(MSG_REQ_CHANGE_PWD_FALSE, tjHandle.returnMessage());
					}
				}
			}
		}).start();
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		// This default text is used when msg.obj is null, which happens when no handler came back
		// at all.
		String toastStr = "无法连接到服务器或请求超时";
		switch (msg.what) {
		case MSG_REQ_CHANGE_PWD_OK:
			toastMsg("密码修改成功", Toast.LENGTH_SHORT);
			Intent intent = new Intent();
			// An empty intent with RESULT_OK tells the caller that the change succeeded.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case MSG_REQ_CHANGE_PWD_FALSE:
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
