/*
 * Collects an email, a nickname and two password entries, checks them locally, then sends a
 * registration request on a background thread and reports the outcome. onClickRegister is the
 * entry point and goes on only when the agreement checkbox is ticked. taojiaRegister validates the
 * input and calls requestRegister, which shows a progress dialog and reports a result code back
 * through sendMessage. handleMsg closes that dialog. On success it sets RESULT_OK and finishes,
 * and on failure it toasts the reason.
 */
package pr.android.taojia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.DialogUtil;

public class RegisterActivity extends BaseActivity {

    /* the same edittext */
    private EditText mEmailEt;
    private EditText mNickNameEt;
    private EditText mPwdEt;
    private EditText mPwdEt2;

    /* agree clause */
    private CheckBox mAgreeCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_register);

        init();
    }

    /**
     * Must run after setContentView, because the findViewById lookups resolve against the
     * ui_register layout. mHandler is created here, before any request can post a message.
     */
    private void init() {
        mContext = this;
        mHandler = new ActivityHandler();

        mAgreeCb = (CheckBox) findViewById(R.id.clause_checkbox);
        mEmailEt = (EditText) findViewById(R.id.mailedit);
        mNickNameEt = (EditText) findViewById(R.id.nickname_edit);
        mPwdEt = (EditText) findViewById(R.id.password_edit);
        mPwdEt2 = (EditText) findViewById(R.id.agpassword_edit);
    }

    // 注册按钮响应函数
    public void onClickRegister(View view) {
        if (mAgreeCb.isChecked()) {
            taojiaRegister();
        } else {
            toastMsg("请先同意协议", Toast.LENGTH_LONG);
        }
    }

    // checkbox点击事件
    public void onClickCheckBox(View v) {
        // Runs after the checkbox has already toggled itself. If the tap ticked it, the tick is
        // undone and the agreement text is shown, so the box ends up checked only when the user
        // presses the agree button. A tap that unticks it opens no dialog.
        String treaty = getResources().getString(R.string.treaty);
        String treaty_content = getResources().getString(R.string.treaty_content);
        if (mAgreeCb.isChecked()) {
            mAgreeCb.setChecked(false);
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            alert.setTitle(treaty);
            alert.setMessage(treaty_content);
            alert.setPositiveButton("同意", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mAgreeCb.setChecked(true);
                }
            });
            alert.setNegativeButton("不同意", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    mAgreeCb.setChecked(false);
                }
            });
            alert.show();
        }
    }
  /** 用户注册 */
    private void taojiaRegister() {
        String mail = mEmailEt.getText().toString();
        // Only the nickname has its spaces removed, so "a b" is validated and sent as "ab". The
        // email and both passwords are taken exactly as typed.
        String nick = mNickNameEt.getText().toString().replace(" ", "");
        String pwd = mPwdEt.getText().toString();
        String againPwd = mPwdEt2.getText().toString();

        // The checks run in a fixed order and only the first failure is toasted: missing fields,
        // then the email, nickname and password formats, and last whether the two passwords match.
        // A bad email therefore hides a password mismatch.
        if(mail.equals("") || nick.equals("") || pwd.equals("") || againPwd.equals("") ) {
            toastMsg("输入的信息不全，请输入完整",Toast.LENGTH_LONG);

        } else {

            if (!BusinessUtil.isEmail(mail)) {
                toastMsg("请输入正确的邮箱地址",Toast.LENGTH_LONG);
            } else if (!BusinessUtil.isMatchName(nick)) {
                toastMsg("昵称格式错误，昵称只能是2-20个字符，由中文/大小写字母/数字/中划线-/下线线_组成", Toast.LENGTH_LONG);
            } else if (!BusinessUtil.isMatchPassWord(pwd)) {
                toastMsg("密码格式错误，密码输入为3-18位且不能有空格", Toast.LENGTH_LONG);
            } else if (!pwd.equals(againPwd)) {
                toastMsg("两次输入的密码不一致", Toast.LENGTH_LONG);
            } else {
                requestRegister(mail, pwd, nick);    
            }

        }
    }

    /** 请求注册 */
    private void requestRegister(final String mail, final String pwd, final String nick) {
        mpDialog = DialogUtil.getProgressDialog(mContext,"正在注册，请稍等...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking network call off the UI thread. A null result means there was
                // no usable reply. Otherwise the returned flag string decides success, and any
                // other value passes the server's message along as the error text.
                TaojiaRegisterHandler tjHandle = (TaojiaRegisterHandler)HttpFactory.getInstance().registerReq(mContext, mail, pwd, nick);
                if (tjHandle == null) {
                    sendMessage(MSG_REQUEST_REGISTER_FALSE, null);  
                }
                else {
                    if(tjHandle.returnFlag().equals("true") ) {
                        sendMessage(MSG_REQUEST_REGISTER_OK);
                    }
                    else {
                        String error = tjHandle.returnMessage();
                        sendMessage(MSG_REQUEST_REGISTER_FALSE, error);

                    }
                }
            }
        }).start();
    }
    // 处理消息机制
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        // The progress dialog opened in requestRegister is closed for every message, before the
        // message code is inspected.
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }

        switch (msg.what) {
            case MSG_REQUEST_REGISTER_OK: // 注册成功
                toastMsg("注册成功", Toast.LENGTH_SHORT);

                // RESULT_OK tells an activity that started this one for a result that registration
                // succeeded.
                setResult(RESULT_OK);
                RegisterActivity.this.finish();

                break;
            case MSG_REQUEST_REGISTER_FALSE: // 注册失败
                // The fixed text ("cannot reach the server or the request timed out") covers the
                // null-handler case, where msg.obj is null. When the server sends an error, its
                // message replaces that text and is toasted as is.
                String text = "无法连接到服务器或请求超时";
                if(msg.obj != null) {
                    text = msg.obj.toString();
                }
                toastMsg(text, Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }
}
