/*
 * Links the SNS account from the last authorization to an existing app account given by email and
 * password. It reads the SNS id, type and tokens from BaseActivity's static fields, validates the
 * input and calls requestBind. ActivityHandler delivers the outcome to handleMsg, which toasts it
 * and, on success, opens MyInfoActivity and closes this screen.
 */
package pr.android.taojia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.util.BusinessUtil;

public class BindAccountActivity extends BaseActivity {
	EditText mBindEt;
	EditText mBindPasswdEt;
	CheckBox mAgreeCheckBox;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bind_account);

		init();
	}
	protected void onResume() {
		super.onResume();
		// Each resume checks for a Tencent OAuth callback Uri.
		callbackFromQWeibo();	
	}
	/**
	 * Must run before any click, since the base helpers rely on mContext and mHandler.
	 */
	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();

		mBindEt = (EditText) findViewById(R.id.mailedit1);
		mBindPasswdEt = (EditText) findViewById(R.id.password_edit1);
		mAgreeCheckBox = (CheckBox) findViewById(R.id.clause_checkbox);
	}

	public void onClickCheckBox(View v) {

		String treaty = getResources().getString(R.string.treaty);
		String treaty_content = getResources().getString(R.string.treaty_content);
		// A tap that checked the box is undone at once, and only the dialog's agree button checks
		// it. Unchecking passes with no dialog.
		if (mAgreeCheckBox.isChecked()) {
			mAgreeCheckBox.setChecked(false);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(treaty);
			alert.setMessage(treaty_content);
			alert.setPositiveButton("同意",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mAgreeCheckBox.setChecked(true);
						}
					});
			alert.setNegativeButton("不同意",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mAgreeCheckBox.setChecked(false);
						}
					});
			alert.show();
		}
	}
	public void onClickBind(View v) {
		if (mAgreeCheckBox.isChecked()) {
			bindTaojiaAccount(mBindEt, mBindPasswdEt);
		} else {
			toastMsg("请先同意协议", Toast.LENGTH_LONG);
		}
	}
	public void onClickRegister(View v) {
		startActivity(new Intent(mContext, RegisterActivity.class));
	}
	/**
	 * Checks run in order: empty fields, email format, then password format. The first failure
	 * toasts and stops.
	 */
	private void bindTaojiaAccount(EditText mEmailEt, EditText mPwdEt) {
		String mail = mEmailEt.getText().toString();
		String pwd = mPwdEt.getText().toString();
		if (mail.equals("") || pwd.equals("")) {
			toastMsg("输入的信息不全，请输入完整", Toast.LENGTH_LONG);
		} else {
			if (!BusinessUtil.isEmail(mail)) {
				toastMsg("请输入正确的邮箱地址", Toast.LENGTH_LONG);
			} else {
				if (!BusinessUtil.isMatchPassWord(pwd)) {
					toastMsg("密码格式错误，密码输入为3-18位且不能有空格", Toast.LENGTH_LONG);
				} else {
					requestBind(mThisSNSUserId, mThisSNSType, mThisAccessToken,
							mThisAccessTokenSecret, mail, pwd);
				}
			}
		}
	}
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		switch (msg.what) {
		// A null obj means the server gave no response, so a generic connection message is shown;
		// otherwise the server's text is shown.
		case MSG_REQUEST_BIND_FALSE: {
			String toastStr = "无法连接到服务器或请求超时";
			if (msg.obj != null)
				toastStr = msg.obj.toString();
			toastMsg(toastStr, Toast.LENGTH_LONG);
		}
			break;
		case MSG_REQUEST_BIND_OK: {
			toastMsg("绑定成功", Toast.LENGTH_SHORT);
			Intent intent = new Intent(this,MyInfoActivity.class);
			startActivity(intent);
			// Finishing removes the bind form, so Back from MyInfoActivity does not return to it.
			finish();
		}
			break;
		}
	}
}
