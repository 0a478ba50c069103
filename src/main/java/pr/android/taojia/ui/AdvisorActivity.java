/*
 * Feedback screen whose submit button validates the typed text and the network, then sends the
 * text to the server on a worker thread behind a progress dialog. The worker reports success or
 * failure with the server's message, and handleMsg closes the dialog, toasts the result and clears
 * the text box on success.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pr.android.taojia.R;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class AdvisorActivity extends BarBaseActivity{
	private static final String TAG = "TaojiaFeedBackActivity";
	//反馈界面的EditText，和提交意见的按钮
	private EditText mAdvisorEt;
	private Button mSubmitBtn;
	/**
	 * 绑定点击事件，点击提交意见按钮，则会触发
	 */
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.submitfeedback){
				feedBack();
			}									
		}
	};
	/**
	 * Activity初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_advisor);
		init();
	}

	@Override
	public void onResume() {
		// Claims the feedback tab before the base onResume records it.
		mCurIndex = INDEX_ADVISOR;
		super.onResume();
	}

	public void feedBack(){
		//反馈信息内容
		final String contentStr = ((EditText)findViewById(R.id.feedbackedit)).getText().toString();			
		// Only an exactly empty string is rejected; whitespace-only text is still sent.
		if(contentStr.equals("")){
			this.toastMsg("请输入反馈内容", Toast.LENGTH_SHORT);
		}else if(!AndroidUtil.isInternetConnected(mContext)) {
	    	this.toastMsg("无法连接网络", Toast.LENGTH_LONG);
	    }else{
	    	mpDialog = DialogUtil.getProgressDialog(mContext, "正在发送，请稍等...");
	    	new Thread() {					
				@Override
				public void run() {
					TaojiaRegisterHandler tjHandle = (TaojiaRegisterHandler) HttpFactory.getInstance()
											.submitAdvisor(mContext, contentStr);
					if(tjHandle == null){
						// A null reply is sent with no message, which makes handleMsg fall back to
						// the connection-error text.
						sendMessage(MSG_SUBMIT_ADVISOR_FALSE, null);
					}else{
						String flag = tjHandle.returnFlag();
						MyLog.i(TAG,"flag=" + flag);
						// Only the exact flag "true" counts as success; any other value is a
						// failure carrying the server's message.
						if(flag.equals("true")){
							sendMessage(MSG_SUBMIT_ADVISOR_OK, tjHandle.returnMessage());
						}else{
							sendMessage(MSG_SUBMIT_ADVISOR_FALSE, tjHandle.returnMessage());
						}
					}											
				}			
	    	}.start();
	    }
	}
	private void init() {
		mContext = this;
    	mHandler = new ActivityHandler();
		initBar();
		mSubmitBtn = (Button) this.findViewById(R.id.submitfeedback);
		mSubmitBtn.setOnClickListener(listener);
		mAdvisorEt = (EditText) this.findViewById(R.id.feedbackedit);
		mAdvisorEt.requestFocus();
    }
		
	@Override
	protected void handleMsg(Message msg) {
		// Base handling runs first, covering the update and share codes.
		super.handleMsg(msg);
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		// Used only when a failure arrives without a server message.
		String toastStr = "无法连接到服务器或请求超时";
		switch (msg.what) {
		case MSG_SUBMIT_ADVISOR_OK:
			this.toastMsg(msg.obj.toString(), Toast.LENGTH_SHORT);
			//发送成功后清除内容
			mAdvisorEt.setText("");
			break;
		case MSG_SUBMIT_ADVISOR_FALSE:
			if(msg.obj != null) {
				toastStr = msg.obj.toString();
			}
			this.toastMsg(toastStr, Toast.LENGTH_SHORT);
			break;
		}		
	}
}
