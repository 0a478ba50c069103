/*
 * Lets the user leave an email address for a search that found nothing, sent together with the
 * search record id from the starting intent. The send button checks that the address is non-empty
 * and well-formed; then a worker thread makes the request, waits a second and posts an OK or FALSE
 * message. handleMsg dismisses the progress dialog, shows a toast and closes the screen on
 * success.
 */
package pr.android.taojia.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;

import pr.android.taojia.R;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.util.BusinessUtil;
import pr.android.taojia.util.DialogUtil;

public class SearchResultNullActivity extends BarBaseActivity
{
	private String mSearchRecordId;
	private String mSearchContent;

	private EditText mEmailEt;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search_result_null);
		init();
		initBar();
	}

	private void init()
	{
		mContext = this;
		mHandler = new ActivityHandler();

		readExtras();

		mEmailEt = (EditText) findViewById(R.id.email_et);
	}

	private void readExtras()
	{
		Bundle bundle = getIntent().getExtras();

		if ( bundle != null )
		{
			this.mSearchRecordId = bundle.getString("search_record_id");
			this.mSearchContent = bundle.getString("search_name");
		}
	}

	public void onClickSendEmailBtn(View view)
	{
		if ( mEmailEt.getText() == null
				|| mEmailEt.getText().toString().equals("") )
		{
			toastMsg(R.string.mail_hint, 1);
		} else
		{
			if ( !BusinessUtil.isEmail(mEmailEt.getText().toString()) )
			{
				toastMsg("邮箱格式错误", 1);
			} else
			{
				mpDialog = DialogUtil.getProgressDialog(mContext, "正在发送...");

				new Thread(new Runnable() {
					public void run()
					{
						InputStream is = HttpFactory.getInstance()
								.sendEmailReq(mContext,
										mEmailEt.getText().toString(),
										mSearchRecordId);

						try
						{
							// Holds the progress dialog open for at least one second after the
							// response comes back.
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						// Only a null stream counts as failure; the stream's content is never
						// read.
						if ( is == null )
						{
							sendMessage(MSG_REQ_SEND_EMAIL_ADDR_FALSE);
						} else
						{
							sendMessage(MSG_REQ_SEND_EMAIL_ADDR_OK);
						}
					}
				}).start();
			}
		}

	}

	protected void handleMsg(Message msg)
	{
		super.handleMsg(msg);

		if ( mpDialog != null && mpDialog.isShowing() )
		{
			mpDialog.dismiss();
		}

		switch ( msg.what )
		{
		case MSG_REQ_SEND_EMAIL_ADDR_OK:
			toastMsg("发送成功", 0);
			// Success closes this screen; failure keeps it open so the user can try again.
			finish();

			break;

		case MSG_REQ_SEND_EMAIL_ADDR_FALSE:
			toastMsg("无法连接到服务器或请求超时", 0);
			break;

		default:
			break;
		}
	}

}
