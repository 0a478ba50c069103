/*
 * Lets the user write a text of up to 140 characters and post it to any of three social platforms
 * through the Umeng social service. Each platform has a checkbox; ticking one checks authorization
 * first, and an unauthorized Sina or RenRen box is unticked while authorization starts. When
 * authorization succeeds, handleMsg receives MSG_REQUEST_AUTHORIZE_OK and re-ticks the box
 * recorded in mCheckBoxOnClick. The share button validates the input, posts to each ticked
 * platform, returns RESULT_OK and finishes. A counter under the text shows how many characters are
 * left.
 */
package pr.android.taojia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.weibo.net.Weibo;

import pr.android.taojia.R;
import pr.android.taojia.util.DialogUtil;
import pr.android.taojia.util.MyLog;

public class Share2SNSActivity extends BaseActivity {
	/**
	 * One limit serves both the remaining-character counter and the length check in onClickShare.
	 */
	final int WEIBO_MAX_LENGTH = 140;
	EditText mContentEditText;
	TextView mTextNum;
	CheckBox mSinaCheckBox, mQWeiboCheckBox, mRenRenCheckBox;
	private static final String TAG = Share2SNSActivity.class.getSimpleName();
	/**
	 * The Sina and RenRen flags mirror their boxes so that onResume can restore them; the QQ box
	 * has no flag and is not restored.
	 */
	boolean mSina = false, mQWeibo = false, mRenRen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_share);
		init();
	}

	@Override
	public void onResume() {
		// The Sina and RenRen boxes are reset from mSina and mRenRen on every resume; the flags
		// follow each tick, so a box keeps its state across a visit to another screen.
		mSinaCheckBox.setChecked(mSina);
		mRenRenCheckBox.setChecked(mRenRen);
		super.onResume();
		callbackFromQWeibo();
	}

	private void init() {
		mContext = this;
		mHandler = new ActivityHandler();
		mContentEditText = (EditText) findViewById(R.id.editText_content);
		mSinaCheckBox = (CheckBox) findViewById(R.id.checkBox_2sina);
		mQWeiboCheckBox = (CheckBox) findViewById(R.id.checkBox_2qq);
		mRenRenCheckBox = (CheckBox) findViewById(R.id.checkBox_2rr);
		mSinaCheckBox.setOnClickListener(onClickListener);
		mQWeiboCheckBox.setOnClickListener(onClickListener);
		mRenRenCheckBox.setOnClickListener(onClickListener);

		mTextNum = (TextView) findViewById(R.id.word_count_text);
		// 为用户输入框添加监听器
		mContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count uses String.length(), which counts UTF-16 units. For example, 100
				// characters show 40 in gray, and 150 characters show -10 in red.
				String mText = mContentEditText.getText().toString();// 添加监听器后，首先获取编辑信息
				int len = mText.length(); // 获取当前字数
				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.GRAY);
				} else {
					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.RED);
				}
				mTextNum.setText(String.valueOf(len));
			}
		});

		// The text is set after the watcher is added, so the counter is filled in for the initial
		// mContent as well.
		mContentEditText.setText(mContent);
	}

	/**
	 * 根据单击记录 给相应的checkbox置为已选择
	 * 
	 * @param isChecked
	 */
	private void setCheckBox(boolean isChecked) {
		// The value is the box clicked last (0 Sina, 1 QQ, 2 RenRen); -1, before any click,
		// matches no case and changes nothing. Case 1 updates no flag.
		switch (mCheckBoxOnClick) {
		case 0:
			mSinaCheckBox.setChecked(isChecked);
			mSina = isChecked;
			break;
		case 1:
			mQWeiboCheckBox.setChecked(isChecked);
			break;
		case 2:
			mRenRenCheckBox.setChecked(isChecked);
			mRenRen = isChecked;
			break;
		}
	}

	/**
	 * Written by the click listener and read by setCheckBox when authorization is reported.
	 */
	private int mCheckBoxOnClick = -1;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkBox_2sina:
				mCheckBoxOnClick = 0;
				// The checkbox has already toggled when onClick runs, so isChecked() gives the new
				// state.
				if (mSinaCheckBox.isChecked()) {
					Weibo.getInstance();
					if (!UMInfoAgent.isOauthed(mContext, SHARE_MEDIA.SINA)) {
						mSinaCheckBox.setChecked(false);
						onClickSinaWeibo(mContext);
					}
				}
				// Records the final state, after any untick for missing authorization, so onResume
				// restores the same state.
				mSina = mSinaCheckBox.isChecked();
				break;

			case R.id.checkBox_2qq:
				mCheckBoxOnClick = 1;
				if (mQWeiboCheckBox.isChecked()) {
					// Tencent starts no authorization flow here: the box stays unticked and only a
					// toast asks the user to bind the account.
					if (!UMInfoAgent.isOauthed(mContext, SHARE_MEDIA.TENCENT)) {
						mQWeiboCheckBox.setChecked(false);
						toastMsg("请先绑定腾讯微博帐号");
					}
				}
				break;

			case R.id.checkBox_2rr:
				mCheckBoxOnClick = 2;
				if (mRenRenCheckBox.isChecked()) {
					if (!UMInfoAgent.isOauthed(mContext, SHARE_MEDIA.RENREN)) {
						mRenRenCheckBox.setChecked(false);
						onClickRenRen(mContext);
					}
				}
				mRenRen = mRenRenCheckBox.isChecked();
				break;
			}
		}
	};

	public void onClickShare(View v) {
		// Checks run in this order: at least one platform must be ticked, then the length limit
		// applies.
		if (!mSinaCheckBox.isChecked() && !mQWeiboCheckBox.isChecked()
				&& !mRenRenCheckBox.isChecked()) {
			toastMsg("请至少选择一个平台", Toast.LENGTH_SHORT);
		} else if (mContentEditText.getText().toString().length() > WEIBO_MAX_LENGTH) {
			toastMsg("超出字数上限");
		} else {
			mContent = mContentEditText.getText().toString();
			mpDialog = DialogUtil.getProgressDialog(mContext, "请稍等...");
			// Each ticked platform gets its own share2Sns call. The activity then returns
			// RESULT_OK and finishes without checking any post result; outcomes are reported only
			// by the listener's toasts.
			if (mSinaCheckBox.isChecked())
				this.share2Sns(mContext, SHARE_MEDIA.SINA);
			if (mQWeiboCheckBox.isChecked())
				this.share2Sns(mContext, SHARE_MEDIA.TENCENT);
			if (mRenRenCheckBox.isChecked())
				this.share2Sns(mContext, SHARE_MEDIA.RENREN);
			sendMessage(MSG_MPDIALOG_DISMISS);
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 包含具体的分享内容
	 */
	public void share2Sns(final Context context, final SHARE_MEDIA snsMedia) {
		// Each call gets a controller for the "Android" descriptor with RequestType.SOCIAL.
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				"Android", RequestType.SOCIAL);
		UMShareMsg shareMsg = new UMShareMsg();
		// The text is read again from the edit box, not from mContent.
		shareMsg.text = mContentEditText.getText().toString();
		controller.postShare(context, snsMedia, shareMsg,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity shareMsg) {
						// 200 counts as success. -101 adds a "not authorized" note to the failure
						// toast. Any other code shows only the number.
						if (eCode == 200) {
							Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(context,
									"分享失败[" + eCode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void handleMsg(android.os.Message msg) {
		super.handleMsg(msg);
		// Every message closes the progress dialog first, so MSG_MPDIALOG_DISMISS needs no case of
		// its own.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		switch (msg.what) {
		// Authorization success re-ticks the box the user last clicked, through setCheckBox.
		case MSG_REQUEST_AUTHORIZE_OK:
			setCheckBox(true);
			MyLog.d(TAG, "授权成功");
			break;
		}
	};

}
